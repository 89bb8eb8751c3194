/*
 * Binds P2pLogModel entries into RecyclerView rows showing device name, user, operation, start and
 * end times, result and a delete icon. Device names come from a map the caller supplies. Operation
 * and result labels come from two string arrays loaded once in the constructor. Delete taps are
 * forwarded to an optional listener.
 */
package com.zalnetia.iot.iaccess;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnetia.iot.AppConstants;
import com.zalnetia.iot.R;
import com.zalnetia.iot.base.BaseAdapter;
import com.zalnetia.iot.model.P2pLogModel;

import java.util.Map;

public class ConnectionLogAdapter extends BaseAdapter<P2pLogModel, ConnectionLogAdapter.ViewHolder> {
    /**
     * Receives the bound position and the entry's id when a row's delete icon is tapped.
     */
    interface OnDeleteListener {
        void onDelete(int position, String id);
    }

    private final Context context;
    private final String[] connectionLogTypes;
    private final String[] connectionLogResults;
    private OnDeleteListener onDeleteListener;
    private Map<String, String> deviceIdNameMap;

    public ConnectionLogAdapter(Context context) {
        this.context = context;
        this.connectionLogTypes = context.getResources().getStringArray(R.array.connection_log_type);
        this.connectionLogResults = context.getResources().getStringArray(R.array.connection_log_result);
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.onDeleteListener = listener;
    }

    public void setDeviceIdNameMap(Map<String, String> map) {
        this.deviceIdNameMap = map;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_connection_log, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        P2pLogModel model = getList().get(position);
        final String id = model.getId();

        // deviceIdNameMap must be set before the first bind, and a device id absent from the map
        // yields null text.
        holder.deviceNameTv.setText(deviceIdNameMap.get(model.getDeviceId()));
        holder.userNameTv.setText(model.getUserName());

        int type = model.getType();
        // Types at or past the array length fall back to label 0. For example, type 7 with five
        // labels shows the first label.
        if (type >= connectionLogTypes.length) type = 0;
        holder.operationTv.setText(connectionLogTypes[type]);

        // The stored values are multiplied by 1000 before formatting, so they are treated as
        // seconds; 1000L keeps the product in long arithmetic.
        holder.startTimeTv.setText(String.format(context.getString(R.string.start_time_format), AppConstants.FORMAT_DATE_TIME.format(model.getStartTimeMillis() * 1000L)));
        holder.endTimeTv.setText(String.format(context.getString(R.string.end_time_format), AppConstants.FORMAT_DATE_TIME.format(model.getEndTimeMillis() * 1000L)));

        int result = model.getResult();
        // Same fallback as for the type: result codes past the end of the labels array show label
        // 0.
        if (result >= connectionLogResults.length) result = 0;
        holder.resultTv.setText(connectionLogResults[result]);

        // The click passes the position captured at this bind together with the row id; with no
        // listener set, the tap does nothing.
        holder.deleteIv.setOnClickListener(v -> {
            if (onDeleteListener != null)
                onDeleteListener.onDelete(position, id);
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView deviceNameTv;
        private final TextView userNameTv;
        private final TextView operationTv;
        private final TextView startTimeTv;
        private final TextView endTimeTv;
        private final TextView resultTv;
        private final ImageView deleteIv;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            deviceNameTv = itemView.findViewById(R.id.deviceNameTv);
            userNameTv = itemView.findViewById(R.id.userNameTv);
            operationTv = itemView.findViewById(R.id.operationTv);
            startTimeTv = itemView.findViewById(R.id.startTimeTv);
            endTimeTv = itemView.findViewById(R.id.endTimeTv);
            resultTv = itemView.findViewById(R.id.resultTv);
            deleteIv = itemView.findViewById(R.id.deleteIv);
        }
    }
}
