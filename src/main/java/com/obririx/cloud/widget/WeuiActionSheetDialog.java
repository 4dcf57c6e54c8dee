/*
 * Shows a bottom action sheet on flyco's BottomBaseDialog: an optional title, a divider, a list of
 * items and a separate Cancel button below them. onCreateView builds bare views in code.
 * setUiBeforShow then styles them from fields filled by the chaining setters, and it attaches
 * either the caller's adapter or the inner ListDialogAdapter over contents. The setters only store
 * values, so they count only if called before setUiBeforShow runs. A row tap goes to the
 * OnOperItemClickL and then dismisses the sheet, while Cancel only dismisses.
 */
package com.obririx.cloud.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BottomBaseDialog;

import java.util.ArrayList;

public class WeuiActionSheetDialog extends BottomBaseDialog<WeuiActionSheetDialog> {

    /**
     * Set by the third constructor. When it is null, setUiBeforShow falls back to a
     * ListDialogAdapter over contents.
     */
    private BaseAdapter adapter;
    /**
     * Row entrance animation, built in init and replaceable through layoutAnimation. It is
     * attached to the list at the end of setUiBeforShow.
     */
    private LayoutAnimationController lac;

    /**
     * These are created in onCreateView and styled in setUiBeforShow, so that method relies on
     * onCreateView having run first.
     */
    private TextView tv_title;
    private ListView lv;
    private TextView tv_cancel;
    private View v_line_title;

    /**
     * dialog内圆角大小
     */
    private float cornerRadius_DP = 5;
    /**
     * title背景色
     */
    private int titleBgColor = Color.parseColor("#ddffffff");

    /**
     * 标题字符串
     */
    private String title = "提示";
    /**
     * title高度
     */
    private float titleHeight = 48;
    /**
     * title字体颜色
     */
    private int titleTextColor = Color.parseColor("#8F8F8F");
    /**
     * title字体大小
     */
    private float titleTextSize_SP = 17.5f;
    /**
     * lv背景色
     */
    private int lvBgColor = Color.parseColor("#ddffffff");
    /**
     * 分割线颜色
     */
    private int dividerColor = Color.parseColor("#D7D7D9");
    /**
     * 分割线高度
     */
    private float dividerHeight_DP = 0.8f;
    /**
     * item选中颜色
     */
    private int itemPressColor = Color.parseColor("#ffcccccc");
    /**
     * item字体颜色
     */
    private int itemTextColor = Color.parseColor("#44A2FF");
    /**
     * item 字体大小
     */
    private float itemTextSize_SP = 17.5f;

    /**
     * item高度
     */
    private float itemHeight_DP = 48;

    /**
     * When false, the title and divider are hidden together. The list background and row selectors
     * then switch to the variants used without a title.
     */
    private boolean isTitleShow = true;

    /**
     * Items drawn by ListDialogAdapter. It stays empty with the adapter constructor.
     */
    private ArrayList<DialogMenuItem> contents = new ArrayList<DialogMenuItem>();
    private OnOperItemClickL onOperItemClickL;

    public WeuiActionSheetDialog(Context context, ArrayList<DialogMenuItem> baseItems, View animateView) {
        super(context, animateView);
        // The items are copied into this dialog's own list, so adding to or removing from the
        // caller's list later does not change the sheet.
        contents.addAll(baseItems);
        init();
    }

    /**
     * Each string becomes an item with resource id 0, which getView treats as no icon, so these
     * rows show text only.
     */
    public WeuiActionSheetDialog(Context context, String[] items, View animateView) {
        super(context, animateView);
        contents = new ArrayList<>();
        for (String item : items) {
            contents.add(new DialogMenuItem(item, 0));
        }
        init();
    }

    public WeuiActionSheetDialog(Context context, BaseAdapter adapter, View animateView) {
        super(context, animateView);
        // Rows come from the caller's adapter and contents stays empty, so the built-in adapter is
        // only made if this is null.
        this.adapter = adapter;
        init();
    }

    public void setOnOperItemClickL(OnOperItemClickL onOperItemClickL) {
        this.onOperItemClickL = onOperItemClickL;
    }

    /**
     * Sets a width scale of 1 on the base dialog and builds the default row animation.
     */
    private void init() {
        widthScale(1f);

        // X stays put, and Y starts six times the row's own height below its place and moves up to
        // it. With 48 dp rows, that is 288 dp of travel.
        TranslateAnimation tl = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 6.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        tl.setInterpolator(new DecelerateInterpolator());
        // Each row takes 350 ms, after a 150 ms start offset.
        tl.setDuration(350);
        tl.setStartOffset(150);

        // Rows are staggered by 0.12 of the row duration, a base step of 0.12 × 350 = 42 ms. The
        // decelerate interpolator on the next line reshapes that spacing so later rows follow
        // closer together.
        lac = new LayoutAnimationController(tl, 0.12f);
        lac.setInterpolator(new DecelerateInterpolator());
    }

    @Override
    public View onCreateView() {
        // Only the structure is built here. Sizes, colours, texts and listeners are all applied
        // later in setUiBeforShow.
        LinearLayout ll_popup = new LinearLayout(context);
        ll_popup.setOrientation(LinearLayout.VERTICAL);
        ll_popup.setBackgroundColor(Color.TRANSPARENT);

        tv_title = new TextView(context);
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setPadding(dp2px(10), dp2px(5), dp2px(10), dp2px(5));
        LinearLayout.LayoutParams tv_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Leaves a 20 dp gap above the title.
        tv_param.topMargin = dp2px(20);
        ll_popup.addView(tv_title, tv_param);

        /**
         * 分割线
         */
        v_line_title = new View(context);
        // The divider is added with no size here. Its height and colour are set in setUiBeforShow.
        ll_popup.addView(v_line_title);


        lv = new ListView(context);
        // WRAP_CONTENT height with weight 1 lets the list take the space left over in the vertical
        // layout while Cancel stays below it.
        lv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        // A transparent cache hint and selector stop the list from painting its own highlight. The
        // press colour then comes only from each row's background selector.
        lv.setCacheColorHint(0);
        lv.setFadingEdgeLength(0);
        lv.setVerticalScrollBarEnabled(false);
        lv.setSelector(new ColorDrawable(0));
        ll_popup.addView(lv);

        tv_cancel = new TextView(context);
        tv_cancel.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Leaves a 7 dp gap between the list card and Cancel.
        tv_params.topMargin = dp2px(7);
        tv_cancel.setLayoutParams(tv_params);
        ll_popup.addView(tv_cancel);
        return ll_popup;
    }

    @Override
    public void setUiBeforShow() {
        // One radius is shared by the title, list, Cancel and rows. The default of 5 becomes
        // dp2px(5).
        float cornerRadius = dp2px(cornerRadius_DP);

        // titleHeight goes through dp2px, so it is read in dp, like the _DP fields.
        tv_title.setHeight(dp2px(titleHeight));
        // The title sets only the first four values of the radius array. The titled list sets only
        // the last four, so the two pieces join into one shape.
        tv_title.setBackgroundDrawable(CornerUtils.cornerDrawable(titleBgColor, new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0}));
        tv_title.setText(title);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize_SP);
        tv_title.setTextColor(titleTextColor);
        // The title and the divider below it share the isTitleShow flag.
        tv_title.setVisibility(isTitleShow ? View.VISIBLE : View.GONE);

        // The divider's size is set here rather than in onCreateView, so a dividerHeight call made
        // before showing is used.
        v_line_title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(dividerHeight_DP)));
        v_line_title.setBackgroundColor(dividerColor);
        v_line_title.setVisibility(isTitleShow ? View.VISIBLE : View.GONE);


        tv_cancel.setHeight(dp2px(itemHeight_DP));
        tv_cancel.setText(getContext().getString(R.string.dialog_cancel));
        tv_cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemTextSize_SP);
        tv_cancel.setTextColor(itemTextColor);
        // Passes a total of 1 and position 0, the same overload the untitled list rows use, so
        // Cancel is styled as a one-item list.
        tv_cancel.setBackgroundDrawable(CornerUtils.listItemSelector(cornerRadius, lvBgColor, itemPressColor, 1, 0));
        // Cancel only dismisses and never calls onOperItemClickL.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The list's row dividers reuse the title divider's colour and height.
        lv.setDivider(new ColorDrawable(dividerColor));
        lv.setDividerHeight(dp2px(dividerHeight_DP));

        if (isTitleShow) {
            lv.setBackgroundDrawable(CornerUtils.cornerDrawable(lvBgColor, new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius}));
        } else {
            lv.setBackgroundDrawable(CornerUtils.cornerDrawable(lvBgColor, cornerRadius));
        }

        // Only the first run creates an adapter; after that the field keeps it.
        if (adapter == null)
            adapter = new ListDialogAdapter();
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dismiss sits inside the null check, so a tap with no listener set leaves the
                // sheet open.
                if (onOperItemClickL != null) {
                    onOperItemClickL.onOperItemClick(parent, view, position, id);
                    dismiss();
                }
            }
        });

        lv.setLayoutAnimation(lac);
    }


    /**
     * Each setter stores one value and returns this for chaining. The values are read in
     * setUiBeforShow and getView, not applied at once.
     */
    public WeuiActionSheetDialog titleBgColor(int titleBgColor) {
        this.titleBgColor = titleBgColor;
        return this;
    }

    public WeuiActionSheetDialog title(String title) {
        this.title = title;
        return this;
    }

    public WeuiActionSheetDialog titleHeight(float titleHeight) {
        this.titleHeight = titleHeight;
        return this;
    }

    public WeuiActionSheetDialog titleTextSize_SP(float titleTextSize_SP) {
        this.titleTextSize_SP = titleTextSize_SP;
        return this;
    }

    public WeuiActionSheetDialog titleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
        return this;
    }

    public WeuiActionSheetDialog isTitleShow(boolean isTitleShow) {
        this.isTitleShow = isTitleShow;
        return this;
    }

    public WeuiActionSheetDialog lvBgColor(int lvBgColor) {
        this.lvBgColor = lvBgColor;
        return this;
    }

    public WeuiActionSheetDialog cornerRadius(float cornerRadius_DP) {
        this.cornerRadius_DP = cornerRadius_DP;
        return this;
    }

    public WeuiActionSheetDialog dividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        return this;
    }

    public WeuiActionSheetDialog dividerHeight(float dividerHeight_DP) {
        this.dividerHeight_DP = dividerHeight_DP;
        return this;
    }

    public WeuiActionSheetDialog itemPressColor(int itemPressColor) {
        this.itemPressColor = itemPressColor;
        return this;
    }

    public WeuiActionSheetDialog itemTextColor(int itemTextColor) {
        this.itemTextColor = itemTextColor;
        return this;
    }

    public WeuiActionSheetDialog itemTextSize(float itemTextSize_SP) {
        this.itemTextSize_SP = itemTextSize_SP;
        return this;
    }

    public WeuiActionSheetDialog itemHeight(float itemHeight_DP) {
        this.itemHeight_DP = itemHeight_DP;
        return this;
    }

    /**
     * Replaces the default animation built in init.
     */
    public WeuiActionSheetDialog layoutAnimation(LayoutAnimationController lac) {
        this.lac = lac;
        return this;
    }

    /**
     * Builds rows from contents, making a new row view on each getView call.
     */
    class ListDialogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return contents.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so onItemClick receives the same number twice.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DialogMenuItem dialogMenuItem = contents.get(position);

            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setGravity(Gravity.CENTER_VERTICAL);

            ImageView iv = new ImageView(context);
            // 15 dp of right padding separates the icon from the text.
            iv.setPadding(0, 0, dp2px(15), 0);
            ll.addView(iv);

            TextView tv = new TextView(context);
            // The text fills the rest of the row and is centred in it.
            tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tv.setSingleLine(true);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(itemTextColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemTextSize_SP);
            tv.setHeight(dp2px(itemHeight_DP));
            ll.addView(tv);

            float radius = dp2px(cornerRadius_DP);
            // With a title, only the last row is flagged. With 3 items, only position 2 passes
            // true.
            if (isTitleShow) {
                ll.setBackgroundDrawable(CornerUtils.listItemSelector(radius, 0, itemPressColor, position == contents.size() - 1));
            } else {
                // Without a title, the total and the position are passed. A single item gives (1,
                // 0), the same values Cancel uses.
                ll.setBackgroundDrawable(CornerUtils.listItemSelector(radius, 0, itemPressColor, contents.size(), position));
            }

            iv.setImageResource(dialogMenuItem.resId);
            tv.setText(dialogMenuItem.operName);
            // Resource id 0 hides the icon, so the text takes the row alone.
            iv.setVisibility(dialogMenuItem.resId == 0 ? View.GONE : View.VISIBLE);
            return ll;
        }
    }
}
