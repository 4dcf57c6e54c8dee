/*
 * Fills each open-record row with the record's formatted date, member and open mode, leaving list
 * storage and row inflation to BaseRecyclerAdapter.
 */
package com.obririx.blelock.page.widget.adapter;

import android.content.Context;

import com.obririx.blelock.bean.OpenRecordData;
import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;
import com.smc.cloud.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class OpenRecordAdapter extends BaseRecyclerAdapter<OpenRecordData> {
    /**
     * Month-day and 24-hour time with no year, e.g. 5 March at 14:07 prints "03-05 14:07".
     */
    private SimpleDateFormat sp = new SimpleDateFormat("MM-dd HH:mm");
    private Context mContext;
    private ArrayList<OpenRecordData> data = new ArrayList<>();

    public OpenRecordAdapter(Context context, ArrayList<OpenRecordData> data) {
        super(context, data, R.layout.blelock_item_open_record);
        this.mContext = context;
        this.data = data;
    }

    @Override
    protected void convert(BaseViewHolder holder, OpenRecordData data) {
        holder.setText(R.id.tv_date, sp.format(data.getDate()));
        holder.setText(R.id.tv_member, data.getMember());
        holder.setText(R.id.tv_open_mode, data.getOpenWay());
    }
}
