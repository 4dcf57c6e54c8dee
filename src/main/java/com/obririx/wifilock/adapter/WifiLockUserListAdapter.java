/*
 * Binds each lock user to one row of the user list layout, showing the key ID as the name and
 * picking an icon and a label string from the user's unlock-type code. The if-chain checks codes 0
 * to 9 one by one. Only card, fingerprint and password have their own icons, and every other
 * matched code uses the manager icon.
 */
package com.obririx.wifilock.adapter;

import android.content.Context;

import com.obririx.wifilock.bean.WifiLockUser;
import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;
import com.smc.cloud.R;

import java.util.ArrayList;

public class WifiLockUserListAdapter extends BaseRecyclerAdapter<WifiLockUser> {

    private Context mContext;
    private ArrayList<WifiLockUser> data = new ArrayList<>();

    /**
     * The list passed in is handed to the base class along with the row layout and is also kept in
     * data.
     */
    public WifiLockUserListAdapter(Context context,ArrayList<WifiLockUser> data) {
        super(context, data, R.layout.wifilock_item_userlist);
        mContext = context;
        this.data = data;
    }

    @Override
    protected void convert(BaseViewHolder holder, WifiLockUser wifiLockUser) {
        // As in the record list, the name column shows the key ID rather than nickName.
        holder.setText(R.id.tv_nickName,wifiLockUser.getKeyID());

        // Code 0, the unknown type, gets the manager icon and the default-type string.
        if (wifiLockUser.getLockType() == WifiLockUser.TYPE_default) {
            holder.setImageDrawable(R.id.iv_type, mContext.getDrawable(R.mipmap.wifilock_iv_user_manager));
            holder.setText(R.id.tv_type, R.string.wifilock_record_type_default);

        } else if (WifiLockUser.TYPE_CARD == wifiLockUser.getLockType()) {
            // Card, fingerprint and password each load their own mipmap; the order of the checks
            // does not matter because each constant is a distinct number.
            holder.setImageDrawable(R.id.iv_type,mContext.getDrawable(R.mipmap.wifilock_iv_user_card));
            holder.setText(R.id.tv_type,R.string.wifilock_record_type_card);

        } else if ( WifiLockUser.TYPE_FINGER == wifiLockUser.getLockType()) {
            holder.setImageDrawable(R.id.iv_type, mContext.getDrawable(R.mipmap.wifilock_iv_user_finger));
            holder.setText(R.id.tv_type, R.string.wifilock_record_type_finger);

        } else if ( WifiLockUser.TYPE_PASSWORD == wifiLockUser.getLockType()) {
            holder.setImageDrawable(R.id.iv_type, mContext.getDrawable(R.mipmap.wifilock_iv_user_pwd));
            holder.setText(R.id.tv_type, R.string.wifilock_record_type_pwd);

        } else if ( WifiLockUser.TYPE_KEY == wifiLockUser.getLockType()) {
            holder.setImageDrawable(R.id.iv_type, mContext.getDrawable(R.mipmap.wifilock_iv_user_manager));
            holder.setText(R.id.tv_type, R.string.wifilock_record_type_key);

        } else if ( WifiLockUser.TYPE_PHONE == wifiLockUser.getLockType()) {
            holder.setImageDrawable(R.id.iv_type, mContext.getDrawable(R.mipmap.wifilock_iv_user_manager));
            holder.setText(R.id.tv_type, R.string.wifilock_record_type_phone);

        }else if ( WifiLockUser.TYPE_FACE == wifiLockUser.getLockType()) {
            holder.setImageDrawable(R.id.iv_type, mContext.getDrawable(R.mipmap.wifilock_iv_user_manager));
            holder.setText(R.id.tv_type, R.string.wifilock_record_type_face);

        }else if ( WifiLockUser.TYPE_PALM == wifiLockUser.getLockType()) {
            holder.setImageDrawable(R.id.iv_type, mContext.getDrawable(R.mipmap.wifilock_iv_user_manager));
            holder.setText(R.id.tv_type, R.string.wifilock_record_type_palm);

        }else if ( WifiLockUser.TYPE_EYE == wifiLockUser.getLockType()) {
            holder.setImageDrawable(R.id.iv_type, mContext.getDrawable(R.mipmap.wifilock_iv_user_manager));
            holder.setText(R.id.tv_type, R.string.wifilock_record_type_eye);

        }else if ( WifiLockUser.TYPE_TEMP == wifiLockUser.getLockType()) {
            // This is the last branch, so a code outside 0 to 9 matches nothing, neither view is
            // set, and a reused row keeps whatever it showed before.
            holder.setImageDrawable(R.id.iv_type, mContext.getDrawable(R.mipmap.wifilock_iv_user_manager));
            holder.setText(R.id.tv_type, R.string.wifilock_record_type_temp);

        }

    }
}
