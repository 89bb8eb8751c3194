/*
 * Sets up the device group list and carries out the actions of its rows. The first `init` creates
 * an `IAGroupListAdapter` whose listener routes data-item and viewer clicks to `getP2pInfo`, info
 * clicks to the device info screen, and disconnect clicks through a confirmation to
 * `setP2pDisconnect`. The second `init` installs an adapter supplied by the caller instead.
 * Network calls run on new threads; their results, errors and the dismissal of the progress dialog
 * are posted to the main thread.
 */
package com.zalnetia.iot.search;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.activity.DeviceInfoActivity;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.api.TokenExpireException;
import com.zalnetia.iot.base.BaseAdapter;
import com.zalnetia.iot.iaccess.IADetailActivity;
import com.zalnetia.iot.iaccess.IAGroupListAdapter;
import com.zalnetia.iot.model.DeviceModel;
import com.zalnetia.iot.model.GroupListModel;
import com.zalnetia.iot.model.P2pInfoModel;
import com.evvimex.ControlActivity;

import java.util.List;

public class IAccessViewHolder {

    private final Context context;
    /**
     * Shared by both `init` overloads; `setP2pDisconnect` reads and rewrites its list, so one of
     * them must run first.
     */
    private BaseAdapter adapter;
    private final Handler mainLooperHandler = new Handler(Looper.getMainLooper());

    public IAccessViewHolder(final Context context) {
        this.context = context;
    }

    public IAGroupListAdapter init(RecyclerView recyclerView) {
        adapter = new IAGroupListAdapter(context);
        ((IAGroupListAdapter) adapter).setOnClickListener(new IAGroupListAdapter.OnItemClickListener() {
            @Override
            public void onDataItemClick(GroupListModel groupListModel, DeviceModel deviceModel) {
                getP2pInfo(groupListModel, deviceModel, false);
            }

            @Override
            public void onViewerClick(GroupListModel groupListModel, DeviceModel deviceModel) {
                getP2pInfo(groupListModel, deviceModel, true);
            }

            @Override
            public void onInfoClick(DeviceModel deviceModel) {
                String deviceId = deviceModel.getId();
                final Intent intent = DeviceInfoActivity.getInstance(context, 1, deviceId);
                context.startActivity(intent);
            }

            @Override
            public void onDisconnect(DeviceModel deviceModel) {
                // Devices without disconnect support get an error and no request is sent.
                if (!deviceModel.isSupportDisconnect()) {
                    SMethods.showAlert(context, context.getString(R.string.device_version_too_old), SweetAlertDialog.ERROR_TYPE, null);
                    return;
                }
                new AlertDialog.Builder(context)
                        .setMessage(R.string.sure_disconnect_device)
                        .setPositiveButton(R.string.ok, (dialog, which) -> setP2pDisconnect(deviceModel.getId()))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }

            @Override
            public void onError(String msg) {
                SMethods.showAlert(context, msg, SweetAlertDialog.ERROR_TYPE, null);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        return (IAGroupListAdapter) adapter;
    }

    /**
     * Unlike the other overload, this one adds a vertical divider and leaves listener wiring to
     * the caller.
     */
    public void init(RecyclerView recyclerView, BaseAdapter baseAdapter) {
        adapter = baseAdapter;
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Viewer clicks open the control screen directly; data-item clicks first test the function
     * mask, so mask 6 (binary 110) shows the warning while mask 7 opens the detail screen.
     */
    public void getP2pInfo(GroupListModel groupListModel, DeviceModel deviceModel, boolean viewerClick) {
        final SweetAlertDialog progressDialog = SMethods.showProgressDialog(context);
        new Thread() {
            @Override
            public void run() {
                try {
                    String deviceId = deviceModel.getId();
                    P2pInfoModel p2pInfoModel = ApiPost.getP2pInfo(context, deviceId);
                    // Posted before the `finally` dismissal, so on the main queue the screen is
                    // opened before the progress dialog closes.
                    mainLooperHandler.post(() -> {
                        final String did = p2pInfoModel.getDeviceId();
                        final String initString = p2pInfoModel.getInitialString();
                        if (viewerClick) {
                            final Intent intent = ControlActivity.getInstance(context,
                                    deviceId, did, initString);
                            context.startActivity(intent);
                        } else {
                            // Bit 0 of the function mask marks data item support
                            if ((p2pInfoModel.getLidFunMask() & 1) == 0) {
                                SMethods.showAlert(context, context.getString(R.string.P2P_GL_Hint_NoSupport),
                                        SweetAlertDialog.WARNING_TYPE, null);
                                return;
                            }
                            final Intent intent = IADetailActivity.getInstance(context,
                                    did, initString, groupListModel, deviceModel);
                            context.startActivity(intent);
                        }
                    });
                } catch (TokenExpireException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    mainLooperHandler.post(() -> SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null));
                } finally {
                    mainLooperHandler.post(progressDialog::dismissWithAnimation);
                }
            }
        }.start();
    }

    /**
     * Sends the disconnect, waits three seconds on the worker thread, then marks every device with
     * this id, in every group, with status 2 and clears its log before handing the same list back
     * to the adapter to refresh.
     */
    public void setP2pDisconnect(final String deviceId) {
        final SweetAlertDialog progressDialog = SMethods.showProgressDialog(context);
        new Thread() {
            @Override
            public void run() {
                try {
                    ApiPost.setP2pDisconnect(deviceId);
                    Thread.sleep(3000);
                    mainLooperHandler.post(() -> {
                        final List<GroupListModel> groupListModels = adapter.getList();
                        for (GroupListModel groupListModel : groupListModels) {
                            final List<DeviceModel> deviceModels = groupListModel.getDeviceModels();
                            // Groups without a device list are skipped rather than failing the
                            // update.
                            if (deviceModels == null) continue;
                            for (DeviceModel deviceModel : deviceModels) {
                                if (deviceModel.getId().equals(deviceId)) {
                                    deviceModel.setP2pStatus(2);
                                    deviceModel.setP2pLog(null);
                                }
                            }
                        }
                        adapter.setList(groupListModels);
                    });
                } catch (TokenExpireException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    mainLooperHandler.post(() -> SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null));
                } finally {
                    mainLooperHandler.post(progressDialog::dismissWithAnimation);
                }
            }
        }.start();
    }
}
