/*
 * Shows the detail of one data item: its latest value, a trend chart and a scrollable list of past
 * readings. On start it reads the item ID, type and update period from the activity's intent
 * object. It then picks live mode, or a fixed range when a valid manual range for this item is
 * stored in TD.TimeRangeHM. A background loop polls the instant-value API about every three
 * seconds and refreshes the header value; in live mode it also refreshes the list, the chart and a
 * rolling five-minute range. In fixed-range mode the chart is fetched once for the whole range,
 * and the list is filled page by page, further back in time, as the user scrolls. Network work
 * runs on worker threads, view changes are posted to the main looper, and clearing RunGetTask in
 * onDestroyView ends the loop.
 */
package com.zalnetia.iot.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalnetia.iot.CBMain;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.SFunc.STrend;
import com.zalnetia.iot.TD;
import com.github.mikephil.charting.charts.LineChart;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCSGDDIDetail extends Fragment {

    /**
     * These fields are shared by the main thread and the worker threads started in StartGetTask,
     * Get_History_Handler and FetchTrendRangeHistory.
     */
    private SMethods SM;
    private TextView TV_TR_DIName, TV_TR_DIValue, TV_TR_UpdateTime, TV_TR_NoValue;
    private EditText EDT_TR_StartTime, EDT_TR_EndTime;
    private LineChart LC_TR_Data;
    private RecyclerView RV_TR_Data;
    private SwipeRefreshLayout SR_TR_Main;
    private Button BT_TR_RangeSetting;

    private CBMain Act;
    /**
     * Replaced in InitGetHistory by the intent's positive update_period, in seconds; it sets the
     * list page width (ListGapMillis) and the history unit for list pages.
     */
    private int UpdatePeriod = 30;
    /**
     * Holds S and E date-time fields (Year, 1-based Month, Day, Hour, Minute, Sec) plus TimeID,
     * DataItemID, PageID and Type. TimeRangeReader loads it, InitTimeRangeJOB rebuilds it,
     * UpdateTimeRange shifts it each live poll, and the range button stores it in TD.TimeRangeHM.
     */
    private JSONObject TimeRangeJOB;
    /**
     * True only when TimeRangeReader accepted a stored Manual range for this item and page; it
     * selects fixed-range mode for the whole life of the polling loop.
     */
    private boolean TimeRangeSelected = false;
    private int DataItemType = 0; // 0:Number 1:On/Off 2:Others
    private JSONArray DataItemIDJA; // For API requirement
    /**
     * RunGetTask keeps the polling loop alive. EscapeSleep is set by pull-to-refresh to cut the
     * wait between polls short, and is cleared at the end of every pass.
     */
    private boolean RunGetTask = false, EscapeSleep = false; // Escape Sleeping Trig
    /**
     * CSMillis and CEMillis bound, in milliseconds, the history page last requested for the list;
     * ListGapMillis is the width of one page.
     */
    private long CEMillis, CSMillis, ListGapMillis;
    /**
     * Used only by the polling thread; UpdateTimeRange moves it five minutes back, so it is set
     * from the pass start time before each use.
     */
    private final Calendar Cal = Calendar.getInstance();
    /**
     * Lets only one list-page fetch run at a time; Get_History_Handler does nothing while it is
     * set.
     */
    private boolean isFetching = false;
    /**
     * Lets the chart animate only on its first draw.
     */
    private boolean TrendShowed = false;
    private EndlessRecyclerViewScrollListener REVSListener;
    private String MainDataItemID;
    private RVAdapter TRAdapter;
    private LinearLayoutManager LLM;
    /**
     * Created lazily on the main thread by the first UpdateTrend.
     */
    private STrend ST;

    @Override
    public View onCreateView(LayoutInflater LI, ViewGroup VG, Bundle SIS) {
        // SM and the views are set up here only when an activity is attached; StartGetTask, called
        // next from onActivityCreated, needs both.
        View V = LI.inflate(R.layout.fragment_cs_gd_di_detail, VG, false);
        Act = (CBMain) getActivity();
        if (Act != null) {
            SM = Act.SM;
            SetHeader(Act, SM);
            FindViews(V);
            ViewShowHandler();
        }
        return V;
    }

    @Override
    public void onActivityCreated(Bundle SIS) {
        super.onActivityCreated(SIS);
        // Starts polling only after onCreateView has found the views that InitGetHistory and the
        // loop write to.
        StartGetTask();
    }

    @Override
    public void onDestroyView() {
        // The polling loop ends after its current pass. With DataJA null, a history fetch still
        // running will replace the list instead of merging into the old one.
        RunGetTask = false;
        if (TRAdapter != null) {
            TRAdapter.DataJA = null;
        }
        super.onDestroyView();
    }

    public void SetHeader(final CBMain Act, SMethods SM) {
        // Sets up the activity's shared header: a back arrow that calls BackPrePage, and a
        // calendar icon that is set but kept invisible.
        Act.TV_AH_Topic.setText(SM.IDStr(R.string.CS_GD_DI_Header_Name));
        Act.IMV_AH_Left.setImageResource(R.drawable.back_orange);
        Act.IMV_AH_Left.setOnClickListener(v -> BackPrePage());
        Act.IMV_AH_Right2.setImageResource(R.drawable.calendar_orange);
        Act.IMV_AH_Right2.setVisibility(View.INVISIBLE);
    }

    public void BackPrePage() {
        // Drops the stored range for this item so TimeRangeReader will not read it back on a later
        // visit.
        if (MainDataItemID != null && MainDataItemID.length() > 0 && TD.TimeRangeHM.get(MainDataItemID) != null) {
            TD.TimeRangeHM.remove(MainDataItemID);
        }
        SM.SProgressDialog();
        Act.BackPrePage(); // Back
    }

    private void FindViews(View V) {
        TV_TR_DIName = V.findViewById(R.id.TV_TR_DIName);
        TV_TR_DIValue = V.findViewById(R.id.TV_TR_DIValue);
        TV_TR_UpdateTime = V.findViewById(R.id.TV_TR_UpdateTime);
        TV_TR_NoValue = V.findViewById(R.id.TV_TR_NoValue);
        EDT_TR_StartTime = V.findViewById(R.id.EDT_TR_StartTime);
        EDT_TR_EndTime = V.findViewById(R.id.EDT_TR_EndTime);
        LC_TR_Data = V.findViewById(R.id.LC_TR_Data);
        RV_TR_Data = V.findViewById(R.id.RV_TR_Data);
        SR_TR_Main = V.findViewById(R.id.SR_TR_Main);
        // Pull-to-refresh only sets a flag; the polling thread sees it within 500 ms, ends its
        // wait and polls again, and its finally block stops the spinner.
        SR_TR_Main.setOnRefreshListener(() -> EscapeSleep = true);
        BT_TR_RangeSetting = V.findViewById(R.id.BT_TR_RangeSetting);
        // View - Events
        V.findViewById(R.id.LN_TR_Main).setOnClickListener((v) -> LC_TR_Data.highlightValues(null));
        // Stores the current range under the item ID, records this page as the return target and
        // the item as TimeID, then opens the time-selection page, which reads the range back
        // through TD.
        BT_TR_RangeSetting.setOnClickListener(v -> {
            try {
                JSONObject TmpJOB = Act.GetFragmentTmpJOB();
                TmpJOB.put("GoPageID", R.layout.fragment_selectcommontime); // Next Page ID
                JSONObject IJOB = Act.GetIntentJOB();
                String DataItemID = SM.JSONStrGetter(IJOB, "DataItemID");
                IJOB.put("FromPage", R.layout.fragment_cs_gd_di_detail); // Back Page ID
                IJOB.put("TimeID", DataItemID); // Time ID
                TD.TimeRangeHM.put(DataItemID, TimeRangeJOB); // Setting Time
                Act.ChangePage(TmpJOB);
            } catch (Exception e) {
                SM.UIToast(R.string.CM_Error_PrepareData);
                SM.DebugToast("BT_HT_SelectTime", e.getMessage());
            }
        });
    }

    private void ViewShowHandler() {
        JSONObject IJOB = Act.GetIntentJOB();
        // Without history_enable the range button is hidden, so only live mode can be reached.
        if (!SM.JSONBoolGetter(IJOB, "history_enable")) BT_TR_RangeSetting.setVisibility(View.GONE); // Disabled
        int CS = SM.JSONIntGetter(IJOB, "cloud_status");
        // A cloud_status other than 2 only shows a warning; polling still starts.
        if (CS != 2) SM.UIToast(R.string.CS_GD_DI_Status_NetErr);
    }

    /**
     * Value tells whether any reading exists. RealTime separates live mode, where the chart stays
     * visible with simulated flat data, from history, where it is hidden. Text items (type 2)
     * never show the chart.
     */
    private void HaveValueHandler(final boolean Value, final boolean RealTime) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (Value) {
                TV_TR_NoValue.setVisibility(View.GONE);
                RV_TR_Data.setVisibility(View.VISIBLE);
                if (DataItemType != 2) LC_TR_Data.setVisibility(View.VISIBLE);
            } else {
                TV_TR_NoValue.setVisibility(View.VISIBLE);
                RV_TR_Data.setVisibility(View.GONE);
                if (RealTime) {
                    if (DataItemType != 2) LC_TR_Data.setVisibility(View.VISIBLE);
                    TV_TR_NoValue.setText(R.string.CS_GD_DI_RealTime_NoValue);
                } else {
                    LC_TR_Data.setVisibility(View.GONE);
                    TV_TR_NoValue.setText(R.string.CS_GD_DI_History_NoValue);
                }
            }
        });
    }

    private void StartGetTask() {
        RunGetTask = true;
        // The loading dialog stays until the first poll pass finishes.
        SM.SProgressDialog(true, R.string.CM_Loading, 0);
        JSONObject OutJOB = InitGetHistory();
        // An empty result means InitGetHistory found no DataItemID or failed, so the page closes
        // after one second.
        if (OutJOB.length() == 0) { // Return to Previous Page
            new Handler().postDelayed(this::BackPrePage, 1000);
            return;
        }

        TimeRangeSelected = SM.JSONBoolGetter(OutJOB, "TimeRangeSelected");
        DataItemIDJA = SM.JAGetter(OutJOB, "DataItemIDJA");
        // Makes one list page span 99 update periods. Example: UpdatePeriod 30 gives 60/30 = 2,
        // 99/2 = 49.5, times 60,000 = 2,970,000 ms; UpdatePeriod 10 gives 990,000 ms.
        ListGapMillis = (long) (99 / (60f / UpdatePeriod) * 60000f);
        // Fixed range: the chart is loaded once for the whole range, and the list starts with the
        // newest page, the one ending at E.
        if (TimeRangeSelected) { // Fixed Time Range
            if (DataItemType != 2) FetchTrendRangeHistory();
            CEMillis = TD.GetDateTimeMillis(SM, TimeRangeJOB, "E");
            CSMillis = CEMillis - ListGapMillis;
            // FirstFetch true lets HaveValueHandler show the empty-history message if this first
            // page has no readings.
            Get_History_Handler(SM.MillisToSecStr(CSMillis), SM.MillisToSecStr(CEMillis), true);
            SM.UIToast(R.string.CS_GD_DI_Trend_Hint_SelectedRange);
        }
        // Text items (type 2) never show the chart.
        LC_TR_Data.setVisibility(DataItemType == 2 ? View.GONE : View.VISIBLE);

        new Thread() {
            @Override
            public void run() {
                super.run();
                long StartTime;
                // Each pass polls once, updates the views, then waits until at least three seconds
                // have passed since the pass began.
                while (RunGetTask) {
                    try {
                        StartTime = System.currentTimeMillis();
                        JSONArray LDJA = Get_InstantVal();
                        if (LDJA.length() > 0) {
                            JSONArray TRDataJA = new JSONArray();
                            // The reversed copy puts the API's last entry first. That entry feeds
                            // the header value and update time, and the copy feeds the list; LDJA
                            // keeps the original order for the chart.
                            for (int i = LDJA.length() - 1; i >= 0; i--) {
                                TRDataJA.put(LDJA.getJSONObject(i));
                            }
                            JSONObject JO = TRDataJA.getJSONObject(0);
                            // The API time is in seconds; it is multiplied by 1000 to get
                            // milliseconds for formatting.
                            long UpdateMillis = SM.JSONLongGetter(JO, "time") * 1000;
                            String UpdateTime = SM.IDStr(R.string.CS_GD_DI_Trend_Title_UpdateTime) + " : " + SM.MillisToTime(String.valueOf(UpdateMillis), "Both");
                            String Value = ValueFormatHandler(SM, DataItemType, SM.JSONStrGetter(JO, "value"));
                            new Handler(Looper.getMainLooper()).post(() -> {
                                TV_TR_DIValue.setText(Value);
                                TV_TR_UpdateTime.setText(UpdateTime);
                            });
                            // One reading cannot draw a line, so the result becomes two points: a
                            // copy of the value dated five minutes before the pass start, then the
                            // original. put(0, JO2) replaces index 0 and put(TmpJO) appends it
                            // again.
                            if (LDJA.length() == 1) { // Make the Trend Graph fit
                                JSONObject TmpJO = new JSONObject(SM.JOBGetter(LDJA, 0).toString());
                                Object StartVal = TmpJO.get("value");
                                // The value is in seconds, like the API time field, so 300 is five
                                // minutes.
                                long SimMillis = StartTime / 1000 - 300; // -5min
                                JSONObject JO2 = new JSONObject();
                                JO2.put("time", SimMillis);
                                JO2.put("value", StartVal);
                                LDJA.put(0, JO2);
                                LDJA.put(TmpJO);
                            }
                            // In fixed-range mode only the header is refreshed; the list and chart
                            // stay on the selected range.
                            if (!TimeRangeSelected) {
                                NotifyRVUpdate(TRDataJA);
                                UpdateTrend(LDJA);
                                // The rolling range ends at this pass's start and begins five
                                // minutes earlier.
                                Cal.setTimeInMillis(StartTime);
                                UpdateTimeRange(Cal);
                            }
                        } else { // If Don't Have Value
                            // With no readings in live mode, a flat line of the intent's last
                            // known value is drawn, one point per update period over the past five
                            // minutes. Example: Sec 30 gives Length 10, with points at t-300,
                            // t-270, …, t-30. A Sec above 300 gives Length 0 and no points.
                            if (!TimeRangeSelected) {
                                JSONObject IJOB = Act.GetIntentJOB();
                                String Value = SM.JSONStrGetter(IJOB, "value");
                                int Sec = SM.JSONIntGetter(IJOB, "update_period", 30);
                                if (Sec <= 0) Sec = 30;
                                int Length = 300 / Sec;
                                JSONArray TmpJA = new JSONArray();
                                JSONObject TmpJO;
                                long SimMillis = StartTime / 1000 - 300; // 5min
                                for (int i = 0; i < Length; i++) {
                                    TmpJO = new JSONObject();
                                    TmpJO.put("time", SimMillis);
                                    TmpJO.put("value", Value);
                                    TmpJA.put(TmpJO);
                                    SimMillis += Sec;
                                }
                                UpdateTrend(TmpJA);
                                Cal.setTimeInMillis(StartTime);
                                UpdateTimeRange(Cal);
                            }
                        }
                        // Only live mode reports the result here; in fixed-range mode the first
                        // history fetch sets the no-value message.
                        if (!TimeRangeSelected)
                            HaveValueHandler(LDJA.length() > 0, true);
                        SM.SProgressDialog();
                        // Sleeps in 500 ms steps until three seconds have passed since the pass
                        // began. Example: a fetch taking 1,200 ms is followed by four sleeps,
                        // ending near 3,200 ms. A refresh flag ends the wait early.
                        while (System.currentTimeMillis() - StartTime < 3000) {
                            sleep(500);
                            if (EscapeSleep) break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Clearing the flag here makes one refresh shorten only one wait; the
                        // spinner is stopped on the main thread even after an exception.
                        EscapeSleep = false;
                        SM.SProgressDialog();
                        new Handler(Looper.getMainLooper()).post(() -> SR_TR_Main.setRefreshing(false));
                    }
                }
            }
        }.start();
    }

    /**
     * Returns DataItemIDJA and TimeRangeSelected, or an empty object when the intent has no
     * DataItemID or an error occurs. Along the way it sets MainDataItemID, UpdatePeriod and
     * DataItemType and shows the item's name and value.
     */
    private JSONObject InitGetHistory() {
        JSONObject OutJOB = new JSONObject();
        try {
            JSONObject IJOB = Act.GetIntentJOB();
            /* Get UI Data */
            MainDataItemID = SM.JSONStrGetter(IJOB, "DataItemID");
            // A missing or non-positive update_period falls back to 30 seconds.
            UpdatePeriod = SM.JSONIntGetter(IJOB, "update_period", -1);
            if (UpdatePeriod <= 0) UpdatePeriod = 30;

            if (MainDataItemID.length() > 0) {
                JSONArray TmpJA = new JSONArray();
                TmpJA.put(MainDataItemID);
                OutJOB.put("DataItemIDJA", TmpJA);
                boolean TimeRangeSelected = TimeRangeReader(MainDataItemID);
                OutJOB.put("TimeRangeSelected", TimeRangeSelected);
                String Type = SM.JSONStrGetter(IJOB, "Type");
                // Boolean or Bit, through SEquals, maps to on/off (1). A type containing HEX or
                // STRING in any case maps to text (2), which has no chart. Everything else is
                // numeric (0).
                if (SM.SEquals(Type, "Boolean", "Bit")) {
                    DataItemType = 1;
                } else if (Type.toUpperCase().contains("HEX") || Type.toUpperCase().contains("STRING")) {
                    DataItemType = 2;
                } else {
                    DataItemType = 0;
                }
                TV_TR_DIName.setText(SM.JSONStrGetter(IJOB, "DIName"));
                TV_TR_DIValue.setText(SM.JSONStrGetter(IJOB, "value"));
            } else {
                SM.UIToast(R.string.CM_Error_LostInfo);
            }
        } catch (Exception e) {
            SM.UIToast(R.string.CM_Error_PrepareData);
        }
        return OutJOB;
    }

    /**
     * The stored range is accepted only if it belongs to this item and this page, has valid S and
     * E, and is Manual; then it is shown in the edit fields. Otherwise InitTimeRangeJOB overwrites
     * the object with an Auto range covering the last five minutes.
     */
    private boolean TimeRangeReader(String DataItemID) throws Exception {
        TimeRangeJOB = TD.GetTimeRangeJOB(DataItemID);
        String chkDID = SM.JSONStrGetter(TimeRangeJOB, "DataItemID");
        String Type = SM.JSONStrGetter(TimeRangeJOB, "Type");
        int PageID = SM.JSONIntGetter(TimeRangeJOB, "PageID");
        if (DataItemID.equals(chkDID)
                && PageID == R.layout.fragment_cs_gd_di_detail        // Equal PageID to Trend
                && TD.DateTimeChecker(SM, TimeRangeJOB, "S")       // Have Right DateTime_S
                && TD.DateTimeChecker(SM, TimeRangeJOB, "E")       // Have Right DateTime_E
                && Type.equals("Manual")                                       // Manual
        ) {
            EDT_TR_StartTime.setText(TD.GetDateTimeStr(SM, TimeRangeJOB, "S"));
            EDT_TR_EndTime.setText(TD.GetDateTimeStr(SM, TimeRangeJOB, "E"));
            return true;
        } else {
            InitTimeRangeJOB(DataItemID);
            return false;
        }
    }

    /**
     * E is now and S is five minutes earlier; months are stored as 1-based because Calendar.MONTH
     * counts from 0. Type Auto keeps TimeRangeReader from treating this range as manual.
     */
    private void InitTimeRangeJOB(String DataItemID) throws Exception {
        TimeRangeJOB.put("TimeID", DataItemID);    // DataItemID
        TimeRangeJOB.put("DataItemID", DataItemID);    // DataItemID
        TimeRangeJOB.put("PageID", R.layout.fragment_cs_gd_di_detail);    // PageID
        TimeRangeJOB.put("Type", "Auto");        // Type
        Calendar TimeEInst = Calendar.getInstance(); // E
        TimeRangeJOB.put("EYear", TimeEInst.get(Calendar.YEAR));
        TimeRangeJOB.put("EMonth", TimeEInst.get(Calendar.MONTH) + 1);
        TimeRangeJOB.put("EDay", TimeEInst.get(Calendar.DAY_OF_MONTH));
        TimeRangeJOB.put("EHour", TimeEInst.get(Calendar.HOUR_OF_DAY));
        TimeRangeJOB.put("EMinute", TimeEInst.get(Calendar.MINUTE));
        TimeRangeJOB.put("ESec", TimeEInst.get(Calendar.SECOND));
        // Calendar.add carries across hour, day and year boundaries, so 00:02:10 on 1 January
        // gives S at 23:57:10 on 31 December of the year before.
        TimeEInst.add(Calendar.MINUTE, -5); // S
        TimeRangeJOB.put("SYear", TimeEInst.get(Calendar.YEAR));
        TimeRangeJOB.put("SMonth", TimeEInst.get(Calendar.MONTH) + 1);
        TimeRangeJOB.put("SDay", TimeEInst.get(Calendar.DAY_OF_MONTH));
        TimeRangeJOB.put("SHour", TimeEInst.get(Calendar.HOUR_OF_DAY));
        TimeRangeJOB.put("SMinute", TimeEInst.get(Calendar.MINUTE));
        TimeRangeJOB.put("SSec", TimeEInst.get(Calendar.SECOND));
        // View Display
        EDT_TR_StartTime.setText(TD.DateTimeChecker(SM, TimeRangeJOB, "S") ? TD.GetDateTimeStr(SM, TimeRangeJOB, "S") : "");
        EDT_TR_EndTime.setText(TD.DateTimeChecker(SM, TimeRangeJOB, "E") ? TD.GetDateTimeStr(SM, TimeRangeJOB, "E") : "");
    }

    /**
     * Runs on the polling thread and changes the Calendar passed in, moving it five minutes back;
     * the edit fields are updated on the main thread.
     */
    private void UpdateTimeRange(Calendar Cal) throws Exception {
        TimeRangeJOB.put("EYear", Cal.get(Calendar.YEAR));
        TimeRangeJOB.put("EMonth", Cal.get(Calendar.MONTH) + 1);
        TimeRangeJOB.put("EDay", Cal.get(Calendar.DAY_OF_MONTH));
        TimeRangeJOB.put("EHour", Cal.get(Calendar.HOUR_OF_DAY));
        TimeRangeJOB.put("EMinute", Cal.get(Calendar.MINUTE));
        TimeRangeJOB.put("ESec", Cal.get(Calendar.SECOND));
        Cal.add(Calendar.MINUTE, -5); // S
        TimeRangeJOB.put("SYear", Cal.get(Calendar.YEAR));
        TimeRangeJOB.put("SMonth", Cal.get(Calendar.MONTH) + 1);
        TimeRangeJOB.put("SDay", Cal.get(Calendar.DAY_OF_MONTH));
        TimeRangeJOB.put("SHour", Cal.get(Calendar.HOUR_OF_DAY));
        TimeRangeJOB.put("SMinute", Cal.get(Calendar.MINUTE));
        TimeRangeJOB.put("SSec", Cal.get(Calendar.SECOND));
        // View Display
        new Handler(Looper.getMainLooper()).post(() -> {
            EDT_TR_StartTime.setText(TD.DateTimeChecker(SM, TimeRangeJOB, "S") ? TD.GetDateTimeStr(SM, TimeRangeJOB, "S") : "");
            EDT_TR_EndTime.setText(TD.DateTimeChecker(SM, TimeRangeJOB, "E") ? TD.GetDateTimeStr(SM, TimeRangeJOB, "E") : "");
        });
    }

    /**
     * Sends the token and item list. Code 0 returns the values of the first data entry. Other
     * codes show a message and, like exceptions, return an empty array, which sends the loop into
     * its no-value branch.
     */
    private JSONArray Get_InstantVal() {
        JSONArray OJA = new JSONArray();
        try {
            JSONObject IJO1 = new JSONObject();
            IJO1.put("token", TD.GetTokenInfo(SM, "Token"));
            IJO1.put("dataitems", DataItemIDJA);
            JSONObject OJO = SM.SFetch("/api/history/instant", IJO1);
            if (SM.GetFetchResult(OJO)) {
                switch (SM.GetResCode(OJO)) {
                    case "0":
                        JSONArray TmpJA = SM.JAGetter(OJO, "data");
                        JSONObject JO = SM.JOBGetter(TmpJA, 0);
                        OJA = SM.JAGetter(JO, "values");
                        break;
                    case "6":
                        SM.SWToast(R.string.SRC_INVALID_PERMISSION);
                        break;
                    case "3":
                        SM.SWToast(R.string.SRC_ITEM_NOT_EXIST);
                        break;
                    case "4":
                        SM.SWToast(R.string.SRC_INVALID_TOKEN);
                        break;
                    default:
                        String errorMsg = SM.JSONStrGetter(OJO, "error_msg");
                        SM.SWToast(SM.IDStr(R.string.SRC_UNKNOWN) + "\n" + errorMsg);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return OJA;
    }

    /**
     * Skipped while another page fetch is running. The page is filtered to its bounds, reversed so
     * the newest entry comes first, and appended below the entries already shown, because each
     * page lies further back in time.
     */
    private void Get_History_Handler(final String StartTime, final String EndTime, final boolean FirstFetch) {
        if (!isFetching) {
            isFetching = true;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        JSONArray RAW_JA = Get_History(StartTime, EndTime, 0, UpdatePeriod);
                        // Keeps only entries whose time in seconds lies within the requested
                        // bounds.
                        JSONArray Value_JA = HisTimeFilter(RAW_JA, StartTime, EndTime); // Drop Redundant Value
                        // For RecyclerView
                        JSONArray TRDataJA = new JSONArray();
                        for (int i = Value_JA.length() - 1; i >= 0; i--) {
                            TRDataJA.put(Value_JA.getJSONObject(i));
                        }
                        // DataJA is null when the adapter's data was cleared in onDestroyView; the
                        // new page then replaces the list.
                        if (TRAdapter != null && TRAdapter.DataJA != null) {
                            TRDataJA = MergeDataJA(TRAdapter.DataJA, TRDataJA);
                        }
                        NotifyRVUpdate(TRDataJA);
                        if (FirstFetch) HaveValueHandler(TRDataJA.length() > 0, false);
                    } catch (Exception ignored) {
                        // Get_History also clears this flag in its finally block.
                        isFetching = false;
                    } finally {
                        if (REVSListener != null) {
                            // Resetting the scroll listener lets its next scroll take the new item
                            // count and allow another load.
                            REVSListener.resetState();
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Requests up to 100 records from Offset. When the reply reports left above 0, it calls itself
     * from end_index and appends the result, so one call returns every record in request order.
     * Failures show a message and return what was gathered so far, or an empty array.
     */
    private JSONArray Get_History(String StartTime, String EndTime, int Offset, int Unit) {
        JSONArray OJA = new JSONArray();
        // The unit is never below 2; FetchTrendRangeHistory can pass 0 or 1 for short ranges.
        if (Unit < 2) Unit = 2;
        try {
            JSONObject IJO = new JSONObject();
            IJO.put("token", TD.GetTokenInfo(SM, "Token"));
            IJO.put("start_time", StartTime);
            IJO.put("end_time", EndTime);
            IJO.put("offset", Offset);
            IJO.put("count", 100);
            IJO.put("unit", Unit);
            IJO.put("dataitems", DataItemIDJA);
            JSONObject OJO = SM.SFetch("/api/history/data", IJO);
            if (SM.GetFetchResult(OJO)) {
                switch (SM.GetResCode(OJO)) {
                    case "0":
                        JSONArray TmpJA = SM.JAGetter(OJO, "data");
                        JSONObject JO = TmpJA.getJSONObject(0);
                        OJA = SM.JAGetter(JO, "values");
                        int EndIndex = SM.JSONIntGetter(OJO, "end_index");
                        int Left = SM.JSONIntGetter(OJO, "left");
                        if (Left > 0)
                            OJA = MergeDataJA(OJA, Get_History(StartTime, EndTime, EndIndex, Unit));
                        break;
                    case "6":
                        SM.SWToast(R.string.SRC_INVALID_PERMISSION);
                        break;
                    case "3":
                        SM.SWToast(R.string.SRC_ITEM_NOT_EXIST);
                        break;
                    case "4":
                        SM.SWToast(R.string.SRC_INVALID_TOKEN);
                        break;
                    default:
                        String errorMsg = SM.JSONStrGetter(OJO, "error_msg");
                        SM.SWToast(SM.IDStr(R.string.SRC_UNKNOWN) + "\n" + errorMsg);
                        break;
                }
            }
        } catch (Exception e) {
            SM.UIToast(R.string.CM_Error_PrepareData);
        } finally {
            isFetching = false; // Turn off Loading
        }
        return OJA;
    }

    /**
     * Copies JA1 and then JA2 into a new array; if either input is null the result is empty.
     */
    private JSONArray MergeDataJA(JSONArray JA1, JSONArray JA2) throws Exception {
        JSONArray OJA = new JSONArray();
        if (JA1 != null && JA2 != null) {
            for (int i = 0; i < JA1.length(); i++) {
                OJA.put(JA1.getJSONObject(i));
            }
            for (int i = 0; i < JA2.length(); i++) {
                OJA.put(JA2.getJSONObject(i));
            }
        }
        return OJA;
    }

    private JSONArray HisTimeFilter(final JSONArray InJA, final String StartTime, final String EndTime) {
        // Converts the second-string bounds with SM.StL before filtering.
        return HisTimeFilter(InJA, SM.StL(StartTime), SM.StL(EndTime));
    }

    /**
     * Bounds are inclusive: with start 1000 and end 2000, entries at 1000 and 2000 stay and one at
     * 2001 is dropped. Null or empty input is returned unchanged.
     */
    private JSONArray HisTimeFilter(final JSONArray InJA, final long StartTime, final long EndTime) {
        if (InJA != null && InJA.length() > 0) {
            JSONArray OJA = new JSONArray();
            JSONObject TmpJO;
            long TmpTime;
            for (int i = 0; i < InJA.length(); i++) {
                TmpJO = SM.JOBGetter(InJA, i);
                TmpTime = SM.JSONLongGetter(TmpJO, "time");
                if (TmpTime >= StartTime && TmpTime <= EndTime) OJA.put(TmpJO);
            }
            return OJA;
        } else {
            return InJA;
        }
    }

    /**
     * Loads the whole selected range for the chart on its own thread, separate from the list
     * pages, and does nothing unless both S and E are valid.
     */
    private void FetchTrendRangeHistory() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    if (TD.DateTimeChecker(SM, TimeRangeJOB, "S") &&TD.DateTimeChecker(SM, TimeRangeJOB, "E")) {
                        long SMillis = TD.GetDateTimeMillis(SM, TimeRangeJOB, "S");
                        long EMillis = TD.GetDateTimeMillis(SM, TimeRangeJOB, "E");
                        // Example: a one-hour range of 3,600,000 ms gives 3,600,000 / 198,000 =
                        // 18, while a five-minute range gives 1, which Get_History raises to 2.
                        int Unit = (int) ((EMillis - SMillis) / 198_000);
                        String SStr = SM.MillisToSecStr(SMillis);
                        String EStr = SM.MillisToSecStr(EMillis);
                        JSONArray RAW_JA = Get_History(SStr, EStr, 0, Unit);
                        JSONArray Trend_JA = HisTimeFilter(RAW_JA, SStr, EStr);
                        UpdateTrend(Trend_JA);
                    }
                } catch (Exception e) {
                    SM.UIToast(R.string.CM_Error_ProcessData);
                    SM.DebugToast("FetchTrendRangeHistory", e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Turns time and value pairs into the chart structure handed to STrend: points with Time and
     * Value, the time span, and a padded value range. Values "true" and "false", in any case,
     * become 1 and 0; others are read as floats. Text items return at once.
     */
    private void UpdateTrend(JSONArray InJA) {
        try {
            if (DataItemType == 2) return; // Data Type is String, Return
            JSONObject TmpMainJO;
            JSONObject PushJO;
            JSONArray DataLineJA;
            // Line Data
            DataLineJA = new JSONArray();
            long MinTime = 0, MaxTime = 0, TimeStamp;
            float Value, MinValue = 0, MaxValue = 0, YOffset;
            JSONObject TmpJO, TmpJO2;
            for (int i = 0; i < InJA.length(); i++) {
                TmpJO = InJA.getJSONObject(i);
                TmpJO2 = new JSONObject();
                TimeStamp = SM.JSONLongGetter(TmpJO, "time");
                // MinTime and MaxTime start at 0, so the first timestamp sets both.
                if (MinTime == 0 || MaxTime == 0) {
                    MaxTime = MinTime = TimeStamp;
                } else if (TimeStamp < MinTime) {
                    MinTime = TimeStamp;
                } else if (TimeStamp > MaxTime) {
                    MaxTime = TimeStamp;
                }
                TmpJO2.put("Time", TimeStamp); // Timestamp
                // -Value
                if (SM.JSONStrGetter(TmpJO, "value").equalsIgnoreCase("false")) {
                    Value = 0;
                } else if (SM.JSONStrGetter(TmpJO, "value").equalsIgnoreCase("true")) {
                    Value = 1;
                } else {
                    Value = SM.JSONFloatGetter(TmpJO, "value");
                }
                TmpJO2.put("Value", Value);
                if (i == 0) {
                    MaxValue = MinValue = Value;
                } else if (Value > MaxValue) {
                    MaxValue = Value;
                } else if (Value < MinValue) {
                    MinValue = Value;
                }
                // -Add new Data Point
                DataLineJA.put(TmpJO2);
            }
            // Min/Max-Value Compensation for Small Data Range
            if (MaxValue == MinValue) { // All Same Value
                MinValue = MaxValue - 50;
                if (MaxValue >= 0 && MinValue < 0) MinValue = 0;
                MaxValue = MinValue + 100;
            } else if (MaxValue - MinValue < 100) {
                YOffset = (MinValue + MaxValue) / 2;
                MaxValue = YOffset + 50;
                MinValue = YOffset - 50;
            }
            PushJO = new JSONObject();
            PushJO.put("TrendJA", DataLineJA);
            // Main
            JSONArray TmpJA = new JSONArray(); // MainTrendJA
            TmpJA.put(PushJO);
            TmpMainJO = new JSONObject();
            TmpMainJO.put("MainTrendJA", TmpJA);
            TmpMainJO.put("DataNum", DataLineJA.length());
            // Granularity is always 30 here, whatever the item's UpdatePeriod.
            TmpMainJO.put("Granularity", 30);
            TmpMainJO.put("MinTime", MinTime);
            TmpMainJO.put("MaxTime", MaxTime);
            // On/off items always get a 0 to 1 axis, whatever padding was computed above.
            TmpMainJO.put("MinValue", DataItemType == 1 ? 0.0 : MinValue);
            TmpMainJO.put("MaxValue", DataItemType == 1 ? 1.0 : MaxValue);
            // Anim is "True" only on this fragment's first chart draw.
            TmpMainJO.put("Anim", TrendShowed ? "False" : "True");
            if (!TrendShowed)
                TrendShowed = true;
            // Show Trend
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    if (ST == null) {
                        ST = new STrend(Act, LC_TR_Data, R.color.colorOrangeText);
                    }
                    ST.UpdateTrend(TmpMainJO);
                } catch (Exception e) {
                    SM.UIToast(R.string.CM_Error_UpdateView);
                }
            });
        } catch (Exception e) {
            SM.UIToast(R.string.CM_Error_ProcessData);
            SM.DebugToast("UpdateTrend", e.getMessage());
        }
    }

    /**
     * Runs on the main thread. The first call builds the adapter, layout manager and
     * endless-scroll listener; later calls swap in the new data, or keep the old data when InJA is
     * null, and redraw the whole list.
     */
    private void NotifyRVUpdate(final JSONArray InJA) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (TRAdapter != null) {
                    if (InJA != null) TRAdapter.UpdateDataJA(InJA);
                    TRAdapter.notifyDataSetChanged();
                } else {
                    TRAdapter = new RVAdapter(InJA);
                    LLM = new LinearLayoutManager(Act, LinearLayoutManager.VERTICAL, false);
                    RV_TR_Data.setLayoutManager(LLM);//设置布局管理器
                    RV_TR_Data.setAdapter(TRAdapter);
                    REVSListener = new EndlessRecyclerViewScrollListener(LLM) {
                        @Override
                        public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                            // Loads more only in fixed-range mode; in live mode each poll replaces
                            // the list.
                            if (TimeRangeSelected) {
                                long SMillis = TD.GetDateTimeMillis(SM, TimeRangeJOB, "S");
                                // Pages step back by ListGapMillis until CSMillis reaches S, then
                                // the no-more message is shown.
                                if (CSMillis > SMillis) {
                                    CSMillis -= ListGapMillis;
                                    // If stepping back passes S, the start is clamped to S and the
                                    // end is one second before the previous start. Example:
                                    // gap 2,970,000 and CSMillis at S + 1,000,000 gives an
                                    // overshoot of 1,970,000, so CEMillis becomes S + 999,000.
                                    if (CSMillis < SMillis) {
                                        long MOffSet = SMillis - CSMillis;
                                        CSMillis = SMillis;
                                        CEMillis = SMillis - MOffSet + ListGapMillis - 1000;
                                    } else {
                                        // The new page ends one second before the previous start.
                                        // Example: with a gap of 2,970,000 and a previous start P,
                                        // the page is P minus 2,970,000 to P minus 1,000.
                                        CEMillis = CSMillis + ListGapMillis - 1000;
                                    }
                                    Get_History_Handler(SM.MillisToSecStr(CSMillis), SM.MillisToSecStr(CEMillis), false);
                                } else {
                                    SM.UIToast(R.string.CS_GD_DI_Trend_Title_NoMore);
                                }
                            }
                        }
                    };
                    RV_TR_Data.addOnScrollListener(REVSListener);
                    // The slide-in animation plays only when the list is first created.
                    RV_TR_Data.startAnimation(AnimationUtils.loadAnimation(Act, R.anim.slide_in_under));
                }
            } catch (Exception e) {
                SM.UIToast(R.string.CM_Error_UpdateView);
                SM.DebugToast("NotifyRVUpdate", e.getMessage());
            }
        });
    }

    /**
     * Maps a type name to the same three categories that InitGetHistory uses (Boolean or Bit, HEX
     * or STRING, other), then formats the value.
     */
    public static String ValueFormatHandler(SMethods Sm, String DT, String V) {
        int Type;
        if (DT.equals("Boolean") || DT.equals("Bit")) {
            Type = 1;
        } else if (DT.toUpperCase().contains("HEX") || DT.toUpperCase().contains("STRING")) {
            Type = 2;
        } else {
            Type = 0;
        }
        return ValueFormatHandler(Sm, Type, V);
    }

    /**
     * For on/off items (1), values matched by SContains against "0" or "false" show OFF and all
     * others show ON. Other types only turn the exact strings "true" and "false" into ON and OFF;
     * "23.5" stays as it is.
     */
    public static String ValueFormatHandler(SMethods Sm, int Type, String V) {
        switch (Type) {
            case 1:
                if (Sm.SContains(V, "0", "false")) {
                    V = "OFF";
                } else {
                    V = "ON";
                }
                break;
            default:
                if (V.equals("true") || V.equals("false")) {
                    if (V.equals("true")) {
                        V = "ON";
                    } else {
                        V = "OFF";
                    }
                }
                break;
        }
        return V;
    }

    /**
     * Calls onLoadMore when the last visible row nears the end of the list and no load is pending;
     * loading and previousTotalItemCount hold that state between scroll events.
     */
    private abstract static class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

        private int currentPage = 0, previousTotalItemCount = 0, startingPageIndex = 0;
        private boolean loading = true;

        RecyclerView.LayoutManager mLayoutManager;

        private EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
            this.mLayoutManager = layoutManager;
        }

        /**
         * Returns the largest last-visible position across staggered spans, or 0 for an empty
         * array.
         */
        private int getLastVisibleItem(int[] lastVisibleItemPositions) {
            int maxSize = 0;
            for (int i = 0; i < lastVisibleItemPositions.length; i++) {
                if (i == 0) {
                    maxSize = lastVisibleItemPositions[i];
                } else if (lastVisibleItemPositions[i] > maxSize) {
                    maxSize = lastVisibleItemPositions[i];
                }
            }
            return maxSize;
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            int lastVisibleItemPosition = 0;
            int totalItemCount = mLayoutManager.getItemCount();
            if (mLayoutManager instanceof StaggeredGridLayoutManager) {
                int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(null);
                lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions);
            } else if (mLayoutManager instanceof GridLayoutManager) {
                lastVisibleItemPosition = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
            } else if (mLayoutManager instanceof LinearLayoutManager) {
                lastVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
            }
            // When the list shrinks, the page counter and item count restart; an empty list also
            // waits for the next growth before loading more.
            if (totalItemCount < previousTotalItemCount) {
                this.currentPage = this.startingPageIndex;
                this.previousTotalItemCount = totalItemCount;
                if (totalItemCount == 0) {
                    this.loading = true;
                }
            }
            // A grown item count means the pending load has arrived.
            if (loading && (totalItemCount > previousTotalItemCount)) {
                loading = false;
                previousTotalItemCount = totalItemCount;
            }
            // Fires when the last visible position is one of the last four. Example: with 20
            // items, position 15 gives 20 > 20, false, but position 16 gives 21 > 20 and loads.
            if (!loading && (lastVisibleItemPosition + 5) > totalItemCount) {
                currentPage++;
                onLoadMore(currentPage, totalItemCount, view);
                // Stays true until the item count grows or resetState runs, so one approach to the
                // end asks for only one page.
                loading = true;
            }
        }

        public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

        /**
         * Called after each history page fetch; the next scroll takes the current count as the new
         * baseline and allows loading again.
         */
        private void resetState() {
            this.currentPage = 0;
            this.previousTotalItemCount = 0;
            this.loading = true;
        }
    }

    /**
     * Shows DataJA in order, newest first. Rows from today show only the clock time; older rows
     * show date and time.
     */
    private class RVAdapter extends RecyclerView.Adapter<RVAdapter.SViewHolder> {

        private JSONArray DataJA;
        /**
         * Local midnight at the moment the adapter is created; it is not recalculated afterwards.
         */
        private final long TodayStartMillis;

        private RVAdapter(final JSONArray InJA) {
            DataJA = InJA;
            Calendar Cal = Calendar.getInstance();
            Cal.set(Calendar.HOUR_OF_DAY, 0);
            Cal.set(Calendar.MINUTE, 0);
            Cal.set(Calendar.SECOND, 0);
            Cal.set(Calendar.MILLISECOND, 0);
            TodayStartMillis = Cal.getTimeInMillis();
        }

        private void UpdateDataJA(final JSONArray InJA) {
            DataJA = InJA;
        }

        class SViewHolder extends RecyclerView.ViewHolder {

            private final LinearLayout LN_TR_Main;
            private final TextView TV_TR_UpdateTime, TV_TR_Value;

            private SViewHolder(View V) {
                super(V);
                LN_TR_Main = V.findViewById(R.id.LN_TR_Main);
                TV_TR_UpdateTime = V.findViewById(R.id.TV_TR_UpdateTime);
                TV_TR_Value = V.findViewById(R.id.TV_TR_Value);
            }
        }

        @NonNull
        @Override
        public SViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View V = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_cs_gd_di_detail, parent, false);
            return new SViewHolder(V);
        }

        @Override
        public void onBindViewHolder(@NonNull SViewHolder holder, int position) {
            try {
                // A malformed entry throws, and the exception is ignored, so the row is left as it
                // was.
                JSONObject JO = DataJA.getJSONObject(position);
                long UpdateMillis = SM.JSONLongGetter(JO, "time") * 1000;
                // Readings at or after today's midnight use "Time", and earlier ones use "Both".
                String DiffMode = UpdateMillis >= TodayStartMillis ? "Time" : "Both";
                holder.TV_TR_UpdateTime.setText(SM.MillisToTime(String.valueOf(UpdateMillis), DiffMode));
                String ShowValue = ValueFormatHandler(SM, DataItemType, SM.JSONStrGetter(JO, "value"));
                holder.TV_TR_Value.setText(ShowValue);
                holder.LN_TR_Main.setVisibility(View.VISIBLE);
            } catch (Exception ignore) {
            }
        }

        @Override
        public int getItemCount() {
            return DataJA.length();
        }
    }
}
