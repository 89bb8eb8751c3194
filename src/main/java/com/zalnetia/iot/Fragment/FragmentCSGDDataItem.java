/*
 * Shows the data items of one device group as a list that refreshes on a timer, and lets the user
 * change item values on the server. IntentReader takes the group id from the activity's intent
 * JSON and starts a background loop. The loop calls Get_GroupInfo, then Get_DataItemList, then
 * SortDataItemJA, then NotifyRVUpdate, which filters by the search keyword on the UI thread and
 * feeds RVAdapter. An edit made in a row is checked by sendEditValue and queued through
 * StartDataItemTaskHandler. One worker thread sends the queued values with Set_DataItemInfo and
 * reports each outcome through UpdateItemStatus. Polling is skipped while any row is being edited
 * or uploading, and it speeds up for a short time after each upload.
 */
package com.zalnetia.iot.Fragment;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalnetia.iot.CBMain;
import com.zalnetia.iot.DialogSearch;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.TD;
import com.orhanobut.logger.Logger;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.luongvo.widget.iosswitchview.SwitchView;

/**
 * One of three tabbed pages that SetIndicator links together; this page is tab 1. Its views come
 * from FindViews in onCreateView, so IntentReader and NotifyRVUpdate must not run before that.
 */
public class FragmentCSGDDataItem extends Fragment {
    private CBMain Act;
    private SMethods SM;
    private DialogSearch DS;

    // ID
    private String MainGroupId;

    //Page
    private boolean PageAlive = false;
    /**
     * True while the list shows search results; SetHeader sets it and BackPrePage reads it to
     * decide between clearing the search and leaving the page.
     */
    private boolean isSearchMode;
    /**
     * Read once from the intent string "EditPermission" (exact match "True"); rows show their
     * switch and edit button only when this is set.
     */
    private boolean EditPermission = true;
    /**
     * An empty keyword means no filter; NotifyRVUpdate keeps only items whose "name" matches it.
     */
    private String SearchKeyword = "";
    private LinearLayoutManager LLM;

    // Task
    private final static int BasicUpdateFreq = 30000;
    /**
     * Used both as the polling loop's sleep time and as the short interval after an upload, so a
     * due fetch is noticed within one 3 s tick.
     */
    private final static int FastUpdateFreq = 3000;
    /**
     * Starts at 0, so the first pass of the polling loop fetches at once; it is reset at the end
     * of each list fetch and of each upload batch.
     */
    private long PreFetchMillis;
    /**
     * Switches between BasicUpdateFreq and FastUpdateFreq; the upload worker sets it to fast and
     * the polling loop sets it back after two due cycles.
     */
    private int UpdateDataFreq = BasicUpdateFreq;
    /**
     * Counts due cycles spent in fast mode; at 2 the loop drops back to the 30 s interval.
     */
    private int UpdateCnt = 0;

    // Main JSON
    private JSONArray MainDataItemJA;
    /**
     * Guards against overlapping fetches; a second request while it is set only shows a
     * "connecting" toast.
     */
    private boolean isFetching = false;

    /**
     * FIFO queue of pending value uploads, shared by the UI thread that adds to it and the single
     * worker that drains it; every access is synchronized on the list itself.
     */
    private final ArrayList<TaskHolder> TaskHolderAL = new ArrayList<>();
    /**
     * True while a worker thread exists; it is read and changed only under the TaskHolderAL lock,
     * so a second worker is never started.
     */
    private boolean TaskRunning = false;

    //Public
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Act, SM and DS must be set before SetHeader runs, because the header code uses all
        // three.
        View V = inflater.inflate(R.layout.fragment_cs_gd_dataitem, container, false);

        Act = (CBMain) getActivity();
        SM = new SMethods(Act);
        DS = new DialogSearch(Act);
        // Keeps the polling thread started by IntentReader running; onDestroyView clears it.
        PageAlive = true;

        // Always opens in normal mode, with the search icon shown and tab 1 highlighted.
        SetHeader(false);
        SetIndicator(Act, 1);
        FindViews(V);
        return V;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here and not in onCreateView, so the views found by FindViews already exist when
        // the intent data is written into them.
        IntentReader();
    }

    @Override
    public void onDestroyView() {
        // Ends the polling loop, which notices within one FastUpdateFreq sleep because it checks
        // this flag at the top of each pass.
        PageAlive = false;
        super.onDestroyView();
    }

    //Header
    public void SetHeader(boolean SearchMode) {
        // The header views belong to the activity and are shared with other pages, so every icon
        // and listener is set again here each time.
        isSearchMode = SearchMode;
        TextView TV_AH_Topic = Act.TV_AH_Topic;

        ImageView IMV_AH_Left = Act.IMV_AH_Left;
        IMV_AH_Left.setImageResource(R.drawable.back_orange);
        // The back icon goes through BackPrePage, so in search mode it clears the search instead
        // of leaving the page.
        IMV_AH_Left.setOnClickListener(view -> BackPrePage());

        ImageView IMV_AH_Right1 = Act.IMV_AH_Right;

        ImageView IMV_AH_Right2 = Act.IMV_AH_Right2;
        IMV_AH_Right2.setImageResource(R.drawable.notification_orange);
        IMV_AH_Right2.setVisibility(View.VISIBLE);
        IMV_AH_Right2.setOnClickListener(view -> Act.ChangePage(R.layout.fragment_notification));

        // The tab indicator is hidden while search results are shown.
        Act.ShowIndicator(!isSearchMode);
        if (SearchMode) {
            TV_AH_Topic.setText(Act.SM.IDStr(R.string.CM_SearchResult));
            IMV_AH_Right1.setVisibility(View.INVISIBLE);
        } else {
            TV_AH_Topic.setText(Act.SM.IDStr(R.string.CS_GD_Header_Name));
            IMV_AH_Right1.setImageResource(R.drawable.search_orange);
            IMV_AH_Right1.setVisibility(View.VISIBLE);
            // The keyword listener is registered again on each click of the search icon; it
            // refilters the cached MainDataItemJA without fetching anything.
            IMV_AH_Right1.setOnClickListener(view -> {
                DS.ShowSearchDialog();
                DS.setOnKeywordListener((Text, Pos) -> {
                    try {
                        SearchKeyword = Text;
                        NotifyRVUpdate(MainDataItemJA);
                        // A non-empty keyword turns on search mode; an empty one returns to the
                        // normal header.
                        SetHeader(Text.length() > 0);
                    } catch (Exception e) {
                        SM.UIToast(R.string.CM_Error_ProcessData);
                    }
                });
            });
        }
    }

    /**
     * Leaving search mode resets the dialog's text, SearchKeyword and the list, in that order, so
     * the next NotifyRVUpdate shows every item.
     */
    public void BackPrePage() {
        try {
            if (isSearchMode) {
                SetHeader(false);
                DS.SetEDTKeyword("");
                SearchKeyword = "";
                NotifyRVUpdate(MainDataItemJA);
            } else {
                Act.BackPrePage(R.layout.fragment_cs_grouplist);
            }
        } catch (Exception e) {
            SM.UIToast(R.string.CM_Error_UpdateView);
        }
    }

    /**
     * Static so the sibling tab pages can call it with their own index; exactly one of the three
     * buttons is selected, the one whose number (1 to 3) equals Index.
     */
    static void SetIndicator(CBMain CBA, int Index) {
        LinearLayout LN_AH_Indicator = (LinearLayout) CBA.findViewById(R.id.LN_AH_Indicator);
        Button IndicatorA = (Button) CBA.findViewById(R.id.BT_AH_IndicatorA);
        Button IndicatorB = (Button) CBA.findViewById(R.id.BT_AH_IndicatorB);
        Button IndicatorC = (Button) CBA.findViewById(R.id.BT_AH_IndicatorC);

        IndicatorA.setText(R.string.CS_GD_Header_DataItemList);
        IndicatorB.setText(R.string.CS_GD_Header_DeviceStatus);
        IndicatorC.setText(R.string.CS_GD_Header_GroupAlert);

        IndicatorA.setSelected(Index == 1);
        IndicatorB.setSelected(Index == 2);
        IndicatorC.setSelected(Index == 3);

        LN_AH_Indicator.setVisibility(View.VISIBLE);
        IndicatorA.setVisibility(View.VISIBLE);
        IndicatorB.setVisibility(View.VISIBLE);
        IndicatorC.setVisibility(View.VISIBLE);

        // Each tab swaps the page through the activity, including tab 1, which reloads this page.
        IndicatorA.setOnClickListener(v -> CBA.ChangePage(R.layout.fragment_cs_gd_dataitem));
        IndicatorB.setOnClickListener(v -> CBA.ChangePage(R.layout.fragment_cs_gd_device));
        IndicatorC.setOnClickListener(v -> CBA.ChangePage(R.layout.fragment_cs_gd_group));
    }

    //Main
    private CircleImageView CIMV_DI_Icon;
    private ImageView IMV_DI_Alert;
    private TextView TV_DI_GroupName;
    private TextView TV_DI_Alert;
    private TextView TV_DI_Loc;
    private RecyclerView RV_DI_Item;
    private RVAdapter DIAdapter;
    private SwipeRefreshLayout SR_DI_Main;

    //Find Views
    private void FindViews(View GV) {
        // The swipe gesture calls Get_GroupInfo directly, so it fetches even while rows are being
        // edited; the polling loop would skip that fetch.
        CIMV_DI_Icon = (CircleImageView) GV.findViewById(R.id.CIMV_DI_Icon);
        IMV_DI_Alert = (ImageView) GV.findViewById(R.id.IMV_DI_Alert);
        TV_DI_GroupName = (TextView) GV.findViewById(R.id.TV_DI_GroupName);
        TV_DI_Alert = (TextView) GV.findViewById(R.id.TV_DI_Alert);
        TV_DI_Loc = (TextView) GV.findViewById(R.id.TV_DI_Loc);
        RV_DI_Item = (RecyclerView) GV.findViewById(R.id.RV_DI_Item);


        SR_DI_Main = GV.findViewById(R.id.SR_DI_Main);
        // The refresh spinner is turned off in the finally blocks of both fetch methods.
        SR_DI_Main.setOnRefreshListener(() -> Get_GroupInfo());

        //Recycler
        RV_DI_Item.addItemDecoration(new DividerItemDecoration(Act, DividerItemDecoration.VERTICAL));
    }

    //Intent Data
    private void IntentReader() {
        // Reads the group shown on this page from the activity's shared intent JSON; any failure
        // in here only shows a toast and leaves the page empty.
        try {
            JSONObject IntentJOB = Act.GetIntentJOB();

            MainGroupId = SM.JSONStrGetter(IntentJOB, "id");
            TV_DI_GroupName.setText(SM.JSONStrGetter(IntentJOB, "GroupName"));
            String GpsInfo = SM.JSONStrGetter(IntentJOB, "location", SM.IDStr(R.string.CS_GD_DataItem_Gps_Undefined));
            // The location values "disable" and "WrongFormat" are replaced by localized text; any
            // other value is shown as it stands.
            if (GpsInfo.equalsIgnoreCase("disable")) {
                GpsInfo = SM.IDStr(R.string.CS_GD_DataItem_Gps_Disable);
            } else if (GpsInfo.equalsIgnoreCase("WrongFormat")) {
                GpsInfo = SM.IDStr(R.string.CS_GD_DataItem_Gps_Format);
            }
            TV_DI_Loc.setText(GpsInfo);
            String Adjust = IntentJOB.optString("ImagePath");


            // The icon is loaded only when the path is non-empty and the file exists; otherwise
            // the layout's default image stays.
            if (Adjust.length() > 0 && (new File(Adjust)).exists()) {
                Bitmap myBitmap = SM.GetResizedBitmap(Adjust, 256);
                CIMV_DI_Icon.setImageBitmap(myBitmap);
            }

            EditPermission = SM.JSONStrGetter(IntentJOB, "EditPermission").equals("True");
            JSONArray DataItemJA = SM.JAGetter(IntentJOB, "DataItemJA");
            // The intent's DataItemJA is only checked for emptiness; the items that are shown come
            // from the server through Get_GroupInfo.
            if (DataItemJA.length() > 0) {
                StartAutoFetchTask();
            } else {
                SM.SWToast(R.string.CS_GD_DataItem_Hint_NoItem);
                // With no items, the page returns to the group list after 2000 ms so the toast can
                // be read first.
                new Handler(Looper.getMainLooper()).postDelayed(() -> Act.BackPrePage(R.layout.fragment_cs_grouplist), 2000);
            }
        } catch (Exception e) {
            SM.UIToast(R.string.CM_Error_PrepareData);
        }
    }

    //Task Handler
    private void StartAutoFetchTask() {
        // Polls on a plain Thread; any exception ends the loop for good, and only a debug toast
        // reports it.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    SM.SProgressDialog(R.string.CM_Hint_FetchingData);
                    // Each pass sleeps FastUpdateFreq, so with the basic interval a fetch is due
                    // about every 30 s, checked in 3 s steps.
                    while (PageAlive) {
                        // Example: after an upload batch, PreFetchMillis is now and the interval
                        // is 3000. The next due pass sets UpdateCnt to 1 and fetches. The one
                        // after that reaches 2, restores the 30000 interval and still fetches in
                        // that same pass.
                        if (System.currentTimeMillis() - PreFetchMillis >= UpdateDataFreq) {
                            if (UpdateDataFreq == FastUpdateFreq) {
                                UpdateCnt++;
                                if (UpdateCnt >= 2) {
                                    UpdateCnt = 0;
                                    UpdateDataFreq = BasicUpdateFreq;
                                }
                            }
                            // Skips the fetch while any row is in the edit or uploading state, so
                            // a refresh cannot reset the row being typed in; the fast-mode counter
                            // still advances.
                            if ((DIAdapter == null) || (DIAdapter.isEditAble()))
                                Get_GroupInfo();
                        }
                        // PreFetchMillis changes only at the end of a list fetch, so a failed
                        // group request is tried again on the next 3 s tick.
                        sleep(FastUpdateFreq);
                    }
                } catch (Exception e) {
                    SM.DebugToast("StartAutoFetchTask", e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Runs on the UI thread because it touches views and the adapter; the fetch thread calls it
     * with the full sorted list, and the search code calls it with the cached MainDataItemJA.
     */
    private void NotifyRVUpdate(JSONArray DataJA) {
        Act.runOnUiThread(() -> {
            JSONArray ShowJA = DataJA;
            try {
                // Filtering builds a new array and leaves the cached full list as it was, so
                // clearing the keyword can show every item again without a fetch.
                if (SearchKeyword.length() > 0 && ShowJA != null && ShowJA.length() > 0) {
                    JSONArray NewDataJA = new JSONArray();
                    for (int i = 0; i < ShowJA.length(); i++) {
                        JSONObject DataJOB = ShowJA.getJSONObject(i);
                        String DIName = SM.JSONStrGetter(DataJOB, "name");
                        if (SM.SContains(DIName, SearchKeyword)) {
                            NewDataJA.put(DataJOB);
                        }
                    }
                    // An empty match still replaces the list, so the user sees an empty list along
                    // with the "no data" toast.
                    if (NewDataJA.length() == 0) {
                        SM.SWToast(R.string.CM_Error_NoData);
                    }
                    ShowJA = NewDataJA;
                }

                //Update Alert
                boolean GroupAlert = false;
                // The group alert icon reflects only the items currently shown; one item with
                // "alert" true is enough to turn it red.
                if (ShowJA != null) {
                    for (int i = 0; i < ShowJA.length(); i++) {
                        JSONObject DataJOB = ShowJA.getJSONObject(i);
                        if (SM.JSONBoolGetter(DataJOB, "alert")) {
                            GroupAlert = true;
                            break;
                        }
                    }
                }

                IMV_DI_Alert.setImageResource(GroupAlert ? R.drawable.ic_alarm_red : R.drawable.ic_alarm_green);
                TV_DI_Alert.setText(GroupAlert ? SM.IDStr(R.string.CS_Hint_Alert) : SM.IDStr(R.string.CS_Hint_NoAlert));

                //Update Main
                if (DIAdapter != null) {
                    // The adapter is created once; later calls only swap its array.
                    DIAdapter.UpdateData(ShowJA);
                    // Redrawing is skipped while a row is in the edit or uploading state, so the
                    // new data appears at the next refresh that happens with no row in those
                    // states.
                    if (DIAdapter.isEditAble())
                        DIAdapter.notifyDataSetChanged();
                } else if (ShowJA != null) {
                    // A null array before the adapter exists leaves the list without an adapter.
                    DIAdapter = new RVAdapter(ShowJA);
                    LLM = new LinearLayoutManager(Act, LinearLayoutManager.VERTICAL, false);
                    RV_DI_Item.setLayoutManager(LLM);
                    // The slide-in animation is started after setAdapter so it plays on the newly
                    // bound rows.
                    RV_DI_Item.setAdapter(DIAdapter);

                    //Set Animation (after setAdapter)
                    RV_DI_Item.startAnimation(AnimationUtils.loadAnimation(Act, R.anim.slide_in_under));
                }
            } catch (Exception e) {
                e.printStackTrace();
                SM.UIToast(R.string.CM_Error_ProcessData);
            }
        });
    }

    /**
     * Each row has a view state, kept per data item id: A text edit, B on/off switch, C uploading,
     * D read-only text, E empty. State C also has an upload status string. Both maps are keyed by
     * id and not by position, so states survive refiltering and resorting.
     */
    class RVAdapter extends RecyclerView.Adapter<RVAdapter.SViewHolder> {
        /**
         * An empty string here means not yet classified; BackToNormalStatus writes "" so the row
         * is classified again at its next bind.
         */
        private final HashMap<String, String> ViewStateHM = new HashMap<>();
        /**
         * Upload progress per id: "Add" when queued, then Success, Error, NotExist or
         * InvalidPermission from the server.
         */
        private final HashMap<String, String> UploadStateHM = new HashMap<>();
        private JSONArray DataJA;

        private RVAdapter(JSONArray JA) {
            DataJA = JA;
        }

        /**
         * Only replaces the reference; the caller decides whether to call notifyDataSetChanged.
         */
        private void UpdateData(JSONArray JA) {
            DataJA = JA;
        }

        @NonNull
        @Override
        public SViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.recyclerview_cs_gd_dataitem, viewGroup, false);
            return new SViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SViewHolder holder, int position) {
            try {
                // Any JSON error in here is only printed, and the row keeps whatever its recycled
                // views last showed.
                JSONObject DataitemJOB = DataJA.getJSONObject(position);
                String DIid = SM.JSONStrGetter(DataitemJOB, "id");
                String DIStatus = SM.JSONStrGetter(DataitemJOB, "cloud_status");
                String DIAlert = SM.JSONStrGetter(DataitemJOB, "alert");
                String DIName = SM.JSONStrGetter(DataitemJOB, "name");
                String DIValue = DataitemJOB.optString("value");
                String Type = SM.JSONStrGetter(DataitemJOB, "type");
                // -1 means no decimal places are configured; setEditValue and sendEditValue both
                // treat -1 as a plain value with no scaling.
                int attr = DataitemJOB.optInt("dot_position", -1);
                String MinV=DataitemJOB.optString("min_value");
                String MaxV=DataitemJOB.optString("max_value");
                // Setting
                if (HMGetter(ViewStateHM, DIid, "").equals("")) {
                    // Values "true"/"false" or type Boolean/Bit get the switch (B); any other
                    // non-empty type gets read-only text (D); an empty type gets the empty view
                    // (E).
                    if (DIValue.equals("true") || DIValue.equals("false") || SM.SEquals(Type, "Boolean", "Bit")) {
                        ViewStateHM.put(DIid, "B");
                    } else if (Type.length() > 0) {
                        ViewStateHM.put(DIid, "D");
                    } else {
                        ViewStateHM.put(DIid, "E");
                    }
                }
                // State A and state C are never chosen here; they come only from user actions.
                String ViewState = HMGetter(ViewStateHM, DIid, "E");

                // Set Header
                holder.IMV_DI_Status.setImageResource(GetCloudStatus(DIStatus));
                holder.IMV_DI_Alert.setImageResource((DIAlert.equals("true")) ? R.drawable.ic_alarm_red : R.drawable.ic_alarm_green);
                holder.TV_DI_Name.setText(DIName);
                holder.TV_DI_Name.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                // Opens the detail page only for cloud_status "2"; "0" shows an offline toast and
                // any other value a network error toast.
                holder.TV_DI_Name.setOnClickListener(V -> {
                    try {
                        if (DIStatus.equals("0")) {
                            SM.UIToast(R.string.CM_Title_Offline);
                            return;
                        } else if (!DIStatus.equals("2")) {
                            SM.UIToast(R.string.CS_GD_DI_Status_NetErr);
                            return;
                        }


                        // The activity's shared TmpJOB and IntentJOB carry the target page and the
                        // item's fields; the detail page reads the same IntentJOB.
                        JSONObject TmpJOB = Act.GetFragmentTmpJOB();
                        TmpJOB.put("GoPageID", R.layout.fragment_cs_gd_di_detail);
                        JSONObject IntentJOB = Act.GetIntentJOB();
                        IntentJOB.put("DataItemID", DIid);
                        IntentJOB.put("DIName", DIName);
                        IntentJOB.put("value", DIValue);
                        IntentJOB.put("Type", Type);
                        IntentJOB.put("cloud_status", SM.JSONIntGetter(DataitemJOB, "cloud_status"));
                        IntentJOB.put("history_enable", SM.JSONStrGetter(DataitemJOB, "history_enable"));
                        IntentJOB.put("update_period", SM.JSONStrGetter(DataitemJOB, "update_period"));
                        Act.ChangePage(TmpJOB);
                    } catch (Exception e) {
                        SM.UIToast(R.string.CM_Error_PrepareData);
                    }
                });


                // Set Body
                switch (ViewState) {
                    // State A: editable field with Done and Cancel.
                    case "A": {
                        //Text Update
                        setEditValue(holder.EDT_DI_VA_Value, Type, DIValue, attr);
                        // Only the Done action is handled here; every other action returns true
                        // and is consumed.
                        holder.EDT_DI_VA_Value.setOnEditorActionListener((v, actionId, event) -> {
                            switch (actionId) {
                                case EditorInfo.IME_ACTION_DONE:
                                    try {
                                        String Value = v.getText().toString().trim();
                                        if (Value.length() > 0) {
                                            Value = sendEditValue(Act, Type, Value,attr,MinV,MaxV);
                                            // Returning false leaves the field open with the
                                            // rejected text, after sendEditValue has shown its own
                                            // toast.
                                            if (Value==null)
                                                return false;
                                            AutoHideKeyBoard(holder.EDT_DI_VA_Value);
                                            // The row goes to C and the new value is written into
                                            // the row's JSON object before the upload is queued,
                                            // so the uploading view shows the new value.
                                            ViewStateHM.put(DIid, "C");
                                            DataitemJOB.put("value", Value);
                                            StartDataItemTaskHandler(position, DIid, Value,Type);
                                        } else {
                                            // An empty or blank entry puts back the old value and
                                            // moves the cursor to its end, and nothing is sent.
                                            holder.EDT_DI_VA_Value.setText(DIValue);
                                            holder.EDT_DI_VA_Value.setSelection(DIValue.length());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        SM.UIToast(R.string.CM_Error_ProcessData);
                                        return true;
                                    }
                                    break;
                                default:
                                    // Consumes every action except Done.
                                    return true;
                            }
                            return false;
                        });
                        // The keyboard is shown in a post so it opens after the focus change has
                        // finished.
                        holder.EDT_DI_VA_Value.setOnFocusChangeListener((v, hasFocus) -> {
                            if (hasFocus) {
                                holder.EDT_DI_VA_Value.post(() -> Act.ShowKeyboard(holder.EDT_DI_VA_Value, true));
                            }
                        });
                        // Cancel returns the row to D and drops the typed text, since state D
                        // shows the value from the row's JSON.
                        holder.BT_DI_VA_Cancel.setOnClickListener(v -> {
                            ViewStateHM.put(DIid, "D");
                            AutoHideKeyBoard(holder.EDT_DI_VA_Value);
                            notifyDataSetChanged();
                        });
                        break;
                    }
                    case "B": {
                        // Switch Update
                        boolean DIV = DIValue.equals("true") || DIValue.equals("1");
                        holder.TV_DI_VB_Switch.setText(DIV ? "ON" : "OFF");
                        // The old listener is removed before setChecked, so setting the switch
                        // from the data does not queue an upload.
                        if (holder.SW_DI_VB_Switch.isChecked() != DIV) {
                            holder.SW_DI_VB_Switch.setOnCheckedChangeListener(null);
                            holder.SW_DI_VB_Switch.setChecked(DIV);
                        }

                        // Any user toggle sends "true" or "false" and puts the row into uploading
                        // state C.
                        holder.SW_DI_VB_Switch.setOnCheckedChangeListener((v, isChecked) -> {
                            try {
                                String Value = isChecked ? "true" : "false";
                                ViewStateHM.put(DIid, "C");
                                DataitemJOB.put("value", Value);
                                StartDataItemTaskHandler(position, DIid, Value,Type);
                            } catch (Exception e) {
                                e.printStackTrace();
                                SM.UIToast(R.string.CM_Error_ProcessData);
                            }
                        });
                        break;
                    }
                    case "C": {
                        //Uploading
                        if (DIValue.equals("true") || DIValue.equals("1")) {
                            holder.TV_DI_VC_Value.setText(R.string.CS_GD_DataItem_Status_ON);
                        } else if (DIValue.equals("false")) {
                            holder.TV_DI_VC_Value.setText(R.string.CS_GD_DataItem_Status_OFF);
                        } else {
                            holder.TV_DI_VC_Value.setText(DIValue);
                        }

                        //Status
                        String StatusStr = HMGetter(UploadStateHM, DIid, "");
                        int TextColor;
                        // Success returns the row to normal at once (0 s); Error, NotExist and
                        // InvalidPermission stay visible for 5 s and unknown statuses for 6 s;
                        // "Add" and "" stay until a later status arrives.
                        switch (StatusStr) {
                            case "Fetching":
                                TextColor = R.color.colorOrangeText;
                                StatusStr = SM.IDStr(R.string.CS_GD_DataItem_Status_Fetching);
                                break;
                            case "Success":
                                TextColor = R.color.colorBlueA;
                                StatusStr = SM.IDStr(R.string.CM_Empty);
                                // Each rebind in this state posts another reset, and the resets
                                // after the first find the entry already cleared.
                                BackToNormalStatus(DIid, position, 0);
                                break;
                            case "":
                                TextColor = R.color.colorBlueA;
                                StatusStr = SM.IDStr(R.string.CM_Empty);
                                break;
                            case "Error":
                                TextColor = R.color.colorRedText;
                                StatusStr = SM.IDStr(R.string.CS_GD_DataItem_Status_Error);
                                BackToNormalStatus(DIid, position, 5);
                                break;
                            case "NotExist":
                                TextColor = R.color.colorRedText;
                                StatusStr = SM.IDStr(R.string.CS_GD_DataItem_Status_NotExist);
                                BackToNormalStatus(DIid, position, 5);
                                break;
                            case "InvalidPermission":
                                TextColor = R.color.colorRedText;
                                StatusStr = SM.IDStr(R.string.CS_GD_DataItem_Status_InvalidPermission);
                                BackToNormalStatus(DIid, position, 5);
                                break;
                            case "Add":
                                TextColor = R.color.colorBlueA;
                                StatusStr = SM.IDStr(R.string.CS_GD_DataItem_Status_Add);
                                break;
                            // Any status not listed above is shown as an error.
                            default:
                                TextColor = R.color.colorRedText;
                                StatusStr = SM.IDStr(R.string.CS_GD_DataItem_Status_Error);
                                BackToNormalStatus(DIid, position, 6);
                                break;
                        }
                        holder.TV_DI_VC_Status.setText(StatusStr);
                        holder.TV_DI_VC_Status.setTextColor(ContextCompat.getColor(Act, TextColor));
                        break;
                    }
                    case "D": {
                        //Text Setting
                        if (DIValue.length() > 0) {
                            setEditValue(holder.TV_DI_VD_Value, Type, DIValue, attr);
                        } else {
                            holder.TV_DI_VD_Value.setText(R.string.CS_GD_DataItem_Status_NoData);
                        }
                        holder.TV_DI_VD_Value.setTextColor(getResources().getColor((DIValue.length() > 0) ? R.color.colorGrayText : R.color.colorRedText));
                        // The edit button switches the row to state A and requests focus on that
                        // field before the rebind, which then shows the field.
                        holder.BT_DI_VD_Edit.setOnClickListener(v -> {
                            ViewStateHM.put(DIid, "A");
                            holder.EDT_DI_VA_Value.requestFocus();
                            notifyDataSetChanged();
                        });
                        break;
                    }
                    case "E": {
                        //Show Empty
                        break;
                    }
                }

                //Visibility
                holder.FL_DI_ViewA.setVisibility(ViewState.equals("A") ? View.VISIBLE : View.GONE);
                // Exactly one of the five frames is visible, the one for ViewState.
                holder.FL_DI_ViewB.setVisibility(ViewState.equals("B") ? View.VISIBLE : View.GONE);
                holder.FL_DI_ViewC.setVisibility(ViewState.equals("C") ? View.VISIBLE : View.GONE);
                holder.FL_DI_ViewD.setVisibility(ViewState.equals("D") ? View.VISIBLE : View.GONE);
                holder.FL_DI_ViewE.setVisibility(ViewState.equals("E") ? View.VISIBLE : View.GONE);

                //Button Visibility
                boolean ShowEditButton = EditPermission && DIStatus.equals("2");
                // The switch and edit button are hidden but keep their space, and appear only with
                // EditPermission and cloud_status "2".
                holder.SW_DI_VB_Switch.setVisibility(ShowEditButton ? View.VISIBLE : View.INVISIBLE);
                holder.BT_DI_VD_Edit.setVisibility(ShowEditButton ? View.VISIBLE : View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The focus listener is removed first so clearing focus cannot set off the code in it that
         * shows the keyboard; rows in state A set it again on bind.
         */
        private void AutoHideKeyBoard(EditText ET) {
            ET.setOnFocusChangeListener(null);
            ET.clearFocus();
            Act.HideKeyboard();
        }

        /**
         * Uses the calling thread's looper, which is the main thread since it is called from
         * onBindViewHolder. Example: Sec 5 means 5000 ms. The row's upload status is then removed
         * and its view state cleared, so the next bind classifies it again.
         */
        private void BackToNormalStatus(String DIid, int pos, int Sec) {
            (new Handler()).postDelayed(() -> {
                UploadStateHM.remove(DIid);
                ViewStateHM.put(DIid, "");
                notifyDataSetChanged();
            }, Sec * 1000);
        }

        /**
         * Reads the array currently held, which may be the filtered one.
         */
        @Override
        public int getItemCount() {
            return DataJA.length();
        }

        /**
         * "0" gives red, "2" green, and any other status orange.
         */
        private int GetCloudStatus(String Status) {
            return Status.equals("0") ? R.drawable.ic_status_red : Status.equals("2") ? R.drawable.ic_status_green : R.drawable.ic_status_orange;
        }

        private HashMap<String, String> GetUploadStateHM() {
            return UploadStateHM;
        }

        /**
         * False when any row is in edit state A or upload state C. The polling loop and
         * NotifyRVUpdate use it to hold back refreshes.
         */
        private boolean isEditAble() {
            boolean isEditing = false;
            if (ViewStateHM.size() > 0) {
                for (String DIid : ViewStateHM.keySet()) {
                    String State = HMGetter(ViewStateHM, DIid, "E");
                    if (State.equals("A") || State.equals("C")) {
                        isEditing = true;
                        break;
                    }
                }
            }
            return !isEditing;
        }

        /**
         * Holds the header views and all five state frames of one row; onBindViewHolder decides
         * which frame is visible.
         */
        class SViewHolder extends RecyclerView.ViewHolder {
            private final TextView TV_DI_Name;

            private final ImageView IMV_DI_Status;
            private final ImageView IMV_DI_Alert;

            private final FrameLayout FL_DI_ViewA;
            private final EditText EDT_DI_VA_Value;
            private final Button BT_DI_VA_Cancel;

            private final FrameLayout FL_DI_ViewB;
            private final TextView TV_DI_VB_Switch;
            private final SwitchView SW_DI_VB_Switch;

            private final FrameLayout FL_DI_ViewC;
            private final TextView TV_DI_VC_Value;
            private final TextView TV_DI_VC_Status;

            private final FrameLayout FL_DI_ViewD;
            private final TextView TV_DI_VD_Value;
            private final View BT_DI_VD_Edit;

            private final FrameLayout FL_DI_ViewE;

            private SViewHolder(View V) {
                super(V);
                TV_DI_Name = (TextView) V.findViewById(R.id.TV_DI_Name);

                IMV_DI_Status = (ImageView) V.findViewById(R.id.IMV_DI_Status);
                IMV_DI_Alert = (ImageView) V.findViewById(R.id.IMV_DI_Alert);

                FL_DI_ViewA = (FrameLayout) V.findViewById(R.id.FL_DI_ViewA);
                EDT_DI_VA_Value = (EditText) V.findViewById(R.id.EDT_DI_VA_Value);
                BT_DI_VA_Cancel = (Button) V.findViewById(R.id.BT_DI_VA_Cancel);

                FL_DI_ViewB = (FrameLayout) V.findViewById(R.id.FL_DI_ViewB);
                TV_DI_VB_Switch = (TextView) V.findViewById(R.id.TV_DI_VB_Switch);
                SW_DI_VB_Switch = (SwitchView) V.findViewById(R.id.SW_DI_VB_Switch);

                FL_DI_ViewC = (FrameLayout) V.findViewById(R.id.FL_DI_ViewC);
                TV_DI_VC_Value = (TextView) V.findViewById(R.id.TV_DI_VC_Value);
                TV_DI_VC_Status = (TextView) V.findViewById(R.id.TV_DI_VC_Status);

                FL_DI_ViewD = (FrameLayout) V.findViewById(R.id.FL_DI_ViewD);
                TV_DI_VD_Value = (TextView) V.findViewById(R.id.TV_DI_VD_Value);
                BT_DI_VD_Edit = V.findViewById(R.id.BT_DI_VD_Edit);

                FL_DI_ViewE = (FrameLayout) V.findViewById(R.id.FL_DI_ViewE);
            }
        }
    }

    /**
     * Shows a raw value in a field in the item's display form and picks the keyboard type from the
     * data type; type names are compared ignoring case.
     */
    public static void setEditValue(TextView TV, String type, String value, int attr) {
        // The seven numeric types (FLOAT, the BCD types and the signed and unsigned INT types) get
        // a signed decimal number keyboard; HEX and every other type get a text keyboard.
        if (type.equalsIgnoreCase("32Bit-FLOAT") || type.equalsIgnoreCase("16Bit-BCD") || type.equalsIgnoreCase("32Bit-BCD") || type.equalsIgnoreCase("16Bit-UINT") || type.equalsIgnoreCase("32Bit-UINT") || type.equalsIgnoreCase("16Bit-INT") || type.equalsIgnoreCase("32Bit-INT"))
            TV.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        else
            TV.setInputType(InputType.TYPE_CLASS_TEXT);

        // HEX values are shown exactly as stored.
        if (type.equalsIgnoreCase("16Bit-HEX") || type.equalsIgnoreCase("32Bit-HEX")) {
            TV.setText(value);
        } else if (type.equalsIgnoreCase("32Bit-FLOAT")) {
            try {

                // Example: value "3.14159" with attr 2 uses the format "%.2f" and shows "3.14".
                // Any exception shows the raw value instead.
                double dv = new BigDecimal(value).doubleValue();

                String format = "%d";
                if (attr >= 0) {
                    format = "%." + attr + "f";
                }
                TV.setText(String.format(format, dv));
            } catch (Exception e) {
                e.printStackTrace();
                TV.setText(value);
                return;
            }
        } else if (type.equalsIgnoreCase("16Bit-BCD") || type.equalsIgnoreCase("32Bit-BCD") || type.equalsIgnoreCase("16Bit-UINT") || type.equalsIgnoreCase("32Bit-UINT") || type.equalsIgnoreCase("16Bit-INT") || type.equalsIgnoreCase("32Bit-INT")) {
            try {
                // Integer types are stored as scaled whole numbers and shown as decimals. Example:
                // "1234" with attr 2 is divided by 100 with 2 places, HALF_UP, and shows "12.34".
                // Unparsable text is shown raw.
                BigDecimal dv = new BigDecimal(value);
                // attr 0 or -1 shows the number unscaled, through toPlainString so it does not use
                // exponent form.
                if (attr > 0) {
                    int s = (int) Math.pow(10, attr);
                    dv = dv.divide(BigDecimal.valueOf(s), attr, RoundingMode.HALF_UP);
                }
                TV.setText(dv.toPlainString());
            } catch (Exception e) {
                e.printStackTrace();
                TV.setText(value);
            }
        } else {
            TV.setText(value);
        }
    }

    /**
     * Checks a typed value against the item's format and limits and returns the string to upload,
     * or null after a toast. For integer types the result is the scaled whole number; for other
     * types it is the input string unchanged.
     */
    public static String sendEditValue(CBMain Act, String type, String value, int attr, String minV, String maxV) {
        String newValue = value;
        SMethods SM = new SMethods(Act);
        // With no decimal places configured (attr -1), any "." is rejected.
        if (attr == -1 && value.contains(".")) {
            SM.SWToast(R.string.wrongFormat);
            return null;
        }
        // Example: attr 2 with "1.234" has 3 digits after the point and is rejected; with attr 0,
        // any value with a "." is rejected too.
        if (attr != -1 && value.contains(".") && value.split("\\.")[1].length() > attr) {
            SM.SWToast(R.string.wrongFormat);
            return null;
        }
        // HEX input is parsed as base 16. The range check uses the item's min_value and max_value,
        // read with SM.StL, against the type's own bounds of 0 to FFFF or FFFFFFFF. Because both
        // checks apply, the tighter limit wins.
        if (type.equalsIgnoreCase("16Bit-HEX") || type.equalsIgnoreCase("32Bit-HEX")) {
            // The type bound also serves as the default maximum passed to SM.StL, so an item with
            // no max_value is limited only by the type.
            long maxv = Long.parseLong(type.equalsIgnoreCase("16Bit-HEX") ? "FFFF" : "FFFFFFFF", 16);
            long min = SM.StL(minV, 0);
            long max = SM.StL(maxV, maxv);
            long larg;
            try {
                larg = Long.parseLong(value, 16);
            } catch (Exception e) {
                e.printStackTrace();
                SM.SWToast(R.string.wrongFormat);
                return null;
            }
            // A valid HEX value is returned as typed; no conversion to decimal happens here.
            if (min > larg || 0 > larg || max < larg || maxv < larg) {
                SM.SWToast(R.string.editLimit);
                return null;
            }
        }
        // FLOAT input is parsed through BigDecimal and checked against the item limits, with
        // ±Float.MAX_VALUE as defaults. The typed string is returned unchanged.
        if (type.equalsIgnoreCase("32Bit-FLOAT")) {
            float min = SM.StF(minV, -Float.MAX_VALUE);
            float max = SM.StF(maxV, Float.MAX_VALUE);
            float larg;
            try {
                larg = new BigDecimal(value).floatValue();
            } catch (Exception e) {

                e.printStackTrace();
                SM.SWToast(R.string.wrongFormat);
                return null;
            }
            // A value too large for a float becomes Infinity, which fails the Float.MAX_VALUE
            // check.
            if (min > larg || -Float.MAX_VALUE > larg || max < larg || Float.MAX_VALUE < larg) {
                SM.SWToast(R.string.editLimit);
                return null;
            }
        }
        // The BCD, UINT and INT types are checked as whole numbers after scaling by 10^attr,
        // within a lower and upper bound that depend on the type.
        if (type.equalsIgnoreCase("16Bit-BCD") || type.equalsIgnoreCase("32Bit-BCD") || type.equalsIgnoreCase("16Bit-UINT") || type.equalsIgnoreCase("32Bit-UINT") || type.equalsIgnoreCase("16Bit-INT") || type.equalsIgnoreCase("32Bit-INT")) {
            long maxv = Long.MAX_VALUE;
            long minv = 0;
            // Only the signed INT types can be negative; BCD and UINT keep a lower bound of 0.
            if (type.equalsIgnoreCase("16Bit-INT")) minv = -32768;
            else if (type.equalsIgnoreCase("32Bit-INT")) minv = -2147483648;

            if (type.equalsIgnoreCase("16Bit-BCD")) maxv = 9999;
            else if (type.equalsIgnoreCase("16Bit-INT")) maxv = 32767;
            else if (type.equalsIgnoreCase("16Bit-UINT")) maxv = 65535;
            else if (type.equalsIgnoreCase("32Bit-BCD")) maxv = 99999999;
            else if (type.equalsIgnoreCase("32Bit-INT")) maxv = 2147483647;
            else if (type.equalsIgnoreCase("32Bit-UINT")) maxv = 4294967295L;

            // The item's min_value and max_value are compared with the scaled number, not the
            // typed decimal.
            long min = SM.StL(minV, minv);
            long max = SM.StL(maxV, maxv);
            long larg;
            try {

                // Example: 16Bit-INT with attr 1 and "12.5" gives 12.5 × 10 = 125, which is within
                // -32768..32767, so "125" is returned. longValue drops any fraction left over.
                if (attr > 0) {
                    int s = (int) Math.pow(10, attr);
                    larg = (new BigDecimal(value)).multiply(BigDecimal.valueOf(s)).longValue();
                } else {
                    larg = (new BigDecimal(value)).longValue();
                }
            } catch (Exception e) {

                e.printStackTrace();
                SM.SWToast(R.string.wrongFormat);
                return null;
            }
            // Both the item's configured limits and the type's bounds must hold.
            if (min > larg || minv > larg || max < larg || maxv < larg) {
                SM.SWToast(R.string.editLimit);
                return null;
            }
            // The upload sends the scaled integer, which is the inverse of the division in
            // setEditValue.
            newValue = String.valueOf(larg);
        }
        return newValue;
    }

    // Fetch
    private void Get_GroupInfo() {
        // The flag is set here on the calling thread, before the worker starts, so two quick calls
        // cannot both pass the check.
        if (!isFetching) {
            isFetching = true;
            new Thread() {
                @Override
                public void run() {
                    try {
                        // An empty group id stops the request early; the finally block still
                        // resets the flag and the spinner.
                        if (MainGroupId.length() == 0) {
                            SM.UIToast(R.string.CM_Error_LostInfo);
                            return;
                        }

                        JSONObject postDataJOB = new JSONObject();
                        postDataJOB.put("token", TD.GetTokenInfo(SM, "Token"));
                        // Asks for the group's item list with the stored token; only result code
                        // "0" goes on to the item fetch, and other codes show a toast.
                        JSONObject retJOB = SM.SFetch("/api/group/info/" + MainGroupId, postDataJOB);
                        if (SM.GetFetchResult(retJOB)) {
                            switch (SM.GetResCode(retJOB)) {
                                case "0":
                                    // Cleared before Get_DataItemList because that method refuses
                                    // to run while the flag is set; it then runs on this same
                                    // thread.
                                    isFetching = false;
                                    JSONObject GroupJOB = SM.JOBGetter(retJOB, "group");
                                    JSONArray DataItemJA = SM.JAGetter(GroupJOB, "list");
                                    Get_DataItemList(DataItemJA);
                                    break;
                                case "3":
                                    SM.SWToast(R.string.SRC_ITEM_NOT_EXIST);
                                    break;
                                case "6":
                                    SM.SWToast(R.string.SRC_INVALID_PERMISSION);
                                    break;
                                default:
                                    String ErrStr = SM.JSONStrGetter(retJOB, "error_msg");
                                    SM.SWToast(SM.IDStr(R.string.SRC_UNKNOWN) + "\n" + ErrStr);
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        SM.UIToast(R.string.CM_Error_PrepareData);
                    } finally {
                        // Runs on every exit path, so the flag and the swipe spinner are reset
                        // even after a failure or an early return.
                        SM.SProgressDialog();
                        isFetching = false;
                        (new Handler(Looper.getMainLooper())).post(() -> SR_DI_Main.setRefreshing(false));
                    }
                }
            }.start();
        } else {
            SM.UIToast(R.string.CM_Hint_isConnecting);
        }
    }

    // Fetch
    private void Get_DataItemList(JSONArray DataItemJA) {
        // Only called from Get_GroupInfo's worker thread, so the network call here also runs off
        // the UI thread.
        if (!isFetching) {
            isFetching = true;
            try {
                JSONObject postDataJOB = new JSONObject();
                postDataJOB.put("token", TD.GetTokenInfo(SM, "Token"));
                postDataJOB.put("ids", DataItemJA);
                // Sends the id list from the group response and gets the full item objects back.
                JSONObject retJOB = SM.SFetch("/api/dataitem/listByIds", postDataJOB);
                Logger.json(retJOB.toString());
                if (SM.GetFetchResult(retJOB)) {
                    switch (SM.GetResCode(retJOB)) {
                        case "0":
                            //Update
                            MainDataItemJA = SortDataItemJA(SM.JAGetter(retJOB, "dataitems"));
                            // An empty result keeps the sorted empty array as the cache, but the
                            // list on screen stays as it was.
                            if (MainDataItemJA.length() > 0) {
                                NotifyRVUpdate(MainDataItemJA);
                            } else {
                                SM.SWToast(R.string.CM_Error_NoData);
                            }
                            break;
                        case "3":
                            SM.SWToast(R.string.SRC_ITEM_NOT_EXIST);
                            break;
                        case "6":
                            SM.SWToast(R.string.SRC_INVALID_PERMISSION);
                            break;
                        default:
                            String ErrStr = SM.JSONStrGetter(retJOB, "error_msg");
                            SM.SWToast(SM.IDStr(R.string.SRC_UNKNOWN) + "\n" + ErrStr);
                            break;
                    }
                }
            } catch (Exception e) {
                SM.UIToast(R.string.CM_Error_PrepareData);
            } finally {
                SM.SProgressDialog();
                isFetching = false;
                // Set on every exit, including failures, so the next poll waits a full interval
                // after any completed list request.
                PreFetchMillis = System.currentTimeMillis();
                (new Handler(Looper.getMainLooper())).post(() -> SR_DI_Main.setRefreshing(false));
            }
        } else {
            SM.UIToast(R.string.CM_Hint_isConnecting);
        }
    }

    /**
     * Queues one upload, records its status as "Add" through the TaskHolder constructor, and
     * starts a worker only if none is running. Values are sent one at a time, in the order they
     * were queued.
     */
    private void StartDataItemTaskHandler(int Pos, String DataItemID, String Value, String TypeStr) {
        // Adding and checking TaskRunning under one lock means a worker that has just found the
        // queue empty cannot miss this task.
        synchronized (TaskHolderAL) {
        TaskHolderAL.add(new TaskHolder(Pos, DataItemID, Value, TypeStr));
        if (!TaskRunning) {
            TaskRunning = true;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        // The worker reads the head of the queue under the lock, sends it outside
                        // the lock so callers are not blocked during the network call, then
                        // removes it.
                        while (true) {
                            TaskHolder Task;
                            synchronized (TaskHolderAL) {
                                if (TaskHolderAL.size() == 0) {
                                    TaskRunning = false;
                                    break;
                                }
                                // The task stays in the list while it is sent, so the size check
                                // above does not see an empty queue during an upload.
                                Task = TaskHolderAL.get(0);
                            }
                            // Set_DataItemInfo catches its own exceptions, so one failed item does
                            // not stop the rest of the queue.
                            Set_DataItemInfo(Task);
                            synchronized (TaskHolderAL) {
                                TaskHolderAL.remove(0);
                            }
                        }
                    } catch (Exception e) {
                        synchronized (TaskHolderAL) {
                            TaskRunning = false;
                        }
                    } finally {
                        // After the queue empties, polling switches to the 3 s interval for two
                        // due cycles so the list shows the server's value soon after.
                        PreFetchMillis = System.currentTimeMillis();
                        UpdateDataFreq = FastUpdateFreq;
                        UpdateCnt = 0;
                    }
                }
            }.start();
        }
        }
    }

    /**
     * Called from the worker thread and from the TaskHolder constructor on the UI thread; the map
     * write happens at once and the redraw is posted to the main thread.
     */
    private void UpdateItemStatus(TaskHolder Task, String Status) {
        DIAdapter.GetUploadStateHM().put(Task.DataItemID, Status);
        (new Handler(Looper.getMainLooper())).post(() -> DIAdapter.notifyDataSetChanged());
    }

    /**
     * Picks the JSON type of the uploaded value: HEX types are sent as strings and "true"/"false"
     * as booleans. Other values are sent by the kind SM.ValueType reports: 1 as an int from
     * SM.StI, 2 as a float from SM.StF, 3 as the string. Any other kind sends no value at all.
     */
    private void Set_DataItemInfo(TaskHolder Task) {
        try {
            JSONObject postDataJOB = new JSONObject();
            postDataJOB.put("token", TD.GetTokenInfo(SM, "Token"));
            String vstr = Task.Value;
            // Checked before the boolean and numeric cases, so a HEX string made only of digits is
            // still sent as text.
            if(Task.Type.toUpperCase().contains("HEX")){
                postDataJOB.put("value", vstr );
            }else if (vstr.equals("true")) {
                postDataJOB.put("value", true);
            } else if (vstr.equals("false")) {
                postDataJOB.put("value", false);
            } else {
                int vType = SM.ValueType(vstr);
                if (vType == 1)
                    postDataJOB.put("value", SM.StI(vstr));
                else if (vType == 2)
                    postDataJOB.put("value", SM.StF(vstr));
                else if (vType == 3)
                    postDataJOB.put("value", vstr);
            }
            // Server code "0" marks Success, "3" NotExist, "6" InvalidPermission, and any other
            // code Error; a failed request is also shown as Error.
            JSONObject retJOB = SM.SFetch("/api/dataitem/setValue/" + Task.DataItemID, postDataJOB, false);
            Logger.json(retJOB.toString());
            // The status goes into the adapter's map, and the row's state C display picks it up on
            // the next redraw.
            if (SM.GetFetchResult(retJOB)) {
                switch (SM.GetResCode(retJOB)) {
                    case "0":
                        UpdateItemStatus(Task, "Success");
                        break;
                    case "3":
                        UpdateItemStatus(Task, "NotExist");
                        break;
                    case "6":
                        UpdateItemStatus(Task, "InvalidPermission");
                        break;
                    default:
                        UpdateItemStatus(Task, "Error");
                        break;
                }
            } else {
                UpdateItemStatus(Task, "Error");
            }
        } catch (Exception e) {
            SM.UIToast(R.string.CM_Error_PrepareData);
        }
    }


    /**
     * Sorts a copy with the comparator shared with the group list page; on any exception the input
     * array is returned in its original order.
     */
    private JSONArray SortDataItemJA(JSONArray DataJA) {
        JSONArray ret = DataJA;
        try {
            if (DataJA.length() > 0) {
                ArrayList<JSONObject> jsons = new ArrayList<JSONObject>();
                for (int i = 0; i < DataJA.length(); i++) {
                    JSONObject route = DataJA.getJSONObject(i);
                    jsons.add(route);
                }

                //Sort
                Collections.sort(jsons, new FragmentCSGroupList.ComparatorJSON(SM));
                // A new array is built rather than reordering the old one in place.
                ret = new JSONArray();
                for (JSONObject JOB : jsons) {
                    ret.put(JOB);
                }
            }
        } catch (Exception e) {
            SM.DebugToast("SortMainDataItemJA", e.getMessage());
        }
        return ret;
    }

    /**
     * A queued upload. Creating one reports status "Add" at once, so DIAdapter must already exist
     * when it is created; it always does, because edits come from bound rows.
     */
    private class TaskHolder {
        private final int Pos;
        private final String DataItemID;
        private final String Value;
        private final String Type;

        private TaskHolder(int Pos, String DataItemID, String Value, String type) {
            this.Pos = Pos;
            this.DataItemID = DataItemID;
            this.Value = Value;
            this.Type = type;
            // Called inside StartDataItemTaskHandler's lock, so the row shows "Add" before the
            // worker can report any result.
            UpdateItemStatus(this, "Add");
        }
    }

    // Function
    private String HMGetter(HashMap<String, String> HM, String key, String Def) {
        // Returns Def only when the key is absent or maps to null; a stored empty string is
        // returned as it is.
        if (HM.get(key) != null)
            return Objects.requireNonNull(HM.get(key));
        else
            return Def;
    }
}
