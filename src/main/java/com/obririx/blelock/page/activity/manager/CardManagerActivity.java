/*
 * Card management screen for a Bluetooth lock: it lists the lock's cards, lets the user add,
 * replace, rename and delete them, and keeps names in sync with server-side user records. Capacity
 * comes from the stored device config bytes. Listing runs from getInnerUserList("2") through
 * onGetInnerUserListSuccess, which sends the BLE list request whose reply lands in
 * onGetListResult. Adding runs from addBtnClick or a replace click into addCard, which shows the
 * overlay and sends the command; onAddResult then advances the overlay to the naming step. The
 * field mCardId is shared by the add, replace, save and delete paths and is reset to -1 after each
 * delete result.
 */
package com.obririx.blelock.page.activity.manager;

import android.os.Handler;
import android.os.Looper;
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

public class CardManagerActivity extends MultipleManagerActivity {

    /**
     * Overlay steps used by changeAddStatusView; step 3 moves itself on to ADD_CARD_STATUS_SUCCESS
     * after one second unless a card is being replaced.
     */
    public static final int ADD_CARD_STATUS_STEP_1 = 0x01;
    public static final int ADD_CARD_STATUS_STEP_2 = 0x02;
    public static final int ADD_CARD_STATUS_STEP_3 = 0x03;
    public static final int ADD_CARD_STATUS_SUCCESS = 0x04;
    /**
     * Current overlay step; addCard resets it to step 1 each time.
     */
    private int addCardStatus = ADD_CARD_STATUS_STEP_1;
    private ImageView closeIv;
    private ImageView addCardStatusIv;
    private TextView addCardStatusTv;
    private ImageView borderIv;
    private EditText inputCardNameEdit;
    private TextView illegalNameHintTv;
    private TextView saveTv;
    private ImageView addCardLogoIv;
    DialogUtil.DialogEditTextWatcher textWatcher;
    ArrayList<ManagerItem> cardList = new ArrayList<>();

    private int managerCountTotal;//管理员总数
    private int normalCountTotal;//普通用户总数
    /**
     * Counts from the latest list reply; addBtnClick compares them with the totals to decide
     * whether a new card fits.
     */
    private int managerCount = 0;
    private int normalCount = 0;
    /**
     * True when the config reports exactly one manager slot, one password manager and one
     * fingerprint manager; in that mode manager cards cannot be deleted and adding never asks for
     * a user type.
     */
    private boolean isOneManagerType = false;
    /**
     * Sent to BLEModel.addCard to choose between a manager slot and a normal slot.
     */
    private boolean isAddManager = false;
    /**
     * -1 while adding a new card whose id the lock has not yet returned; otherwise the id of the
     * card being replaced, deleted or just added. Saving a name at tv_save only happens when this
     * is not -1.
     */
    private int mCardId;
    /**
     * Server record id of the card being deleted; when empty there is no record to clear, so the
     * list is simply reloaded.
     */
    private String deleteKeyId;
    private boolean isChangeCard = false;// 是否在添加过程中换卡
    private boolean isOnAddStatus = false;// 当前处于添加卡片的步骤

    @Override
    protected void initView() {
        super.initView();
        setTitleText(getString(R.string.blelock_card_manager));
        addTv.setText(R.string.blelock_add_card);
        initAddView();
    }

    @Override
    protected void initData() {
        super.initData();
        // Byte 27 holds the manager slot count and byte 17 the total user count, so normal slots
        // are the difference: 17=10 and 27=2 give managerCountTotal 2 and normalCountTotal 8. If
        // the config is null both totals stay 0, and addBtnClick then reports full storage.
        byte[] deviceConfig = BLEModel.hexToAd(BLEUtil.DEVICE_CONFIG);
        if (deviceConfig != null) {
            managerCountTotal = deviceConfig[27] & 0xFF;
            normalCountTotal = (deviceConfig[17] & 0xFF) - managerCountTotal;
            int passwordManagerCount = deviceConfig[28] & 0xFF;
            int fingerprintManagerCount = deviceConfig[26] & 0xFF;
            isOneManagerType = managerCountTotal == 1 && passwordManagerCount == 1 && fingerprintManagerCount == 1;
        }
        // "2" is the user type passed for cards throughout this class; a successful fetch
        // continues in onGetInnerUserListSuccess.
        getInnerUserList("2");
    }

    /**
     * 初始化添加卡界面
     */
    private void initAddView() {
        // Inflated with no parent and attached to addViewFl at the end of this method.
        View addView = LayoutInflater.from(this).inflate(R.layout.blelock_layout_add_card, null);
        closeIv = addView.findViewById(R.id.iv_close);
        addCardStatusIv = addView.findViewById(R.id.iv_add_card_status);
        addCardStatusTv = addView.findViewById(R.id.tv_add_card_status);
        borderIv = addView.findViewById(R.id.iv_border);
        inputCardNameEdit = addView.findViewById(R.id.edit_text_card_name);
        illegalNameHintTv = addView.findViewById(R.id.tv_illegal_name_hint);
        // 13 is the name length limit, also enforced by the watcher below and by the rename
        // dialog.
        illegalNameHintTv.setText(String.format(getString(R.string.blelock_name_over_length), String.valueOf(13)));
        saveTv = addView.findViewById(R.id.tv_save);
        addCardLogoIv = addView.findViewById(R.id.iv_add_card_logo);

        inputCardNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A 14-character name shows the hint and disables save, while 13 characters hide
                // it and enable save.
                illegalNameHintTv.setVisibility(inputCardNameEdit.getText().length() > 13 ? View.VISIBLE : View.GONE);
                saveTv.setEnabled(inputCardNameEdit.getText().length() <= 13);
            }
        });
        closeIv.setOnClickListener(this);
        saveTv.setOnClickListener(this);
        addViewFl.addView(addView);
        // Renders step 1, so the overlay is ready in its "tap card" state before it is first
        // shown.
        changeAddStatusView();
    }

    /**
     * 根据添加卡状态更改界面显示
     */
    private void changeAddStatusView() {
        int highlightColor = ContextCompat.getColor(this, R.color.blue_4ABEEF);
        LogUtil.w("addCardStatus:" + addCardStatus);
        switch (addCardStatus) {
            case ADD_CARD_STATUS_STEP_1:
                showAddSuccess(false);
                inputCardNameEdit.setText("");
                addCardStatusIv.setImageResource(R.mipmap.blelock_icon_add_card_status_1);
                addCardStatusTv.setText(R.string.blelock_add_card_step_1);
                // Colors the card and reader phrases inside the step text with the highlight
                // color.
                TextSpanUtils.setTextColor(addCardStatusTv, new int[]{highlightColor, highlightColor},
                        new String[]{getString(R.string.blelock_add_card_step_3_card), getString(R.string.blelock_add_card_step_3_reader)});
                break;
            case ADD_CARD_STATUS_STEP_2:
                showAddSuccess(false);
                addCardStatusIv.setImageResource(R.mipmap.blelock_icon_add_card_status_2);
                addCardStatusTv.setText(R.string.blelock_add_card_step_2);
                TextSpanUtils.setTextColor(addCardStatusTv, new int[]{highlightColor, highlightColor},
                        new String[]{getString(R.string.blelock_add_card_step_3_card), getString(R.string.blelock_add_card_step_3_reader)});
                break;
            case ADD_CARD_STATUS_STEP_3:
                showAddSuccess(false);
                addCardStatusIv.setImageResource(R.mipmap.blelock_icon_add_card_status_3);
                addCardStatusTv.setText(R.string.blelock_add_card_step_3);
                TextSpanUtils.setTextColor(addCardStatusTv, highlightColor, getString(R.string.blelock_add_card_step_3_success));
                // Clearing this means the close button no longer sends exitSet, since the lock has
                // finished adding.
                isOnAddStatus = false;
                // new Handler() posts to the current thread's Looper. After 1000 ms a replaced
                // card just closes the overlay with no naming, and a new card moves on to the
                // naming view.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //如果换卡，添加完一张卡后关闭页面
                        if (isChangeCard) {
                            addViewFl.setVisibility(View.GONE);
                        } else {
                            addCardStatus = ADD_CARD_STATUS_SUCCESS;
                            changeAddStatusView();
                        }
                    }
                }, 1000);
                break;
            case ADD_CARD_STATUS_SUCCESS:
                showAddSuccess(true);
                break;
        }

    }

    /**
     * 是否添加卡成功
     *
     * @param isSuccess 添加成功时显示命名界面
     */
    private void showAddSuccess(boolean isSuccess) {
        // Swaps the progress image and text for the logo, the name field and the save button, or
        // back again.
        borderIv.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
        addCardStatusIv.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
        addCardStatusTv.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
        addCardLogoIv.setVisibility(isSuccess ? View.VISIBLE : View.GONE);
        inputCardNameEdit.setVisibility(isSuccess ? View.VISIBLE : View.GONE);
        saveTv.setVisibility(isSuccess ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onGetInnerUserListSuccess(String userType) {
        super.onGetInnerUserListSuccess(userType);
        // The loading dialog stays up while the lock is queried.
        DialogUtil.showLoadingDialog(this, "");
        // Asks the lock for its card list; the reply arrives in onGetListResult.
        BLEModel.getInnerUserList(32);
    }


    @Override
    protected void onGetListResult(byte[] value) {
        super.onGetListResult(value);
        // Clears the list and both counts first, so repeated replies don't add to each other.
        cardList.clear();
        managerCount = 0;
        normalCount = 0;
        // value[2] is the card count and the ids follow from index 3: [x, y, 2, 0, 5] yields cards
        // 0 and 5.
        int userCount = value[2];
        for (int i = 0; i < userCount; i++) {
            int cardId = value[3 + i] & 0xFF;
            ManagerItem item = new ManagerItem(1, getString(R.string.blelock_card) + cardId, String.valueOf(cardId));
            // Ids below managerCountTotal are manager slots; with 2 manager slots, id 0 is a
            // manager and id 5 is normal.
            if (cardId < managerCountTotal) {
                managerCount++;
                item.setManager(true);
            } else {
                normalCount += 1;
            }
            // Matches server records by inner user number; a record with a nonempty nickname
            // replaces the default "card"+id label and supplies the keyId used for rename and
            // delete. If several records match, the last one wins.
            for (DeviceInnerUserData.Records record : recordList) {
                if (String.valueOf(cardId).equals(record.getInneruserNo()) && !TextUtils.isEmpty(record.getNickName())) {
                    item.setName(record.getNickName());
                    item.setKeyId(record.getId());
                }
            }
            cardList.add(item);
        }
        // The adapter was built on this same cardList, so a notify is enough to refresh it.
        managerListAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onAddResult(byte[] value) {
        super.onAddResult(value);
        // value[1]: 1 success, 0 failure with a reason in value[2], 2 duplicate card.
        int result = value[1];
        if (result == 1) {
            // A preset id means a replacement; for a new card the lock supplies the id in
            // value[2], which the save button later uses.
            isChangeCard = mCardId != -1;
            if (mCardId == -1) {
                mCardId = value[2];
            }
            addCardStatus = ADD_CARD_STATUS_STEP_3;
            changeAddStatusView();
        } else if (result == 0) {
            int errorCode = value[2];
            switch (errorCode) {
                case 0:
                    ToastUtil.show(this, getString(R.string.blelock_illegal_card));
                    break;
                case 1:
                    ToastUtil.show(this, getString(R.string.blelock_storage_space_full));
                    break;
            }
            // Hiding is posted to the main Looper because the overlay is a view.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    addViewFl.setVisibility(View.GONE);
                }
            });
        } else if (result == 2) {
            ToastUtil.show(this, getString(R.string.blelock_repeat_card));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    addViewFl.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void onDeleteResult(byte[] value) {
        super.onDeleteResult(value);
        LogUtil.w("onDeleteResult:" + Arrays.toString(value));
        // value[1] of 0 means the lock refused the delete.
        if (value[1] == 0) {
            ToastUtil.show(this, getString(R.string.blelock_delete_fail));
        } else {
            // Without a server record the list is refetched; otherwise the card's record is saved
            // with an empty name under its key id.
            if (TextUtils.isEmpty(deleteKeyId)) {
                getInnerUserList("2");
            } else {
                saveInnerUserData("2", String.valueOf(mCardId), "", deleteKeyId, "1");
            }
        }
        // Reset after every result, so a later save or add does not reuse the deleted card's id or
        // key.
        deleteKeyId = "";
        mCardId = -1;
    }

    @Override
    protected RecyclerView.Adapter setAdapter() {
        MultipleManagerAdapter adapter = new MultipleManagerAdapter(this, cardList);
        adapter.setOnItemClickListener(new MultipleManagerAdapter.OnItemClickListener() {
            @Override
            public void onRightBtn1Click(ManagerItem item) {
                // In one-manager mode, deleting a manager card is blocked with a toast.
                if (item.isManager() && isOneManagerType) {
                    ToastUtil.show(CardManagerActivity.this, getString(R.string.blelock_card_cannot_delete));
                } else {
                    deleteCheckDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stored before sending so that onDeleteResult knows which card and
                            // which server record to clear.
                            mCardId = Integer.valueOf(item.getUserId());
                            deleteKeyId = item.getKeyId();
                            DialogUtil.showLoadingDialog(CardManagerActivity.this, "");
                            BLEModel.deleteCard(Byte.parseByte(item.getUserId()));
                            // The loading dialog is closed as soon as the command is sent, not
                            // when the result comes back.
                            DialogUtil.dismissDialog(CardManagerActivity.this);
                        }
                    });
                }
            }

            @Override
            public void onRightBtn2Click(ManagerItem item) {
                // Only manager cards can be replaced; passing their id makes addCard and
                // onAddResult treat this as a card change.
                if (item.isManager()) {
                    addCard(Integer.valueOf(item.getUserId()));
                }
            }

            @Override
            public void onItemClick(ManagerItem item) {
                textWatcher = new DialogUtil.DialogEditTextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Enables the dialog's confirm button only for names of 13 characters or
                        // fewer.
                        textWatcher.setClickEnable(s.length() <= 13);
                    }
                };
                textWatcher.setTips(String.format(getString(R.string.blelock_name_over_length), String.valueOf(13)));
                showEditNameDialog(item.getName(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText editText = (EditText) v;
                        // Saves the new name under the card's id and its existing server key id.
                        saveInnerUserData("2", item.getUserId(),
                                editText.getText().toString(), item.getKeyId());
                        DialogUtil.dismissDialog(CardManagerActivity.this);
                    }
                }, textWatcher);
            }
        });
        return adapter;
    }

    @Override
    protected void addBtnClick() {
        // Ignores the button while the add overlay is already open.
        if (addViewFl.getVisibility() == View.VISIBLE) {
            return;
        }
        // In one-manager mode a card always goes into a normal slot, and adding is allowed while
        // either category still has room.
        if (isOneManagerType) {
            if (managerCount < managerCountTotal || normalCount < normalCountTotal) {
                isAddManager = false;
                addCard(-1);
            } else {
                ToastUtil.show(this, getString(R.string.blelock_storage_space_full));
            }
        } else {
            // When both categories have room the user chooses; position 0 picks manager. Otherwise
            // the type with room left is used without asking.
            if (managerCount < managerCountTotal && normalCount < normalCountTotal) {
                showIsManagerSelectDialog(new OnOperItemClickL() {
                    @Override
                    public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                        isAddManager = position == 0;
                        addCard(-1);
                    }
                });
            } else if (managerCount < managerCountTotal) {
                isAddManager = true;
                addCard(-1);
            } else if (normalCount < normalCountTotal) {
                isAddManager = false;
                addCard(-1);
            } else {
                ToastUtil.show(this, getString(R.string.blelock_storage_space_full));
            }
        }
    }

    private void addCard(int cardId) {
        // State is set and step 1 is rendered before the command goes out and the overlay appears,
        // so a fast reply finds a consistent state.
        isOnAddStatus = true;
        mCardId = cardId;
        addCardStatus = ADD_CARD_STATUS_STEP_1;
        changeAddStatusView();
        BLEModel.addCard(isAddManager, cardId);
        addViewFl.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Closing hides the overlay and reloads the list, and if the lock is still waiting for
            // a card it tells the lock to leave set mode.
            case R.id.iv_close:
                addViewFl.setVisibility(View.GONE);
                getInnerUserList("2");
                if (isOnAddStatus) {
                    BLEModel.exitSet();
                }
                break;
            case R.id.tv_save:
                String cardName = inputCardNameEdit.getText().toString();
                if (TextUtils.isEmpty(cardName)) {
                    ToastUtil.show(this, getString(R.string.blelock_card_name_empty));
                } else {
                    // A name is only saved once the card id is known, either from onAddResult or
                    // from the replaced card.
                    if (mCardId != -1) {
                        saveInnerUserData("2", String.valueOf(mCardId), cardName);
                    }
                }
                break;
        }
    }

    // 蓝牙断开时关闭页面
    @Subscriber(tag = "EVENT_BUS_TAG_BLE_CONNECT_STATE_CHANGE")
    private void getBleConnectState(boolean isConnected) {
        // Event bus callback for connection changes; losing the connection finishes the screen.
        if (!isConnected) {
            finish();
        }
    }

}
