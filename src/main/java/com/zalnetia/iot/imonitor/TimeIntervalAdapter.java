/*
 * Lists plain text labels and reports the tapped row's position to a listener;
 * TimeIntervalActivity uses that position to index its intervalTypes array.
 */
package com.zalnetia.iot.imonitor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnetia.iot.R;
import com.zalnetia.iot.base.BaseAdapter;

public class TimeIntervalAdapter extends BaseAdapter<String, TimeIntervalAdapter.ViewHolder> {
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_time_interval, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String name = getList().get(position);
        holder.textView.setText(name);
        // The position captured at bind time is what gets reported, and with no listener set a tap
        // does nothing.
        holder.textView.setOnClickListener(v -> {
            if (this.listener != null) {
                this.listener.onItemClick(position);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The row layout must contain a TextView with id textView, which serves as both the
            // label and the click target.
            textView = itemView.findViewById(R.id.textView);
        }
    }
}
