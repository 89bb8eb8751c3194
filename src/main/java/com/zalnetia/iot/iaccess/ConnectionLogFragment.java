/*
 * Shows a filterable list of device connection log records and lets the user delete one record or
 * all shown records. On view creation it loads the project's groups and devices on a background
 * thread. From them it builds a device-id-to-name map for the log adapter and a device selection
 * dialog, then fetches the logs. Each fetch sends the checked device ids from the per-group
 * adapters, plus the start and end times, to the server; results, alerts and dialog dismissals are
 * posted back to the main thread. The time range comes from a picker activity through
 * onActivityResult, and the device dialog and swipe refresh each start a new fetch.
 */
package com.zalnetia.iot.iaccess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.buildware.widget.indeterm.IndeterminateCheckBox;
import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.AppConstants;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.api.TokenExpireException;
import com.zalnetia.iot.base.BaseFragment;
import com.zalnetia.iot.databinding.FragmentConnectionLogBinding;
import com.zalnetia.iot.imonitor.TimeIntervalActivity;
import com.zalnetia.iot.model.DeviceModel;
import com.zalnetia.iot.model.GroupListModel;
import com.zalnetia.iot.model.P2pLogModel;
import com.zalnetia.iot.pref.LoginSharedPref;
import com.github.zagum.expandicon.ExpandIconView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

public class ConnectionLogFragment extends BaseFragment {
    /**
     * One checkbox per group, in the same order as itemAdapterList, so index i in both lists
     * refers to the same group. Both lists are cleared and refilled each time the dialog is built.
     */
    private final List<IndeterminateCheckBox> groupCheckBoxList = new ArrayList<>();
    /**
     * One adapter per group, added even for groups with no devices, so it stays aligned with
     * groupCheckBoxList. getConnectionLog reads the checked device ids from these adapters.
     */
    private final List<SelectDevicesAdapter> itemAdapterList = new ArrayList<>();
    private FragmentConnectionLogBinding binding;
    private String[] timeIntervals;
    /**
     * Stays null until the group list has loaded, so taps on the device selector do nothing before
     * then.
     */
    private AlertDialog selectDevicesDialog;
    private ConnectionLogAdapter connectionLogAdapter;

    /**
     * Query range in epoch milliseconds, sent with every fetch. It starts as the last day in
     * onViewCreated and is replaced by the picker result.
     */
    private long startTime, endTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentConnectionLogBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        timeIntervals = getResources().getStringArray(R.array.select_time_interval);

        // The default range ends now and starts exactly one calendar day earlier; Calendar.add
        // handles month and year rollover.
        Calendar calendar = Calendar.getInstance();
        endTime = calendar.getTimeInMillis();
        calendar.add(Calendar.DATE, -1);
        startTime = calendar.getTimeInMillis();

        // Index 3 of the interval labels is shown as the first label alongside this one-day range;
        // a picker result later replaces it.
        binding.selectTimeTv.setText(timeIntervals[3]);

        connectionLogAdapter = new ConnectionLogAdapter(cxt);
        // Deleting one row asks for confirmation, then sends only that item and passes the row
        // position, so only that row is removed on success.
        connectionLogAdapter.setOnDeleteListener((position, item) -> new android.app.AlertDialog.Builder(cxt)
                .setMessage(R.string.sure_delete_record)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> deleteLog(Collections.singletonList(item), position)).show());
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(cxt));
        binding.recyclerView.setAdapter(connectionLogAdapter);

        binding.swipeRefreshLayout.setOnRefreshListener(this::getConnectionLog);

        binding.deleteBt.setOnClickListener(v -> new android.app.AlertDialog.Builder(cxt)
                .setMessage(R.string.sure_delete_all_record)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Only records the adapter holds, which came from the last fetch, are deleted.
                    // Passing null as the position tells deleteLog to clear the whole list.
                    List<P2pLogModel> list = connectionLogAdapter.getList();
                    List<String> idList = new ArrayList<>();
                    for (P2pLogModel model : list) {
                        idList.add(model.getId());
                    }
                    deleteLog(idList, null);
                }).show());

        binding.selectDevicesTv.setOnClickListener(v -> {
            if (selectDevicesDialog != null) selectDevicesDialog.show();
        });

        binding.selectTimeTv.setOnClickListener(v -> {
            // Request code 4444 must match the check in onActivityResult, which applies the chosen
            // range.
            startActivityResult(TimeIntervalActivity.getInstance(cxt, TimeIntervalActivity.INTERVAL_TYPE_3), 4444);
        });

        getGroupList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker leaves the current range and label unchanged.
        if (requestCode == 4444 && resultCode == Activity.RESULT_OK) {
            if (data == null) return;

            // Missing extras fall back to 0. A result without a type shows the first label, and a
            // result without times queries from epoch 0.
            int intervalType = data.getIntExtra("intervalType", 0);
            startTime = data.getLongExtra("startTime", 0);
            endTime = data.getLongExtra("endTime", 0);

            // -1 means a custom range was picked
            if (intervalType == -1) {
                binding.selectTimeTv.setText(String.format("%s\n%s", AppConstants.FORMAT_TIME_SELECT.format(new Date(startTime)), AppConstants.FORMAT_TIME_SELECT.format(new Date(endTime))));
            } else {
                // Any type other than -1 is used directly as an index into timeIntervals, so it
                // must lie within that array.
                binding.selectTimeTv.setText(timeIntervals[intervalType]);
            }

            getConnectionLog();
        }
    }

    /**
     * Builds the device selection dialog: an all-select checkbox on top, then one expandable row
     * per group with its own checkbox and a two-column device grid. The three levels keep each
     * other in step through listeners.
     */
    private void initSelectDevicesDialog(List<GroupListModel> models) {
        View view = View.inflate(cxt, R.layout.dialog_select_devices, null);
        selectDevicesDialog = new android.app.AlertDialog.Builder(cxt)
                .setView(view).create();

        IndeterminateCheckBox allSelectCheckBox = view.findViewById(R.id.allSelectCb);
        ViewGroup contentLayout = view.findViewById(R.id.contentLayout);

        view.findViewById(R.id.cancelBt).setOnClickListener(v -> selectDevicesDialog.dismiss());
        // Confirming closes the dialog and fetches again with the new selection. Cancelling keeps
        // the checkbox states, so the next fetch still uses them.
        view.findViewById(R.id.okBt).setOnClickListener(v -> {
            selectDevicesDialog.dismiss();
            getConnectionLog();
        });

        allSelectCheckBox.setChecked(true);
        allSelectCheckBox.setOnStateChangedListener((checkBox, state) -> {
            // An indeterminate state here reflects a mixed selection set by a group listener.
            // Ignoring it keeps that state from pushing a value down to every group.
            if (state == null) return;

            for (IndeterminateCheckBox box : groupCheckBoxList) {
                box.setChecked(state);
            }
            for (SelectDevicesAdapter adapter : itemAdapterList) {
                adapter.setAllChecked(state);
            }
        });

        // These fields are reused, so groups from an earlier build are dropped before the new rows
        // are added.
        groupCheckBoxList.clear();
        itemAdapterList.clear();
        for (GroupListModel model : models) {
            // The view variable is reused for each group row; contentLayout was already looked up
            // from the dialog view.
            view = View.inflate(cxt, R.layout.item_select_devices_group, null);

            IndeterminateCheckBox checkBox = view.findViewById(R.id.checkBox);
            ExpandIconView expandIconView = view.findViewById(R.id.expandIconView);
            ExpandableLayout expandableLayout = view.findViewById(R.id.expandableLayout);
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

            expandIconView.setOnClickListener(v -> {
                expandIconView.switchState();
                expandableLayout.toggle();
            });

            SelectDevicesAdapter adapter = new SelectDevicesAdapter();
            List<DeviceModel> deviceModels = model.getDeviceModels();
            // Groups without a device list still get an empty adapter and a checkbox, so the two
            // lists stay aligned.
            if (deviceModels != null) {
                recyclerView.setLayoutManager(new GridLayoutManager(cxt, 2));
                recyclerView.setAdapter(adapter);
                adapter.setAllChecked(true);
                adapter.setList(deviceModels);
                // A device tap first updates this group's checkbox from its adapter's overall
                // state. It then applies the same id and state to every group's adapter, so a
                // device listed in several groups is checked or unchecked everywhere.
                adapter.setOnItemClickListener((id, state) -> {
                    checkBox.setState(adapter.getAllCheckedState());
                    for (int i = 0; i < itemAdapterList.size(); i++) {
                        itemAdapterList.get(i).setChecked(id, state);
                    }
                });
            }
            itemAdapterList.add(adapter);

            checkBox.setText(model.getName());
            // Checked before the listener is attached, so the first state does not run the
            // counting logic below.
            checkBox.setChecked(true);
            checkBox.setOnStateChangedListener((ck, state) -> {
                if (state == null) {
                    allSelectCheckBox.setState(null);
                    return;
                }

                // Counts the checked groups to derive the all-select state. For example, with 3
                // groups and 2 checked the count is neither 3 nor 0, so all-select becomes
                // indeterminate.
                adapter.setAllChecked(state);
                int checkedCount = 0;
                for (IndeterminateCheckBox box : groupCheckBoxList) {
                    if (box.isChecked()) checkedCount++;
                }

                if (checkedCount == groupCheckBoxList.size()) {
                    allSelectCheckBox.setState(true);
                } else if (checkedCount == 0) {
                    allSelectCheckBox.setState(false);
                } else {
                    allSelectCheckBox.setState(null);
                }
            });
            groupCheckBoxList.add(checkBox);

            contentLayout.addView(view);
        }
    }

    /**
     * Switches between the list with its delete-all button and the empty message, based on the
     * adapter's current row count. Call it after every change to the adapter.
     */
    private void setContentView() {
        if (connectionLogAdapter.getItemCount() == 0) {
            binding.swipeRefreshLayout.setVisibility(View.GONE);
            binding.deleteBt.setVisibility(View.GONE);
            binding.noValueTv.setVisibility(View.VISIBLE);
        } else {
            binding.swipeRefreshLayout.setVisibility(View.VISIBLE);
            binding.deleteBt.setVisibility(View.VISIBLE);
            binding.noValueTv.setVisibility(View.GONE);
        }
    }

    private void getGroupList() {
        SweetAlertDialog dialog = SMethods.showProgressDialog(cxt);
        new Thread() {
            @Override
            public void run() {
                try {
                    // Runs off the main thread because the API call blocks until the server
                    // answers; the project is read from LoginSharedPref.
                    List<GroupListModel> models = ApiPost.getGroupAndDeviceList(LoginSharedPref.getProject(cxt));

                    Map<String, String> map = new HashMap<>(); // deviceId, name
                    for (GroupListModel model : models) {
                        List<DeviceModel> deviceModels = model.getDeviceModels();
                        if (deviceModels == null) continue;

                        for (DeviceModel deviceModel : deviceModels) {
                            String id = deviceModel.getId();
                            String name = deviceModel.getName();

                            // A device that appears in several groups keeps the name from the
                            // first group that lists it.
                            if (!map.containsKey(id)) {
                                map.put(id, name);
                            }
                        }
                    }

                    // Order matters: the dialog must build itemAdapterList before getConnectionLog
                    // reads the checked ids from it.
                    mainLooperHandler.post(() -> {
                        connectionLogAdapter.setDeviceIdNameMap(map);
                        initSelectDevicesDialog(models);
                        getConnectionLog();
                    });
                } catch (TokenExpireException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    mainLooperHandler.post(() -> SMethods.showAlert(cxt, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null));
                } finally {
                    // Posted in finally, so the progress dialog closes whether the call succeeds
                    // or fails.
                    mainLooperHandler.post(dialog::dismiss);
                }
            }
        }.start();
    }

    /**
     * Collects the selection, fetches records for the current range, then updates the list, the
     * empty state and the selector label. Swipe refresh also calls it, which is why the refresh
     * spinner is stopped at the end.
     */
    private void getConnectionLog() {
        SweetAlertDialog dialog = SMethods.showProgressDialog(cxt);
        new Thread() {
            @Override
            public void run() {
                try {
                    List<String> ids = new ArrayList<>();
                    List<String> allIds = new ArrayList<>();
                    // allIds holds each id across all adapters once, and ids each checked id once.

                    for (SelectDevicesAdapter adapter : itemAdapterList) {
                        // Each adapter's map holds device id to checked flag. A shared device
                        // appears in several maps, hence the contains checks.
                        Map<String, Boolean> map = adapter.getCheckedMap();
                        for (Map.Entry<String, Boolean> entry : map.entrySet()) {
                            String key = entry.getKey();

                            if (entry.getValue() && !ids.contains(key)) {
                                ids.add(key);
                            }

                            if (!allIds.contains(key)) {
                                allIds.add(key);
                            }
                        }
                    }

                    // If no group has devices, both lists are empty. The request then goes out
                    // with no ids, and the label shows "all" since 0 equals 0.
                    List<P2pLogModel> models = ApiPost.getConnectionLog(ids, startTime, endTime);

                    mainLooperHandler.post(() -> {
                        connectionLogAdapter.setList(models);
                        setContentView();

                        // Shows "all" only when the distinct checked ids equal the total distinct
                        // id count. For example, with groups of 3 and 2 distinct devices all checked,
                        // 5 == 5 gives "all". Unchecking one gives the selected-count text with 4.
                        String text = ids.size() == allIds.size() ? getString(R.string.all) : String.format(getString(R.string.selected_device_format), ids.size());
                        binding.selectDevicesTv.setText(text);
                    });
                } catch (TokenExpireException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    mainLooperHandler.post(() -> SMethods.showAlert(cxt, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null));
                } finally {
                    // The progress dialog and the swipe spinner are both cleared on every outcome,
                    // since either may have started this fetch.
                    mainLooperHandler.post(() -> {
                        dialog.dismissWithAnimation();
                        binding.swipeRefreshLayout.setRefreshing(false);
                    });
                }
            }
        }.start();
    }

    /**
     * Sends the ids for deletion. A null position means all shown records were deleted; otherwise
     * only the row at that position is removed. The list changes only after the server call
     * succeeds.
     */
    private void deleteLog(List<String> ids, Integer position) {
        SweetAlertDialog dialog = SMethods.showProgressDialog(cxt);
        new Thread() {
            @Override
            public void run() {
                try {
                    ApiPost.deleteConnectionLog(ids);

                    mainLooperHandler.post(() -> {
                        if (position == null) {
                            connectionLogAdapter.clear();
                        } else {
                            connectionLogAdapter.remove(position);
                        }
                        setContentView();
                    });
                } catch (TokenExpireException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    mainLooperHandler.post(() -> SMethods.showAlert(cxt, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null));
                } finally {
                    mainLooperHandler.post(dialog::dismiss);
                }
            }
        }.start();
    }
}
