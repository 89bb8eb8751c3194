/*
 * Content view for a side navigation drawer that inflates its layout and forwards each item tap to
 * one listener. setData adapts it to monitor or access mode and to the user's role: it shows the
 * matching section, tints items orange or green, and fills in the project name and user details.
 * setItemSelected highlights the current page. setData reads AccountActivity.userInfo and the
 * member profile, so both must be set before it runs, and the listener must be set before any item
 * is tapped.
 */
package com.zalnetia.iot;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;

import com.zalnetia.iot.activity.AccountActivity;
import com.zalnetia.iot.databinding.LayoutSideMenuBinding;
import com.zalnetia.iot.main.MainActivity;
import com.zalnetia.iot.util.AppUtil;

public class SideMenu extends LinearLayout {
    private LayoutSideMenuBinding binding;
    private Context context;
    private OnItemClickListener listener;

    public SideMenu(Context context) {
        super(context);
        init(context);
    }

    public SideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SideMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors share this, so the view works when built in code and when inflated
     * from XML. Inflating with attachToRoot true adds the layout as children of this LinearLayout.
     * The lambdas read the listener field at tap time, so setting or replacing it after init
     * applies to later taps.
     */
    private void init(Context context) {
        this.context = context;
        binding = LayoutSideMenuBinding.inflate(LayoutInflater.from(context), this, true);

        binding.closeIv.setOnClickListener(view -> listener.onClose());
        binding.groupListTv.setOnClickListener(view -> listener.onGroupList());
        binding.historyTrendTv.setOnClickListener(view -> listener.onHistoryChart());
        binding.accessTv.setOnClickListener(view -> listener.onAccess());
        binding.locationTv.setOnClickListener(view -> listener.onLocation());
        binding.devicesTv.setOnClickListener(view -> listener.onDevices());
        binding.connectionLogTv.setOnClickListener(view -> listener.onConnectionLog());
        binding.userInfoLayout.setOnClickListener(view -> listener.onUserInfo());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void hideCloseButton() {
        binding.closeIv.setVisibility(View.INVISIBLE);
    }

    public void setData(String projectName, boolean isMonitor) {
        // The close icon's tint comes from a mode-dependent state list. Location, devices and
        // connection log share one selector, orange in monitor mode and green otherwise, so the
        // selected state set by setItemSelected shows in that colour.
        binding.closeIv.setImageTintList(AppUtil.getColorStateList(context, isMonitor));
        ColorStateList cslOrangeGreen = AppCompatResources.getColorStateList(context,
                isMonitor ? R.color.selector_orange : R.color.selector_green);
        binding.locationIv.setImageTintList(cslOrangeGreen);
        binding.locationTv.setTextColor(cslOrangeGreen);
        binding.devicesIv.setImageTintList(cslOrangeGreen);
        binding.devicesTv.setTextColor(cslOrangeGreen);
        binding.connectionLogIv.setImageTintList(cslOrangeGreen);
        binding.connectionLogTv.setTextColor(cslOrangeGreen);

        binding.projectNameTv.setText(projectName);
        // Name and photo come from the static AccountActivity.userInfo. An empty or null photo
        // path shows the default device image instead of loading one.
        binding.userNameTv.setText(AccountActivity.userInfo.getName());
        String photoPath = AccountActivity.userInfo.getImagePath();
        if (!TextUtils.isEmpty(photoPath)) {
            AppUtil.loadUserPhoto(context, photoPath, binding.userPhotoIv);
        } else {
            binding.userPhotoIv.setImageResource(R.drawable.ic_device_default);
        }

        // Monitor mode shows the monitor group and hides access; other modes do the reverse.
        if (isMonitor) {
            binding.monitorLayout.setVisibility(View.VISIBLE);
            binding.accessLayout.setVisibility(View.GONE);
        } else {
            binding.monitorLayout.setVisibility(View.GONE);
            binding.accessLayout.setVisibility(View.VISIBLE);
        }

        // Management items appear only for profiles of type user_admin, compared without case.
        // Devices shows in both modes, and connection log only outside monitor mode. Other users
        // see neither the management title nor its items.
        if (MemberDataController.isUserAdmin()) {
            binding.managementTitleTv.setVisibility(View.VISIBLE);
            binding.devicesLayout.setVisibility(View.VISIBLE);
            if (isMonitor) {
                binding.connectionLogLayout.setVisibility(View.GONE);
            } else {
                binding.connectionLogLayout.setVisibility(View.VISIBLE);
            }
        } else {
            binding.managementTitleTv.setVisibility(View.GONE);
            binding.devicesLayout.setVisibility(View.GONE);
            binding.connectionLogLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears every item's selected state first, so only one page stays highlighted. Positions 0
     * and 1 both highlight the monitor header, plus group list or history trend. Positions 2 to 5
     * highlight access, location, devices and connection log, and any other value leaves
     * everything unselected.
     */
    public void setItemSelected(int position) {
        binding.monitorIv.setSelected(false);
        binding.monitorTv.setSelected(false);
        binding.groupListTv.setSelected(false);
        binding.monitorIv.setSelected(false);
        binding.monitorTv.setSelected(false);
        binding.historyTrendTv.setSelected(false);
        binding.accessIv.setSelected(false);
        binding.accessTv.setSelected(false);
        binding.locationIv.setSelected(false);
        binding.locationTv.setSelected(false);
        binding.devicesIv.setSelected(false);
        binding.devicesTv.setSelected(false);
        binding.connectionLogIv.setSelected(false);
        binding.connectionLogTv.setSelected(false);

        switch (position) {
            case 0: {
                binding.monitorIv.setSelected(true);
                binding.monitorTv.setSelected(true);
                binding.groupListTv.setSelected(true);
                break;
            }
            case 1: {
                binding.monitorIv.setSelected(true);
                binding.monitorTv.setSelected(true);
                binding.historyTrendTv.setSelected(true);
                break;
            }
            case 2: {
                binding.accessIv.setSelected(true);
                binding.accessTv.setSelected(true);
                break;
            }
            case 3: {
                binding.locationIv.setSelected(true);
                binding.locationTv.setSelected(true);
                break;
            }
            case 4: {
                binding.devicesIv.setSelected(true);
                binding.devicesTv.setSelected(true);
                break;
            }
            case 5: {
                binding.connectionLogIv.setSelected(true);
                binding.connectionLogTv.setSelected(true);
                break;
            }
        }
    }

    /**
     * Has one method per tappable entry, each called from the click handlers set up in init; the
     * host must implement all of them.
     */
    public interface OnItemClickListener {
        void onClose();

        void onGroupList();

        void onHistoryChart();

        void onAccess();

        void onLocation();

        void onDevices();

        void onConnectionLog();

        void onUserInfo();
    }
}
