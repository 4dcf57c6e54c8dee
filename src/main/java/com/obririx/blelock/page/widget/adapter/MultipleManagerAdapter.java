/*
 * Shows ManagerItem rows in a RecyclerView, each with a name, two image buttons and a clickable
 * row container. The adapter keeps the list it was given and reports its size as the item count,
 * so callers change that list and notify the adapter themselves. Each bind creates one click
 * listener tied to that row's item. The three clickable views share it, and it routes each click
 * by view id to the matching OnItemClickListener method.
 */
package com.obririx.blelock.page.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obririx.blelock.bean.ManagerItem;
import com.smc.cloud.R;

import java.util.ArrayList;

public class MultipleManagerAdapter extends RecyclerView.Adapter<MultipleManagerAdapter.MultipleManagerViewHolder> {

    private Context mContext;
    /**
     * Kept by reference, not copied, so getItemCount and onBindViewHolder always see the caller's
     * current list.
     */
    private ArrayList<ManagerItem> data ;
    private OnItemClickListener onItemClickListener;

    public MultipleManagerAdapter(Context mContext, ArrayList<ManagerItem> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public MultipleManagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.blelock_item_manager_list, null);
        MultipleManagerViewHolder viewHolder = new MultipleManagerViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MultipleManagerViewHolder holder, int position) {
        final ManagerItem item = data.get(position);
        holder.leftTextTv.setText(item.getName());
        // The second right-hand button shows only when isManager() is true; GONE also removes the
        // space it would take.
        holder.rightBtn2Iv.setVisibility(item.isManager() ? View.VISIBLE : View.GONE);

        // Handlers are attached only if a listener was set before this bind; a listener set later
        // reaches rows only as they are bound again.
        if (onItemClickListener != null) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The clicked view's id picks the callback. For example, a tap on
                    // iv_right_btn_2 calls onRightBtn2Click with this row's item. Any other id
                    // does nothing.
                    int id = view.getId();
                    switch (id) {
                        case R.id.rl_parent:
                            onItemClickListener.onItemClick(item);
                            break;
                        case R.id.iv_right_btn_1:
                            onItemClickListener.onRightBtn1Click(item);
                            break;
                        case R.id.iv_right_btn_2:
                            onItemClickListener.onRightBtn2Click(item);
                            break;
                    }

                }
            };
            holder.rightBtn2Iv.setOnClickListener(clickListener);
            holder.rightBtn1Iv.setOnClickListener(clickListener);
            holder.parentRl.setOnClickListener(clickListener);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Finds the four child views once per inflated row, so binding needs no lookups.
     */
    class MultipleManagerViewHolder extends RecyclerView.ViewHolder{
        TextView leftTextTv ;
        ImageView rightBtn1Iv ;
        ImageView rightBtn2Iv ;
        RelativeLayout parentRl ;

        public MultipleManagerViewHolder(View view) {
            super(view);
            leftTextTv = view.findViewById(R.id.tv_left_text);
            rightBtn1Iv = view.findViewById(R.id.iv_right_btn_1);
            rightBtn2Iv = view.findViewById(R.id.iv_right_btn_2);
            parentRl = view.findViewById(R.id.rl_parent);
        }
    }

    public interface OnItemClickListener {
        void onRightBtn1Click(ManagerItem item);
        void onRightBtn2Click(ManagerItem item);
        void onItemClick(ManagerItem item);
    }
}
