/*
 * Binds shares received from other users. Each row shows a type icon, the device nickname and the
 * sharer's contact details in the tv_recipient view.
 */
package com.obririx.cloud.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.obririx.cloud.R;
import com.obririx.cloud.bean.ShareDeviceData;
import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;

import java.util.ArrayList;

public class ShareDeviceReceiveListAdapter extends BaseRecyclerAdapter<ShareDeviceData> {

    private Context mContext;
    private ArrayList<ShareDeviceData> data = new ArrayList<>();

    public ShareDeviceReceiveListAdapter(Context context, ArrayList<ShareDeviceData> list) {
        super(context, list, R.layout.item_share_device_receive);
        this.mContext = context;
        this.data = list;
    }

    @Override
    protected void convert(BaseViewHolder holder, ShareDeviceData shareDeviceData) {

        // The type must not be null, because a switch on a null String throws
        // NullPointerException. SmartDoor alone gets the lock icon.
        switch (shareDeviceData.getDeviceVO().getDeviceType()) {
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

        holder.setText(R.id.tv_device_name, shareDeviceData.getDeviceVO().getNickName());
        // Here the view shows the sharer, not a recipient: the phone number if it is non-empty,
        // otherwise the email.
        holder.setText(R.id.tv_recipient, TextUtils.isEmpty(shareDeviceData.getSharerVO().getPhone()) ? shareDeviceData.getSharerVO().getEmail() : shareDeviceData.getSharerVO().getPhone());

    }

}
