/*
 * Lists DeviceType entries, and each row shows the entry's name and an icon chosen from its type
 * string. getView inflates the row once and caches its image and text views in a ViewHolder tag.
 * On each bind it sets the name, then matches the type string against a fixed set of cases to pick
 * the drawable. The adapter only reads the list and keeps no selection or click state.
 */
package com.obririx.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.model.DeviceType;

import java.util.List;

public class DeviceTypeAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Held by reference; a null list yields no rows, and getItem then returns null.
     */
    private List<DeviceType> data;

    public DeviceTypeAdapter(LayoutInflater mInflater, List<DeviceType> data){
        this.mInflater = mInflater;
        this.data = data;
    }

    @Override
    public int getCount() {
        if (data == null){
            return 0;
        }
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        if (data == null){
            return null;
        }
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflation happens only when no recycled view is given; otherwise the holder is read back
        // from the tag set below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_device_type, null);
            viewHolder.iv_type = convertView.findViewById(R.id.iv_type);
            viewHolder.tv_type = convertView.findViewById(R.id.tv_type);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv_type.setText(data.get(position).getName());

        // Matching is exact and case-sensitive. "panelLight" and "Light" both use the same
        // drawable. The shared type strings match those in DeviceListAdapter, but here they select
        // item_device_ drawables instead of item_device_main_ ones.
        switch (data.get(position).getDevicetype()){
            case "towelRack":
                viewHolder.iv_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_mjj));
                break;
            case "panelLight":
                viewHolder.iv_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_mbd));
                break;
            case "sterilizerCabinet":  // 消毒柜
                viewHolder.iv_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_xdg));
                break;
            case "dish_washing_machine":  // 洗碗机
                viewHolder.iv_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_xwj));
                break;
            case "bathHeater":   // 浴霸
                viewHolder.iv_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_yb));
                break;
            case "gasStove":    //燃气灶
                viewHolder.iv_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_rqz));
                break;
            case "rangeHood":
                viewHolder.iv_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_yyj));
                break;
            case "steamOven":
                viewHolder.iv_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_zkx));
                break;
            case "waterPurifier":  // 净水机
                viewHolder.iv_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_jsj));
                break;
            case "p2p_ipc": // p2p设备
                viewHolder.iv_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_p2pipc));
                break;
            case "Light":    // 灯光
                viewHolder.iv_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_mbd));
                break;
            case "SmartDoor":    // wifi锁
                viewHolder.iv_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_wifi_lock));
                break;
            case "nbiot_lock":    // nbiot锁
                viewHolder.iv_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_nbiot_lock));
                break;
            case "nxp":    // 蓝牙锁
                viewHolder.iv_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.blelock_item_device_type_blelock));
                break;
        }

        return convertView;
    }

    /**
     * Image and label of one row, kept on the row view as its tag.
     */
    private static class ViewHolder {
        ImageView iv_type;
        TextView tv_type;
    }
}
