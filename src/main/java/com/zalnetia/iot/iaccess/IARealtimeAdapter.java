/*
 * Lists time/value pairs. Each time shows as a bare time if it falls at or after the start of
 * today, or in a fuller format if it is older. Each value is formatted by type and dotPosition
 * through setEditValue.
 */
package com.zalnetia.iot.iaccess;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnetia.iot.AppConstants;
import com.zalnetia.iot.R;
import com.zalnetia.iot.base.BaseAdapter;
import com.zalnetia.iot.imonitor.IMGroupDetailActivity;
import com.zalnetia.iot.model.TimeValueModel;
import com.zalnetia.iot.util.AppUtil;

public class IARealtimeAdapter extends BaseAdapter<TimeValueModel, IARealtimeAdapter.ViewHolder> {

    private final String type;
    private final Integer dotPosition;
    /**
     * Captured once when the adapter is built, so the today cut-off does not move if the screen
     * stays open past midnight.
     */
    private final long todayTimeMillis = AppUtil.getTodayTimeMillis();

    public IARealtimeAdapter(String type, Integer dotPosition) {
        this.type = type;
        this.dotPosition = dotPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_im_detail, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TimeValueModel model = getList().get(position);
        // Times are stored in seconds, so they are scaled to milliseconds for comparing and
        // formatting, for example 12 becomes 12000.
        long time = model.getTime() * 1000L;
        String dateTime;
        if (time >= todayTimeMillis) {
            dateTime = AppConstants.FORMAT_TIME_ONLY.format(time);
        } else {
            dateTime = AppConstants.FORMAT_TIME_SELECT.format(time);
        }
        holder.updateTimeTv.setText(dateTime);
        IMGroupDetailActivity.setEditValue(holder.valueTv, type, model.getValue(), dotPosition);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView updateTimeTv, valueTv;

        private ViewHolder(View itemView) {
            super(itemView);
            updateTimeTv = itemView.findViewById(R.id.updateTimeTv);
            valueTv = itemView.findViewById(R.id.valueTv);
        }
    }
}
