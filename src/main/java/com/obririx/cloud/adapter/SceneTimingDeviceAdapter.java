/*
 * Lists devices to pick from, one row each with the nickname and an icon chosen by the device type
 * string. Three types (nxp, SmartDoor and Light) also get a default label when their nickname is
 * empty. Rows are reused through a view holder kept in each view's tag. The caller's list is kept
 * as given, not copied.
 */
package com.obririx.cloud.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.model.SmcDeviceInfo;

import java.util.List;

public class SceneTimingDeviceAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Activity mActivity;
    private List<SmcDeviceInfo> data;

    public SceneTimingDeviceAdapter(Activity activity, List<SmcDeviceInfo> list) {
        mActivity = activity;
        mInflater = activity.getLayoutInflater();
        data = list;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int i) {
        return data == null ? null : data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View conertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (conertView == null) {
            holder = new ViewHolder();
            conertView = mInflater.inflate(R.layout.item_scene_timing_device, null);
            holder.iv_device = conertView.findViewById(R.id.iv_device);
            holder.tv_nickname = conertView.findViewById(R.id.tv_device_name);

            conertView.setTag(holder);
        } else {
            holder = (ViewHolder) conertView.getTag();
        }

        // The nickname is set before the switch on purpose, because the lock and light cases below
        // test the text just set to decide whether a default label is needed. Since the text is
        // set on every bind, that test never sees the name of a recycled row.
        holder.tv_nickname.setText(data.get(i).getNickName());

        // A null type becomes an empty string, which avoids the NullPointerException that a switch
        // on a null String throws and falls through to the default icon.
        String type = data.get(i).getDeviceType() == null ? "" : data.get(i).getDeviceType();
        switch (type) {
            // This type shares the icon used for sterilizerCabinet.
            case "gasVirtualWaterHeater":
                holder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.scene_device_xdg));
                break;
            case "waterPurifier"://净水机
                holder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.scene_device_jsj));
                break;
            case "panelLight"://面板灯
                holder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.scene_device_mbd));
                break;
            case "gasStove"://燃气灶
                holder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.scene_device_rqz));
                break;
            case "sterilizerCabinet"://洗碟柜
                holder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.scene_device_xdg));
                break;
            case "dish_washing_machine"://洗碗机
                holder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.scene_device_xwj));
                break;
            case "bathHeater"://沐浴器
                holder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.scene_device_yb));
                break;
            case "rangeHood"://油烟机
                holder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.scene_device_yyj));
                break;
            case "steamOven"://蒸烤箱
                holder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.scene_device_zkx));
                break;
            case "nxp"://蓝牙锁
                // An empty or missing nickname is replaced with a localized default label for this
                // lock type. A non-empty nickname is kept.
                if (TextUtils.isEmpty(holder.tv_nickname.getText().toString())) {
                    holder.tv_nickname.setText(mInflater.getContext().getString(R.string.home_bel_lock));
                }
                holder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.scene_device_blelock));
                break;
            case "SmartDoor"://wifi锁
                if (TextUtils.isEmpty(holder.tv_nickname.getText().toString())) {
                    holder.tv_nickname.setText(mInflater.getContext().getString(R.string.home_wifi_lock));
                }
                holder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.scene_device_wifilock));
                break;
            case "Light":
                // Light keeps the panel-light icon but gets its own default label.
                if (TextUtils.isEmpty(holder.tv_nickname.getText().toString())) {
                    holder.tv_nickname.setText(mInflater.getContext().getString(R.string.home_wifi_light));
                }
                holder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.scene_device_mbd));
                break;
            default:
                // Any type not listed, including an empty one, gets the generic device icon.
                holder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_mbd));
        }

        return conertView;
    }

    private static class ViewHolder {
        public ImageView iv_device;
        public TextView tv_nickname;
    }
}
