/*
 * Binds linked devices to rows showing three text fields: name, manufacturer and model. The list
 * storage comes from BaseAdapter, and the rows have no click handling.
 */
package com.zalnetia.iot.device;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnetia.iot.R;
import com.zalnetia.iot.base.BaseAdapter;
import com.zalnetia.iot.model.LinkedDeviceModel;

public class LinkedDeviceAdapter extends BaseAdapter<LinkedDeviceModel, LinkedDeviceAdapter.ViewHolder> {

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_linked_device, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LinkedDeviceModel model = getList().get(position);
        holder.deviceNameTv.setText(model.getName());
        holder.manufacturerTv.setText(model.getManufacturer());
        // The view named for device type is filled from getModel(), not from any type field.
        holder.deviceTypeTv.setText(model.getModel());
    }

    /**
     * Holds the three text views, each looked up once when the row is inflated.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView deviceNameTv;
        private final TextView manufacturerTv;
        private final TextView deviceTypeTv;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.deviceNameTv = itemView.findViewById(R.id.deviceNameTv);
            this.manufacturerTv = itemView.findViewById(R.id.manufacturerTv);
            this.deviceTypeTv = itemView.findViewById(R.id.deviceTypeTv);
        }
    }
}
