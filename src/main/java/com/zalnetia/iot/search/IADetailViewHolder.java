/*
 * Binds one device's detail screen and relays a peer-to-peer session to it. `init` fills the
 * header views from the group and device models and shows each button or its hint depending on the
 * device type's access support. It also builds the data-item adapter: item clicks open a realtime
 * screen, and value edits are sent over the session as JSON. `setP2pListener` registers this
 * object for timeout, disconnect and message callbacks. Those callbacks post their work to the
 * main thread, where they update the adapter or end the session, and `onDestroy` unregisters them.
 * `pollingP2pStatus` reports status every five seconds until `stopP2pService` clears the polling
 * handler.
 */
package com.zalnetia.iot.search;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.os.HandlerCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.AppConstants;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.iaccess.IAP2pDataItemAdapter;
import com.zalnetia.iot.iaccess.IARealtimeActivity;
import com.zalnetia.iot.model.DeviceModel;
import com.zalnetia.iot.model.DeviceTypeModel;
import com.zalnetia.iot.model.GroupListModel;
import com.zalnetia.iot.model.IAccessSupportModel;
import com.zalnetia.iot.util.AppUtil;
import com.orhanobut.logger.Logger;
import com.p2p.P2pReadModel;
import com.p2p.SP2P;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IADetailViewHolder implements SP2P.OnConnectTimeoutListener,
        SP2P.OnDisconnectedListener, SP2P.OnReceivedMsgListener {

    private final Context context;
    private final String deviceId;
    private final SP2P p2p;
    private IAP2pDataItemAdapter adapter;
    private final String did;
    private final String initString;
    /**
     * Set only by `onDestroy`; each callback checks it before posting, but work already posted to
     * the main thread still runs.
     */
    private boolean isDestroyed;
    /**
     * Carries only the polling loop, so `stopP2pService` can clear it with
     * `removeCallbacksAndMessages(null)` without touching the callback work posted on
     * `mainLooperHandler`.
     */
    private final Handler handler = HandlerCompat.createAsync(Looper.getMainLooper());
    private final Handler mainLooperHandler = new Handler(Looper.getMainLooper());
    private OnActionListener onActionListener;

    public IADetailViewHolder(Context context, String deviceId, SP2P p2p, final String did, final String initString) {
        this.context = context;
        this.deviceId = deviceId;
        this.p2p = p2p;
        this.did = did;
        this.initString = initString;
    }

    /**
     * Must run before any session callback arrives, because `onTimeout` and `onReceiveMsg`
     * dereference `adapter` without a null check; the returned adapter is the same instance stored
     * in the field.
     */
    public IAP2pDataItemAdapter init(RecyclerView recyclerView, TextView nameView,
                                     TextView locationView, ImageView alarmIcon, TextView alarmText,
                                     ImageView imageAvatar, ImageView buttonDataItem, TextView hintDataItem,
                                     ImageView buttonViewer, TextView hintViewer,
                                     GroupListModel groupListModel, DeviceModel deviceModel) {
        final boolean isAlert = groupListModel.isAlert();
        nameView.setText(deviceModel.getName());
        alarmIcon.setImageResource(isAlert ? R.drawable.ic_alarm_red : R.drawable.ic_alarm_green);
        alarmText.setText(context.getString(isAlert ? R.string.CS_Hint_Alert : R.string.CS_Hint_NoAlert));

        boolean isSupportDataItem = false;
        boolean isSupportViewer = false;
        final DeviceTypeModel deviceTypeModel = deviceModel.getTypeInfo();
        // With no type info both flags stay false, so both hints are shown and both buttons are
        // hidden.
        if (deviceTypeModel != null) {
            final IAccessSupportModel accessSupportModel = deviceTypeModel.getAccessSupport();
            isSupportDataItem = accessSupportModel.isSupportDataItem();
            isSupportViewer = accessSupportModel.isSupportViewer();
        }

        if (isSupportDataItem) {
            buttonDataItem.setVisibility(View.VISIBLE);
            hintDataItem.setVisibility(View.GONE);
        } else {
            buttonDataItem.setVisibility(View.GONE);
            hintDataItem.setVisibility(View.VISIBLE);
        }

        if (isSupportViewer) {
            buttonViewer.setVisibility(View.VISIBLE);
            hintViewer.setVisibility(View.GONE);
        } else {
            buttonViewer.setVisibility(View.GONE);
            hintViewer.setVisibility(View.VISIBLE);
        }

        // Empty or null location shows the undefined text; "disable" and "WrongFormat" are matched
        // ignoring case, so "DISABLE" also maps to the disabled text, and any other value is shown
        // as stored.
        String location = deviceModel.getLocation();
        if (TextUtils.isEmpty(location)) {
            location = context.getString(R.string.CS_GD_DataItem_Gps_Undefined);
        } else if (location.equalsIgnoreCase("disable")) {
            location = context.getString(R.string.CS_GD_DataItem_Gps_Disable);
        } else if (location.equalsIgnoreCase("WrongFormat")) {
            location = context.getString(R.string.CS_GD_DataItem_Gps_Format);
        }
        locationView.setText(location);

        AppUtil.loadDevicePhoto(context, deviceModel.getImagePath(), imageAvatar);

        adapter = new IAP2pDataItemAdapter(context);
        adapter.setEditPermission(groupListModel.isEditPermission());
        // The click passes the session's `did` and `initString` with the item and its position, so
        // the realtime screen can reach the same device.
        adapter.setOnItemClickListener((dataItem, position) -> {
            final Intent intent = IARealtimeActivity.getInstance(context,
                    did, initString, dataItem, position);
            context.startActivity(intent);
        });
        // For an item named "temp" and value 25, this builds {"data":{"temp":[25 as encoded by its
        // type]},"ts":now} and sends it with message code 770; the progress dialog is dismissed
        // once `sendMsg` returns or the error alert has been shown, without waiting for a device
        // reply.
        adapter.setOnSetDataListener((dataItem, value) -> {
            final SweetAlertDialog dialog = SMethods.showProgressDialog(context);
            try {
                final JSONArray array = new JSONArray();
                ApiPost.putValueObjectToJson(array, dataItem.getType(), value);

                final JSONObject jsonData = new JSONObject();
                jsonData.put(dataItem.getName(), array);

                final JSONObject jsonContent = new JSONObject();
                jsonContent.put("data", jsonData);
                jsonContent.put("ts", AppConstants.FORMAT_TIME_TS.format(new Date()));
                Logger.json(jsonContent.toString());

                p2p.sendMsg(770, jsonContent.toString());
            } catch (Exception e) {
                e.printStackTrace();
                SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null);
            }
            dialog.dismissWithAnimation();
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    /**
     * The first run happens after five seconds, and each run re-posts itself, so the loop only
     * ends when `stopP2pService` clears `handler`; while the device is connected each tick reports
     * a null status, and every call to this method starts another loop.
     */
    public void pollingP2pStatus() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (p2p.isDeviceConnected()) {
                    setP2pStatus(null);
                }
                handler.postDelayed(this, 5000);
            }
        }, 5000);
    }

    /**
     * The listener is stored before registering, so the callbacks, which call it unconditionally,
     * find it set.
     */
    public void setP2pListener(final OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
        p2p.addOnConnectTimeoutListener(this);
        p2p.addOnDisconnectedListener(this);
        p2p.addOnReceivedMsgListener(this);
    }

    /**
     * Only detaches the callbacks; polling and the connection are ended separately by
     * `stopP2pService`.
     */
    public void onDestroy() {
        isDestroyed = true;
        p2p.removeOnConnectTimeoutListener(this);
        p2p.removeOnDisconnectedListener(this);
        p2p.removeOnReceivedMsgListener(this);
    }

    public void stopP2pService() {
        // Clearing the polling handler first means no queued poll is started after this point to
        // report again.
        handler.removeCallbacksAndMessages(null);
        if (p2p != null) {
            p2p.disconnect();
        }
        setP2pStatus(false);
    }

    /**
     * `status` is nullable: polling passes null while connected and `stopP2pService` passes false;
     * the network call runs on its own thread and failures are only printed.
     */
    public void setP2pStatus(final Boolean status) {
        new Thread() {
            @Override
            public void run() {
                try {
                    ApiPost.setP2pStatus(deviceId, status, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public interface OnActionListener {
        void onDismissProgress();

        void onFinish();
    }

    /**
     * Runs on the main thread: it closes the progress view, ends polling and the session, empties
     * the list, and finishes the screen only after the user dismisses the alert.
     */
    @Override
    public void onTimeout() {
        if (isDestroyed)
            return;
        mainLooperHandler.post(() -> {
            onActionListener.onDismissProgress();
            stopP2pService();
            adapter.setNoData();
            SMethods.showAlert(context,
                    context.getString(R.string.P2P_DD_Err_WaitReplyTimeout),
                    SweetAlertDialog.ERROR_TYPE, sweetAlertDialog -> {
                        sweetAlertDialog.dismiss();
                        onActionListener.onFinish();
                    });
        });
    }

    @Override
    public void onDisconnected(int errorCode) {
        if (isDestroyed)
            return;
        mainLooperHandler.post(() -> {
            onActionListener.onDismissProgress();
            stopP2pService();
            final String msg;
            // Codes -12 and -99 get their own messages; any other code is appended to the generic
            // text, for example -5 gives the disconnected text followed by "-5".
            if (errorCode == -12) {
                msg = context.getString(R.string.iAccessDisconnected);
            } else if (errorCode == -99) {
                msg = context.getString(R.string.P2P_DD_Err_StartP2PFailed);
            } else {
                msg = context.getString(R.string.deviceDisconnected) + errorCode;
            }
            SMethods.showAlert(context, msg, SweetAlertDialog.ERROR_TYPE, sweetAlertDialog -> {
                sweetAlertDialog.dismiss();
                onActionListener.onFinish();
            });
        });
    }

    @Override
    public void onReceiveMsg(List<P2pReadModel> models) {
        if (isDestroyed)
            return;
        mainLooperHandler.post(() -> {
            // Progress is dismissed before the empty check, so even an empty message batch ends
            // the waiting state.
            onActionListener.onDismissProgress();
            if (models.isEmpty()) return;
            for (P2pReadModel model : models) {
                final Map<String, List<Object>> data = model.getData();
                final List<String> error = model.getError();
                String ts = model.getTs();
                // A model lacking data or a timestamp is skipped entirely, including its error
                // list.
                if (data == null || data.isEmpty() || ts.isEmpty()) continue;
                for (String key : data.keySet()) {
                    final List<Object> objects = data.get(key);
                    if (objects == null || objects.isEmpty()) continue;
                    // If the timestamp fails to parse, the value is still shown with time 0.
                    long milliseconds = 0;
                    try {
                        milliseconds = AppConstants.FORMAT_TIME_TS.parse(ts).getTime();
                    } catch (ParseException ignored) {
                    }
                    // Only the first value of each key is displayed.
                    adapter.setValue(key, objects.get(0).toString(), milliseconds);
                }
                // Error names are applied after all values of the same model.
                for (String s : error) {
                    adapter.setError(s);
                }
            }
        });
    }
}
