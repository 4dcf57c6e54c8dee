/*
 * Manages the fingerprints stored in a BLE lock. Slot limits come from the device config bytes.
 * Once the base class reports the stored user records for type "3", the lock is asked for its
 * fingerprint slot list, and each slot is shown with any saved nickname merged in. Adding a
 * fingerprint moves a panel through steps driven by the lock's progress replies and ends in a
 * naming form. Deleting sends a BLE delete and then clears any saved nickname. The add, result and
 * click handlers share addFingerprintStatus, fingerprintId and isOnAddStatus, so fingerprintId
 * must be set by addFingerprint or the delete dialog before the lock's reply arrives.
 */
package com.obririx.blelock.page.activity.manager;

import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obririx.blelock.bean.DeviceInnerUserData;
import com.obririx.blelock.bean.ManagerItem;
import com.obririx.blelock.page.widget.adapter.MultipleManagerAdapter;
import com.obririx.blelock.util.BLEModel;
import com.obririx.blelock.util.BLEUtil;
import com.obririx.blelock.util.TextSpanUtils;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.cloud.utils.ToastUtil;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.smc.cloud.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.simple.eventbus.Subscriber;

public class FingerprintManagerActivity extends MultipleManagerActivity {

    /**
     * Add panel steps, in order; changeAddStatusView draws the one held in addFingerprintStatus.
     * STEP_1 waits for the first touch, STEP_2 and STEP_3 follow the lock's progress, STEP_4 marks
     * enrollment done and SUCCESS shows the naming form.
     */
    public static final int ADD_FINGERPRINT_STATUS_STEP_1 = 1;
    public static final int ADD_FINGERPRINT_STATUS_STEP_2 = 2;
    public static final int ADD_FINGERPRINT_STATUS_STEP_3 = 3;
    public static final int ADD_FINGERPRINT_STATUS_STEP_4 = 4;
    public static final int ADD_FINGERPRINT_STATUS_SUCCESS = 5;

    private int addFingerprintStatus = ADD_FINGERPRINT_STATUS_STEP_1;

    private ImageView closeIv;
    private ImageView addFingerprintStatusIv;
    private TextView addFingerprintStatusTv;
    private ImageView borderIv;
    private EditText inputFingerprintNameEdit;
    private TextView illegalNameHintTv;
    private TextView saveTv;
    private ImageView addFingerprintLogoIv;

    DialogUtil.DialogEditTextWatcher textWatcher;

    ArrayList<ManagerItem> fingerprintList = new ArrayList<>();

    /**
     * Slot id being re-enrolled or deleted. It is -1 for a new enrollment until onAddResult stores
     * the slot the lock assigned, and it is reset to -1 after every delete reply.
     */
    private int fingerprintId;
    /**
     * True when the finished enrollment replaced an existing slot, so the panel closes instead of
     * asking for a name.
     */
    private boolean isChangeFingerprint;
    /**
     * Server key id of the nickname tied to the slot being deleted; empty when that slot has no
     * saved nickname.
     */
    private String deleteKeyId;
    /**
     * Used and total slots of each kind. Ids below managerCountTotal are manager slots and the
     * rest are normal slots; the used counts are recounted on every list reply.
     */
    private int managerCount = 0;
    private int managerCountTotal;
    private int normalCount = 0;
    private int normalCountTotal;
    private boolean isOneManagerType = false;
    private boolean isAddManager = false;
    /**
     * True from sending the add command until the lock reports step 4; while it is set, closing
     * the panel also sends exitSet.
     */
    private boolean isOnAddStatus = false;

    @Override
    protected void initView() {
        super.initView();
        setTitleText(getString(R.string.blelock_fingerprint_manager));
        addTv.setText(R.string.blelock_add_fingerprint);
        initAddView();

    }

    @Override
    protected void initData() {
        super.initData();
        // Slot counts and the card and password manager counts come from the device config bytes
        byte[] bytes = BLEModel.hexToAd(BLEUtil.DEVICE_CONFIG);
        if (bytes != null) {
            // Manager slots come first. For example, 100 slots at byte 18 and 10 manager slots at
            // byte 26 give normalCountTotal 90 and make ids 0 to 9 managers.
            managerCountTotal = bytes[26] & 0xff;
            normalCountTotal = (bytes[18] & 0xff) - managerCountTotal;
            int cardManagerCount = bytes[27] & 0xff;
            int passwordManagerCount = bytes[28] & 0xff;
            isOneManagerType = false;
            // This mode needs exactly one manager slot with both other manager counts equal to 1. In it, the
            // manager fingerprint cannot be deleted and additions are never flagged as manager.
            if (managerCountTotal == 1 && cardManagerCount == 1 && passwordManagerCount == 1) {
                isOneManagerType = true;
            }
        }
        // Loads the stored records for type "3"; when the base class reports success,
        // onGetInnerUserListSuccess asks the lock for its slot list.
        getInnerUserList("3");
    }

    private void initAddView() {
        View addView = LayoutInflater.from(this).inflate(R.layout.blelock_layout_add_fingerprint, null);
        closeIv = addView.findViewById(R.id.iv_close);
        addFingerprintStatusIv = addView.findViewById(R.id.iv_add_fingerprint_status);
        addFingerprintStatusTv = addView.findViewById(R.id.tv_add_fingerprint_status);
        borderIv = addView.findViewById(R.id.iv_border);
        inputFingerprintNameEdit = addView.findViewById(R.id.edit_text_fingerprint_name);
        illegalNameHintTv = addView.findViewById(R.id.tv_illegal_name_hint);
        // 13 is the name length limit, which the rename dialog's watcher also applies.
        illegalNameHintTv.setText(String.format(getString(R.string.blelock_name_over_length),
                String.valueOf(13)));
        saveTv = addView.findViewById(R.id.tv_save);
        addFingerprintLogoIv = addView.findViewById(R.id.iv_add_fingerprint_logo);

        inputFingerprintNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // More than 13 characters shows the hint and disables save; exactly 13 is still
                // accepted.
                illegalNameHintTv.setVisibility(inputFingerprintNameEdit.getText().length() >
                        13 ? View.VISIBLE : View.GONE);
                saveTv.setEnabled(inputFingerprintNameEdit.getText().length() <= 13);
            }
        });

        closeIv.setOnClickListener(this);
        saveTv.setOnClickListener(this);

        addViewFl.addView(addView);
        // Draws the STEP_1 state before the panel is first shown.
        changeAddStatusView();
    }

    /**
     * Steps 1 to 4 keep the progress image and text visible and the name form hidden; SUCCESS
     * swaps them.
     */
    private void changeAddStatusView() {
        int blueColor = ContextCompat.getColor(this, R.color.blue_4ABEEF);
        switch (addFingerprintStatus) {
            case ADD_FINGERPRINT_STATUS_STEP_1:
                showAddSuccess(false);
                // Clears any name left from an earlier enrollment.
                inputFingerprintNameEdit.setText("");
                addFingerprintStatusIv.setImageResource(R.mipmap.blelock_icon_add_fingerprint_status_1);
                addFingerprintStatusTv.setText(R.string.blelock_add_fingerprint_step_1);

                // Colors the finger and reader phrases blue inside the prompt.
                TextSpanUtils.setTextColor(addFingerprintStatusTv,
                        new int[]{blueColor, blueColor},
                        new String[]{getString(R.string.blelock_add_fingerprint_step_2_finger),
                                getString(R.string.blelock_add_fingerprint_step_reader)});
                break;
            case ADD_FINGERPRINT_STATUS_STEP_2:
                showAddSuccess(false);
                addFingerprintStatusIv.setImageResource(R.mipmap.blelock_icon_add_fingerprint_status_2);
                addFingerprintStatusTv.setText(R.string.blelock_add_fingerprint_step_2);

                TextSpanUtils.setTextColor(addFingerprintStatusTv,
                        new int[]{blueColor, blueColor},
                        new String[]{getString(R.string.blelock_add_fingerprint_step_2_finger),
                                getString(R.string.blelock_add_fingerprint_step_reader)});
                break;
            case ADD_FINGERPRINT_STATUS_STEP_3:
                showAddSuccess(false);
                addFingerprintStatusIv.setImageResource(R.mipmap.blelock_icon_add_fingerprint_status_3);
                // Step 3 reuses the step 2 prompt, and only the image changes.
                addFingerprintStatusTv.setText(R.string.blelock_add_fingerprint_step_2);

                TextSpanUtils.setTextColor(addFingerprintStatusTv,
                        new int[]{blueColor, blueColor},
                        new String[]{getString(R.string.blelock_add_fingerprint_step_2_finger),
                                getString(R.string.blelock_add_fingerprint_step_reader)});
                break;
            case ADD_FINGERPRINT_STATUS_STEP_4:
                showAddSuccess(false);
                addFingerprintStatusIv.setImageResource(R.mipmap.blelock_icon_add_fingerprint_status_4);
                addFingerprintStatusTv.setText(R.string.blelock_add_fingerprint_step_4);

                TextSpanUtils.setTextColor(addFingerprintStatusTv, blueColor,
                        getString(R.string.blelock_add_fingerprint_step_4_success));
                // The lock has finished enrolling, so closing the panel no longer sends exitSet.
                isOnAddStatus = false;
                // After one second, a re-enrolled slot just closes the panel, while a new slot
                // moves to SUCCESS to ask for a name.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isChangeFingerprint) {
                            addViewFl.setVisibility(View.GONE);
                        } else {
                            addFingerprintStatus = ADD_FINGERPRINT_STATUS_SUCCESS;
                            changeAddStatusView();
                        }
                    }
                }, 1000);
                break;
            case ADD_FINGERPRINT_STATUS_SUCCESS:
                showAddSuccess(true);
                break;
        }
    }

    /**
     * true shows the logo, name field and save button and hides the border, progress image and
     * text; false does the reverse.
     */
    private void showAddSuccess(boolean isSuccess) {
        borderIv.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
        addFingerprintStatusIv.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
        addFingerprintStatusTv.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
        addFingerprintLogoIv.setVisibility(isSuccess ? View.VISIBLE : View.GONE);
        inputFingerprintNameEdit.setVisibility(isSuccess ? View.VISIBLE : View.GONE);
        saveTv.setVisibility(isSuccess ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onGetInnerUserListSuccess(String userType) {
        super.onGetInnerUserListSuccess(userType);
        // The slot list request is sent with argument 0x1e, and its reply arrives in
        // onGetListResult.
        DialogUtil.showLoadingDialog(this, "");
        BLEModel.getInnerUserList(0x1e);
    }

    @Override
    protected void onGetListResult(byte[] data) {
        super.onGetListResult(data);
        LogUtil.w("onGetListResult:" + Arrays.toString(data));
        // The list and both counts are rebuilt from scratch on each reply, so they match the
        // lock's slots.
        fingerprintList.clear();
        // data[2] is the slot count, and the ids follow from data[3]. For example, {x, x, 2, 0,
        // 12} gives ids 0 and 12.
        byte size = data[2];
        managerCount = 0;
        normalCount = 0;
        for (int i = 0; i < size; i++) {
            int id = (data[i + 3] & 0xFF);
            // The default name is the fingerprint label followed by the id, for example the label
            // plus "12".
            ManagerItem managerItem = new ManagerItem(3,
                    getString(R.string.blelock_fingerprint) + id,
                    String.valueOf(id));
            // With managerCountTotal 10, id 0 counts as a manager and id 12 as normal.
            if (id < managerCountTotal) {
                managerItem.setManager(true);
                managerCount++;
            } else {
                normalCount++;
            }
            // A record for the same slot with a non-empty nickname replaces the default name and
            // supplies the key id used to rename or clear it; a later match overwrites an earlier
            // one.
            for (DeviceInnerUserData.Records records : recordList) {
                if (String.valueOf(id).equals(records.getInneruserNo())) {
                    if (!TextUtils.isEmpty(records.getNickName())) {
                        managerItem.setName(records.getNickName());
                        managerItem.setKeyId(records.getId());
                    }
                }
            }

            fingerprintList.add(managerItem);
        }
        managerListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onAddResult(byte[] data) {
        super.onAddResult(data);
        LogUtil.w("onAddResult:" + Arrays.toString(data));
        // A 3-byte reply is a progress report and a 4-byte reply is the final result; other
        // lengths are ignored.
        if (data.length == 3) {
            // Enrollment progress in percent
            byte fingerprintResult = data[2];
            // 0x21 is 33 and 0x42 is 66, so progress up to 33 shows step 2, up to 66 shows step 3,
            // and higher values keep the current step.
            if (fingerprintResult <= 0x21) {
                addFingerprintStatus = ADD_FINGERPRINT_STATUS_STEP_2;
            } else if (fingerprintResult <= 0x42) {
                addFingerprintStatus = ADD_FINGERPRINT_STATUS_STEP_3;
            }
            changeAddStatusView();
        } else if (data.length == 4) {
            byte fingerprintResult = data[2];
            // A zero in data[2] is a failure with its cause in data[1], and 0x64 is a success; any
            // other value changes nothing.
            if (fingerprintResult == 0x00) {
                int errorCode = data[1] & 0xFF;
                // Error codes not listed close the panel without a toast.
                switch (errorCode) {
                    case 0x0A:
                        ToastUtil.show(this, getString(R.string.blelock_add_fingerprint_fail));
                        break;
                    case 0x64:
                        ToastUtil.show(this, getString(R.string.blelock_storage_space_full));
                        break;
                    case 0xC8:
                        ToastUtil.show(this, getString(R.string.blelock_repeat_fingerprint));
                        break;
                }
                addViewFl.setVisibility(View.GONE);
            } else if (fingerprintResult == 0x64) {
                // A preset id means an existing slot was re-enrolled; for a new enrollment,
                // data[3] carries the assigned slot, which is kept for saving the name.
                isChangeFingerprint = fingerprintId != -1;
                if (fingerprintId == -1) {
                    fingerprintId = data[3];
                }
                addFingerprintStatus = ADD_FINGERPRINT_STATUS_STEP_4;
                changeAddStatusView();
            }
        }
    }

    @Override
    protected void onDeleteResult(byte[] data) {
        super.onDeleteResult(data);
        LogUtil.w("onDeleteResult:" + Arrays.toString(data));
        // data[1] of zero means the delete failed, and any other value means it succeeded.
        if (data[1] == 0x00) {
            ToastUtil.show(this, getString(R.string.blelock_delete_fail));
        } else {
            // With no saved nickname, only the list is reloaded; otherwise the stored record for
            // the deleted slot is saved with an empty name.
            if (TextUtils.isEmpty(deleteKeyId)) {
                getInnerUserList("3");
            } else {
                saveInnerUserData("3", String.valueOf(fingerprintId), "", deleteKeyId, "1");
            }
        }
        // Cleared after both success and failure, so the next add or delete starts fresh.
        deleteKeyId = "";
        fingerprintId = -1;
    }

    @Override
    protected RecyclerView.Adapter setAdapter() {
        MultipleManagerAdapter multipleManagerAdapter = new MultipleManagerAdapter(this,
                fingerprintList);
        multipleManagerAdapter.setOnItemClickListener(new MultipleManagerAdapter.OnItemClickListener() {
            @Override
            public void onRightBtn1Click(ManagerItem item) {
                // Manager fingerprints are protected only in the one-manager mode.
                if (item.isManager() && isOneManagerType) {
                    ToastUtil.show(FingerprintManagerActivity.this, getString(R.string.blelock_fingerprint_cannot_delete));
                } else {
                    deleteCheckDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Slot and key ids are stored before sending so that onDeleteResult
                            // acts on the right record.
                            fingerprintId = Integer.valueOf(item.getUserId());
                            deleteKeyId = item.getKeyId();
                            BLEModel.deleteFingerprint(Byte.parseByte(item.getUserId()));
                            DialogUtil.showLoadingDialog(FingerprintManagerActivity.this, "");
                            DialogUtil.dismissDialog(FingerprintManagerActivity.this);
                        }
                    });
                }
            }

            @Override
            public void onRightBtn2Click(ManagerItem item) {
                // Only manager entries can be re-enrolled; passing their existing id makes the
                // result a replacement.
                if (item.isManager()) {
                    addFingerprint(Integer.valueOf(item.getUserId()));
                    addViewFl.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onItemClick(final ManagerItem item) {
                // A new watcher is made for each dialog; it disables the confirm button above 13
                // characters.
                textWatcher = new DialogUtil.DialogEditTextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        textWatcher.setClickEnable(s.length() <= 13);

                    }
                };
                textWatcher.setTips(String.format(getString(R.string.blelock_name_over_length),
                        String.valueOf(13)));
                showEditNameDialog(item.getName(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked view is the dialog's EditText, and its text becomes the new
                        // nickname.
                        EditText editText = (EditText) v;
                        saveInnerUserData("3", item.getUserId(), editText.getText().toString(),
                                item.getKeyId());
                        DialogUtil.dismissDialog(FingerprintManagerActivity.this);
                    }
                }, textWatcher);
            }
        });
        return multipleManagerAdapter;
    }

    @Override
    protected void addBtnClick() {
        // Ignored while the panel is open, so an enrollment in progress is not restarted.
        if (addViewFl.getVisibility() == View.VISIBLE) {
            return;
        }
        // In one-manager mode no choice is offered and new fingerprints are normal ones. It
        // reports full only when both kinds are full.
        if (isOneManagerType) {
            if (managerCount >= managerCountTotal && normalCount >= normalCountTotal) {
                ToastUtil.show(FingerprintManagerActivity.this, getString(R.string.blelock_storage_space_full));
                return;
            }
            isAddManager = false;
            addFingerprint(-1);
        } else if (managerCount >= managerCountTotal || normalCount >= normalCountTotal) {
            if (managerCount < managerCountTotal) {
                isAddManager = true;
                addFingerprint(-1);
            } else if (normalCount < normalCountTotal) {
                isAddManager = false;
                addFingerprint(-1);
            } else {
                ToastUtil.show(FingerprintManagerActivity.this, getString(R.string.blelock_storage_space_full));
            }
        } else {
            // Both kinds have room, so the user picks one; position 0 means manager.
            showIsManagerSelectDialog(new OnOperItemClickL() {
                @Override
                public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                    isAddManager = position == 0;
                    addFingerprint(-1);
                }
            });
        }
    }

    /**
     * Resets the panel to STEP_1 and sends the add command. An id of -1 asks for a new slot and
     * any other id re-enrolls that slot; isAddManager must already be set.
     */
    private void addFingerprint(int id) {
        isOnAddStatus = true;
        fingerprintId = id;
        addFingerprintStatus = ADD_FINGERPRINT_STATUS_STEP_1;
        changeAddStatusView();
        BLEModel.addFingerprint(isAddManager, id);
        addViewFl.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_close:
                // Closing reloads the list so a finished add shows up; exitSet cancels the lock's
                // add mode only while enrollment has not reached step 4.
                addViewFl.setVisibility(View.GONE);
                getInnerUserList("3");
                if (isOnAddStatus){
                    BLEModel.exitSet();
                }
                break;
            case R.id.tv_save:
                String name = inputFingerprintNameEdit.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(FingerprintManagerActivity.this, getString(R.string.blelock_fingerprint_name_empty));
                    return;
                }
                // The name is saved only once a slot id is known, which onAddResult sets for new
                // enrollments.
                if (fingerprintId != -1) {
                    saveInnerUserData("3", String.valueOf(fingerprintId), name);
                }
                break;
        }
    }
    /**
     * Delivered by the event bus under this tag; a disconnect finishes the screen, since the list,
     * add and delete all go through the BLE link.
     */
    @Subscriber(tag = "EVENT_BUS_TAG_BLE_CONNECT_STATE_CHANGE")
    private void getBleConnectState(boolean isConnected) {
        if (!isConnected) {
            finish();
        }
    }
}
