/*
 * Keeps the group-and-device list in its RecyclerView current by polling the server, and filters
 * the loaded groups for search. onStart shows a progress dialog and calls getGroupList. That
 * method fetches on a worker thread, posts the list to the adapter on the main thread, and in
 * finally schedules the next call on handler. onStop clears handler so polling stops, and a swipe
 * refresh restarts the cycle through the same method. Both searches copy the adapter's current
 * list, so they only see what the last successful poll delivered.
 */
package com.zalnetia.iot.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.api.TokenExpireException;
import com.zalnetia.iot.base.BaseFragment;
import com.zalnetia.iot.databinding.FragmentIaccessBinding;
import com.zalnetia.iot.iaccess.IAGroupListAdapter;
import com.zalnetia.iot.model.DeviceModel;
import com.zalnetia.iot.model.GroupListModel;
import com.zalnetia.iot.pref.LoginSharedPref;
import com.zalnetia.iot.search.IAccessViewHolder;
import com.zalnetia.iot.search.SearchResultActivity;
import com.zalnetia.iot.util.AppUtil;
import com.zalnetia.iot.view.SearchDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows groups with their devices and reloads them every API_FREQUENCY ms while the fragment is
 * started.
 */
public class IAGroupListFragment extends BaseFragment {
    private FragmentIaccessBinding binding;
    /**
     * Runs on the main looper and holds only the pending next poll, so removing all its callbacks
     * cancels polling.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SweetAlertDialog progressDialog;
    private IAGroupListAdapter adapter;
    /**
     * Delay in milliseconds between the end of one request and the start of the next.
     */
    private static final int API_FREQUENCY = 5000;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentIaccessBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new IAccessViewHolder(cxt).init(binding.recyclerView);
        binding.swipeRefreshLayout.setOnRefreshListener(() -> {
            progressDialog = SMethods.showProgressDialog(cxt);
            getGroupList();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        progressDialog = SMethods.showProgressDialog(cxt);
        getGroupList();
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void clickSearch() {
        new SearchDialog(cxt)
                .setSearchType(new String[]{getString(R.string.P2P_GL_Title_Device),
                        getString(R.string.P2P_GL_Title_DeviceGroup)})
                .setOnSearchListener((searchContent, searchType) -> {
                    // Type indexes follow the order of the array passed to setSearchType: 0 is
                    // device and 1 is group.
                    switch (searchType) {
                        case 0: { //Search Device
                            searchDevice(searchContent);
                            break;
                        }
                        case 1: { //Search Group
                            searchGroup(searchContent);
                            break;
                        }
                    }
                }).show();
    }

    private void getGroupList() {
        // Clearing the queued poll first means a manual refresh or onStart does not leave a second
        // timer running alongside the one it replaces.
        handler.removeCallbacksAndMessages(null);
        new Thread() {
            @Override
            public void run() {
                try {
                    // Network work runs off the main thread, and every UI change below is posted
                    // back through mainLooperHandler.
                    String token = LoginSharedPref.getProject(cxt);
                    List<GroupListModel> list = ApiPost.getGroupAndDeviceList(token);
                    mainLooperHandler.post(() -> adapter.setList(list));
                } catch (TokenExpireException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    mainLooperHandler.post(() -> SMethods.showAlert(cxt, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null));
                } finally {
                    // Runs after success and failure alike, so the progress dialog and refresh
                    // spinner are cleared either way.
                    mainLooperHandler.post(() -> {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismissWithAnimation();
                        }
                        binding.swipeRefreshLayout.setRefreshing(false);
                    });
                    // This is checked after the request returns, so if the fragment was stopped
                    // meanwhile, no next poll is scheduled.
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                        handler.postDelayed(() -> getGroupList(), API_FREQUENCY);
                    }
                }
            }
        }.start();
    }

    private void searchGroup(String text) {
        ArrayList<GroupListModel> copyList = new ArrayList<>(adapter.getList());
        // Walking from the end lets remove(i) drop an entry without shifting the ones still to be
        // checked.
        for (int i = copyList.size() - 1; i >= 0; i--) {
            GroupListModel model = copyList.get(i);
            // A group stays when its name contains the text, ignoring case.
            boolean isEz = AppUtil.containsIgnoreCase(model.getName(), text);
            if (!isEz) {
                copyList.remove(i);
            }
        }
        if (copyList.isEmpty()) {
            SMethods.showAlert(cxt, getString(R.string.CM_Error_NoData), SweetAlertDialog.NORMAL_TYPE, null);
            return;
        }
        startActivity(SearchResultActivity.getInstance(cxt, 6, copyList));
    }

    private void searchDevice(String text) {
        ArrayList<GroupListModel> copyList = new ArrayList<>(adapter.getList());
        for (int i = copyList.size() - 1; i >= 0; i--) {
            GroupListModel model = copyList.get(i);
            boolean isInGroup = false;
            // A group is removed if it has no device list or if its devices all have null or
            // non-matching names. A kept group still carries all its devices, not just the
            // matches.
            List< DeviceModel > deviceModels = model.getDeviceModels();
            if (deviceModels != null) {
                for (DeviceModel d : deviceModels) {
                    String deviceName = d.getName();
                    if (deviceName == null) continue;
                    boolean isEz = AppUtil.containsIgnoreCase(deviceName,text);
                    if (isEz) {
                        isInGroup = true;
                        break;
                    }
                }
            }
            if (!isInGroup) {
                copyList.remove(i);
            }
        }
        // An empty result shows a no-data alert instead of opening an empty result screen.
        if (copyList.isEmpty()) {
            SMethods.showAlert(cxt, getString(R.string.CM_Error_NoData), SweetAlertDialog.NORMAL_TYPE, null);
            return;
        }
        startActivity(SearchResultActivity.getInstance(cxt, 6, copyList));
    }
}
