/*
 * Offers a list of preset lookback periods and returns the chosen time range to the caller through
 * setResult. The caller passes the presets to show as an int array. Each value is both an index
 * into the select_time_interval string array for its label and the key that selectTime maps to a
 * start time. A calendar button opens TimeSelectActivity for a custom range, and its result is
 * forwarded unchanged, so callers read the same intervalType, startTime and endTime extras either
 * way.
 */
package com.zalnetia.iot.imonitor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalnetia.iot.R;
import com.zalnetia.iot.base.BaseActivity;
import com.zalnetia.iot.databinding.ActivityTimeIntervalBinding;
import com.zalnetia.iot.main.MainActivity;
import com.zalnetia.iot.util.AppUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeIntervalActivity extends BaseActivity {
    /**
     * Each value except CUSTOM_TIME doubles as an index into the select_time_interval string
     * array, so the order there must match these numbers.
     */
    public static final int REALTIME_MODE = 0;
    public static final int LAST_6_HOURS = 1;
    public static final int LAST_12_HOURS = 2;
    public static final int LAST_1_DAY = 3;
    public static final int LAST_2_DAYS = 4;
    public static final int LAST_5_DAYS = 5;
    public static final int LAST_1_WEEK = 6;
    public static final int LAST_2_WEEKS = 7;
    public static final int LAST_1_MONTH = 8;
    public static final int LAST_2_MONTHS = 9;
    /**
     * Never used as a label index here; TimeSelectActivity puts it into its result to mark a
     * custom range.
     */
    public static final int CUSTOM_TIME = -1;

    /**
     * Preset lists for getInstance; only the first includes REALTIME_MODE.
     */
    public static final int[] INTERVAL_TYPE_1 = new int[]{REALTIME_MODE, LAST_6_HOURS,
            LAST_12_HOURS, LAST_1_DAY, LAST_2_DAYS, LAST_5_DAYS, LAST_1_WEEK, LAST_2_WEEKS,
            LAST_1_MONTH, LAST_2_MONTHS};

    public static final int[] INTERVAL_TYPE_2 = new int[]{LAST_6_HOURS,
            LAST_12_HOURS, LAST_1_DAY, LAST_2_DAYS, LAST_5_DAYS, LAST_1_WEEK, LAST_2_WEEKS,
            LAST_1_MONTH, LAST_2_MONTHS};

    public static final int[] INTERVAL_TYPE_3 = new int[]{LAST_1_DAY, LAST_1_WEEK, LAST_2_WEEKS,
            LAST_1_MONTH};

    private int[] intervalTypes;

    public static Intent getInstance(Context context, int[] intervalTypes) {
        Intent intent = new Intent(context, TimeIntervalActivity.class);
        intent.putExtra("intervalTypes", intervalTypes);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTimeIntervalBinding binding = ActivityTimeIntervalBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.header.titleTv.setText(R.string.SCT_Header_Name);
        binding.header.backIv.setOnClickListener(v -> finish());
        binding.header.actionIv.setImageResource(R.drawable.ic_calendar);
        // Request code 4444 is the one onActivityResult checks before passing the custom range
        // back.
        binding.header.actionIv.setOnClickListener(v -> startActivityResult(new Intent(context, TimeSelectActivity.class), 4444));

        binding.header.backIv.setImageTintList(AppUtil.getColorStateList(context, MainActivity.isMonitor));
        binding.header.actionIv.setImageTintList(AppUtil.getColorStateList(context, MainActivity.isMonitor));

        String[] intervalArr = getResources().getStringArray(R.array.select_time_interval);
        intervalTypes = getIntent().getIntArrayExtra("intervalTypes");
        List<String> list = new ArrayList<>();
        // The labels follow the order of intervalTypes, so selectTime can use a row position to
        // index intervalTypes directly.
        for (int i : intervalTypes) {
            list.add(intervalArr[i]);
        }
        TimeIntervalAdapter adapter = new TimeIntervalAdapter();
        adapter.setList(list);
        adapter.setOnItemClickListener(this::selectTime);

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        binding.recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty picker result leaves this screen open so the user can choose again.
        if (requestCode == 4444 && resultCode == RESULT_OK) {
            if (data == null) return;
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void selectTime(int position) {
        int intervalType = intervalTypes[position];
        // Realtime returns RESULT_OK with an empty intent that has no intervalType, startTime or
        // endTime extras.
        if (intervalType == REALTIME_MODE) {
            setResult(RESULT_OK, new Intent());
            finish();
            return;
        }
        // The end is read from the clock separately from the Calendar below, so the two can differ
        // by the few milliseconds between the calls.
        long endTime = new Date().getTime();
        Calendar instance = Calendar.getInstance();
        // Day and week cases step calendar days rather than fixed 24-hour blocks. Month cases
        // clamp the day, so one month before 31 March gives the last day of February. For example,
        // LAST_6_HOURS at 14:00 gives a start of 08:00 the same day.
        switch (intervalType) {
            //Hour
            case LAST_6_HOURS:
                instance.add(Calendar.HOUR_OF_DAY, -6);
                break;
            case LAST_12_HOURS:
                instance.add(Calendar.HOUR_OF_DAY, -12);
                break;
            //Day
            case LAST_1_DAY:
                instance.add(Calendar.DAY_OF_MONTH, -1);
                break;
            case LAST_2_DAYS:
                instance.add(Calendar.DAY_OF_MONTH, -2);
                break;
            case LAST_5_DAYS:
                instance.add(Calendar.DAY_OF_MONTH, -5);
                break;
            //Week
            case LAST_1_WEEK:
                instance.add(Calendar.DAY_OF_MONTH, -7);
                break;
            case LAST_2_WEEKS:
                instance.add(Calendar.DAY_OF_MONTH, -14);
                break;
            //Month
            case LAST_1_MONTH:
                instance.add(Calendar.MONTH, -1);
                break;
            case LAST_2_MONTHS:
                instance.add(Calendar.MONTH, -2);
                break;

        }
        Intent intent = new Intent();
        intent.putExtra("intervalType", intervalType);
        intent.putExtra("startTime", instance.getTimeInMillis());
        intent.putExtra("endTime", endTime);
        setResult(RESULT_OK, intent);
        finish();
    }
}
