/*
 * Lists SceneDeviceAction entries, one row each with the action's property name and a selected or
 * unselected mark taken from its isSelected flag. The caller's list is kept as given, so after the
 * caller changes a flag and calls notifyDataSetChanged, the marks are drawn again. Rows are reused
 * through a view holder kept in each view's tag.
 */
package com.obririx.cloud.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.model.SceneDeviceAction;

import java.util.List;

public class SceneTimingActionAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Activity mActivity;
    private List<SceneDeviceAction> data;

    public SceneTimingActionAdapter(Activity activity, List<SceneDeviceAction> list) {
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
            conertView = mInflater.inflate(R.layout.item_scene_timing_action, null);
            holder.tv_action = conertView.findViewById(R.id.tv_action);
            holder.iv_selected = conertView.findViewById(R.id.iv_selected);

            conertView.setTag(holder);
        } else {
            holder = (ViewHolder) conertView.getTag();
        }

        holder.tv_action.setText(data.get(i).getPropertyName());
        // Both branches set the image, so a recycled row never keeps the mark left by the item it
        // showed before.
        if (data.get(i).isSelected()) {
            holder.iv_selected.setImageDrawable(mActivity.getDrawable(R.mipmap.scene_icon_selected));
        } else {
            holder.iv_selected.setImageDrawable(mActivity.getDrawable(R.mipmap.scene_icon_unselected));
        }

        return conertView;
    }

    private static class ViewHolder {
        public ImageView iv_selected;
        public TextView tv_action;
    }
}
