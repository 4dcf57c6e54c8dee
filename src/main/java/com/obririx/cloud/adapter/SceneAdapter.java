/*
 * Lists scenes, each with a background picked from its numeric type and a button that makes it the
 * active scene. Binding reads getType and isOpen from each SceneInfo. Tapping a button sets the
 * open flag of every scene in the list so that only the tapped one is open. It also records that
 * scene's type in the static FragmentSmart.selectedDefaultSceneType field, rebinds the list and
 * shows a success toast.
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
import com.obririx.cloud.fragment.FragmentSmart;
import com.obririx.cloud.model.SceneInfo;
import com.obririx.cloud.utils.ToastUtil;

import java.util.List;

public class SceneAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    private List<SceneInfo> data;
    /**
     * Used to build the inflater and, in the click handler, to load the toast text and show it.
     */
    private Activity mActivity;

    public SceneAdapter(Activity activity, List<SceneInfo> data){
        this.mActivity = activity;
        this.mInflater = activity.getLayoutInflater();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_scene_list, null);
            viewHolder.item_bg = convertView.findViewById(R.id.item_bg);
            viewHolder.btn_open = convertView.findViewById(R.id.btn_open);
            viewHolder.tv_scene = convertView.findViewById(R.id.tv_scene);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv_scene.setText(data.get(position).getSceneName());
        // Types 1 to 5 each have their own background. Any other value, including 0 or a negative,
        // falls back to the same custom background as type 5.
        if (data.get(position).getType() == 1){
            viewHolder.item_bg.setBackground(mInflater.getContext().getDrawable(R.mipmap.iv_scene_item_home));
        }else if (data.get(position).getType() == 2){
            viewHolder.item_bg.setBackground(mInflater.getContext().getDrawable(R.mipmap.iv_scene_item_leave));
        }else if (data.get(position).getType() == 3){
            viewHolder.item_bg.setBackground(mInflater.getContext().getDrawable(R.mipmap.iv_scene_item_morning));
        }else if (data.get(position).getType() == 4){
            viewHolder.item_bg.setBackground(mInflater.getContext().getDrawable(R.mipmap.iv_scene_item_rest));
        }else if (data.get(position).getType() == 5){
            viewHolder.item_bg.setBackground(mInflater.getContext().getDrawable(R.mipmap.iv_scene_item_custom));
        }else{
            viewHolder.item_bg.setBackground(mInflater.getContext().getDrawable(R.mipmap.iv_scene_item_custom));
        }

        // The button's selected state mirrors isOpen, so after each rebind it shows which scene is
        // active.
        viewHolder.btn_open.setSelected(data.get(position).isOpen());
        viewHolder.btn_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-choice update: for four scenes with position 2 tapped, the flags become
                // false, false, true, false, and the static default type becomes that scene's
                // type.
                for (int i=0;i<data.size();i++) {
                    if (i == position) {
                        data.get(i).setOpen(true);
                        FragmentSmart.selectedDefaultSceneType = data.get(i).getType();
                    } else {
                        data.get(i).setOpen(false);
                    }
                }
                SceneAdapter.this.notifyDataSetChanged();
                ToastUtil.show(mActivity, mActivity.getString(R.string.scene_set_success));
            }
        });


        return convertView;
    }

    private static class ViewHolder {
        ImageView item_bg;
        TextView btn_open;
        TextView tv_scene;
    }
}
