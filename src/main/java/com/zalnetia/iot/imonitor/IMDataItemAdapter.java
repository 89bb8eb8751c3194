/*
 * Renders live data items. Each row has a connection status icon, an alarm icon, a name, and
 * exactly one of four value panels: no data, a switch for boolean or bit types, an inline editor,
 * or a read-only value with an edit button. At most one row is in edit mode at a time, tracked by
 * editTypingPosition, and isEditTyping lets the owner skip list refreshes while the user types.
 * Switch and editor changes are written into the model, the row is rebound, and the change is then
 * reported through OnSetDataListener, which is left to deliver it. Editing controls show only with
 * edit permission, read type "RW" and cloud status 2.
 */
package com.zalnetia.iot.imonitor;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnetia.iot.R;
import com.zalnetia.iot.base.BaseAdapter;
import com.zalnetia.iot.main.MainActivity;
import com.zalnetia.iot.model.DataItemModel;
import com.zalnetia.iot.util.AppUtil;

public class IMDataItemAdapter extends BaseAdapter<DataItemModel, IMDataItemAdapter.ViewHolder> {

    private final Context context;
    /**
     * Track tint for every switch: the theme colour when checked and gray otherwise. It is built
     * once in the constructor.
     */
    private final ColorStateList switchColorStateList;
    private OnItemClickListener onItemClickListener;
    private OnSetDataListener onSetDataListener;
    private boolean isEditPermission;

    /**
     * -1 means no row is being edited. Otherwise it is the adapter position of the single row that
     * shows the editor.
     */
    private int editTypingPosition = -1;

    public interface OnItemClickListener {
        void onItemClick(DataItemModel itemModel);
    }

    public interface OnSetDataListener {
        void onSetData(DataItemModel itemModel, Object value);
    }

    public IMDataItemAdapter(Context context) {
        this.context = context;
        // States pair with colours by index. A checked switch matches the first entry and takes
        // the theme colour, and an unchecked one matches the second and takes gray.
        int[][] state = {{android.R.attr.state_checked}, {-android.R.attr.state_checked}};
        int[] stateColor = {AppUtil.getThemeColor(context, MainActivity.isMonitor), context.getResources().getColor(R.color.gray)};
        this.switchColorStateList = new ColorStateList(state, stateColor);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnSetDataListener(OnSetDataListener listener) {
        onSetDataListener = listener;
    }

    /**
     * Rebinds every row because the permission decides whether each row shows its switch and edit
     * button.
     */
    public void setEditPermission(boolean editPermission) {
        this.isEditPermission = editPermission;
        notifyDataSetChanged();
    }

    public boolean isEditTyping() {
        return editTypingPosition != -1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_im_data_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DataItemModel item = (DataItemModel) getList().get(position);

        String name = item.getName();
        int cloudStatus = item.getCloudStatus();
        boolean isAlert = item.isAlert();
        String value = item.getValue();
        String type = item.getType();
        Integer dotPosition = item.getDotPosition();

        // Combined further down with the online check before any control is shown.
        boolean enableEditValue = isEditPermission && "RW".equals(item.getReadType());

        // Status 0 draws red, 1 and 2 draw green, and 3 or any other value draws orange.
        switch (cloudStatus) {
            case 0:
                holder.statusIv.setImageResource(R.drawable.ic_status_red);
                break;

            case 1:
            case 2:
                holder.statusIv.setImageResource(R.drawable.ic_status_green);
                break;

            case 3:
            default:
                holder.statusIv.setImageResource(R.drawable.ic_status_orange);
                break;
        }

        holder.alertIv.setImageResource(isAlert ? R.drawable.ic_alarm_red : R.drawable.ic_alarm_green);

        holder.nameTv.setText(name);
        // The name is underlined only when a click listener exists. setPaintFlags(0) clears every
        // paint flag, including an underline left by a recycled row.
        if (onItemClickListener == null) {
            holder.nameTv.setPaintFlags(0);
        } else {
            holder.nameTv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
        holder.nameTv.setOnClickListener(v -> {
            if (onItemClickListener != null) onItemClickListener.onItemClick(item);
        });

        // All four panels are hidden first, so a recycled row never keeps the previous item's
        // panel. Exactly one branch below makes one visible.
        holder.editModeLayout.setVisibility(View.GONE);
        holder.switchModeLayout.setVisibility(View.GONE);
        holder.showModeLayout.setVisibility(View.GONE);
        holder.noDataLayout.setVisibility(View.GONE);

        holder.switchView.setTrackTintList(switchColorStateList);
        // A null value is handled first, so the type checks below run only for non-null values.
        // They also need a non-null type.
        if (value == null) {
            holder.noDataLayout.setVisibility(View.VISIBLE);
        } else if (type.equalsIgnoreCase("Boolean") || type.equalsIgnoreCase("Bit")) {
            holder.switchModeLayout.setVisibility(View.VISIBLE);
            IMGroupDetailActivity.setEditValue(holder.switchValueTv, type, value, dotPosition);
            // Only "true" or "1" turns the switch on. The match is case-sensitive, so "TRUE" reads
            // as off.
            boolean isChecked = value.equals("true") || value.equals("1");
            // The old listener is removed before setChecked, so syncing a recycled row does not
            // fire the previous item's callback and send a value.
            if (holder.switchView.isChecked() != isChecked) {
                holder.switchView.setOnCheckedChangeListener(null);
                holder.switchView.setChecked(isChecked);
            }
            // Attached after syncing, so only user toggles reach it. The model stores the string
            // "true" or "false", while the listener receives a Boolean.
            holder.switchView.setOnCheckedChangeListener((buttonView, isChecked1) -> {
                item.setValue(isChecked1 ? "true" : "false");
                notifyItemChanged(position);
                if (onSetDataListener != null) onSetDataListener.onSetData(item, isChecked1);
            });
        } else if (editTypingPosition == position) {
            holder.editModeLayout.setVisibility(View.VISIBLE);
            IMGroupDetailActivity.setEditValue(holder.editText, type, value, dotPosition);
            // Focus goes to the field, so keyboard input lands in the row being edited.
            holder.editText.requestFocus();
            holder.editText.setOnEditorActionListener((v, actionId, event) -> {
                // Only the Done action commits. Returning false on every path leaves the event
                // unconsumed, so the keyboard's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String newValue = v.getText().toString().trim();
                    String minValue = item.getMinValue();
                    String maxValue = item.getMaxValue();
                    // no value or invalid value
                    if (!IMGroupDetailActivity.sendEditValue(context, type, newValue, dotPosition, minValue, maxValue))
                        return false;
                    // Edit mode is cleared before the row rebinds, so the row redraws as the
                    // display panel with the new value.
                    editTypingPosition = -1;
                    item.setValue(newValue);
                    notifyItemChanged(position);
                    if (onSetDataListener != null) onSetDataListener.onSetData(item, newValue);
                }
                return false;
            });
            // Cancel leaves the model value untouched and rebinds the row back to display mode.
            holder.editCancelIv.setOnClickListener(v -> {
                AppUtil.hideKeyboard(context, holder.editText);
                editTypingPosition = -1;
                notifyItemChanged(position);
            });
        } else {
            holder.showModeLayout.setVisibility(View.VISIBLE);
            IMGroupDetailActivity.setEditValue(holder.showValueTv, type, value, dotPosition);
            // Moves edit mode to this row. For example, while row 2 is editing, tapping edit on
            // row 5 sets editTypingPosition to 5 and rebinds rows 2 and 5.
            holder.editIv.setOnClickListener(v -> {
                int previousPosition = editTypingPosition;
                editTypingPosition = position;
                if (previousPosition != -1) notifyItemChanged(previousPosition);
                notifyItemChanged(position);
            });
        }

        // Only status 2 counts as online, even though status 1 also draws green.
        boolean isDeviceOnline = cloudStatus == 2;

        boolean enableEdit = enableEditValue && isDeviceOnline;
        // INVISIBLE keeps the controls' space in the layout, while editing is blocked whenever
        // permission, "RW" or online status is missing.
        holder.switchView.setVisibility(enableEdit ? View.VISIBLE : View.INVISIBLE);
        holder.editIv.setVisibility(enableEdit ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Caches all of the row's views once at inflation. The four FrameLayouts are the alternative
     * value panels switched in onBindViewHolder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameTv;
        private final ImageView statusIv;
        private final ImageView alertIv;
        private final FrameLayout editModeLayout;
        private final EditText editText;
        private final ImageView editCancelIv;
        private final FrameLayout switchModeLayout;
        private final TextView switchValueTv;
        private final SwitchCompat switchView;
        private final FrameLayout showModeLayout;
        private final TextView showValueTv;
        private final View editIv;
        private final FrameLayout noDataLayout;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.nameTv);
            statusIv = itemView.findViewById(R.id.statusIv);
            alertIv = itemView.findViewById(R.id.alertIv);
            editModeLayout = itemView.findViewById(R.id.editModeLayout);
            editText = itemView.findViewById(R.id.editText);
            editCancelIv = itemView.findViewById(R.id.editCancelIv);
            switchModeLayout = itemView.findViewById(R.id.switchModeLayout);
            switchValueTv = itemView.findViewById(R.id.switchValueTv);
            switchView = itemView.findViewById(R.id.switchView);
            showModeLayout = itemView.findViewById(R.id.showModeLayout);
            showValueTv = itemView.findViewById(R.id.showValueTv);
            editIv = itemView.findViewById(R.id.editIv);
            noDataLayout = itemView.findViewById(R.id.noDataLayout);
        }
    }
}
