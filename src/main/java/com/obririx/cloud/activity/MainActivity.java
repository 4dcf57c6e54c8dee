/*
 * Hosts the four-tab main screen and, each time it resumes, looks in the clipboard for a shared
 * temporary lock key. onCreate builds the tabs from three parallel arrays and starts a product
 * list request that fills Constants.ALLOW_CIDS. onResume asks for the storage write permission
 * until the user denies it, then after 500 ms passes a clipboard string with the share prefix to
 * decryptTempPassword. That method chains three network calls (decrypt, lock detail, sharer
 * profile), and only when all succeed does it post showTempKeyDialog to the main looper.
 * Confirming the dialog binds the device and opens TempKeyOpenActivity, while
 * hasShowTempPasswordDialog blocks repeat prompts while the dialog is open.
 */
package com.obririx.cloud.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obririx.blelock.bean.BLELockDetail;
import com.obririx.blelock.bean.ProductCropData;
import com.obririx.blelock.bean.TempKeyData;
import com.obririx.blelock.page.activity.TempKeyOpenActivity;
import com.obririx.blelock.page.widget.dialog.BaseDialogBuilder;
import com.obririx.blelock.util.BLENetController;
import com.obririx.blelock.util.Constants;
import com.obririx.cloud.R;
import com.obririx.cloud.base.BaseActivity;
import com.obririx.cloud.controller.ApiController;
import com.obririx.cloud.controller.DeviceController;
import com.obririx.cloud.controller.UserController;
import com.obririx.cloud.entity.BaseRespone;
import com.obririx.cloud.entity.ListData;
import com.obririx.cloud.fragment.FragmentHome;
import com.obririx.cloud.fragment.FragmentMall;
import com.obririx.cloud.fragment.FragmentMe;
import com.obririx.cloud.fragment.FragmentSmart;
import com.obririx.cloud.model.SmcUserInfo;
import com.obririx.cloud.net.retrofit.RetrofitClient;
import com.obririx.cloud.net.retrofit.RetrofitFactory;
import com.obririx.cloud.net.retrofit.SimpleSubscriber;
import com.obririx.cloud.utils.DensityUtil;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.ImageUtil;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.cloud.utils.NetClient;
import com.obririx.cloud.utils.ToastUtil;
import com.obririx.cloud.utils.sharepreferences.SpUtil;
import com.obririx.cloud.widget.CircleImageView;
import com.obririx.cloud.widget.DefaultFragmentTabAdapter;
import com.obririx.cloud.widget.MyFragmentTabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

public class MainActivity extends BaseActivity {
    /**
     * Tab titles, filled in onCreate from string resources; their order must match fragmentClass
     * and drawables, because all three are indexed by the same tab position.
     */
    private String[] textViewArray;
    private MyFragmentTabLayout fragmentTabHost;
    /**
     * One fragment per tab, in display order: home, smart, mall, me. Entry i pairs with
     * drawables[i] and textViewArray[i].
     */
    private Class[] fragmentClass = {
            FragmentHome.class,
            FragmentSmart.class,
            FragmentMall.class,
            FragmentMe.class,
    };
    private Integer[] drawables = {
            R.drawable.main_tabbar_icon_home,
            R.drawable.main_tabbar_icon_smart,
            R.drawable.main_tabbar_icon_mall,
            R.drawable.main_tabbar_icon_me};
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION = 1001;

    /**
     * Pattern for the validity start and end times shown in showTempKeyDialog; it uses the
     * device's default locale and time zone.
     */
    private SimpleDateFormat spf = new SimpleDateFormat("yyyy / MM / dd   HH:mm");

    /**
     * The prompt currently on screen, kept so that showTempKeyDialog can dismiss it before
     * building a new one and the confirm button can close it.
     */
    private BaseDialogBuilder.BaseDialog tempKeyDialog;
    /**
     * Set true after the dialog is shown and reset by its dismiss listener, so the resume check
     * does not run the decrypt chain again while a prompt is open.
     */
    private boolean hasShowTempPasswordDialog = false;

    /**
     * Set when the user denies the write permission, so onResume stops asking for the rest of this
     * activity instance's life.
     */
    private boolean isDenied = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs the background handler once at start-up; the same method is also reached through
        // the CHANGE_MAIN_BACKGROUND event.
        setBackground("");
        textViewArray = new String[]{getString(R.string.mian_device), getString(R.string.main_smart), getString(R.string.main_mall), getString(R.string.main_me)};
        fragmentTabHost = findViewById(R.id.tab_layout);
        // The adapter receives the three lists, but createView below inflates each tab from
        // drawables and textViewArray by position, and a tab click does nothing extra.
        fragmentTabHost.init(getSupportFragmentManager()).setFragmentTabLayoutAdapter
                (new DefaultFragmentTabAdapter(Arrays.asList(fragmentClass), Arrays.asList(textViewArray), Arrays.asList
                        (drawables)) {
                    @Override
                    public View createView(int position) {
                        View view = View.inflate(MainActivity.this, R.layout.hz_tab_item, null);
                        ImageView tab_image = view.findViewById(R.id.img);
                        tab_image.setImageResource(drawables[position]);
                        TextView tab_text = view.findViewById(R.id.tab_text);
                        tab_text.setText(textViewArray[position]);
                        return view;
                    }

                    @Override
                    public void onClick(int position) {
                    }
                }).create();
        // The screen does not wait for this request; its result only updates Constants.ALLOW_CIDS.
        getProductList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks on every resume until the permission is granted, except after a denial has set
        // isDenied.
        if (!hasPermission() && !isDenied) {
            requestPermission(MainActivity.this);
        }
        // Delays the clipboard check by 500 ms after each resume; the Handler is created on the
        // main thread, so the check and the start of decryption run on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!hasShowTempPasswordDialog && hasTempKey()) {
                    decryptTempPassword();
                }
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer held by the shared DeviceController instance when the main screen is
        // destroyed.
        DeviceController.getInstance().cancelTimer();
    }

    /**
     * Registered with the event bus under this tag; it reads the BACKGROUND_TYPE preference with a
     * default of 2 and does not use the argument.
     */
    @Subscriber(tag = "CHANGE_MAIN_BACKGROUND")
    private void setBackground(String arguments) {
        SpUtil.getInt("BACKGROUND_TYPE", 2);
    }

    /**
     * Requests the product corp list for a fixed product id, with "1" for both remaining
     * arguments, on the schedulers supplied by RetrofitClient.schedulersTransformer.
     */
    private void getProductList() {
        RetrofitFactory
                .getApiService(this)
                .getProductCropListByProductId("0f28bedba01441fdbd6fc59eb5cb04f2", "1", "1")
                .compose(RetrofitClient.<ListData<ProductCropData>>schedulersTransformer())
                .subscribe(new SimpleSubscriber<ListData<ProductCropData>>() {
                    @Override
                    public void onSuccess(ListData<ProductCropData> t) {
                        List<ProductCropData> records = t.getRecords();
                        // Replaces the whole ALLOW_CIDS array with one corp code per returned
                        // record, in record order; for example, three records give a three-element
                        // array, and an empty list gives an empty array.
                        Constants.ALLOW_CIDS = new String[records.size()];
                        for (int i = 0; i < records.size(); i++) {
                            Constants.ALLOW_CIDS[i] = records.get(i).getSysCorp().getCorpCode();
                        }
                    }
                });
    }

    /**
     * True only when the clipboard holds text that starts with the share prefix; null or empty
     * text gives false.
     */
    private boolean hasTempKey() {

        String copy = getCopy();
        if (TextUtils.isEmpty(copy) || !copy.startsWith("NXP_SHARE")) {
            return false;
        }

        return true;
    }

    /**
     * 获取剪贴板内容
     *
     * @return 剪贴板内容
     */
    public String getCopy() {
        // Reads only the first clip item and returns null when there is no clip, no item, or no
        // text in the first item, so callers must allow for null.
        ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = cmb.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0).getText() != null) {
            return clipData.getItemAt(0).getText().toString();
        }
        return null;
    }

    /**
     * 赋值到剪贴板
     *
     * @param str 需要放入剪贴板的内容
     */
    @SuppressLint({"NewApi", "ServiceCast"})
    public void putCopy(String str) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the primary clip with an unlabeled plain-text clip; putCopy("") is how a share
        // string is consumed, so later resumes do not pick it up again.
        ClipData mClipData = ClipData.newPlainText(null, str);
        cm.setPrimaryClip(mClipData);
    }

    private void decryptTempPassword() {
        String copy = getCopy();
        // Expects five comma-separated fields: index 0 holds the prefix and is not read, followed
        // by password, cid, did and the sharer's user id. Any other count ends the method quietly.
        String[] split = copy.split(",");

        if (split.length != 5) {
            return;
        }

        String password = split[1];
        String cid = split[2];
        String did = split[3];
        String shareUserId = split[4];

        // The current user's id is sent as an empty string when unknown. Each later call is nested
        // in the previous callback, so decryption, lock detail and sharer lookup always run in
        // that order.
        BLENetController.decryptTempPassword(password, cid, did, UserController.getInstance().getmUserInfo().getId() == null ? "" : UserController.getInstance().getmUserInfo().getId(), new NetClient.MyCallBack() {
            @Override
            public void onFailure(int error) {
                LogUtil.w("decryptTempPassword onFailure:" + error);
                DialogUtil.showToastFail(MainActivity.this, getString(R.string.blelock_decrypt_share_password_fail));
            }

            @Override
            public void onResponse(String response) {
                LogUtil.w("decryptTempPassword onResponse:" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // Any status other than 0 shows only the failure toast and leaves the
                    // clipboard unchanged.
                    if (obj.getInt("status") != 0) {
                        DialogUtil.showToastFail(MainActivity.this, getString(R.string.blelock_decrypt_share_password_fail));
                    } else {
                        String passwordKeyId = obj.getJSONObject("data").getString("passwordKeyid");
                        JSONObject temporaryPasswordVO = obj.getJSONObject("data").getJSONObject("temporaryPasswordVO");
                        // effectiveTimeStart and effectiveTimeEnd arrive as strings of seconds and
                        // are multiplied by 1000 to match the millisecond clock; for example,
                        // "1000" becomes 1000000 ms.
                        final long startTime = Long.parseLong(temporaryPasswordVO.getString("effectiveTimeStart")) * 1000;
                        final long endTime = Long.parseLong(temporaryPasswordVO.getString("effectiveTimeEnd")) * 1000;
                        // openType 1 marks a key usable many times; any other value is treated as
                        // single-use.
                        final boolean isOpenForManyTime = temporaryPasswordVO.getInt("openType") == 1;

                        long current = new Date().getTime();

                        // Both bounds are exclusive, so a key whose start equals the current
                        // millisecond is not yet valid.
                        if (startTime < current && endTime > current) {

                            // A single-use key with any entry in opeHistoryVOs counts as spent,
                            // and the clipboard is cleared so the prompt does not come back.
                            if (!isOpenForManyTime && obj.getJSONObject("data").getJSONArray("opeHistoryVOs").length() != 0) {
                                ToastUtil.show(MainActivity.this, getString(R.string.blelock_temp_kep_out_valid_count));
                                putCopy("");
                                return;
                            }

                            // Looks up the lock by cid and did to get the id that the bind call
                            // later uses as deviceUserId.
                            BLENetController.selectDetailByDidCid(cid, did, new NetClient.MyCallBack() {
                                @Override
                                public void onFailure(int error) {
                                    LogUtil.w("selectDetailByDidCid  onFailure:" + error);
                                    DialogUtil.dismissLoadingDialog();
                                }

                                @Override
                                public void onResponse(String response) {
                                    LogUtil.w("selectDetailByDidCid  onResponse:" + response);

                                    try {
                                        JSONObject obj = new JSONObject(response);
                                        String data = obj.getString("data");

                                        BLELockDetail blelockDetail = JSON.parseObject(data, BLELockDetail.class);
                                        String deviceUserId = blelockDetail.getId();
                                        // Fetches the sharer's profile so the dialog can show
                                        // their name and avatar.
                                        ApiController.getInstance().smc_getUserinfo(shareUserId, new NetClient.MyCallBack() {
                                            @Override
                                            public void onFailure(int error) {
                                                LogUtil.w("smc_getUserinfo  onFailure:" + error);
                                            }

                                            @Override
                                            public void onResponse(String response) {
                                                LogUtil.w("smc_getUserinfo  onResponse:" + response);

                                                // The TypeToken keeps the generic argument
                                                // SmcUserInfo, which type erasure would otherwise
                                                // hide from Gson when it parses the envelope.
                                                Type t = new TypeToken<BaseRespone<SmcUserInfo>>() {
                                                }.getType();

                                                Gson mGSon = new Gson();

                                                BaseRespone<SmcUserInfo> baseRespone = mGSon.fromJson(response, t);

                                                // Without sharer data no dialog appears and the
                                                // clipboard is kept, so the whole chain runs again
                                                // on the next resume.
                                                if (baseRespone != null && baseRespone.getData() != null) {

                                                    final TempKeyData tempKeyData = new TempKeyData(startTime, endTime, isOpenForManyTime, passwordKeyId, password, baseRespone.getData(), false, deviceUserId);

                                                    // Posting to the main looper makes sure the dialog
                                                    // is built on the UI thread, whichever thread
                                                    // delivered this callback.
                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            showTempKeyDialog(tempKeyData);
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            ToastUtil.show(MainActivity.this, getString(R.string.blelock_temp_kep_not_in_valid_time));
                            putCopy("");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    DialogUtil.showToastFail(MainActivity.this, getString(R.string.blelock_decrypt_share_password_fail));
                }
            }
        });
    }

    private void showTempKeyDialog(final TempKeyData tempKeyData) {
        // Skips the dialog when the activity is finishing, because the network chain can complete
        // after the user has left.
        if (isFinishing()) {
            return;
        }

        // Keeps one prompt at a time: a visible dialog is dismissed before the new one replaces
        // the field.
        if (tempKeyDialog != null && tempKeyDialog.isShowing()) {
            tempKeyDialog.dismiss();
        }

        BaseDialogBuilder builder = new BaseDialogBuilder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.blelock_dialog_share_temp_key, null);
        TextView tvStartTime = view.findViewById(R.id.tv_start_time);
        TextView tvEndTime = view.findViewById(R.id.tv_end_time);
        TextView tvValidCount = view.findViewById(R.id.tv_valid_count);
        CircleImageView ivAvatar = view.findViewById(R.id.iv_avatar);
        TextView tvName = view.findViewById(R.id.tv_name);

        tvStartTime.setText(getString(R.string.blelock_start_time) + "  " + spf.format(new Date(tempKeyData.getStartTime())));
        tvEndTime.setText(getString(R.string.blelock_end_time) + "  " + spf.format(new Date(tempKeyData.getEndTime())));
        // Shows the "times" text for a multi-use key and the "once" text for a single-use key.
        tvValidCount.setText(getString(R.string.blelock_valid_count) + getString(tempKeyData.isOpenForManyTime() ? R.string.blelock_times : R.string.blelock_once));
        // Falls back to the phone number only when the nickname is null; an empty nickname is
        // still shown.
        tvName.setText(tempKeyData.getShareUser().getNickName() == null ? tempKeyData.getShareUser().getPhone() : tempKeyData.getShareUser().getNickName());

        // The avatar arrives as a Base64 string; when it decodes to no bitmap, the default head
        // image is used instead.
        Bitmap bitmap = ImageUtil.getBitmapFromBase64Str(tempKeyData.getShareUser().getHeadBasesf());
        if (bitmap != null) {
            ivAvatar.setImageBitmap(bitmap);
        } else {
            ivAvatar.setImageDrawable(getDrawable(R.mipmap.iv_head_default));
        }

        // The dialog size is fixed at 305 by 245 dp and converted to pixels for this screen's
        // density.
        builder.setContentView(view)
                .setWidth(DensityUtil.dip2px(this, 305))
                .setHeight(DensityUtil.dip2px(this, 245))
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        DialogUtil.showLoadingDialog(MainActivity.this, "");

                        final String userId = UserController.getInstance().getmUserInfo().getId() == null ? "" : UserController.getInstance().getmUserInfo().getId();

                        // Binds the current user to the lock found by selectDetailByDidCid,
                        // passing the password key id and the fixed key type "passWord".
                        BLENetController.addUserDeviceForAdmin(tempKeyData.getDeviceUserId(), userId, tempKeyData.getPasswordKeyId(), "passWord", new NetClient.MyCallBack() {
                            @Override
                            public void onFailure(int error) {
                                LogUtil.w("addUserDeviceForAdmin  onFailure:" + error);
                                DialogUtil.dismissLoadingDialog();
                                DialogUtil.showToastFail(MainActivity.this, getString(R.string.blelock_bind_device_fail));
                            }

                            @Override
                            public void onResponse(String response) {
                                // Only a response with status 0 opens TempKeyOpenActivity.
                                LogUtil.w("addUserDeviceForAdmin  onResponse:" + response);
                                try {
                                    if (new JSONObject(response).getInt("status") != 0) {
                                        DialogUtil.dismissLoadingDialog();
                                        DialogUtil.showToastFail(MainActivity.this, getString(R.string.blelock_bind_device_fail));
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    DialogUtil.dismissLoadingDialog();
                                    DialogUtil.showToastFail(MainActivity.this, getString(R.string.blelock_bind_device_fail));
                                    return;
                                }
                                // The clipboard is cleared before the next screen opens, so the
                                // consumed share string is not offered again when the user
                                // returns.
                                putCopy("");
                                startActivity(TempKeyOpenActivity.initIntent(MainActivity.this, tempKeyData));
                                DialogUtil.dismissLoadingDialog();
                            }
                        });

                        // The dialog is closed right away, before the bind result arrives. The
                        // clipboard is cleared only after a successful bind, so a failed bind can
                        // be retried from the same clipboard string.
                        tempKeyDialog.dismiss();
                    }
                });

        tempKeyDialog = builder.build();
        // Clearing the flag on every dismissal, including the one from the confirm button, lets
        // onResume offer the prompt again if the clipboard still holds the share string.
        tempKeyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hasShowTempPasswordDialog = false;
            }
        });

        tempKeyDialog.show();
        // Set after show so the delayed resume check skips decryption while the prompt is up.
        hasShowTempPasswordDialog = true;
    }

    /**
     * 6.0及以上的手机需要动态申请该权限
     */
    @TargetApi(23)
    public boolean hasPermission() {
        // Below API 23, permissions are granted at install time, so this always reports true
        // there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 请求写文件权限
     *
     * @param aty
     */
    @TargetApi(23)
    public void requestPermission(Activity aty) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The result arrives in onRequestPermissionsResult with request code 1001.
        ActivityCompat.requestPermissions(aty, permissions, REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION:
                // An empty result array, which can occur when the request is interrupted, is only
                // logged; isDenied stays false, so the next resume asks again.
                if (grantResults.length > 0) {
                    // Only the first entry is checked because exactly one permission is requested.
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        ToastUtil.show(this, getString(R.string.main_no_permission));
                        isDenied = true;
                    }
                } else {
                    Log.e("MainAcitivty", "on permission to WRITE_EXTERNAL_STORAGE");
                }
                break;
        }
    }
}
