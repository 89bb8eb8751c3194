/*
 * Binds one history chart card per model, showing name, unit, start and end time, a line chart and
 * a grid of the chart's series. Alongside the model list it keeps a list of flags for each card,
 * parallel to that card's items, and sets all of them to true whenever a model is set. The chart
 * draws only the items whose flag is true. Tapping an item in the inner grid changes its flag
 * through the child adapter and rebinds the card, and the time icon reports the card position to
 * the registered listener.
 */
package com.zalnetia.iot.imonitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnetia.iot.AppConstants;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.STrend;
import com.zalnetia.iot.base.BaseAdapter;
import com.zalnetia.iot.model.HistoryChartItemModel;
import com.zalnetia.iot.model.HistoryChartModel;
import com.github.mikephil.charting.charts.LineChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IMHistoryChartAdapter extends BaseAdapter<HistoryChartModel, IMHistoryChartAdapter.ViewHolder> {
    private final int spanCount;
    private final SimpleDateFormat dateFormat = AppConstants.FORMAT_TIME_SELECT;
    private final Context context;
    private OnItemClickListener listener;
    /**
     * The outer index matches the card position and the inner index matches the item position;
     * setList and setItem keep it the same shape as the data.
     */
    private final List<List<Boolean>> displayChildChartList = new ArrayList<>();

    public IMHistoryChartAdapter(Context context) {
        this.context = context;
        this.spanCount = context.getResources().getInteger(R.integer.history_chart_span_count);
    }

    @Override
    public void setList(List<HistoryChartModel> list) {
        displayChildChartList.clear();
        for (HistoryChartModel model : list) {
            List<Boolean> booleanList = new ArrayList<>();
            for (HistoryChartItemModel ignored : model.getItems()) {
                booleanList.add(true);
            }
            displayChildChartList.add(booleanList);
        }
        super.setList(list);
    }

    /**
     * Replacing one card also resets its flags, so any series hidden before it was replaced is
     * shown again.
     */
    public void setItem(int position, HistoryChartModel model) {
        getList().set(position, model);
        List<Boolean> booleanList = new ArrayList<>();
        for (HistoryChartItemModel ignored : getList().get(position).getItems()) {
            booleanList.add(true);
        }
        displayChildChartList.set(position, booleanList);
        notifyItemChanged(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_im_history_chart, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HistoryChartModel model = getList().get(position);
        holder.nameTv.setText(model.getName());
        holder.unitTv.setText(model.getUnit());
        holder.startTimeTv.setText(dateFormat.format(new Date(model.getStartTime())));
        holder.endTimeTv.setText(dateFormat.format(new Date(model.getEndTime())));

        // The same flag list object is handed to the child adapter below, so both work on one
        // shared state.
        List<Boolean> booleans = displayChildChartList.get(position);
        List<HistoryChartItemModel> items = new ArrayList<>();
        for (int i = 0; i < booleans.size(); i++) {
            if (booleans.get(i))
                items.add(model.getItems().get(i));
        }
        updateTrend(holder.chartView, items);
        // Tapping the card clears any highlighted point on the chart.
        holder.root.setOnClickListener(v -> {
            holder.chartView.highlightValues(null);
        });

        holder.selectTimeIv.setVisibility(model.isHistoryEnable() ? View.VISIBLE : View.GONE);
        holder.selectTimeIv.setOnClickListener(v -> {
            // position is captured when the card binds, and notifyItemChanged rebinds the card,
            // which refreshes the captured value.
            if (listener != null) listener.onSelectTime(position);
        });
        // A new layout manager and child adapter are created on every bind, so the grid reflects
        // the current flags.
        holder.dataItemRv.setLayoutManager(new GridLayoutManager(context, spanCount));
        IMHistoryChartItemAdapter adapter = new IMHistoryChartItemAdapter(booleans);
        adapter.setList(model.getItems());
        // pos is the item index within this card; the whole card is rebound so the chart is
        // redrawn without the hidden series.
        adapter.setOnItemClickListener((pos, b) -> {
            displayChildChartList.get(position).set(pos, b);
            notifyItemChanged(position);
        });
        holder.dataItemRv.setAdapter(adapter);
    }

    /**
     * Any exception while drawing is only logged, and binding carries on.
     */
    private void updateTrend(LineChart chart, List<HistoryChartItemModel> list) {
        try {
            STrend st = new STrend(context, chart, R.color.colorOrange);
            st.UpdateTrend(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnItemClickListener {
        void onSelectTime(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final View root;
        private final TextView nameTv;
        private final TextView unitTv;
        private final LineChart chartView;
        private final TextView startTimeTv;
        private final TextView endTimeTv;
        private final ImageView selectTimeIv;
        private final RecyclerView dataItemRv;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            nameTv = itemView.findViewById(R.id.nameTv);
            unitTv = itemView.findViewById(R.id.unitTv);
            chartView = itemView.findViewById(R.id.chartView);
            startTimeTv = itemView.findViewById(R.id.startTimeTv);
            endTimeTv = itemView.findViewById(R.id.endTimeTv);
            selectTimeIv = itemView.findViewById(R.id.selectTimeIv);
            dataItemRv = itemView.findViewById(R.id.dataItemRv);
        }
    }
}
