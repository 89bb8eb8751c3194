/*
 * Binds a group's header views and a list of data items, and handles taps and value writes coming
 * from that list. init fills the name, location, photo and alert views from a GroupListModel, then
 * setRecyclerView builds the adapter and wires its two callbacks. A tap on a row is routed by the
 * item's cloud status, and a set-data request goes to setDataItem. setDataItem performs the write
 * on a worker thread, then returns to the main thread through mainLooperHandler to close the
 * progress dialog and notify the optional OnActionListener.
 */
package com.zalnetia.iot.search;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.api.TokenExpireException;
import com.zalnetia.iot.imonitor.IMDataItemAdapter;
import com.zalnetia.iot.imonitor.IMDetailActivity;
import com.zalnetia.iot.model.GroupListModel;
import com.zalnetia.iot.util.AppUtil;

public class IMDataItemViewHolder {
    private final Context context;
    /**
     * Carries the outcome of the worker thread in setDataItem back to the main thread, where the
     * dialog and the listener are touched.
     */
    private final Handler mainLooperHandler = new Handler(Looper.getMainLooper());
    /**
     * Optional: setDataItem checks for null before calling it, so leaving it null only drops the
     * success notification.
     */
    private OnActionListener listener;

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public IMDataItemViewHolder(Context context) {
        this.context = context;
    }

    public IMDataItemAdapter init(RecyclerView rv, TextView groupNameTv, TextView locationTv,
                                  ImageView alertIv, TextView alertTv, ImageView iconIv,
                                  GroupListModel model) {
        groupNameTv.setText(model.getName());

        // A null or empty location shows the undefined label, and the markers "disable" and
        // "WrongFormat" are matched case-insensitively to their own labels. Any other text is
        // shown as given; for example, "wrongformat" becomes the format label.
        String location = model.getLocation();
        if (TextUtils.isEmpty(location)) {
            location = context.getString(R.string.CS_GD_DataItem_Gps_Undefined);
        } else if (location.equalsIgnoreCase("disable")) {
            location = context.getString(R.string.CS_GD_DataItem_Gps_Disable);
        } else if (location.equalsIgnoreCase("WrongFormat")) {
            location = context.getString(R.string.CS_GD_DataItem_Gps_Format);
        }
        locationTv.setText(location);

        AppUtil.loadDevicePhoto(context, model.getImagePath(), iconIv);

        alertIv.setImageResource(model.isAlert() ? R.drawable.ic_alarm_red : R.drawable.ic_alarm_green);
        alertTv.setText(context.getString(model.isAlert() ? R.string.CS_Hint_Alert : R.string.CS_Hint_NoAlert));

        return setRecyclerView(rv);
    }

    /**
     * Builds a new adapter on each call and returns it, so the caller can set permissions and the
     * list after the callbacks are wired.
     */
    public IMDataItemAdapter setRecyclerView(RecyclerView rv) {
        IMDataItemAdapter adapter = new IMDataItemAdapter(context);
        adapter.setOnItemClickListener(model -> {
            int status = model.getCloudStatus();
            // 0: offline, 1 and 2: reachable, anything else: network error
            switch (status) {
                case 0:
                    SMethods.showAlert(context, context.getString(R.string.offline),
                            0, null);
                    break;
                case 1:
                case 2:
                    Intent intent = IMDetailActivity.getInstance(context, model);
                    context.startActivity(intent);
                    break;
                default:
                    SMethods.showAlert(context, context.getString(R.string.CS_GD_DI_Status_NetErr),
                            3, null);
                    break;
            }
        });
        // Receives the edited value for a data item and passes the item's id and type to
        // setDataItem along with it.
        adapter.setOnSetDataListener((model, data) -> {
            String dataItemId = model.getId();
            String dataItemType = model.getType();
            setDataItem(dataItemId, dataItemType, data);
        });

        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setAdapter(adapter);
        rv.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        return adapter;
    }

    private void setDataItem(String id, String type, Object value) {
        // The progress dialog is opened on the calling thread before the worker starts, and each
        // branch below dismisses it through the main-thread handler.
        SweetAlertDialog dialog = SMethods.showProgressDialog(context);
        new Thread() {
            @Override
            public void run() {
                try {
                    ApiPost.setDataItemInfo(id, type, value);
                    // Waits 500 ms after a successful write before closing the dialog and
                    // reporting success.
                    sleep(500);
                    mainLooperHandler.post(() -> {
                        dialog.dismiss();
                        if (listener != null) listener.onSetDataSuccess();
                    });
                } catch (TokenExpireException e) {
                    e.printStackTrace();
                    mainLooperHandler.post(dialog::dismissWithAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                    mainLooperHandler.post(() -> {
                        SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null);
                        dialog.dismissWithAnimation();
                    });
                }
            }
        }.start();
    }

    public interface OnActionListener {
        void onSetDataSuccess();
    }
}
