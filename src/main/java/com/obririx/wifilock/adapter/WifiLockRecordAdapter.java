/*
 * Binds each unlock record to one row of the record list layout, filling the name, time and
 * unlock-method columns.
 */
package com.obririx.wifilock.adapter;

import android.content.Context;

import com.obririx.wifilock.bean.WifiLockRecord;
import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;
import com.smc.cloud.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WifiLockRecordAdapter extends BaseRecyclerAdapter<WifiLockRecord> {

    private Context mContext;
    private ArrayList<WifiLockRecord> data = new ArrayList<>();
    /**
     * Minute precision in the default time zone, and the record time is taken as epoch
     * milliseconds.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * The list passed in is handed to the base class and is also kept in data.
     */
    public WifiLockRecordAdapter(Context context,ArrayList<WifiLockRecord> data) {
        super(context, data, R.layout.wifilock_item_recordlist);
        mContext = context;
        this.data = data;
    }

    @Override
    protected void convert(BaseViewHolder holder, WifiLockRecord wifiLockRecord) {

        // The name column is filled from the key ID, not from the record's nickName field.
        holder.setText(R.id.tv_nickName,wifiLockRecord.getKeyID());
        holder.setText(R.id.tv_time,simpleDateFormat.format(new Date(wifiLockRecord.getTime())));

            // Only codes 1 to 4 have labels here; any other code clears the recycled label.
            switch (wifiLockRecord.getLockType()) {
                // These four codes have the same numbers as WifiLockUser's finger, password, card
                // and key types, 1 to 4.
                case WifiLockRecord.TYPE_FINGER:
                    holder.setText(R.id.tv_type, mContext.getString(R.string.wifilock_record_type_finger));
                    break;
                case WifiLockRecord.TYPE_PWD:
                    holder.setText(R.id.tv_type, mContext.getString(R.string.wifilock_record_type_pwd));
                    break;
                case WifiLockRecord.TYPE_CARD:
                    holder.setText(R.id.tv_type, mContext.getString(R.string.wifilock_record_type_card));
                    break;
                case WifiLockRecord.TYPE_KEY:
                    holder.setText(R.id.tv_type, mContext.getString(R.string.wifilock_record_type_key));
                    break;
                default:
                    holder.setText(R.id.tv_type, "");
                    break;
            }
    }
}
