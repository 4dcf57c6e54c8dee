/*
 * Binds scanned device entries to rows of a recycler list that uses the item_device_type layout.
 * The base adapter hands each BleDeviceData to convert. convert writes the Bluetooth device's name
 * into tv_type and picks an icon for iv_type from the entry's device type string. The context
 * given to the constructor is kept to load drawables, and the list passed in goes both to the base
 * adapter and to the local field.
 */
package com.obririx.cloud.adapter;

import android.content.Context;

import com.obririx.cloud.R;
import com.obririx.cloud.bean.BleDeviceData;
import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;

import java.util.ArrayList;

public class AddDeviceScanningAdapter extends BaseRecyclerAdapter<BleDeviceData> {

    /**
     * Kept so convert can resolve icon drawables from resource ids.
     */
    private Context mContext;
    /**
     * After the constructor this points at the same list given to the base adapter; the empty list
     * it starts with is replaced there.
     */
    private ArrayList<BleDeviceData> data = new ArrayList<>();

    public AddDeviceScanningAdapter(Context context, ArrayList<BleDeviceData> datas) {
        super(context, datas, R.layout.item_device_type);
        mContext = context;
        data = datas;
    }

    @Override
    protected void convert(BaseViewHolder holder, BleDeviceData data) {
        // An entry without a Bluetooth device still gets a row, and its label is set to empty text
        // so a reused view does not keep the name of the row it showed before.
        if (data.getBleDevice() != null) {
            holder.setText(R.id.tv_type, data.getBleDevice().getName());
        } else {
            holder.setText(R.id.tv_type, "");
        }
        // Matches the type string exactly, case included, and a type with no case sets no
        // drawable; for example "Light" matches but "light" does not. "panelLight" and "Light" map
        // to the same drawable.
        switch (data.getDevicetype()){
            case "bathHeater":
                holder.setImageDrawable(R.id.iv_type,mContext.getDrawable(R.mipmap.item_device_yb));
                break;
            case "rangeHood":
                holder.setImageDrawable(R.id.iv_type,mContext.getDrawable(R.mipmap.item_device_yyj));
                break;
            case "gasStove":
                holder.setImageDrawable(R.id.iv_type,mContext.getDrawable(R.mipmap.item_device_rqz));
                break;
            case "steamOven":
                holder.setImageDrawable(R.id.iv_type,mContext.getDrawable(R.mipmap.item_device_zkx));
                break;
            case "waterPurifier":
                holder.setImageDrawable(R.id.iv_type,mContext.getDrawable(R.mipmap.item_device_jsj));
                break;
            case "panelLight":
                holder.setImageDrawable(R.id.iv_type,mContext.getDrawable(R.mipmap.item_device_mbd));
                break;
            case "towelRack":
                holder.setImageDrawable(R.id.iv_type,mContext.getDrawable(R.mipmap.item_device_mjj));
                break;
            case "dish_washing_machine":
                holder.setImageDrawable(R.id.iv_type,mContext.getDrawable(R.mipmap.item_device_xwj));
                break;
            case "sterilizerCabinet":
                holder.setImageDrawable(R.id.iv_type,mContext.getDrawable(R.mipmap.item_device_xdg));
                break;
            case "nxp":
                holder.setImageDrawable(R.id.iv_type,mContext.getDrawable(R.mipmap.blelock_item_device_type_blelock));
                break;
            case "SmartDoor":
                holder.setImageDrawable(R.id.iv_type,mContext.getDrawable(R.mipmap.item_device_wifi_lock));
                break;
            case "nbiot_lock":
                holder.setImageDrawable(R.id.iv_type,mContext.getDrawable(R.mipmap.item_device_nbiot_lock));
                break;
            case "Light":
                holder.setImageDrawable(R.id.iv_type,mContext.getDrawable(R.mipmap.item_device_mbd));
                break;
            default:
                break;
        }
    }
}
