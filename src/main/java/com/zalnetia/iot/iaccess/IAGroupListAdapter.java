/*
 * Lists the groups, each row showing a name, a photo, a location button and an expandable nested
 * list of the group's devices. Expanded rows are tracked by adapter position in expandPositions.
 * Toggling a row calls notifyItemChanged so it rebinds, and an expanded row gets a new
 * IADataItemAdapter with the group's permissions and device list. That nested adapter's type codes
 * are translated into this adapter's per-action callbacks, which add the group to data-item and
 * viewer clicks.
 */
package com.zalnetia.iot.iaccess;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnetia.iot.R;
import com.zalnetia.iot.activity.LocationActivity;
import com.zalnetia.iot.base.BaseAdapter;
import com.zalnetia.iot.model.DeviceModel;
import com.zalnetia.iot.model.GroupListModel;
import com.zalnetia.iot.util.AppUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class IAGroupListAdapter extends BaseAdapter<GroupListModel,
        IAGroupListAdapter.ViewHolder> {

    private final Context context;

    private OnItemClickListener listener;

    /**
     * Adapter positions of the expanded rows. A position appears at most once, because the click
     * handler removes it when present and adds it only when absent.
     */
    private final List<Integer> expandPositions = new ArrayList<>();

    public IAGroupListAdapter(Context context) {
        this.context = context;
    }

    public void setOnClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ia_group_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final GroupListModel item = getList().get(position);
        holder.groupNameTv.setText(item.getName());
        AppUtil.loadDevicePhoto(context, item.getImagePath(), holder.iconIv);

        // An empty location, or the value disable or WrongFormat in any case, greys the location
        // icon and clears its click handler. The handler must be cleared because holders are
        // recycled.
        final String location = item.getLocation();
        boolean isDisableLocation = TextUtils.isEmpty(location) ||
                location.equalsIgnoreCase("disable") ||
                location.equalsIgnoreCase("WrongFormat");
        if (isDisableLocation) {
            holder.locationIv.setImageTintList(ColorStateList.valueOf(Color.GRAY));
            holder.locationIv.setOnClickListener(null);
        } else {
            holder.locationIv.setImageTintList(AppUtil.getColorStateList(context, false));
            holder.locationIv.setOnClickListener(view -> {
                Intent intent = LocationActivity.getInstance(context, item.getId());
                context.startActivity(intent);
            });
        }

        holder.expandLayout.setOnClickListener(view -> {
            if (expandPositions.contains(position)) {
                // The cast selects List.remove(Object). Without it, remove(int) would treat the
                // position as an index into this list.
                expandPositions.remove((Integer) position);
            } else {
                expandPositions.add(position);
            }
            // Rebinding this one row is enough to show or hide its nested list and flip the arrow.
            notifyItemChanged(position);
        });

        boolean isExpand = expandPositions.contains(position);
        holder.expandIv.setImageResource(isExpand ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down);

        if (isExpand) {
            holder.recyclerView.setVisibility(View.VISIBLE);
            // Removes the earlier divider before adding a new one, so rebinding an expanded row
            // does not stack dividers.
            if (holder.recyclerView.getItemDecorationCount() > 0) {
                holder.recyclerView.removeItemDecorationAt(0);
            }
            holder.recyclerView.addItemDecoration(new DividerItemDecoration(context,
                    DividerItemDecoration.VERTICAL));
            // Each bind of an expanded row creates a new layout manager and nested adapter, so the
            // nested list reflects this group's current devices and permissions.
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
            IADataItemAdapter adapter = new IADataItemAdapter(context);
            adapter.setPermissions(item.isDataItemPermission(), item.isViewerPermission());
            adapter.setOnClickListener(new IADataItemAdapter.OnItemClickListener() {
                @Override
                public void onError(String message) {
                    if (listener == null) return;
                    listener.onError(message);
                }

                @Override
                public void onItemClick(int type, DeviceModel model) {
                    if (listener == null) return;
                    // Maps nested type codes 0 to 3 onto the data-item, viewer, info and
                    // disconnect callbacks; any other code is ignored.
                    switch (type) {
                        case 0:
                            listener.onDataItemClick(item, model);
                            break;
                        case 1:
                            listener.onViewerClick(item, model);
                            break;
                        case 2:
                            listener.onInfoClick(model);
                            break;
                        case 3:
                            listener.onDisconnect(model);
                            break;
                    }
                }
            });
            adapter.setList(item.getDeviceModels());
            holder.recyclerView.setAdapter(adapter);
        } else {
            // A collapsed row only hides the nested list; the adapter it had stays set on it.
            holder.recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * The data-item and viewer callbacks pass the parent group along with the device; info and
     * disconnect pass only the device.
     */
    public interface OnItemClickListener {
        void onError(String message);

        void onDataItemClick(GroupListModel item, DeviceModel model);

        void onViewerClick(GroupListModel item, DeviceModel model);

        void onInfoClick(DeviceModel model);

        void onDisconnect(DeviceModel model);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView groupNameTv;
        private final CircleImageView iconIv;
        private final RecyclerView recyclerView;
        private final ImageView locationIv;
        private final LinearLayout expandLayout;
        private final ImageView expandIv;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            iconIv = itemView.findViewById(R.id.iconIv);
            groupNameTv = itemView.findViewById(R.id.groupNameTv);
            recyclerView = itemView.findViewById(R.id.recyclerView);
            locationIv = itemView.findViewById(R.id.locationIv);
            expandLayout = itemView.findViewById(R.id.expandLayout);
            expandIv = itemView.findViewById(R.id.expandIv);
        }
    }
}
