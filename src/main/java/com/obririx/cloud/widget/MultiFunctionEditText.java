/*
 * A compound input field that inflates a layout holding an EditText, a delete icon and a
 * show/hide-password toggle. A text watcher shows the delete icon only while there is text, and it
 * passes each change on to an optional listener. onClick either flips the masking state or clears
 * the text, which runs the watcher again. The configuration methods return this so calls can be
 * chained. isDisplay and isShowDisplayIcon reach the views only when setDisplay or a toggle click
 * calls setPasswordDisplay.
 */
package com.obririx.cloud.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obririx.cloud.R;

public class MultiFunctionEditText extends ConstraintLayout implements View.OnClickListener {
    private ImageView displayIv;
    private ImageView deleteIv;
    private View layout_display_status;
    private EditText inputBoxEd;
    /**
     * When true, text shows unmasked; when false, it is masked as a password.
     */
    private boolean isDisplay = true;
    private int inputType;
    private boolean isShowDisplayIcon = false;
    private OnEditTextChangeListener onEditTextChangeListener;

    public MultiFunctionEditText(Context context) {
        super(context);
        initView(context);
    }

    public MultiFunctionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MultiFunctionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflating must come before the findViewById calls, because the child views only exist after
     * it.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.hz_multi_function_edit_text, this);
        displayIv = findViewById(R.id.iv_display_status);
        layout_display_status = findViewById(R.id.layout_display_status);
        deleteIv = findViewById(R.id.iv_delete);
        inputBoxEd = findViewById(R.id.edit_text_content);
        // The delete icon starts hidden, and afterTextChanged shows it once text is present.
        if (TextUtils.isEmpty(inputBoxEd.getText().toString())) {
            deleteIv.setVisibility(GONE);
        } else {
            deleteIv.setVisibility(GONE);
        }
        // The click target is the layout around the toggle icon, not the icon itself, so onClick
        // matches on the layout's id.
        layout_display_status.setOnClickListener(this);
        deleteIv.setOnClickListener(this);
        inputBoxEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility follows emptiness: typing "a" shows the icon, and deleting back to ""
                // hides it. setText and deleteContent also pass through here.
                if (TextUtils.isEmpty(s.toString())) {
                    deleteIv.setVisibility(GONE);
                } else {
                    deleteIv.setVisibility(VISIBLE);
                }
                // The listener is optional, so it is only called once it has been set.
                if (onEditTextChangeListener != null) {
                    onEditTextChangeListener.afterTextChanged(s);
                }
            }
        });
    }

    public MultiFunctionEditText setEditTextHint(String text) {
        inputBoxEd.setHint(text);
        return this;
    }

    /**
     * The arguments are drawable resource ids, and 0 leaves that side without a drawable.
     */
    public MultiFunctionEditText setEditTextDrawable(int left, int top, int right, int bottom, int padding) {
        inputBoxEd.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        inputBoxEd.setCompoundDrawablePadding(padding);
        return this;
    }

    /**
     * Call setDisplay after this, because TextView.setInputType can replace the transformation
     * method that setDisplay installs.
     */
    public MultiFunctionEditText setInputType(int type) {
        inputType = type;
        inputBoxEd.setInputType(type);
        return this;
    }

    public MultiFunctionEditText setDisplay(boolean isShowDisplayIcon, boolean isDisplay) {
        this.isShowDisplayIcon = isShowDisplayIcon;
        this.isDisplay = isDisplay;
        setPasswordDisplay();
        return this;
    }

    public String getText() {
        return inputBoxEd.getText().toString();
    }

    public MultiFunctionEditText setOnEditTextChangeListener(OnEditTextChangeListener onEditTextChangeListener) {
        this.onEditTextChangeListener = onEditTextChangeListener;
        return this;
    }

    /**
     * The icon is shown only when isShowDisplayIcon is set, but the masking below is applied
     * either way. Its image follows isDisplay: the "show" image goes with unmasked text.
     */
    private void setPasswordDisplay() {
        if (isShowDisplayIcon) {
            layout_display_status.setVisibility(VISIBLE);
            displayIv.setImageResource(isDisplay ? R.mipmap.icon_login_pwd_show : R.mipmap.icon_login_pwd_hide);
        } else {
            layout_display_status.setVisibility(GONE);
        }
        if (isDisplay) {
            inputBoxEd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            inputBoxEd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    private void deleteContent() {
        inputBoxEd.setText("");
    }

    public void setText(String text) {
        inputBoxEd.setText(text);
    }

    public MultiFunctionEditText setMaxLength(int length) {
        // This replaces the whole filter array, so any earlier filters are dropped. For example,
        // with length 6 a seventh character is rejected.
        inputBoxEd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        return this;
    }

    public MultiFunctionEditText setKeyListener(String dialStr) {
        // Only characters in dialStr can be typed. For example, "0123456789" limits input to
        // digits.
        inputBoxEd.setKeyListener(DigitsKeyListener.getInstance(dialStr));
        return this;
    }

    public interface OnEditTextChangeListener {
        void afterTextChanged(Editable s);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_display_status:
                // Flips the state, then redraws both the icon and the masking from it.
                isDisplay = !isDisplay;
                setPasswordDisplay();
                break;
            case R.id.iv_delete:
                // Clearing fires the watcher, which hides the delete icon and passes the empty
                // text to the listener.
                deleteContent();
                break;
        }
    }
}
