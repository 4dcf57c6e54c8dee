/*
 * Shows smart scenes in one ListView with two tabs: four built-in default scenes made locally, and
 * custom scenes loaded from SceneController. findViews wires the views and the custom adapter,
 * initView builds the default list and draws it, and onResume reloads the custom list each time.
 * The isSelectScene flag picks which adapter, tab indicator and add button are shown. Item clicks
 * open an editor screen chosen by the tab and scene type, and a long press on a custom scene asks
 * for confirmation and then deletes it through a save call.
 */
package com.obririx.cloud.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obririx.cloud.R;
import com.obririx.cloud.activity.SceneEditActivity;
import com.obririx.cloud.activity.SceneLinkageActivity;
import com.obririx.cloud.activity.SceneManualActivity;
import com.obririx.cloud.activity.SceneTimingActivity;
import com.obririx.cloud.activity.SceneTypeChooseActivity;
import com.obririx.cloud.adapter.CustomSceneAdapter;
import com.obririx.cloud.adapter.SceneAdapter;
import com.obririx.cloud.base.BaseFragment;
import com.obririx.cloud.controller.SceneController;
import com.obririx.cloud.entity.ListData;
import com.obririx.cloud.model.AliScene;
import com.obririx.cloud.model.SceneInfo;
import com.obririx.cloud.net.NetCallBack;
import com.obririx.cloud.utils.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能场景页面
 **/
public class FragmentSmart extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private ListView listview_scene;
    private CustomSceneAdapter mCustomSceneAdapter;
    private SceneAdapter mSceneAdapter;
    /**
     * Custom scenes from the server. querySceneAll refills this same list object, and the click
     * handlers index it by list position.
     */
    private List<AliScene> dataScene = new ArrayList<>();
    /**
     * The four built-in scenes, types 1 to 4, created by initDefaultScene.
     */
    private List<SceneInfo> defaultScene = new ArrayList<>();
    /**
     * Indicator lines under the two tabs. refreshView makes one visible and the other INVISIBLE,
     * so the layout keeps its space.
     */
    private View line_scene, line_scene_custom;
    /**
     * True shows default scenes and false shows custom scenes. findViews sets it to false, so the
     * custom tab is shown first.
     */
    private boolean isSelectScene = true;
    private ImageView iv_scene_add;

    /**
     * 当前选中的默认场景类型
     * type 1,home
     * type 2,leave
     * type 3,morning
     * type 4,rest
     */
    public static int selectedDefaultSceneType;

    @Override
    protected void findViews(View root) {
        super.findViews(root);
        listview_scene = root.findViewById(R.id.listview_scene);
        line_scene = root.findViewById(R.id.line_scene);
        line_scene_custom = root.findViewById(R.id.line_scene_custom);
        root.findViewById(R.id.tab_scene).setOnClickListener(this);
        root.findViewById(R.id.tab_scene_custom).setOnClickListener(this);
        iv_scene_add = root.findViewById(R.id.iv_scene_add);
        iv_scene_add.setOnClickListener(this);
        // The custom adapter is built here over dataScene. The default adapter is built later, in
        // initDefaultScene.
        mCustomSceneAdapter = new CustomSceneAdapter(getActivity(), dataScene);
        isSelectScene = false;
        listview_scene.setOnItemClickListener(this);
        listview_scene.setOnItemLongClickListener(this);
    }

    /**
     * Clears the list first, so a second call does not add duplicate entries. Each entry starts
     * closed, and refreshView later opens the one matching selectedDefaultSceneType.
     */
    private void initDefaultScene() {
        defaultScene.clear();
        SceneInfo sceneInfo = new SceneInfo();
        sceneInfo.setOpen(false);
        sceneInfo.setSceneName(getString(R.string.scene_home));
        sceneInfo.setType(1);
        defaultScene.add(sceneInfo);

        sceneInfo = new SceneInfo();
        sceneInfo.setOpen(false);
        sceneInfo.setSceneName(getString(R.string.scene_leave));
        sceneInfo.setType(2);
        defaultScene.add(sceneInfo);

        sceneInfo = new SceneInfo();
        sceneInfo.setOpen(false);
        sceneInfo.setSceneName(getString(R.string.scene_morning));
        sceneInfo.setType(3);
        defaultScene.add(sceneInfo);

        sceneInfo = new SceneInfo();
        sceneInfo.setOpen(false);
        sceneInfo.setSceneName(getString(R.string.scene_rest));
        sceneInfo.setType(4);
        defaultScene.add(sceneInfo);

        mSceneAdapter = new SceneAdapter(getActivity(), defaultScene);
        // This adapter may be replaced straight away, because refreshView sets whichever adapter
        // matches isSelectScene.
        listview_scene.setAdapter(mSceneAdapter);
    }

    private void querySceneAll() {
        // On failure nothing changes, so the list keeps its previous contents and no message is
        // shown.
        SceneController.getInstance().getSceneList(getActivity(), 0, 100, new NetCallBack<ListData<AliScene>>() {
            @Override
            public void onSuccess(ListData<AliScene> data) {
                // Clears and refills the existing list rather than assigning a new one, so
                // dataScene stays the same object the adapter was given.
                dataScene.clear();
                dataScene.addAll(data.getRecords());
                refreshView();
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_smart;
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
        // Must run before refreshView, which hands mSceneAdapter to the ListView.
        initDefaultScene();
        refreshView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the scene screens started here reloads the
        // custom list.
        querySceneAll();
    }

    /**
     * One ListView serves both tabs, so the adapter is set again on each call before
     * notifyDataSetChanged.
     */
    private void refreshView() {
        if (isSelectScene) {
            for (SceneInfo sceneInfo : defaultScene) {
                // For example, selectedDefaultSceneType 3 marks the morning scene open and the
                // other three closed. The default value 0 leaves all four closed.
                if (sceneInfo.getType() == selectedDefaultSceneType) {
                    sceneInfo.setOpen(true);
                } else {
                    sceneInfo.setOpen(false);
                }
            }
            // The add button appears only on the custom tab, because only custom scenes are
            // created through SceneTypeChooseActivity.
            iv_scene_add.setVisibility(View.GONE);
            line_scene.setVisibility(View.VISIBLE);
            line_scene_custom.setVisibility(View.INVISIBLE);
            listview_scene.setAdapter(mSceneAdapter);
            if (mSceneAdapter != null) {
                mSceneAdapter.notifyDataSetChanged();
            }
        } else {
            iv_scene_add.setVisibility(View.VISIBLE);
            line_scene.setVisibility(View.INVISIBLE);
            line_scene_custom.setVisibility(View.VISIBLE);
            listview_scene.setAdapter(mCustomSceneAdapter);
            if (mCustomSceneAdapter != null) {
                mCustomSceneAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_scene:
                // Each tab click sets the flag before redrawing, because refreshView reads it.
                isSelectScene = true;
                refreshView();
                break;

            case R.id.tab_scene_custom:
                isSelectScene = false;
                refreshView();
                break;

            case R.id.iv_scene_add:
                Intent intent = new Intent();
                intent.setClass(getActivity(), SceneTypeChooseActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isSelectScene) {
            // Picks the screen by the scene type string: "Manual", "Timing" or "Link". A scene
            // with any other type does nothing when clicked.
            if ("Manual".equals(dataScene.get(position).getSceneType())) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SceneManualActivity.class);
                // Passes the AliScene under "key_data", and the target screens read it from there.
                intent.putExtra("key_data", dataScene.get(position));
                getActivity().startActivity(intent);
            } else if ("Timing".equals(dataScene.get(position).getSceneType())) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SceneTimingActivity.class);
                intent.putExtra("key_data", dataScene.get(position));
                getActivity().startActivity(intent);
            } else if ("Link".equals(dataScene.get(position).getSceneType())) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SceneLinkageActivity.class);
                intent.putExtra("key_data", dataScene.get(position));
                getActivity().startActivity(intent);
            }
        } else {
            // On the default tab, every one of the four entries opens SceneEditActivity with its
            // SceneInfo.
            Intent intent = new Intent();
            intent.setClass(getActivity(), SceneEditActivity.class);
            intent.putExtra(SceneEditActivity.KEY_SCENE, defaultScene.get(position));
            getActivity().startActivity(intent);
        }
    }

    /**
     * Deletion is done as a save with isDeleted set to 1. The flag is set on the list item itself
     * before the request. If the request fails, the flag is set back to 0, so a later save of that
     * item does not delete it. On success the list is reloaded.
     */
    private void delSceneById(AliScene mSceneInfo) {
        mSceneInfo.setIsDeleted(1);
        SceneController.getInstance().saveScene(getActivity(), mSceneInfo, new NetCallBack<AliScene>() {
            @Override
            public void onSuccess(AliScene result) {
                // The deleted scene leaves the list only when this reload returns. Until then, the
                // row stays visible.
                querySceneAll();
                DialogUtil.dismissLoadingDialog();
                DialogUtil.showToastSuc(getActivity(), getActivity().getString(R.string.success));
            }

            @Override
            public void onFail(int code, String msg) {
                DialogUtil.dismissLoadingDialog();
                mSceneInfo.setIsDeleted(0);
                DialogUtil.showToastFail(getActivity(), getActivity().getString(R.string.fail));
            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only custom scenes can be deleted, so long presses on default scenes show no dialog.
        if (!isSelectScene) {
            AliScene mSceneInfo = dataScene.get(position);
            DialogUtil.showDialog(getActivity(), getString(R.string.scene_del_tip), getString(R.string.dialog_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the dialog, and the scene is left unchanged.
                    DialogUtil.dismissDialog(getActivity());
                }
            }, getString(R.string.dialog_sure), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dismissDialog(getActivity());
                    delSceneById(mSceneInfo);
                }
            });
        }
        // Returning true consumes the long press on both tabs, so it is not also handled as an
        // item click.
        return true;
    }
}
