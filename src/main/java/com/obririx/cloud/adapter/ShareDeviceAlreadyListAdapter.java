/*
 * Binds shares this user has sent. Each row shows a colored status badge, a type icon, the device
 * nickname and the recipient's contact.
 */
package com.obririx.cloud.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.obririx.cloud.R;
import com.obririx.cloud.bean.ShareDeviceData;
import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;

import java.util.ArrayList;

public class ShareDeviceAlreadyListAdapter extends BaseRecyclerAdapter<ShareDeviceData> {

    private Context mContext;
    private ArrayList<ShareDeviceData> data = new ArrayList<>();

    public ShareDeviceAlreadyListAdapter(Context context, ArrayList<ShareDeviceData> list) {
        super(context, list, R.layout.item_share_device_already);
        this.mContext = context;
        this.data = list;
    }

    @Override
    protected void convert(BaseViewHolder holder, ShareDeviceData shareDeviceData) {

        // Each of the three known states sets both the badge background and its text. Any other
        // status value matches no case and leaves tv_state unchanged.
        switch (shareDeviceData.getShareStatus()) {
            case ShareDeviceData.STATE_WAIT:
                holder.setBackgroundRes(R.id.tv_state, R.drawable.bg_share_device_state_yellow);
                holder.setText(R.id.tv_state, R.string.share_device_state_wait);
                break;
            case ShareDeviceData.STATE_SUCCESS:
                holder.setBackgroundRes(R.id.tv_state, R.drawable.bg_share_device_state_green);
                holder.setText(R.id.tv_state, R.string.share_device_state_success);
                break;
            case ShareDeviceData.STATE_FAIL:
                holder.setBackgroundRes(R.id.tv_state, R.drawable.bg_share_device_state_red);
                holder.setText(R.id.tv_state, R.string.share_device_state_fail);
                break;
        }

        // getDeviceType must not return null, because a switch on a null String throws
        // NullPointerException. Only SmartDoor gets the wifi lock icon. Light and every other type
        // share item_device_mbd.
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
        // The recipient's phone is shown when it is non-empty; otherwise the email is shown. For
        // example, a phone of "" with any email shows the email.
        holder.setText(R.id.tv_recipient, TextUtils.isEmpty(shareDeviceData.getRecipientVO().getPhone()) ? shareDeviceData.getRecipientVO().getEmail() : shareDeviceData.getRecipientVO().getPhone());
    }

}
