/*
 * Shows one data item's value with a table of time-value rows and, for chartable types, a trend
 * chart, in either a real-time or a history mode. onCreate builds the screen and starts real-time
 * polling. getDetailInstant re-runs itself every three seconds through the main-thread handler
 * while real-time mode lasts. A range returned by the time picker to onActivityResult switches to
 * history mode, which getDetailHistory loads page by page as the list asks for more. Network calls
 * run on plain threads, and every view change is posted back with runOnUiThread.
 */
package com.zalnetia.iot.imonitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.AppConstants;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.SFunc.STrend;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.base.BaseActivity;
import com.zalnetia.iot.databinding.ActivityImDetailBinding;
import com.zalnetia.iot.model.DataItemModel;
import com.zalnetia.iot.model.HistoryModel;
import com.zalnetia.iot.model.PageModel;
import com.zalnetia.iot.model.TimeValueModel;
import com.zalnetia.iot.util.AppUtil;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class IMDetailActivity extends BaseActivity {

    /**
     * Builds the launch intent; onCreate reads the model back with getSerializableExtra under the
     * same "dataItemModel" key.
     */
    public static Intent getInstance(Context context, DataItemModel model) {
        Intent intent = new Intent(context, IMDetailActivity.class);
        intent.putExtra("dataItemModel", model);
        return intent;
    }

    /**
     * Delay in milliseconds between the end of one real-time request and the start of the next.
     */
    private static final int API_FREQUENCY = 3 * 1000;

    private ActivityImDetailBinding binding;
    private DataItemModel dataItem;
    private IMDetailAdapter adapter;
    private SweetAlertDialog progressDialog;
    private STrend sTrend;
    private boolean isShowChart;

    /**
     * Time range in epoch milliseconds used by history requests; real-time mode keeps it set to
     * the last five minutes.
     */
    private long startTimeMillis, endTimeMillis;
    private boolean isRealTimeMode;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Latest real-time request thread; a delayed poll only continues if it came from this thread.
     */
    private Thread instantThread;

    /**
     * Paging state for history: dataOffset is the index the next page starts at; dataRemaining is
     * the server's count of rows left, or -1 while a new range's first page is pending.
     */
    private int dataOffset, dataRemaining;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityImDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        dataItem = (DataItemModel) getIntent().getSerializableExtra("dataItemModel");
        String type = dataItem.getType();
        Integer dotPosition = dataItem.getDotPosition();

        //Header
        binding.header.titleTv.setText(R.string.CS_GD_DI_Header_Name);
        binding.header.backIv.setOnClickListener(v -> finish());
        binding.header.backIv.setImageTintList(AppUtil.getColorStateList(context, true));

        //Trend
        sTrend = new STrend(context, binding.chartView, R.color.colorOrange);
        // The chart is hidden when the type contains HEX or STRING in any letter case, so a type
        // such as "HexString" gets no chart.
        isShowChart = !type.toUpperCase().contains("HEX") && !type.toUpperCase().contains("STRING");
        if (isShowChart) {
            binding.chartView.setVisibility(View.VISIBLE);
        }

        //Value
        binding.nameTv.setText(dataItem.getName());
        IMGroupDetailActivity.setEditValue(binding.valueTv, type, dataItem.getValue(), dotPosition);

        isRealTimeMode = true;
        refreshRealTimeText();
        binding.selectTimeIv.setOnClickListener(v -> {
            Intent intent = TimeIntervalActivity.getInstance(context, TimeIntervalActivity.INTERVAL_TYPE_1);
            // The request code 4444 is matched in onActivityResult to pick up the chosen range.
            startActivityResult(intent, 4444);
        });
        // The time picker is only shown for items with history enabled, so history mode can only
        // be entered for them.
        if (dataItem.isHistoryEnable()) binding.selectTimeIv.setVisibility(View.VISIBLE);

        adapter = new IMDetailAdapter(type, dotPosition);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        binding.recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        binding.recyclerView.setAdapter(new LRecyclerViewAdapter(adapter));
        binding.recyclerView.setPullRefreshEnabled(false);
        binding.recyclerView.setLoadMoreEnabled(true);
        binding.recyclerView.setOnLoadMoreListener(() -> {
            // -1 means the first page of a new range has not returned yet, so nothing is
            // requested. A positive count fetches the next page from dataOffset, and zero or less
            // ends load-more.
            if (dataRemaining == -1)
                return;
            if (dataRemaining > 0) {
                getDetailHistory();
            } else {
                binding.recyclerView.setNoMore(true);
            }
        });

        progressDialog = SMethods.showProgressDialog(context);
        if (isRealTimeMode) {
            getDetailInstant();
        } else {
            getDetailHistory();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending polls when the screen closes; the delayed poll also checks isDestroyed for
        // one that is already running.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4444 && resultCode == Activity.RESULT_OK) {
            if (data == null) return;
            progressDialog = SMethods.showProgressDialog(context);
            startTimeMillis = data.getLongExtra("startTime", 0);
            endTimeMillis = data.getLongExtra("endTime", 0);
            // Both extras being 0, which is also their value when absent, is read as a request to
            // go back to real time.
            if (startTimeMillis == 0 && endTimeMillis == 0) {
                isRealTimeMode = true;
                refreshRealTimeText();
                getDetailInstant();
            } else {
                isRealTimeMode = false;
                setTimeText(startTimeMillis, endTimeMillis);
                SMethods.showAlert(context, getString(R.string.CS_GD_DI_Trend_Hint_SelectedRange), SweetAlertDialog.NORMAL_TYPE, null);
                // Resetting the offset makes getDetailHistory treat this as a new range and clear
                // the table.
                dataOffset = 0;
                getDetailHistory();
            }
        }
    }

    private void setTimeText(long start, long end) {
        SimpleDateFormat sdf = AppConstants.FORMAT_TIME_SELECT;
        binding.startTimeTv.setText(sdf.format(new Date(start)));
        binding.endTimeTv.setText(sdf.format(new Date(end)));
    }

    private void refreshRealTimeText() {
        // For example, at 10:05 this sets the range from 10:00 to 10:05 and shows both ends.
        Calendar calendar = Calendar.getInstance();
        endTimeMillis = calendar.getTimeInMillis();
        calendar.add(Calendar.MINUTE, -5);
        startTimeMillis = calendar.getTimeInMillis();
        setTimeText(startTimeMillis, endTimeMillis);
    }

    private void updateTrend(List<TimeValueModel> list) {
        // No chart work is done for types that hide the chart, such as HEX and STRING.
        if (!isShowChart) return;
        try {
            String type = dataItem.getType();
            // Boolean and Bit types, in any letter case, are drawn as digital; any exception from
            // the chart is printed and ignored.
            boolean isDigital = type.equalsIgnoreCase("Boolean") || type.equalsIgnoreCase("Bit");
            sTrend.UpdateTrend(list, isDigital);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData(List<TimeValueModel> list) {
        if (list.isEmpty()) {
            binding.recyclerView.setVisibility(View.GONE);
            binding.noValueTv.setVisibility(View.VISIBLE);
            // Clearing the update time keeps an earlier time from being shown next to "no value".
            binding.updateTimeTv.setText(null);
        } else {
            binding.recyclerView.setVisibility(View.VISIBLE);
            binding.noValueTv.setVisibility(View.GONE);
            if (isRealTimeMode) {
                refreshRealTimeText();
            }
            // The header value comes from the adapter's first row, not from the list passed in.
            // Callers must therefore fill the adapter first, and in history mode this stays the
            // first row of the first page.
            TimeValueModel timeValue = adapter.get(0);
            // Row times are in seconds; a time of 1,700 becomes 1,700,000 ms.
            long updateTimeMillis = timeValue.getTime() * 1000L;
            IMGroupDetailActivity.setEditValue(binding.valueTv, dataItem.getType(), timeValue.getValue(), dataItem.getDotPosition());
            binding.updateTimeTv.setText(String.format("%s : %s", getString(R.string.CS_GD_DI_Trend_Title_UpdateTime),
                    AppConstants.FORMAT_DATE_TIME.format(updateTimeMillis)));
        }
    }

    /**
     * 实时
     */
    private void getDetailInstant() {
        // Drop any poll that is still pending before starting a new one, and make this request the
        // one whose end schedules the next poll. Without this, re-entering real-time mode would run
        // two polling loops at once.
        handler.removeCallbacksAndMessages(null);

        instantThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Runs on the worker thread; any failure skips the UI update and goes to the
                    // error alert.
                    List<TimeValueModel> list = ApiPost.getDetailInstant(dataItem.getId()).getValues();

                    //Reverse
                    Collections.reverse(list);

                    // Views are only touched on the main thread.
                    runOnUiThread(() -> {
                        // A history range chosen while this request ran keeps its table and chart.
                        if (!isRealTimeMode) return;
                        adapter.setList(list);
                        setData(list);
                        updateTrend(list);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null));
                } finally {
                    // The same progress dialog serves both modes; it is dismissed once the request
                    // has finished, whether it succeeded or failed.
                    runOnUiThread(() -> {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismissWithAnimation();
                        }
                    });
                    // The next poll is scheduled in finally, so polling goes on after a failed
                    // request too. The mode, the newest request and the screen are checked when the
                    // delay fires, so switching to a history range, a newer request or leaving the
                    // screen stops this loop without cancelling it here.
                    handler.postDelayed(() -> {
                        //避免重复调用API, 先检查当前模式
                        if (isRealTimeMode && instantThread == this && !isDestroyed()) {
                            getDetailInstant();
                        }
                    }, API_FREQUENCY);
                }
            }
        };
        instantThread.start();
    }

    /**
     * 历史
     */
    private void getDetailHistory() {
        // An offset of 0 starts a new range: reset paging, allow load-more again and empty the
        // table. The clear runs before the request starts, so old rows never mix with the new
        // range and the first page finds the table empty.
        if (dataOffset == 0) {
            // Until the first page returns, -1 makes load-more do nothing, and setNoMore(false)
            // turns load-more back on after an earlier range ran out.
            dataRemaining = -1;
            binding.recyclerView.setNoMore(false);
            adapter.clear();
        }

        new Thread() {
            @Override
            public void run() {
                int startIndex = 0;
                try {
                    // The page starts at dataOffset and is requested for the current range and the
                    // item's update period.
                    PageModel<HistoryModel> pageModel = ApiPost.getDetailHistory(dataItem.getId(), startTimeMillis, endTimeMillis, dataItem.getUpdatePeriod(), dataOffset);
                    dataRemaining = pageModel.getRemaining();
                    // The next request starts where this page ended. For example, a page from 0 to
                    // 50 sets the offset to 50.
                    dataOffset = pageModel.getEndIndex();
                    startIndex = pageModel.getStartIndex();

                    List<HistoryModel> list = pageModel.getData();
                    List<TimeValueModel> finalList = !list.isEmpty() ? list.get(0).getValues() : new ArrayList<>();

                    // The chart is drawn only for the first page, while the table is still empty.
                    // When more rows remain, a sampled series for the whole range is drawn instead
                    // of just that first page.
                    if (isShowChart && adapter.getItemCount() == 0) {
                        List<TimeValueModel> trendList = finalList;
                        if (dataRemaining > 0) {
                            //抽样, 执行其中一次
                            trendList = ApiPost.getDetailHistorySampling(dataItem.getId(), startTimeMillis, endTimeMillis);
                        }
                        List<TimeValueModel> innerList = trendList;
                        runOnUiThread(() -> updateTrend(innerList));
                    }

                    List<TimeValueModel> listData = finalList;
                    // Pages are appended, so later pages extend the table below earlier ones.
                    runOnUiThread(() -> {
                        adapter.addList(listData);
                        setData(listData);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null));
                } finally {
                    // After a failed request startIndex stays 0, so the count below is the whole
                    // current offset.
                    int startIndexFinal = startIndex;
                    runOnUiThread(() -> {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismissWithAnimation();
                        }
                        // Tells the list how many rows this page added, such as 50 - 0 = 50, and
                        // ends its loading state.
                        binding.recyclerView.refreshComplete(dataOffset - startIndexFinal);
                    });
                }
            }
        }.start();
    }
}
