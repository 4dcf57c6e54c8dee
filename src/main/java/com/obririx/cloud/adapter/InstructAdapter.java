/*
 * Shows InstructMode entries as single text rows labelled with each entry's execute name, reusing
 * row views through a ViewHolder kept in the view tag. It only reads the list, which the caller
 * owns and refreshes through notifyDataSetChanged.
 */
package com.obririx.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.model.InstructMode;

import java.util.List;

public class InstructAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * A null list gives zero rows, and getItem then returns null.
     */
    private List<InstructMode> data;

    public InstructAdapter(LayoutInflater mInflater, List<InstructMode> data){
        this.mInflater = mInflater;
        this.data = data;
    }

    @Override
    public int getCount() {
        if (data == null){
            return 0;
        }
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        if (data == null){
            return null;
        }
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_instruct, null);
            viewHolder.tv_instruct = convertView.findViewById(R.id.tv_instruct);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only the execute name is displayed; the entry's execute instruction and other fields are
        // not read here.
        viewHolder.tv_instruct.setText(data.get(position).getExecuteName());

        return convertView;
    }

    private static class ViewHolder {
        TextView tv_instruct;
    }
}
