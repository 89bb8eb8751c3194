/*
 * Shows the alarm messages of one group as a page fragment. Building the list, filling the header
 * and loading data are handed to IMAlarmMessageViewHolder, whose init returns the adapter.
 * getInstance puts the group and the data item ids into the arguments, and onViewCreated reads
 * them back and wires callbacks. Those callbacks let the helper start activities, write a chosen
 * time range into the two header labels, and ask for a reload. Data reloads each time onVisible
 * fires, and onActivityResult is passed on to the helper. Search filters the adapter's current
 * rows by name and opens SearchResultActivity with the matches.
 */
package com.zalnetia.iot.imonitor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.AppConstants;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.base.VisibleEventFragment;
import com.zalnetia.iot.databinding.FragmentImAlarmMessageBinding;
import com.zalnetia.iot.model.AlarmMessageModel;
import com.zalnetia.iot.model.GroupListModel;
import com.zalnetia.iot.search.IMAlarmMessageViewHolder;
import com.zalnetia.iot.search.SearchResultActivity;
import com.zalnetia.iot.util.AppUtil;
import com.zalnetia.iot.view.SearchDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IMAlarmMessageFragment extends VisibleEventFragment {

    private FragmentImAlarmMessageBinding binding;
    private GroupListModel groupListModel;
    private List<String> dataItemIds;

    private IMAlarmMessageViewHolder viewHolder;
    private IMAlarmMessageAdapter adapter;

    /**
     * Both values go into the arguments bundle, so they survive fragment recreation. The ArrayList
     * parameter type meets Bundle.putSerializable, which needs a Serializable value.
     */
    public static IMAlarmMessageFragment getInstance(GroupListModel groupListModel, ArrayList<String> dataItemIds) {
        IMAlarmMessageFragment fragment = new IMAlarmMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("groupListModel", groupListModel);
        bundle.putSerializable("dataItemIds", dataItemIds);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentImAlarmMessageBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getInstance always supplies arguments. Without them no helper or adapter is created.
        if (getArguments() == null) return;

        groupListModel = (GroupListModel) getArguments().getSerializable("groupListModel");
        // Unchecked cast. getInstance stored an ArrayList<String> under this key.
        dataItemIds = (List<String>) getArguments().getSerializable("dataItemIds");

        viewHolder = new IMAlarmMessageViewHolder(cxt);
        // The callbacks give the helper access to fragment-only features: launching for a result,
        // the header time labels, and the stored ids.
        viewHolder.setOnActionListener(new IMAlarmMessageViewHolder.OnActionListener() {
            @Override
            public void onStartActivityForResult(Intent intent, int requestCode) {
                // Launching through the fragment returns the result to onActivityResult below,
                // which hands it to the helper.
                startActivityResult(intent, requestCode);
            }

            @Override
            public void onSelectedTime(long startTimeMillis, long endTimeMillis) {
                // These times arrive in milliseconds, unlike the seconds in the alarm rows. They
                // use the same format as the rows.
                SimpleDateFormat df = AppConstants.FORMAT_TIME_SELECT;
                String startTimeStr = df.format(new Date(startTimeMillis));
                String endTimeStr = df.format(new Date(endTimeMillis));
                binding.startTimeTv.setText(startTimeStr);
                binding.endTimeTv.setText(endTimeStr);
            }

            @Override
            public void onLoadData() {
                // Reloads with the ids taken from the arguments.
                viewHolder.getData(dataItemIds);
            }
        });
        // The returned adapter is kept because search reads its current list.
        adapter = viewHolder.init(binding.recyclerView,
                binding.groupNameTv, binding.locationTv,
                binding.alertIv, binding.alertTv, binding.iconIv, binding.selectTimeIv, groupListModel);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the helper handles results of activities it launched through
        // onStartActivityForResult.
        viewHolder.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void clickSearch() {
        SearchDialog dialog = new SearchDialog(cxt);
        // The position reported by the dialog is ignored. Only the keyword filters.
        dialog.setOnSearchListener((keyword, position) -> search(keyword));
        dialog.show();
    }

    @Override
    public void onVisible() {
        // Refetches every time the page becomes visible, so switching back to this tab shows fresh
        // alarms.
        viewHolder.getData(dataItemIds);
    }

    private void search(String keyword) {
        // Filters a copy, so removing entries leaves the adapter's own list and the visible rows
        // unchanged.
        ArrayList<AlarmMessageModel> list = new ArrayList<>(adapter.getList());
        // Iterates backwards, so remove(i) only shifts entries already checked. For [A, B, C],
        // removing index 2 and then index 1 leaves A at index 0.
        for (int i = list.size() - 1; i >= 0; i--) {
            AlarmMessageModel model = list.get(i);
            if (!AppUtil.containsIgnoreCase(model.getName(), keyword)) list.remove(i);
        }
        // When nothing matches, an alert is shown and no activity opens.
        if (list.isEmpty()) {
            SMethods.showAlert(cxt, getString(R.string.CM_Error_NoData), SweetAlertDialog.NORMAL_TYPE, null);
            return;
        }
        // Opens the result screen with the group and the filtered list. The 4 is passed as is.
        startActivity(SearchResultActivity.getInstance(cxt, 4, groupListModel, list));
    }
}
