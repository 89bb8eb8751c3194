/*
 * Wires a device RecyclerView to a DeviceListAdapter and a reused bottom-sheet menu for duplicate,
 * edit and delete. init must run first, because it builds the sheet and adapter that the click
 * handlers and background tasks use. A "more" click stores the chosen position and item in fields
 * that the menu actions read later. Enable/disable and delete requests run on background threads.
 * Their results, error alerts and dialog dismissals are posted to the main looper, and a
 * successful delete is reported to the OnActionListener with the stored position.
 */
package com.zalnetia.iot.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.api.TokenExpireException;
import com.zalnetia.iot.device.AddDeviceActivity;
import com.zalnetia.iot.device.DeviceListAdapter;
import com.zalnetia.iot.main.MainActivity;
import com.zalnetia.iot.model.DeviceModel;
import com.zalnetia.iot.model.DeviceTypeModel;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class DeviceListViewHolder {
    /**
     * The static flag is read once when this object is created; later changes to
     * MainActivity.isMonitor do not affect it. The same value goes to the adapter and to each
     * enable request.
     */
    private final boolean isMonitor = MainActivity.isMonitor;
    private final Context context;
    /**
     * Posts work to the UI thread, because context is a plain Context and offers no runOnUiThread.
     */
    private final Handler mainLooperHandler = new Handler(Looper.getMainLooper());

    private DeviceListAdapter adapter;
    private BottomSheetDialog bottomSheetDialog;
    private TextView deviceSettingTitleTv;

    /**
     * Set by onMoreClick and read by the menu actions, so each action applies to the item whose
     * menu was opened most recently.
     */
    private int selectedItemPosition;
    private DeviceModel selectedItem;
    /**
     * This must be set before a delete can succeed, because deleteDevice calls onDelete on it.
     */
    private OnActionListener onActionListener;

    public DeviceListViewHolder(Context context) {
        this.context = context;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    public DeviceListAdapter init(RecyclerView recyclerView) {
        // The sheet is built first, since onMoreClick uses bottomSheetDialog and
        // deviceSettingTitleTv.
        initDeviceSettingView();

        adapter = new DeviceListAdapter(context, isMonitor);
        adapter.setOnItemClickListener(new DeviceListAdapter.OnItemClickListener() {
            @Override
            public void onEnableChanged(int position, String deviceId, boolean isEnabled) {
                // The adapter already shows the new switch state. enableDevice only reverts it if
                // the request fails.
                enableDevice(position, deviceId, isEnabled);
            }

            @Override
            public void onMoreClick(int position, DeviceModel item) {
                selectedItemPosition = position;
                selectedItem = item;

                // A single sheet is reused, so its title is reset to the selected device before
                // every show.
                deviceSettingTitleTv.setText(item.getName());
                bottomSheetDialog.show();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        return adapter;
    }

    //*****************************************************************//
    //*             裝置設定選單 (複製 / 編輯 / 刪除)                    *//
    //*****************************************************************//
    private void initDeviceSettingView() {
        bottomSheetDialog = new BottomSheetDialog(context);
        View view = View.inflate(context, R.layout.dialog_device_setting, null);
        deviceSettingTitleTv = view.findViewById(R.id.titleTv);
        bottomSheetDialog.setContentView(view);

        view.findViewById(R.id.duplicateTv).setOnClickListener(v -> {
            bottomSheetDialog.dismiss();

            DeviceTypeModel typeInfo = selectedItem.getTypeInfo();
            // A device without type info is duplicated with type id 0.
            int typeId = typeInfo == null ? 0 : typeInfo.getId();
            Intent intent = AddDeviceActivity.getInstanceDuplicate(
                    context,
                    selectedItem.getName(),
                    typeId,
                    selectedItem.getHwId(),
                    selectedItem.getDesc1(),
                    selectedItem.getDesc2(),
                    selectedItem.getDesc3(),
                    selectedItem.getLinkedDevices()
            );
            context.startActivity(intent);
        });

        view.findViewById(R.id.editTv).setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            Intent intent = AddDeviceActivity.getInstanceEdit(context, selectedItem);
            context.startActivity(intent);
        });

        view.findViewById(R.id.deleteTv).setOnClickListener(v -> {
            bottomSheetDialog.dismiss();

            // The delete runs only when the positive button is pressed; cancel just closes the
            // prompt.
            new AlertDialog.Builder(context)
                    .setMessage(R.string.sure_want_to_delete)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, (d, w) -> deleteDevice())
                    .show();
        });
    }

    //*****************************************************************//
    //*             Enable/Disable Device from Server                 *//
    //*****************************************************************//
    private void enableDevice(int position, String deviceId, boolean isEnabled) {
        SweetAlertDialog pDialog = SMethods.showProgressDialog(context);
        new Thread() {
            @Override
            public void run() {
                try {
                    // Nothing is done on success, because the row already shows the requested
                    // state.
                    ApiPost.enableDevice(deviceId, isMonitor, isEnabled);
                } catch (TokenExpireException e) {
                    // An expired token is only logged. The switch keeps its new state and no alert
                    // is shown.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    mainLooperHandler.post(() -> {
                        // This restores the state from before the toggle. For example, if the user
                        // turns a device on (isEnabled true) and the request fails, the row is set
                        // back to false.
                        adapter.setEnabled(position, !isEnabled);
                        SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null);
                    });
                } finally {
                    // Being in finally, this dismissal is queued after any error Runnable posted
                    // above.
                    mainLooperHandler.post(pDialog::dismissWithAnimation);
                }
            }
        }.start();
    }

    //*****************************************************************//
    //*             Delete Device from Server                         *//
    //*****************************************************************//
    private void deleteDevice() {
        SweetAlertDialog pDialog = SMethods.showProgressDialog(context);
        new Thread() {
            @Override
            public void run() {
                try {
                    // The id comes from the item stored by the last onMoreClick.
                    ApiPost.deleteDevice(selectedItem.getId());
                    mainLooperHandler.post(() -> {
                        // The dialog is closed before the owner is told which position to remove.
                        pDialog.dismiss();
                        onActionListener.onDelete(selectedItemPosition);
                    });
                } catch (TokenExpireException e) {
                    // An expired token is only logged: no alert, and the listener is not called.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    mainLooperHandler.post(() -> SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null));
                } finally {
                    // This runs whether the delete succeeded or failed, so the dialog is also
                    // dismissed on the error path.
                    mainLooperHandler.post(pDialog::dismissWithAnimation);
                }
            }
        }.start();
    }

    /**
     * Implemented by the owner of the list. onDelete receives the adapter position saved when the
     * device's menu was opened.
     */
    public interface OnActionListener {
        void onDelete(int position);
    }
}
