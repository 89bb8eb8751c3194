/*
 * Shows a scrolling list of history trend charts for the project stored in preferences. The list
 * refreshes every 30 seconds while the view exists, and also on swipe-to-refresh. Each fetch asks
 * /api/graph/list for graphs. For each graph it reads paged history over a shared time range with
 * Get_History and checks history_enable with Get_DataItemList, collecting the results into
 * MainRealGraphInfoJA. NotifyRVUpdate hands that array, or a name-filtered copy in search mode, to
 * RVAdapter on the UI thread; the adapter draws each chart through STrend and keeps per-row
 * toggles for each data item's line. Requests run on background threads, while view changes are
 * posted to the main looper.
 */
package com.zalnetia.iot.Fragment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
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
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalnetia.iot.CBMain;
import com.zalnetia.iot.DialogSearch;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.SFunc.STrend;
import com.zalnetia.iot.TD;
import com.github.mikephil.charting.charts.LineChart;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCSHistoryTrend extends Fragment {
    /**
     * Hosting activity, cast in onCreateView; used for header views, page changes and the shared
     * intent and fragment objects.
     */
    private CBMain Act;
    private SMethods SM;
    private DialogSearch DS;
    /**
     * Default time range from InitTimeRangeJOB; start fields use the prefix S and end fields the
     * prefix E.
     */
    private JSONObject MainTimeRangeJOB;
    private RecyclerView RV_CS_HT_Trend;
    private SwipeRefreshLayout SR_CS_HT_Trend;
    /**
     * Created by the first NotifyRVUpdate call and reused for every later list change.
     */
    private RVAdapter HTAdapter;
    // Flag
    private boolean PageAlive = false;
    /**
     * Set while Get_GraphList runs, so a refresh arriving during a running fetch only shows a hint
     * toast instead of fetching again.
     */
    private boolean isFetching = false;
    /**
     * True until the auto-fetch loop's first 30-second wait ends; while true, charts animate and
     * the saved row position is restored.
     */
    private boolean FirstFetch = true;
    /**
     * True while the header shows search results; Get_GraphList then updates MainRealGraphInfoJA
     * without replacing the filtered rows on screen.
     */
    private boolean SearchMode = false;
    /**
     * Graph entries from the latest successful fetch, each with Name, YUnitShow, Unit, ID,
     * HistoryJA and HistoryEnable; search filters it and the back arrow restores it.
     */
    private JSONArray MainRealGraphInfoJA;

    /**
     * Inflates the layout, builds the helper objects and installs the normal header before looking
     * up the list views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View Main= inflater.inflate(R.layout.fragment_cs_historytrend,container,false);
        Act = (CBMain) getActivity();
        SM=new SMethods(Act);
        DS=new DialogSearch(Act);
        // Must be true before onActivityCreated starts the fetch loop, because the loop exits as
        // soon as it reads false.
        PageAlive=true;
        SetHeader(false);
        FragmentCSGroupList.SetIndicator(Act,2);
        FindViews(Main);
        return Main;
    }

    /**
     * Builds the default time range first, since Get_GraphList reads MainTimeRangeJOB for every
     * graph, then starts the loop for the stored project; any failure shows an error and returns
     * to the previous page.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
            InitTimeRangeJOB();
            StartAutoFetchTask(SM.SPReadStringData("Project"));
        }catch (Exception ex){
            SM.UIToast(R.string.CM_Error_PrepareData);
            SM.DebugToast("onActivityCreated",ex.getMessage());
            Act.BackPrePage();
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the flag ends the auto-fetch loop, but only after its current fetch and
        // 30-second wait finish.
        PageAlive=false;
        super.onDestroyView();
    }

    /**
     * Rewrites the shared activity header for normal or search-result mode and records the mode in
     * SearchMode. In normal mode the right icon opens the search dialog. In search mode the left
     * icon becomes a back arrow that clears the keyword and restores the full list.
     */
    private void SetHeader(boolean isSearchMode){
        SearchMode=isSearchMode;
        TextView TV_AH_Topic=Act.findViewById(R.id.TV_AH_Topic);
        ImageView IMV_AH_Left=Act.findViewById(R.id.IMV_AH_Left);
        ImageView IMV_AH_Right=Act.findViewById(R.id.IMV_AH_Right);
        ImageView IMV_AH_Right2=Act.findViewById(R.id.IMV_AH_Right2);
        //Header Right2
        IMV_AH_Right2.setImageResource(R.drawable.notification_orange);
        IMV_AH_Right2.setVisibility(View.VISIBLE);
        IMV_AH_Right2.setOnClickListener(v -> Act.ChangePage(R.layout.fragment_notification));
        // The indicator is hidden while search results are shown.
        Act.ShowIndicator(!isSearchMode);
        if(isSearchMode){
            TV_AH_Topic.setText(SM.IDStr(R.string.CM_SearchResult));
            IMV_AH_Left.setImageResource(R.drawable.back_orange);
            IMV_AH_Left.setOnClickListener(v -> {
                DS.SetEDTKeyword("");
                SetHeader(false);
                // With no successful fetch yet the array is null, and NotifyRVUpdate then keeps
                // whatever data the adapter already holds.
                NotifyRVUpdate(MainRealGraphInfoJA);
            });
            IMV_AH_Right.setVisibility(View.INVISIBLE);
        }else{
            TV_AH_Topic.setText(SM.IDStr(R.string.CS_Header_CS));
            IMV_AH_Left.setImageResource(R.drawable.user_orange);
            IMV_AH_Left.setOnClickListener(v -> Act.ChangePage(R.layout.fragment_account));
            IMV_AH_Right.setImageResource(R.drawable.search_orange);
            IMV_AH_Right.setVisibility(View.VISIBLE);
            IMV_AH_Right.setOnClickListener(v -> {
                // The keyword listener is registered again each time the dialog opens.
                DS.ShowSearchDialog();
                // Filtering runs on a new thread; header changes are posted to the main looper,
                // and NotifyRVUpdate switches to the UI thread itself.
                DS.setOnKeywordListener((keyword, position)->new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        try{
                            // A non-empty keyword enters search mode and keeps entries whose Name
                            // passes SM.SContains with the keyword. An empty keyword shows the
                            // full list and leaves search mode. With no data yet, only a toast
                            // appears and the mode is unchanged.
                            if(keyword.length()>0){
                                if (MainRealGraphInfoJA!=null){
                                    if (MainRealGraphInfoJA.length()>0){
                                        new Handler(Looper.getMainLooper()).post(() -> SetHeader(true));
                                        JSONArray  SearchResultJA=new JSONArray();
                                        for (int i=0;i<MainRealGraphInfoJA.length();i++){
                                            JSONObject TrendJOB=MainRealGraphInfoJA.getJSONObject(i);
                                            String CheckStr=SM.JSONStrGetter(TrendJOB,"Name");
                                            if (SM.SContains(CheckStr,keyword)){SearchResultJA.put(TrendJOB);}
                                        }
                                        // The result may be empty, which shows an empty list under
                                        // the search header.
                                        NotifyRVUpdate(SearchResultJA);
                                    }else{SM.SWToast(R.string.CM_Hint_CurrentNoData);}
                                }else{SM.SWToast(R.string.CM_Hint_CurrentNoData);}
                            }else{
                                NotifyRVUpdate(MainRealGraphInfoJA);
                                new Handler(Looper.getMainLooper()).post(() -> SetHeader(false));
                            }
                        }catch (Exception ex){SM.UIToast(R.string.CM_Error_ProcessData);}
                    }
                }.start());
            });
        }
    }

    /**
     * Looks up the list and its swipe container; a pull runs Get_GraphList on a new thread, and
     * only when a project is stored.
     */
    private void FindViews(View Main){
        RV_CS_HT_Trend=Main.findViewById(R.id.RV_CS_HT_Trend);
        SR_CS_HT_Trend=Main.findViewById(R.id.SR_CS_HT_Trend);
        SR_CS_HT_Trend.setOnRefreshListener(()->{
            String Project=SM.SPReadStringData("Project");
            if (Project.length()>0){
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        try{
                            Get_GraphList(Project);
                        }catch (Exception ex){SM.UIToast(R.string.CM_Error_PrepareData);}
                    }
                }.start();
            }
        });
    }

    /**
     * Loops on one background thread: fetch, wait 30,000 ms, and repeat while PageAlive holds. The
     * progress dialog is opened once before the first fetch, and Get_GraphList makes the
     * no-argument SProgressDialog call in its finally block after every attempt.
     */
    private void StartAutoFetchTask(String Project){
        new Thread(){
            @Override
            public void run() {
                super.run();
                try{
                    SM.SProgressDialog(R.string.CM_Hint_FetchingData);
                    FirstFetch=true;
                    while (PageAlive){
                        Get_GraphList(Project);
                        sleep(30000);
                        // Cleared only after the first wait, so only the first fetch animates
                        // charts and restores the saved scroll position.
                        FirstFetch=false;
                    }
                }catch (Exception ex){SM.DebugToast("StartAutoFetchTask",ex.getMessage());}
            }
        }.start();
    }

    /**
     * Applies a list to the RecyclerView on the UI thread. The first call creates the adapter, a
     * vertical layout manager and the slide-in animation. Later calls swap in the new array, or
     * keep the old one when given null, and rebind every row.
     */
    private void NotifyRVUpdate(JSONArray DataJA){
        Act.runOnUiThread(()->{
            if (HTAdapter!=null){
                if (DataJA!=null){HTAdapter.UpdateData(DataJA);}
                HTAdapter.notifyDataSetChanged();
            }else{
                HTAdapter=new RVAdapter(DataJA);
                LinearLayoutManager linearLayoutManager=new LinearLayoutManager(Act, RecyclerView.VERTICAL, false);
                RV_CS_HT_Trend.setLayoutManager(linearLayoutManager);
                RV_CS_HT_Trend.setAdapter(HTAdapter);
                RV_CS_HT_Trend.startAnimation(AnimationUtils.loadAnimation(Act,R.anim.slide_in_under));
            }
        });
    }

    /**
     * Builds the default range as the 24 hours ending now; for example, 10:15 now gives an end of
     * 10:15 today and a start of 10:15 yesterday. Months are stored one-based because
     * Calendar.MONTH counts from 0. TimeRangeID holds this page's layout id.
     */
    private void InitTimeRangeJOB() throws Exception{
        MainTimeRangeJOB=new JSONObject();
        MainTimeRangeJOB.put("TimeRangeID", R.layout.fragment_cs_historytrend);
        // E
        Calendar calendar=Calendar.getInstance();
        MainTimeRangeJOB.put("EYear",calendar.get(Calendar.YEAR));
        MainTimeRangeJOB.put("EMonth",calendar.get(Calendar.MONTH)+1);
        MainTimeRangeJOB.put("EDay",calendar.get(Calendar.DATE));
        MainTimeRangeJOB.put("EHour",calendar.get(Calendar.HOUR_OF_DAY));
        MainTimeRangeJOB.put("EMinute",calendar.get(Calendar.MINUTE));
        // S
        calendar.add(Calendar.DATE,-1);
        MainTimeRangeJOB.put("SYear",calendar.get(Calendar.YEAR));
        MainTimeRangeJOB.put("SMonth",calendar.get(Calendar.MONTH)+1);
        MainTimeRangeJOB.put("SDay",calendar.get(Calendar.DATE));
        MainTimeRangeJOB.put("SHour",calendar.get(Calendar.HOUR_OF_DAY));
        MainTimeRangeJOB.put("SMinute",calendar.get(Calendar.MINUTE));
    }

    /**
     * Fetches the graph list and rebuilds MainRealGraphInfoJA. A graph is kept only if it has data
     * items and colors and Get_History returns at least one history entry. Each kept entry gets
     * the data item colors, the chosen Unit and the HistoryEnable flag. When another fetch is
     * running, the call only shows a hint toast.
     */
    private void Get_GraphList(String Project){
        if (!isFetching){
            isFetching=true;
            try{
                JSONObject SendJOB=new JSONObject();
                SendJOB.put("token",TD.GetTokenInfo(SM,"Token"));
                // An empty project is left out of the request rather than sent as an empty value.
                if (Project.length()>0){
                    SendJOB.put("project",Project);
                }
                String APIName="/api/graph/list";
                JSONObject ReceiveJOB=SM.SFetch(APIName,SendJOB);
                if (SM.GetFetchResult(ReceiveJOB)){
                    // Result codes used by all three request methods: "0" is success, "3" and "6"
                    // have their own toasts, and any other code shows the server's error_msg.
                    switch (SM.GetResCode(ReceiveJOB)){
                        case "0":
                            JSONArray GraphsA=SM.JAGetter(ReceiveJOB,"graphs");
                            // This local list shadows the field and is assigned only once
                            // complete, so readers of the field see either the old list or the new
                            // complete one.
                            JSONArray MainRealGraphInfoJA=new JSONArray();
                            for (int i=0;i<GraphsA.length();i++){
                                JSONObject GraphInfoJOB=GraphsA.getJSONObject(i);
                                JSONArray DataitemsA=SM.JAGetter(GraphInfoJOB,"dataitems");
                                JSONArray ColorsA=SM.JAGetter(GraphInfoJOB,"colors");
                                //DotColorJA
                                JSONArray DotColorJA=new JSONArray();
                                for (int l=0;l<DataitemsA.length();l++){
                                    JSONObject DotColorJOB=new JSONObject();
                                    DotColorJOB.put("id",DataitemsA.optString(l));
                                    DotColorJOB.put("color",ColorsA.optString(l));
                                    DotColorJA.put(DotColorJOB);
                                }
                                if (DataitemsA.length()>0&&ColorsA.length()>0){
                                    String ID=SM.JSONStrGetter(GraphInfoJOB,"id");
                                    // TD.GetTimeRangeJOB receives the graph id and the default
                                    // range; offset 0 starts the paged history read.
                                    JSONObject SubReceiveJOB=Get_History(TD.GetTimeRangeJOB(ID,MainTimeRangeJOB),0,DataitemsA);
                                    int Unit=SM.JSONIntGetter(SubReceiveJOB,"Unit");
                                    // Costs one more request per graph, made after that graph's
                                    // history request.
                                    boolean HistoryEnable=Get_DataItemList(DataitemsA);
                                    JSONArray HistoryJA=SM.JAGetter(SubReceiveJOB,"HistoryJA");
                                    if (HistoryJA!=null){
                                        if (HistoryJA.length()>0){// Fill DotColorJA Data To HistoryJA
                                            for (int j=0;j<HistoryJA.length();j++){
                                                JSONObject TmpJOB=HistoryJA.getJSONObject(j);
                                                String ID2=TmpJOB.getString("id");
                                                // Scanning from the end means the earliest
                                                // DotColorJA entry with a matching id is written
                                                // last and wins; ids [x, x] with colors [red, blue]
                                                // give red.
                                                for (int k=DotColorJA.length()-1;k>=0;k--){
                                                    JSONObject DotColorJOB=DotColorJA.getJSONObject(k);
                                                    String ID3=DotColorJOB.getString("id");
                                                    if (ID2.equals(ID3)){
                                                        TmpJOB.put("color",DotColorJOB.getString("color"));
                                                    }
                                                }
                                            }
                                            //Set MainRealJOB For Name Checking
                                            JSONObject MainRealDataJOB=new JSONObject();
                                            MainRealDataJOB.put("Name",SM.JSONStrGetter(GraphInfoJOB,"name"));
                                            MainRealDataJOB.put("YUnitShow",SM.JSONStrGetter(GraphInfoJOB,"y_unit"));
                                            MainRealDataJOB.put("Unit",Unit);
                                            MainRealDataJOB.put("ID",SM.JSONStrGetter(GraphInfoJOB,"id"));
                                            MainRealDataJOB.put("HistoryJA",HistoryJA);
                                            MainRealDataJOB.put("HistoryEnable",HistoryEnable);
                                            MainRealGraphInfoJA.put(MainRealDataJOB);
                                        }
                                    }
                                }
                            }
                            this.MainRealGraphInfoJA=MainRealGraphInfoJA;
                            // In search mode the filtered rows stay on screen; the new data
                            // appears when the search is cleared.
                            if (!SearchMode){NotifyRVUpdate(MainRealGraphInfoJA);}
                            //Scroll RecyclerView To Pos
                            if (FirstFetch){
                                new Handler(Looper.getMainLooper()).postDelayed(()->{
                                    JSONObject IntentJOB=Act.GetIntentJOB();
                                    int Pos =SM.JSONIntGetter(IntentJOB,"Pos");
                                    if (Pos>0){
                                        RV_CS_HT_Trend.scrollToPosition(Pos);
                                    }
                                },1000);
                            }
                            break;
                        case "3":
                            SM.SWToast(R.string.SRC_ITEM_NOT_EXIST);
                            break;
                        case "6":
                            SM.SWToast(R.string.SRC_INVALID_PERMISSION);
                            break;
                        default:
                            String ErrorMsg=SM.JSONStrGetter(ReceiveJOB,"error_msg");
                            SM.SWToast(SM.IDStr(R.string.SRC_UNKNOWN)+"\n"+ErrorMsg);
                            break;
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
                SM.UIToast(R.string.CM_Error_PrepareData);
            }finally {
                SM.SProgressDialog();
                isFetching=false;
                Handler mainHandler=new Handler(Looper.getMainLooper());
                mainHandler.post(()->{
                    SR_CS_HT_Trend.setRefreshing(false);
                });
            }
        }else{
            SM.UIToast(R.string.CM_Hint_isConnecting);
        }
    }

    /**
     * Reads history for the data items over the given range and returns an object with Unit and,
     * on success, HistoryJA. Unit follows the span: up to 3,600,000 ms (one hour) gives 2, up to
     * 86,400,000 ms (one day) 900, up to 604,800,000 ms (one week) 3600, longer 21600. A 24-hour
     * range gives 900. On error HistoryJA is absent, which Get_GraphList treats as no history.
     */
    private JSONObject Get_History(JSONObject TimeRangeJOB, int Offset, JSONArray DataitemsA){
        JSONObject Result=new JSONObject();
        try{
            long STime=TD.GetDateTimeMillis(SM,TimeRangeJOB,"S");
            long ETime=TD.GetDateTimeMillis(SM,TimeRangeJOB,"E");
            long IntervalTime=ETime-STime;
            int Unit;
            if (IntervalTime<=3600000){ Unit=2;
            } else if (IntervalTime<=86400000){ Unit=900;
            }else if (IntervalTime<=604800000){Unit=3600;
            }else {Unit=21600;}
            Result.put("Unit",Unit);
            JSONObject SendJOB=new JSONObject();
            String APIName="/api/history/data";
            SendJOB.put("token",TD.GetTokenInfo(SM,"Token"));
            SendJOB.put("start_time",TD.GetDateTimeSecStr(SM,TimeRangeJOB,"S"));
            SendJOB.put("end_time",TD.GetDateTimeSecStr(SM,TimeRangeJOB,"E"));
            SendJOB.put("offset",Offset);
            // Up to 100 records per request; the remaining records come from the recursive call
            // below.
            SendJOB.put("count",100);
            SendJOB.put("unit",Unit);
            SendJOB.put("dataitems",DataitemsA);
            JSONObject ReceiveJOB=SM.SFetch(APIName,SendJOB);
            if (SM.GetFetchResult(ReceiveJOB)){
                switch (SM.GetResCode(ReceiveJOB)){
                    case "0":
                        JSONArray DataA=SM.JAGetter(ReceiveJOB,"data");
                        int EndIndex=SM.JSONIntGetter(ReceiveJOB,"end_index");
                        int Left= SM.JSONIntGetter(ReceiveJOB,"left");
                        JSONArray MainDataA=DataA;
                        // When the server reports records left, reads the next page starting at
                        // its end_index and merges it into this page by data item id. This
                        // recurses until left is zero, so three pages chain three requests.
                        if (Left>0){
                            JSONArray SubDataA=SM.JAGetter(Get_History(TimeRangeJOB,EndIndex,DataitemsA),"HistoryJA");
                            MainDataA=MergeHistoryJA(DataA,SubDataA);
                        }
                        Result.put("HistoryJA",MainDataA);
                        break;
                    case "3":
                        SM.SWToast(R.string.SRC_ITEM_NOT_EXIST);
                        break;
                    case "6":
                        SM.SWToast(R.string.SRC_INVALID_PERMISSION);
                        break;
                    default:
                        String ErrorMsg=SM.JSONStrGetter(ReceiveJOB,"error_msg");
                        SM.SWToast(SM.IDStr(R.string.SRC_UNKNOWN)+"\n"+ErrorMsg);
                        break;
                }
            }
        }catch (Exception ex){
            SM.UIToast(R.string.CM_Error_PrepareData);
        }
        return Result;
    }

    /**
     * Appends each sub entry's values to the main entry with the same id, changing MainHistoryJA
     * in place and returning it. Sub entries without a matching main id are dropped. A null main
     * or sub array, or an empty sub array, returns a new empty array instead.
     */
    private JSONArray MergeHistoryJA(JSONArray MainHistoryJA,JSONArray SubHistoryJA) throws Exception {
        JSONArray MergedJA=new JSONArray();
        if (MainHistoryJA==null || SubHistoryJA==null || SubHistoryJA.length()<=0){
            return MergedJA;
        }else{
            for (int i=0;i<MainHistoryJA.length();i++){
                JSONObject History = MainHistoryJA.getJSONObject(i);
                String ID= History.getString("id");
                for (int j=0;j<SubHistoryJA.length();j++){
                    JSONObject SubHistory= SubHistoryJA.getJSONObject(j);
                    String SubID= SubHistory.getString("id");
                    if (ID.equals(SubID)){
                        JSONArray ValueA=History.getJSONArray("values");
                        JSONArray SubValueA=SubHistory.getJSONArray("values");
                        for (int k=0;k<SubValueA.length();k++){
                            ValueA.put(SubValueA.getJSONObject(k));
                        }
                        History.put("values",ValueA);
                        break;
                    }
                }
            }
        }
        return MainHistoryJA;
    }

    /**
     * Asks for the data items by id and returns true as soon as one has history_enable set. An
     * error, a non-zero code or no enabled item gives false. The flag decides whether the row's
     * time button is shown.
     */
    private boolean Get_DataItemList(JSONArray DataItemJA){
        boolean HistoryEnable=false;
        try{
            JSONObject SendJOB=new JSONObject();
            String APIName="/api/dataitem/listByIds";
            SendJOB.put("token",TD.GetTokenInfo(SM,"Token"));
            SendJOB.put("ids",DataItemJA);
            JSONObject ReceiveJOB=SM.SFetch(APIName,SendJOB);
            if (SM.GetFetchResult(ReceiveJOB)){
                switch (SM.GetResCode(ReceiveJOB)){
                    case "0":
                        JSONArray DataItemsA = SM.JAGetter(ReceiveJOB, "dataitems");
                        for (int i=0;i<DataItemsA.length();i++){
                            JSONObject DataItemJOB = SM.JOBGetter(DataItemsA, i);
                            boolean Enable=SM.JSONBoolGetter(DataItemJOB,"history_enable");
                            if (Enable){
                                HistoryEnable=true;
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
                        String ErrorMsg=SM.JSONStrGetter(ReceiveJOB,"error_msg");
                        SM.SWToast(SM.IDStr(R.string.SRC_UNKNOWN)+"\n"+ErrorMsg);
                        break;
                }
            }
        }catch (Exception ex){
            SM.UIToast(R.string.CM_Error_PrepareData);
        }
        return HistoryEnable;
    }

    /**
     * Binds graph entries to chart rows. A full bind sets the texts, buttons and chart, while an
     * "UpdateDIBT" payload bind redraws only the button colors and the chart.
     */
    private class RVAdapter extends RecyclerView.Adapter<RVAdapter.SViewHolder> {
        private JSONArray DataJA;
        /**
         * Maps adapter position to a map from data item index to "True" or "False"; a missing
         * entry means shown. Keyed by position, so the states stay with positions rather than with
         * graph ids.
         */
        private final SparseArray<SparseArray<String>> TrendShowSA=new SparseArray<>();

        private RVAdapter(JSONArray DataJA) {
            this.DataJA = DataJA;
        }

        /**
         * Only replaces the reference; NotifyRVUpdate triggers the rebind.
         */
        private void UpdateData(JSONArray DataJA){
            this.DataJA=DataJA;
        }

        @NonNull
        @Override
        public SViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View ItemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_cs_historytrend,parent,false);
            return new SViewHolder(ItemView);
        }

        @Override
        public void onBindViewHolder(@NonNull SViewHolder holder, int position, @NonNull List<Object> payloads) {
            try {
                // Update By Payload
                if (payloads.isEmpty()){
                    onBindViewHolder(holder, position); // Full Inflate
                }else {
                    String Code=(String) payloads.get(0);
                    if (Code.equals("UpdateDIBT")){
                        JSONObject HistoryJOB=DataJA.getJSONObject(position);
                        JSONArray HistoryJA=SM.JAGetter(HistoryJOB,"HistoryJA");
                        // Unit falls back to 2 when the entry lacks it.
                        int Unit=SM.JSONIntGetter(HistoryJOB,"Unit",2);
                        UpdateDIBTColor(holder,HistoryJA,position);
                        UpdateTrend(holder.LC_HT_Data,HistoryJA,position,Unit);
                    }
                }
            }catch (Exception ignored){ }
        }

        /**
         * Fills one row: chart, title, unit label, range texts, time button and up to six data
         * item toggle buttons. An exception leaves the row partly filled.
         */
        @Override
        public void onBindViewHolder(@NonNull SViewHolder holder, int position) {
            try{
                JSONObject RealDataJOB=DataJA.getJSONObject(position);
                // DATA
                String TimeID=SM.JSONStrGetter(RealDataJOB,"ID");
                String Name=SM.JSONStrGetter(RealDataJOB,"Name");
                String YUnitShow=SM.JSONStrGetter(RealDataJOB,"YUnitShow");
                // The range comes from TD by graph id alone; each time text is left blank when
                // TD.DateTimeChecker rejects that end of the range.
                JSONObject TimeRangeJOB=TD.GetTimeRangeJOB(TimeID);
                JSONArray HistoryJA= SM.JAGetter(RealDataJOB,"HistoryJA");
                int Unit= SM.JSONIntGetter(RealDataJOB,"Unit",2);
                boolean HistoryEnable=SM.JSONBoolGetter(RealDataJOB,"HistoryEnable");
                //Update Trend
                UpdateTrend(holder.LC_HT_Data,HistoryJA,position,Unit);
                //Set Data
                holder.TV_HT_TrendName.setText(Name);
                holder.TV_HT_YUnit.setText(YUnitShow);
                holder.EDT_HT_StartTime.setText(TD.DateTimeChecker(SM,TimeRangeJOB,"S") ? TD.GetDateTimeStr(SM,TimeRangeJOB,"S") : "");
                holder.EDT_HT_EndTime.setText(TD.DateTimeChecker(SM,TimeRangeJOB,"E") ? TD.GetDateTimeStr(SM,TimeRangeJOB,"E") : "");
                // Trend Touch
                holder.LN_HT_Main.setOnClickListener(v-> holder.LC_HT_Data.highlightValues(null));
                //Check Show Or Hide DI button
                // Time Button
                holder.BT_HT_SelectTime.setVisibility(HistoryEnable ? View.VISIBLE : View.INVISIBLE);
                // Stores the target page, the origin page, the graph id and this row's position in
                // the activity's shared objects before switching pages; Pos lets the first fetch
                // after returning scroll back to this row.
                holder.BT_HT_SelectTime.setOnClickListener(v->{
                    try{
                        JSONObject FragmentTmpJOB=Act.GetFragmentTmpJOB();
                        FragmentTmpJOB.put("GoPageID",R.layout.fragment_selectcommontime);
                        JSONObject IntentJOB=Act.GetIntentJOB();
                        IntentJOB.put("FromPage", R.layout.fragment_cs_historytrend);
                        IntentJOB.put("TimeID",TimeID);
                        IntentJOB.put("Pos",position);
                        Act.ChangePage(FragmentTmpJOB);
                    }catch (Exception ex){
                        SM.UIToast(R.string.CM_Error_PrepareData);
                        SM.DebugToast("BT_HT_SelectTime",ex.getMessage());
                    }
                });
                // DI Button
                int HistorySize=HistoryJA.length();
                holder.BT_HT_DI_A.setVisibility(HistorySize>=1 ? View.VISIBLE : View.INVISIBLE);
                holder.BT_HT_DI_B.setVisibility(HistorySize>=2 ? View.VISIBLE : View.INVISIBLE);
                holder.BT_HT_DI_C.setVisibility(HistorySize>=3 ? View.VISIBLE : View.INVISIBLE);
                holder.BT_HT_DI_D.setVisibility(HistorySize>=4 ? View.VISIBLE : View.INVISIBLE);
                holder.BT_HT_DI_E.setVisibility(HistorySize>=5 ? View.VISIBLE : View.INVISIBLE);
                holder.BT_HT_DI_F.setVisibility(HistorySize>=6 ? View.VISIBLE : View.INVISIBLE);
                holder.LN_HT_DI_B.setVisibility(HistorySize<4 ? View.GONE : View.VISIBLE);
                // GetDataItemName counts from 1, while colors and clicks count from 0.
                holder.BT_HT_DI_A.setText(GetDataItemName(HistoryJA,1));
                holder.BT_HT_DI_B.setText(GetDataItemName(HistoryJA,2));
                holder.BT_HT_DI_C.setText(GetDataItemName(HistoryJA,3));
                holder.BT_HT_DI_D.setText(GetDataItemName(HistoryJA,4));
                holder.BT_HT_DI_E.setText(GetDataItemName(HistoryJA,5));
                holder.BT_HT_DI_F.setText(GetDataItemName(HistoryJA,6));
                UpdateDIBTColor(holder,HistoryJA,position);
                //Set Listener
                holder.BT_HT_DI_A.setOnClickListener(v-> DIBTonClick(position,0));
                holder.BT_HT_DI_B.setOnClickListener(v-> DIBTonClick(position,1));
                holder.BT_HT_DI_C.setOnClickListener(v-> DIBTonClick(position,2));
                holder.BT_HT_DI_D.setOnClickListener(v-> DIBTonClick(position,3));
                holder.BT_HT_DI_E.setOnClickListener(v-> DIBTonClick(position,4));
                holder.BT_HT_DI_F.setOnClickListener(v-> DIBTonClick(position,5));
            }catch (Exception ignored){ }
        }

        @Override
        public int getItemCount() {return DataJA==null ? 0 : DataJA.length();}

        /**
         * Returns the name of the entry at the one-based Position, or an empty string when it is
         * missing.
         */
        private String GetDataItemName(JSONArray HistoryJA,int Position){
            String DataItemName="";
            try{
                JSONObject DataItemJOB=HistoryJA.getJSONObject(Position-1);
                DataItemName=DataItemJOB.getString("name");
            }catch (Exception ignored){ }
            return DataItemName;
        }

        /**
         * Returns gray for hidden items, items without a color and unreadable colors; otherwise it
         * returns the entry's color parsed with Color.parseColor.
         */
        private int GetColor(JSONArray HistoryJA,int ItemPosition,int DataItemPosition){
            int ColorValue=ContextCompat.getColor(Act,R.color.colorGrayLine);
            try{
                SparseArray<String> SASub= TrendShowSA.get(ItemPosition,new SparseArray<>());
                String isShow=SASub.get(DataItemPosition,"True");
                if (isShow.equals("True")){
                    JSONObject DataItemJOB=HistoryJA.getJSONObject(DataItemPosition);
                    String ColorStr=DataItemJOB.getString("color");
                    if (ColorStr.length()>0){
                        ColorValue=Color.parseColor(ColorStr);
                    }
                }
            }catch (Exception ignored){ }
            return ColorValue;
        }

        private void UpdateDIBTColor(SViewHolder holder,JSONArray HistoryJA,int Position){
            // SRC mode replaces the button background's pixels with the flat color.
            holder.BT_HT_DI_A.getBackground().setColorFilter(GetColor(HistoryJA,Position,0), PorterDuff.Mode.SRC);
            holder.BT_HT_DI_B.getBackground().setColorFilter(GetColor(HistoryJA,Position,1), PorterDuff.Mode.SRC);
            holder.BT_HT_DI_C.getBackground().setColorFilter(GetColor(HistoryJA,Position,2), PorterDuff.Mode.SRC);
            holder.BT_HT_DI_D.getBackground().setColorFilter(GetColor(HistoryJA,Position,3), PorterDuff.Mode.SRC);
            holder.BT_HT_DI_E.getBackground().setColorFilter(GetColor(HistoryJA,Position,4), PorterDuff.Mode.SRC);
            holder.BT_HT_DI_F.getBackground().setColorFilter(GetColor(HistoryJA,Position,5), PorterDuff.Mode.SRC);
        }

        /**
         * Flips the shown flag of one data item in one row, then rebinds that row with the
         * "UpdateDIBT" payload.
         */
        private void DIBTonClick(int Position,int DataItemPosition){
            SparseArray<String> SASub= TrendShowSA.get(Position,new SparseArray<>());
            String isShow=SASub.get(DataItemPosition,"True");
            String ChangeState=isShow.equals("True") ? "False" : "True";
            SASub.put(DataItemPosition,ChangeState);
            // Needed because get returns a new map that is not stored when the row had none.
            TrendShowSA.put(Position,SASub);
            notifyItemChanged(Position,"UpdateDIBT");
        }

        /**
         * Redraws one chart on the main looper from the shown data items. Builds one series per
         * shown item, with Time and Value nodes and its color, and tracks the time and value
         * extremes. It then passes these to STrend, along with Unit as Granularity.
         */
        private void UpdateTrend(LineChart LC_GP_Data, JSONArray HistoryJA, int Position , int Unit){
            // Run On UI Thread
            new Handler(Looper.getMainLooper()).post(()->{
                try {
                    SparseArray<String> ShowSA= TrendShowSA.get(Position,new SparseArray<>());
                    JSONArray MainTrendJA=new JSONArray();
                    int MinValue=0;
                    int MaxValue=0;
                    long MinTime=0;
                    long MaxTime=0;
                    int DataNum=0;
                    for (int i = 0; i<HistoryJA.length(); i++){
                        String isShow=ShowSA.get(i,"True");
                        if (isShow.equals("True")){
                            JSONObject DataItemJOB=HistoryJA.getJSONObject(i);
                            String ColorID=DataItemJOB.optString("color");
                            JSONArray ValuesA=SM.JAGetter(DataItemJOB,"values");
                            JSONArray SubTrendJA=new JSONArray();
                            int SubDataNum=ValuesA.length();
                            // DataNum ends as the length of the longest shown series.
                            if (SubDataNum>DataNum){DataNum=SubDataNum;}
                            for (int j = 0; j<SubDataNum; j++){
                                JSONObject SubDataJOB=ValuesA.getJSONObject(j);
                                long Time=SM.JSONLongGetter(SubDataJOB,"time");
                                // A time of 0 counts as not yet set.
                                if (MinTime==0 || MaxTime==0 ){
                                    MinTime=Time;
                                    MaxTime=Time;
                                }else{
                                    if (Time<MinTime){
                                        MinTime=Time;
                                    }else if (Time>MaxTime){
                                        MaxTime=Time;
                                    }
                                }
                                // Values are read as ints, so the range math below is integer
                                // math.
                                int Value=SM.JSONIntGetter(SubDataJOB,"value");
                                if (i==0 && j==0 ){
                                    MaxValue=Value;
                                    MinValue=Value;
                                }else{
                                    if (Value>MaxValue){
                                        MaxValue=Value;
                                    }else if (Value<MinValue){
                                        MinValue=Value;
                                    }
                                }
                                JSONObject TrendNodeJOB=new JSONObject();
                                TrendNodeJOB.put("Time",Time);
                                TrendNodeJOB.put("Value",Value);
                                SubTrendJA.put(TrendNodeJOB);
                            }
                            //SubTrendJA
                            JSONObject SubTrendJOB=new JSONObject();
                            SubTrendJOB.put("TrendJA",SubTrendJA);
                            SubTrendJOB.put("ColorID",ColorID);
                            MainTrendJA.put(SubTrendJOB);
                        }
                    }
                    //If Min Value And Max Value Is Same ==> Range Of 100 Starting At MaxValue-50, Starting At 0 For Small Non-Negative Values
                    if (MaxValue==MinValue){
                        // Equal values 20 give -30, raised to 0, so 0 to 100; 200 gives 150 to
                        // 250; -10 stays -60, giving -60 to 40.
                        int HalfValue=MaxValue-50;
                        if (MaxValue>=0 && HalfValue<0){HalfValue=0;}
                        MinValue=HalfValue;
                        MaxValue=HalfValue+100;
                    }else if (MaxValue-MinValue<100){
                        int HalfValue=(MinValue+MaxValue)/2;
                        MinValue=HalfValue-50;
                        MaxValue=HalfValue+50;
                    }
                    //Make Object
                    JSONObject ResultJOB=new JSONObject();
                    ResultJOB.put("MainTrendJA",MainTrendJA);
                    ResultJOB.put("Granularity",Unit);
                    ResultJOB.put("DataNum",DataNum);
                    ResultJOB.put("MinTime",MinTime);
                    ResultJOB.put("MaxTime",MaxTime);
                    ResultJOB.put("MinValue",MinValue);
                    ResultJOB.put("MaxValue",MaxValue);
                    // Animates only while FirstFetch is true, so periodic refreshes and toggles
                    // redraw without animation.
                    ResultJOB.put("Anim", FirstFetch ? "True" : "False");
                    // A new STrend is made for each draw, given the chart and the orange text
                    // color.
                    STrend strend=new STrend(Act, LC_GP_Data, R.color.colorOrangeText);
                    strend.UpdateTrend(ResultJOB);
                }catch (Exception ex){
                    SM.UIToast(R.string.CM_Error_UpdateView);
                    SM.DebugToast("UpdateTrend",ex.getMessage());
                }
            });
        }

        /**
         * Holds a row's views, looked up once when the row is inflated.
         */
        class SViewHolder extends RecyclerView.ViewHolder {
            private final TextView TV_HT_TrendName;
            private final TextView TV_HT_YUnit;
            private final Button BT_HT_SelectTime;
            private final Button BT_HT_DI_A;
            private final Button BT_HT_DI_B;
            private final Button BT_HT_DI_C;
            private final Button BT_HT_DI_D;
            private final Button BT_HT_DI_E;
            private final Button BT_HT_DI_F;
            private final LineChart LC_HT_Data;
            private final EditText EDT_HT_StartTime;
            private final EditText EDT_HT_EndTime;
            private final LinearLayout LN_HT_Main;
            private final LinearLayout LN_HT_DI_B;

            private SViewHolder(@NonNull View itemView) {
                super(itemView);
                TV_HT_TrendName=itemView.findViewById(R.id.TV_HT_TrendName);
                TV_HT_YUnit=itemView.findViewById(R.id.TV_HT_YUnit);
                BT_HT_SelectTime=itemView.findViewById(R.id.BT_HT_SelectTime);
                BT_HT_DI_A=itemView.findViewById(R.id.BT_HT_DI_A);
                BT_HT_DI_B=itemView.findViewById(R.id.BT_HT_DI_B);
                BT_HT_DI_C=itemView.findViewById(R.id.BT_HT_DI_C);
                BT_HT_DI_D=itemView.findViewById(R.id.BT_HT_DI_D);
                BT_HT_DI_E=itemView.findViewById(R.id.BT_HT_DI_E);
                BT_HT_DI_F=itemView.findViewById(R.id.BT_HT_DI_F);
                LC_HT_Data=itemView.findViewById(R.id.LC_HT_Data);
                EDT_HT_StartTime=itemView.findViewById(R.id.EDT_HT_StartTime);
                EDT_HT_EndTime=itemView.findViewById(R.id.EDT_HT_EndTime);
                LN_HT_Main=itemView.findViewById(R.id.LN_HT_Main);
                LN_HT_DI_B=itemView.findViewById(R.id.LN_HT_DI_B);
            }
        }
    }
}
