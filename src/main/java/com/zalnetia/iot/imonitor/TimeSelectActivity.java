/*
 * Lets the user pick a custom start and end moment and returns them as a range to the caller.
 * Tapping either field runs showTimePicker, which chains a date dialog into a time dialog. It
 * hands the combined Calendar to a callback that stores the millis and shows the formatted text.
 * Confirm checks both values, then finishes with the same extras TimeIntervalActivity produces,
 * marked with CUSTOM_TIME.
 */
package com.zalnetia.iot.imonitor;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.AppConstants;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.base.BaseActivity;
import com.zalnetia.iot.databinding.ActivityTimeSelectBinding;
import com.zalnetia.iot.main.MainActivity;
import com.zalnetia.iot.util.AppUtil;

import java.util.Calendar;

public class TimeSelectActivity extends BaseActivity {
    /**
     * Zero means the field has not been picked yet, and the confirm check relies on that.
     */
    private long startTimeMillis;
    private long endTimeMillis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTimeSelectBinding binding = ActivityTimeSelectBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.header.titleTv.setText(R.string.SCT_Header_Name);
        binding.header.backIv.setOnClickListener(v -> finish());
        binding.header.backIv.setImageTintList(AppUtil.getColorStateList(context, MainActivity.isMonitor));
        binding.startTimeTv.setOnClickListener(v ->
                showTimePicker(calendar -> {
                    startTimeMillis = calendar.getTimeInMillis();
                    binding.startTimeTv.setText(AppConstants.FORMAT_TIME_SELECT.format(calendar.getTime()));
                })
        );
        binding.endTimeTv.setOnClickListener(v ->
                showTimePicker(calendar -> {
                    endTimeMillis = calendar.getTimeInMillis();
                    binding.endTimeTv.setText(AppConstants.FORMAT_TIME_SELECT.format(calendar.getTime()));
                })
        );
        binding.confirmBt.setOnClickListener(v -> {
            // Both times must be picked and the start must be strictly earlier, so equal times are
            // rejected too.
            if (startTimeMillis == 0 || endTimeMillis == 0) {
                SMethods.showAlert(context, getString(R.string.ST_Error_DTInfo), SweetAlertDialog.NORMAL_TYPE, null);
                return;
            }
            if (startTimeMillis >= endTimeMillis) {
                SMethods.showAlert(context, getString(R.string.ST_Error_SE), SweetAlertDialog.NORMAL_TYPE, null);
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("intervalType", TimeIntervalActivity.CUSTOM_TIME);
            intent.putExtra("startTime", startTimeMillis);
            intent.putExtra("endTime", endTimeMillis);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    private interface OnTimeSelectedListener {
        void onSelected(Calendar calendar);
    }

    /**
     * Both dialogs open at the current date and time. Only year, month, day, hour and minute are
     * set on a fresh Calendar, so seconds and milliseconds come from the moment the date was
     * chosen. Cancelling either dialog never calls the listener.
     */
    private void showTimePicker(OnTimeSelectedListener l) {
        final Calendar currentCalendar = Calendar.getInstance();
        new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
            // 在选择日期之后，进一步选择时间
            final Calendar dateTimeCalendar = Calendar.getInstance();
            dateTimeCalendar.set(year, month, dayOfMonth);
            // The final true argument puts the time dialog in 24-hour mode.
            new TimePickerDialog(context, (view1, hourOfDay, minute) -> {
                dateTimeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                dateTimeCalendar.set(Calendar.MINUTE, minute);
                // 回调选中的日期和时间
                l.onSelected(dateTimeCalendar);
            }, currentCalendar.get(Calendar.HOUR_OF_DAY), currentCalendar.get(Calendar.MINUTE), true).show();
        }, currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
