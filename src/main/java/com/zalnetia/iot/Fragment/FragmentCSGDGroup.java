/*
 * Shows one group's alert log. It reads the group's details from the activity's intent object,
 * fetches alerts for the group's data items on a background thread, filters them by a stored time
 * range and sorts them by start time. It then lists them in a RecyclerView, which a keyword search
 * can narrow further without refetching. onCreateView sets the header and finds views;
 * onActivityCreated checks the ids, reads the intent and time range, then fetches. Fetch results
 * land in MainAlertJA, and NotifyRVUpdate alone creates or refreshes the adapter. The time range
 * lives in TD.TimeRangeHM under TimeID and is removed when the view is destroyed, unless the user
 * left for the time picker or notification page.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalnetia.iot.CBMain;
import com.zalnetia.iot.DialogSearch;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.TD;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCSGDGroup extends Fragment {
    private CBMain Act;
    private SMethods SM;
    private DialogSearch DS;
    private RVAdapter ALAdapter;
    private SwipeRefreshLayout SR_GP_Main;
    private AppCompatEditText EDT_GP_StartTime,EDT_GP_EndTime;
    /**
     * IntentDataItemJA holds the data item ids sent to the server on each fetch or refresh;
     * MainAlertJA holds the filtered, sorted fetch result, which searches read but never modify.
     */
    private JSONArray IntentDataItemJA,MainAlertJA;
    private TextView TV_GP_GroupName,TV_GP_Loc,TV_GP_Alert;
    private ImageView IMV_GP_Alert;
    private CircleImageView CIMV_GP_Icon;
    private RecyclerView RV_GP_Info;
    private JSONObject TimeRangeJOB;
    /**
     * An empty keyword means no search filter, so NotifyRVUpdate shows MainAlertJA as is.
     */
    private String MainKeyword = "";
    /**
     * isFetching blocks overlapping requests; CleanTimeRange is set false only before navigating
     * to a page that should keep the stored time range.
     */
    private boolean isSearchMode = false,isFetching = false,
            CleanTimeRange = true;
    /**
     * Key for this screen's entry in the shared time range store; it is also passed to the time
     * picker page so both read and write the same entry.
     */
    private static final String TimeID ="GroupAlert";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cs_gd_group,container,false);
        Act = (CBMain)getActivity();
        // Everything below needs the hosting CBMain, so the header, dialog and views are set up
        // only when an activity is attached.
        if(Act!=null){
            SM = Act.SM;
            DS = new DialogSearch(Act);
            SetHeader(false);
            FragmentCSGDDataItem.SetIndicator(Act,3);
            FindViews(view);
        }
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String Project = SM.SPReadStringData("Project");
        String groupID = SM.JSONStrGetter(Act.GetIntentJOB(),"id");
        // Both the saved project and the intent's group id must be non-empty, otherwise the page
        // returns to the previous one without reading anything.
        if(Project.length()==0){
            SM.UIToast(R.string.CS_GD_Group_ER_Lost_ProjectID);
            Act.BackPrePage();
        }else if(groupID.length()==0){
            SM.UIToast(R.string.CS_GD_Group_ER_Lost_GroupID);
            Act.BackPrePage();
        }else{
            // The time range is read before the fetch starts because the fetch thread reads
            // TimeRangeJOB to filter alerts.
            IntentReader();
            TimeRangeReader();
            IntentDataItemJA = SM.JAGetter(Act.GetIntentJOB(),"DataItemJA");
            // With no data item ids no request is made, so no adapter is ever created and the list
            // stays empty.
            if(IntentDataItemJA.length()>0)
                Get_DeviceAlert(IntentDataItemJA);
        }
    }
    @Override
    public void onDestroyView() {
        // A normal exit drops the time range so the next visit starts without one; leaving for the
        // time picker or notifications keeps it for the return trip.
        if(CleanTimeRange)
            TD.TimeRangeHM.remove(TimeID);
        super.onDestroyView();
    }

    /**
     * Rewrites the activity's shared header bar. In search mode the title reads as a search
     * result, the search icon is hidden and the page indicator is hidden; the back arrow always
     * goes through this fragment's BackPrePage so search mode is left before the page.
     */
    public void SetHeader(boolean isSearchMode){
        this.isSearchMode = isSearchMode;
        TextView TV_AH_Topic = Act.findViewById(R.id.TV_AH_Topic);
        TV_AH_Topic.setText(Act.SM.IDStr(R.string.CS_GD_Header_Name));
        ImageView IMV_AH_Left = Act.findViewById(R.id.IMV_AH_Left);
        IMV_AH_Left.setImageResource(R.drawable.back_orange);
        IMV_AH_Left.setOnClickListener(v -> BackPrePage());
        ImageView IMV_AH_Right = Act.findViewById(R.id.IMV_AH_Right);
        ImageView IMV_AH_Right2 = Act.findViewById(R.id.IMV_AH_Right2);
        IMV_AH_Right2.setImageResource(R.drawable.notification_orange);
        IMV_AH_Right2.setVisibility(View.VISIBLE);
        // The notification icon keeps the time range so it is still set when the user comes back.
        IMV_AH_Right2.setOnClickListener(v -> {
            CleanTimeRange = false;
            Act.ChangePage(R.layout.fragment_notification);
        });
        Act.ShowIndicator(!isSearchMode);
        if(isSearchMode) {
            TV_AH_Topic.setText(Act.SM.IDStr(R.string.CM_SearchResult));
            IMV_AH_Right.setVisibility(View.INVISIBLE);
        } else {
            TV_AH_Topic.setText(Act.SM.IDStr(R.string.CS_GD_Header_Name));
            IMV_AH_Right.setImageResource(R.drawable.search_orange);
            IMV_AH_Right.setVisibility(View.VISIBLE);
            IMV_AH_Right.setOnClickListener(v -> {
                DS.ShowSearchDialog();
                // The keyword listener is set on each tap of the search icon. A non-empty keyword
                // refilters the list and switches the header into search mode, while an empty one
                // restores the full list and normal mode.
                DS.setOnKeywordListener((Keyword, index) -> {
                    try {
                        MainKeyword = Keyword;
                        NotifyRVUpdate();
                        SetHeader(Keyword.length()>0);
                    }catch (Exception ignore){}
                });
            });
        }
    }
    /**
     * In search mode, back clears the keyword, reshows the full list, restores the header and
     * empties the dialog's keyword field while staying on this page; otherwise it returns to the
     * group list page.
     */
    public void BackPrePage(){
        try {
            if(isSearchMode){
                MainKeyword = "";
                NotifyRVUpdate();
                SetHeader(false);
                DS.SetEDTKeyword("");
            }else
                Act.BackPrePage(R.layout.fragment_cs_grouplist);
        }catch (Exception e){
            SM.UIToast(R.string.CM_Error_UpdateView);
        }
    }
    private void FindViews(View view){
        EDT_GP_StartTime = view.findViewById(R.id.EDT_GP_StartTime);
        EDT_GP_EndTime = view.findViewById(R.id.EDT_GP_EndTime);
        TV_GP_GroupName = view.findViewById(R.id.TV_GP_GroupName);
        TV_GP_Alert = view.findViewById(R.id.TV_GP_Alert);
        TV_GP_Loc = view.findViewById(R.id.TV_GP_Loc);
        RV_GP_Info = view.findViewById(R.id.RV_GP_Info);
        CIMV_GP_Icon = view.findViewById(R.id.CIMV_GP_Icon);
        IMV_GP_Alert = view.findViewById(R.id.IMV_GP_Alert);
        SR_GP_Main = view.findViewById(R.id.SR_GP_Main);
        // Pull to refresh refetches with the same data item ids; the fetch's finally block stops
        // the spinner.
        SR_GP_Main.setOnRefreshListener(() -> {
            if(IntentDataItemJA!=null&&IntentDataItemJA.length()>0)
                Get_DeviceAlert(IntentDataItemJA);
        });
        Button BT_GP_SelectTime = view.findViewById(R.id.BT_GP_SelectTime);
        // Opens the shared time picker. The page to open goes in the temp object, while the return
        // page and TimeID go in the intent object so the picker knows where to come back and under
        // which key to store the range. CleanTimeRange is cleared so onDestroyView keeps the
        // range.
        BT_GP_SelectTime.setOnClickListener(v -> {
            try {
                JSONObject TmpJOB = Act.GetFragmentTmpJOB();
                TmpJOB.put("GoPageID",R.layout.fragment_selectcommontime);
                JSONObject IntentJOB = Act.GetIntentJOB();
                IntentJOB.put("FromPage",R.layout.fragment_cs_gd_group);
                IntentJOB.put("TimeID",TimeID);
                CleanTimeRange = false;
                Act.ChangePage(TmpJOB);
            }catch (Exception e){
                SM.UIToast(R.string.CM_Error_PrepareData);
                SM.DebugToast("BT_HT_SelectTime",e.getMessage());
            }
        });
    }
    private void IntentReader(){
        try {
            JSONObject IntentJOB = Act.GetIntentJOB();
            String alertstatus = SM.JSONStrGetter(IntentJOB,"alert");
            TV_GP_GroupName.setText(SM.JSONStrGetter(IntentJOB,"GroupName"));
            // A missing location shows the undefined text; the values disable and WrongFormat (any
            // case) map to localized messages, and anything else is shown as received.
            String Gps = SM.JSONStrGetter(IntentJOB,"location",SM.IDStr(R.string.CS_GD_DataItem_Gps_Undefined));
            if(Gps.equalsIgnoreCase("disable"))
                Gps = SM.IDStr(R.string.CS_GD_DataItem_Gps_Disable);
            else if(Gps.equalsIgnoreCase("WrongFormat"))
                Gps = SM.IDStr(R.string.CS_GD_DataItem_Gps_Format);
            TV_GP_Loc.setText(Gps);
            // Only the exact string true counts as alerting; any other value, including a missing
            // one, shows the green icon and the no-alert text.
            IMV_GP_Alert.setImageResource(alertstatus.equals("true")?R.drawable.ic_alarm_red:
                    R.drawable.ic_alarm_green);
            TV_GP_Alert.setText(SM.IDStr(alertstatus.equals("true")?R.string.CS_Hint_Alert:
                    R.string.CS_Hint_NoAlert));
            String ImagePath = IntentJOB.optString("ImagePath");
            // The icon is replaced only when a path is given and the file exists, otherwise the
            // layout's default image stays.
            if(ImagePath.length()>0&&new File(ImagePath).exists())
                CIMV_GP_Icon.setImageBitmap(SM.GetResizedBitmap(ImagePath,256));
        }catch (Exception e){
            SM.UIToast(R.string.CM_Error_PrepareData);
        }
    }
    /**
     * Runs on the UI thread because it is also called from the fetch thread. With a keyword, it
     * builds a new array of alerts whose data item name or formatted start or end time matches via
     * SM.SContains. MainAlertJA is left untouched, so clearing the keyword brings back every
     * fetched alert.
     */
    private void NotifyRVUpdate(){
        Act.runOnUiThread(() -> {
            try {
                JSONArray UsedAlertJA = MainAlertJA;
                if(MainKeyword.length()>0&&MainAlertJA!=null&&MainAlertJA.length()>0){
                    UsedAlertJA = new JSONArray();
                    for(int i=0;i<MainAlertJA.length();i++){
                        JSONObject AlertJOB = MainAlertJA.getJSONObject(i);
                        String DataItemName = SM.JSONStrGetter(AlertJOB,"dataitem_name");
                        long ALT = SM.JSONLongGetter(AlertJOB,"start_time");
                        long DST = SM.JSONLongGetter(AlertJOB,"end_time");
                        // Alert times are in seconds and are multiplied by 1000 before formatting,
                        // e.g. 1500 becomes 1500000 ms; a zero or missing time contributes empty
                        // text to the match.
                        String ALTStr = ALT>0? SM.MillisToTime(String.valueOf(ALT*1000),"Both"):"";
                        String DSTStr = DST>0? SM.MillisToTime(String.valueOf(DST*1000),"Both"):"";
                        if(SM.SContains(MainKeyword,DataItemName,ALTStr,DSTStr))
                            UsedAlertJA.put(AlertJOB);
                    }
                    // When nothing matches, a toast is shown and the empty array is still applied,
                    // so the list clears.
                    if(UsedAlertJA.length()==0)
                        SM.SWToast(R.string.CM_Error_NoData);
                }
                // The adapter is created once and only has its data swapped afterwards; when no
                // fetch has succeeded and no keyword is set, UsedAlertJA is null and the old data
                // stays.
                if(ALAdapter!=null){
                    if(UsedAlertJA!=null)
                        ALAdapter.SetDataJA(UsedAlertJA);
                    ALAdapter.notifyDataSetChanged();
                }else{
                    ALAdapter = new RVAdapter(UsedAlertJA);
                    // Reverse layout puts position 0, the earliest alert, at the bottom so later
                    // alerts appear above it, and stackFromEnd anchors the list to that end.
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Act, LinearLayoutManager.VERTICAL,true);
                    linearLayoutManager.setStackFromEnd(true);
                    RV_GP_Info.setLayoutManager(linearLayoutManager);
                    RV_GP_Info.setAdapter(ALAdapter);
                    RV_GP_Info.startAnimation(AnimationUtils.loadAnimation(Act,R.anim.slide_in_under));
                }
            }catch (Exception e){
                SM.UIToast(R.string.CM_Error_ProcessData);
            }
        });
    }

    /**
     * Posts the token and data item ids to the alert endpoint on a new thread; while a request is
     * in flight, further calls only show the connecting toast. Result code 0 means success, 3 and
     * 6 have their own messages, and any other code shows the unknown-error text followed by the
     * server's error_msg.
     */
    private void Get_DeviceAlert(JSONArray DataItemJA) {
        if(!isFetching) {
            isFetching = true;
            new Thread() {
                @Override
                public void run() {
                    try {
                        JSONObject JOB = new JSONObject();
                        JOB.put("token",TD.GetTokenInfo(SM,"Token"));
                        JOB.put("ids",DataItemJA);
                        // The progress dialog opened here is closed by the no-argument call in
                        // finally, whatever happens.
                        SM.SProgressDialog(R.string.CM_Hint_FetchingData);
                        JSONObject ResJOB = SM.SFetch("/api/log/alertOfDataitems",JOB);
                        if(SM.GetFetchResult(ResJOB)){
                            String ResCode = SM.GetResCode(ResJOB);
                            switch (ResCode){
                                case "0":
                                    JSONArray AlertJA = SM.JAGetter(ResJOB,"logs");
                                    if(AlertJA.length()>0) {
                                        ArrayList<JSONObject> AlertAL = new ArrayList<>();
                                        // The range filter applies only when both bounds come back
                                        // positive; otherwise every returned alert is kept,
                                        // including ones with zero times.
                                        long TimeRangeStart = TD.GetDateTimeMillis(SM,TimeRangeJOB,"S");
                                        long TimeRangeEnd = TD.GetDateTimeMillis(SM,TimeRangeJOB,"E");
                                        if(TimeRangeStart>0&&TimeRangeEnd>0){
                                            for (int i = 0; i < AlertJA.length(); i++) {
                                                JSONObject AlertJOB = AlertJA.getJSONObject(i);
                                                // Times are multiplied by 1000 so they compare with
                                                // the millisecond bounds from TD.
                                                long StartTime = SM.JSONLongGetter(AlertJOB, "start_time")*1000;
                                                long EndTime = SM.JSONLongGetter(AlertJOB, "end_time")*1000;
                                                // With bounds 10000 and 20000 ms, an alert from 5000
                                                // to 12000 passes the second test, one from 15000 to
                                                // 25000 passes the third, and one from 21000 to
                                                // 30000 fails all three and is dropped.
                                                if(StartTime>0&&EndTime>0) {
                                                    // An alert is kept if it lies wholly inside the
                                                    // range, ends inside or after it, or starts inside it. Alerts
                                                    // with a zero or missing start or end time are
                                                    // dropped.
                                                    if (StartTime >= TimeRangeStart && EndTime <= TimeRangeEnd)
                                                        AlertAL.add(AlertJOB);
                                                    else if (StartTime <= TimeRangeStart && EndTime >= TimeRangeStart)
                                                        AlertAL.add(AlertJOB);
                                                    else if (StartTime >= TimeRangeStart && StartTime <= TimeRangeEnd)
                                                        AlertAL.add(AlertJOB);
                                                }
                                            }
                                        }else
                                            for (int i = 0; i < AlertJA.length(); i++)
                                                AlertAL.add(AlertJA.getJSONObject(i));
                                        // Selection sort: each pass removes the alert with the
                                        // earliest start_time, so NewAlertAL ends up in ascending
                                        // start order and AlertAL ends up empty; on ties, the
                                        // earlier list entry comes first.
                                        ArrayList<JSONObject> NewAlertAL = new ArrayList<>();
                                        while (AlertAL.size()>0)
                                            NewAlertAL.add(GetMinimumAlert(AlertAL));
                                        JSONArray NewAlertJA = new JSONArray();
                                        for(JSONObject AlertJOB : NewAlertAL)
                                            NewAlertJA.put(AlertJOB);
                                        // The result is assigned on the fetch thread, and
                                        // NotifyRVUpdate then posts to the UI thread to read it.
                                        MainAlertJA = NewAlertJA;
                                        NotifyRVUpdate();
                                    }else
                                        SM.SWToast(R.string.CM_Error_NoData);
                                    break;
                                case "3":
                                    SM.SWToast(R.string.SRC_ITEM_NOT_EXIST);
                                    break;
                                case "6":
                                    SM.SWToast(R.string.SRC_INVALID_PERMISSION);
                                    break;
                                default:
                                    String ErrorMsg = SM.JSONStrGetter(ResJOB,"error_msg");
                                    SM.SWToast(SM.IDStr(R.string.SRC_UNKNOWN)+"\n"+ErrorMsg);
                                    break;
                            }
                        }
                    }catch (Exception e){
                        SM.UIToast(R.string.CM_Error_PrepareData);
                    }finally {
                        SM.SProgressDialog();
                        // isFetching is reset and the refresh spinner stopped on every outcome;
                        // the spinner call is posted to the main looper because the view must be
                        // changed on the UI thread.
                        isFetching = false;
                        new Handler(Looper.getMainLooper()).post(() -> SR_GP_Main.setRefreshing(false));
                    }
                }
            }.start();
        }else
            SM.UIToast(R.string.CM_Hint_isConnecting);
    }
    /**
     * Returns the alert with the smallest start_time and removes it from the given list, keeping
     * the first one found on ties; the caller only calls it while the list is non-empty, so the
     * result is never null there.
     */
    private JSONObject GetMinimumAlert(ArrayList<JSONObject> AlertAL){
        JSONObject minimum = null;
        for(JSONObject AlertJOB : AlertAL){
            if(minimum==null||SM.JSONLongGetter(AlertJOB,"start_time")<
                    SM.JSONLongGetter(minimum,"start_time"))
                minimum = AlertJOB;
        }
        AlertAL.remove(minimum);
        return minimum;
    }
    /**
     * The start and end fields are filled only when both stored values pass DateTimeChecker;
     * TimeRangeJOB is kept in any case, and the fetch's GetDateTimeMillis check decides whether it
     * filters.
     */
    private void TimeRangeReader() {
        try {
            TimeRangeJOB = TD.GetTimeRangeJOB(TimeID);
            if (TD.DateTimeChecker(SM, TimeRangeJOB, "S") && TD.DateTimeChecker(SM, TimeRangeJOB, "E")) {
                EDT_GP_StartTime.setText(TD.GetDateTimeStr(SM, TimeRangeJOB, "S"));
                EDT_GP_EndTime.setText(TD.GetDateTimeStr(SM, TimeRangeJOB, "E"));
            }
        } catch (Exception e) {
            SM.UIToast(R.string.CM_Error_PrepareData);
        }
    }
    /**
     * Shows one alert per row from a JSONArray; SetDataJA only swaps the array, so the caller must
     * call notifyDataSetChanged afterwards.
     */
    private class RVAdapter extends RecyclerView.Adapter<RVAdapter.SViewHolder> {
        private JSONArray DataJA;
        private RVAdapter(JSONArray DataJA){
            this.DataJA = DataJA;
        }
        private void SetDataJA(JSONArray DataJA){
            this.DataJA = DataJA;
        }
        class SViewHolder extends RecyclerView.ViewHolder {
            private final TextView TV_AL_DIName,TV_AL_DIContent,TV_AL_ALTime,TV_AL_DSTime,TV_AL_DSValue,TV_AL_ALValue;
            private SViewHolder(View view) {
                super(view);
                TV_AL_DIName = view.findViewById(R.id.TV_AL_DIName);
                TV_AL_DIContent = view.findViewById(R.id.TV_AL_DIContent);
                TV_AL_DSTime = view.findViewById(R.id.TV_AL_DSTime);
                TV_AL_DSValue = view.findViewById(R.id.TV_AL_DSValue);
                TV_AL_ALTime = view.findViewById(R.id.TV_AL_ALTime);
                TV_AL_ALValue = view.findViewById(R.id.TV_AL_ALValue);
            }
        }

        @Override
        public SViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_cs_gd_group, parent, false);
            return new SViewHolder(v);
        }

        /**
         * Times are converted from seconds to milliseconds for display, and a zero time shows the
         * no-data text. The message row is hidden when empty. Values pass through BoolChecker, and
         * the literal string null shows as no data. On an exception the recycled row keeps
         * whatever it showed before.
         */
        @Override
        public void onBindViewHolder(SViewHolder holder, int position) {
            try {
                JSONObject AlertJOB = DataJA.getJSONObject(position);
                long FALT = SM.JSONLongGetter(AlertJOB,"start_time");
                long FDST = SM.JSONLongGetter(AlertJOB,"end_time");
                String start_value = BoolChecker(SM.JSONStrGetter(AlertJOB,"start_value"));
                String end_value = BoolChecker(SM.JSONStrGetter(AlertJOB,"end_value"));
                holder.TV_AL_DIName.setText(SM.JSONStrGetter(AlertJOB,"dataitem_name"));
                holder.TV_AL_DIContent.setText(SM.JSONStrGetter(AlertJOB,"msg"));
                holder.TV_AL_DIContent.setVisibility(SM.JSONStrGetter(AlertJOB,"msg").length()>0? View.VISIBLE:View.GONE);
                holder.TV_AL_ALTime.setText(FALT>0?SM.MillisToTime(String.valueOf(FALT*1000),"Both"):SM.IDStr(R.string.CM_Error_NoData));
                holder.TV_AL_DSTime.setText(FDST>0?SM.MillisToTime(String.valueOf(FDST*1000),"Both"):SM.IDStr(R.string.CM_Error_NoData));
                holder.TV_AL_ALValue.setText((start_value.equals("null"))? SM.IDStr(R.string.CM_Error_NoData) :start_value);
                holder.TV_AL_DSValue.setText(end_value.equals("null")? SM.IDStr(R.string.CM_Error_NoData) :end_value);
            }catch (Exception e){/*nothing to do*/}
        }

        @Override
        public int getItemCount() {
            // No alerts loaded yet (e.g. search before a fetch succeeded)
            return DataJA==null?0:DataJA.length();
        }
        /**
         * Maps true and false, in any case, to 1 and 0 so boolean data items read like numeric
         * ones; other strings, including null, pass through unchanged.
         */
        private String BoolChecker(String str){
            if(str.equalsIgnoreCase("true"))
                str = "1";
            if(str.equalsIgnoreCase("false"))
                str = "0";
            return str;
        }
    }
}
