/*
 * A dialog at the bottom of the screen with tappable lists replaces the library's scrolling
 * wheels, which the library places inside the decor view unless it is set to dialog mode. The
 * decor view set on the builder is never read here. Only two levels exist, so the third index
 * passed to both listeners is always 0.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Android-PickerView (not served by any registry here): a bottom dialog with a title
 * bar (cancel, title, confirm) and one list per level. The second level shows the entries of the
 * chosen first-level option. Each option shows as its toString(). Confirm hands the chosen indices
 * to the select listener; every change of selection goes to the change listener.
 */
public class OptionsPickerView<T> {
    private final PickerOptions mOptions;
    private List<T> mOptions1Items = Collections.emptyList();
    private List<List<T>> mOptions2Items;
    private int mSelected1;
    private int mSelected2;
    private Dialog mDialog;
    private LevelAdapter mAdapter1;
    private LevelAdapter mAdapter2;

    public OptionsPickerView(PickerOptions options) {
        mOptions = options;
        mSelected1 = options.option1;
        mSelected2 = options.option2;
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        mOptions1Items = options1Items;
        mOptions2Items = options2Items;
        mSelected1 = clamp(mSelected1, options1Items.size());
        mSelected2 = clamp(mSelected2, level2Items().size());
        if (mAdapter1 != null) {
            mAdapter1.notifyDataSetChanged();
            mAdapter2.notifyDataSetChanged();
        }
    }

    public void show() {
        if (mDialog == null) {
            mDialog = createDialog();
        }
        mDialog.show();
    }

    private List<T> level2Items() {
        if (mOptions2Items == null || mSelected1 >= mOptions2Items.size()) {
            return Collections.emptyList();
        }
        return mOptions2Items.get(mSelected1);
    }

    private static int clamp(int index, int size) {
        return index < 0 || size == 0 ? 0 : Math.min(index, size - 1);
    }

    private int dp(float dp) {
        return (int) (dp * mOptions.context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private Dialog createDialog() {
        final Dialog dialog = new Dialog(mOptions.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(mOptions.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(mOptions.bgColor);

        LinearLayout titleBar = new LinearLayout(mOptions.context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(mOptions.titleBgColor);
        TextView cancel = titleButton(android.R.string.cancel, mOptions.cancelColor);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView title = new TextView(mOptions.context);
        title.setGravity(Gravity.CENTER);
        title.setText(mOptions.titleText);
        title.setTextColor(mOptions.titleColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        TextView submit = titleButton(android.R.string.ok, mOptions.submitColor);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mOptions.selectListener != null) {
                    mOptions.selectListener.onOptionsSelect(mSelected1, mSelected2, 0, v);
                }
            }
        });
        titleBar.addView(cancel);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        titleBar.addView(submit);
        root.addView(titleBar);

        LinearLayout levels = new LinearLayout(mOptions.context);
        mAdapter1 = new LevelAdapter(1);
        mAdapter2 = new LevelAdapter(2);
        levels.addView(levelList(mAdapter1), new LinearLayout.LayoutParams(0, dp(220), 1f));
        // The second list is made only if second-level items were set before the first show, and a
        // later setPicker that adds them gets no list. The library instead sets its wheels up
        // again on each setPicker.
        if (mOptions2Items != null) {
            levels.addView(levelList(mAdapter2), new LinearLayout.LayoutParams(0, dp(220), 1f));
        }
        root.addView(levels);

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private TextView titleButton(int textRes, int color) {
        TextView button = new TextView(mOptions.context);
        button.setText(textRes);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setPadding(dp(16), dp(12), dp(16), dp(12));
        return button;
    }

    private ListView levelList(final LevelAdapter adapter) {
        ListView list = new ListView(mOptions.context);
        list.setDivider(null);
        list.setAdapter(adapter);
        list.setSelection(Math.max(0, adapter.selected() - 2));
        // A level changes only on a tap here, whereas the library's change listener fires as a
        // wheel scrolls onto a new item.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter.level == 1) {
                    mSelected1 = position;
                    mSelected2 = mOptions.restoreItem ? 0 : clamp(mSelected2, level2Items().size());
                } else {
                    mSelected2 = position;
                }
                mAdapter1.notifyDataSetChanged();
                mAdapter2.notifyDataSetChanged();
                if (mOptions.changeListener != null) {
                    mOptions.changeListener.onOptionsSelectChanged(mSelected1, mSelected2, 0);
                }
            }
        });
        return list;
    }

    /** One level's options; the chosen one is framed in the divider colour. */
    private class LevelAdapter extends BaseAdapter {
        final int level;

        LevelAdapter(int level) {
            this.level = level;
        }

        List<T> items() {
            return level == 1 ? mOptions1Items : level2Items();
        }

        int selected() {
            return level == 1 ? mSelected1 : mSelected2;
        }

        @Override
        public int getCount() {
            return items().size();
        }

        @Override
        public Object getItem(int position) {
            return items().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(mOptions.context);
            row.setGravity(Gravity.CENTER);
            row.setSingleLine(true);
            row.setPadding(dp(4), dp(10), dp(4), dp(10));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, mOptions.contentTextSize);
            row.setText(String.valueOf(items().get(position)));
            if (position == selected()) {
                GradientDrawable frame = new GradientDrawable();
                frame.setStroke(dp(1), mOptions.dividerColor);
                row.setBackgroundDrawable(frame);
                row.setTextColor(mOptions.textColorCenter);
            } else {
                row.setBackgroundDrawable(null);
                row.setTextColor(mOptions.textColorOut);
            }
            return row;
        }
    }
}
