/*
 * Shows the project's groups and their data items in a pull-to-refresh list, and lets the user
 * search them on the device. A worker thread fetches the list for the project stored in login
 * preferences. It then posts the result, any error alert and the spinner cleanup back through
 * mainLooperHandler. The search dialog offers two filters, which run over a copy of the adapter's
 * current list and open SearchResultActivity with the matches.
 */
package com.zalnetia.iot.main;

import android.content.Intent;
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
import com.zalnetia.iot.base.BaseFragment;
import com.zalnetia.iot.databinding.FragmentImGroupListBinding;
import com.zalnetia.iot.model.DataItemModel;
import com.zalnetia.iot.model.GroupListModel;
import com.zalnetia.iot.pref.LoginSharedPref;
import com.zalnetia.iot.search.IMGroupListViewHolder;
import com.zalnetia.iot.search.SearchResultActivity;
import com.zalnetia.iot.util.AppUtil;
import com.zalnetia.iot.view.SearchDialog;

import java.util.ArrayList;
import java.util.List;

public class IMGroupListFragment extends BaseFragment {

    private FragmentImGroupListBinding binding;
    private IMGroupListAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentImGroupListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view holder builds the adapter and attaches it. Both searches filter whatever list
        // the adapter holds, and only a successful load replaces that list.
        adapter = new IMGroupListViewHolder(cxt).init(binding.recyclerView);
        binding.swipeRefreshLayout.setOnRefreshListener(this::getGroupList);
        getGroupList();
    }

    @Override
    public void clickSearch() {
        new SearchDialog(cxt)
                .setSearchType(new String[]{getString(R.string.CS_Title_DataItem), getString(R.string.CS_Title_Group)})
                .setOnSearchListener((text, position) -> {
                    // Positions follow the order of the search-type array above: 0 searches data
                    // items and 1 searches groups. Any other position does nothing.
                    switch (position) {
                        case 0:
                            searchDataItem(text);
                            break;
                        case 1:
                            searchGroup(text);
                            break;
                    }
                }).show();
    }

    private void getGroupList() {
        // Shown on the main thread before the worker starts. The finally block dismisses it
        // whether the load succeeds or fails.
        SweetAlertDialog progressDialog = SMethods.showProgressDialog(cxt);
        new Thread() {
            @Override
            public void run() {
                try {
                    List<GroupListModel> list = ApiPost.getGroupAndDataItemList(LoginSharedPref.getProject(cxt));
                    mainLooperHandler.post(() -> adapter.setList(list));
                } catch (TokenExpireException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    mainLooperHandler.post(() -> SMethods.showAlert(cxt, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null));
                } finally {
                    // Queued after success, token expiry and other errors alike, so both the
                    // progress dialog and the refresh spinner are cleared after every attempt.
                    mainLooperHandler.post(() -> {
                        progressDialog.dismissWithAnimation();
                        binding.swipeRefreshLayout.setRefreshing(false);
                    });
                }
            }
        }.start();
    }

    private void searchGroup(String text) {
        // Filtering works on a copy, so the removals leave the adapter's own list untouched. The
        // loop walks from the end, so a removal only shifts entries already checked: with three
        // entries it checks i = 2, 1, 0, and removing index 1 moves only the entry that was at 2.
        ArrayList<GroupListModel> list = new ArrayList<>(adapter.getList());
        for (int i = list.size() - 1; i >= 0; i--) {
            GroupListModel model = list.get(i);
            String s = model.getName();
            if (!AppUtil.containsIgnoreCase(s, text)) {
                list.remove(i);
            }
        }
        // When nothing matches, a plain notice is shown and no screen opens.
        if (list.isEmpty()) {
            SMethods.showAlert(cxt, getString(R.string.CM_Error_NoData), SweetAlertDialog.NORMAL_TYPE, null);
            return;
        }
        // Passed with type 0, the same type searchDataItem passes, since both hand over group
        // models.
        Intent intent = SearchResultActivity.getInstance(cxt, 0, list);
        startActivity(intent);
    }

    private void searchDataItem(String text) {
        // A group is kept if at least one of its data items has a non-null name that matches the
        // text. A group is removed if its item list is null or empty, or if none of its items
        // match.
        ArrayList<GroupListModel> list = new ArrayList<>(adapter.getList());
        for (int i = list.size() - 1; i >= 0; i--) {
            GroupListModel model = list.get(i);
            boolean b = false;
            List<DataItemModel> dataItemModels = model.getDataItemModels();
            if (dataItemModels != null) {
                for (DataItemModel dataItemModel : dataItemModels) {
                    String s = dataItemModel.getName();
                    if (s != null && AppUtil.containsIgnoreCase(s, text)) {
                        b = true;
                        // Stops at the first matching item, because one hit is enough to keep the
                        // group.
                        break;
                    }
                }
            }
            if (!b) {
                list.remove(i);
            }
        }
        if (list.isEmpty()) {
            SMethods.showAlert(cxt, getString(R.string.CM_Error_NoData), SweetAlertDialog.NORMAL_TYPE, null);
            return;
        }
        Intent intent = SearchResultActivity.getInstance(cxt, 0, list);
        startActivity(intent);
    }
}
