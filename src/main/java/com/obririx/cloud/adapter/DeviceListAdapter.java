/*
 * Binds a list of DeviceInfo records to list rows and can add one extra row after them for adding
 * a device. getCount decides from isShowAddItem whether that extra row exists. getView treats the
 * position just past the last device, or any position while the list is null, as that add row. For
 * a device row, the type string is first mapped to an integer code, and that code then picks the
 * icon and whether the power button shows. Tapping the power button flips the record's power flag
 * in the shared list and rebinds every row.
 */
package com.obririx.cloud.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.model.DeviceInfo;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
    /**
     * Taken from the activity; its context is used for every drawable lookup in getView.
     */
    private LayoutInflater mInflater;
    /**
     * Only the reference is stored, so changes the caller or powerOn makes to these records appear
     * after the next notifyDataSetChanged.
     */
    private List<DeviceInfo> data;
    private Activity mActivity;

    /**
     * When true, getCount reports one more row than there are devices, and getView fills that last
     * row with the add entry.
     */
    private boolean isShowAddItem = false;

    /**
     * Switches the add row on or off and triggers a rebind, so the list reads the new row count
     * from getCount.
     */
    public void refresh(boolean isShowAddItem){
        this.isShowAddItem = isShowAddItem;
        notifyDataSetChanged();
    }

    public DeviceListAdapter(Activity activity, List<DeviceInfo> data, boolean isShowAddItem){
        this.mActivity = activity;
        this.mInflater = activity.getLayoutInflater();
        this.data = data;
        this.isShowAddItem = isShowAddItem;
    }

    @Override
    public int getCount() {
        if (isShowAddItem) {
            if (data != null) {
                return data.size() + 1;
            } else {
                return 0 + 1;
            }
        } else {
            if (data != null) {
                return data.size();
            } else{
                return 0;
            }
        }
    }

    @Override
    public Object getItem(int position) {
        if (data == null){
            return null;
        }else{
            return data.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The row layout is inflated only when no recycled view is passed in, and its child views
        // are cached in a ViewHolder stored as the view's tag so later binds skip findViewById.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_device_list, null);
            viewHolder.tv_nickname = convertView.findViewById(R.id.tv_nickname);
            viewHolder.btn_pownon = convertView.findViewById(R.id.btn_pownon);
            viewHolder.iv_device = convertView.findViewById(R.id.iv_device);
            viewHolder.view_item_add = convertView.findViewById(R.id.view_item_add);
            viewHolder.view_item = convertView.findViewById(R.id.view_item);
            viewHolder.tv_xdg_mode = convertView.findViewById(R.id.tv_xdg_mode);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // the position after the last device is the "add device" item
        if (data == null || position == data.size()){
            viewHolder.view_item_add.setVisibility(View.VISIBLE);
            viewHolder.view_item.setVisibility(View.GONE);
        }else{
            viewHolder.view_item_add.setVisibility(View.GONE);
            viewHolder.view_item.setVisibility(View.VISIBLE);

            viewHolder.tv_nickname.setText(data.get(position).getNickname());
            // The mode label is reset to invisible on every bind because rows are reused; only the
            // code 11 branch below turns it back on.
            viewHolder.tv_xdg_mode.setVisibility(View.INVISIBLE);
            // Stays -1 for any type string not listed, which sends the row to the default branch
            // of the next switch.
            int device_type = -1;
            switch (data.get(position).getDeviceType()){
                case "gasVirtualWaterHeater":
                    device_type = 0;
                    break;
                case "bathHeater":
                    device_type = 1;
                    break;
                case "panelLight":
                    device_type = 2;
                    break;
                case "towelRack":
                    device_type = 4;
                    break;
                case "showerHead":
                    device_type = 3;
                    break;
                case "gasStove":
                    device_type = 5;
                    break;
                case "rangeHood":
                    device_type = 6;
                    break;
                case "inductionCooker":
                    device_type = 7;
                    break;
                case "steamOven":
                    device_type = 8;
                    break;
                case "sterilizerCabinet":  // 消毒柜
                    device_type = 11;
                    break;
                case "dish_washing_machine":  // 洗碗机
                    device_type = 9;
                    break;
                case "waterPurifier":  // 净水机
                    device_type = 10;
                    break;
            }

            // Codes 5, 8, 9, 10 and the default hide the power button (INVISIBLE keeps its space).
            // Codes 3 and 7 clear the icon. Code 11 reuses the code 0 icon and also shows the mode
            // label.
            switch (device_type){
                case 0:
                    viewHolder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_main_xdg));
                    viewHolder.btn_pownon.setVisibility(View.VISIBLE);
                    break;
                case 1:   // 浴霸
                    viewHolder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_main_yb));
                    viewHolder.btn_pownon.setVisibility(View.VISIBLE);
                    break;
                case 2:     // 面板灯
                    viewHolder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_main_mbd));
                    viewHolder.btn_pownon.setVisibility(View.VISIBLE);
                    break;
                case 4:    // 毛巾架
                    viewHolder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_main_mjj));
                    viewHolder.btn_pownon.setVisibility(View.VISIBLE);
                    break;
                case 5:    // 燃气灶
                    viewHolder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_main_rqz));
                    viewHolder.btn_pownon.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                case 7:
                    viewHolder.iv_device.setImageDrawable(null);
                    viewHolder.btn_pownon.setVisibility(View.VISIBLE);
                    break;
                case 6: //油烟机
                    viewHolder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_main_yyj));
                    viewHolder.btn_pownon.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    viewHolder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_main_zkx));
                    viewHolder.btn_pownon.setVisibility(View.INVISIBLE);
                    break;
                case 9:    // 洗碗机
                    viewHolder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_main_xwj));
                    viewHolder.btn_pownon.setVisibility(View.INVISIBLE);
                    break;
                case 10:    // 智能净水机
                    viewHolder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_main_jsj));
                    viewHolder.btn_pownon.setVisibility(View.INVISIBLE);
                    break;
                case 11:    // 消毒柜
                    viewHolder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_main_xdg));
                    viewHolder.btn_pownon.setVisibility(View.VISIBLE);
                    viewHolder.tv_xdg_mode.setVisibility(View.VISIBLE);
                    break;
                default:
                    viewHolder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_main_mbd));
                    viewHolder.btn_pownon.setVisibility(View.INVISIBLE);
                    break;
            }

            // Power state sets both the row background and the button image, even in branches
            // where the button is invisible.
            if (data.get(position).isPowerOn()){
                viewHolder.view_item.setBackground(mInflater.getContext().getDrawable(R.mipmap.item_poweron_bg));
                viewHolder.btn_pownon.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.icon_power_on));
            }else{
                viewHolder.view_item.setBackground(mInflater.getContext().getDrawable(R.mipmap.item_poweroff_bg));
                viewHolder.btn_pownon.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.icon_power_off));
            }

            // A new listener is set on each bind, so a recycled button toggles the device at the
            // position it now shows, captured through the final parameter.
            viewHolder.btn_pownon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    powerOn(position);
                }
            });
        }
        return convertView;
    }

    /**
     * Flips isPowerOn on the record in place and rebinds all rows, so getView repaints that row's
     * background and button image from the new flag.
     */
    private void powerOn(int position) {
        data.get(position).setPowerOn(!data.get(position).isPowerOn());
        notifyDataSetChanged();
    }

    /**
     * Child views of one row, looked up once when the row is inflated and read back from the view
     * tag afterwards.
     */
    private static class ViewHolder {
        TextView tv_nickname;
        ImageView btn_pownon;
        ImageView iv_device;
        LinearLayout view_item;
        LinearLayout view_item_add;
        TextView tv_mode;
        TextView tv_xdg_mode;
    }
}
