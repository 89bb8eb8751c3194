/*
 * Adapter for the detail table, with one row per time-value pair. Each row shows a time and the
 * value formatted like the detail screen's header value. A row stamped at or after the adapter's
 * "today" value shows only the time, and an earlier row shows the fuller date format. The activity
 * replaces rows with setList for real-time data and appends them with addList for history pages.
 */
package com.zalnetia.iot.imonitor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnetia.iot.AppConstants;
import com.zalnetia.iot.R;
import com.zalnetia.iot.base.BaseAdapter;
import com.zalnetia.iot.model.TimeValueModel;
import com.zalnetia.iot.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class IMDetailAdapter extends BaseAdapter<TimeValueModel, IMDetailAdapter.ViewHolder> {

    private final String type;
    private final Integer dotPosition;
    /**
     * Read once when the adapter is built, so rows are compared against that value for as long as
     * this adapter is used.
     */
    private final long todayTimeMillis;

    public IMDetailAdapter(String type, Integer dotPosition) {
        todayTimeMillis = AppUtil.getTodayTimeMillis();

        this.type = type;
        this.dotPosition = dotPosition;
        setList(new ArrayList<>());
    }

    /**
     * Appends to the current rows instead of replacing them; the activity clears the table itself
     * when a new range starts.
     */
    public void addList(List<TimeValueModel> list) {
        getList().addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_im_detail, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TimeValueModel timeValue = getList().get(position);
        // Times are stored in seconds and turned into milliseconds before they are compared and
        // formatted.
        long updateTimeMillis = timeValue.getTime() * 1000L;

        String timeStr;
        if (updateTimeMillis >= todayTimeMillis) {
            timeStr = AppConstants.FORMAT_TIME_ONLY.format(updateTimeMillis);
        } else {
            timeStr = AppConstants.FORMAT_TIME_SELECT.format(updateTimeMillis);
        }
        holder.updateTimeTv.setText(timeStr);
        IMGroupDetailActivity.setEditValue(holder.valueTv, type, timeValue.getValue(), dotPosition);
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
