/*
 * Runs the user's profile screen. It shows the cached user record held by the UserController
 * singleton and lets the user change the nickname, head image and region, open the share, help and
 * password screens, call a number, or log out. Each edit first writes into that shared SmcUserInfo
 * (or into HomeController's home object), then modifyUserInfo uploads the whole record, and a
 * status 0 reply triggers refreshView, which re-reads the singleton. A head image is changed in
 * two activity-result steps: pick, then crop into a fixed file that is decoded and stored as
 * Base64. The red dot on the share item follows the "flag_new_share" preference and is refreshed
 * by an EventBus tag.
 */
package com.obririx.cloud.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.obririx.cloud.R;
import com.obririx.cloud.activity.FindPwdActivity;
import com.obririx.cloud.activity.InstructionsActivity;
import com.obririx.cloud.activity.ShareDeviceListActivity;
import com.obririx.cloud.base.BaseFragment;
import com.obririx.cloud.controller.HomeController;
import com.obririx.cloud.controller.LoginController;
import com.obririx.cloud.controller.UserController;
import com.obririx.cloud.entity.BaseRespone;
import com.obririx.cloud.model.SmcUserInfo;
import com.obririx.cloud.utils.CityUtils;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.ImageUtil;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.cloud.utils.NetClient;
import com.obririx.cloud.utils.SharePreferenceUtil;
import com.obririx.cloud.utils.TextUtil;
import com.obririx.cloud.utils.ToastUtil;
import com.obririx.cloud.widget.CircleImageView;
import com.obririx.cloud.widget.CustomDialog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.simple.eventbus.Subscriber;

public class FragmentMe extends BaseFragment implements View.OnClickListener {

    /**
     * 裁剪后图片的存放位置
     */
    private static final String IMAGE_FILE_LOCATION = "file:///" + Environment.getExternalStorageDirectory().getPath() + "/temp.jpg";//temp file
    /**
     * The crop step writes its output here. startPhotoZoom passes this URI as EXTRA_OUTPUT, and
     * the CROP_PICTURE branch of onActivityResult reads the same URI back, so both must keep using
     * this one field.
     */
    private Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);

    /**
     * Request codes that tell the two head-image steps apart in onActivityResult: 1 is the gallery
     * pick and 2 is the crop.
     */
    private static final int CHOOSE_PICTURE = 1;
    private static final int CROP_PICTURE = 2;

    private TextView tv_address;
    private TextView tv_sex;
    private TextView tv_nickname;
    private CircleImageView iv_head;
    private TextView tv_region;
    private TextView tv_account;
    private TextView tv_me_nickname;
    private CustomDialog mDialog;

    private OptionsPickerView pvOptions;
    private TextView tv_version;
    private ImageView iv_dot_new_share;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_me;
    }

    @Override
    protected void findViews(View parentView) {
        super.findViews(parentView);
        parentView.findViewById(R.id.view_about).setOnClickListener(this);
        parentView.findViewById(R.id.view_logout).setOnClickListener(this);

        tv_me_nickname = parentView.findViewById(R.id.tv_me_nickname);
        tv_account = parentView.findViewById(R.id.tv_account);
        tv_nickname = parentView.findViewById(R.id.tv_nickname);
        tv_sex = parentView.findViewById(R.id.tv_sex);
        tv_region = parentView.findViewById(R.id.tv_region);
        tv_address = parentView.findViewById(R.id.tv_address);
        iv_head = parentView.findViewById(R.id.iv_head);
        tv_version = parentView.findViewById(R.id.tv_version);
        iv_dot_new_share = parentView.findViewById(R.id.iv_dot_new_share);

        parentView.findViewById(R.id.iv_edit_head).setOnClickListener(this);
        parentView.findViewById(R.id.item_nickname).setOnClickListener(this);
        parentView.findViewById(R.id.item_sex).setOnClickListener(this);
        parentView.findViewById(R.id.item_region).setOnClickListener(this);
        parentView.findViewById(R.id.item_address).setOnClickListener(this);
        parentView.findViewById(R.id.item_password_manager).setOnClickListener(this);
        parentView.findViewById(R.id.view_call).setOnClickListener(this);
        parentView.findViewById(R.id.item_share_device).setOnClickListener(this);

        refreshView();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        initData();
    }

    @Override
    protected void initData() {
        tv_version.setText("V 1.3.0");
        UserController.getInstance().smcGetUserInfo(new NetClient.EntityCallBack<BaseRespone<SmcUserInfo>>(){

            @Override
            public void onFailure(int code) {
                LogUtil.w("getUserInfo "+ code);
            }

            @Override
            public void onResponse(BaseRespone<SmcUserInfo> response) {
                if(response.getStatus()==0){
                    refreshView();
                }
            }
        });
    }

    private void refreshView(){
        // Posts the update to the UI thread, so refreshView can be called from network callbacks
        // as well as from the click and picker handlers.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SmcUserInfo userInfo = UserController.getInstance().getmUserInfo();
                // The nickname falls back to the phone number. If both are null, setText receives
                // null and the label shows empty.
                tv_me_nickname.setText(userInfo.getNickName()==null?userInfo.getPhone():userInfo.getNickName());
                // The phone is preferred, then the email, then the empty string. For example, a
                // null phone and email "a@b" give the me_account label followed by "a@b".
                tv_account.setText(getString(R.string.me_account) + (userInfo.getPhone()==null? (userInfo.getEmail()==null?"":userInfo.getEmail()):userInfo.getPhone()));
                tv_nickname.setText(userInfo.getNickName()==null?userInfo.getPhone():userInfo.getNickName());
                // The head image is kept as a Base64 string. When it yields no bitmap, the default
                // head drawable is shown instead.
                Bitmap headBitmap = ImageUtil.getBitmapFromBase64Str(userInfo.getHeadBasesf());
                if(headBitmap!=null){
                    iv_head.setImageBitmap(headBitmap);
                }else {
                    iv_head.setImageDrawable(getActivity().getDrawable(R.mipmap.iv_head_default));
                }
                // The region label shows the name of HomeController's second-level (city) entry,
                // or is empty if none is set.
                tv_region.setText(HomeController.getInstance().getCityInfo2()!=null?HomeController.getInstance().getCityInfo2().getName():"");

                // Same dot logic as onRefresh, so a full refresh also brings the share dot in line
                // with the stored flag.
                boolean flag = SharePreferenceUtil.getBoolean("flag_new_share", false);
                if(flag) {
                    iv_dot_new_share.setVisibility(View.VISIBLE);
                }else {
                    iv_dot_new_share.setVisibility(View.GONE);
                }
            }
        });

    }

    private void modifyUserInfo(){
        // Uploads the entire singleton record, not just the changed field. Callers change the
        // record before calling, so after a failure the local copy keeps the edit while only a log
        // line is written.
        SmcUserInfo userInfo = UserController.getInstance().getmUserInfo();
        UserController.getInstance().smcSaveUserInfo(userInfo, new NetClient.EntityCallBack<BaseRespone<SmcUserInfo>>() {

            @Override
            public void onFailure(int code) {
                LogUtil.w("onFailure " + code);
            }

            @Override
            public void onResponse(BaseRespone<SmcUserInfo> response) {
                if(response.getStatus()==0){
                    refreshView();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 从本地选择照片
     */
    private void selectFromLocal() {
        // Opens the gallery for an image. The chosen item comes back to onActivityResult under
        // CHOOSE_PICTURE.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        startActivityForResult(intent, CHOOSE_PICTURE);
    }


    /**
     * Type 1 edits the nickname and type 2 the detail address. Any other type opens the dialog
     * with an empty title and hint. The sure handler treats the clicked view as the EditText,
     * which is what the cast relies on.
     */
    private void showEditDialog(int type) {
        String title = "";
        String tip = "";
        if(type==1){
            title = getString(R.string.me_modify_nickname);
            tip = UserController.getInstance().getmUserInfo().getNickName();
        }

        DialogUtil.showWeuiEditTextDialog(getActivity(), title, tip , getString(R.string.dialog_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.dismissDialog(getActivity());

            }
        }, getString(R.string.dialog_sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type==1){
                    EditText et = (EditText)v;
                    // Nickname checks run in this order: empty, emoji, then more than 20
                    // characters. Each failure shows a toast and returns before the dismiss at the
                    // end, so the dialog stays open. For example, a 21-character name gets the
                    // limit toast.
                    if(TextUtils.isEmpty(et.getText().toString())){
                        ToastUtil.show(getActivity(), getString(R.string.me_nickname_null));
                        return;
                    }
                    if(TextUtil.isEmoji(et.getText().toString())){
                        ToastUtil.show(getActivity(), getString(R.string.me_no_emoji));
                        return;
                    }
                    if(et.getText().toString().length()>20){
                        ToastUtil.show(getActivity(), getString(R.string.me_nickname_limit));
                        return;
                    }
                    UserController.getInstance().getmUserInfo().setNickName(et.getText().toString());
                    modifyUserInfo();
                }else if(type==2){
                    EditText et = (EditText)v;
                    // Address input that is empty or longer than 20 characters returns silently
                    // and leaves the dialog open.
                    if(TextUtils.isEmpty(et.getText().toString())){
                        return;
                    }
                    if(et.getText().toString().length()>20){
                        return;
                    }
                    // The address is stored only on the home object. updateHome then copies the
                    // province and city ids into the user record and uploads it.
                    HomeController.getInstance().getmHome().setDetailAddress(et.getText().toString());
                    updateHome();
                }
                DialogUtil.dismissDialog(getActivity());
            }
        }, new DialogUtil.DialogEditTextWatcher(){

            @Override
            public void afterTextChanged(Editable s) {
                // Live validation while typing disables the sure button. Emoji is tested before
                // length, so a 25-character text containing an emoji shows the emoji tip, not the
                // length tip.
                if(TextUtil.isEmoji(s.toString())){
                    setTips(getString(R.string.me_no_emoji));
                    setClickEnable(false);
                } else if(s.toString().length()>20){
                    setTips(getString(R.string.me_nickname_limit));
                    setClickEnable(false);
                } else {
                    setTips("");
                    setClickEnable(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

    }

    private void showSexChoseDialog(){

    }

    private void dismissDialog() {
        // mDialog is cleared only when it was showing. A dialog that exists but is hidden keeps
        // its reference.
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is Activity.RESULT_OK. A cancelled pick or crop ends here, leaving the record
        // untouched.
        if (resultCode != -1) {
            return;
        }
        switch (requestCode) {
            case CHOOSE_PICTURE:
                // The picked image's URI is handed to the crop activity, which writes its result
                // to imageUri.
                startPhotoZoom(intent.getData());
                break;
            case CROP_PICTURE:
                // Reads the cropped file back, encodes it to Base64 in the user record, then
                // uploads. Try-with-resources closes the stream. Open or read errors are only
                // printed, and nothing is uploaded in that case.
                try (InputStream in = getActivity().getContentResolver().openInputStream(imageUri)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    UserController.getInstance().getmUserInfo().setHeadBasesf(ImageUtil.bitmaptoBase64Str(bitmap));
                    modifyUserInfo();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void startPhotoZoom(Uri uri) {
        // Requests a square 1:1 crop scaled to 200×200. Because return-data is false, the image is
        // written to imageUri instead of being returned inside the result intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        //下面这个地址只是一个uri,不是真实的图片Bitmap,以拿到文件地址
        intent.setDataAndType(uri, "image/*"); // uri是已经选择的图片Uri
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);          // 去黑边
        intent.putExtra("aspectX", 1);           // 宽高的比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);         // 输出图片的宽高均为200
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", false);    // 若为false则表示不返回数据

        //裁剪后的图片存放到imageUri
        intent.putExtra( MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, CROP_PICTURE);
    }

    private void initOptionPicker() {//条件选择器初始化
        // A new picker is built on each tap, preselected at HomeController's stored indices, with
        // the two-level lists from CityUtils.
        pvOptions = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                HomeController.getInstance().setOptions1(options1);
                HomeController.getInstance().setOptions2(options2);

                // The adcodes of the resolved province and city are copied to the home object only
                // when each is present. A missing one keeps the home's previous id.
                if(HomeController.getInstance().getCityInfo1()!=null){
                    HomeController.getInstance().getmHome().setProvinceId(HomeController.getInstance().getCityInfo1().getAdcode());
                }
                if(HomeController.getInstance().getCityInfo2()!=null){
                    HomeController.getInstance().getmHome().setCityId(HomeController.getInstance().getCityInfo2().getAdcode());
                }

                // updateHome starts the upload, and refreshView shows the new region name at once,
                // without waiting for the server reply.
                updateHome();
                refreshView();
            }
        })
                .setTitleText(getString(R.string.me_select_city))
                .setContentTextSize(20)
                .setDecorView((ViewGroup) getActivity().getWindow().getDecorView().findViewById(android.R.id.content))
                .setDividerColor(Color.LTGRAY)
                .setSelectOptions(HomeController.getInstance().getOptions1(), HomeController.getInstance().getOptions2())//设置默认选中项
                .setBgColor(Color.parseColor("#FFFBF0"))
                .setTitleBgColor(Color.parseColor("#FFFBF0"))
                .setTitleColor(Color.BLACK)
                .setCancelColor(Color.BLACK)
                .setSubmitColor(Color.BLACK)
                .setTextColorCenter(Color.GRAY)
                .isRestoreItem(true)
                .isCenterLabel(false)
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                        // Indices are stored while the user scrolls, not only on confirm. A
                        // cancelled picker therefore still leaves the last scrolled position in
                        // HomeController, and the next picker opens there.
                        HomeController.getInstance().setOptions1(options1);
                        HomeController.getInstance().setOptions2(options2);
                    }
                })
                .build();
        pvOptions.setPicker(CityUtils.options1Items, CityUtils.options2Items);
        pvOptions.show();
    }

    private void updateHome(){
        // Clears the controller's isInitWeather flag before copying the home's province and city
        // ids into the user record and uploading it.
        UserController.getInstance().isInitWeather = false;
        UserController.getInstance().getmUserInfo().setProvince(HomeController.getInstance().getmHome().getProvinceId());
        UserController.getInstance().getmUserInfo().setCity(HomeController.getInstance().getmHome().getCityId());
        modifyUserInfo();
    }

    @Override
    public void onClick(View v) {
        // One intent is shared by the branches that start an activity by class. The others ignore
        // it.
        Intent intent = new Intent();

        switch (v.getId()){
            case R.id.item_nickname:
                showEditDialog(1);
                break;
            case R.id.item_sex:
                showSexChoseDialog();
                break;
            case R.id.item_region:
                initOptionPicker();
                break;
            case R.id.item_address:
                break;
            case R.id.iv_edit_head:
                selectFromLocal();
                break;
            case R.id.view_call:
                // Shows a confirm dialog first. callPhone uses ACTION_DIAL, which only opens the
                // dialer with the number filled in and does not place the call.
                DialogUtil.showDialog(getActivity(), "0000-00000000", getString(R.string.dialog_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog(getActivity());
                    }
                }, getString(R.string.me_call), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog(getActivity());
                        callPhone("0000-00000000");
                    }
                });
                break;
            case R.id.item_share_device: //处理分享设备按钮事件
                // Opening the share list clears the new-share marker in both the preference and
                // the view, so later refreshes keep the dot hidden until the flag is set again.
                intent.setClass(getContext(), ShareDeviceListActivity.class);
                startActivity(intent);
                //清除小红点
                SharePreferenceUtil.putBoolean("flag_new_share", false);
                iv_dot_new_share.setVisibility(View.GONE);
                break;
            case R.id.view_about:
                intent.setClass(getActivity(), InstructionsActivity.class);
                startActivity(intent);
                break;
            case R.id.view_logout:
                // Logout runs only after the second button is confirmed. The dialog is dismissed
                // before LoginController takes over.
                DialogUtil.showWeuiDoubleBtnDialog(getActivity(), "", getString(R.string.me_logout_tip), getString(R.string.dialog_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog(getActivity());
                    }
                }, getString(R.string.dialog_sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog(getActivity());
                        LoginController.getInstance().logout(getActivity());
                    }
                });
                break;
            case R.id.item_password_manager: //处理密码管理按钮事件
                startActivity(FindPwdActivity.initIntent(getActivity(), true));
                break;
        }
    }

    public void callPhone(String phoneNum){
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // Builds a "tel:" URI from the given number for the dialer.
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }

    @Subscriber(tag = "TAG_REFRESH_ME_UI")
    public void onRefresh(String msg) {
        boolean flag = SharePreferenceUtil.getBoolean("flag_new_share", false);
        if(flag) {
            iv_dot_new_share.setVisibility(View.VISIBLE);
        } else {
            iv_dot_new_share.setVisibility(View.GONE);
        }
    }
}
