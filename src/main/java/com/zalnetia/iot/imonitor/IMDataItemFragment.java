/*
 * Polls the data item values of one group every 3 seconds while the fragment is started, and shows
 * them in an adapter built by IMDataItemViewHolder. onStart shows a progress dialog and starts the
 * first fetch. Each fetch runs on a new thread, posts its result to the main thread, and schedules
 * the next fetch on the main-looper handler while the fragment is still started. onStop clears any
 * pending fetch. Results are dropped while a row is in edit mode, so polling never overwrites
 * typing. Search filters the current rows by name and opens SearchResultActivity for a result.
 */
package com.zalnetia.iot.imonitor;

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
import com.zalnetia.iot.base.VisibleEventFragment;
import com.zalnetia.iot.databinding.FragmentImDataItemBinding;
import com.zalnetia.iot.model.DataItemModel;
import com.zalnetia.iot.model.GroupListModel;
import com.zalnetia.iot.search.IMDataItemViewHolder;
import com.zalnetia.iot.search.SearchResultActivity;
import com.zalnetia.iot.util.AppUtil;
import com.zalnetia.iot.view.SearchDialog;

import java.util.ArrayList;
import java.util.List;

public class IMDataItemFragment extends VisibleEventFragment {

    /**
     * Delay in milliseconds between the end of one fetch and the start of the next.
     */
    private static final int API_FREQUENCY = 3000;

    /**
     * Holds only the pending poll, so removeCallbacksAndMessages(null) cancels exactly that.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private FragmentImDataItemBinding binding;
    private GroupListModel groupListModel;
    private List<String> dataItemIds;
    private IMDataItemAdapter adapter;
    private SweetAlertDialog progressDialog;

    public static IMDataItemFragment getInstance(GroupListModel groupListModel, ArrayList<String> dataItemIds) {
        IMDataItemFragment fragment = new IMDataItemFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("groupListModel", groupListModel);
        bundle.putSerializable("dataItemIds", dataItemIds);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentImDataItemBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() == null) return;

        groupListModel = (GroupListModel) getArguments().getSerializable("groupListModel");
        dataItemIds = (List<String>) getArguments().getSerializable("dataItemIds");

        adapter = new IMDataItemViewHolder(cxt)
                .init(binding.recyclerView,
                        binding.groupNameTv,
                        binding.locationTv,
                        binding.alertIv,
                        binding.alertTv,
                        binding.iconIv,
                        groupListModel);
        // The group's permission decides whether the adapter shows editing controls.
        adapter.setEditPermission(groupListModel.isEditPermission());

        // Pull-to-refresh is turned off because polling keeps the list current.
        binding.swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A progress dialog shows on every start. The first fetch's finally block dismisses it.
        progressDialog = SMethods.showProgressDialog(cxt);
        getDataItemList();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the pending poll; a fetch already running stops the chain itself, because
        // the fragment is no longer started then.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void clickSearch() {
        SearchDialog dialog = new SearchDialog(cxt);
        dialog.setOnSearchListener((keyword, position) -> search(keyword));
        dialog.show();
    }

    private void getDataItemList() {
        // Clears any scheduled poll first, so a call from onStart does not leave two poll chains
        // running.
        handler.removeCallbacksAndMessages(null);
        new Thread() {
            @Override
            public void run() {
                try {
                    List<DataItemModel> list = ApiPost.getDataItem(dataItemIds);
                    // The list is applied on the main thread because setList updates the
                    // RecyclerView.
                    mainLooperHandler.post(() -> {
                        // Skipped while editing, because a rebind would replace the editor's row
                        // and lose the typed text. The next poll tries again.
                        if (!adapter.isEditTyping()) adapter.setList(list);
                    });
                } catch (TokenExpireException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any other failure shows its message in an error alert.
                    mainLooperHandler.post(() ->
                            SMethods.showAlert(cxt, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null));
                } finally {
                    // Runs after success and after every error: it dismisses the progress dialog
                    // once and stops any refresh spinner.
                    mainLooperHandler.post(() -> {
                        if (progressDialog.isShowing()) progressDialog.dismissWithAnimation();
                        binding.swipeRefreshLayout.setRefreshing(false);
                    });
                    // poll again while the fragment stays started
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                        // The next fetch starts from the main looper and creates a fresh thread,
                        // so each cycle uses one thread. If a fetch takes 1 s, the next one starts
                        // about 4 s after the previous start.
                        handler.postDelayed(() -> getDataItemList(), API_FREQUENCY);
                    }
                }
            }
        }.start();
    }

    private void search(String keyword) {
        ArrayList<DataItemModel> list = new ArrayList<>(adapter.getList());
        // Backwards iteration keeps indexes valid while removing. The filtering runs on a copy, so
        // the adapter is untouched.
        for (int i = list.size() - 1; i >= 0; i--) {
            DataItemModel model = list.get(i);
            if (!AppUtil.containsIgnoreCase(model.getName(), keyword)) list.remove(i);
        }
        if (list.isEmpty()) {
            SMethods.showAlert(cxt, getString(R.string.CM_Error_NoData), SweetAlertDialog.NORMAL_TYPE, null);
            return;
        }
        // Opens the matches for a result with request code 6666. The 2 is passed as is.
        startActivityResult(SearchResultActivity.getInstance(cxt, 2, groupListModel, list), 6666);
    }

    /**
     * Polling is driven by onStart and onStop, so visibility changes need no work here.
     */
    @Override
    public void onVisible() {}
}
