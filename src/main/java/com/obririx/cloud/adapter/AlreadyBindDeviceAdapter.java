/*
 * Fills a ListView with bound devices, one item_device_type row per DeviceInfo, showing the
 * nickname and an icon chosen from the device type. Rows are recycled through a ViewHolder stored
 * as the view's tag, so getView looks up child views only when it inflates a new row.
 */
package com.obririx.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.model.DeviceInfo;

import java.util.List;

public class AlreadyBindDeviceAdapter extends BaseAdapter{

    private List<DeviceInfo> data;//列表显示数据源
    private LayoutInflater mInflater;//视图容器

    public AlreadyBindDeviceAdapter(LayoutInflater mInflater,List<DeviceInfo> data){
        super();
        this.mInflater = mInflater;
        this.data = data;
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so an entry's id changes when entries before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView==null) {
            holder = new ViewHolder();
            convertView=mInflater.inflate(R.layout.item_device_type, null);
            holder.iv_type = convertView.findViewById(R.id.iv_type);
            holder.tv_type = convertView.findViewById(R.id.tv_type);
            convertView.setTag(holder);
        }else{
            // A reused row already carries its holder in the tag, so no findViewById calls are
            // repeated.
            holder = (ViewHolder)convertView.getTag();
        }
        holder.tv_type.setText(data.get(position).getNickname());
        // Only "gasWaterHeater" has an icon; every other type clears the image so a recycled row
        // does not show the previous device's icon.
        switch (data.get(position).getDeviceType()){
            case "gasWaterHeater":
                holder.iv_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_type_rsq));
                break;
            default:
                holder.iv_type.setImageDrawable(null);
                break;
        }
        return convertView;
    }
    private static class ViewHolder {
        TextView tv_type;
        ImageView iv_type;
    }
}
