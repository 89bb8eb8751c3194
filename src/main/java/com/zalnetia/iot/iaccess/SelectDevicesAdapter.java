/*
 * Shows a checkbox per device, and every device starts checked. checkedMap, keyed by device id,
 * holds the selection. checkBoxes holds the CheckBox last bound at each position, so setChecked
 * and setAllChecked can update visible boxes directly without a rebind. getAllCheckedState sums up
 * the selection as all, none or mixed.
 */
package com.zalnetia.iot.iaccess;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnetia.iot.R;
import com.zalnetia.iot.base.BaseAdapter;
import com.zalnetia.iot.model.DeviceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectDevicesAdapter extends BaseAdapter<DeviceModel, SelectDevicesAdapter.ViewHolder> {

    private OnItemClickListener onItemClickListener;
    private final Map<String, Boolean> checkedMap = new HashMap<>();
    /**
     * Holds one slot per list position. A slot is null until that position is first bound.
     */
    private final List<CheckBox> checkBoxes = new ArrayList<>();

    @Override
    public void setList(List<DeviceModel> list) {
        // A new list resets the selection, and every id starts as checked. Rows with duplicate ids
        // share one map entry.
        checkedMap.clear();
        checkBoxes.clear();
        for (DeviceModel model : list) {
            checkedMap.put(model.getId(), true);
            checkBoxes.add(null);
        }
        super.setList(list);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setChecked(String id, boolean checked) {
        // Ids that are not in the current list are ignored.
        if (!checkedMap.containsKey(id)) return;
        checkedMap.put(id, checked);
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox == null) continue;
            // The tag holds the device id set in onBindViewHolder, so this matches boxes by device
            // rather than by position.
            if (!id.equals(checkBox.getTag())) continue;
            // Setting the box fires its change listener, which writes the map again and notifies
            // onItemClickListener.
            checkBox.setChecked(checked);
        }
    }

    public void setAllChecked(boolean checked) {
        for (String id : checkedMap.keySet()) {
            checkedMap.put(id, checked);
        }
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox == null) continue;
            checkBox.setChecked(checked);
        }
    }

    /**
     * Returns the live map, so callers see later changes.
     */
    public Map<String, Boolean> getCheckedMap() {
        return checkedMap;
    }

    /**
     * Returns true when all are checked, false when none are, and null when mixed. For example, 3
     * of 3 gives true, 0 of 3 gives false, and 1 of 3 gives null. An empty map gives true because
     * 0 equals its size.
     */
    public Boolean getAllCheckedState() {
        int count = 0;
        for (Boolean b : checkedMap.values()) {
            if (b) count++;
        }
        if (count == checkedMap.size()) return true;
        if (count == 0) return false;
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_select_device, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DeviceModel model = getList().get(position);
        String id = model.getId();
        // An id with no entry counts as unchecked.
        boolean checked = Boolean.TRUE.equals(checkedMap.get(id));

        checkBoxes.set(position, holder.checkBox);
        holder.checkBox.setTag(id);
        holder.checkBox.setText(model.getName());
        // The box is set before the new listener is attached, so the state restored during binding
        // is not reported as a user change through this bind's listener.
        holder.checkBox.setChecked(checked);
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            checkedMap.put(id, isChecked);
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(id, isChecked);
            }
        });
    }

    interface OnItemClickListener {
        void onItemClick(String id, boolean checked);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final CheckBox checkBox;

        private ViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBox);
            // Holders are kept out of the recycle pool, so a CheckBox recorded in checkBoxes is
            // not handed to another position.
            setIsRecyclable(false);
        }
    }
}
