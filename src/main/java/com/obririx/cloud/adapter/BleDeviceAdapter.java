/*
 * Feeds a ListView with BleDeviceData entries, one item_device_type row each, using the same
 * type-to-icon table as AddDeviceScanningAdapter but on a plain BaseAdapter. getView reuses rows
 * through a ViewHolder kept in the view tag. It sets the label from the Bluetooth device name and
 * the icon from the type string. The list passed in is held by reference, so a caller that changes
 * it must call notifyDataSetChanged for the rows to refresh.
 */
package com.obririx.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.bean.BleDeviceData;

import java.util.List;

public class BleDeviceAdapter extends BaseAdapter {

    private List<BleDeviceData> data;//列表显示数据源
    private LayoutInflater mInflater;//视图容器

    public BleDeviceAdapter(LayoutInflater mInflater,List<BleDeviceData> data){
        super();
        this.mInflater = mInflater;
        this.data = data;
    }
    @Override
    public int getCount() {
        // A null list reports zero rows, so the list shows nothing instead of failing.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its child views are found once; later calls for a recycled row
        // take the holder from the tag.
        if (convertView==null) {
            holder = new ViewHolder();
            convertView=mInflater.inflate(R.layout.item_device_type, null);
            holder.iv_type = convertView.findViewById(R.id.iv_type);
            holder.tv_type = convertView.findViewById(R.id.tv_type);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // Without a Bluetooth device the label is cleared so a reused row drops the old name.
        if (data.get(position).getBleDevice()!=null){
            holder.tv_type.setText(data.get(position).getBleDevice().getName());
        }else {
            holder.tv_type.setText("");
        }
        // The switch runs only when a type string is present, since switching on a null String
        // throws; a type with no case sets no icon.
        if (data.get(position)!=null&&data.get(position).getDevicetype()!=null){
            switch (data.get(position).getDevicetype()){
                case "bathHeater":
                    holder.iv_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_yb));
                    break;
                case "rangeHood":
                    holder.iv_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_yyj));
                    break;
                case "gasStove":
                    holder.iv_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_rqz));
                    break;
                case "steamOven":
                    holder.iv_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_zkx));
                    break;
                case "waterPurifier":
                    holder.iv_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_jsj));
                    break;
                // "panelLight" and "Light" below share one drawable.
                case "panelLight":
                    holder.iv_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_mbd));
                    break;
                case "towelRack":
                    holder.iv_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_mjj));
                    break;
                case "dish_washing_machine":
                    holder.iv_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_xwj));
                    break;
                case "sterilizerCabinet":
                    holder.iv_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_xdg));
                    break;
                case "nxp":
                    holder.iv_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.blelock_item_device_type_blelock));
                    break;
                case "SmartDoor":
                    holder.iv_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_wifi_lock));
                    break;
                case "nbiot_lock":
                    holder.iv_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_nbiot_lock));
                    break;
                case "Light":
                    holder.iv_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_mbd));
                    break;
            }
        }
        return convertView;
    }
    private static class ViewHolder {
        TextView tv_type;
        ImageView iv_type;
    }
}
