/*
 * Shows the device list for the current mode and reloads it from the server every five seconds
 * while the fragment is started. onStart shows a progress dialog and calls getDeviceList, which
 * fetches on a background thread. That thread posts the results, any error and the dialog
 * dismissal to the main thread, then schedules the next call on handler only if the lifecycle is
 * still at least STARTED. onStop clears any pending call. The action listener set in onViewCreated
 * triggers an immediate reload, and clickSearch filters the list already loaded.
 */
package com.zalnetia.iot.device;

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
import com.zalnetia.iot.MemberDataController;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.api.TokenExpireException;
import com.zalnetia.iot.base.BaseFragment;
import com.zalnetia.iot.databinding.FragmentDeviceListBinding;
import com.zalnetia.iot.main.MainActivity;
import com.zalnetia.iot.model.DeviceModel;
import com.zalnetia.iot.model.LoginProfileModel;
import com.zalnetia.iot.search.DeviceListViewHolder;
import com.zalnetia.iot.search.SearchResultActivity;
import com.zalnetia.iot.util.AppUtil;
import com.zalnetia.iot.view.SearchDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the device list and polls it every API_FREQUENCY ms while the fragment is started.
 */
public class DeviceListFragment extends BaseFragment {
    /**
     * Poll interval in milliseconds: 5 * 1000 = 5000.
     */
    private final static int API_FREQUENCY = 5 * 1000;

    private FragmentDeviceListBinding binding;
    private DeviceListAdapter adapter;
    private SweetAlertDialog progressDialog;
    /**
     * Read once when the fragment is created; later changes to MainActivity.isMonitor do not reach
     * this instance.
     */
    private final boolean isMonitor = MainActivity.isMonitor;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentDeviceListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DeviceListViewHolder holder = new DeviceListViewHolder(cxt);
        holder.setOnActionListener(action -> {
            progressDialog = SMethods.showProgressDialog(cxt);
            getDeviceList();
        });

        adapter = holder.init(binding.recyclerView);
        // Pull-to-refresh is off, so the setRefreshing(false) call after each fetch only makes
        // sure the spinner is cleared.
        binding.swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        progressDialog = SMethods.showProgressDialog(cxt);
        getDeviceList();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the pending poll. A request already running will not reschedule, because
        // the fragment is no longer started by then.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void clickSearch() {
        new SearchDialog(cxt)
                .setSearchType(new String[] {getString(R.string.device_name), getString(R.string.hwid)})
                .setOnSearchListener(this::search)
                .show();
    }

    private void setDeviceCountView() {
        LoginProfileModel memberModel = MemberDataController.getMemberProfile();
        // The text shows loaded devices against the plan limit for the current mode, e.g. 3 items
        // and a limit of 10 give "3/10".
        int limit = isMonitor ? memberModel.getMonitorDeviceLimit() : memberModel.getAccessDeviceLimit();
        binding.deviceCountTv.setText(String.format("%d/%d", adapter.getItemCount(), limit));
    }

    private void getDeviceList() {
        // Drops any poll already queued, so a manual reload from onStart or the action listener
        // does not stack onto a pending one.
        handler.removeCallbacksAndMessages(null);
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    List<DeviceModel> data = ApiPost.getDeviceList();
                    mainLooperHandler.post(() -> {
                        adapter.setList(data);
                        setDeviceCountView();
                    });
                } catch (TokenExpireException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    mainLooperHandler.post(() -> SMethods.showAlert(cxt, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null));
                } finally {
                    // Runs after success or failure. Later polls do not open a new dialog, so the
                    // earlier one is already dismissed and the isShowing check skips it.
                    mainLooperHandler.post(() -> {
                        if (progressDialog.isShowing()) progressDialog.dismissWithAnimation();
                        binding.swipeRefreshLayout.setRefreshing(false);
                    });

                    // Keep polling the device list while the fragment is in the foreground
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) handler.postDelayed(DeviceListFragment.this::getDeviceList, API_FREQUENCY);
                }
            }
        };
        thread.start();
    }

    /**
     * Filters a copy of the loaded list by name (type 0) or hardware id (type 1), ignoring case.
     * It walks backwards so each removal leaves the unvisited lower indices in place. An unknown
     * type hits continue and keeps every item.
     */
    private void search(String keyword, int type) {
        // Copies the list so filtering never changes what the adapter displays.
        ArrayList<DeviceModel> list = new ArrayList<>(adapter.getList());
        for (int i=list.size()-1; i>=0; i--) {
            String text;
            switch (type) {
                case 0:
                    text = list.get(i).getName();
                    break;

                case 1:
                    text = list.get(i).getHwId();
                    break;

                default:
                    continue;
            }

            if (!AppUtil.containsIgnoreCase(text, keyword)) {
                list.remove(i);
            }
        }

        // When nothing matches, an alert is shown instead of opening an empty result screen.
        if (list.isEmpty()) {
            SMethods.showAlert(cxt, getString(R.string.CM_Error_NoData), SweetAlertDialog.NORMAL_TYPE, null);
        } else {
            startActivity(SearchResultActivity.getInstance(cxt, 5, list));
        }
    }
}
