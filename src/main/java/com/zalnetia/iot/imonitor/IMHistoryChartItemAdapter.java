/*
 * Displays each chart series as a tappable label tinted with the series color when its entry in a
 * caller-supplied checked list is true, and gray otherwise. The checked list is shared with the
 * caller and indexed by the same positions as the adapter's list. A tap flips that entry in place,
 * then reports the position and new state to the listener.
 */
package com.zalnetia.iot.imonitor;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnetia.iot.R;
import com.zalnetia.iot.base.BaseAdapter;
import com.zalnetia.iot.model.HistoryChartItemModel;

import java.util.List;

public class IMHistoryChartItemAdapter extends BaseAdapter<HistoryChartItemModel, IMHistoryChartItemAdapter.ViewHolder> {
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, boolean isChecked);
    }

    /**
     * Held by reference, not copied, so toggles made here are visible to whoever passed it in; it
     * needs an entry for every row.
     */
    private final List<Boolean> checkedList;

    public IMHistoryChartItemAdapter(List<Boolean> checkedList) {
        this.checkedList = checkedList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_im_history_chart_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HistoryChartItemModel model = getList().get(position);
        holder.textView.setText(model.getName());
        int color = Color.GRAY;
        // Any failure here, such as a color string that Color.parseColor rejects or a missing
        // checked entry, leaves the tint gray.
        try {
            if (checkedList.get(position)) {
                color = Color.parseColor(model.getColor());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.textView.setBackgroundTintList(ColorStateList.valueOf(color));
        // The adapter does not rebind the row after toggling, so the tint changes only once the
        // row is bound again.
        holder.textView.setOnClickListener(v -> {
            boolean isChecked = !checkedList.get(position);
            checkedList.set(position, isChecked);
            if (this.listener != null) {
                this.listener.onItemClick(position, isChecked);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
        }
    }
}
