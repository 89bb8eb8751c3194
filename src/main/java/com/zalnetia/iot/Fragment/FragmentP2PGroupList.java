/*
 * Shows the device groups returned by the group-list request, each row expandable into its devices
 * with their P2P status, and routes taps to a device detail page, a data-item page or a VNC
 * viewer. After the activity is created, a background loop calls Get_GroupList every 5 seconds.
 * Each successful fetch sorts the groups into MainDataJA and fetches the devices of all groups
 * into DataItemDeviceHM on the same worker thread. It then redraws the list through NotifyRVUpdate
 * and downloads group images on another thread into ImageHM. RVAdapter draws group rows, and each
 * expanded row builds a DRVAdapter from the group's nlist and DataItemDeviceHM. Get_GroupList and
 * Get_P2PInfo share the isFetching flag, so only one of them runs at a time, and PageAlive ends
 * the refresh loop.
 */
package com.zalnetia.iot.Fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.jalrinia.vnc.model.VncConnectResponse;
import com.jalrinia.vnc.task.DeviceController;
import com.zalnetia.iot.CBMain;
import com.zalnetia.iot.DialogSearch;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SApplication;
import com.zalnetia.iot.SFunc.SDownloader;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.TD;
import com.orhanobut.logger.Logger;
import com.evvimex.ControlActivity;
import com.evvimex.DeviceService;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentP2PGroupList extends Fragment {

    /**
     * Host activity, taken from getActivity in onCreateView. Header views are looked up on it,
     * page changes go through it, and worker threads post UI work through its runOnUiThread.
     */
    private CBMain Act;
    private SMethods SM;
    /**
     * Created on first use inside the image download thread and reused by later downloads.
     */
    private SDownloader SD;
    /**
     * Search dialog; a fresh keyword listener is attached to it each time the search icon is
     * tapped.
     */
    private DialogSearch DS;

    //Body
    private RecyclerView RV_P2P_GL_Group;
    /**
     * Pull-to-refresh container; its spinner is stopped from the finally block of the group-list
     * worker.
     */
    private SwipeRefreshLayout SR_P2P_GL_Main;

    //object
    private RVAdapter GLAdapter;

    //Private Variable
    private boolean PageAlive = true, isSearchMode = false, isFetching = false;

    //Basic Info Variable
    private JSONArray MainDataJA = new JSONArray();
    /**
     * Device id to device JSON from the listByIds response, with haveDataItem and haveViewer
     * added. It is cleared and refilled only on a successful device fetch. It is read by
     * device-name search, by DRVAdapter and, through the JSON it hands out, by Get_P2PInfo.
     */
    private HashMap<String, JSONObject> DataItemDeviceHM = new HashMap<>();
    /**
     * Holds downloaded image file paths keyed by group id. It is written by the download thread
     * and read when rows are bound and when building the device page data. Its getKey lookup
     * decides which files in the image folder are deleted.
     */
    private FragmentCSGroupList.SHashMap ImageHM = new FragmentCSGroupList.SHashMap();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View RootView = inflater.inflate(R.layout.fragment_p2p_grouplist, container, false);
        // Act must be set first, because SMethods, DialogSearch and SetHeader all use it.
        this.Act = (CBMain) getActivity();
        this.SM = new SMethods(this.Act);
        this.DS = new DialogSearch(this.Act);

        // The header starts in normal mode, so the search icon is live before the list has any
        // data.
        SetHeader(false);
        FindViews(RootView);

        return RootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before the loop starts, since StartAutoRefreshList keeps running only while this is
        // true.
        PageAlive = true;
        StartAutoRefreshList();
    }

    @Override
    public void onDestroy() {
        // Clearing the flag ends the auto-refresh loop at its next check, up to 5 seconds later,
        // after the current sleep.
        PageAlive = false;
        super.onDestroy();
    }

    /**
     * Records the mode and rewires the shared header views, which belong to the activity rather
     * than this fragment. In search mode the left icon goes back and the search icon is hidden. In
     * normal mode the left icon opens the account page and the right one opens the search dialog.
     */
    private void SetHeader(boolean isSearchMode) {
        this.isSearchMode = isSearchMode;
        TextView TV_AH_Topic = Act.findViewById(R.id.TV_AH_Topic);
        ImageView IMV_AH_Left = Act.findViewById(R.id.IMV_AH_Left);
        ImageView IMV_AH_Right = Act.findViewById(R.id.IMV_AH_Right);
        final ImageView IMV_AH_Right2 = Act.findViewById(R.id.IMV_AH_Right2);
        // The notification icon is set up the same way in both modes.
        IMV_AH_Right2.setImageResource(R.drawable.notification_green);
        IMV_AH_Right2.setVisibility(View.VISIBLE);
        IMV_AH_Right2.setOnClickListener(view -> {
            Act.ChangePage(R.layout.fragment_notification);
        });
        if (isSearchMode) {
            TV_AH_Topic.setText(Act.SM.IDStr(R.string.CM_SearchResult));
            IMV_AH_Right.setVisibility(View.INVISIBLE);
            IMV_AH_Left.setImageResource(R.drawable.icon_back_green);
            IMV_AH_Left.setOnClickListener(view -> BackPrePage());
        } else {
            TV_AH_Topic.setText(SM.IDStr(R.string.P2P_GL_Header_Name));
            IMV_AH_Left.setImageResource(R.drawable.user_green);
            IMV_AH_Left.setOnClickListener(view -> Act.ChangePage(R.layout.fragment_account));

            IMV_AH_Right.setImageResource(R.drawable.search_green);
            IMV_AH_Right.setVisibility(View.VISIBLE);
            IMV_AH_Right.setOnClickListener(view -> {
                DS.ShowSearchDialog();
                // An empty keyword leaves search mode and restores the full list. With Type 1, a
                // group matches when its name contains the keyword. Any other Type matches a group
                // when the name of any of its devices does. Example: keyword "pump" on a group
                // whose nlist holds devices named "Pump 1" and "Fan" adds that group once, at
                // "Pump 1", because of the break.
                DS.setOnKeywordListener((Keyword, Type) -> {
                    try {
                        SetHeader(Keyword.length() > 0);
                        if (Keyword.length() > 0) {
                            JSONArray SearchResult = new JSONArray();
                            for (int i = 0; i < MainDataJA.length(); i++) {
                                JSONObject OneItemJOB = MainDataJA.getJSONObject(i);
                                if (Type == 1) {
                                    String GroupName = SM.JSONStrGetter(OneItemJOB, "name");
                                    if (SM.SContains(GroupName, Keyword)) {
                                        SearchResult.put(OneItemJOB);
                                    }
                                } else {
                                    JSONArray DeviceJA = SM.JAGetter(OneItemJOB, "nlist");
                                    for (int j = 0; j < DeviceJA.length(); j++) {
                                        String DeviceID = DeviceJA.getJSONObject(j).optString("device_id");
                                        // Entries without a device_id are skipped, and ids not yet
                                        // present in DataItemDeviceHM can never match.
                                        if (DeviceID.length() > 0) {
                                            JSONObject DeviceInfo = DataItemDeviceHM.get(DeviceID);
                                            if (DeviceInfo != null) {
                                                String DeviceName = SM.JSONStrGetter(DeviceInfo, "name");
                                                if (SM.SContains(DeviceName, Keyword)) {
                                                    SearchResult.put(OneItemJOB);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Only the adapter gets the filtered array; MainDataJA stays whole so
                            // BackPrePage can restore it.
                            NotifyRVUpdate(SearchResult);
                            if (SearchResult.length() == 0) SM.SWToast(R.string.CM_Error_NoData);
                        } else {
                            NotifyRVUpdate(MainDataJA);
                        }
                    } catch (Exception e) {
                        SM.UIToast(R.string.CM_Error_ProcessData);
                        SM.DebugToast("setOnKeywordListener", e.getMessage());
                    }
                });
                // The two search type labels are sent after the listener is attached, device
                // first, then device group.
                JSONArray TypeArray = new JSONArray();
                TypeArray.put(SM.IDStr(R.string.P2P_GL_Title_Device));
                TypeArray.put(SM.IDStr(R.string.P2P_GL_Title_DeviceGroup));
                DS.CallDSUpdate(TypeArray);
            });
        }
    }

    private void FindViews(View RootView) {
        /*
          Body
         */
        RV_P2P_GL_Group = RootView.findViewById(R.id.RV_P2P_GL_Group);
        SR_P2P_GL_Main = RootView.findViewById(R.id.SR_P2P_GL_Main);
        // Reads the saved "Project" value on every pull, so a changed project applies to the next
        // refresh.
        SR_P2P_GL_Main.setOnRefreshListener(() -> Get_GroupList(SM.SPReadStringData("Project")));
    }

    /**
     * The first back press in search mode only leaves search, clears the dialog's keyword and
     * restores the full list. A back press in normal mode is passed to the activity's
     * LeaveProcedure.
     */
    public void BackPrePage() {
        if (this.isSearchMode) {
            SetHeader(false);
            DS.SetEDTKeyword("");
            NotifyRVUpdate(MainDataJA);
        } else {
            Act.LeaveProcedure();
        }
    }

    /**
     * Callers run on worker threads, so the adapter work is posted to the UI thread. The first
     * call creates the adapter and layout manager. Later calls only swap the data, and they ignore
     * a null array.
     */
    private void NotifyRVUpdate(JSONArray DataJA) {
        Act.runOnUiThread(() -> {
            if (GLAdapter != null) {
                if (DataJA != null) {
                    GLAdapter.UpdateDataJA(DataJA);
                    GLAdapter.notifyDataSetChanged();
                }
            } else {
                GLAdapter = new RVAdapter(DataJA);
                LinearLayoutManager LM = new LinearLayoutManager(Act, RecyclerView.VERTICAL, false);
                RV_P2P_GL_Group.setLayoutManager(LM);
                RV_P2P_GL_Group.setAdapter(GLAdapter);
            }
        });
    }

    /**
     * A new device adapter is built on every bind of an expanded group, so device rows reflect the
     * current DataItemDeviceHM.
     */
    private void InitDRVAdapter(RecyclerView RVDevice, JSONObject GroupInfoJOB) {
        DRVAdapter DRVAdp = new DRVAdapter(GroupInfoJOB);
        RVDevice.setLayoutManager(new LinearLayoutManager(Act, RecyclerView.VERTICAL, false));
        RVDevice.setAdapter(DRVAdp);
    }

    /*
        Thread & Handler
     */

    private void Get_GroupList(String Project) {
        // isFetching is shared with Get_P2PInfo, so while either request runs, a new call only
        // shows the "is connecting" hint. That includes calls from the 5-second refresh loop.
        if (!isFetching) {
            isFetching = true;
            Thread tmp = new Thread() {
                @Override
                public void run() {
                    try {
                        JSONObject SendJOB = new JSONObject();
                        SendJOB.put("token", TD.GetTokenInfo(SM, "Token"));
                        SendJOB.put("type", "device");
                        // The project filter is sent only when a project value is non-empty.
                        if (Project.length() > 0) SendJOB.put("project", Project);
                        SM.SProgressDialog(R.string.CM_Hint_FetchingData);
                        JSONObject ResultJOB = SM.SFetch("/api/group/list", SendJOB);
                        Logger.json(ResultJOB.toString());
                        // When GetFetchResult is false, nothing but the finally block runs.
                        if (SM.GetFetchResult(ResultJOB)) {
                            switch (SM.GetResCode(ResultJOB)) {
                                case "0": // success
                                    JSONArray GroupArray = SM.JAGetter(ResultJOB, "groups");
                                    // The sorted array replaces MainDataJA. The device fetch below
                                    // then runs on this same thread, so DataItemDeviceHM is filled
                                    // before the list redraws.
                                    MainDataJA = FragmentCSGroupList.SortGroupList(SM, GroupArray);
                                    GetDataItemDeviceHandler(MainDataJA);
                                    // Search results stay on screen until search mode is left.
                                    if (!isSearchMode) NotifyRVUpdate(MainDataJA);
                                    // Images load after the list is shown; rows keep the default
                                    // icon until the download thread refreshes the adapter.
                                    StartDownloadImage(MainDataJA);
                                    break;
                                // Codes 3 and 6 have their own messages; any other code shows the
                                // unknown-error text followed by the server's error_msg.
                                case "3":
                                    SM.SWToast(R.string.SRC_ITEM_NOT_EXIST);
                                    break;
                                case "6":
                                    SM.SWToast(R.string.SRC_INVALID_PERMISSION);
                                    break;
                                default:
                                    String ErrorMsg = SM.JSONStrGetter(ResultJOB, "error_msg");
                                    SM.SWToast(SM.IDStr(R.string.SRC_UNKNOWN) + "\n" + ErrorMsg);
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SM.UIToast(R.string.CM_Error_PrepareData);
                    } finally {
                        SM.SProgressDialog();
                        isFetching = false;
                        new Handler(Looper.getMainLooper()).post(() -> {
                            SR_P2P_GL_Main.setRefreshing(false);
                        });
                    }
                }
            };
            tmp.start();
        } else SM.UIToast(R.string.CM_Hint_isConnecting);
    }

    /**
     * Collects each device id once across all groups, in first-seen order, with the permission of
     * the first group that lists it. Example: G1 nlist [a, b] and G2 [b, c] give ids [a, b, c],
     * and b takes G1's permission. No request is made when the list is empty.
     */
    private void GetDataItemDeviceHandler(JSONArray GroupArray) {
        try {
            ArrayList<String> TmpList = new ArrayList<>();
            HashMap<String, boolean[]> PermissionHM = new HashMap<>();
            for (int i = 0; i < GroupArray.length(); i++) {
                JSONObject GroupJOB = GroupArray.getJSONObject(i);
                JSONArray nListJA = SM.JAGetter(GroupJOB, "nlist");
                for (int j = 0; j < nListJA.length(); j++) {
                    String DeviceID = nListJA.getJSONObject(j).optString("device_id");
                    if (DeviceID.length() > 0 && !TmpList.contains(DeviceID)) {
                        TmpList.add(DeviceID);
                        // The permission array comes from the group, so every new device in the
                        // same group gets an equal array.
                        boolean[] PermissionBool = FragmentCSGroupList.CheckPermission(SM, GroupJOB);
                        PermissionHM.put(DeviceID, PermissionBool);
                    }
                }
            }

            JSONArray DeviceIDJA = new JSONArray();
            for (String oneID : TmpList) {
                DeviceIDJA.put(oneID);
            }
            // When no group lists a device, the request is skipped and DataItemDeviceHM keeps its
            // previous contents.
            if (DeviceIDJA.length() > 0) Get_DataItemDevice(DeviceIDJA, PermissionHM);
        } catch (Exception e) {
            e.printStackTrace();
            SM.UIToast(R.string.CM_Error_PrepareData);
            SM.DebugToast("GetDataItemDeviceHandler", e.getMessage());
        }
    }

    /**
     * Runs synchronously on the caller's thread, here the group-list worker, so it must not be
     * called from the UI thread. It requests all ids in one listByIds call.
     */
    private void Get_DataItemDevice(JSONArray OneItemDeviceJA, HashMap<String, boolean[]> PermissionHM) {
        try {
            JSONObject SendJOB = new JSONObject();
            SendJOB.put("token", TD.GetTokenInfo(SM, "Token"));
            SendJOB.put("ids", OneItemDeviceJA);
            SM.SProgressDialog(R.string.CM_Hint_FetchingData);
            JSONObject ResultJOB = SM.SFetch("/api/device/listByIds", SendJOB);
            Logger.json(SendJOB.toString());
            Logger.json(ResultJOB.toString());
            if (SM.GetFetchResult(ResultJOB)) {
                switch (SM.GetResCode(ResultJOB)) {
                    case "0":
                        // Cleared only on result code 0. Devices missing from a successful
                        // response disappear from the map, while a failed request leaves the old
                        // map in place.
                        DataItemDeviceHM.clear();
                        JSONArray DevicesJA = SM.JAGetter(ResultJOB, "devices");
                        for (int i = 0; i < DevicesJA.length(); i++) {
                            JSONObject OneItemDeviceJOB = SM.JOBGetter(DevicesJA, i);
                            String DVID = SM.JSONStrGetter(OneItemDeviceJOB, "id");
                            if (DVID.length() > 0) {
                                boolean[] PmBoolean = PermissionHM.get(DVID);
                                // Only three-element arrays are used: index 0 becomes haveDataItem
                                // and index 1 becomes haveViewer. Devices without a matching entry
                                // are stored without these two keys.
                                if (PmBoolean != null && PmBoolean.length == 3) {
                                    OneItemDeviceJOB.put("haveDataItem", PmBoolean[0]);
                                    OneItemDeviceJOB.put("haveViewer", PmBoolean[1]);
                                }
                                DataItemDeviceHM.put(DVID, OneItemDeviceJOB);
                            }
                        }
                        break;
                    case "3":
                        SM.SWToast(R.string.SRC_ITEM_NOT_EXIST);
                        break;
                    case "6":
                        SM.SWToast(R.string.SRC_INVALID_PERMISSION);
                        break;
                    default:
                        String ErrorMsg = SM.JSONStrGetter(ResultJOB, "error_msg");
                        SM.SWToast(SM.IDStr(R.string.SRC_UNKNOWN) + "\n" + ErrorMsg);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            SM.UIToast(R.string.CM_Error_PrepareData);
            SM.DebugToast("Get_DataItemDevice", e.getMessage());
        }
    }

    /**
     * Worker-thread P2P request for one device. With forVNC set, it hands the returned DID and
     * initial_string to connectVnc on the UI thread. Otherwise it checks the status and function
     * mask, fills the activity's intent data and opens the device detail page.
     */
    private void Get_P2PInfo(JSONObject DeviceInfoJOB, JSONObject GroupInfoJOB, boolean forVNC) {
        if (!isFetching) {
            isFetching = true;
            Thread tmp = new Thread() {
                @Override
                public void run() {
                    try {
                        SM.SProgressDialog(true, R.string.CM_Hint_FetchingData, 0);
                        String DeviceID = SM.JSONStrGetter(DeviceInfoJOB, "id");
                        String DeviceName = SM.JSONStrGetter(DeviceInfoJOB, "name");
                        JSONObject SendJOB = new JSONObject();
                        SendJOB.put("token", TD.GetTokenInfo(SM, "Token"));
                        JSONObject ResultJOB = SM.SFetch("/api/p2p/request/" + DeviceID, SendJOB);
                        Logger.json(ResultJOB.toString());
                        if (SM.GetFetchResult(ResultJOB)) {
                            switch (SM.GetResCode(ResultJOB)) {
                                case "0": // success
                                    if (forVNC) {
                                        final String InitialString = SM.JSONStrGetter(ResultJOB, "initial_string");
                                        final String finalDeviceID = SM.JSONStrGetter(ResultJOB, "DID");
                                        Act.runOnUiThread(() -> connectVnc(finalDeviceID, InitialString));
                                    } else {
                                        // A missing status reads as 0, which falls to the offline
                                        // hint.
                                        int P2PStatus = SM.JSONIntGetter(ResultJOB, "status", 0);
                                        switch (P2PStatus) {
                                            case 2: // Online
                                                // Bit 0 of the mask gates the detail page. A missing
                                                // mask reads as -1, whose bits are all set, so the
                                                // test passes: -1 & 0x1 = 1.
                                                int LidFunMask = SM.JSONIntGetter(ResultJOB, "LIDFunMask", -1);
                                                if ((LidFunMask & 0x1) != 0) {
                                                    // These getJSONObject and getBoolean calls throw
                                                    // when a key is absent. The outer catch then shows
                                                    // the prepare-data error and no page opens.
                                                    JSONObject AccessSupportJOB = DeviceInfoJOB.getJSONObject("type_info").getJSONObject("iAccessSupport");
                                                    boolean isViewerSupport = AccessSupportJOB.getBoolean("supportViewer");
                                                    boolean isDataItemSupport = AccessSupportJOB.getBoolean("supportDataItem");
                                                    boolean haveDataItem = DeviceInfoJOB.getBoolean("haveDataItem");
                                                    boolean haveViewer = DeviceInfoJOB.getBoolean("haveViewer");
                                                    JSONArray DataItemJA = new JSONArray();
                                                    // The group's nlist was attached to this device JSON
                                                    // by the DRVAdapter constructor. This device's entry
                                                    // is searched for its dataitems, and the array stays
                                                    // empty when no entry matches.
                                                    JSONArray nListJA = DeviceInfoJOB.optJSONArray("nlist");
                                                    if (nListJA != null) {
                                                        if (nListJA.length() > 0) {
                                                            for (int i = 0; i < nListJA.length(); i++) {
                                                                JSONObject oneDevice = nListJA.getJSONObject(i);
                                                                String device_id = oneDevice.optString("device_id");
                                                                if (DeviceID.equals(device_id)) {
                                                                    DataItemJA = oneDevice.getJSONArray("dataitems");
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // The activity's shared temporary objects carry the
                                                    // data to the next page. GoPageID selects the
                                                    // target, and ChangePage receives the whole object.
                                                    JSONObject FragmentTmpJOB = Act.GetFragmentTmpJOB();
                                                    JSONObject IntentJO = Act.GetIntentJOB();
                                                    IntentJO.put("DeviceID", DeviceID);
                                                    IntentJO.put("dataitems", DataItemJA);
                                                    IntentJO.put("name", DeviceName);
                                                    IntentJO.put("p2p_status", P2PStatus);

                                                    IntentJO.put("EditPermission", FragmentCSGroupList.EditPermissionReader(SM, GroupInfoJOB));
                                                    IntentJO.put("isViewerSupport", isViewerSupport);
                                                    IntentJO.put("isDataItemSupport", isDataItemSupport);
                                                    IntentJO.put("haveDataItem", haveDataItem);
                                                    IntentJO.put("haveViewer", haveViewer);

                                                    IntentJO.put("location", SM.JSONStrGetter(DeviceInfoJOB, "location"));
                                                    // Looked up by the device id; a missing entry stores
                                                    // no image path.
                                                    IntentJO.put("ImagePath", ImageHM.get(SM.JSONStrGetter(DeviceInfoJOB, "id")));

                                                    FragmentTmpJOB.put("GoPageID", R.layout.fragment_p2p_devicedetail);
                                                    Act.ChangePage(FragmentTmpJOB);
                                                } else {
                                                    SM.SWToast(R.string.P2P_GL_Hint_NoSupport);
                                                }
                                                break;
                                            case 3: // Using
                                                SM.SWToast(R.string.P2P_GL_Hint_Using);
                                                break;

                                            default:
                                                SM.SWToast(R.string.P2P_GL_Hint_Offline);
                                                break;
                                        }
                                    }
                                    break;
                                case "3":
                                    SM.SWToast(R.string.SRC_ITEM_NOT_EXIST);
                                    break;
                                case "6":
                                    SM.SWToast(R.string.SRC_INVALID_PERMISSION);
                                    break;
                                default:
                                    String ErrorMsg = SM.JSONStrGetter(ResultJOB, "error_msg");
                                    SM.SWToast(SM.IDStr(R.string.SRC_UNKNOWN) + "\n" + ErrorMsg);
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SM.UIToast(R.string.CM_Error_PrepareData);
                    } finally {
                        // The VNC path is still connecting when this runs. connectVnc shows its
                        // own dialog, so the flag here is already cleared during the connect.
                        SM.SProgressDialog();
                        isFetching = false;
                    }
                }
            };
            tmp.start();
        } else SM.UIToast(R.string.CM_Hint_isConnecting);
    }

    /**
     * Builds a controller from the DID and initial string and shows a non-cancelable progress
     * dialog. It runs controller.connect through DeviceService.execute. An error message is kept
     * if the activity is finishing or the response is not a success. Only when there is no error
     * is the controller stored in DeviceService and ControlActivity started.
     */
    private void connectVnc(final String DID, final String initialString) {
        final DeviceController controller = new DeviceController(DID, initialString);
        final SweetAlertDialog dialog = new SweetAlertDialog(Act, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText(getString(R.string.CM_Hint_FetchingData));
        dialog.setCancelable(false);
        dialog.show();

        DeviceService.execute(() -> {
            final VncConnectResponse response = controller.connect();
            // Example: if the activity is finishing and the connect succeeds, the error is
            // "Activity isFinishing" and nothing starts. If the connect fails, the response's
            // message replaces it.
            String errorMsg = Act.isFinishing() ? "Activity isFinishing" : null;
            if (!VncConnectResponse.isSuccess(response)) {
                errorMsg = response.getMessage();
            }
            final String finalErrorMsg = errorMsg;
            // Dismissing the dialog, showing the toast and starting the activity are view work, so
            // they are posted back to the UI thread.
            Act.runOnUiThread(() -> {
                dialog.dismiss();
                if (finalErrorMsg != null) {
                    SM.UIToast(finalErrorMsg);
                } else {
                    DeviceService.setController(controller);
                    Intent i = new Intent(Act, ControlActivity.class);
                    startActivity(i);
                }
            });
        });
    }

    /**
     * On its own thread, pairs each group id with its image path, skipping groups missing either.
     * It downloads each image into "P2PList" and records the local path in ImageHM on success. It
     * then refreshes the group list and deletes files in the download folder that ImageHM does not
     * reference.
     */
    private void StartDownloadImage(JSONArray GroupArray) {
        Thread tmp = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // The downloader is created once and reused by later refreshes.
                    if (SD == null) SD = new SDownloader(Act);
                    ArrayList<JSONObject> TmpIMGPathList = new ArrayList<>();
                    String ImageFolderPath = "";
                    for (int i = 0; i < GroupArray.length(); i++) {
                        JSONObject OneItemJOB = GroupArray.getJSONObject(i);
                        String CurrentGroupID = SM.JSONStrGetter(OneItemJOB, "id");
                        String ImagePath = OneItemJOB.optString("image");
                        if (CurrentGroupID.length() > 0 && ImagePath.length() > 0) {
                            JSONObject OneIMOBJ = new JSONObject();
                            OneIMOBJ.put("GroupID", CurrentGroupID);
                            OneIMOBJ.put("ImagePath", ImagePath);
                            TmpIMGPathList.add(OneIMOBJ);
                        }
                    }

                    for (JSONObject oneJOB : TmpIMGPathList) {
                        String ImagePath = oneJOB.optString("ImagePath");
                        String GroupID = SM.JSONStrGetter(oneJOB, "GroupID");
                        JSONObject ResultJOB = SD.SFileDownloader(SApplication.MainUrl + ImagePath, "P2PList");
                        // Success is reported as the string "True" in the result JSON.
                        if (SM.JSONStrGetter(ResultJOB, "DownloadedSuccess").equals("True")) {
                            String FilePathStr = SM.JSONStrGetter(ResultJOB, "FilePath");
                            ImageHM.put(GroupID, FilePathStr);
                        }
                        // Only the first non-empty folder path is kept; it is the folder the
                        // cleanup below scans.
                        if (ImageFolderPath.length() == 0) {
                            ImageFolderPath = SM.JSONStrGetter(ResultJOB, "FolderPath");
                        }
                    }

                    // The adapter is taken from the RecyclerView and is null before the first
                    // NotifyRVUpdate has run.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        RVAdapter tmpRVAdapter = (RVAdapter) RV_P2P_GL_Group.getAdapter();
                        if (tmpRVAdapter != null) tmpRVAdapter.notifyDataSetChanged();
                    });

                    //CLEAR TMP IMAGES
                    if (ImageFolderPath.length() > 0) {
                        // A file is deleted when ImageHM.getKey returns null for its absolute
                        // path. Entries are never removed from ImageHM here, so files from earlier
                        // refreshes that stay referenced are kept.
                        File tmpFolder = new File(ImageFolderPath);
                        if (tmpFolder.exists()) {

                            File[] fa = tmpFolder.listFiles();
                            if (fa != null) {
                                for (File f : fa) {
                                    String FileAbsolutePath = f.getAbsolutePath();
                                    if (ImageHM.getKey(FileAbsolutePath) == null) {
                                        f.delete();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    SM.UIToast(R.string.CM_Error_ProcessData);
                    SM.DebugToast("StartDownLoadImage", e.getMessage());
                }
            }
        };
        tmp.start();
    }

    /**
     * Get_GroupList returns at once because it starts its own thread, so a request is attempted
     * about every 5 seconds while PageAlive holds. Any exception, such as an interrupt during
     * sleep, ends the loop after a toast.
     */
    private void StartAutoRefreshList() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    while (PageAlive) {
                        Get_GroupList(SM.SPReadStringData("Project"));
                        Thread.sleep(5000);
                    }
                } catch (Exception e) {
                    SM.UIToast(R.string.CM_Error_ProcessData);
                    SM.DebugToast("StartAutoRefresh\n" + e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Group-row adapter over the current array, either full or filtered.
     */
    private class RVAdapter extends RecyclerView.Adapter<RVAdapter.SViewHolder> {

        private JSONArray DataJA;
        /**
         * Stores positions rather than group ids. After the array is swapped, for a search or a
         * refresh, the same positions stay expanded whatever group now sits there.
         */
        private ArrayList<Integer> ExpandGroupPos = new ArrayList<>();

        private RVAdapter(JSONArray DataJA) {
            this.DataJA = DataJA;
        }

        @NonNull
        @Override
        public SViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View OneView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_p2p_grouplist, parent, false);
            return new SViewHolder(OneView);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onBindViewHolder(@NonNull SViewHolder holder, int position) {
            try {
                JSONObject OneItemJOB = DataJA.getJSONObject(position);
                String GroupID = SM.JSONStrGetter(OneItemJOB, "id");
                String GroupName = SM.JSONStrGetter(OneItemJOB, "name");

                // The bitmap is decoded and resized to 256 on every bind; rows without a
                // downloaded image use the default icon.
                String ImagePath = (String) ImageHM.get(GroupID);
                if (ImagePath != null && ImagePath.length() > 0) {
                    holder.CIMV_GL_Icon.setImageBitmap(SM.GetResizedBitmap(ImagePath, 256));
                } else {
                    holder.CIMV_GL_Icon.setImageResource(R.drawable.ic_device_default);
                }

                holder.TV_GL_Name.setText(GroupName);

                holder.LN_P2P_GL_Expand.setOnClickListener(view -> {
                    // Boxing to Integer makes remove(Object) delete the value, not the element at
                    // that index. Example: with ExpandGroupPos = [5], tapping row 0 as an int
                    // would remove index 0, which is 5.
                    Integer Key = position;
                    if (ExpandGroupPos.contains(Key))
                        ExpandGroupPos.remove(Key);
                    else
                        ExpandGroupPos.add(Key);
                    // A full rebind updates every row's arrow and device panel.
                    notifyDataSetChanged();
                });

                boolean isExpand = ExpandGroupPos.contains(position);
                holder.IMV_P2P_GL_Expand.setImageResource(
                        isExpand ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down);

                if (isExpand) {
                    // The device adapter is rebuilt on each bind while expanded. Scrolling happens
                    // only when the panel was hidden, so it happens once when a row opens, not on
                    // every refresh.
                    InitDRVAdapter(holder.RV_P2P_GL_RVDevice, OneItemJOB);
                    if (holder.LN_P2P_GL_Device.getVisibility() != View.VISIBLE) {
                        RV_P2P_GL_Group.smoothScrollToPosition(position);
                        holder.LN_P2P_GL_Device.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (holder.LN_P2P_GL_Device.getVisibility() != View.GONE) {
                        holder.LN_P2P_GL_Device.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Counts the array set last, so it changes as soon as UpdateDataJA runs.
            return DataJA.length();
        }

        /**
         * Replaces the array reference without copying, and keeps the expanded positions.
         */
        private void UpdateDataJA(JSONArray DataJA) {
            this.DataJA = DataJA;
            notifyDataSetChanged();
        }

        class SViewHolder extends RecyclerView.ViewHolder {
            private CircleImageView CIMV_GL_Icon;
            private TextView TV_GL_Name;
            private RecyclerView RV_P2P_GL_RVDevice;
            private LinearLayout LN_P2P_GL_Device, LN_P2P_GL_Expand;
            private ImageView IMV_P2P_GL_Expand;

            private SViewHolder(View OneView) {
                super(OneView);
                //Body
                CIMV_GL_Icon = OneView.findViewById(R.id.CIMV_GL_Icon);
                TV_GL_Name = OneView.findViewById(R.id.TV_GL_Name);
                RV_P2P_GL_RVDevice = OneView.findViewById(R.id.RV_P2P_GL_RVDevice);
                LN_P2P_GL_Device = OneView.findViewById(R.id.LN_P2P_GL_Device);
                LN_P2P_GL_Expand = OneView.findViewById(R.id.LN_P2P_GL_Expand);
                IMV_P2P_GL_Expand = OneView.findViewById(R.id.IMV_P2P_GL_Expand);
            }
        }
    }

    /**
     * Device-row adapter for one group. The TreeMap keys devices by name, so rows come out in name
     * order, and TmpNameArray maps each row position to its name.
     */
    class DRVAdapter extends RecyclerView.Adapter<DRVAdapter.SViewHolder> {

        private JSONObject GroupInfoJOB;
        private final ArrayList<String> TmpNameArray = new ArrayList<>();
        private final TreeMap<String, JSONObject> TreeMap = new TreeMap<>();

        private DRVAdapter(JSONObject GroupInfoJOB) {
            this.GroupInfoJOB = GroupInfoJOB;
            JSONArray DeviceArray = SM.JAGetter(GroupInfoJOB, "nlist");
            for (int i = 0; i < DeviceArray.length(); i++) {
                try {
                    // getString throws when an entry lacks device_id. The catch skips only that
                    // entry, and devices missing from DataItemDeviceHM are left out.
                    String DeviceID = DeviceArray.getJSONObject(i).getString("device_id");
                    JSONObject oneDeviceInfo = DataItemDeviceHM.get(DeviceID);
                    if (oneDeviceInfo != null) {
                        // Writes this group's nlist into the shared device JSON. A device listed
                        // in several groups keeps the nlist of the group bound last, and
                        // Get_P2PInfo reads its dataitems from there.
                        oneDeviceInfo.put("nlist", DeviceArray);
                        // Two devices with the same name share one key, so the later one replaces
                        // the earlier and only one row shows.
                        TreeMap.put(oneDeviceInfo.optString("name"), oneDeviceInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            TmpNameArray.addAll(TreeMap.keySet());
        }

        @NonNull
        @Override
        public SViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View OneView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_p2p_gl_device, parent, false);
            return new SViewHolder(OneView);
        }

        @Override
        public void onBindViewHolder(@NonNull SViewHolder holder, int position) {
            try {
                JSONObject NowInfo = TreeMap.get(TmpNameArray.get(position));
                holder.dataLayout.setVisibility(NowInfo != null ? View.VISIBLE : View.INVISIBLE);
                if (NowInfo != null) {

                    String GroupID = NowInfo.optString("id");
                    String GroupName = NowInfo.optString("name");
                    String TypeName = NowInfo.optString("type_name");
                    JSONObject TypeInfo = NowInfo.optJSONObject("type_info");
                    boolean lid_support_viewer = NowInfo.optBoolean("lid_support_viewer");
                    boolean lid_support_AppMonitor = NowInfo.optBoolean("lid_support_appmonitor");
                    boolean isViewerSupport = false, isDataItemSupport = false;
                    if (TypeInfo != null) {
                        JSONObject iAccessSupport = TypeInfo.getJSONObject("iAccessSupport");
                        isViewerSupport = iAccessSupport.optBoolean("supportViewer");
                        isDataItemSupport = iAccessSupport.optBoolean("supportDataItem");
                    }
                    // getBoolean throws when Get_DataItemDevice added no permission keys; the
                    // catch below then ends binding for this row.
                    boolean haveDataItem = NowInfo.getBoolean("haveDataItem");
                    boolean haveViewer = NowInfo.getBoolean("haveViewer");
                    // A missing lid_status reads as 999, which forces P2PStatus to 0 and shows the
                    // grey not-activated state. Status -3 or -4 marks the LID invalid, and that
                    // check overrides everything else.
                    int lid_status = NowInfo.optInt("lid_status", 999);
                    boolean isLIDInvalid = lid_status == -3 || lid_status == -4;
                    int P2PStatus = (lid_status == 999) ? 0 : NowInfo.optInt("p2p_status");

                    holder.TV_GL_DV_DName.setText(GroupName);
                    holder.TV_GL_DV_DName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    // Shared by the name and the data-item icon. It needs haveDataItem and
                    // lid_support_appmonitor, and only status 2 opens the P2P request without VNC.
                    // Every other case only shows a hint.
                    View.OnClickListener DeviceListener = view -> {
                        if (isLIDInvalid) {
                            SM.SWToast(R.string.lidInvalid);
                            return;
                        }
                        if (haveDataItem && lid_support_AppMonitor) {
                            switch (P2PStatus) {
                                case 2: // Online
                                    Get_P2PInfo(NowInfo, GroupInfoJOB, false);
                                    break;
                                case 3: // Using
                                    SM.SWToast(R.string.P2P_GL_Hint_Using);
                                    break;
                                case 0:
                                    SM.SWToast(R.string.CM_Title_Nonactivated);
                                    break;
                                case -1:
                                    SM.SWToast(R.string.P2P_GL_Hint_NoSupport);
                                    break;
                                default:
                                    SM.SWToast(R.string.P2P_GL_Hint_Offline);
                                    break;
                            }
                        } else
                            SM.SWToast(R.string.P2P_GL_Hint_NoPermission);
                    };
                    holder.TV_GL_DV_DName.setOnClickListener(DeviceListener);
                    holder.IMV_GL_DV_Dataitem.setOnClickListener(DeviceListener);

                    // Viewer icon: needs haveViewer and lid_support_viewer, and only status 2
                    // starts the P2P request with VNC.
                    holder.IMV_GL_DV_Viewer.setOnClickListener(view -> {
                        if (isLIDInvalid) {
                            SM.SWToast(R.string.lidInvalid);
                            return;
                        }
                        if (haveViewer && lid_support_viewer) {
                            switch (P2PStatus) {
                                case 2: // Online
                                    Get_P2PInfo(NowInfo, GroupInfoJOB, true);
                                    break;
                                case 3: // Using
                                    SM.SWToast(R.string.P2P_GL_Hint_Using);
                                    break;
                                case 0:
                                    SM.SWToast(R.string.CM_Title_Nonactivated);
                                    break;
                                case -1:
                                    SM.SWToast(R.string.P2P_GL_Hint_NoSupport);
                                    break;
                                default:
                                    SM.SWToast(R.string.P2P_GL_Hint_Offline);
                                    break;
                            }
                        } else
                            SM.SWToast(R.string.P2P_GL_Hint_NoPermission);
                    });
                    // GroupID here holds the device's own id; it is passed with colorType 1 to the
                    // device info page.
                    holder.IMV_GL_DV_Detail.setOnClickListener(view -> {
                        try {
                            JSONObject FragmentTmpJOB = Act.GetFragmentTmpJOB();
                            FragmentTmpJOB.put("GoPageID", R.layout.fragment_cs_gd_dv_info);

                            JSONObject IntentJO = Act.GetIntentJOB();
                            IntentJO.put("DeviceID", GroupID);
                            IntentJO.put("colorType", 1);
                            Act.ChangePage(R.layout.fragment_cs_gd_dv_info);
                        } catch (Exception e) {
                            e.printStackTrace();
                            SM.UIToast(R.string.CM_Error_PrepareData);
                        }
                    });
                    holder.TV_GL_DV_DType.setText(TypeName);
                    // An invalid LID shows the orange state; otherwise the icon and text follow
                    // P2PStatus, with any unlisted value shown as offline.
                    if (isLIDInvalid) {
                        holder.IMV_GL_DV_Online.setImageResource(R.drawable.ic_status_orange);
                        holder.TV_GL_DV_Online.setText(R.string.lidInvalid);
                    } else {
                        switch (P2PStatus) {
                            case -1:    //-1= device type not support
                                holder.IMV_GL_DV_Online.setImageResource(R.drawable.ic_status_red);
                                holder.TV_GL_DV_Online.setText(R.string.P2P_GL_Hint_NoSupport);
                                break;
                            case 0:
                                holder.IMV_GL_DV_Online.setImageResource(R.drawable.ic_status_grey);
                                holder.TV_GL_DV_Online.setText(R.string.CM_Title_Nonactivated);
                                break;
                            case 2: //Online
                                holder.IMV_GL_DV_Online.setImageResource(R.drawable.ic_status_green);
                                holder.TV_GL_DV_Online.setText(R.string.CM_Title_OnlineStandby);
                                break;
                            case 3: // Using
                                holder.IMV_GL_DV_Online.setImageResource(R.drawable.ic_status_green);
                                holder.TV_GL_DV_Online.setText(R.string.CM_Title_OnlineUsing);
                                break;
                            default: //1:offline
                                holder.IMV_GL_DV_Online.setImageResource(R.drawable.ic_status_red);
                                holder.TV_GL_DV_Online.setText(R.string.CM_Title_Offline);
                                break;
                        }
                    }
                    // Device types without viewer support show a text label in place of the viewer
                    // icon; the data-item icon below follows the same rule.
                    if (isViewerSupport) {
                        holder.IMV_GL_DV_Viewer.setVisibility(View.VISIBLE);
                        holder.TV_GL_DV_Viewer.setVisibility(View.GONE);
                    } else {
                        holder.IMV_GL_DV_Viewer.setVisibility(View.GONE);
                        holder.TV_GL_DV_Viewer.setVisibility(View.VISIBLE);
                    }

                    if (isDataItemSupport) {
                        holder.IMV_GL_DV_Dataitem.setVisibility(View.VISIBLE);
                        holder.TV_GL_DV_Dataitem.setVisibility(View.GONE);
                    } else {
                        holder.IMV_GL_DV_Dataitem.setVisibility(View.GONE);
                        holder.TV_GL_DV_Dataitem.setVisibility(View.VISIBLE);
                    }

                    // Icons are dimmed to 0.5 when the status is 0 or 1, when permission or LID
                    // support is missing, or when the LID is invalid. Example: status 3 with
                    // haveViewer and lid_support_viewer gives the viewer alpha 1. Status -1 is not
                    // counted as offline, so it can also stay at 1.
                    boolean isOffline = P2PStatus == 0 || P2PStatus == 1;
                    holder.IMV_GL_DV_Viewer.setAlpha(!isOffline && haveViewer && lid_support_viewer ? 1f : 0.5f);
                    holder.IMV_GL_DV_Dataitem.setAlpha(!isOffline && haveDataItem && lid_support_AppMonitor ? 1f : 0.5f);
                    if (isLIDInvalid) {
                        holder.IMV_GL_DV_Viewer.setAlpha(0.5f);
                        holder.IMV_GL_DV_Dataitem.setAlpha(0.5f);
                    }
                } else {
                    // Fallback row with no click action when a name maps to no device JSON.
                    holder.TV_GL_DV_DName.setText(R.string.CM_Error_NoInfo);
                    holder.TV_GL_DV_DName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    holder.TV_GL_DV_DName.setOnClickListener(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Row count equals the number of distinct device names collected in the constructor.
            return TmpNameArray.size();
        }

        class SViewHolder extends RecyclerView.ViewHolder {
            private final View dataLayout;
            private final TextView TV_GL_DV_DName, TV_GL_DV_DType, TV_GL_DV_Online;
            private final ImageView IMV_GL_DV_Online, IMV_GL_DV_Detail, IMV_GL_DV_Dataitem, IMV_GL_DV_Viewer;
            private final TextView TV_GL_DV_Dataitem, TV_GL_DV_Viewer;

            private SViewHolder(View OneView) {
                super(OneView);
                dataLayout = OneView.findViewById(R.id.dataLayout);
                TV_GL_DV_DName = OneView.findViewById(R.id.TV_GL_DV_DName);
                TV_GL_DV_DType = OneView.findViewById(R.id.TV_GL_DV_DType);
                TV_GL_DV_Online = OneView.findViewById(R.id.TV_GL_DV_Online);
                IMV_GL_DV_Online = OneView.findViewById(R.id.IMV_GL_DV_Online);
                IMV_GL_DV_Detail = OneView.findViewById(R.id.IMV_GL_DV_Detail);
                IMV_GL_DV_Dataitem = OneView.findViewById(R.id.IMV_GL_DV_Dataitem);
                IMV_GL_DV_Viewer = OneView.findViewById(R.id.IMV_GL_DV_Viewer);
                TV_GL_DV_Dataitem = OneView.findViewById(R.id.TV_GL_DV_Dataitem);
                TV_GL_DV_Viewer = OneView.findViewById(R.id.TV_GL_DV_Viewer);
            }
        }
    }
}
