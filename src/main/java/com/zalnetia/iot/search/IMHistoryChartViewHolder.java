/*
 * Shows history charts in a list, lets the user pick a time range for one chart, and then reloads
 * that chart's series for the range. A tap stores the row position and asks the host, through
 * OnActionListener, to start TimeIntervalActivity with request code 4444. The host must forward
 * its onActivityResult here. A valid result updates the chart model's times, records them in
 * selectTimeModelMap and calls fillDataItem. fillDataItem runs fillDataItemSync on a worker thread
 * and posts the refreshed item back to the adapter on the main thread.
 */
package com.zalnetia.iot.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.api.TokenExpireException;
import com.zalnetia.iot.imonitor.IMHistoryChartAdapter;
import com.zalnetia.iot.imonitor.TimeIntervalActivity;
import com.zalnetia.iot.model.HistoryChartItemModel;
import com.zalnetia.iot.model.HistoryChartModel;
import com.zalnetia.iot.model.HistoryModel;
import com.zalnetia.iot.model.PageModel;
import com.zalnetia.iot.model.SelectTimeModel;
import com.zalnetia.iot.model.TimeValueModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMHistoryChartViewHolder {
    private final Context context;
    private final Handler mainLooperHandler = new Handler(Looper.getMainLooper());
    private OnActionListener listener;
    /**
     * Assigned in init and read by onActivityResult and fillDataItem, so init must run before any
     * result arrives.
     */
    private IMHistoryChartAdapter adapter;
    /**
     * Row index of the last tap. It is used to find the chart when the range comes back and to
     * place the refreshed item.
     */
    private int clickItemPosition;
    /**
     * Holds the chosen range for each chart id and is written each time a valid range returns; a
     * later pick for the same id replaces the earlier one.
     */
    public final Map<String, SelectTimeModel> selectTimeModelMap = new HashMap<>();

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public IMHistoryChartViewHolder(Context context) {
        this.context = context;
    }

    public IMHistoryChartAdapter init(RecyclerView rv) {
        rv.setLayoutManager(new LinearLayoutManager(context));

        adapter = new IMHistoryChartAdapter(context);
        // The 4444 passed here must match the request code checked in onActivityResult.
        adapter.setOnItemClickListener(position -> {
            clickItemPosition = position;
            Intent intent = TimeIntervalActivity.getInstance(context, TimeIntervalActivity.INTERVAL_TYPE_2);
            listener.onStartActivityForResult(intent, 4444);
        });

        rv.setAdapter(adapter);

        return adapter;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4444 && resultCode == Activity.RESULT_OK) {

            if (data == null) return;
            long defaultStartTime = 0;
            long defaultEndTime = 0;
            long startTime = data.getLongExtra("startTime", defaultStartTime);
            long endTime = data.getLongExtra("endTime", defaultEndTime);
            // Zero is the fallback for a missing extra, so a result that lacks either time, or
            // carries 0, is ignored and the chart is left unchanged.
            if (startTime == defaultStartTime || endTime == defaultEndTime) return;

            HistoryChartModel item = (HistoryChartModel) adapter.getList().get(clickItemPosition);
            item.setStartTime(startTime);
            item.setEndTime(endTime);
            selectTimeModelMap.put(item.getId(), new SelectTimeModel(startTime, endTime));
            fillDataItem(item);
        }
    }

    private void fillDataItem(final HistoryChartModel item) {
        SweetAlertDialog dialog = SMethods.showProgressDialog(context);
        new Thread() {
            @Override
            public void run() {
                try {
                    fillDataItemSync(item);
                    mainLooperHandler.post(() -> {
                        adapter.setItem(clickItemPosition, item);
                    });
                } catch (TokenExpireException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    mainLooperHandler.post(() -> {
                        SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null);
                    });
                } finally {
                    // Posted on success and on both failure paths, so the progress dialog closes
                    // in every case.
                    mainLooperHandler.post(dialog::dismissWithAnimation);
                }
            }
        }.start();
    }

    /**
     * Blocking: it makes one or two ApiPost calls per data item, which is why fillDataItem runs it
     * on a worker thread. Colors are paired with data items by index, so colors needs at least as
     * many entries as dataItems.
     */
    public void fillDataItemSync(HistoryChartModel item) throws Exception {
        List<String> colors = item.getColors();
        List<String> dataItems = item.getDataItems();
        long startTime = item.getStartTime();
        long endTime = item.getEndTime();

        List<HistoryChartItemModel> items = new ArrayList<>();
        for (int i = 0; i < dataItems.size(); i++) {
            String dataItem = dataItems.get(i);
            String color = colors.get(i);

            PageModel<HistoryModel> model = ApiPost.getDetailHistory(dataItem, startTime, endTime, 0, 0);
            List<HistoryModel> list = model.getData();

            // A data item whose first page has no entries is skipped. With data items [a, b] and
            // an empty result for a, the chart ends up with only b's series.
            HistoryModel detail = list.isEmpty() ? null : list.get(0);
            if (detail == null) continue;

            // When the first page reports remaining entries, the sampled series for the whole
            // range is fetched instead of using that page's values.
            List<TimeValueModel> values = model.getRemaining() > 0 ?
                    ApiPost.getDetailHistorySampling(dataItem, startTime, endTime) :
                    detail.getValues();

            HistoryChartItemModel chartItemModel = new HistoryChartItemModel();
            chartItemModel.setDataItemId(dataItem);
            chartItemModel.setName(detail.getName());
            chartItemModel.setColor(color);
            chartItemModel.setValues(values);

            items.add(chartItemModel);
        }

        // Replaces the chart's previous series list as a whole rather than merging into it.
        item.setItems(items);
    }

    public interface OnActionListener {
        void onStartActivityForResult(Intent intent, int requestCode);
    }
}
