/*
 * Lets the user choose the weekdays a scene repeats on. It reads and returns a comma-separated
 * list of day codes from "1" (Sunday) to "7" (Saturday), or "*" for all seven. initData turns the
 * incoming string into the weekdays map, row clicks add or remove days through chooseWeekdays, and
 * refreshView shows a checkmark for each chosen day. Saving turns the map back into a string, sets
 * it as the result under "data", and then closes the screen. The back button closes without
 * setting a result.
 */
package com.obririx.cloud.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class SceneRepeatCustomActivity  extends BaseActivity implements View.OnClickListener{

    public static final String KEY_DATA = "key_data";
    /**
     * Day codes run from "1" for Sunday to "7" for Saturday; each code is stored as both key and
     * value in weekdays.
     */
    public static final String KEY_SUN = "1";
    public static final String KEY_MON = "2";
    public static final String KEY_TUES = "3";
    public static final String KEY_WED = "4";
    public static final String KEY_THUR = "5";
    public static final String KEY_FRI = "6";
    public static final String KEY_SAT = "7";
    private ImageView ck_sunday, ck_mon, ck_tues, ck_wed, ck_thur, ck_fri, ck_sat;
    private TextView tv_right;
    /**
     * Used as a set of chosen day codes, with each key equal to its value.
     */
    private Map<String, String> weekdays =  new HashMap<>();
    private String strCrontab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_repeat_custom);
        // A null or empty string means no days are chosen at first.
        strCrontab = getIntent().getStringExtra(KEY_DATA);
        initView();
        initData();
        refreshView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.scene_timing_repeat_custom));
        tv_right = findViewById(R.id.tv_right);

        findViewById(R.id.layout_repeat_sun).setOnClickListener(this);
        findViewById(R.id.layout_repeat_mon).setOnClickListener(this);
        findViewById(R.id.layout_repeat_tues).setOnClickListener(this);
        findViewById(R.id.layout_repeat_wed).setOnClickListener(this);
        findViewById(R.id.layout_repeat_thur).setOnClickListener(this);
        findViewById(R.id.layout_repeat_fri).setOnClickListener(this);
        findViewById(R.id.layout_repeat_sat).setOnClickListener(this);
        ck_sunday = findViewById(R.id.ck_sunday);
        ck_mon = findViewById(R.id.ck_mon);
        ck_tues = findViewById(R.id.ck_tues);
        ck_wed = findViewById(R.id.ck_wed);
        ck_thur = findViewById(R.id.ck_thur);
        ck_fri = findViewById(R.id.ck_fri);
        ck_sat = findViewById(R.id.ck_sat);
        tv_right.setOnClickListener(this);
    }

    private void initData() {
        tv_right.setText(R.string.scene_save);
        tv_right.setTextColor(Color.parseColor("#309BD1"));
        tv_right.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_more).setVisibility(View.GONE);
        if (!TextUtils.isEmpty(strCrontab)) {
            // "*" means every day of the week
            if (strCrontab.equals("*")) {
               weekdays.put(KEY_SUN, KEY_SUN);
               weekdays.put(KEY_MON, KEY_MON);
               weekdays.put(KEY_TUES, KEY_TUES);
               weekdays.put(KEY_WED, KEY_WED);
               weekdays.put(KEY_THUR, KEY_THUR);
               weekdays.put(KEY_FRI, KEY_FRI);
               weekdays.put(KEY_SAT, KEY_SAT);
            } else {
                // "2,4,6" becomes Monday, Wednesday and Friday. A code outside 1 to 7 is still
                // stored but gets no checkmark.
                String[] crontabArr = strCrontab.split(",");
                for (String c : crontabArr) {
                    weekdays.put(c, c);
                }
            }
        }
    }
    
    private void refreshView() {
        // Hides every checkmark first, so days that were removed lose theirs.
        ck_sunday.setVisibility(View.GONE);
        ck_mon.setVisibility(View.GONE);
        ck_tues.setVisibility(View.GONE);
        ck_wed.setVisibility(View.GONE);
        ck_thur.setVisibility(View.GONE);
        ck_fri.setVisibility(View.GONE);
        ck_sat.setVisibility(View.GONE);
        if (weekdays.containsKey(KEY_SUN)) ck_sunday.setVisibility(View.VISIBLE);
        if (weekdays.containsKey(KEY_MON)) ck_mon.setVisibility(View.VISIBLE);
        if (weekdays.containsKey(KEY_TUES)) ck_tues.setVisibility(View.VISIBLE);
        if (weekdays.containsKey(KEY_WED)) ck_wed.setVisibility(View.VISIBLE);
        if (weekdays.containsKey(KEY_THUR)) ck_thur.setVisibility(View.VISIBLE);
        if (weekdays.containsKey(KEY_FRI)) ck_fri.setVisibility(View.VISIBLE);
        if (weekdays.containsKey(KEY_SAT)) ck_sat.setVisibility(View.VISIBLE);
    }

    private void chooseWeekdays(String key) {
        // Each tap toggles the day: chosen becomes unchosen and unchosen becomes chosen.
        if (weekdays.containsKey(key)) {
            weekdays.remove(key);
        } else {
            weekdays.put(key, key);
        }
        refreshView();
    }

    private void save() {
        // Seven entries are saved as "*" rather than as a list.
        if (weekdays.size() == 7) {
            strCrontab = "*";
        } else {
            // HashMap order is not fixed, so Monday and Wednesday may come out as "2,4" or "4,2";
            // with no days chosen the result is an empty string.
            StringBuffer result = new StringBuffer();
            for (String item : weekdays.keySet()) {
                // Entries with an empty value are skipped, and commas go only between entries that
                // are kept.
                if (TextUtils.isEmpty(weekdays.get(item))) continue;
                if (TextUtils.isEmpty(result.toString())) {
                    result.append(weekdays.get(item));
                } else {
                    result.append(",");
                    result.append(weekdays.get(item));
                }
            }
            strCrontab = result.toString();
        }
        Intent intent = new Intent();
        intent.putExtra("data", strCrontab);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                // save runs before finish so the result is set before this screen closes.
                save();
                finish();
                break;
            case R.id.layout_repeat_sun:
                chooseWeekdays(KEY_SUN);
                break;
            case R.id.layout_repeat_mon:
                chooseWeekdays(KEY_MON);
                break;
            case R.id.layout_repeat_tues:
                chooseWeekdays(KEY_TUES);
                break;
            case R.id.layout_repeat_wed:
                chooseWeekdays(KEY_WED);
                break;
            case R.id.layout_repeat_thur:
                chooseWeekdays(KEY_THUR);
                break;
            case R.id.layout_repeat_fri:
                chooseWeekdays(KEY_FRI);
                break;
            case R.id.layout_repeat_sat:
                chooseWeekdays(KEY_SAT);
                break;
        }
    }
}
