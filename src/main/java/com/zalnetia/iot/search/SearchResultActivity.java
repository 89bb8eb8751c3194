/*
 * Shows search results for one of eight page kinds on a single screen by building the matching
 * list view into containerLayout. A caller builds the Intent with a getInstance overload. That
 * call writes the page id, plus group, device and connection extras for some pages, into the
 * Intent, and stores the result list in the static data field. onCreate reads the page id, casts
 * the list to the type that page expects and calls one set...View method, which wires a view
 * holder and hands it the list. Activity results are forwarded to the alarm-message and
 * history-chart holders, and onDestroy releases the IA detail holder.
 */
package com.zalnetia.iot.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalnetia.iot.R;
import com.zalnetia.iot.base.BaseActivity;
import com.zalnetia.iot.databinding.ActivitySearchResultBinding;
import com.zalnetia.iot.device.DeviceListAdapter;
import com.zalnetia.iot.iaccess.IAP2pDataItemAdapter;
import com.zalnetia.iot.imonitor.IMDataItemAdapter;
import com.zalnetia.iot.imonitor.IMDeviceStatusAdapter;
import com.zalnetia.iot.main.MainActivity;
import com.zalnetia.iot.model.AlarmMessageModel;
import com.zalnetia.iot.model.DataItemModel;
import com.zalnetia.iot.model.DeviceModel;
import com.zalnetia.iot.model.DeviceStatusModel;
import com.zalnetia.iot.model.GroupListModel;
import com.zalnetia.iot.model.HistoryChartModel;
import com.zalnetia.iot.util.AppUtil;
import com.p2p.SP2P;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity<T> extends BaseActivity {
    /**
     * Page ids carried in the "searchPage" extra; each value selects one branch of the switch in
     * onCreate.
     */
    public static final int PAGE_IM_GROUP_LIST = 0;
    public static final int PAGE_IM_HISTORY_CHART = 1;
    public static final int PAGE_IM_DATA_ITEM = 2;
    public static final int PAGE_IM_DEVICE_STATUS = 3;
    public static final int PAGE_IM_ALARM_MESSAGE = 4;
    public static final int PAGE_DEVICES = 5;
    public static final int PAGE_IA_GROUP_LIST = 6;
    public static final int PAGE_IA_DETAIL = 7;
    /**
     * The result list travels through this static field rather than the Intent, so onCreate reads
     * whatever list the most recent getInstance call stored. Nothing here clears it.
     */
    private static ArrayList<?> data;
    /**
     * Read from MainActivity once, when the activity object is created, and used to tint the back
     * icon.
     */
    private final boolean isMonitor = MainActivity.isMonitor;
    private ActivitySearchResultBinding binding;
    private IMHistoryChartViewHolder imHistoryChartViewHolder;
    private IMAlarmMessageViewHolder imAlarmMessageViewHolder;
    /**
     * Kept so onDestroy can release it; it stays null on every other page.
     */
    IADetailViewHolder iaDetailViewHolder;

    /**
     * For pages that need only the list; the caller passes one of the PAGE_ constants.
     */
    public static Intent getInstance(Context context, int searchPage, ArrayList<?> itemList) {
        Intent intent = new Intent(context, SearchResultActivity.class);
        intent.putExtra("searchPage", searchPage);
        data = itemList;
        return intent;
    }

    /**
     * For pages whose branch in onCreate also reads a GroupListModel from the "group" extra.
     */
    public static Intent getInstance(Context context, int searchPage, GroupListModel model, ArrayList<?> itemList) {
        Intent intent = new Intent(context, SearchResultActivity.class);
        intent.putExtra("searchPage", searchPage);
        intent.putExtra("group", model);
        data = itemList;
        return intent;
    }

    /**
     * Always targets PAGE_IA_DETAIL. connectId is stored under the "deviceId" key, and onCreate
     * reads it back from that key as connectId.
     */
    public static Intent getInstance(Context context, GroupListModel group, DeviceModel device,
                                     ArrayList<DataItemModel> data, String connectId, String did, String initString) {
        Intent intent = new Intent(context, SearchResultActivity.class);
        intent.putExtra("searchPage", SearchResultActivity.PAGE_IA_DETAIL);
        intent.putExtra("group", group);
        intent.putExtra("device", device);
        SearchResultActivity.data = data;

        intent.putExtra("deviceId", connectId);
        intent.putExtra("did", did);
        intent.putExtra("initString", initString);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySearchResultBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.header.titleTv.setText(R.string.CM_Hint_Search);
        binding.header.backIv.setOnClickListener(v -> finish());
        binding.header.backIv.setImageTintList(AppUtil.getColorStateList(context, isMonitor));

        Intent intent = getIntent();
        // -1 is the fallback when no page id was passed; it matches no case, so only the header is
        // shown.
        int searchPage = intent.getIntExtra("searchPage", -1);
        // The list's element type is not checked here, so the getInstance caller must pass models
        // that match the chosen page.
        List<T> list = (List<T>) data;
        switch (searchPage) {
            case PAGE_IM_GROUP_LIST:
                setIMGroupListView((List<GroupListModel>) list);
                break;
            case PAGE_IM_HISTORY_CHART:
                setIMHistoryChartView((List<HistoryChartModel>) list);
                break;
            case PAGE_IM_DATA_ITEM:
                // getSerializableExtra returns null when no group was stored, and the set...View
                // methods for these pages read permissions from the group, so these pages need the
                // overload that takes a GroupListModel.
                GroupListModel dataItemGroup = (GroupListModel) intent.getSerializableExtra("group");
                setIMDataItemView(dataItemGroup, (List<DataItemModel>) list);
                break;
            case PAGE_IM_DEVICE_STATUS:
                GroupListModel deviceStatusGroup = (GroupListModel) intent.getSerializableExtra("group");
                setIMDeviceStatusView(deviceStatusGroup, (List<DeviceStatusModel>) list);
                break;
            case PAGE_IM_ALARM_MESSAGE:
                GroupListModel alarmGroup = (GroupListModel) intent.getSerializableExtra("group");
                setIMAlarmMessageView(alarmGroup, (List<AlarmMessageModel>) list);
                break;
            case PAGE_DEVICES:
                setDevicesView((List<DeviceModel>) list);
                break;
            case PAGE_IA_GROUP_LIST:
                setIAGroupListView((List<GroupListModel>) list);
                break;
            // The braces scope the local data variable, which shadows the static data field inside
            // this case.
            case PAGE_IA_DETAIL: {
                String connectId = intent.getStringExtra("deviceId");
                String did = intent.getStringExtra("did");
                String initString = intent.getStringExtra("initString");
                GroupListModel group = (GroupListModel) intent.getSerializableExtra("group");
                DeviceModel device = (DeviceModel) intent.getSerializableExtra("device");
                List<DataItemModel> data = (List<DataItemModel>) list;
                setIADetailView(group, device, data, connectId, did, initString);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the IA detail page creates this holder, so on other pages the release is skipped.
        if (iaDetailViewHolder != null) iaDetailViewHolder.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only one page is built per instance, so at most one of these holders is non-null. The
        // history-chart holder acts only on request code 4444 with RESULT_OK.
        if (imAlarmMessageViewHolder != null) {
            imAlarmMessageViewHolder.onActivityResult(requestCode, resultCode, data);
        }
        if (imHistoryChartViewHolder != null) {
            imHistoryChartViewHolder.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Like each set...View method, this adds its own view to containerLayout before wiring the
     * holder; only one of these methods runs per instance.
     */
    private void setIMGroupListView(List<GroupListModel> list) {
        RecyclerView rv = new RecyclerView(context);
        binding.containerLayout.addView(rv);

        new IMGroupListViewHolder(context)
                .init(rv)
                .setList(list);
    }

    private void setIMHistoryChartView(List<HistoryChartModel> list) {
        RecyclerView rv = new RecyclerView(context);
        binding.containerLayout.addView(rv);

        imHistoryChartViewHolder = new IMHistoryChartViewHolder(context);
        // The holder starts TimeIntervalActivity through startActivityResult, and the result
        // returns through onActivityResult above, which is why the holder is kept in a field.
        imHistoryChartViewHolder.setOnActionListener(this::startActivityResult);
        imHistoryChartViewHolder.init(rv)
                .setList(list);
    }

    private void setIMDataItemView(GroupListModel group, List<DataItemModel> list) {
        View view = View.inflate(context, R.layout.fragment_im_data_item, null);
        SwipeRefreshLayout srl = view.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh in the reused data-item layout is disabled on this screen.
        srl.setEnabled(false);
        TextView groupNameTv = view.findViewById(R.id.groupNameTv);
        TextView locationTv = view.findViewById(R.id.locationTv);
        ImageView iconIv = view.findViewById(R.id.iconIv);
        ImageView alertIv = view.findViewById(R.id.alertIv);
        TextView alertTv = view.findViewById(R.id.alertTv);
        RecyclerView rv = view.findViewById(R.id.recyclerView);
        binding.containerLayout.addView(view);

        IMDataItemViewHolder viewHolder = new IMDataItemViewHolder(context);
        // With a null listener, a successful value write closes the progress dialog but does not
        // trigger any follow-up.
        viewHolder.setOnActionListener(null);
        IMDataItemAdapter adapter = viewHolder.init(rv, groupNameTv, locationTv, alertIv, alertTv, iconIv, group);

        adapter.setEditPermission(group.isEditPermission());
        adapter.setList(list);
    }

    private void setIMDeviceStatusView(GroupListModel group, List<DeviceStatusModel> list) {
        RecyclerView rv = new RecyclerView(context);
        binding.containerLayout.addView(rv);

        IMDeviceStatusViewHolder viewHolder = new IMDeviceStatusViewHolder(context);
        IMDeviceStatusAdapter adapter = viewHolder.init(rv);

        // Info permission is taken from the group's flags.
        adapter.setInfoPermission(group.isInfoPermission());
        adapter.setList(list);
    }

    private void setIMAlarmMessageView(GroupListModel group, List<AlarmMessageModel> list) {
        View view = View.inflate(context, R.layout.fragment_im_alarm_message, null);
        RecyclerView rv = view.findViewById(R.id.recyclerView);

        TextView groupNameTv = view.findViewById(R.id.groupNameTv);
        TextView locationTv = view.findViewById(R.id.locationTv);
        ImageView alertIv = view.findViewById(R.id.alertIv);
        TextView alertTv = view.findViewById(R.id.alertTv);
        ImageView iconIv = view.findViewById(R.id.iconIv);
        ImageView selectTimeIv = view.findViewById(R.id.selectTimeIv);
        View timeSelectLayout = view.findViewById(R.id.timeSelectLayout);

        // The time-range row of the alarm layout is hidden on this screen.
        timeSelectLayout.setVisibility(View.GONE);
        binding.containerLayout.addView(view);

        imAlarmMessageViewHolder = new IMAlarmMessageViewHolder(context);
        // No listener is attached, so the holder gets no callback to this activity.
        imAlarmMessageViewHolder.setOnActionListener(null);
        imAlarmMessageViewHolder.init(rv, groupNameTv, locationTv, alertIv, alertTv, iconIv, selectTimeIv, group)
                .setList(list);
    }


    private void setIAGroupListView(List<GroupListModel> list) {
        RecyclerView rv = new RecyclerView(context);
        binding.containerLayout.addView(rv);

        new IAccessViewHolder(context)
                .init(rv)
                .setList(list);
    }

    private void setIADetailView(GroupListModel group, DeviceModel device, List<DataItemModel> list,
                                 String connectId, String did, String initString) {
        View view = View.inflate(context, R.layout.activity_ia_detail, null);
        // The detail layout's own header is hidden because this activity already shows a header
        // with a back button.
        view.findViewById(R.id.header).setVisibility(View.GONE);

        RecyclerView rv = view.findViewById(R.id.recyclerView);
        TextView deviceNameTv = view.findViewById(R.id.deviceNameTv);
        TextView locationTv = view.findViewById(R.id.locationTv);
        ImageView alertIv = view.findViewById(R.id.alertIv);
        TextView alertTv = view.findViewById(R.id.alertTv);
        ImageView iconIv = view.findViewById(R.id.iconIv);
        ImageView dataItemIv = view.findViewById(R.id.dataItemIv);
        TextView noDataItemTv = view.findViewById(R.id.noDataItemTv);
        ImageView viewerIv = view.findViewById(R.id.viewerIv);
        TextView noViewerTv = view.findViewById(R.id.noViewerTv);
        binding.containerLayout.addView(view);

        // The P2P object and the connection extras read in onCreate are handed to the holder
        // together.
        SP2P p2p = SP2P.getInstance();
        IADetailViewHolder viewHolder = new IADetailViewHolder(context, connectId, p2p, did, initString);
        IAP2pDataItemAdapter adapter = viewHolder.init(rv, deviceNameTv, locationTv,
                alertIv, alertTv, iconIv, dataItemIv, noDataItemTv, viewerIv, noViewerTv, group, device);
        viewHolder.pollingP2pStatus();
        // The holder's onFinish closes this search screen; onDismissProgress does nothing here.
        viewHolder.setP2pListener(new IADetailViewHolder.OnActionListener() {
            @Override
            public void onDismissProgress() {
            }

            @Override
            public void onFinish() {
                finish();
            }
        });
        // Stored so onDestroy can release the holder when the activity is destroyed.
        iaDetailViewHolder = viewHolder;

        adapter.setList(list);
    }

    private void setDevicesView(List<DeviceModel> list) {
        RecyclerView rv = new RecyclerView(context);
        binding.containerLayout.addView(rv);

        DeviceListViewHolder viewHolder = new DeviceListViewHolder(context);
        DeviceListAdapter adapter = viewHolder.init(rv);
        // Whatever the holder passes to its action callback goes straight to adapter.remove.
        viewHolder.setOnActionListener(adapter::remove);

        adapter.setList(list);
    }
}
