/*
 * Shows DeviceMode entries as text rows whose background and text colour follow each entry's
 * isSelect flag. The adapter reads the flag on every bind but never changes it, so whoever holds
 * the list sets the flag and calls notifyDataSetChanged to move the highlight.
 */
package com.obririx.cloud.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.model.DeviceMode;

import java.util.List;

public class DeviceModeAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Held by reference from the caller; a null list gives zero rows, and getItem then returns
     * null.
     */
    private List<DeviceMode> data;

    public DeviceModeAdapter(LayoutInflater mInflater, List<DeviceMode> data){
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
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_device_mode, null);
            viewHolder.bg_layout = convertView.findViewById(R.id.bg_layout);
            viewHolder.tv_mode = convertView.findViewById(R.id.tv_mode);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv_mode.setText(data.get(position).getMode());
        // Selected rows get the selected background with white text, and others get the plain
        // background with a darker colour. Both branches set both values, so a recycled row never
        // keeps the previous row's look.
        if (data.get(position).isSelect()){
            viewHolder.bg_layout.setBackground(mInflater.getContext().getDrawable(R.mipmap.item_device_mode_selected_bg));
            viewHolder.tv_mode.setTextColor(Color.parseColor("#FFFFFF"));
        }else{
            viewHolder.bg_layout.setBackground(mInflater.getContext().getDrawable(R.mipmap.item_device_mode_bg));
            viewHolder.tv_mode.setTextColor(Color.parseColor("#543C27"));
        }
        return convertView;
    }

    private static class ViewHolder {
        LinearLayout bg_layout;
        TextView tv_mode;
    }
}
