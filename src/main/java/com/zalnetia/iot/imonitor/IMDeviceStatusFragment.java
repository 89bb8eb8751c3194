/*
 * Shows one row per data item of a group, each paired with the device that owns it, sorted by
 * name. When the page becomes visible or is pulled to refresh, a background thread fetches the
 * data items by id. It then fetches their devices, joins the two lists by device id, sorts the
 * result and posts it to the adapter on the main thread. The sort toggle switches between data
 * item name order and device name order and resorts the adapter's current list. Search filters a
 * copy of that list and opens a result screen with the matches.
 */
package com.zalnetia.iot.imonitor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.api.TokenExpireException;
import com.zalnetia.iot.base.VisibleEventFragment;
import com.zalnetia.iot.databinding.FragmentImDeviceStatusBinding;
import com.zalnetia.iot.model.DataItemModel;
import com.zalnetia.iot.model.DeviceModel;
import com.zalnetia.iot.model.DeviceStatusModel;
import com.zalnetia.iot.model.GroupListModel;
import com.zalnetia.iot.search.IMDeviceStatusViewHolder;
import com.zalnetia.iot.search.SearchResultActivity;
import com.zalnetia.iot.util.AppUtil;
import com.zalnetia.iot.view.SearchDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Arguments must be supplied through getInstance; onViewCreated reads them back under the same
 * keys and sets nothing up when no arguments exist.
 */
public class IMDeviceStatusFragment extends VisibleEventFragment {
    public static IMDeviceStatusFragment getInstance(GroupListModel groupListModel, ArrayList<String> dataItemIds) {
        IMDeviceStatusFragment fragment = new IMDeviceStatusFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("groupListModel", groupListModel);
        bundle.putSerializable("dataItemIds", dataItemIds);
        fragment.setArguments(bundle);
        return fragment;
    }

    private FragmentImDeviceStatusBinding binding;
    private IMDeviceStatusAdapter adapter;
    /**
     * True orders rows by data item name and false by device name. It starts true, so the first
     * load sorts by data item, and each sort tap inverts it before resorting.
     */
    private boolean isSortDataItem = true;
    private GroupListModel groupListModel;
    private List<String> dataItemIds;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentImDeviceStatusBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() == null) return;
        groupListModel = (GroupListModel) getArguments().getSerializable("groupListModel");
        dataItemIds = (List<String>) getArguments().getSerializable("dataItemIds");
        // The listener reads adapter only when tapped, so it can be registered before adapter is
        // created below.
        binding.sortTv.setOnClickListener(v -> {
            isSortDataItem = !isSortDataItem;
            List<DeviceStatusModel> list = adapter.getList();
            Collections.sort(list, new ComparatorData(isSortDataItem));
            adapter.setList(list);
        });
        adapter = new IMDeviceStatusViewHolder(cxt).init(binding.recyclerView);
        adapter.setInfoPermission(groupListModel.isInfoPermission());
        // Pull to refresh reruns the full fetch; the finally block in getData stops the refresh
        // spinner.
        binding.swipeRefreshLayout.setOnRefreshListener(this::getData);
    }

    @Override
    public void clickSearch() {
        new SearchDialog(cxt)
                .setSearchType(new String[]{
                        getString(R.string.CS_GD_Device_DataItem),
                        getString(R.string.CS_GD_Device_Title_Sort)
                })
                .setOnSearchListener(this::search)
                .show();
    }

    public void onVisible() {
        getData();
    }

    /**
     * Both API calls block, so they run off the main thread; every view update, including the
     * error alert and dismissing the progress dialog, is posted back through mainLooperHandler.
     */
    private void getData() {
        SweetAlertDialog sd = SMethods.showProgressDialog(cxt);
        new Thread() {
            @Override
            public void run() {
                try {
                    List<DataItemModel> dataItemList = ApiPost.getDataItem(dataItemIds);
                    // Device ids are collected in data item order and may repeat when several data
                    // items share one device.
                    List<String> deviceIds = new ArrayList<>();
                    for (DataItemModel dataItemModel : dataItemList) {
                        deviceIds.add(dataItemModel.getDeviceId());
                    }
                    List<DeviceModel> deviceList = ApiPost.getDevice(deviceIds);
                    List<DeviceStatusModel> list = new ArrayList<>();
                    // Each data item is paired with the first device whose id matches, then the
                    // inner loop stops; a data item with no matching device gets no row. For
                    // example, items A(dev1), B(dev2) and C(dev9) with devices dev1 and dev2 give
                    // two rows.
                    for (DataItemModel dataItem : dataItemList) {
                        for (DeviceModel device : deviceList) {
                            if (dataItem.getDeviceId().equals(device.getId())) {
                                DeviceStatusModel deviceStatus = new DeviceStatusModel();
                                deviceStatus.setDataItem(dataItem);
                                deviceStatus.setDevice(device);
                                list.add(deviceStatus);
                                break;
                            }
                        }
                    }
                    // Sorting uses the flag's value at fetch time, so a reload keeps the order the
                    // user last chose.
                    Collections.sort(list, new ComparatorData(isSortDataItem));
                    mainLooperHandler.post(() -> adapter.setList(list));
                } catch (TokenExpireException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    mainLooperHandler.post(() -> SMethods.showAlert(cxt, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null));
                } finally {
                    // Runs after success or failure, so the progress dialog and the refresh
                    // spinner are cleared either way.
                    mainLooperHandler.post(() -> {
                        sd.dismissWithAnimation();
                        binding.swipeRefreshLayout.setRefreshing(false);
                    });
                }
            }
        }.start();
    }

    /**
     * type is the index of the option chosen in the dialog built by clickSearch. 0 matches data
     * item names and 1 matches device names, both through AppUtil.containsIgnoreCase; any other
     * index keeps every row.
     */
    private void search(final String word, final int type) {
        // Works on a copy, so the rows shown on this page are not narrowed by the search.
        ArrayList<DeviceStatusModel> list = new ArrayList<>(adapter.getList());
        // Walking backwards lets list.remove(i) drop a row without shifting rows not yet visited.
        for (int i = list.size() - 1; i >= 0; i--) {
            switch (type) {
                case 0: {
                    String dataItemName = list.get(i).getDataItem().getName();
                    if (!AppUtil.containsIgnoreCase(dataItemName, word)) {
                        list.remove(i);
                    }
                    break;
                }
                case 1: {
                    String deviceName = list.get(i).getDevice().getName();
                    if (!AppUtil.containsIgnoreCase(deviceName, word)) {
                        list.remove(i);
                    }
                    break;
                }
            }
        }
        if (list.isEmpty()) {
            SMethods.showAlert(cxt, getString(R.string.CM_Error_NoData), SweetAlertDialog.NORMAL_TYPE, null);
        } else {
            // The matches go to SearchResultActivity with 3 as its mode argument, together with
            // the group model.
            startActivity(SearchResultActivity.getInstance(cxt, 3, groupListModel, list));
        }
    }

    private static class ComparatorData implements Comparator<DeviceStatusModel> {
        private final boolean isSortDataItem;

        ComparatorData(boolean isSortDataItem) {
            this.isSortDataItem = isSortDataItem;
        }

        @Override
        public int compare(DeviceStatusModel o1, DeviceStatusModel o2) {
            String name1;
            String name2;
            if (isSortDataItem) {
                name1 = o1.getDataItem().getName();
                name2 = o2.getDataItem().getName();
            } else {
                name1 = o1.getDevice().getName();
                name2 = o2.getDevice().getName();
            }
            // Plain String.compareTo orders by character code and is case-sensitive, so "Zeta"
            // sorts before "alpha".
            return name1.compareTo(name2);
        }
    }
}
