/*
 * Binds devices that can be picked for sharing. Each row shows a selected or unselected mark from
 * the device's own isSelected flag, a type icon and the nickname.
 */
package com.obririx.cloud.adapter;

import android.content.Context;

import com.obririx.cloud.R;
import com.obririx.cloud.model.SmcDeviceInfo;
import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;

import java.util.ArrayList;

public class ShareDeviceChoseDeviceAdapter extends BaseRecyclerAdapter<SmcDeviceInfo> {
    private Context mContext;
    private ArrayList<SmcDeviceInfo> data = new ArrayList<>();

    public ShareDeviceChoseDeviceAdapter(Context context, ArrayList<SmcDeviceInfo> data) {
        super(context, data, R.layout.item_share_device_chose_device);
        this.mContext = context;
        this.data = data;
    }

    @Override
    protected void convert(BaseViewHolder holder, SmcDeviceInfo smcDeviceInfo) {
        // Both branches set the mark, so a reused row never shows the state of an earlier item.
        if (smcDeviceInfo.isSelected()) {
            holder.setImageDrawable(R.id.iv_selected, mContext.getDrawable(R.mipmap.share_device_selected));
        } else {
            holder.setImageDrawable(R.id.iv_selected, mContext.getDrawable(R.mipmap.share_device_unselected));
        }

        // The type must not be null, because a switch on a null String throws
        // NullPointerException. SmartDoor gets the lock icon, and all other types use
        // item_device_mbd.
        switch (smcDeviceInfo.getDeviceType()) {
            case "SmartDoor":
                holder.setImageDrawable(R.id.iv_type, mContext.getDrawable(R.mipmap.item_device_wifi_lock));
                break;
            case "Light":
                holder.setImageDrawable(R.id.iv_type, mContext.getDrawable(R.mipmap.item_device_mbd));
                break;
            default:
                holder.setImageDrawable(R.id.iv_type, mContext.getDrawable(R.mipmap.item_device_mbd));
                break;
        }

        holder.setText(R.id.tv_device_name, smcDeviceInfo.getNickName());
    }
}
