/*
 * Shows the linkage entries of a scene, one row each with a device icon, a device name and an
 * action name, followed by one extra row for adding a new entry. Tapping the add row or a device
 * name starts the device chooser with request code 4. Tapping an action starts the action chooser
 * with request code 5, but only once a device is set. Results come back to mActivity.
 * Long-pressing a name or an action asks for confirmation and then deletes the entry: at once if
 * it has no task id, otherwise only after the server accepts a deletion.
 */
package com.obririx.cloud.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.activity.SceneTimingActionActivity;
import com.obririx.cloud.activity.SceneTimingDeviceActivity;
import com.obririx.cloud.bean.LinkAgeBean;
import com.obririx.cloud.controller.SceneController;
import com.obririx.cloud.model.SceneAliTask;
import com.obririx.cloud.model.SmcDeviceInfo;
import com.obririx.cloud.net.NetCallBack;
import com.obririx.cloud.utils.DialogUtil;

import java.util.List;

public class SceneLinkageAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Activity mActivity;
    /**
     * The caller's list is stored as given, not copied, so the caller and delTask both change the
     * same list that getCount and getView read.
     */
    private List<LinkAgeBean> data;

    public SceneLinkageAdapter(Activity activity, List<LinkAgeBean> list) {
        mActivity = activity;
        mInflater = activity.getLayoutInflater();
        data = list;
    }

    @Override
    public int getCount() {
        // Adds one row for the trailing add row. For example, 3 entries give 4 rows, and position
        // 3 is the add row.
        return data != null ? data.size() + 1 : 1;
    }

    @Override
    public Object getItem(int i) {
        // Only positions below data.size() map to an entry; the trailing add row has no backing
        // item.
        return data == null ? null : data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View conertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        // Reuses the recycled row when there is one and reads its cached holder from the tag, so
        // findViewById runs only once per inflated row.
        if (conertView == null) {
            holder = new ViewHolder();
            conertView = mInflater.inflate(R.layout.item_scene_linkage, null);
            holder.iv_device = conertView.findViewById(R.id.iv_device);
            holder.tv_device_name = conertView.findViewById(R.id.tv_device_name);
            holder.tv_action = conertView.findViewById(R.id.tv_action);
            holder.layout_content = conertView.findViewById(R.id.layout_content);
            holder.layout_add_action = conertView.findViewById(R.id.layout_add_action);

            conertView.setTag(holder);
        } else {
            holder = (ViewHolder) conertView.getTag();
        }

        // The position equal to the list size is the add row. Both layouts get their visibility
        // set on every bind, because a recycled view may last have shown the other kind of row.
        if (position == data.size()) {
            holder.layout_content.setVisibility(View.GONE);
            holder.layout_add_action.setVisibility(View.VISIBLE);
            holder.layout_add_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null entry makes goChooseDevice send key_id -1, which marks a new entry
                    // rather than an edit.
                    goChooseDevice(null);
                }
            });
        } else {
            holder.layout_content.setVisibility(View.VISIBLE);
            holder.layout_add_action.setVisibility(View.GONE);

            if (data.get(position).getmAction() != null) {
                holder.tv_action.setText(data.get(position).getmAction().getPropertyName());
            } else {
                // A placeholder is shown while no action has been chosen for this entry.
                holder.tv_action.setText("----");
            }
            // Listeners are attached again on every bind so that a recycled view acts on its
            // current position and not on the one it was first built for.
            holder.tv_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goChooseAction(data.get(position));
                }
            });

            // When the device is null the icon is cleared.
            setDeviceIcon(data.get(position).getmDevice(), holder.iv_device);
            if (data.get(position).getmDevice() != null) {
                holder.tv_device_name.setText(data.get(position).getmDevice().getNickName());
            } else {
                holder.tv_device_name.setText("");
            }

            holder.tv_device_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goChooseDevice(data.get(position));
                }
            });

            // Returning true consumes the long press, so no click follows it. The same dialog is
            // opened from the action text below.
            holder.tv_device_name.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showDelDialog(mActivity, data.get(position));
                    return true;
                }
            });

            holder.tv_action.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showDelDialog(mActivity, data.get(position));
                    return true;
                }
            });
        }


        return conertView;
    }

    /**
     * The Activity parameter hides the field of the same name. Cancel only closes the dialog.
     * Confirm closes it first and then starts the deletion.
     */
    private void showDelDialog(final Activity mActivity, final LinkAgeBean mLinkAgeBean) {
        DialogUtil.showWeuiDoubleBtnDialog(mActivity, mActivity.getString(R.string.title_tips), mActivity.getString(R.string.scene_del_content),
                mActivity.getString(R.string.dialog_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtil.dismissDialog(mActivity);
                    }
                }, mActivity.getString(R.string.dialog_sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtil.dismissDialog(mActivity);
                        delTask(mActivity, mLinkAgeBean);
                    }
                });
    }

    private void delTask(final Activity mActivity, final LinkAgeBean linkage) {
        // An entry with an empty task id was never saved, so it is only removed from the list.
        if (TextUtils.isEmpty(linkage.getTaskid())) {
            data.remove(linkage);
            notifyDataSetChanged();
        } else {
            SceneAliTask aliTask = new SceneAliTask();
            aliTask.setId(linkage.getTaskid());
            // A saved entry is deleted by saving its task again with the deleted flag set to 1.
            aliTask.setIsDeleted(1);
            SceneController.getInstance().saveAliTask(mActivity, aliTask, new NetCallBack<Object>() {
                @Override
                public void onSuccess(Object obj) {
                    DialogUtil.showToastSuc(mActivity, mActivity.getString(R.string.del_success));
                    // The row disappears only after the server confirms. On failure a toast is
                    // shown and the list stays as it is.
                    data.remove(linkage);
                    notifyDataSetChanged();
                }

                @Override
                public void onFail(int errorCode, String errorMes) {
                    DialogUtil.showToastFail(mActivity, mActivity.getString(R.string.del_fail));
                }
            });
        }
    }

    private void goChooseDevice(LinkAgeBean initItem) {
        Intent intent = new Intent();
        intent.setClass(mActivity, SceneTimingDeviceActivity.class);
        intent.putExtra("type", "op_linkage");
        // An existing entry sends its id, and the add row sends -1. The type extra tells the
        // chooser it serves a linkage.
        intent.putExtra("key_id", initItem == null ? -1 : initItem.getId());
        mActivity.startActivityForResult(intent, 4);
    }

    private void goChooseAction(LinkAgeBean initItem) {
        // An action can only be chosen for a device, so tapping the action text does nothing until
        // a device is set.
        if (initItem.getmDevice() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(mActivity, SceneTimingActionActivity.class);
        // The chosen device goes to the action chooser as key_data, together with the entry id and
        // the same linkage type.
        intent.putExtra("key_data", initItem.getmDevice());
        intent.putExtra("key_id", initItem == null ? -1 : initItem.getId());
        intent.putExtra("type", "op_linkage");
        mActivity.startActivityForResult(intent, 5);
    }

    private void setDeviceIcon(SmcDeviceInfo bean, ImageView imageView) {
        if (bean == null) {
            imageView.setImageDrawable(null);
            return;
        }
        // A null type is treated as an empty string, so it reaches the default icon instead of
        // failing in the switch.
        String type = bean.getDeviceType() == null ? "" : bean.getDeviceType();
        switch (type) {
            // This type shares its icon with sterilizerCabinet, and Light below shares the
            // panelLight icon. Any type not listed gets the generic item_device_mbd icon.
            case "gasVirtualWaterHeater":
                imageView.setImageDrawable(mActivity.getDrawable(R.mipmap.scene_device_xdg));
                break;
            case "waterPurifier"://净水机
                imageView.setImageDrawable(mActivity.getDrawable(R.mipmap.scene_device_jsj));
                break;
            case "panelLight"://面板灯
                imageView.setImageDrawable(mActivity.getDrawable(R.mipmap.scene_device_mbd));
                break;
            case "gasStove"://燃气灶
                imageView.setImageDrawable(mActivity.getDrawable(R.mipmap.scene_device_rqz));
                break;
            case "sterilizerCabinet"://洗碟柜
                imageView.setImageDrawable(mActivity.getDrawable(R.mipmap.scene_device_xdg));
                break;
            case "dish_washing_machine"://洗碗机
                imageView.setImageDrawable(mActivity.getDrawable(R.mipmap.scene_device_xwj));
                break;
            case "bathHeater"://沐浴器
                imageView.setImageDrawable(mActivity.getDrawable(R.mipmap.scene_device_yb));
                break;
            case "rangeHood"://油烟机
                imageView.setImageDrawable(mActivity.getDrawable(R.mipmap.scene_device_yyj));
                break;
            case "steamOven"://蒸烤箱
                imageView.setImageDrawable(mActivity.getDrawable(R.mipmap.scene_device_zkx));
                break;
            case "nxp"://蓝牙锁
                imageView.setImageDrawable(mActivity.getDrawable(R.mipmap.scene_device_blelock));
                break;
            case "SmartDoor"://wifi锁
                imageView.setImageDrawable(mActivity.getDrawable(R.mipmap.scene_device_wifilock));
                break;
            case "Light":
                imageView.setImageDrawable(mActivity.getDrawable(R.mipmap.scene_device_mbd));
                break;
            default:
                imageView.setImageDrawable(mActivity.getDrawable(R.mipmap.item_device_mbd));
        }
    }

    /**
     * Caches the row's child views so that getView does not look them up again on reuse.
     */
    private static class ViewHolder {
        public ImageView iv_device;
        public TextView tv_device_name;
        public TextView tv_action;

        public View layout_content;
        public View layout_add_action;
    }
}
