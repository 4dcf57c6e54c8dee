/*
 * Binds each alarm entry to one row of the alarm list layout, showing its time as a local date to
 * the minute and choosing the type label from the entry's identifier. Hijacking entries show their
 * own alarm text and turn on the more icon. Error entries map their numeric code to a
 * frozen-reason string resource, and all other entries show their own alarm text.
 */
package com.obririx.wifilock.adapter;

import android.content.Context;

import com.obririx.wifilock.bean.WifiLockAlarm;
import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;
import com.smc.cloud.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WifiLockAlarmListAdapter extends BaseRecyclerAdapter<WifiLockAlarm> {

    private Context mContext;
    private ArrayList<WifiLockAlarm> data = new ArrayList<>();
    /**
     * Formats with the default locale and time zone and drops seconds, so two alarms in the same
     * minute show the same time.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public WifiLockAlarmListAdapter(Context context, ArrayList<WifiLockAlarm> data) {
        super(context, data, R.layout.wifilock_item_alarmlist);
        mContext = context;
        this.data = data;
    }

    @Override
    protected void convert(BaseViewHolder holder, WifiLockAlarm wifiLockAlarm) {

        // The alarm time is read as milliseconds since the epoch, which is what Date(long)
        // expects.
        holder.setText(R.id.tv_time, simpleDateFormat.format(new Date(wifiLockAlarm.getTime())));
        // Hidden first so a reused row never keeps the icon from an earlier hijacking alarm; only
        // the hijacking branch turns it back on.
        holder.setVisible(R.id.iv_more,false);

        if ("HijackingAlarm".equals(wifiLockAlarm.getIdentifier())) {
            holder.setText(R.id.tv_type, wifiLockAlarm.getAlarType());
            holder.setVisible(R.id.iv_more,true);
        } else if ("Error".equals(wifiLockAlarm.getIdentifier())) {
            // Only the frozen codes are matched here, and they share numbers with the hijacking
            // codes; for example, code 2 reads as frozen fingerprint, not password hijacking.
            switch (wifiLockAlarm.getErrorCode()) {
                case WifiLockAlarm.Err_Frozen_Finger:
                    holder.setText(R.id.tv_type, mContext.getString(R.string.wifilock_err_frozen_finger));
                    break;

                case WifiLockAlarm.Err_Frozen_Pwd:
                    holder.setText(R.id.tv_type, mContext.getString(R.string.wifilock_err_frozen_pwd));
                    break;

                case WifiLockAlarm.Err_Frozen_Card:
                    holder.setText(R.id.tv_type, mContext.getString(R.string.wifilock_err_frozen_card));
                    break;

                case WifiLockAlarm.Err_Frozen_Key:
                    holder.setText(R.id.tv_type, mContext.getString(R.string.wifilock_err_frozen_key));
                    break;

                case WifiLockAlarm.Err_Frozen_RemoteControl:
                    holder.setText(R.id.tv_type, mContext.getString(R.string.wifilock_err_frozen_remotecontrol));
                    break;
                case WifiLockAlarm.Err_Frozen_any:
                    holder.setText(R.id.tv_type, mContext.getString(R.string.wifilock_err_frozen_any));
                    break;
                case WifiLockAlarm.Err_Frozen_face:
                    holder.setText(R.id.tv_type, mContext.getString(R.string.wifilock_err_frozen_face));
                    break;
                case WifiLockAlarm.Err_Frozen_Palm:
                    holder.setText(R.id.tv_type, mContext.getString(R.string.wifilock_err_frozen_palm));
                    break;
                // Codes 0, 1, 7 to 9, negatives and anything above 12 land here and get an empty
                // label, which also clears text left over from a reused row.
                default:
                    holder.setText(R.id.tv_type, "");
                    break;
            }
        } else {
            holder.setText(R.id.tv_type, wifiLockAlarm.getAlarType());
        }
    }
}
