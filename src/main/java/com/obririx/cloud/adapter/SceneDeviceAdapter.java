/*
 * Lists the devices of one scene, or three fixed sample rows when no device list is given. Each
 * row layout holds one content section per device kind, and getView hides them all before showing
 * the one the row needs. With a list, every row shows the same section and fills its mode and
 * temperature by looking up the device's execute instruction in
 * InstructController.defaultInstructs. The sceneType given at construction only decides whether
 * the no-device tip appears.
 */
package com.obririx.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.controller.InstructController;
import com.obririx.cloud.model.InstructMode;
import com.obririx.cloud.model.SceneDevice;

import java.util.List;

public class SceneDeviceAdapter  extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Compared only with 5 in getView: 5 hides the no-device tip on every row, and any other value
     * shows it.
     */
    private int sceneType;
    private List<SceneDevice> data;

    public SceneDeviceAdapter(LayoutInflater mInflater, List<SceneDevice> data, int sceneType){
        this.mInflater = mInflater;
        this.data = data;
        this.sceneType = sceneType;
    }

    @Override
    public int getCount() {
        // A null list still yields three rows, which getView fills as fixed samples by position;
        // getItem returns null for those rows.
        if (data == null){
            return 3;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_scene_device_list, null);

            viewHolder.iv_device_type = convertView.findViewById(R.id.iv_device_type);

            viewHolder.content_rsq = convertView.findViewById(R.id.content_rsq);
            viewHolder.tv_rsq = convertView.findViewById(R.id.tv_rsq);
            viewHolder.edit_rsq_mode = convertView.findViewById(R.id.edit_rsq_mode);
            viewHolder.edit_rsq_temp = convertView.findViewById(R.id.edit_rsq_temp);

            viewHolder.content_xxj = convertView.findViewById(R.id.content_xxj);
            viewHolder.tv_xjj = convertView.findViewById(R.id.tv_xjj);
            viewHolder.iv_xxj_temp_up = convertView.findViewById(R.id.iv_xxj_temp_up);
            viewHolder.iv_xxj_open = convertView.findViewById(R.id.iv_xxj_open);

            viewHolder.content_mbd = convertView.findViewById(R.id.content_mbd);
            viewHolder.tv_mbd = convertView.findViewById(R.id.tv_mbd);
            viewHolder.edit_mbd_light = convertView.findViewById(R.id.edit_mbd_light);
            viewHolder.iv_mbd_open = convertView.findViewById(R.id.iv_mbd_open);

            viewHolder.content_yb = convertView.findViewById(R.id.content_yb);
            viewHolder.tv_yb = convertView.findViewById(R.id.tv_yb);
            viewHolder.edit_yb_mode = convertView.findViewById(R.id.edit_yb_mode);
            viewHolder.iv_yb_open = convertView.findViewById(R.id.iv_yb_open);

            viewHolder.content_lyq = convertView.findViewById(R.id.content_lyq);

            viewHolder.tv_nodevice_tips = convertView.findViewById(R.id.tv_nodevice_tips);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (sceneType == 5){
            viewHolder.tv_nodevice_tips.setVisibility(View.GONE);
        }else {
            viewHolder.tv_nodevice_tips.setVisibility(View.VISIBLE);;
        }

        // All sections are hidden first because the row may be recycled from one that showed a
        // different section.
        viewHolder.content_rsq.setVisibility(View.GONE);
        viewHolder.content_xxj.setVisibility(View.GONE);
        viewHolder.content_mbd.setVisibility(View.GONE);
        viewHolder.content_yb.setVisibility(View.GONE);
        viewHolder.content_lyq.setVisibility(View.GONE);

        // no device
        if (data == null){

            // Positions 0, 1 and 2 each show a different section and icon; no other position
            // reaches this branch, since getCount returns 3 for a null list.
            if (position == 0){
                viewHolder.iv_device_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_mbd));
                viewHolder.content_mbd.setVisibility(View.VISIBLE);
            }else if (position == 1){
                viewHolder.iv_device_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_yb));
                viewHolder.content_yb.setVisibility(View.VISIBLE);
            }else if (position == 2){
                viewHolder.iv_device_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_lyq));
                viewHolder.content_lyq.setVisibility(View.VISIBLE);
            }
        }else{
            // Every device row uses the same icon and section whatever the device's kind; only the
            // mode and temperature texts differ.
            viewHolder.iv_device_type.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.iv_scene_device_rsq));
            viewHolder.content_rsq.setVisibility(View.VISIBLE);

            // Both texts come from the first default instruct whose execute instruction equals
            // this device's; with no match they become empty strings.
            viewHolder.edit_rsq_mode.setText(getModeFromInstruct(data.get(position).getExecuteInstruct()));
            viewHolder.edit_rsq_temp.setText(getTempFromInstruct(data.get(position).getExecuteInstruct()));
        }

        return convertView;
    }

    /**
     * Scans the static default list in order. getInstance is called first and its result
     * discarded, so any setup it performs happens before the list is read. If the second and
     * fourth entries both match, the second entry's mode is returned.
     */
    private String getModeFromInstruct(String executeInstruct){
        InstructController.getInstance();
        for (InstructMode temp : InstructController.defaultInstructs){
            if (temp.getExecuteInstruct().equals(executeInstruct)){
                return temp.getMode();
            }
        }
        return "";
    }

    /**
     * Same scan as getModeFromInstruct but returns the matched entry's temperature; change the
     * matching rule in both methods together.
     */
    private String getTempFromInstruct(String executeInstruct){
        InstructController.getInstance();
        for (InstructMode temp : InstructController.defaultInstructs){
            if (temp.getExecuteInstruct().equals(executeInstruct)){
                return temp.getTemp();
            }
        }
        return "";
    }

    /**
     * Child views of every device section in one row, looked up once at inflation and read back
     * from the view tag on reuse.
     */
    private static class ViewHolder {

        ImageView iv_device_type;
        TextView tv_nodevice_tips;

        LinearLayout content_rsq;
        TextView tv_rsq;
        TextView edit_rsq_mode;
        TextView edit_rsq_temp;

        LinearLayout content_xxj;
        TextView tv_xjj;
        ImageView iv_xxj_temp_up;
        ImageView iv_xxj_open;

        LinearLayout content_mbd;
        TextView tv_mbd;
        TextView edit_mbd_light;
        ImageView iv_mbd_open;

        LinearLayout content_yb;
        TextView tv_yb;
        TextView edit_yb_mode;
        ImageView iv_yb_open;

        LinearLayout content_lyq;
    }
}
