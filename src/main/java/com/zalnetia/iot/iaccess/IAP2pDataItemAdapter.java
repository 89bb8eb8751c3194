/*
 * Shows a list of data items where each row is in one of four modes: a status message, a switch
 * for Boolean or Bit types, an inline editor, or a read-only value with an edit icon. setList
 * fills errorList and tsList, which are indexed like the model list, so setValue and setError can
 * find a row by name and rebind only that row. editTypingPosition marks the one row in edit mode;
 * the edit icon moves it, and Done or cancel clears it. Writes go out through OnSetDataListener,
 * and name taps go through OnItemClickListener with the row's last update time.
 */
package com.zalnetia.iot.iaccess;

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

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnetia.iot.R;
import com.zalnetia.iot.base.BaseAdapter;
import com.zalnetia.iot.imonitor.IMGroupDetailActivity;
import com.zalnetia.iot.main.MainActivity;
import com.zalnetia.iot.model.DataItemModel;
import com.zalnetia.iot.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class IAP2pDataItemAdapter extends BaseAdapter<DataItemModel,
        IAP2pDataItemAdapter.ViewHolder> {

    private final Context context;
    private final int nameTextColor;
    private final ColorStateList switchColorStateList;
    private OnItemClickListener onItemClickListener;
    private OnSetDataListener onSetDataListener;
    private boolean isEditPermission;
    /**
     * When true, every row shows the no-data message until the next setList clears it.
     */
    private boolean noData;
    /**
     * errorList and tsList run parallel to the model list, one entry per row at the same index, so
     * they must be rebuilt whenever the list is replaced.
     */
    private List<Boolean> errorList;
    private List<Long> tsList;
    /**
     * -1 means no row is being edited; at most one row can be in edit mode at a time.
     */
    private int editTypingPosition = -1;

    public IAP2pDataItemAdapter(Context context) {
        this.context = context;
        nameTextColor = context.getResources().getColor(R.color.colorGreen);
        // ColorStateList uses the first state set that matches, so a checked switch gets the theme
        // color and any other state gets gray.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{-android.R.attr.state_checked} // un-checked
        };
        int[] colors = new int[]{
                AppUtil.getThemeColor(context, MainActivity.isMonitor),
                context.getResources().getColor(R.color.gray),
                //灰
        };
        switchColorStateList = new ColorStateList(states, colors);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnSetDataListener(OnSetDataListener onSetDataListener) {
        this.onSetDataListener = onSetDataListener;
    }

    public void setEditPermission(boolean editPermission) {
        isEditPermission = editPermission;
        // A full rebind is needed because the enabled flag is read in every onBindViewHolder.
        notifyDataSetChanged();
    }

    @Override
    public void setList(List<DataItemModel> list) {
        // A new list always cancels an earlier setNoData.
        noData = false;
        errorList = new ArrayList<>();
        tsList = new ArrayList<>();
        // Each row starts with no error and a timestamp of 0 until setValue reports a real update.
        for (DataItemModel model : list) {
            errorList.add(false);
            tsList.add(0L);
        }
        super.setList(list);
    }

    public void setNoData() {
        this.noData = true;
        notifyDataSetChanged();
    }

    /**
     * Updates only the first row whose name matches and does nothing if no row matches. It also
     * clears that row's error flag, so a row marked by setError shows its value again.
     */
    public void setValue(String dataItemName, String value, long updateTime) {
        List<DataItemModel> list = getList();
        for (int i = 0; i < list.size(); i++) {
            DataItemModel model = list.get(i);
            if (model.getName().equals(dataItemName)) {
                model.setValue(value);
                tsList.set(i, updateTime);
                errorList.set(i, false);
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * The error flag set here stays until setValue for the same name or the next setList.
     */
    public void setError(String dataItemName) {
        List<DataItemModel> list = getList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName().equals(dataItemName)) {
                errorList.set(i, true);
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_im_data_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DataItemModel model = getList().get(position);
        final long updateTime = tsList.get(position);
        final boolean error = errorList.get(position);
        final String name = model.getName();
        final String value = model.getValue();
        final String type = model.getType();
        final Integer dotPosition = model.getDotPosition();
        // Controls are enabled only when edit permission is on and the item's read type is exactly
        // "RW".
        final boolean enabled = isEditPermission && "RW".equals(model.getReadType());

        holder.nameTv.setText(name);
        holder.nameTv.setTextColor(nameTextColor);
        // The underline marks the name as tappable only when a click listener is set.
        if (onItemClickListener == null) {
            holder.nameTv.setPaintFlags(0);
        } else {
            holder.nameTv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
        // updateTime is captured at bind time. setValue rebinds the row, so a click reports the
        // timestamp from the most recent update.
        holder.nameTv.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(model, updateTime);
            }
        });
        // Holders are reused, so all four mode layouts are hidden first and then one of them is
        // shown below.
        holder.editModeLayout.setVisibility(View.GONE);
        holder.switchModeLayout.setVisibility(View.GONE);
        holder.showModeLayout.setVisibility(View.GONE);
        holder.noDataLayout.setVisibility(View.GONE);
        holder.switchView.setTrackTintList(switchColorStateList);
        holder.noDataTv.setText(null);

        // The status cases are checked in a fixed order: invalid, then noData, then error. Each
        // one returns early and skips the control-visibility step at the end, which is harmless
        // because its mode layouts stay hidden.
        final boolean invalid = model.isInvalid();
        if (invalid) {
            holder.nameTv.setText(name);
            holder.nameTv.setPaintFlags(0);
            holder.nameTv.setOnClickListener(null);
            holder.noDataLayout.setVisibility(View.VISIBLE);
            holder.noDataTv.setText(R.string.invalid);
            return;
        }
        if (noData) {
            holder.nameTv.setText(name);
            holder.nameTv.setPaintFlags(0);
            holder.nameTv.setOnClickListener(null);
            holder.noDataLayout.setVisibility(View.VISIBLE);
            holder.noDataTv.setText(R.string.CS_GD_DataItem_Status_NoData);
            return;
        }
        if (error) {
            holder.nameTv.setText(name);
            holder.nameTv.setPaintFlags(0);
            holder.nameTv.setOnClickListener(null);
            holder.noDataLayout.setVisibility(View.VISIBLE);
            holder.noDataTv.setText(R.string.CS_GD_DI_Status_NetErr);
            return;
        }

        // A null value shows the no-data layout with the empty text set above.
        if (value == null) {
            holder.noDataLayout.setVisibility(View.VISIBLE);
        } else if (type.equalsIgnoreCase("Boolean") || type.equalsIgnoreCase("Bit")) {
            holder.switchModeLayout.setVisibility(View.VISIBLE);
            IMGroupDetailActivity.setEditValue(holder.switchValueTv, type, value, dotPosition);
            // Only "true" or "1" turn the switch on. Any other value, such as "0" or "false",
            // turns it off.
            boolean isOn = value.equals("true") || value.equals("1");
            // The old listener is removed before the switch is set in code, so the listener from a
            // previous bind does not fire and send a write that the user never made.
            if (holder.switchView.isChecked() != isOn) {
                holder.switchView.setOnCheckedChangeListener(null);
                holder.switchView.setChecked(isOn);
            }
            // A toggle updates the model at once and rebinds the row, then reports a Boolean to
            // OnSetDataListener.
            holder.switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                model.setValue(isChecked ? "true" : "false");
                notifyItemChanged(position);
                if (onSetDataListener != null) {
                    onSetDataListener.onSetData(model, isChecked);
                }
            });
        } else if (editTypingPosition == position) {
            holder.editModeLayout.setVisibility(View.VISIBLE);
            IMGroupDetailActivity.setEditValue(holder.editText, type, value, dotPosition);
            holder.editText.requestFocus();
            holder.editText.setOnEditorActionListener((v, actionId, event) -> {
                // Only the Done action is handled. If sendEditValue rejects the input, the editor
                // stays open with the typed text. Returning false lets the keyboard's default
                // handling go on.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String setValue = v.getText().toString().trim();
                    String minValue = model.getMinValue();
                    String maxValue = model.getMaxValue();
                    if (!IMGroupDetailActivity.sendEditValue(context, type, setValue,
                            dotPosition, minValue, maxValue)) return false;
                    // Clearing the position before notifyItemChanged makes the rebind show this
                    // row in show mode.
                    editTypingPosition = -1;
                    model.setValue(setValue);
                    notifyItemChanged(position);
                    if (onSetDataListener != null) {
                        // The editor reports its value as a String, while the switch reports a
                        // Boolean.
                        onSetDataListener.onSetData(model, setValue);
                    }
                }
                return false;
            });
            // Cancel hides the keyboard, drops the typed text and rebinds the row in show mode.
            holder.editCancelIv.setOnClickListener(v -> {
                AppUtil.hideKeyboard(context, holder.editText);
                editTypingPosition = -1;
                notifyItemChanged(position);
            });
        } else {
            holder.showModeLayout.setVisibility(View.VISIBLE);
            IMGroupDetailActivity.setEditValue(holder.showValueTv, type, value, dotPosition);
            holder.editIv.setOnClickListener(v -> {
                // The row that was in edit mode, if any, is rebound in show mode. editTypingPosition
                // now points at this row, so the editor opens on its next bind.
                int oldPosition = editTypingPosition;
                editTypingPosition = position;
                // For example, if row 2 is being edited and row 5's icon is tapped, oldPosition is
                // 2 and editTypingPosition becomes 5, so both rows rebind.
                if (oldPosition != -1 && oldPosition != position) notifyItemChanged(oldPosition);
                notifyItemChanged(position);
            });
        }

        // INVISIBLE rather than GONE keeps the layout's space when the item can't be edited.
        holder.switchView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        holder.editIv.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    public interface OnItemClickListener {
        void onItemClick(DataItemModel model, long updateTime);
    }

    public interface OnSetDataListener {
        /**
         * value is a Boolean when it comes from the switch and a String when it comes from the
         * editor.
         */
        void onSetData(DataItemModel model, Object value);
    }

    /**
     * Looks up each row's views once, so binds don't repeat the findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameTv;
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
        private final TextView noDataTv;

        private ViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.nameTv);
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
            noDataTv = itemView.findViewById(R.id.noDataTv);
        }
    }
}
