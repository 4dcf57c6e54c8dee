/*
 * Manages the lock's passwords on top of MultipleManagerActivity. initData reads slot limits and
 * password length bounds from the device config and loads the server records for user type "1".
 * Once those arrive, it asks the lock for its password slots and builds passwordList by matching
 * slot ids with record nicknames. One overlay panel serves both adding and changing, chosen by the
 * passwordId field: -1 means add, and any other value is the slot being changed. Add and delete
 * requests go to the lock first, and their replies in onAddResult and onDeleteResult then update
 * the server record, which reloads the list.
 */
package com.obririx.blelock.page.activity.manager;

import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obririx.blelock.bean.DeviceInnerUserData;
import com.obririx.blelock.bean.ManagerItem;
import com.obririx.blelock.page.widget.adapter.MultipleManagerAdapter;
import com.obririx.blelock.util.BLEModel;
import com.obririx.blelock.util.BLEUtil;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.cloud.utils.ToastUtil;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.smc.cloud.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.simple.eventbus.Subscriber;

public class PasswordManagerActivity extends MultipleManagerActivity {
    /**
     * These defaults (4 to 16 characters) apply only when the device config cannot be decoded;
     * otherwise initData replaces them.
     */
    private int passwordRangeMax = 16;
    private int passwordRangeMin = 4;
    /**
     * Set when a delete is confirmed, read in onDeleteResult to decide whether the server record
     * must also be unlinked, then cleared there.
     */
    private String deleteKeyId;
    private TextView inputTextHint1Tv;
    private EditText input1Ed;
    private TextView inputTextHint2Tv;
    private EditText input2Ed;
    private TextView inputTextHint3Tv;
    private EditText input3Ed;
    private TextView illegalNameHintTv;
    private TextView submitTv;
    private ImageView closeIv;

    @Override
    protected void initView() {
        super.initView();
        setTitleText(getString(R.string.blelock_password_manager));
        addTv.setText(R.string.blelock_add_password);
        initAddView();
    }

    private ArrayList<ManagerItem> passwordList = new ArrayList<>();

    /**
     * The totals come from the device config. The counts are recomputed from every slot list the
     * lock returns and are compared in addBtnClick to decide which kind of password can still be
     * added.
     */
    private int managerCountTotal;
    private int normalCountTotal;
    private int managerCount = 0;
    private int normalCount = 0;
    /**
     * True only when the config gives exactly one manager slot, one card manager and one
     * fingerprint manager; then managers cannot be deleted and new passwords are always added as
     * normal users.
     */
    private boolean isOneManagerType = false;

    @Override
    protected void initData() {
        super.initData();
        byte[] configData = BLEModel.hexToAd(BLEUtil.DEVICE_CONFIG);
        if (configData != null) {
            managerCountTotal = configData[28] & 0xFF; // 初始管理员数量
            passwordRangeMin = configData[8]; // 最小密码位数
            passwordRangeMax = configData[9]; // 最大密码位数
            // For example, if byte 16 is 10 and byte 28 is 3, then normalCountTotal is 10 - 3 = 7.
            normalCountTotal = (configData[16] & 0xFF) - managerCountTotal; // 设备配置给出的是管理员加普通用户的总数量
            int cardManagerCount = configData[27] & 0xFF;
            int fingerprintManagerCount = configData[26] & 0xFF;
            isOneManagerType = false;
            if (managerCountTotal == 1 && cardManagerCount == 1 && fingerprintManagerCount == 1) {
                isOneManagerType = true;
            }
        }
        // "1" is the user type this screen uses in every server call.
        getInnerUserList("1");
    }

    @Override
    protected void onGetInnerUserListSuccess(String userType) {
        DialogUtil.showLoadingDialog(this, "");
        // The lock's reply comes back through getBleNotify into onGetListResult, where it is
        // joined with recordList, which has just been filled.
        BLEModel.getInnerUserList(14);
    }

    /**
     * -1 puts the panel in add mode, and any other value is the slot being changed or deleted. The
     * delete confirmation also sets it, and onDeleteResult sets it back to -1.
     */
    private int passwordId;
    private String passwordName;
    private String password;

    @Override
    protected void onGetListResult(byte[] result) {
        super.onGetListResult(result);
        passwordList.clear();
        managerCount = 0;
        normalCount = 0;
        // Byte 2 holds the slot count, and each following byte holds one slot id; for example,
        // [code, 1, 2, 0, 5] lists slots 0 and 5.
        byte passwordCount = result[2];
        for (int i = 0; i < passwordCount; i++) {
            // This local variable shadows the passwordId field, so building the list never changes
            // the panel mode.
            int passwordId = result[3 + i] & 0xFF;
            ManagerItem itemData = new ManagerItem(2, getString(R.string.blelock_password) + passwordId, String.valueOf(passwordId));
            // Slots numbered below managerCountTotal are manager slots: with a total of 3, slots 0
            // to 2 are managers and slot 5 is normal.
            if (passwordId < managerCountTotal) {
                itemData.setManager(true);
                managerCount += 1;
            } else {
                normalCount += 1;
            }
            // Records with an empty nickname are skipped, so the item keeps its default label of
            // the password string plus the slot id; if several records match, the last one wins.
            for (DeviceInnerUserData.Records record : recordList) {
                if (String.valueOf(passwordId).equals(record.getInneruserNo()) && !TextUtils.isEmpty(record.getNickName())) {
                    itemData.setName(record.getNickName());
                    itemData.setKeyId(record.getId());
                }
            }
            passwordList.add(itemData);
        }
        managerListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onAddResult(byte[] result) {
        super.onAddResult(result);
        // On failure, byte 2 separates a full store (1) from any other reason, which is reported
        // as a length mismatch.
        if (result[1] == 0) { // 添加失败
            if (result[2] == 1) {
                ToastUtil.show(this, getString(R.string.blelock_storage_space_full));
            } else {
                ToastUtil.show(this, getString(R.string.blelock_not_match_password_length));
            }
            addViewFl.setVisibility(View.GONE);
        } else if (result[1] == 2) { // 密码相同
            ToastUtil.show(this, getString(R.string.blelock_repeat_password));
            addViewFl.setVisibility(View.GONE);
        } else {
            // In add mode, byte 2 carries the new slot id. It is stored in passwordId, and the
            // nickname typed in the panel is saved for it; the panel is hidden in onSaveSuccess
            // once the server accepts.
            if (passwordId == -1) {
                passwordId = result[2]; // 添加成功
                saveInnerUserData("1", String.valueOf(passwordId), passwordName);
            } else {
                // In change mode the lock has accepted the new password, so the panel is simply
                // closed.
                addViewFl.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCheckPasswordResult(byte[] result) {
        // Byte 1 is the slot that the old password opens, or 0xFF for a wrong password.
        if ((result[1] & 0xFF) == passwordId) {
            // passwordId still holds the slot that addPassword set for the change, and password
            // holds the new value from the panel.
            BLEModel.setAdminPassword(password, passwordId);
        } else {
            ToastUtil.show(this, getString(R.string.blelock_password_error));
        }
    }

    @Override
    protected void onDeleteResult(byte[] result) {
        super.onDeleteResult(result);
        LogUtil.w("onDeletePasswordResult:" + Arrays.toString(result));
        if (result[1] == 0) { // 删除失败
            ToastUtil.show(this, getString(R.string.blelock_delete_fail));
        } else {
            // An empty key id means the slot has no server record, so the list is just reloaded;
            // otherwise the record is saved with an unLinkFlag of "1".
            if (TextUtils.isEmpty(deleteKeyId)) {
                getInnerUserList("1");
            } else {
                saveInnerUserData("1", String.valueOf(passwordId), "", deleteKeyId, "1");
            }
        }
        // Cleared after every delete reply, whether it succeeded or failed; passwordId has already
        // been read by the call above.
        deleteKeyId = "";
        passwordId = -1;
    }

    @Override
    protected RecyclerView.Adapter setAdapter() {
        MultipleManagerAdapter adapter = new MultipleManagerAdapter(this, passwordList);
        adapter.setOnItemClickListener(new MultipleManagerAdapter.OnItemClickListener() {
            @Override
            public void onRightBtn1Click(final ManagerItem item) { // 删除按钮
                // The slot BLEModel.adminPasswordId can never be deleted, and manager slots cannot
                // be deleted in the one-manager configuration.
                if (Integer.valueOf(item.getUserId()) == BLEModel.adminPasswordId) {
                    ToastUtil.show(PasswordManagerActivity.this, getString(R.string.blelock_password_cannot_delete));
                } else if (item.isManager() && isOneManagerType) {
                    ToastUtil.show(PasswordManagerActivity.this, getString(R.string.blelock_password_cannot_delete));
                } else {
                    deleteCheckDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stored before the request is sent, because onDeleteResult reads both
                            // values when the lock replies.
                            passwordId = Integer.valueOf(item.getUserId());
                            deleteKeyId = item.getKeyId();
                            // 删除密码
                            DialogUtil.showLoadingDialog(PasswordManagerActivity.this, "");

                            BLEModel.deletePassword(Byte.parseByte(item.getUserId()));
                            // Only the confirm dialog closes here; the loading dialog stays open
                            // until getBleNotify receives the lock's reply.
                            DialogUtil.dismissDialog(PasswordManagerActivity.this);
                        }
                    });
                }
            }

            @Override
            public void onRightBtn2Click(ManagerItem item) { // 更改密码
                // Only managers can change a password; tapping this for a normal slot does
                // nothing.
                if (!item.isManager()) {
                    // 普通用户不能修改密码
                    return;
                }
                passwordName = item.getName();
                // Opens the panel in change mode for this slot; passwordName is kept so the slot's
                // current name is not lost.
                addPassword(Integer.valueOf(item.getUserId()));
            }

            @Override
            public void onItemClick(final ManagerItem item) {
                // Stored in a field because its own afterTextChanged callback refers to it through
                // that field.
                textWatcher = new DialogUtil.DialogEditTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // A name longer than 13 characters disables the confirm button; the tip
                        // below is built with the same limit.
                        if (s.length() > 13) {
                            textWatcher.setClickEnable(false);
                        } else {
                            textWatcher.setClickEnable(true);
                        }
                    }
                };
                textWatcher.setTips(String.format(getString(R.string.blelock_name_over_length), String.valueOf(13)));
                showEditNameDialog(item.getName(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click handler casts the view it receives to EditText, so the dialog
                        // must pass its text field as the clicked view.
                        EditText et = (EditText) v;
                        // Passing the record's key id makes the server update the existing record
                        // instead of creating a new one.
                        saveInnerUserData("1", item.getUserId(), et.getText().toString(), item.getKeyId());
                        DialogUtil.dismissDialog(PasswordManagerActivity.this);
                    }
                }, textWatcher);
            }
        });
        return adapter;
    }

    @Override
    protected void addBtnClick() {
        if (addViewFl.getVisibility() == View.VISIBLE) {
            return;
        }
        if (isOneManagerType) {
            // In this mode the store counts as full only when both kinds are full; otherwise the
            // new password always goes in as a normal user.
            if (managerCount >= managerCountTotal && normalCount >= normalCountTotal) {
                ToastUtil.show(this, getString(R.string.blelock_storage_space_full));
            } else {
                isAddManager = false;
                addPassword(-1);
            }
        } else {
            // When one kind is full, the other is chosen without asking: with managers at 3/3 and
            // normal users at 2/7, a normal password is added.
            if (managerCount >= managerCountTotal || normalCount >= normalCountTotal) {
                if (managerCount < managerCountTotal) {
                    isAddManager = true;
                    addPassword(-1);
                } else if (normalCount < normalCountTotal) {
                    isAddManager = false;
                    addPassword(-1);
                } else {
                    ToastUtil.show(this, getString(R.string.blelock_storage_space_full));
                }
            } else {
                showIsManagerSelectDialog(new OnOperItemClickL() {
                    @Override
                    public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 is the manager item, following the order in
                        // showIsManagerSelectDialog.
                        isAddManager = position == 0;
                        addPassword(-1);
                    }
                });
            }
        }
    }

    private void initAddView() {
        // Inflated once and placed inside addViewFl; each later add or change reuses these views,
        // and putEditView resets them.
        View addView = LayoutInflater.from(this).inflate(R.layout.blelock_layout_change_password, null);
        closeIv = addView.findViewById(R.id.iv_close);
        inputTextHint1Tv = addView.findViewById(R.id.tv_input_text_1);
        inputTextHint2Tv = addView.findViewById(R.id.tv_input_text_2);
        inputTextHint3Tv = addView.findViewById(R.id.tv_input_text_3);

        input1Ed = addView.findViewById(R.id.edit_text_input_text_1);
        input2Ed = addView.findViewById(R.id.edit_text_input_text_2);
        input3Ed = addView.findViewById(R.id.edit_text_input_text_3);

        illegalNameHintTv = addView.findViewById(R.id.tv_illegal_name_hint);
        illegalNameHintTv.setText(String.format(getString(R.string.blelock_name_over_length), String.valueOf(13)));
        submitTv = addView.findViewById(R.id.tv_submit);


        input1Ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // In add mode, the first field is the name and is limited to 13 characters; in
                // change mode it holds the old password, and no limit is applied.
                if (passwordId == -1) {
                    illegalNameHintTv.setVisibility(input1Ed.getText().length() > 13 ? View.VISIBLE : View.GONE);
                    submitTv.setEnabled(input1Ed.getText().length() <= 13);
                } else {
                    illegalNameHintTv.setVisibility(View.GONE);
                    submitTv.setEnabled(true);
                }
            }
        });

        closeIv.setOnClickListener(this);
        submitTv.setOnClickListener(this);
        addViewFl.addView(addView);
    }

    private boolean isAddManager = false;

    DialogUtil.DialogEditTextWatcher textWatcher;

    private void addPassword(int passwordId) {
        // Assigned before putEditView, which reads the field to choose the labels and input types.
        this.passwordId = passwordId;
        putEditView();
        addViewFl.setVisibility(View.VISIBLE);
    }

    private void putEditView() {
        inputTextHint1Tv.setText(passwordId != -1 ? R.string.blelock_input_old_password_hint : R.string.blelock_input_password_name_hint);
        inputTextHint2Tv.setText(R.string.blelock_input_new_password_hint);
        inputTextHint3Tv.setText(R.string.blelock_input_confirm_new_password_hint);

        // Change mode shows a number keyboard for the old password, and add mode shows a text
        // keyboard for the name.
        input1Ed.setInputType(passwordId != -1 ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
        // Clearing the fields on every open also triggers the first field's watcher, which resets
        // the submit button for the current mode.
        input1Ed.setText("");
        input2Ed.setText("");
        input3Ed.setText("");

        submitTv.setText(passwordId != -1 ? R.string.blelock_sure_to_change : R.string.blelock_sure_to_add);
    }

    @Override
    public void onClick(View v) {
        // The parent handles the add button; this method adds the panel's close and submit
        // buttons.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_close:
                addViewFl.setVisibility(View.GONE);
                break;
            case R.id.tv_submit:
                String input1 = input1Ed.getText().toString();
                // Checks run in this order, and the first failure shows a toast and stops, so the
                // lock is contacted only when every check passes.
                if (TextUtils.isEmpty(input1)) {
                    ToastUtil.show(this, getString(passwordId != -1 ? R.string.blelock_input_old_password_empty : R.string.blelock_input_password_name_empty));
                    return;
                }
                String input2 = input2Ed.getText().toString();
                if (TextUtils.isEmpty(input2)) {
                    ToastUtil.show(this, getString(R.string.blelock_input_new_password_empty));
                    return;
                }
                // Length is counted in characters against the configured bounds; with bounds of 4
                // to 16, "123" is rejected and "1234" passes.
                if (input2.length() < passwordRangeMin || input2.length() > passwordRangeMax) {
                    ToastUtil.show(this, String.format(getString(R.string.blelock_password_range), String.valueOf(passwordRangeMin), String.valueOf(passwordRangeMax)));
                    return;
                }
                String input3 = input3Ed.getText().toString();
                if (TextUtils.isEmpty(input3)) {
                    ToastUtil.show(this, getString(R.string.blelock_input_confirm_new_password_empty));
                    return;
                }
                if (!input2.equals(input3)) {
                    ToastUtil.show(this, getString(R.string.blelock_two_new_password_different));
                    return;
                }

                if (passwordId == -1) {
                    passwordName = input1;
                    password = input2;
                    // 添加密码
                    BLEModel.addPassword(password, isAddManager);
                } else {
                    // 修改密码: the old password is checked first, and onCheckPasswordResult
                    // sends the new one only if the old one opens this slot.
                    password = input2;
                    // The old password and its length are sent; onCheckPasswordResult compares the
                    // slot it opens with passwordId.
                    BLEModel.checkAdminPassword(input1, input1.length());
                }
                // Closed by getBleNotify when the lock replies.
                DialogUtil.showLoadingDialog(this, "");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a finger-down event is checked, so dragging or lifting never closes the keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                // v is non-null here, because isShouldHideKeyboard returns false for a null view.
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true when the focused view is an EditText and the touch falls outside its bounds.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && v instanceof EditText) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside; raw
            // event coordinates are compared with the view's position in the window.
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    /**
     * 隐藏软键盘
     *
     * @param token 窗口令牌
     */
    private void hideKeyboard(IBinder token) {
        // A null token skips the call, so a view that is not attached does nothing.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Subscriber(tag = "EVENT_BUS_TAG_BLE_CONNECT_STATE_CHANGE")
    private void getBleConnectState(boolean isConnect) {
        // Losing the connection closes the screen, since listing, adding, changing and deleting
        // all go through the lock.
        if (!isConnect) {
            finish();
        }
    }
}
