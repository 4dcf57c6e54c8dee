/*
 * Lists appointment modes as item_appoint_mode rows, each showing a mode name. When an entry is
 * selected, its row also shows a check mark, a highlight text color and the selected background.
 * Selection lives in the DeviceAppointMode objects and this adapter only reads it, so code that
 * changes a selection must update the list and call notifyDataSetChanged.
 */
package com.obririx.cloud.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.model.DeviceAppointMode;

import java.util.List;

public class DeviceAppointModeAdapter extends BaseAdapter {

    private List<DeviceAppointMode> data;//列表显示数据源
    private LayoutInflater mInflater;//视图容器

    public DeviceAppointModeAdapter(LayoutInflater mInflater,List<DeviceAppointMode> data){
        super();
        this.mInflater = mInflater;
        this.data = data;
    }
    @Override
    public int getCount() {
        // A null list reports zero rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView==null) {
            holder = new ViewHolder();
            // Child views are looked up once here, and recycled rows reuse them from the tag.
            convertView=mInflater.inflate(R.layout.item_appoint_mode, null);
            holder.tv_mode = convertView.findViewById(R.id.tv_mode);
            holder.iv_select = convertView.findViewById(R.id.iv_select);
            holder.view_bg = convertView.findViewById(R.id.view_bg);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        holder.tv_mode.setText(data.get(position).getMode());
        // Both branches set visibility, text color and background, so a recycled row never keeps
        // the look of the other state.
        if(data.get(position).isSelect()){
            holder.iv_select.setVisibility(View.VISIBLE);
            // Color.parseColor takes the #RRGGBB form and throws on an ill-formed string.
            holder.tv_mode.setTextColor(Color.parseColor("#82655D"));
            holder.view_bg.setBackground(mInflater.getContext().getDrawable(R.mipmap.bg_item_appoint_mode_selected));
        }else {
            holder.tv_mode.setTextColor(Color.parseColor("#535353"));
            holder.iv_select.setVisibility(View.GONE);
            holder.view_bg.setBackground(mInflater.getContext().getDrawable(R.mipmap.bg_item_appoint_mode));
        }
        return convertView;
    }
    private static class ViewHolder {
        TextView tv_mode;
        ImageView iv_select;
        LinearLayout view_bg;
    }
}
