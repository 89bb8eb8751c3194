/*
 * Runs the main screen, which swaps four tab fragments (monitor, access, devices, connection log)
 * into one container and keeps the toolbar, bottom bar and side menu in step with the chosen tab.
 * The static isMonitor and IMonitorFragment.selectedTab carry the last service tab and its sub-tab
 * across instances and into the side menu. Network calls to ApiPost run on plain threads, and
 * every UI change they cause is posted back with runOnUiThread. EventBus registration in onCreate
 * is paired with unregistration in onDestroy, so the two subscribers only receive events while the
 * activity exists.
 */
package com.zalnetia.iot.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.MemberDataController;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.SideMenu;
import com.zalnetia.iot.activity.LocationActivity;
import com.zalnetia.iot.activity.LoginActivity;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.base.App;
import com.zalnetia.iot.base.BaseActivity;
import com.zalnetia.iot.base.BaseFragment;
import com.zalnetia.iot.databinding.ActivityMainBinding;
import com.zalnetia.iot.device.AddDeviceActivity;
import com.zalnetia.iot.device.DeviceListFragment;
import com.zalnetia.iot.eventbus.IMonitorTabEvent;
import com.zalnetia.iot.eventbus.KickOutEvent;
import com.zalnetia.iot.iaccess.ConnectionLogFragment;
import com.zalnetia.iot.imonitor.IMDetailActivity;
import com.zalnetia.iot.model.AnnouncementModel;
import com.zalnetia.iot.model.DataItemModel;
import com.zalnetia.iot.model.LoginInfoModel;
import com.zalnetia.iot.notification.NotificationActivity;
import com.zalnetia.iot.pref.LoginSharedPref;
import com.zalnetia.iot.tablet.AccountActivity;
import com.zalnetia.iot.util.AppUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    /**
     * Tab ids also serve as side-menu item positions when passed to setItemSelected; position 1 is
     * the history-chart item, which has no constant here.
     */
    private static final int TAB_MONITOR = 0, TAB_ACCESS = 2, TAB_DEVICE = 4, TAB_CONNECTION_LOG = 5;
    /**
     * Changed only by the monitor and access tabs, so on the device and log tabs the tint and
     * side-menu data keep the last service tab's value.
     */
    public static boolean isMonitor = true;
    private ActivityMainBinding binding;
    /**
     * Read by the action button to decide what it opens; the connection-log tab hides that button,
     * so it has no case there.
     */
    private int currentTab;
    /**
     * Starts at 0, so the first back press always falls into the toast branch.
     */
    private long backPressedMillis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        EventBus.getDefault().register(this);
        // Reset before initView, because the monitor click listener performed there reads it to
        // highlight the side menu, so a new screen always opens on sub-tab 0.
        IMonitorFragment.selectedTab = 0;
        // On tablets the side menu is shown permanently, so the hamburger and the menu's close
        // button are hidden.
        if (isTablet) {
            binding.menuIv.setVisibility(View.INVISIBLE);
            binding.sideMenu.hideCloseButton();
        }
        initView();
        getAnnouncement();
        // Handled after initView so a tab is already set up beneath the detail screen that may
        // open.
        String dataItemId = this.getIntent().getStringExtra("DataItemID");
        if (dataItemId != null) {
            getDataItemInfo(dataItemId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-reads the stored project each time the screen becomes visible, using the current
        // isMonitor value.
        binding.sideMenu.setData(LoginSharedPref.getProject(context), isMonitor);
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 10,000 ms shows the toast and stores 10,000; a press at 11,200 ms
        // (1,200 elapsed) finishes; one at 12,000 ms instead shows the toast again and restarts
        // the window.
        if ((System.currentTimeMillis() - backPressedMillis) < 1500) {
            this.finish();
        } else {
            Toast.makeText(context, R.string.CM_Hint_Leave, Toast.LENGTH_SHORT).show();
            backPressedMillis = System.currentTimeMillis();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An existing instance receives the new extra here instead of in onCreate; App is asked to
        // finish the other activities before the item is looked up.
        String dataItemId = intent.getStringExtra("DataItemID");
        if (dataItemId != null) {
            App.instance.finishOtherActivity(MainActivity.class);
            getDataItemInfo(dataItemId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMonitorTabEvent event) {
        // Keeps the side-menu highlight matching a sub-tab change made inside the monitor
        // fragment.
        binding.sideMenu.setItemSelected(event.getTab());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KickOutEvent event) {
        LoginInfoModel loginInfoModel = LoginSharedPref.getLoginInfo(context);
        if (loginInfoModel != null) {
            // downgrade the remembered login so the password is no longer kept
            if (loginInfoModel.getLoginRememberType() == 1) {
                loginInfoModel.setLoginRememberType(2);
            }
            LoginSharedPref.putLoginInfo(context, loginInfoModel);
        }
        // The profile is cleared before all activities are finished and the login screen, flagged
        // with kickOut, is started.
        MemberDataController.setMemberProfile(null);
        App.instance.finishAllActivity();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("kickOut", true);
        startActivity(intent);
    }

    private void initView() {
        binding.menuIv.setOnClickListener(v -> binding.drawerLayout.open());
        binding.searchIv.setOnClickListener(v -> {
            // Search goes to the tab fragment in the container (the manager also holds Glide's
            // fragment). The cast requires every tab fragment to be a BaseFragment.
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.containerLayout);
            if (current == null) return;
            // The null check above covers the case where no tab fragment was ever placed, such as
            // when no service is enabled.
            BaseFragment fragment = (BaseFragment) current;
            fragment.clickSearch();
        });
        binding.actionIv.setOnClickListener(v -> {
            // Monitor and access open notifications, devices opens the add screen, and any other
            // tab does nothing.
            switch (currentTab) {
                case TAB_MONITOR:
                case TAB_ACCESS:
                    startActivity(new Intent(context, NotificationActivity.class));
                    break;
                case TAB_DEVICE:
                    startActivity(AddDeviceActivity.getInstanceAdd(context));
                    break;
            }
        });
        binding.monitorLayout.setOnClickListener(v -> {
            // An expired monitor service shows a permission alert and leaves the current tab
            // unchanged.
            if (MemberDataController.getMemberProfile().isMonitorExpire()) {
                SMethods.showAlert(context, getString(R.string.LG_ER_Permission), SweetAlertDialog.WARNING_TYPE, null);
            } else {
                setSelectedTab(TAB_MONITOR);
                // Re-highlights whichever monitor sub-tab, 0 or 1, was last chosen.
                binding.sideMenu.setItemSelected(IMonitorFragment.selectedTab);
            }
        });
        binding.accessLayout.setOnClickListener(v -> {
            setSelectedTab(TAB_ACCESS);
            binding.sideMenu.setItemSelected(TAB_ACCESS);
        });

        // A disabled service's bottom-bar entry is removed.
        if (!MemberDataController.getMemberProfile().isMonitorEnabled()) {
            binding.monitorLayout.setVisibility(View.GONE);
        }
        if (!MemberDataController.getMemberProfile().isAccessEnabled()) {
            binding.accessLayout.setVisibility(View.GONE);
        }

        // performClick runs the listeners above, so the expiry check still applies: if monitor is
        // enabled but expired, only the alert appears and no fragment is placed.
        if (MemberDataController.getMemberProfile().isMonitorEnabled())
            binding.monitorLayout.performClick();
        else if (MemberDataController.getMemberProfile().isAccessEnabled())
            binding.accessLayout.performClick();
        else {
            // With neither service enabled, navigation is shut off and the container stays empty.
            binding.menuIv.setVisibility(View.INVISIBLE);
            if (isTablet) binding.sideMenu.setVisibility(View.GONE);
            else
                binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); // 禁止側滑
            SMethods.showAlert(context, getString(R.string.CB_Error_NoServiceEnable), SweetAlertDialog.WARNING_TYPE, null);
        }
        // Each callback first closes the drawer on phones; on tablets the menu stays open beside
        // the content.
        binding.sideMenu.setOnItemClickListener(new SideMenu.OnItemClickListener() {
            @Override
            public void onClose() {
                if (!isTablet) binding.drawerLayout.close();
            }

            @Override
            public void onGroupList() {
                if (!isTablet) binding.drawerLayout.close();
                binding.sideMenu.setItemSelected(TAB_MONITOR);
                // Set before the click because the monitor listener reads it when highlighting the
                // side menu.
                IMonitorFragment.selectedTab = 0;
                binding.monitorLayout.performClick();
            }

            @Override
            public void onHistoryChart() {
                if (!isTablet) binding.drawerLayout.close();
                binding.sideMenu.setItemSelected(1);
                // Sub-tab 1 is recorded the same way before the monitor tab is reopened.
                IMonitorFragment.selectedTab = 1;
                binding.monitorLayout.performClick();
            }

            @Override
            public void onAccess() {
                if (!isTablet) binding.drawerLayout.close();
                // The access click listener does the highlighting, so no setItemSelected is needed
                // here.
                binding.accessLayout.performClick();
            }

            @Override
            public void onLocation() {
                if (!isTablet) binding.drawerLayout.close();
                Intent intent = LocationActivity.getInstance(context, null);
                startActivity(intent);
            }

            @Override
            public void onDevices() {
                if (!isTablet) binding.drawerLayout.close();
                setSelectedTab(TAB_DEVICE);
                binding.sideMenu.setItemSelected(TAB_DEVICE);
            }

            @Override
            public void onConnectionLog() {
                if (!isTablet) binding.drawerLayout.close();
                setSelectedTab(TAB_CONNECTION_LOG);
                binding.sideMenu.setItemSelected(TAB_CONNECTION_LOG);
            }

            @Override
            public void onUserInfo() {
                if (!isTablet) binding.drawerLayout.close();
                // Chooses between the tablet and phone account screens using the resource flag.
                if (getResources().getBoolean(R.bool.isTablet)) {
                    startActivity(new Intent(context, com.zalnetia.iot.tablet.AccountActivity.class));
                } else {
                    startActivity(new Intent(context, com.zalnetia.iot.activity.AccountActivity.class));
                }
            }
        });
    }

    /**
     * Updates the shared tab state and tint first, then configures the toolbar per tab, then
     * replaces the fragment; for an id without a case the state and tint are already changed but
     * the container is left as it is.
     */
    private void setSelectedTab(int tab) {
        currentTab = tab;

        if (currentTab == TAB_MONITOR) isMonitor = true;
        else if (currentTab == TAB_ACCESS) isMonitor = false;
        // Tinting depends only on isMonitor, so all three toolbar icons switch colour together.
        ColorStateList colorStateList = AppUtil.getColorStateList(context, isMonitor);
        binding.menuIv.setImageTintList(colorStateList);
        binding.searchIv.setImageTintList(colorStateList);
        binding.actionIv.setImageTintList(colorStateList);
        binding.sideMenu.setData(LoginSharedPref.getProject(context), isMonitor);
        BaseFragment fragment;
        switch (tab) {
            case TAB_MONITOR:
                binding.toolbar.setVisibility(View.VISIBLE);
                binding.titleTv.setText(R.string.CS_Header_CS);
                binding.actionIv.setImageResource(R.drawable.notification);
                binding.actionIv.setVisibility(View.VISIBLE);
                binding.searchIv.setVisibility(View.VISIBLE);
                binding.bottomLayout.setVisibility(View.VISIBLE);
                binding.monitorLayout.setSelected(true);
                binding.accessLayout.setSelected(false);
                fragment = new IMonitorFragment();
                break;
            case TAB_ACCESS:
                binding.toolbar.setVisibility(View.VISIBLE);
                binding.titleTv.setText(R.string.CS_Header_P2P);
                binding.actionIv.setImageResource(R.drawable.notification);
                binding.actionIv.setVisibility(View.VISIBLE);
                binding.searchIv.setVisibility(View.VISIBLE);
                binding.bottomLayout.setVisibility(View.VISIBLE);
                binding.monitorLayout.setSelected(false);
                binding.accessLayout.setSelected(true);
                fragment = new IAGroupListFragment();
                break;
            case TAB_DEVICE:
                binding.toolbar.setVisibility(View.VISIBLE);
                binding.titleTv.setText(R.string.devices);
                binding.actionIv.setImageResource(R.drawable.ic_add);
                binding.actionIv.setVisibility(View.VISIBLE);
                binding.searchIv.setVisibility(View.VISIBLE);
                // Device and log tabs hide the bottom bar and leave the monitor/access selected
                // states untouched.
                binding.bottomLayout.setVisibility(View.GONE);
                fragment = new DeviceListFragment();
                break;
            case TAB_CONNECTION_LOG:
                binding.toolbar.setVisibility(View.VISIBLE);
                binding.titleTv.setText(R.string.connect_log);
                binding.actionIv.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the toolbar's layout space for the search icon.
                binding.searchIv.setVisibility(View.INVISIBLE);
                binding.bottomLayout.setVisibility(View.GONE);
                fragment = new ConnectionLogFragment();
                break;
            default:
                return;
        }
        // A new fragment instance replaces the old one on every call, without a back-stack entry,
        // so Back reaches onBackPressed instead of an earlier tab.
        getSupportFragmentManager().beginTransaction().replace(R.id.containerLayout, fragment).commit();
    }

    /**
     * Shows a progress dialog, fetches the item off the main thread, then acts on its cloud
     * status: 0 alerts offline, 1 or 2 opens the detail screen, and any other value alerts a
     * network error.
     */
    private void getDataItemInfo(String dataItemID) {
        SweetAlertDialog pDialog = SMethods.showProgressDialog(context);
        new Thread() {
            @Override
            public void run() {
                try {
                    DataItemModel response = ApiPost.getDataItemInfo(dataItemID);
                    runOnUiThread(() -> {
                        switch (response.getCloudStatus()) {
                            case 0:
                                SMethods.showAlert(context, context.getString(R.string.offline)
                                        , SweetAlertDialog.NORMAL_TYPE, null);
                                break;
                            case 1:
                            case 2:
                                Intent intent = IMDetailActivity.getInstance(context, response);
                                context.startActivity(intent);
                                break;
                            default:
                                SMethods.showAlert(context, context.getString(R.string.CS_GD_DI_Status_NetErr)
                                        , SweetAlertDialog.WARNING_TYPE, null);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // The exception message itself is shown as the alert text.
                    runOnUiThread(() -> SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null));
                } finally {
                    // Posted in the finally block so the progress dialog is dismissed on success
                    // and on failure, after the result runnable already queued.
                    runOnUiThread(pDialog::dismissWithAnimation);
                }
            }
        }.start();
    }

    /**
     * Fetches announcements in the device language and shows them on the main thread; a failure
     * shows the error message.
     */
    private void getAnnouncement() {
        new Thread() {
            @Override
            public void run() {
                try {
                    List<AnnouncementModel> response = ApiPost.getAnnouncement(SMethods.getLanguageCode());
                    runOnUiThread(() -> showAnnouncementDialog(response));
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null));
                }
            }
        }.start();
    }

    /**
     * Failures are only logged, and the user sees nothing.
     */
    private void setAnnouncementRead(String infoId) {
        new Thread() {
            @Override
            public void run() {
                try {
                    ApiPost.setAnnouncementRead(infoId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Creates one dialog per announcement and shows them all at once, so they stack; an empty list
     * shows nothing.
     */
    private void showAnnouncementDialog(List<AnnouncementModel> announcementList) {
        for (AnnouncementModel model : announcementList) {
            View view = View.inflate(this, R.layout.dialog_announcement, null);
            AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
            // Captured per iteration so each OK button marks its own announcement.
            String infoId = model.getId();

            TextView titleTv = view.findViewById(R.id.titleTv);
            TextView contentTv = view.findViewById(R.id.contentTv);
            titleTv.setText(model.getTitle());
            // Lets long announcement text scroll inside the dialog.
            contentTv.setMovementMethod(new ScrollingMovementMethod());
            contentTv.setText(model.getContent());

            CheckBox notShowCb = view.findViewById(R.id.notShowCb);
            View okBt = view.findViewById(R.id.okBt);
            okBt.setOnClickListener(v -> {
                // The announcement is reported as read only when the box is ticked; otherwise OK
                // just closes the dialog.
                if (notShowCb.isChecked()) {
                    new Thread() {
                        @Override
                        public void run() {
                            setAnnouncementRead(infoId);
                        }
                    }.start();
                }
                dialog.dismiss();
            });
            dialog.show();
        }
    }

}
