/*
 * Prepares the alarm message list for one group. `init` fills the header and sets a default range
 * of the last two months. It wires the time button to open an interval picker through the listener
 * and returns the adapter. The range lives in two fields that `getData` reads when it queries
 * messages on a background thread. `onActivityResult` replaces the range with the picker's result,
 * reports it and asks the listener to load again.
 */
package com.zalnetia.iot.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.api.TokenExpireException;
import com.zalnetia.iot.imonitor.IMAlarmMessageAdapter;
import com.zalnetia.iot.imonitor.TimeIntervalActivity;
import com.zalnetia.iot.model.GroupListModel;
import com.zalnetia.iot.util.AppUtil;

import java.util.Calendar;
import java.util.List;

public class IMAlarmMessageViewHolder {

    private final Context context;
    private final Handler mainLooperHandler = new Handler(Looper.getMainLooper());
    private IMAlarmMessageAdapter adapter;
    /**
     * Set to the default by `init` and replaced by `onActivityResult`; `getData` uses whatever
     * values they hold when its thread runs.
     */
    private long startTimeMillis, endTimeMillis;
    private OnActionListener onActionListener;

    public IMAlarmMessageViewHolder(final Context context) {
        this.context = context;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    public IMAlarmMessageAdapter init(RecyclerView recyclerView, TextView textName, TextView textLocation,
                                      ImageView imageAlarmType, TextView textAlarmType, ImageView imageAvatar,
                                      ImageView buttonTimeInterval, GroupListModel groupListModel) {
        textName.setText(groupListModel.getName());

        String location = groupListModel.getLocation();
        if (TextUtils.isEmpty(location)) {
            location = context.getString(R.string.CS_GD_DataItem_Gps_Undefined);
        } else if (location.equalsIgnoreCase("disable")) {
            location = context.getString(R.string.CS_GD_DataItem_Gps_Disable);
        } else if (location.equalsIgnoreCase("WrongFormat")) {
            location = context.getString(R.string.CS_GD_DataItem_Gps_Format);
        }
        textLocation.setText(location);
        imageAlarmType.setImageResource(groupListModel.isAlert() ? R.drawable.ic_alarm_red : R.drawable.ic_alarm_green);
        textAlarmType.setText(context.getString(groupListModel.isAlert() ? R.string.CS_Hint_Alert : R.string.CS_Hint_NoAlert));

        AppUtil.loadDevicePhoto(context, groupListModel.getImagePath(), imageAvatar);

        // `Calendar.add` clamps the day, so a run on 30 April gives a start of 28 or 29 February
        // at the same time of day.
        final Calendar calendar = Calendar.getInstance();
        endTimeMillis = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, -2);
        startTimeMillis = calendar.getTimeInMillis();
        // The listener must be set before `init` to learn the default range.
        if (onActionListener != null) {
            onActionListener.onSelectedTime(startTimeMillis, endTimeMillis);
        }
        buttonTimeInterval.setOnClickListener(view -> {
            final Intent intent = TimeIntervalActivity.getInstance(context, TimeIntervalActivity.INTERVAL_TYPE_2);
            if (onActionListener != null) {
                // Request code 4444 must match the check in `onActivityResult`.
                onActionListener.onStartActivityForResult(intent, 4444);
            }
        });

        adapter = new IMAlarmMessageAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    public void getData(List<String> idList) {
        final SweetAlertDialog progressDialog = SMethods.showProgressDialog(context);
        new Thread() {
            @Override
            public void run() {
                try {
                    final List models = ApiPost.getAlarmMessage(idList,
                            startTimeMillis, endTimeMillis).getData();
                    // The fetched list replaces the adapter's content on the main thread; on a
                    // failure the old list stays and an alert is shown.
                    mainLooperHandler.post(() -> adapter.setList(models));
                } catch (TokenExpireException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    mainLooperHandler.post(() -> SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null));
                } finally {
                    mainLooperHandler.post(progressDialog::dismissWithAnimation);
                }
            }
        }.start();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4444 && resultCode == Activity.RESULT_OK) {
            // Missing extras default to 0, so a result without them sets the range to start at
            // time 0.
            if (data == null) return;
            startTimeMillis = data.getLongExtra("startTime", 0);
            endTimeMillis = data.getLongExtra("endTime", 0);
            if (onActionListener != null) {
                // The new range is reported before the reload request, so the listener can update
                // its display first.
                onActionListener.onSelectedTime(startTimeMillis, endTimeMillis);
                onActionListener.onLoadData();
            }
        }
    }

    public interface OnActionListener {
        void onSelectedTime(long startTimeMillis, long endTimeMillis);

        void onLoadData();

        void onStartActivityForResult(Intent intent, int requestCode);
    }
}
