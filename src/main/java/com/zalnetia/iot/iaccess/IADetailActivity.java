/*
 * Shows the detail screen for one device in a group: header actions, device info and a list of the
 * device's P2P data items. onCreate reads the did, init string, group and device from the Intent
 * built by getInstance. It hands the views to an IADetailViewHolder, which fills them and returns
 * the list adapter, then starts status polling and loads the data items. Loading runs on a
 * background thread, fills the adapter on the UI thread, and then connects the shared SP2P
 * instance unless it is already connected. The progress dialog opened by the load is closed on
 * errors, on an existing connection, or when the view holder calls onDismissProgress.
 */
package com.zalnetia.iot.iaccess;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.api.TokenExpireException;
import com.zalnetia.iot.base.BaseActivity;
import com.zalnetia.iot.databinding.ActivityIaDetailBinding;
import com.zalnetia.iot.model.DataItemModel;
import com.zalnetia.iot.model.DeviceModel;
import com.zalnetia.iot.model.GroupListModel;
import com.zalnetia.iot.notification.NotificationActivity;
import com.zalnetia.iot.search.IADetailViewHolder;
import com.zalnetia.iot.search.SearchResultActivity;
import com.zalnetia.iot.util.AppUtil;
import com.zalnetia.iot.view.SearchDialog;
import com.p2p.SP2P;

import java.util.ArrayList;
import java.util.List;

public class IADetailActivity extends BaseActivity {

    private String deviceId, did, initString;
    private GroupListModel groupListModel;
    private DeviceModel deviceModel;
    private final SP2P p2p = SP2P.getInstance();
    private IAP2pDataItemAdapter adapter;
    private SweetAlertDialog progressDialog;
    private IADetailViewHolder viewHolder;

    /**
     * Builds the launch Intent. The extra keys must match the ones read in onCreate, and the group
     * and device models are carried as Serializable extras.
     */
    public static Intent getInstance(Context context, String did, String initString,
                                     GroupListModel groupListModel, DeviceModel deviceModel) {
        Intent intent = new Intent(context, IADetailActivity.class);
        intent.putExtra("did", did);
        intent.putExtra("initString", initString);
        intent.putExtra("groupModel", groupListModel);
        intent.putExtra("deviceModel", deviceModel);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityIaDetailBinding binding = ActivityIaDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        final Intent intent = getIntent();
        did = intent.getStringExtra("did");
        initString = intent.getStringExtra("initString");
        groupListModel = (GroupListModel) intent.getSerializableExtra("groupModel");
        deviceModel = (DeviceModel) intent.getSerializableExtra("deviceModel");
        // The device model extra is required, because deviceId comes from it and is passed to the
        // view holder and to the data-item request.
        deviceId = deviceModel.getId();

        binding.header.titleTv.setText(R.string.P2P_DD_Header_Name);
        binding.header.backIv.setOnClickListener(view -> finish());

        binding.header.actionIv.setImageResource(R.drawable.notification);
        binding.header.actionIv.setOnClickListener(view ->
                startActivity(new Intent(context, NotificationActivity.class)));

        binding.header.searchIv.setVisibility(View.VISIBLE);
        binding.header.searchIv.setOnClickListener(view ->
                new SearchDialog(context).setOnSearchListener(
                        (keyWords, index) -> search(keyWords)).show());

        ColorStateList colorStateList = AppUtil.getColorStateList(context, false);
        binding.header.backIv.setImageTintList(colorStateList);
        binding.header.actionIv.setImageTintList(colorStateList);
        binding.header.searchIv.setImageTintList(colorStateList);

        // The view holder is given the same SP2P instance that connectP2pService uses, along with
        // the device id, did and init string.
        viewHolder = new IADetailViewHolder(context, deviceId, p2p, did, initString);
        adapter = viewHolder.init(binding.recyclerView, binding.deviceNameTv,
                binding.locationTv, binding.alertIv, binding.alertTv, binding.iconIv,
                binding.dataItemIv, binding.noDataItemTv, binding.viewerIv, binding.noViewerTv,
                groupListModel, deviceModel);
        viewHolder.pollingP2pStatus();

        // Runs after init, so the adapter already exists when the background load sets its list.
        getP2pDataItem();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is set again on every start. onDismissProgress closes the dialog opened by
        // getP2pDataItem, and onFinish closes this screen.
        viewHolder.setP2pListener(new IADetailViewHolder.OnActionListener() {
            @Override
            public void onDismissProgress() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismissWithAnimation();
                }
            }

            @Override
            public void onFinish() {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The P2P service is stopped before the holder's own cleanup runs.
        viewHolder.stopP2pService();
        viewHolder.onDestroy();
    }

    /**
     * The network request runs off the UI thread, and the adapter is updated through
     * runOnUiThread. The P2P connection starts only after the list has loaded. A token-expiry
     * failure only closes the dialog; any other failure also shows the exception message as an
     * error alert.
     */
    private void getP2pDataItem() {
        progressDialog = SMethods.showProgressDialog(context);

        new Thread() {
            @Override
            public void run() {
                try {
                    List<DataItemModel> list = ApiPost.getP2pDataItem(deviceId,
                            groupListModel.getDataItemIdList());
                    runOnUiThread(() -> adapter.setList(list));
                    connectP2pService(did, initString);
                } catch (TokenExpireException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> {
                        if (progressDialog != null) {
                            progressDialog.dismissWithAnimation();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> {
                        if (progressDialog != null) {
                            progressDialog.dismissWithAnimation();
                        }
                        SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null);
                    });
                }
            }
        }.start();
    }

    /**
     * If SP2P already reports a connection, the dialog is closed here and the holder is told it is
     * connected. Otherwise connect runs on a new thread, and the holder then gets the result of
     * isDeviceConnected.
     */
    private void connectP2pService(String did, String initString) {
        if (p2p.isDeviceConnected()) {
            runOnUiThread(() -> {
                if (progressDialog != null) {
                    progressDialog.dismissWithAnimation();
                }
            });
            viewHolder.setP2pStatus(true);
        } else {
            new Thread(() -> {
                // Each attempt passes the init string, the did and a new 10-character random
                // string.
                p2p.connect(initString, did, AppUtil.getRandomString(10));
                viewHolder.setP2pStatus(p2p.isDeviceConnected());
            }).start();
        }
    }

    /**
     * Filters a copy of the loaded list by name, ignoring case. It walks backward so that removing
     * index i does not shift elements still to be checked. For example, with names A, Ab and C and
     * the keyword "a", C is removed and A and Ab remain. An empty result shows a no-data alert
     * instead of opening the results screen.
     */
    private void search(String keyword) {
        ArrayList<DataItemModel> list = new ArrayList<>(adapter.getList());
        for (int i = list.size() - 1; i >= 0; i--) {
            DataItemModel model = list.get(i);
            if (!AppUtil.containsIgnoreCase(model.getName(), keyword)) {
                list.remove(i);
            }
        }

        if (list.isEmpty()) {
            SMethods.showAlert(context, getString(R.string.CM_Error_NoData),
                    0, null);
        } else {
            startActivity(SearchResultActivity.getInstance(context, groupListModel, deviceModel,
                    list, deviceId, did, initString));
        }
    }
}
