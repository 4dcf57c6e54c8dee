package com.github.library;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.library.listener.OnRecyclerItemClickListener;

import java.util.List;

/**
 * Stand-in for the BaseRecyclerAdapter library (not served by any registry here): inflates one item
 * layout per row, lets the subclass bind it in convert, and reports row taps to the listener. The
 * list is the caller's own, so notifyDataSetChanged shows changes made to it.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected Context mContext;
    protected List<T> mData;
    protected int mLayoutResId;
    private OnRecyclerItemClickListener mOnRecyclerItemClickListener;

    public BaseRecyclerAdapter(Context context, List<T> data, int layoutResId) {
        mContext = context;
        mData = data;
        mLayoutResId = layoutResId;
    }

    protected abstract void convert(BaseViewHolder holder, T item);

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener listener) {
        mOnRecyclerItemClickListener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        final BaseViewHolder holder = new BaseViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (mOnRecyclerItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnRecyclerItemClickListener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        convert(holder, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }
}
