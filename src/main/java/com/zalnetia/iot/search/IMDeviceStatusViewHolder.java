/*
 * Sets up a device-status list on a RecyclerView with vertical dividers and decides what a tap on
 * a row does. Rows whose device lid status is -3 or -4 show an invalid-lid alert and stay on this
 * screen. All other rows open DeviceInfoActivity for the device id taken from the row's data item.
 */
package com.zalnetia.iot.search;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.activity.DeviceInfoActivity;
import com.zalnetia.iot.imonitor.IMDeviceStatusAdapter;

public class IMDeviceStatusViewHolder {
    private final Context context;

    public IMDeviceStatusViewHolder(Context context) {
        this.context = context;
    }

    public IMDeviceStatusAdapter init(RecyclerView rv) {
        IMDeviceStatusAdapter adapter = new IMDeviceStatusAdapter();
        adapter.setOnItemClickListener(data -> {

            // A null lid status passes through, so only the two listed values block navigation.
            Integer level = data.getDevice().getLidStatus();
            if (level != null && (level == -3 || level == -4)) {
                SMethods.showAlert(context, context.getString(R.string.lidInvalid), SweetAlertDialog.NORMAL_TYPE, null);
                return;
            }

            // The device id is read from the row's data item, not from its device object.
            String deviceId = data.getDataItem().getDeviceId();
            Intent intent = DeviceInfoActivity.getInstance(context, 0, deviceId);
            context.startActivity(intent);
        });

        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setAdapter(adapter);
        rv.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        return adapter;
    }
}
