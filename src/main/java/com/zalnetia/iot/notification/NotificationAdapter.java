/*
 * Renders each NotificationModel in the BaseAdapter's list as one item_notification row. The row
 * shows a three-line content text (device name, message, and data item name with value), a
 * formatted time and the value on its own.
 */
package com.zalnetia.iot.notification;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnetia.iot.AppConstants;
import com.zalnetia.iot.R;
import com.zalnetia.iot.base.BaseAdapter;
import com.zalnetia.iot.model.NotificationModel;

import java.util.Date;

public class NotificationAdapter extends BaseAdapter<NotificationModel, NotificationAdapter.ViewHolder> {

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Rows read from getList() at bind time, so the row shows whatever list setList last
        // supplied.
        NotificationModel item = getList().get(position);
        holder.TV_NF_Content.setText(item.getDeviceName() + "\n" + item.getMsg() + "\n" + item.getDataItemName() + " : " + item.getValue());
        // The time is treated as seconds since the epoch and scaled to milliseconds. Using the
        // long literal keeps the product from overflowing int: 1700000000 × 1000L gives
        // 1700000000000.
        holder.TV_NF_Time.setText(AppConstants.FORMAT_DATE_TIME.format(new Date(item.getTime() * 1000L)));
        // The value appears both at the end of the content text and in this separate field.
        holder.TV_NF_Value.setText(item.getValue());
    }

    //*******************************************************************
    //    ViewHolder
    //*******************************************************************
    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * These views are looked up once per holder, so binding a recycled row never calls
         * findViewById.
         */
        private final TextView TV_NF_Content, TV_NF_Time, TV_NF_Value;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            TV_NF_Content = itemView.findViewById(R.id.TV_NF_Content);
            TV_NF_Time = itemView.findViewById(R.id.TV_NF_Time);
            TV_NF_Value = itemView.findViewById(R.id.TV_NF_Value);
        }
    }
}
