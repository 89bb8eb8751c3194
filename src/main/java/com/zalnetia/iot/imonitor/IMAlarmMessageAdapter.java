/*
 * Binds each alarm message in the adapter's list to a row that shows its name, an optional message
 * line, start and end times, and start and end values. Model times are multiplied by 1000 before
 * formatting, so they are read as seconds. A zero time or a null value shows a placeholder string
 * that is read once from the context at construction. ViewHolder caches the six text views, so
 * binding only sets text and visibility.
 */
package com.zalnetia.iot.imonitor;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnetia.iot.AppConstants;
import com.zalnetia.iot.R;
import com.zalnetia.iot.base.BaseAdapter;
import com.zalnetia.iot.model.AlarmMessageModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IMAlarmMessageAdapter extends BaseAdapter<AlarmMessageModel, IMAlarmMessageAdapter.ViewHolder> {

    /**
     * Shown in place of any missing time or value. It is resolved in the constructor, so binding
     * does no resource lookup.
     */
    private final String noDataString;
    /**
     * Shared formatter from AppConstants. It is used only inside onBindViewHolder, which
     * RecyclerView calls on the main thread.
     */
    private final SimpleDateFormat dateFormat = AppConstants.FORMAT_TIME_SELECT;

    public IMAlarmMessageAdapter(Context cxt) {
        this.noDataString = cxt.getString(R.string.CM_Error_NoData);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_im_alarm_message, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AlarmMessageModel model = (AlarmMessageModel) getList().get(position);

        // Model times are in seconds. For example, 90 becomes 90000 ms. The 1000L forces long
        // arithmetic, and a zero stays zero and is caught below as "no data".
        long startTimeMillis = model.getStartTimeMillis() * 1000L;
        long endTimeMillis = model.getEndTimeMillis() * 1000L;
        String startValue = model.getStartValue();
        String endValue = model.getEndValue();
        String plainMsg = model.getMsg();

        holder.nameTv.setText(model.getName());
        holder.contentTv.setText(plainMsg);
        // Hides the message line when the text is null or empty, so the row does not keep a blank
        // line.
        holder.contentTv.setVisibility(TextUtils.isEmpty(plainMsg) ? View.GONE : View.VISIBLE);
        holder.startTimeTv.setText(startTimeMillis == 0 ? noDataString : dateFormat.format(new Date(startTimeMillis)));
        holder.endTimeTv.setText(endTimeMillis == 0 ? noDataString : dateFormat.format(new Date(endTimeMillis)));
        // Only null triggers the placeholder. An empty value string is shown as empty text.
        holder.startValueTv.setText(startValue == null ? noDataString : startValue);
        holder.endValueTv.setText(endValue == null ? noDataString : endValue);
    }

    /**
     * Looks up each row's text views once, when the row is inflated, so rebinding a recycled row
     * avoids findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameTv;
        private final TextView contentTv;
        private final TextView endTimeTv;
        private final TextView endValueTv;
        private final TextView startTimeTv;
        private final TextView startValueTv;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.nameTv);
            contentTv = itemView.findViewById(R.id.contentTv);
            endTimeTv = itemView.findViewById(R.id.endTimeTv);
            endValueTv = itemView.findViewById(R.id.endValueTv);
            startTimeTv = itemView.findViewById(R.id.startTimeTv);
            startValueTv = itemView.findViewById(R.id.startValueTv);
        }
    }
}
