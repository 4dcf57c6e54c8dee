/*
 * Shows appointments as item_device_appoint rows with name, mode, water temperature, start and end
 * time, and a work switch icon. Tapping the switch toggles the entry's work flag in the list held
 * by reference and asks the list to redraw. The icon change therefore comes from getView reading
 * the flag again, not from the click itself.
 */
package com.obririx.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.model.DeviceAppoint;

import java.util.List;

public class DeviceAppointAdapter extends BaseAdapter {

    private List<DeviceAppoint> data;//列表显示数据源
    private LayoutInflater mInflater;//视图容器

    public DeviceAppointAdapter(LayoutInflater mInflater,List<DeviceAppoint> data){
        super();
        this.mInflater = mInflater;
        this.data = data;
    }
    @Override
    public int getCount() {
        // A null list counts as empty.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and change when entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView==null) {
            holder = new ViewHolder();
            // Child views are found once per inflated row and cached in the holder set as the tag.
            convertView=mInflater.inflate(R.layout.item_device_appoint, null);
            holder.tv_appoint_name = convertView.findViewById(R.id.tv_appoint_name);
            holder.tv_mode = convertView.findViewById(R.id.tv_mode);
            holder.tv_water_temp = convertView.findViewById(R.id.tv_water_temp);
            holder.tv_startTime = convertView.findViewById(R.id.tv_startTime);
            holder.tv_endTime = convertView.findViewById(R.id.tv_endTime);
            holder.btn_work = convertView.findViewById(R.id.btn_work);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        holder.tv_appoint_name.setText(data.get(position).getName());
        holder.tv_mode.setText(data.get(position).getMode());
        holder.tv_water_temp.setText(data.get(position).getWaterTemp());
        holder.tv_startTime.setText(data.get(position).getStartTime());
        holder.tv_endTime.setText(data.get(position).getEndTime());
        // The flag picks the open or closed icon; it is the same flag the click below inverts.
        if(data.get(position).isWork()){
            holder.btn_work.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.iv_appoint_open));
        }else {
            holder.btn_work.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.iv_appoint_close));
        }
        // Set on every bind, so a recycled row toggles the entry at the position it now shows.
        holder.btn_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the entry's flag, for example true to false; notifyDataSetChanged then
                // rebinds the rows, and the row picks the matching icon.
                data.get(position).setWork(!data.get(position).isWork());
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
    private static class ViewHolder {
        TextView tv_appoint_name;
        TextView tv_mode;
        TextView tv_water_temp;
        TextView tv_startTime;
        TextView tv_endTime;
        ImageView btn_work;
    }
}
