/*
 * Binds each DeviceModel of a group to a row that shows its name, type, a status icon and text,
 * the last connection's user and operation, and data-item and viewer icons. The LID status is
 * checked first and then the P2P status. checkError repeats these rules when a row is tapped, to
 * decide whether the action may go ahead. The permission flags from setPermissions and the
 * listener from setOnClickListener are read when a row is bound and again inside the click
 * lambdas. Each click is reported to the listener with a type code: 0 for data item, 1 for viewer,
 * 2 for info and 3 for disconnect.
 */
package com.zalnetia.iot.iaccess;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnetia.iot.MemberDataController;
import com.zalnetia.iot.R;
import com.zalnetia.iot.base.BaseAdapter;
import com.zalnetia.iot.model.DeviceModel;
import com.zalnetia.iot.model.DeviceTypeModel;
import com.zalnetia.iot.model.IAccessSupportModel;
import com.zalnetia.iot.model.P2pLogModel;

import java.util.List;

public class IADataItemAdapter extends BaseAdapter<DeviceModel,
        IADataItemAdapter.ViewHolder> {

    /**
     * Used to read the string resources for error messages and the connection log labels.
     */
    private final Context context;

    private OnItemClickListener listener;

    /**
     * Group-level permissions, both false until setPermissions is called. Together with each
     * device's own LID support flags, they set the icon alpha and decide whether checkError lets a
     * click through.
     */
    private boolean isDataItemPermission, isViewerPermission;

    /**
     * Labels indexed by P2pLogModel.getType() in onBindViewHolder. They are loaded once, in the
     * constructor.
     */
    private final String[] connectionLogTypes;

    public IADataItemAdapter(Context context) {
        this.context = context;
        connectionLogTypes = context.getResources().getStringArray(R.array.connection_log_type);
    }

    public void setOnClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds every row, because the permissions change the icon alpha and click results of rows
     * already on screen.
     */
    public void setPermissions(boolean isDataItemPermission, boolean isViewerPermission) {
        this.isDataItemPermission = isDataItemPermission;
        this.isViewerPermission = isViewerPermission;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ia_group_device, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DeviceModel model = getList().get(position);
        holder.itemNameTv.setText(model.getName());
        // The name is underlined only when there is a listener to receive the click. The underline
        // flag is cleared otherwise because holders are recycled.
        if (listener == null) {
            holder.itemNameTv.setPaintFlags(holder.itemNameTv.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        } else {
            holder.itemNameTv.setPaintFlags(holder.itemNameTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        holder.typeTv.setText(model.getTypeName());
        // Type support decides whether each icon appears at all, while the LID flags only set its
        // alpha and feed checkError. With no typeInfo, both icons are hidden and both placeholder
        // texts are shown.
        DeviceTypeModel typeInfo = model.getTypeInfo();
        boolean lidSupportDataItem = model.isLidSupportDataItem();
        boolean lidSupportViewer = model.isLidSupportViewer();
        boolean supportDataItem = false, supportViewer = false;
        if (typeInfo != null) {
            IAccessSupportModel accessSupport = typeInfo.getAccessSupport();
            supportDataItem = accessSupport.isSupportDataItem();
            supportViewer = accessSupport.isSupportViewer();
        }

        // A LID status of -3 or -4 overrides the P2P status: the row shows the orange icon and the
        // lidInvalid text whatever p2pStatus is. A null status counts as valid.
        boolean isLidInvalid = false;
        Integer status = model.getLidStatus();
        if (status != null && (status == -3 || status == -4)) {
            isLidInvalid = true;
        }

        int p2pStatus = model.getP2pStatus();
        final List<String> dataItemIdList = model.getDataItemIdList();
        int statusText;
        if (isLidInvalid) {
            holder.statusIv.setImageResource(R.drawable.ic_status_orange);
            statusText = R.string.lidInvalid;
        } else {
            // Status values with no case of their own fall through to offline. For example, a
            // status of 1 shows the red icon and the offline text.
            switch (p2pStatus) {
                case 0: //尚未派發P2P機組
                    holder.statusIv.setImageResource(R.drawable.ic_status_grey);
                    statusText = R.string.not_activated;
                    break;
                case 2: //可連接
                    holder.statusIv.setImageResource(R.drawable.ic_status_green);
                    statusText = R.string.online_standby;
                    break;
                case 3: //已連接
                    holder.statusIv.setImageResource(R.drawable.ic_status_blue);
                    statusText = R.string.online_using;
                    break;
                case -1: //LID 不支援P2P
                    holder.statusIv.setImageResource(R.drawable.ic_status_red);
                    statusText = R.string.P2P_GL_Hint_NoSupport;
                    break;
                case -2: //離線
                default:
                    holder.statusIv.setImageResource(R.drawable.ic_status_red);
                    statusText = R.string.offline;
                    break;
            }
        }

        holder.statusTv.setText(statusText);

        // The disconnect icon needs both a listener and an admin user; any other combination hides
        // it.
        holder.disconnectIv.setVisibility(listener == null || !MemberDataController.isUserAdmin() ?
                View.GONE : View.VISIBLE);

        P2pLogModel p2pLog = model.getP2pLog();
        // The last connection's user and operation show only when the log status is 1 and the
        // device is not in status 2. For example, p2pStatus 3 with log status 1 shows them, but
        // p2pStatus 2 hides them.
        if (p2pStatus != 2 && p2pLog != null && p2pLog.getStatus() == 1) {
            holder.connectionInfoLayout.setVisibility(View.VISIBLE);
            holder.userNameTv.setText(p2pLog.getUserName());
            int logType = p2pLog.getType();
            // Log types past the end of the label array fall back to the first label. For example,
            // with 4 labels, type 6 shows connectionLogTypes[0].
            if (logType >= connectionLogTypes.length) {
                logType = 0;
            }
            holder.operationTv.setText(connectionLogTypes[logType]);
        } else {
            holder.connectionInfoLayout.setVisibility(View.GONE);
        }

        // Type support swaps between the icon and its placeholder text. Both branches set both
        // views because holders are recycled.
        if (supportDataItem) {
            holder.dataItemIv.setVisibility(View.VISIBLE);
            holder.noDataItemTv.setVisibility(View.GONE);
        } else {
            holder.dataItemIv.setVisibility(View.GONE);
            holder.noDataItemTv.setVisibility(View.VISIBLE);
        }

        if (supportViewer) {
            holder.viewerIv.setVisibility(View.VISIBLE);
            holder.noViewerTv.setVisibility(View.GONE);
        } else {
            holder.viewerIv.setVisibility(View.GONE);
            holder.noViewerTv.setVisibility(View.VISIBLE);
        }

        if (isLidInvalid) {
            holder.dataItemIv.setAlpha(0.5f);
            holder.viewerIv.setAlpha(0.5f);
        } else {
            // Any status other than 2 or 3 dims both icons to half alpha, and so does a missing
            // group permission or missing LID support. For example, status 3 with permission and
            // support gives full alpha. Dimmed icons still take clicks, and checkError then
            // reports the reason.
            boolean isOffline = p2pStatus != 2 && p2pStatus != 3;
            holder.dataItemIv.setAlpha(isOffline || !isDataItemPermission ||
                    !lidSupportDataItem ? 0.5f : 1.0f);
            holder.viewerIv.setAlpha(isOffline || !isViewerPermission ||
                    !lidSupportViewer ? 0.5f : 1.0f);
        }

        // For the data-item click, a null or empty id list is reported before any status check, so
        // a device with no data items shows no_dataItem even when offline. The id list and LID
        // flags come from this bind, while the permission field is read when the click happens.
        holder.itemNameTv.setOnClickListener(view -> {
            if (listener == null) return;
            if (dataItemIdList == null || dataItemIdList.isEmpty()) {
                listener.onError(context.getString(R.string.no_dataItem));
                return;
            }

            String error = checkError(model, isDataItemPermission, lidSupportDataItem);
            if (error == null) {
                listener.onItemClick(0, model);
            } else {
                listener.onError(error);
            }
        });

        // Tapping the data-item icon runs the same checks and callback as tapping the name.
        holder.dataItemIv.setOnClickListener(view -> holder.itemNameTv.performClick());

        // The viewer click has no data-item list check. Apart from that, it applies checkError
        // with the viewer permission and viewer LID support.
        holder.viewerIv.setOnClickListener(view -> {
            if (listener == null) return;
            String error = checkError(model, isViewerPermission, lidSupportViewer);
            if (error == null) {
                listener.onItemClick(1, model);
            } else {
                listener.onError(error);
            }
        });

        // Info and disconnect skip checkError and only need a listener.
        holder.infoIv.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(2, model);
            }
        });

        holder.disconnectIv.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(3, model);
            }
        });
    }

    /**
     * Returns null only when the LID is valid, both the permission and the LID support are true,
     * and the P2P status is 2. Otherwise it returns the first failing reason, in that order, as a
     * localized string. For example, an invalid LID with no permission gives lidInvalid, and
     * status 3 gives the in-use hint rather than the offline hint.
     */
    private String checkError(DeviceModel model, boolean permission, boolean lidSupport) {
        boolean isLidInvalid = false;
        Integer status = model.getLidStatus();
        if (status != null && (status == -3 || status == -4)) {
            isLidInvalid = true;
        }

        if (isLidInvalid) {
            return context.getString(R.string.lidInvalid);
        } else if (!permission || !lidSupport) {
            return context.getString(R.string.P2P_GL_Hint_NoPermission);
        } else {
            int messageRes;
            switch (model.getP2pStatus()) {
                case 0:
                    messageRes = R.string.not_activated;
                    break;
                case 2: //可連接
                    return null;
                case 3: //已連接
                    messageRes = R.string.P2P_GL_Hint_Using;
                    break;
                case -1: //LID 不支援P2P
                    messageRes = R.string.P2P_GL_Hint_NoSupport;
                    break;
                case -2: //離線
                default:
                    messageRes = R.string.P2P_GL_Hint_Offline;
                    break;
            }
            return context.getString(messageRes);
        }
    }

    /**
     * Implemented in IAGroupListAdapter, which turns the type codes into its own per-action
     * callbacks.
     */
    public interface OnItemClickListener {

        void onError(String message);

        void onItemClick(int type, DeviceModel model);

    }

    /**
     * Looks up the row's child views once at creation, so each bind only updates them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView itemNameTv, typeTv, statusTv;
        private final ImageView statusIv, infoIv, dataItemIv, viewerIv;
        private final TextView noDataItemTv, noViewerTv;
        private View connectionInfoLayout;
        private TextView userNameTv, operationTv;
        private ImageView disconnectIv;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemNameTv = itemView.findViewById(R.id.itemNameTv);
            typeTv = itemView.findViewById(R.id.typeTv);
            statusTv = itemView.findViewById(R.id.statusTv);
            statusIv = itemView.findViewById(R.id.statusIv);
            infoIv = itemView.findViewById(R.id.infoIv);
            dataItemIv = itemView.findViewById(R.id.dataItemIv);
            viewerIv = itemView.findViewById(R.id.viewerIv);
            noDataItemTv = itemView.findViewById(R.id.noDataItemTv);
            noViewerTv = itemView.findViewById(R.id.noViewerTv);
            connectionInfoLayout = itemView.findViewById(R.id.connectionInfoLayout);
            userNameTv = itemView.findViewById(R.id.userNameTv);
            operationTv = itemView.findViewById(R.id.operationTv);
            disconnectIv = itemView.findViewById(R.id.disconnectIv);
        }
    }
}
