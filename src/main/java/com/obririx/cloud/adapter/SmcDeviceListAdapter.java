/*
 * Binds the user's home devices to list rows, optionally followed by one extra "add device" cell,
 * and picks each row's icon, power button, background and corner badge from the device's type,
 * status and temporary key data. getView recycles rows through a ViewHolder, so each bind resets
 * state that a previous device may have left behind: alpha, badge visibility, button enabled state
 * and click listener. On a Bluetooth lock row the button goes to openLock. That either starts the
 * wake-up screen with a temporary key, or, for an admin lock, fetches the device detail and then
 * its CID. Those results go into static BLEUtil fields before the wake-up screen starts. On other
 * rows the button goes to powerOn.
 */
package com.obririx.cloud.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obririx.blelock.bean.TempKeyData;
import com.obririx.blelock.page.activity.WakeUpLockActivity;
import com.obririx.blelock.util.BLENetController;
import com.obririx.blelock.util.BLEUtil;
import com.obririx.cloud.R;
import com.obririx.cloud.model.SmcUserDevice;
import com.obririx.cloud.net.retrofit.RetrofitClient;
import com.obririx.cloud.net.retrofit.RetrofitFactory;
import com.obririx.cloud.net.retrofit.SimpleSubscriber;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.cloud.utils.NetClient;
import com.obririx.cloud.utils.ToastUtil;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家居设备列表的适配器
 */
public class SmcDeviceListAdapter extends BaseAdapter {
    private Activity mActivity;
    private LayoutInflater mInflater;
    /**
     * Held by reference rather than copied, so changes the caller makes to this list appear after
     * refresh or notifyDataSetChanged.
     */
    private List<SmcUserDevice> data;
    private boolean isShowAddItem;
    /**
     * Language code read once at construction, which means a locale change while the adapter
     * exists does not switch the badge images between Chinese and English.
     */
    private String locale;

    public SmcDeviceListAdapter(Activity activity, List<SmcUserDevice> data, boolean showAddItem) {
        this.mActivity = activity;
        mInflater = activity.getLayoutInflater();
        this.data = data;
        this.isShowAddItem = showAddItem;
        locale = Locale.getDefault().getLanguage();
    }

    /**
     * Changes only whether the add cell is shown, then asks the list to rebind; the device list
     * itself is not replaced here.
     */
    public void refresh(boolean showAddItem) {
        isShowAddItem = showAddItem;
        this.notifyDataSetChanged();
    }

    /**
     * The add cell is always counted last. For example, 3 devices with the add item give 4 rows,
     * where positions 0 to 2 are devices and position 3 is the add cell; with a null list and the
     * add item there is exactly one row.
     */
    @Override
    public int getCount() {
        if (isShowAddItem) {
            //如果需要显示添加设备的item，那么就显示用户设备的数量+1
            return data != null ? data.size() + 1 : 1;
        } else {
            //如果不需要显示添加设备的item，那么就显示用户设备的数量
            return data == null ? 0 : data.size();
        }
    }

    /**
     * Returns the device at this position; the add cell has no matching device entry.
     */
    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds or recycles a row and fills it either as the add cell or as a device row.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_device_list, null);
            holder.tv_nickname = view.findViewById(R.id.tv_nickname);
            holder.btn_pownon = view.findViewById(R.id.btn_pownon);
            holder.iv_device = view.findViewById(R.id.iv_device);
            holder.view_item_add = view.findViewById(R.id.view_item_add);
            holder.view_item = view.findViewById(R.id.view_item);
            // Keeps the layout's original background before non-lock rows replace it with power
            // on/off images, so a recycled view can give Bluetooth lock rows their original
            // background back.
            holder.itemBg = holder.view_item.getBackground();
            holder.tv_xdg_mode = view.findViewById(R.id.tv_xdg_mode); //消毒柜模式
            holder.topRightCornerIv = view.findViewById(R.id.iv_top_right_corner);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        // Resets the dimming, because a recycled view may still carry the 0.6 alpha of an offline
        // lock bound earlier.
        holder.view_item.setAlpha(1f);
        // The position one past the last device is the add cell, and a null list makes position 0
        // the add cell.
        if (data == null || position == data.size()) {
            holder.view_item_add.setVisibility(View.VISIBLE);
            holder.view_item.setVisibility(View.GONE);
            holder.topRightCornerIv.setVisibility(View.GONE);
        } else {
            holder.view_item_add.setVisibility(View.GONE);
            holder.view_item.setVisibility(View.VISIBLE);
            // A null nickname falls back to a generic device name string, so the empty-name checks
            // further down only fire for names that are non-null but empty.
            holder.tv_nickname.setText(data.get(position).getDeviceVO().getNickName() == null ? mActivity.getString(R.string.device_mbd) : data.get(position).getDeviceVO().getNickName());
            // Hidden by default on every bind; only the sterilizer cabinet case shows it again.
            holder.tv_xdg_mode.setVisibility(View.INVISIBLE);
            String deviceType;
            // A null type becomes an empty string because switching on a null String throws
            // NullPointerException; the empty string then falls to the default case.
            if (data.get(position).getDeviceVO().getDeviceType() == null) {
                deviceType = "";
            } else {
                deviceType = data.get(position).getDeviceVO().getDeviceType();
            }
            switch (deviceType) {
                case "bathHeater":
                    holder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_yb));
                    holder.btn_pownon.setVisibility(View.VISIBLE);
                    break;
                case "gasStove":
                    holder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_rqz));
                    holder.btn_pownon.setVisibility(View.INVISIBLE);
                    break;
                case "rangeHood":
                    holder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_yyj));
                    holder.btn_pownon.setVisibility(View.VISIBLE);
                    break;
                case "sterilizerCabinet":
                    holder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_xdg));
                    holder.btn_pownon.setVisibility(View.VISIBLE);
                    holder.tv_xdg_mode.setVisibility(View.VISIBLE);
                    break;
                case "steamOven":
                    holder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_zkx));
                    holder.btn_pownon.setVisibility(View.INVISIBLE);
                    break;
                case "dish_washing_machine":
                    holder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_xwj));
                    holder.btn_pownon.setVisibility(View.INVISIBLE);
                    break;
                case "inductionCooker":
                    holder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_dcl));
                    holder.btn_pownon.setVisibility(View.INVISIBLE);
                    break;
                case "waterPurifier":
                    holder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_jsj));
                    holder.btn_pownon.setVisibility(View.INVISIBLE);
                    break;
                case "gasVirtualWaterHeater":
                    holder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_xdg));
                    holder.btn_pownon.setVisibility(View.VISIBLE);
                    break;
                case "panelLight":
                    holder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_mbd));
                    holder.btn_pownon.setVisibility(View.VISIBLE);
                    break;
                case "towelRack":
                    holder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_mjj));
                    holder.btn_pownon.setVisibility(View.VISIBLE);
                    break;
                case "showerHead":
                    holder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_lyq));
                    holder.btn_pownon.setVisibility(View.INVISIBLE);
                    break;
                case "SmartDoor": //WiFi锁
                    // Reads the text just set above, so the Wi-Fi lock label only replaces a
                    // nickname that came back as an empty string.
                    if (TextUtils.isEmpty(holder.tv_nickname.getText().toString()))
                        holder.tv_nickname.setText(mInflater.getContext().getString(R.string.home_wifi_lock));
                    holder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_wifi_lock));
                    holder.btn_pownon.setVisibility(View.INVISIBLE);
                    // Offline Wi-Fi locks are drawn at 0.6 alpha; the reset at the top of getView
                    // undoes this for the next device bound to the view.
                    if ("offline".equals(data.get(position).getDeviceVO().getStatus()))
                        holder.view_item.setAlpha(0.6f);
                    break;
                case "nxp": //蓝牙锁
                    if (TextUtils.isEmpty(holder.tv_nickname.getText().toString()))
                        holder.tv_nickname.setText(mInflater.getContext().getString(R.string.home_bel_lock));
                    holder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.blelock_item_device_type_blelock));
                    holder.btn_pownon.setVisibility(View.VISIBLE);
                    break;
                case "Light":
                    if (TextUtils.isEmpty(holder.tv_nickname.getText().toString()))
                        holder.tv_nickname.setText(mInflater.getContext().getString(R.string.home_wifi_light));
                    holder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_mbd));
                    holder.btn_pownon.setVisibility(View.INVISIBLE);
                    if ("offline".equals(data.get(position).getDeviceVO().getStatus()))
                        holder.view_item.setAlpha(0.6f);
                    break;
                default:
                    holder.iv_device.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.item_device_mbd));
                    holder.btn_pownon.setVisibility(View.INVISIBLE);
                    break;
            }
            // A second check on the raw type; "nxp".equals is safe when the type is null. Lock
            // rows use a toggle image and the saved original background, while all other rows use
            // the power state branch below.
            if ("nxp".equals(data.get(position).getDeviceVO().getDeviceType())) { //蓝牙锁
                holder.btn_pownon.setImageResource(R.drawable.blelock_home_liset_toggle);
                holder.view_item.setBackground(holder.itemBg);
                // Only "passWord" locks carry a temporary key badge. Here the button is enabled
                // only when key data exists and is not marked invalid.
                if ("passWord".equals(data.get(position).getThirdType())) { //临时密码串
                    if (data.get(position).getTempKeyData() != null) {
                        holder.topRightCornerIv.setVisibility(View.VISIBLE);
                        // Any language other than "zh" gets the English badge images.
                        if (!locale.equals("zh")) {
                            holder.topRightCornerIv.setImageResource(data.get(position).getTempKeyData().isHasInvalid() ? R.mipmap.blelock_home_liset_invalid_en : R.mipmap.blelock_home_liset_temp_en);
                        } else {
                            holder.topRightCornerIv.setImageResource(data.get(position).getTempKeyData().isHasInvalid() ? R.mipmap.blelock_home_liset_invalid : R.mipmap.blelock_home_liset_temp);
                        }
                        holder.btn_pownon.setEnabled(!data.get(position).getTempKeyData().isHasInvalid());
                    } else {
                        holder.topRightCornerIv.setVisibility(View.GONE);
                        if (!locale.equals("zh")) {
                            holder.topRightCornerIv.setImageResource(R.mipmap.blelock_home_liset_invalid_en);
                        } else {
                            holder.topRightCornerIv.setImageResource(R.mipmap.blelock_home_liset_invalid);
                        }
                        // Without key data the button is disabled and the badge stays hidden,
                        // which matches openLock's refusal when the key is missing.
                        holder.btn_pownon.setEnabled(false);
                    }
                } else {
                    holder.topRightCornerIv.setVisibility(View.GONE);
                    holder.btn_pownon.setEnabled(true);
                }
                // The listener is set again on every bind so a recycled view never opens the lock
                // of the device it showed before; position is captured as final for the callback.
                holder.btn_pownon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLock(position);
                    }
                });
            } else {
                // Non-lock rows clear the badge and re-enable the button, since the view may have
                // been a disabled lock row before.
                holder.topRightCornerIv.setVisibility(View.GONE);
                holder.btn_pownon.setEnabled(true);
                // The power flag chooses both the row background and the button icon.
                if (data.get(position).getDeviceVO().isPowerOn()) {
                    holder.view_item.setBackground(mInflater.getContext().getDrawable(R.mipmap.item_poweron_bg));
                    holder.btn_pownon.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.icon_power_on));
                } else {
                    holder.view_item.setBackground(mInflater.getContext().getDrawable(R.mipmap.item_poweroff_bg));
                    holder.btn_pownon.setImageDrawable(mInflater.getContext().getDrawable(R.mipmap.icon_power_off));
                }
                holder.btn_pownon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        powerOn(position);
                    }
                });
            }
        }
        return view;
    }

    /**
     * Caches the row's child views and the layout's original background so recycled rows skip
     * repeated findViewById calls.
     */
    private static class ViewHolder {
        TextView tv_nickname;
        ImageView btn_pownon, iv_device;
        TextView tv_mode;
        LinearLayout view_item_add;
        LinearLayout view_item;
        Drawable itemBg;
        TextView tv_xdg_mode;
        ImageView topRightCornerIv;
    }

    private void powerOn(int position) {
    }

    /**
     * Chooses the unlock flow by the device's third type; any value other than "passWord" or
     * "nxpAdmin" does nothing.
     */
    private void openLock(final int position) {
        final SmcUserDevice deviceInfo = data.get(position);
        // A temporary key path that shows a toast and stops when the key data is missing or marked
        // invalid, repeating the checks that disabled the button.
        if ("passWord".equals(deviceInfo.getThirdType())) {
            if (deviceInfo.getTempKeyData() == null) {
                ToastUtil.show(mActivity, mActivity.getString(R.string.blelock_temp_key_message_get_fail));
                return;
            }
            if (deviceInfo.getTempKeyData().isHasInvalid()) {
                ToastUtil.show(mActivity, mActivity.getString(R.string.blelock_temp_kep_invalid));
                return;
            }
            // Starts the wake-up screen for a result, with 7 used both as the mode passed to
            // initIntent and as the request code, so the activity's result handler must match on
            // 7.
            mActivity.startActivityForResult(WakeUpLockActivity.initIntent(mActivity, 7, deviceInfo.getTempKeyData()), 7);
        } else if ("nxpAdmin".equals(deviceInfo.getThirdType())) {
            // Admin path: looks up the device detail by its DIY key id, then on success calls
            // getDeviceCID, and only that second step starts the wake-up screen.
            BLENetController.selectDetailById(deviceInfo.getDeviceVO().getDeviceDiyKeyid(), new NetClient.MyCallBack() {
                @Override
                public void onFailure(int i) {
                    LogUtil.w("selectDetailById onFailure:" + i);
                    DialogUtil.dismissLoadingDialog();
                    DialogUtil.showToastFail(mActivity, mActivity.getString(R.string.get_detail_by_device_key_id_fail));
                }

                @Override
                public void onResponse(String response) {
                    LogUtil.w("selectDetailById onResponse:" + response);
                    // Set before the response is parsed, so the static key id is updated even when
                    // the status is non-zero or parsing fails.
                    BLEUtil.DEVICE_KEY_ID = deviceInfo.getDeviceVO().getDeviceDiyKeyid();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A status of 0 means success; data.did is stored in static BLEUtil state
                        // for the wake-up screen to read later.
                        if (jsonObject.getInt("status") == 0) {
                            BLEUtil.DEVICE_DID = jsonObject.getJSONObject("data").getString("did");
                            // The CID request uses the device key id, which is a different field
                            // from the DIY key id used for the detail lookup.
                            getDeviceCID(deviceInfo.getDeviceKeyid());
                        } else {
                            // Non-zero status and JSON errors take the same path: the loading
                            // dialog is dismissed and a failure toast is shown.
                            DialogUtil.dismissLoadingDialog();
                            DialogUtil.showToastFail(mActivity, mActivity.getString(R.string.get_detail_by_device_key_id_fail));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtil.dismissLoadingDialog();
                        DialogUtil.showToastFail(mActivity, mActivity.getString(R.string.get_detail_by_device_key_id_fail));
                    }
                }
            });
        }
    }

    /**
     * Final step of the admin unlock flow: asks the API service for the device CID and applies the
     * shared schedulers transformer before subscribing.
     */
    private void getDeviceCID(String deviceKeyId) {
        RetrofitFactory.getApiService(mActivity).getDeviceCID(deviceKeyId)
                .compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<String>() {
                    @Override
                    public void onSuccess(String s) {
                        DialogUtil.dismissLoadingDialog();
                        // Key id, did and CID are now all in BLEUtil's static fields; they are set
                        // in that order before the screen that uses them is started.
                        BLEUtil.DEVICE_CID = s;
                        // Stops any running Bluetooth scan before the wake-up screen opens.
                        BLEUtil.cancelScan(false);
                        // Mode 4 is started without a request code, unlike the temporary key path,
                        // so no result comes back to this activity.
                        mActivity.startActivity(WakeUpLockActivity.initIntent(mActivity, 4));
                    }
                });
    }
}
