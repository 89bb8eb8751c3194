/*
 * Shows history charts for the current project and reloads them every API_FREQUENCY milliseconds
 * while the fragment is started. onStart begins a load, onStop cancels the waiting reload, and
 * pull-to-refresh starts a load at once. Each load runs on a worker thread: it fetches the charts,
 * gives each one a time range, checks its data items for history support and has the view holder
 * fill it, then posts the list to the adapter. The view holder also keeps per-chart time
 * selections and receives activity results.
 */
package com.zalnetia.iot.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.api.TokenExpireException;
import com.zalnetia.iot.base.BaseFragment;
import com.zalnetia.iot.databinding.FragmentImHistoryChartBinding;
import com.zalnetia.iot.imonitor.IMHistoryChartAdapter;
import com.zalnetia.iot.model.DataItemModel;
import com.zalnetia.iot.model.HistoryChartModel;
import com.zalnetia.iot.model.SelectTimeModel;
import com.zalnetia.iot.pref.LoginSharedPref;
import com.zalnetia.iot.search.IMHistoryChartViewHolder;
import com.zalnetia.iot.search.SearchResultActivity;
import com.zalnetia.iot.util.AppUtil;
import com.zalnetia.iot.view.SearchDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class IMHistoryChartFragment extends BaseFragment {

    /**
     * Used only for the polling reload, so removeCallbacksAndMessages(null) clears waiting reloads
     * without touching posts made through mainLooperHandler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 30000 ms, which is 30 seconds counted from the end of one load, because the next one is
     * scheduled in its finally block.
     */
    private static final int API_FREQUENCY = 30000;

    private FragmentImHistoryChartBinding binding;
    private IMHistoryChartAdapter adapter;
    /**
     * Replaced on each onStart and each pull-to-refresh. The finally block dismisses whichever
     * dialog the field holds at the moment it runs.
     */
    private SweetAlertDialog progressDialog;
    private IMHistoryChartViewHolder viewHolder;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentImHistoryChartBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewHolder = new IMHistoryChartViewHolder(cxt);
        // Row actions start activities through startActivityResult, and their results come back to
        // the view holder through onActivityResult.
        viewHolder.setOnActionListener(this::startActivityResult);
        adapter = viewHolder.init(binding.recyclerView);
        binding.swipeRefreshLayout.setOnRefreshListener(() -> {
            progressDialog = SMethods.showProgressDialog(cxt);
            getHistoryChart();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        progressDialog = SMethods.showProgressDialog(cxt);
        getHistoryChart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // This cancels only a reload that is waiting on the handler. A load already running
        // continues, but its finally block sees the fragment is no longer started and does not
        // schedule another.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        viewHolder.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void clickSearch() {
        // No search types are set, so the position is ignored and only chart names are searched.
        new SearchDialog(cxt).setOnSearchListener((text, position) -> search(text)).show();
    }

    private void getHistoryChart() {
        // Any reload already waiting is replaced rather than added to.
        handler.removeCallbacksAndMessages(null);
        new Thread() {
            @Override
            public void run() {
                try {
                    List<HistoryChartModel> list = ApiPost.getHistoryChart(LoginSharedPref.getProject(cxt));
                    // Default range: the last 24 hours
                    Calendar calendar = Calendar.getInstance();
                    long endTime = calendar.getTimeInMillis();
                    // For example, a load at 10:00 covers 10:00 the previous day to 10:00 now.
                    calendar.add(Calendar.DATE, -1);
                    long startTime = calendar.getTimeInMillis();

                    for (HistoryChartModel model : list) {
                        long chartStartTime = startTime;
                        long chartEndTime = endTime;
                        // A range stored in the view holder under this chart's id replaces both
                        // default bounds together.
                        SelectTimeModel timeModel = viewHolder.selectTimeModelMap.get(model.getId());
                        if (timeModel != null) {
                            chartStartTime = timeModel.getStartTime();
                            chartEndTime = timeModel.getEndTime();
                        }
                        model.setStartTime(chartStartTime);
                        model.setEndTime(chartEndTime);
                        // Each chart costs one request, made in turn on this thread. A failure for
                        // any chart aborts the whole load through the catch below.
                        List<DataItemModel> dataItems = ApiPost.getDataItem(model.getDataItems());
                        // History counts as enabled if any one data item enables it. An empty item
                        // list leaves it false.
                        boolean historyEnable = false;
                        for (DataItemModel dataItem : dataItems) {
                            if (dataItem.isHistoryEnable()) {
                                historyEnable = true;
                                break;
                            }
                        }
                        model.setHistoryEnable(historyEnable);
                        viewHolder.fillDataItemSync(model);
                    }
                    // Checked from the worker thread. If the fragment is not resumed at this
                    // point, the fetched list is dropped and the old charts stay until a later
                    // load.
                    if (isResumed()) {
                        mainLooperHandler.post(() -> adapter.setList(list));
                    }
                } catch (TokenExpireException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    mainLooperHandler.post(() -> SMethods.showAlert(cxt, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null));
                } finally {
                    mainLooperHandler.post(() -> {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismissWithAnimation();
                        }
                        binding.swipeRefreshLayout.setRefreshing(false);
                        // Scheduled in finally, so polling continues after errors and after token
                        // expiry too, but only while the fragment is started.
                        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                            handler.postDelayed(() -> getHistoryChart(), API_FREQUENCY);
                        }
                    });
                }
            }
        }.start();
    }

    private void search(String text) {
        ArrayList<HistoryChartModel> list = new ArrayList<>(adapter.getList());
        for (int i = list.size() - 1; i >= 0; i--) {
            HistoryChartModel model = list.get(i);
            String s = model.getName();
            if (!AppUtil.containsIgnoreCase(s, text)) {
                list.remove(i);
            }
        }
        if (list.isEmpty()) {
            SMethods.showAlert(cxt, getString(R.string.CM_Error_NoData), SweetAlertDialog.NORMAL_TYPE, null);
            return;
        }
        // Passed with type 1, whereas IMGroupListFragment passes 0 for its group lists.
        Intent intent = SearchResultActivity.getInstance(cxt, 1, list);
        startActivity(intent);
    }
}
