/*
 * Binds each group to a row showing its name, photo, alert state and a location button, and
 * reports row taps with the whole group model. The alert flag picks both a red or green icon and
 * the matching hint text. The location button is enabled only for a usable location string, and
 * then opens LocationActivity for the group's id through the adapter's context.
 */
package com.zalnetia.iot.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnetia.iot.R;
import com.zalnetia.iot.activity.LocationActivity;
import com.zalnetia.iot.base.BaseAdapter;
import com.zalnetia.iot.model.GroupListModel;
import com.zalnetia.iot.util.AppUtil;

import de.hdodenhof.circleimageview.CircleImageView;

public class IMGroupListAdapter extends BaseAdapter<GroupListModel, IMGroupListAdapter.ViewHolder> {
    /**
     * Used for strings, photo loading, tint colors and starting LocationActivity.
     */
    private final Context context;
    private OnItemClickListener listener;

    public IMGroupListAdapter(Context context) {
        this.context = context;
    }

    public interface OnItemClickListener {
        void onItemClick(GroupListModel model);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_im_group_list, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GroupListModel model = getList().get(position);
        String name = model.getName();
        String imagePath = model.getImagePath();
        boolean isAlert = model.isAlert();
        String location = model.getLocation();

        holder.groupNameTv.setText(name);
        holder.alertIv.setImageResource(isAlert ? R.drawable.ic_alarm_red : R.drawable.ic_alarm_green);
        holder.alertTv.setText(context.getString(isAlert ? R.string.CS_Hint_Alert : R.string.CS_Hint_NoAlert));

        AppUtil.loadDevicePhoto(context, imagePath, holder.iconIv);

        // Empty or null, "disable" and "WrongFormat" in any case all count as no location; for
        // example, "DISABLE" greys the button.
        boolean nullLocation = TextUtils.isEmpty(location)
                || location.equalsIgnoreCase("disable")
                || location.equalsIgnoreCase("WrongFormat");
        if (nullLocation) {
            holder.locationIv.setImageTintList(ColorStateList.valueOf(Color.GRAY));
            // Clearing the listener matters because recycled rows keep the click handler from the
            // group they showed before.
            holder.locationIv.setOnClickListener(null);
        } else {
            holder.locationIv.setImageTintList(AppUtil.getColorStateList(context, true));
            holder.locationIv.setOnClickListener(v -> {
                Intent intent = LocationActivity.getInstance(context, model.getId());
                context.startActivity(intent);
            });
        }

        // The model captured at bind time is passed back, so the listener receives the group
        // object itself rather than a position.
        holder.itemView.setOnClickListener(v -> {
            if (this.listener != null) {
                this.listener.onItemClick(model);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView groupNameTv; //分組名稱
        private final TextView alertTv; //警報狀態提示
        private final CircleImageView iconIv; //分組圖示
        /**
         * Tinted gray and made inert when the group has no usable location.
         */
        private final ImageView locationIv;
        private final ImageView alertIv; //警報狀態圖示

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            groupNameTv = itemView.findViewById(R.id.groupNameTv);
            alertTv = itemView.findViewById(R.id.alertTv);
            iconIv = itemView.findViewById(R.id.iconIv);
            alertIv = itemView.findViewById(R.id.alertIv);
            locationIv = itemView.findViewById(R.id.locationIv);
        }
    }
}
