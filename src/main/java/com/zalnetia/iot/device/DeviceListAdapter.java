/*
 * Renders device rows for either the monitor or the access mode chosen at construction, each row
 * showing capability icons and one status control. The constructor builds the tint lists once from
 * that mode's theme color. onBindViewHolder reads the list held by BaseAdapter and picks
 * mode-specific flags from each DeviceModel and its type info. It resets views before showing the
 * right ones, because recycled rows keep their earlier state. User actions go out through
 * OnItemClickListener, and setEnabled writes a flag back into the model and rebinds that row.
 */
package com.zalnetia.iot.device;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnetia.iot.R;
import com.zalnetia.iot.base.BaseAdapter;
import com.zalnetia.iot.model.DeviceModel;
import com.zalnetia.iot.model.DeviceTypeModel;
import com.zalnetia.iot.model.IAccessSupportModel;
import com.zalnetia.iot.util.AppUtil;

public class DeviceListAdapter extends BaseAdapter<DeviceModel, DeviceListAdapter.ViewHolder> {
    private final Context context;
    private final ColorStateList colorStateList;
    private final ColorStateList switchColorStateList;
    /**
     * Chooses which flag set is read and written: the monitor flags when true, the access flags
     * when false.
     */
    private final boolean isMonitor;
    /**
     * May stay null; both callbacks check it before calling.
     */
    private OnItemClickListener listener;

    public DeviceListAdapter(Context context, boolean isMonitor) {
        this.context = context;
        this.isMonitor = isMonitor;
        this.colorStateList = AppUtil.getColorStateList(context, isMonitor);
        // The entry at index i in states is paired with the color at index i, so a checked switch
        // takes the theme color and an unchecked one takes gray.
        int[][] states = new int[][] {
                new int[]{ android.R.attr.state_checked},
                new int[]{-android.R.attr.state_checked}
        };

        int[] colors = new int[] {
                AppUtil.getThemeColor(context, isMonitor),
                context.getResources().getColor(R.color.gray)
        };

        this.switchColorStateList = new ColorStateList(states, colors);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Writes only the flag for the current mode; position must be a valid index into the list.
     * notifyItemChanged makes the row bind again, so the switch shows the new value.
     */
    public void setEnabled(int position, boolean enabled) {
        if (isMonitor) {
            getList().get(position).setMonitorEnabled(enabled);
        } else {
            getList().get(position).setAccessEnabled(enabled);
        }
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DeviceModel deviceModel = getList().get(position);
        String deviceId = deviceModel.getId();
        // Captures position and model at bind time, so a later shift in the list does not update
        // what this click reports.
        holder.moreIv.setOnClickListener(v -> {
            if (listener != null) listener.onMoreClick(position, deviceModel);
        });

        holder.dataItemIv.setImageTintList(colorStateList);
        holder.viewerIv.setImageTintList(colorStateList);
        holder.maintainIv.setImageTintList(colorStateList);
        holder.disableIv.setImageTintList(colorStateList);
        holder.switchView.setTrackTintList(switchColorStateList);
        // Detaches the previous row's listener first, so the setChecked call below on a recycled
        // view cannot report a change with a stale position or deviceId.
        holder.switchView.setOnCheckedChangeListener(null);
        AppUtil.loadDevicePhoto(context, deviceModel.getImagePath(), holder.iconIv);
        holder.deviceNameTv.setText(deviceModel.getName());
        holder.typeTv.setText(deviceModel.getTypeName());

        boolean isForbidden = isMonitor ? deviceModel.isMonitorForbidden() : deviceModel.isAccessForbidden();
        boolean isEnabled = isMonitor ? deviceModel.isMonitorEnabled() : deviceModel.isAccessEnabled();

        // All flags default to false, so a device with no type info shows "not supported" plus the
        // "no data item" label.
        boolean isSupported = false;
        boolean supportDataItem = false;
        boolean supportViewer = false;
        boolean supportMaintenance = false;
        DeviceTypeModel deviceTypeModel = deviceModel.getTypeInfo();
        if (deviceTypeModel != null) {
            if (isMonitor) {
                // In monitor mode, data item support simply mirrors general support, and viewer
                // and maintenance stay false.
                isSupported = deviceTypeModel.getMonitorSupport().isSupport();
                supportDataItem = isSupported;
            } else {
                isSupported = deviceTypeModel.getAccessSupport().isSupport();
                IAccessSupportModel accessSupport = deviceTypeModel.getAccessSupport();
                supportDataItem = accessSupport.isSupportDataItem();
                supportViewer = accessSupport.isSupportViewer();
                supportMaintenance = accessSupport.isSupportMaintenance();
            }
        }

        if (supportDataItem) {
            holder.dataItemIv.setVisibility(View.VISIBLE);
            holder.noDataItemTv.setVisibility(View.INVISIBLE);
        } else {
            holder.dataItemIv.setVisibility(View.INVISIBLE);
            holder.noDataItemTv.setVisibility(View.VISIBLE);
        }

        // Hides both viewer and maintenance pairs first. In monitor mode they stay hidden, showing
        // neither icon nor text; in access mode exactly one view of each pair is shown below.
        holder.viewerIv.setVisibility(View.INVISIBLE);
        holder.noViewerTv.setVisibility(View.INVISIBLE);
        holder.maintainIv.setVisibility(View.INVISIBLE);
        holder.noMaintainTv.setVisibility(View.INVISIBLE);

        if (!isMonitor) {
            if (supportViewer) {
                holder.viewerIv.setVisibility(View.VISIBLE);
                holder.noViewerTv.setVisibility(View.INVISIBLE);
            } else {
                holder.viewerIv.setVisibility(View.INVISIBLE);
                holder.noViewerTv.setVisibility(View.VISIBLE);
            }

            if (supportMaintenance) {
                holder.maintainIv.setVisibility(View.VISIBLE);
                holder.noMaintainTv.setVisibility(View.INVISIBLE);
            } else {
                holder.maintainIv.setVisibility(View.INVISIBLE);
                holder.noMaintainTv.setVisibility(View.VISIBLE);
            }
        }

        // Exactly one status view ends up visible, in this order of precedence: unsupported, then
        // forbidden, then the switch. For example, supported=true and forbidden=true shows only
        // disableIv.
        holder.notSupportTv.setVisibility(View.INVISIBLE);
        holder.disableIv.setVisibility(View.INVISIBLE);
        holder.switchView.setVisibility(View.INVISIBLE);

        if (!isSupported) {
            holder.notSupportTv.setVisibility(View.VISIBLE);
        } else if (isForbidden) {
            holder.disableIv.setVisibility(View.VISIBLE);
        } else {
            holder.switchView.setVisibility(View.VISIBLE);
            holder.switchView.setChecked(isEnabled);
            // Attached after setChecked, so restoring the state during binding reports nothing;
            // only a user toggle reaches onEnableChanged.
            holder.switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (listener != null) listener.onEnableChanged(position, deviceId, isChecked);
            });
        }
    }

    /**
     * Callbacks for the row's more button and for the enable switch; the host decides what each
     * action does.
     */
    public interface OnItemClickListener {
        void onMoreClick(int position, DeviceModel deviceModel);
        void onEnableChanged(int position, String deviceId, boolean isEnabled);
    }

    /**
     * Caches the row's child views, each looked up once when the row is inflated.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconIv;
        private final TextView deviceNameTv;
        private final TextView typeTv;
        private final ImageView dataItemIv;
        private final ImageView viewerIv;
        private final ImageView maintainIv;
        private final TextView noDataItemTv;
        private final TextView noViewerTv;
        private final TextView noMaintainTv;
        private final SwitchCompat switchView;
        private final ImageView disableIv;
        private final TextView notSupportTv;
        private final ImageView moreIv;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.iconIv = itemView.findViewById(R.id.iconIv);
            this.deviceNameTv = itemView.findViewById(R.id.deviceNameTv);
            this.typeTv = itemView.findViewById(R.id.typeTv);
            this.dataItemIv = itemView.findViewById(R.id.dataItemIv);
            this.viewerIv = itemView.findViewById(R.id.viewerIv);
            this.maintainIv = itemView.findViewById(R.id.maintainIv);
            this.noDataItemTv = itemView.findViewById(R.id.noDataItemTv);
            this.noViewerTv = itemView.findViewById(R.id.noViewerTv);
            this.noMaintainTv = itemView.findViewById(R.id.noMaintainTv);
            this.switchView = itemView.findViewById(R.id.switchView);
            this.disableIv = itemView.findViewById(R.id.disableIv);
            this.notSupportTv = itemView.findViewById(R.id.notSupportTv);
            this.moreIv = itemView.findViewById(R.id.moreIv);
        }
    }
}
