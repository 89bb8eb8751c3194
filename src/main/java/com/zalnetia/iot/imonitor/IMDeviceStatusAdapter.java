/*
 * Adapter listing device status rows, each showing a data item's name, the name of its device and
 * an icon and label for the device's cloud status. An info icon on each row passes that row's
 * DeviceStatusModel to the listener set through setOnItemClickListener. The icon is only shown
 * when info permission has been granted through setInfoPermission.
 */
package com.zalnetia.iot.imonitor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnetia.iot.R;
import com.zalnetia.iot.base.BaseAdapter;
import com.zalnetia.iot.model.DataItemModel;
import com.zalnetia.iot.model.DeviceModel;
import com.zalnetia.iot.model.DeviceStatusModel;

public class IMDeviceStatusAdapter extends BaseAdapter<DeviceStatusModel, IMDeviceStatusAdapter.ViewHolder> {

    private OnItemClickListener listener;
    /**
     * Read only while a row is bound, so a change shows on rows bound after it; rows already on
     * screen keep the old visibility until they are rebound.
     */
    private boolean isInfoPermission;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setInfoPermission(boolean infoPermission) {
        isInfoPermission = infoPermission;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_im_device_status, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DeviceStatusModel deviceStatus = getList().get(position);
        DataItemModel dataItem = deviceStatus.getDataItem();
        DeviceModel device = deviceStatus.getDevice();

        holder.itemNameTv.setText(dataItem.getName());
        holder.deviceNameTv.setText(device.getName());

        //状态
        switch (device.getCloudStatus()) {
            case 0:
                holder.statusIv.setImageResource(R.drawable.ic_status_red);
                holder.statusTv.setText(R.string.offline);
                break;
            case 1:
            case 2:
                holder.statusIv.setImageResource(R.drawable.ic_status_green);
                holder.statusTv.setText(R.string.online);
                break;
            default:
                holder.statusIv.setImageResource(R.drawable.ic_status_orange);
                holder.statusTv.setText(R.string.CS_GD_DI_Status_NetErr);
                break;
        }

        // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not
        // permission is granted.
        holder.infoIv.setVisibility(isInfoPermission ? View.VISIBLE : View.INVISIBLE);
        // The listener is read when the icon is clicked, not when the row is bound. A listener set
        // after binding still receives clicks, and without one a click does nothing.
        holder.infoIv.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(deviceStatus);
            }
        });
    }

    public interface OnItemClickListener {

        void onItemClick(DeviceStatusModel deviceStatus);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView itemNameTv, deviceNameTv, statusTv;
        private final ImageView statusIv, infoIv;

        private ViewHolder(View itemView) {
            super(itemView);

            itemNameTv = itemView.findViewById(R.id.itemNameTv);
            deviceNameTv = itemView.findViewById(R.id.deviceNameTv);
            statusTv = itemView.findViewById(R.id.statusTv);
            statusIv = itemView.findViewById(R.id.statusIv);
            infoIv = itemView.findViewById(R.id.infoIv);
        }
    }
}
