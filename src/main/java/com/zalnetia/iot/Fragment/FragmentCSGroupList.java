/*
 * Shows the signed-in user's data-item groups in a pull-to-refresh RecyclerView and rewires the
 * host activity's header buttons for this page. Get_GroupList runs on a worker thread: it posts to
 * /api/group/list, keeps only "dataitem" groups whose CheckPermission read flag is set, sorts them
 * by name into MainGroupInfoJA, fills DIInfoHM from /api/dataitem/listByIds, shows the list, then
 * starts a separate thread that downloads group images into ImageHM. The search dialog filters
 * MainGroupInfoJA either by group name or by the names of the data items in each group, and
 * SetHeader(boolean) toggles the header between normal and search-result states. When the
 * CloudExpire user value is "True", a no-permission layout is inflated and no fetch starts.
 * onCreateView must run before the other methods because it assigns Act and SM, which they all
 * use.
 */
package com.zalnetia.iot.Fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalnetia.iot.CBMain;
import com.zalnetia.iot.DialogSearch;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SApplication;
import com.zalnetia.iot.SFunc.SDownloader;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.TD;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCSGroupList extends Fragment {
    private DialogSearch DS;
    private SwipeRefreshLayout SR_CS_GL_Group;
    private RecyclerView RV_CS_GL_Group;
    private RVAdapter GLAdapter;

    /**
     * Full sorted list from the last successful fetch; search results are built from it, and
     * leaving search shows it again. It stays null until the first fetch returns code "0".
     */
    private JSONArray MainGroupInfoJA;

    private CBMain Act;
    private SMethods SM;
    private SDownloader SD;
    /**
     * Rejects overlapping fetches. It is set on the calling thread and cleared in the worker's
     * finally block, so a fetch that throws still frees it.
     */
    private boolean isFetching = false;
    /**
     * Data item id to item JSON, filled by Get_DataItemList and read only by the search's
     * by-data-item mode. It is cleared only when a new lookup returns code "0".
     */
    private final HashMap<String, JSONObject> DIInfoHM = new HashMap<>();
    /**
     * Group id to local image path, written by the download thread and read while binding rows;
     * both sides synchronize on this object. Its reverse lookup decides which cached files are
     * deleted.
     */
    private SHashMap ImageHM = new SHashMap();
    private boolean CloudExpire;

    //Header
    private TextView TV_AH_Topic;
    private ImageView IMV_AH_Left, IMV_AH_Right;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        // The hosting activity must be a CBMain, or this cast throws.
        Act = (CBMain) getActivity();
        SM = new SMethods(Act);
        DS = new DialogSearch(Act);
        // Only the exact string "True" counts as expired; any other value shows the group list
        // layout.
        CloudExpire = TD.GetUserInfo(SM, "CloudExpire").equals("True");

        if (CloudExpire) {
            view = inflater.inflate(R.layout.fragment_no_permission, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_cs_grouplist, container, false);
        }
        // Runs on both branches, so the CloudExpire branch below then overrides the left icon and
        // hides both right icons that SetHeader just made visible.
        SetHeader();
        if (CloudExpire) {
            // Header
            TV_AH_Topic = Act.findViewById(R.id.TV_AH_Topic);
            TV_AH_Topic.setText(SM.IDStr(R.string.CS_Header_CS));
            IMV_AH_Left = Act.findViewById(R.id.IMV_AH_Left);
            IMV_AH_Left.setImageResource(R.drawable.ic_user);
            IMV_AH_Left.setOnClickListener(v -> Act.ChangePage(R.layout.fragment_account));
            // IMV_AH_Right was assigned by the SetHeader call above, which is why no lookup is
            // needed here.
            IMV_AH_Right.setVisibility(View.GONE);
            Act.findViewById(R.id.IMV_AH_Right2).setVisibility(View.GONE);
            Act.ShowIndicator(false);
        } else {
            // Target 1 marks the group-list tab as selected.
            FragmentCSGroupList.SetIndicator(Act, 1);
            FindViews(view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the value is "True", no fetch starts, which matches the no-permission layout
        // inflated in onCreateView.
        CloudExpire = TD.GetUserInfo(SM, "CloudExpire").equals("True");
        if (CloudExpire)
            return;
        // An empty Project makes the request omit the "project" key (see Get_GroupList).
        String Project = SM.SPReadStringData("Project");
        Get_GroupList(Project);

    }

    /**
     * Wires the shared header for the normal list state: the account icon on the left, search on
     * the right, and notifications on the second right icon.
     */
    private void SetHeader() {
        TV_AH_Topic = Act.findViewById(R.id.TV_AH_Topic);
        TV_AH_Topic.setText(SM.IDStr(R.string.CS_Header_CS));

        IMV_AH_Left = Act.findViewById(R.id.IMV_AH_Left);
        IMV_AH_Left.setImageResource(R.drawable.user_orange);
        IMV_AH_Left.setOnClickListener(v -> Act.ChangePage(R.layout.fragment_account));

        IMV_AH_Right = Act.findViewById(R.id.IMV_AH_Right);
        IMV_AH_Right.setImageResource(R.drawable.search_orange);
        IMV_AH_Right.setVisibility(View.VISIBLE);
        IMV_AH_Right.setOnClickListener(v -> {
            DS.ShowSearchDialog();
            // The listener is registered again on each click of the search icon. Mode 1 keeps
            // groups whose name matches. Any other mode keeps a group when one of its listed item
            // ids maps through DIInfoHM to an item whose name matches. For example, a group whose
            // list ["a","b"] resolves "b" to an item named "Pump" is kept for the keyword "Pump".
            // The break stops at the first hit, so a group is added once at most.
            DS.setOnKeywordListener((Keyword, Mode) -> {
                try {
                    if (Keyword.length() > 0) {
                        if (MainGroupInfoJA != null && MainGroupInfoJA.length() > 0) {
                            JSONArray FilterJA = new JSONArray();
                            for (int a = 0; a < MainGroupInfoJA.length(); a++) {
                                JSONObject GroupInfoJOB = MainGroupInfoJA.getJSONObject(a);
                                if (Mode == 1) { //Mode 1 : ByGroup
                                    String Name = SM.JSONStrGetter(GroupInfoJOB, "name");
                                    if (SM.SContains(Name, Keyword)) {
                                        FilterJA.put(GroupInfoJOB);
                                    }
                                } else { //Otherwise : ByDataItem
                                    JSONArray ListJA = SM.JAGetter(GroupInfoJOB, "list");
                                    for (int b = 0; b < ListJA.length(); b++) {
                                        String ItemID = SM.JSONStrGetter(ListJA, b);
                                        if (ItemID.length() > 0) {
                                            JSONObject ItemInfoJOB = DIInfoHM.get(ItemID);
                                            if (ItemInfoJOB != null) {
                                                String Name = SM.JSONStrGetter(ItemInfoJOB, "name");
                                                if (SM.SContains(Name, Keyword)) {
                                                    FilterJA.put(GroupInfoJOB);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // The filtered array is shown even when it is empty, so a search with
                            // no hits clears the list and also shows the no-data toast.
                            NotifyRVUpdate(FilterJA);
                            if (FilterJA.length() == 0)
                                SM.SWToast(R.string.CM_Error_NoData);
                        }
                        // Search state is entered for any non-empty keyword, even when
                        // MainGroupInfoJA is null or empty and nothing was filtered.
                        SetHeader(true);
                    } else {
                        // An empty keyword restores the full list and the normal header.
                        NotifyRVUpdate(MainGroupInfoJA);
                        SetHeader(false);
                    }
                } catch (Exception e) {
                    SM.UIToast(R.string.CM_Error_ProcessData);
                }
            });
            // Mode labels handed to the dialog: the data-item label first, then the group label.
            JSONArray DefaultMode = new JSONArray();
            DefaultMode.put(SM.IDStr(R.string.CS_Title_DataItem));
            DefaultMode.put(SM.IDStr(R.string.CS_Title_Group));
            DS.CallDSUpdate(DefaultMode);
        });

        ImageView IMV_AH_Right2 = Act.findViewById(R.id.IMV_AH_Right2);
        IMV_AH_Right2.setImageResource(R.drawable.notification_orange);
        IMV_AH_Right2.setVisibility(View.VISIBLE);
        IMV_AH_Right2.setOnClickListener(v -> Act.ChangePage(R.layout.fragment_notification));
    }

    /**
     * In search state, the left icon becomes a back button that restores the full list and clears
     * the dialog keyword. The search icon is hidden but keeps its layout space. Swipe refresh and
     * the page indicator are disabled while results show, and both come back with
     * SetHeader(false).
     */
    private void SetHeader(boolean isSearch) {
        if (isSearch) {
            IMV_AH_Left.setImageResource(R.drawable.back_orange);
            IMV_AH_Left.setOnClickListener(view -> {
                SetHeader(false);
                NotifyRVUpdate(MainGroupInfoJA);
                DS.SetEDTKeyword("");
            });
            TV_AH_Topic.setText(SM.IDStr(R.string.CM_SearchResult));
            IMV_AH_Right.setVisibility(View.INVISIBLE);
        } else {
            IMV_AH_Left.setImageResource(R.drawable.user_orange);
            IMV_AH_Left.setOnClickListener(view -> Act.ChangePage(R.layout.fragment_account));
            TV_AH_Topic.setText(SM.IDStr(R.string.CS_Header_CS));
            IMV_AH_Right.setVisibility(View.VISIBLE);
        }
        SR_CS_GL_Group.setEnabled(!isSearch);
        Act.ShowIndicator(!isSearch);
    }

    /**
     * Shared tab strip setup: the first two indicator buttons become the group-list and
     * history-trend tabs, and the third is hidden. Target 1 or 2 selects the matching tab; any
     * other value selects neither.
     */
    static void SetIndicator(CBMain Act, int Target) {
        Button BT_AH_IndicatorA = Act.findViewById(R.id.BT_AH_IndicatorA);
        Button BT_AH_IndicatorB = Act.findViewById(R.id.BT_AH_IndicatorB);
        Button BT_AH_IndicatorC = Act.findViewById(R.id.BT_AH_IndicatorC);

        BT_AH_IndicatorA.setText(R.string.CS_Header_GroupList);
        BT_AH_IndicatorB.setText(R.string.CS_Header_HistoryTrend);

        BT_AH_IndicatorA.setVisibility(View.VISIBLE);
        BT_AH_IndicatorB.setVisibility(View.VISIBLE);
        BT_AH_IndicatorC.setVisibility(View.GONE);

        BT_AH_IndicatorA.setSelected(Target == 1);
        BT_AH_IndicatorB.setSelected(Target == 2);

        BT_AH_IndicatorA.setOnClickListener(v -> Act.ChangePage(R.layout.fragment_cs_grouplist));
        BT_AH_IndicatorB.setOnClickListener(v -> Act.ChangePage(R.layout.fragment_cs_historytrend));
    }

    private void FindViews(View view) {
        RV_CS_GL_Group = view.findViewById(R.id.RV_CS_GL_Group);
        SR_CS_GL_Group = view.findViewById(R.id.SR_CS_GL_Group);
        // A pull repeats the same fetch as onActivityCreated. While a fetch is running,
        // Get_GroupList shows a "connecting" toast instead of starting another one.
        SR_CS_GL_Group.setOnRefreshListener(() -> {
            String Project = SM.SPReadStringData("Project");
            Get_GroupList(Project);

        });
    }

    /**
     * Callers include worker threads, so all adapter work is posted to the UI thread. The first
     * call creates the adapter, layout manager and slide-in animation, even with a null array,
     * which getItemCount treats as zero rows. Later calls only swap the data, and a null array is
     * then ignored.
     */
    private void NotifyRVUpdate(JSONArray ArrayJA) {
        Act.runOnUiThread(() -> {
            if (GLAdapter != null) {
                if (ArrayJA != null)
                    GLAdapter.UpdateDataJA(ArrayJA);
            } else {
                GLAdapter = new RVAdapter(ArrayJA);
                LinearLayoutManager CroplistLayoutManager = new LinearLayoutManager(Act, LinearLayoutManager.VERTICAL, false);
                RV_CS_GL_Group.setLayoutManager(CroplistLayoutManager);
                RV_CS_GL_Group.setAdapter(GLAdapter);
                Animation animation = AnimationUtils.loadAnimation(Act, R.anim.slide_in_under);
                RV_CS_GL_Group.startAnimation(animation);
            }
        });
    }

    /**
     * Fetches the group list for Project. The network call and all the follow-up steps run on one
     * new thread.
     */
    private void Get_GroupList(String Project) {
        if (!isFetching) {
            isFetching = true;
            new Thread() {
                @Override
                public void run() {
                    try {
                        JSONObject SendJOB = new JSONObject();
                        SendJOB.put("token", TD.GetTokenInfo(SM, "Token"));
                        // The request asks for "dataitem" groups, and the loop below still checks
                        // each group's "type" before keeping it.
                        SendJOB.put("type", "dataitem");
                        if (Project.length() > 0) {
                            SendJOB.put("project", Project);
                        }
                        JSONObject ReceiveJOB = SM.SFetch("/api/group/list", SendJOB);
                        if (SM.GetFetchResult(ReceiveJOB)) {
                            // "0" is success; "3" and "6" map to fixed messages; any other code
                            // shows the server's error_msg after the unknown-error text.
                            switch (SM.GetResCode(ReceiveJOB)) {
                                case "0":
                                    JSONArray ArrayJA = new JSONArray();
                                    JSONArray GroupInfoJA = SM.JAGetter(ReceiveJOB, "groups");
                                    for (int a = 0; a < GroupInfoJA.length(); a++) {
                                        JSONObject GroupInfoJOB = GroupInfoJA.getJSONObject(a);
                                        String Type = SM.JSONStrGetter(GroupInfoJOB, "type");
                                        if (Type.equals("dataitem")) {
                                            // Only groups whose read flag (index 0) is set are
                                            // kept; viewer and maintain are not checked here.
                                            if (CheckPermission(SM, GroupInfoJOB)[0])
                                                ArrayJA.put(GroupInfoJOB);
                                        }
                                    }
                                    // The steps below run in order on this worker thread. Item
                                    // details are fetched synchronously, so DIInfoHM is filled
                                    // before the list appears, and the image download starts its
                                    // own thread last.
                                    MainGroupInfoJA = SortGroupList(SM, ArrayJA); //Sort groups

                                    //Get data item information and save it to DIInfoHM
                                    GetDataItemHandler(MainGroupInfoJA);
                                    //Show GroupList
                                    NotifyRVUpdate(MainGroupInfoJA);
                                    //Start Download Image
                                    StartDownloadImage(MainGroupInfoJA);
                                    break;
                                case "3":
                                    SM.SWToast(R.string.SRC_ITEM_NOT_EXIST);
                                    break;
                                case "6":
                                    SM.SWToast(R.string.SRC_INVALID_PERMISSION);
                                    break;
                                default:
                                    String ErrorMsg = SM.JSONStrGetter(ReceiveJOB, "error_msg");
                                    SM.SWToast(SM.IDStr(R.string.SRC_UNKNOWN) + "\n" + ErrorMsg);
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        SM.UIToast(R.string.CM_Error_PrepareData);
                    } finally {
                        SM.SProgressDialog();
                        // Cleared in finally, so a failed or throwing fetch still allows the next
                        // pull.
                        isFetching = false;
                        // The refresh spinner belongs to the UI, so stopping it is posted to the
                        // main looper.
                        new Handler(Looper.getMainLooper()).post(() -> SR_CS_GL_Group.setRefreshing(false));
                    }
                }
            }.start();
        } else {
            SM.UIToast(R.string.CM_Hint_isConnecting);
        }
    }

    /**
     * Collects every non-empty item id across all groups once, in first-seen order. For example,
     * lists ["a","b"] and ["b","c"] give ["a","b","c"]. No request is made when there are none.
     * Failures show a toast rather than stopping the caller.
     */
    private void GetDataItemHandler(JSONArray GroupInfoJA) {
        try {
            ArrayList<String> ArrayList = new ArrayList<>();
            for (int a = 0; a < GroupInfoJA.length(); a++) {
                JSONObject GroupInfoJOB = GroupInfoJA.getJSONObject(a);
                JSONArray ListJA = SM.JAGetter(GroupInfoJOB, "list");
                for (int b = 0; b < ListJA.length(); b++) {
                    String ItemID = SM.JSONStrGetter(ListJA, b);
                    if (ItemID.length() > 0) {
                        if (!ArrayList.contains(ItemID)) {
                            ArrayList.add(ItemID);
                        }
                    }
                }
            }
            JSONArray SendJA = new JSONArray();
            for (String item : ArrayList) {
                SendJA.put(item);
            }
            if (SendJA.length() > 0) {
                Get_DataItemList(SendJA);
            }
        } catch (Exception e) {
            SM.UIToast(R.string.CM_Error_PrepareData);
            SM.DebugToast("GetDataItemDeviceHandler", e.getMessage());
        }
    }

    /**
     * Runs on the caller's thread (the fetch worker) and throws to GetDataItemHandler. DIInfoHM is
     * rebuilt only on code "0", so an error response keeps the previous entries.
     */
    private void Get_DataItemList(JSONArray SendJA) throws Exception {
        JSONObject SendJOB = new JSONObject();
        SendJOB.put("token", TD.GetTokenInfo(SM, "Token"));
        SendJOB.put("ids", SendJA);
        JSONObject ReceiveJOB = SM.SFetch("/api/dataitem/listByIds", SendJOB);
        if (SM.GetFetchResult(ReceiveJOB)) {
            switch (SM.GetResCode(ReceiveJOB)) {
                case "0":
                    DIInfoHM.clear();
                    JSONArray DataItemsJA = SM.JAGetter(ReceiveJOB, "dataitems");
                    for (int a = 0; a < DataItemsJA.length(); a++) {
                        JSONObject DataItemJOB = SM.JOBGetter(DataItemsJA, a);
                        DIInfoHM.put(SM.JSONStrGetter(DataItemJOB, "id"), DataItemJOB);
                    }
                    break;
                case "3":
                    SM.SWToast(R.string.SRC_ITEM_NOT_EXIST);
                    break;
                case "6":
                    SM.SWToast(R.string.SRC_INVALID_PERMISSION);
                    break;
                default:
                    String ErrorMsg = SM.JSONStrGetter(ReceiveJOB, "error_msg");
                    SM.SWToast(SM.IDStr(R.string.SRC_UNKNOWN) + "\n" + ErrorMsg);
                    break;
            }
        }
    }

    /**
     * Returns {read, viewer, maintain}. An empty UserID gives all false. A Type containing "admin"
     * in any letter case gives all true. Otherwise the first "users" entry with the same id
     * decides: read is set when its permission contains "RONLY" or "RW", and viewer and maintain
     * come from its booleans. A user who is not listed gets all false. For example, permission
     * "RW" with viewer false and maintain false gives {true,false,false}.
     */
    static boolean[] CheckPermission(SMethods SM, JSONObject GroupInfoJOB) throws Exception {
        boolean[] PermissionArray = new boolean[3];
        //[0] Read, [1] Viewer, [2] Maintain
        String UserID = TD.GetUserInfo(SM, "UserID");
        if (UserID.length() > 0) {
            String Type = TD.GetUserInfo(SM, "Type");
            if (!Type.toLowerCase().contains("admin")) {
                JSONArray UsersJA = SM.JAGetter(GroupInfoJOB, "users");
                for (int b = 0; b < UsersJA.length(); b++) {
                    JSONObject GroupUserInfo = UsersJA.getJSONObject(b);
                    String GroupUserID = SM.JSONStrGetter(GroupUserInfo, "id");
                    if (UserID.equals(GroupUserID)) {
                        String Permission = SM.JSONStrGetter(GroupUserInfo, "permission");
                        if (Permission.contains("RONLY") || Permission.contains("RW")) //Read only or read-write
                        {
                            PermissionArray[0] = true;
                        }
                        PermissionArray[1] = SM.JSONBoolGetter(GroupUserInfo, "viewer");
                        PermissionArray[2] = SM.JSONBoolGetter(GroupUserInfo, "maintain");
                        break;
                    }
                }
            } else {//Admin
                PermissionArray[0] = true;
                PermissionArray[1] = true;
                PermissionArray[2] = true;
            }
        }
        return PermissionArray;
    }

    /**
     * Returns the string "True" or "False". Only a Type exactly equal to "user" is checked; any
     * other Type gets "True". Such a user gets "False" only when a matching entry's permission is
     * empty or exactly "RONLY". An unlisted user or "RW" keeps "True".
     */
    static String EditPermissionReader(SMethods SM, JSONObject GroupInfoJOB) throws Exception {
        String Result = "True";
        String Type = TD.GetUserInfo(SM, "Type");
        if (Type.equals("user")) {
            String UserID = TD.GetUserInfo(SM, "UserID");
            JSONArray UsersJA = SM.JAGetter(GroupInfoJOB, "users");
            for (int b = 0; b < UsersJA.length(); b++) {
                JSONObject GroupUserInfo = UsersJA.getJSONObject(b);
                String GroupUserID = SM.JSONStrGetter(GroupUserInfo, "id");
                if (UserID.equals(GroupUserID)) {
                    String Permission = SM.JSONStrGetter(GroupUserInfo, "permission");
                    if (Permission.equals("") || Permission.equals("RONLY")) //Read only
                    {
                        Result = "False";
                        break;
                    }
                }
            }
        }
        return Result;
    }

    /**
     * "True" for Type "user_admin", or for Type "user" when the UserID appears in the group's
     * "access_device" array; every other Type gets "False".
     */
    private String ShowDeviceInfoReader(JSONObject GroupInfoJOB) {
        boolean Result = false;
        String UserID = TD.GetUserInfo(SM, "UserID");
        String Type = TD.GetUserInfo(SM, "Type");
        if (Type.equals("user")) {
            JSONArray A_DeviceJA = SM.JAGetter(GroupInfoJOB, "access_device");
            for (int b = 0; b < A_DeviceJA.length(); b++) {
                String Device = SM.JSONStrGetter(A_DeviceJA, b);
                if (Device.equals(UserID)) {
                    Result = true;
                    break;
                }
            }
        } else if (Type.equals("user_admin"))
            Result = true;
        return Result ? "True" : "False";
    }

    /**
     * Downloads group images one at a time on its own thread. Only groups with both an id and an
     * "image" value are queued, and each image path is appended to SApplication.MainUrl.
     * Successful downloads record group id to file path in ImageHM, then the adapter is rebound so
     * rows pick up the new paths.
     */
    private void StartDownloadImage(JSONArray GroupJA) {
        //This thread will interact with recyclerview
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Created on the first download run and reused by later refreshes.
                    if (SD == null)
                        SD = new SDownloader(Act);
                    ArrayList<JSONObject> List = new ArrayList<>();
                    for (int a = 0; a < GroupJA.length(); a++) {
                        JSONObject GroupJOB = GroupJA.getJSONObject(a);
                        String GroupID = SM.JSONStrGetter(GroupJOB, "id");
                        String ImagePath = GroupJOB.optString("image");
                        if (GroupID.length() > 0 && ImagePath.length() > 0) {
                            JSONObject PairJOB = new JSONObject();
                            PairJOB.put("GroupID", GroupID);
                            PairJOB.put("ImagePath", ImagePath);
                            List.add(PairJOB);
                        }
                    }
                    //Download part
                    String DownloadFolder = "";
                    for (JSONObject Pair : List) {
                        String ImagePath = Pair.optString("ImagePath");
                        String GroupID = SM.JSONStrGetter(Pair, "GroupID");
                        JSONObject DownloadInfo = SD.SFileDownloader(SApplication.MainUrl + ImagePath, "CloudList");
                        if (SM.JSONStrGetter(DownloadInfo, "DownloadedSuccess").equals("True")) {
                            String FinalPath = SM.JSONStrGetter(DownloadInfo, "FilePath");
                            synchronized (ImageHM) {
                                ImageHM.put(GroupID, FinalPath);
                            }
                        }
                        // Only the first non-empty FolderPath is kept; every download passes the
                        // same "CloudList" argument, and that folder is then scanned for cleanup.
                        if (DownloadFolder.length() == 0) {
                            DownloadFolder = SM.JSONStrGetter(DownloadInfo, "FolderPath");
                        }
                    }
                    //Refresh Adapter
                    new Handler(Looper.getMainLooper()).post(() -> {
                        RVAdapter RVList = (RVAdapter) RV_CS_GL_Group.getAdapter();
                        if (RVList != null) {
                            RVList.notifyDataSetChanged();
                        }
                    });
                    //Delete Image that is not in server at the moment. (Unavailable Image)
                    if (DownloadFolder.length() > 0) {
                        File CloudListFolder = new File(DownloadFolder);
                        if (CloudListFolder.exists()) {
                            File[] CloudListImage = CloudListFolder.listFiles();
                            if (CloudListImage != null) {
                                for (File tmp : CloudListImage) {
                                    String Path = tmp.getAbsolutePath();
                                    String GroupID = ImageHM.getKey(Path);
                                    if (GroupID == null) {
                                        //At the moment, the fragment can't find GroupID in HashMap
                                        tmp.delete();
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
        }.start();
    }

    /**
     * Copies the groups into a list, sorts it with ComparatorJSON and rebuilds a new array. An
     * empty input or any exception returns the input array unchanged.
     */
    static JSONArray SortGroupList(SMethods SM, JSONArray GroupJA) {
        try {
            if (GroupJA.length() > 0) {
                //Put all elements in JA into a list
                List<JSONObject> ListJOB = new ArrayList<>();
                for (int a = 0; a < GroupJA.length(); a++) {
                    ListJOB.add(GroupJA.getJSONObject(a));
                }
                Collections.sort(ListJOB, new ComparatorJSON(SM)); //Sort list alphabetically
                //Reconstruct JA
                JSONArray SortJA = new JSONArray();
                for (JSONObject tmp : ListJOB) {
                    SortJA.put(tmp);
                }
                return SortJA;
            }
        } catch (Exception e) {
            SM.DebugToast("SortGroupList", e.getMessage());
        }
        return GroupJA;
    }

    /**
     * Binds one row per group from DataJA. Image paths are read from ImageHM at bind time, so
     * images downloaded later appear after the next rebind.
     */
    private class RVAdapter extends RecyclerView.Adapter<RVAdapter.SViewHolder> {
        private JSONArray DataJA;

        private RVAdapter(JSONArray Data) {
            this.DataJA = Data;
        }

        @NonNull
        @Override
        public SViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_cs_grouplist, parent, false);
            return new SViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SViewHolder holder, int position) {
            try {
                // A group with no downloaded image yet gets a null path here and the default icon
                // below.
                JSONObject GroupInfoJOB = DataJA.getJSONObject(position);
                String GroupID = SM.JSONStrGetter(GroupInfoJOB, "id");
                String Name = SM.JSONStrGetter(GroupInfoJOB, "name");
                String Alert = SM.JSONStrGetter(GroupInfoJOB, "alert");
                String ImagePath;
                synchronized (ImageHM) {
                    ImagePath = ImageHM.get(GroupID);//used to set image
                }
                holder.TV_GL_Name.setText(Name);
                // The click handler captures this bind's values, including ImagePath as it stood
                // then. It marks the data-item detail page as the target in the fragment temp
                // object, fills the intent object with the group fields and the two "True"/"False"
                // permission strings, then changes page.
                holder.LN_GL_Main.setOnClickListener(view -> {
                    try {
                        String Location = SM.JSONStrGetter(GroupInfoJOB, "location");

                        JSONObject tmpJOB = Act.GetFragmentTmpJOBNew();
                        tmpJOB.put("GoPageID", R.layout.fragment_cs_gd_dataitem);

                        JSONObject SendJOB = Act.GetIntentJOB();
                        SendJOB.put("id", GroupID);
                        SendJOB.put("GroupName", Name);
                        SendJOB.put("alert", Alert);
                        SendJOB.put("location", Location);
                        SendJOB.put("ImagePath", ImagePath);
                        SendJOB.put("EditPermission", EditPermissionReader(SM, GroupInfoJOB));
                        SendJOB.put("ShowDeviceInfo", ShowDeviceInfoReader(GroupInfoJOB));
                        SendJOB.put("DataItemJA", SM.JAGetter(GroupInfoJOB, "list"));

                        Act.ChangePage(tmpJOB);
                    } catch (Exception e) {
                        SM.UIToast(R.string.CM_Error_ProcessData);
                    }
                });
                // Only the exact string "true" shows the red alarm and alert text; any other
                // value, including empty, shows green and no alert.
                holder.IMV_GL_Alert.setImageResource(Alert.equals("true") ? R.drawable.ic_alarm_red : R.drawable.ic_alarm_green);
                holder.TV_GL_Alert.setText(SM.IDStr(Alert.equals("true") ? R.string.CS_Hint_Alert : R.string.CS_Hint_NoAlert));

                if (ImagePath != null && ImagePath.length() > 0) {
                    Bitmap GroupBitmap = SM.GetResizedBitmap(ImagePath, 256);
                    holder.CIMV_GL_Icon.setImageBitmap(GroupBitmap);
                } else {
                    holder.CIMV_GL_Icon.setImageResource(R.drawable.ic_device_default);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public int getItemCount() {
            // Handles an adapter created with a null array as an empty list.
            return DataJA == null ? 0 : DataJA.length();
        }

        /**
         * Replaces the array reference and rebinds every row; positions are not diffed.
         */
        private void UpdateDataJA(JSONArray UpdatedJA) {
            this.DataJA = UpdatedJA;
            notifyDataSetChanged();
        }

        class SViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout LN_GL_Main;
            private TextView TV_GL_Name, TV_GL_Alert;
            private ImageView IMV_GL_Alert;
            private CircleImageView CIMV_GL_Icon;

            private SViewHolder(@NonNull View itemView) {
                super(itemView);
                LN_GL_Main = itemView.findViewById(R.id.LN_GL_Main);
                TV_GL_Name = itemView.findViewById(R.id.TV_GL_Name);
                TV_GL_Alert = itemView.findViewById(R.id.TV_GL_Alert);
                CIMV_GL_Icon = itemView.findViewById(R.id.CIMV_GL_Icon);
                IMV_GL_Alert = itemView.findViewById(R.id.IMV_GL_Alert);
            }
        }
    }

    /**
     * A String map that also records value-to-key in ReverseMap on each put, so getKey can find a
     * group id from a file path. When two keys share a value, getKey returns the key put last.
     */
    public static class SHashMap extends HashMap<String, String> {
        HashMap<String, String> ReverseMap = new HashMap<>();

        @Override
        public String put(String key, String value) {
            ReverseMap.put(value, key);
            return super.put(key, value);
        }

        String getKey(String value) {
            return ReverseMap.get(value);
        }
    }

    /**
     * Orders groups by "name" after upper-casing each name's first character, using case-sensitive
     * String.compareTo. For example, "apple" and "Banana" compare as "Apple" and "Banana", so
     * "apple" sorts first, while unmodified "apple" would sort after "Banana". An empty name
     * throws at charAt(0); that is caught, and the empty string sorts before all others.
     */
    public static class ComparatorJSON implements Comparator<JSONObject> {
        private final SMethods SM;

        public ComparatorJSON(SMethods SM) {
            this.SM = SM;
        }

        @Override
        public int compare(JSONObject o1, JSONObject o2) {
            String N1 = SM.JSONStrGetter(o1, "name");
            String N2 = SM.JSONStrGetter(o2, "name");
            try {
                N1 = N1.replaceFirst(String.valueOf(N1.charAt(0)), String.valueOf(Character.toUpperCase(N1.charAt(0))));
                N2 = N2.replaceFirst(String.valueOf(N2.charAt(0)), String.valueOf(Character.toUpperCase(N2.charAt(0))));
            } catch (Exception e) {
                //Just Ignore
            }
            return N1.compareTo(N2);
        }
    }
}
