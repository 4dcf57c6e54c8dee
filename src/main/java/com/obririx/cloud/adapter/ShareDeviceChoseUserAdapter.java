/*
 * Binds users to share with. Each row shows a selection mark from the user's isSelected flag, an
 * avatar and the nickname.
 */
package com.obririx.cloud.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.obririx.cloud.R;
import com.obririx.cloud.model.SmcUserInfo;
import com.obririx.cloud.utils.ImageUtil;
import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;

import java.util.ArrayList;

public class ShareDeviceChoseUserAdapter extends BaseRecyclerAdapter<SmcUserInfo> {
    private Context mContext;
    private ArrayList<SmcUserInfo> data = new ArrayList<>();

    public ShareDeviceChoseUserAdapter(Context context, ArrayList<SmcUserInfo> data) {
        super(context, data, R.layout.item_share_device_chose_user);
        this.mContext = context;
        this.data = data;
    }

    @Override
    protected void convert(BaseViewHolder holder, SmcUserInfo smcUserInfo) {
        if (smcUserInfo.isSelected()) {
            holder.setImageDrawable(R.id.iv_selected, mContext.getDrawable(R.mipmap.share_device_selected));
        } else {
            holder.setImageDrawable(R.id.iv_selected, mContext.getDrawable(R.mipmap.share_device_unselected));
        }

        // A non-empty Base64 string is decoded into the avatar bitmap; otherwise the default head
        // image is used. Both branches set the image, so a recycled row never keeps an earlier
        // avatar.
        if (!TextUtils.isEmpty(smcUserInfo.getHeadBasesf())) {
            holder.setImageBitmap(R.id.iv_head, ImageUtil.getBitmapFromBase64Str(smcUserInfo.getHeadBasesf()));
        } else {
            holder.setImageDrawable(R.id.iv_head, mContext.getDrawable(R.mipmap.iv_head_default));
        }

        holder.setText(R.id.tv_user_name, smcUserInfo.getNickName());
    }
}
