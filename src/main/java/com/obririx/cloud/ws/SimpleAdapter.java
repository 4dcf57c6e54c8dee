/*
 * Shows a list of strings in a RecyclerView, one row per entry. Each row is inflated from
 * item_ws_layout, and its text view shows the string at that position. The adapter keeps the list
 * it was given rather than a copy, so the item count and contents follow that list.
 */
package com.obririx.cloud.ws;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obririx.cloud.R;

import java.util.List;

public class SimpleAdapter extends RecyclerView.Adapter<SimpleAdapter.SimpleViewHolder> {
    static class SimpleViewHolder extends RecyclerView.ViewHolder {
        final TextView mTextView;

        public SimpleViewHolder(View view) {
            super(view);
            mTextView = view.findViewById(R.id.text);
        }
    }

    private final List<String> mDataSet;

    public SimpleAdapter(List<String> dataSet) {
        mDataSet = dataSet;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is
        // passed only for its layout params.
        return new SimpleViewHolder(inflater.inflate(R.layout.item_ws_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        holder.mTextView.setText(mDataSet.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the string's hashCode, so equal strings, such as two rows with the same text,
        // get the same id.
        return mDataSet.get(position).hashCode();
    }
}
