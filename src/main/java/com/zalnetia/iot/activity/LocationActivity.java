/*
 * Shows groups as markers on a map and lists the data items or devices of the selected group,
 * depending on MainActivity.isMonitor. onCreate sets up the list adapter for that mode, adds the
 * map fragment and starts getGroupList. getGroupList fetches groups on a background thread, keeps
 * only those with a parseable "latitude longitude" location, and then calls mapView.init. The
 * map-ready callback builds the markers and the spinner and shows either the requested group or
 * the first one. Spinner choices, marker clicks and the ready callback all pass through
 * setGroupItemView, which sets dataItems. Search filters a copy of dataItems and never changes it.
 */
package com.zalnetia.iot.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.api.TokenExpireException;
import com.zalnetia.iot.base.BaseActivity;
import com.zalnetia.iot.base.BaseAdapter;
import com.zalnetia.iot.databinding.ActivityLocationBinding;
import com.zalnetia.iot.iaccess.IADataItemAdapter;
import com.zalnetia.iot.imonitor.IMDataItemAdapter;
import com.zalnetia.iot.main.MainActivity;
import com.zalnetia.iot.map.LatLngModel;
import com.zalnetia.iot.map.MapView;
import com.zalnetia.iot.model.DataItemModel;
import com.zalnetia.iot.model.DeviceModel;
import com.zalnetia.iot.model.GroupListModel;
import com.zalnetia.iot.pref.LoginSharedPref;
import com.zalnetia.iot.search.IAccessViewHolder;
import com.zalnetia.iot.search.IMDataItemViewHolder;
import com.zalnetia.iot.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationActivity extends BaseActivity {
    private ActivityLocationBinding binding;
    /**
     * Copied once from the static field when the activity is created, so later changes to
     * MainActivity.isMonitor do not affect this screen.
     */
    private final boolean isMonitor = MainActivity.isMonitor;
    /**
     * Parallel to latLngList: index i in one list matches index i in the other, because
     * getGroupList adds to both together.
     */
    private final List<GroupListModel> groupListModels = new ArrayList<>();
    private final List<LatLngModel> latLngList = new ArrayList<>();
    private MapView mapView;
    /**
     * -1 means no group is selected. A marker click that matches no group name also sets it to -1,
     * and the device click handler then ignores clicks.
     */
    private int selectedGroupPosition = -1;
    private BaseAdapter adapter;
    /**
     * Holds a List<DataItemModel> in monitor mode and a List<DeviceModel> otherwise. The search
     * code casts it according to isMonitor.
     */
    private List<?> dataItems;

    /**
     * groupId may be null, in which case the map-ready callback shows the first group.
     */
    public static Intent getInstance(Context context, String groupId){
        Intent intent = new Intent(context, LocationActivity.class);
        intent.putExtra("groupId", groupId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLocationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        String groupId = getIntent().getStringExtra("groupId");

        binding.backIv.setOnClickListener(v -> finish());
        binding.backIv.setImageTintList(AppUtil.getColorStateList(context, isMonitor));

        binding.groupListSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clearing the search text before loading the chosen group drops any filter left
                // from the previous group.
                binding.searchEt.setText(null);
                selectedGroupPosition = position;
                setGroupItemView(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        initSearchView();

        // In monitor mode the view holder creates the adapter; otherwise the adapter is created
        // here and passed to the view holder.
        if (isMonitor){
            IMDataItemViewHolder viewHolder = new IMDataItemViewHolder(context);
            viewHolder.setOnActionListener(null);
            adapter = viewHolder.setRecyclerView(binding.recyclerView);
        } else {
            adapter = new IADataItemAdapter(context);
            IAccessViewHolder viewHolder = new IAccessViewHolder(context);
            viewHolder.init(binding.recyclerView, adapter);
            ((IADataItemAdapter)adapter).setOnClickListener(new IADataItemAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, DeviceModel data) {
                    if (selectedGroupPosition == -1) return;
                    GroupListModel groupListModel = groupListModels.get(selectedGroupPosition);
                    // The first argument is treated as an action index, not a list row. 0 and 1
                    // call getP2pInfo with false and true, 2 opens device info, and 3 asks to
                    // confirm a disconnect.
                    switch (position){
                        case 0:
                            viewHolder.getP2pInfo(groupListModel, data, false);
                            break;
                        case 1:
                            viewHolder.getP2pInfo(groupListModel, data, true);
                            break;
                        case 2:
                            String deviceId = data.getId();
                            Intent intent = DeviceInfoActivity.getInstance(context, 1, deviceId);
                            context.startActivity(intent);
                            break;
                        case 3:
                            // A device that does not support disconnect gets an error alert, and
                            // no confirmation dialog is shown.
                            if (!data.isSupportDisconnect()){
                                SMethods.showAlert(context, context.getString(R.string.device_version_too_old), SweetAlertDialog.ERROR_TYPE, null);
                                return;
                            }
                            new AlertDialog.Builder(context)
                                    .setMessage(R.string.sure_disconnect_device)
                                    .setPositiveButton(R.string.ok, (dialog, which) -> viewHolder.setP2pDisconnect(data.getId()))
                                    .setNegativeButton(R.string.cancel, null)
                                    .show();
                            break;
                    }
                }

                @Override
                public void onError(String message) {
                    SMethods.showAlert(context, message, SweetAlertDialog.ERROR_TYPE, null);
                }
            });
        }

        mapView = new MapView(context);
        getSupportFragmentManager().beginTransaction().add(R.id.mapLayout, mapView).commit();
        // Markers and spinner entries are built only here, from groupListModels and latLngList;
        // getGroupList fills both lists before it posts mapView.init.
        mapView.setOnMapReadyCallback(() -> {
            initGroupView();
            if (groupListModels.isEmpty()) return;
            int position = 0;
            // For example, with groups [A, B, C] and the id of C, position becomes 2. A null or
            // unmatched id keeps position 0.
            if (groupId != null){
                for (int i=0; i<groupListModels.size(); i++){
                    if (groupListModels.get(i).getId().equals(groupId)){
                        position = i;
                        break;
                    }
                }
            }
            setGroupItemView(position);
            // The device click handler reads this field, so it must match the group that is shown.
            selectedGroupPosition = position;
        });
        // Markers are labelled with the group name, so a click is mapped back to the first group
        // with an equal name; with duplicate names the earliest one is chosen. If no name matches,
        // the list is left as it was.
        mapView.setOnMarkerClickCallback(text -> {
            int selectedPosition = -1;
            for (int i = 0; i< groupListModels.size(); i++){
                if (text.equals(groupListModels.get(i).getName())){
                    selectedPosition = i;
                    break;
                }
            }
            selectedGroupPosition = selectedPosition;
            if (selectedPosition == -1) return;
            binding.searchEt.setText(null);
            setGroupItemView(selectedPosition);
        });

        getGroupList();
    }

    private void initSearchView() {
        binding.searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                binding.clearSearchIv.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Filtering runs only on the keyboard's search action, not on every keystroke. Returning
        // false leaves the event unconsumed.
        binding.searchEt.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                AppUtil.hideKeyboard(context, v);
                String keyword = v.getText().toString().trim();
                // An empty keyword, or no group loaded yet, restores the full list of the current
                // group.
                if (keyword.isEmpty() || this.dataItems == null) {
                    setAdapterView();
                    return false;
                }

                if (isMonitor) {
                    // Filters a copy, walking backwards so a removal does not shift entries not
                    // yet checked. For example, with three items, removing index 2 and then index
                    // 0 leaves the original index 1. An empty result is shown as an empty list,
                    // not as the no-value text.
                    List<DataItemModel> dataItems = new ArrayList<>((List<DataItemModel>) this.dataItems);
                    for (int j=dataItems.size()-1; j>=0; j--){
                        String name = dataItems.get(j).getName();
                        if (!AppUtil.containsIgnoreCase(name, keyword)){
                            dataItems.remove(j);
                        }
                    }
                    adapter.setList(dataItems);
                } else {
                    List<DeviceModel> devices = new ArrayList<>((List<DeviceModel>) this.dataItems);
                    for (int j=devices.size()-1; j>=0; j--){
                        String name = devices.get(j).getName();
                        if (!AppUtil.containsIgnoreCase(name, keyword)){
                            devices.remove(j);
                        }
                    }
                    adapter.setList(devices);
                }
            }
            return false;
        });

        // Clearing the field restores the unfiltered list.
        binding.clearSearchIv.setOnClickListener(v -> {
            binding.searchEt.setText(null);
            setAdapterView();
        });
    }

    private void initGroupView() {
        List<String> groupList = new ArrayList<>();

        // number of groups sharing the same coordinates, shown on each marker
        Map<String, Integer> countMap = new HashMap<>();
        // Counts groups per coordinate pair. For example, two groups at the same point and one
        // elsewhere give counts 2, 2 and 1, so both markers at the shared point show "2". The key
        // is built from the float string forms.
        for (LatLngModel model : latLngList){
            String key = model.getLatitude() + "_" + model.getLongitude();
            Integer current = countMap.get(key);
            int count = (current == null ? 0 : current) + 1;
            countMap.put(key, count);
        }

        int index = 0;
        // Iterates over latLngList and indexes groupListModels by the same index, which relies on
        // the two lists being parallel.
        for (; index<latLngList.size(); index++){
            String groupName = groupListModels.get(index).getName();
            LatLngModel model = latLngList.get(index);
            groupList.add(groupName);
            String count = String.valueOf(countMap.get(model.getLatitude() + "_" + model.getLongitude()));
            mapView.addMarker(count, groupName, model.getLatitude(), model.getLongitude());
        }

        // Spinner entries are in the same order as groupListModels, so a spinner position is also
        // an index into both lists.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, groupList);
        binding.groupListSp.setAdapter(adapter);
    }

    private void setGroupItemView(int position) {
        // The position must be a valid index into both lists. Callers pass a spinner position, a
        // matched index, or 0 after an emptiness check.
        LatLngModel latLngModel = latLngList.get(position);
        mapView.moveCamera(latLngModel.getLatitude(), latLngModel.getLongitude());

        GroupListModel groupListModel = groupListModels.get(position);
        // Keeps the spinner in step when the call comes from a marker click or from the map-ready
        // callback.
        binding.groupListSp.setSelection(position);

        // These casts depend on the adapter type that onCreate chose for the same isMonitor value.
        if (isMonitor){
            ((IMDataItemAdapter)adapter).setEditPermission(groupListModel.isEditPermission());
            dataItems = groupListModel.getDataItemModels();
        } else {
            ((IADataItemAdapter)adapter).setPermissions(groupListModel.isDataItemPermission(), groupListModel.isViewerPermission());
            dataItems = groupListModel.getDeviceModels();
        }
        setAdapterView();
    }

    private void setAdapterView(){
        // A group with a null or empty list shows the no-value text instead of the list.
        if (dataItems == null || dataItems.isEmpty()){
            binding.recyclerView.setVisibility(View.GONE);
            binding.noValueTv.setVisibility(View.VISIBLE);
            return;
        }
        binding.recyclerView.setVisibility(View.VISIBLE);
        binding.noValueTv.setVisibility(View.GONE);

        // A new list is passed, so the adapter never holds the group model's own list.
        adapter.setList(new ArrayList<>(dataItems));
    }

    private void getGroupList() {
        SweetAlertDialog progressDialog = SMethods.showProgressDialog(context);
        new Thread(){
            @Override
            public void run() {
                try {
                    String comId = LoginSharedPref.getProject(context);
                    // The mode picks the endpoint: groups with data items for monitor mode, groups
                    // with devices otherwise.
                    List<GroupListModel> groupListModels = isMonitor ?
                            ApiPost.getGroupAndDataItemList(comId)
                            : ApiPost.getGroupAndDeviceList(comId);

                    LocationActivity.this.groupListModels.clear();
                    for (GroupListModel model : groupListModels){
                        String latLng = model.getLocation();
                        // Groups whose location is empty, "disable" or "WrongFormat" (ignoring
                        // case) are left out of both lists.
                        boolean error = TextUtils.isEmpty(latLng) ||
                                latLng.equalsIgnoreCase("disable") ||
                                latLng.equalsIgnoreCase("WrongFormat");
                        if (error) continue;

                        // Expects exactly two parts split on a single space. "25.03 121.56" gives
                        // two parts, while "25.03,121.56" gives one part and is skipped.
                        String[] splitStr = latLng.split(" ");
                        if (splitStr.length != 2) continue;

                        float latitude;
                        float longitude;
                        try {
                            latitude = Float.parseFloat(splitStr[0]);
                            longitude = Float.parseFloat(splitStr[1]);
                        } catch (Exception e) {
                            continue;
                        }

                        // A group is added only after both coordinates have parsed, which keeps
                        // the two lists the same length.
                        LocationActivity.this.groupListModels.add(model);
                        latLngList.add(new LatLngModel(latitude, longitude));
                    }

                    runOnUiThread(() -> mapView.init());

                } catch (TokenExpireException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any other failure shows its message and closes the screen once the alert is
                    // acknowledged.
                    runOnUiThread(() -> SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, dialog -> {
                        dialog.dismiss();
                        finish();
                    }));
                } finally {
                    runOnUiThread(progressDialog::dismissWithAnimation);
                }
            }
        }.start();
    }
}
