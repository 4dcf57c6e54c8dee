/*
 * Lists scenes as item_custom_scene_list rows and lets the row button either run a scene or switch
 * it on and off through SceneController. getView styles each row from its AliScene: an alternating
 * background by position, an enabled or disabled button from isUse, and an icon and button text
 * from the scene type. The button hands its scene to onBtnClick, which shows a loading dialog. For
 * "Manual" scenes it then calls doScene; otherwise it flips isUse locally and saves the scene,
 * undoing the flip if the save fails.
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
import com.obririx.cloud.controller.SceneController;
import com.obririx.cloud.model.AliScene;
import com.obririx.cloud.net.NetCallBack;
import com.obririx.cloud.utils.DialogUtil;

import java.util.List;

public class CustomSceneAdapter extends BaseAdapter {

    /**
     * Held for drawables, strings, dialogs and as the context for SceneController calls.
     */
    private Activity mActivity;
    private List<AliScene> data;
    private LayoutInflater mInflater;

    public CustomSceneAdapter(Activity activity, List<AliScene> data) {
        super();
        this.mActivity = activity;
        this.mInflater = activity.getLayoutInflater();
        this.data = data;
    }

    @Override
    public int getCount() {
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
            convertView=mInflater.inflate(R.layout.item_custom_scene_list, null);
            holder.item_bg = convertView.findViewById(R.id.item_bg);
            holder.btn_open = convertView.findViewById(R.id.btn_open);
            holder.tv_scene = convertView.findViewById(R.id.tv_scene);
            holder.iv_scene_type = convertView.findViewById(R.id.iv_scene_type);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // Even positions get the first background and odd ones the second, giving striped rows;
        // positions 0, 2 and 4 use bg1, and 1 and 3 use bg2.
        if(position % 2 == 0){
            holder.item_bg.setBackground((mActivity.getDrawable(R.mipmap.custom_scene_bg1)));
        }else {
            holder.item_bg.setBackground((mActivity.getDrawable(R.mipmap.custom_scene_bg2)));
        }
        holder.tv_scene.setText(data.get(position).getSceneName());
        // An isUse of 1 means enabled; any other value, such as 0, shows the disabled button and
        // text.
        if(1 == data.get(position).getIsUse()){
            holder.btn_open.setBackground(mActivity.getDrawable(R.mipmap.custom_scene_btn_open));
            holder.btn_open.setText(mActivity.getString(R.string.scene_custom_enable));
        }else {
            holder.btn_open.setBackground(mActivity.getDrawable(R.mipmap.custom_scene_btn_close));
            holder.btn_open.setText(mActivity.getString(R.string.scene_custom_disable));
        }
        // Runs after the isUse branch so that a "Manual" scene overrides it: its button always
        // reads as execute on the open background, whatever isUse holds. "Timing" and "Link" keep
        // the isUse styling, and a type matching none of the three sets no type icon.
        if("Timing".equals(data.get(position).getSceneType())){
            holder.iv_scene_type.setImageDrawable(mActivity.getDrawable(R.mipmap.custom_scene_icon_timing));
        }else if("Manual".equals(data.get(position).getSceneType())){
            holder.btn_open.setText(mActivity.getString(R.string.scene_custom_execute));
            holder.btn_open.setBackground(mActivity.getDrawable(R.mipmap.custom_scene_btn_open));
            holder.iv_scene_type.setImageDrawable(mActivity.getDrawable(R.mipmap.custom_scene_icon_manual));
        }else if("Link".equals(data.get(position).getSceneType())){
            holder.iv_scene_type.setImageDrawable(mActivity.getDrawable(R.mipmap.custom_scene_icon_linkage));
        }
        // A new listener is set on every bind and replaces the one from the row's earlier
        // position, so a recycled row acts on the scene it now shows.
        holder.btn_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnClick(data.get(position));
            }
        });
        return convertView;
    }

    /**
     * The loading dialog is shown before the network call; in the toggle path both callbacks
     * dismiss it.
     */
    private void onBtnClick(AliScene scene){
        DialogUtil.showLoadingDialog(mActivity,mActivity.getString(R.string.loading));
        // Manual scenes are run by id, and their list entry is not changed.
        if("Manual".equals(scene.getSceneType())){
            SceneController.getInstance().doScene(mActivity, scene.getId(), new NetCallBack<Object>() {
                @Override
                public void onSuccess(Object aliScene) {
                    DialogUtil.showToastSuc(mActivity,mActivity.getString(R.string.success));
                }

                @Override
                public void onFail(int code, String message) {
                    DialogUtil.showToastFail(mActivity,mActivity.getString(R.string.fail));
                }
            });
        }else {
            // The old value is saved so the entry can be restored if the save fails.
            final int oldIsUse = scene.getIsUse();
            // Flips 1 to 0 and any other value to 1 before saving, so the request carries the new
            // state; for example, isUse 0 becomes 1.
            if(scene.getIsUse()==1){
                scene.setIsUse(0);
            }else {
                scene.setIsUse(1);
            }
            SceneController.getInstance().saveScene(mActivity, scene, new NetCallBack<AliScene>() {
                @Override
                public void onSuccess(AliScene aliScene) {
                    DialogUtil.dismissLoadingDialog();
                    // Redraws the rows so the button shows the state that was just saved.
                    notifyDataSetChanged();
                    DialogUtil.showToastSuc(mActivity,mActivity.getString(R.string.success));
                }

                @Override
                public void onFail(int code, String message) {
                    DialogUtil.dismissLoadingDialog();
                    // Puts the previous value back and redraws, so the button matches the state
                    // before the tap.
                    scene.setIsUse(oldIsUse);
                    notifyDataSetChanged();
                    DialogUtil.showToastFail(mActivity,mActivity.getString(R.string.fail));
                }
            });
        }
    }

    private static class ViewHolder {
        ImageView item_bg;
        TextView tv_scene;
        TextView btn_open;
        ImageView iv_scene_type;
    }
}
