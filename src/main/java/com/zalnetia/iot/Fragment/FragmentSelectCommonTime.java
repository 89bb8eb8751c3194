/*
 * Offers a list of preset time ranges and stores the one the user taps in TD.TimeRangeHM under the
 * TimeID from the activity's intent data, then returns to the previous page. onCreateView sets up
 * the activity's shared header and finds the list. onActivityCreated reads FromPage and the
 * current range before ShowList builds the adapter, so every bind already sees FromPage. Tapping
 * row N calls SelectTime(N): row 0 stores an empty object. Rows 1 to 9 store an end of now and a
 * start moved back by that row's span, under S and E prefixed keys, with "Type" set to "Manual".
 * The calendar icon in the header opens the manual picker page instead.
 */
package com.zalnetia.iot.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnetia.iot.CBMain;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.TD;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentSelectCommonTime extends Fragment {
    private CBMain Act;
    private SMethods SM;
    /**
     * Range being built; it starts empty, is replaced in ReadTimeRangeInfo, and is filled by
     * SetTimeRange when a preset row is tapped.
     */
    private JSONObject TimeRangeJOB = new JSONObject();
    private RecyclerView RV_SCT_Main;
    /**
     * Layout id of the page that opened this one; it is compared with fragment_cs_historytrend to
     * decide whether row 0 is shown.
     */
    private int FromPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View View_Main = inflater.inflate(R.layout.fragment_selectcommontime, container, false);
        Act = (CBMain) getActivity();
        SM = new SMethods(Act);
        SetHeader();
        FindViews(View_Main);
        return View_Main;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReadTimeRangeInfo();
        ShowList();
    }

    /**
     * The header views belong to the activity, so each page resets its own title, icons and
     * listeners; here the right icon is made visible and leads to the manual picker page.
     */
    private void SetHeader() {
        TextView TV_AH_Topic = Act.findViewById(R.id.TV_AH_Topic);
        TV_AH_Topic.setText(SM.IDStr(R.string.SCT_Header_Name));

        ImageView IMV_AH_Left = Act.findViewById(R.id.IMV_AH_Left);
        IMV_AH_Left.setImageResource(R.drawable.back_orange);
        IMV_AH_Left.setOnClickListener(V -> Act.BackPrePage());

        ImageView IMV_AH_Right2 = Act.findViewById(R.id.IMV_AH_Right2);
        IMV_AH_Right2.setImageResource(R.drawable.calendar_orange);
        IMV_AH_Right2.setVisibility(View.VISIBLE);
        IMV_AH_Right2.setOnClickListener(V -> Act.ChangePage(R.layout.fragment_selecttime));
    }

    private void FindViews(View v) {
        RV_SCT_Main = v.findViewById(R.id.RV_SCT_Main);
    }

    /**
     * Runs before ShowList so that FromPage is known when rows are bound; if any step throws, a
     * toast is shown and the fields keep the values they already held.
     */
    private void ReadTimeRangeInfo() {
        try {
            FromPage = SM.JSONIntGetter(Act.GetIntentJOB(), "FromPage");
            String TimeID = SM.JSONStrGetter(Act.GetIntentJOB(), "TimeID");
            TimeRangeJOB = TD.GetTimeRangeJOB(TimeID, TimeRangeJOB);
        } catch (Exception Error) {
            SM.UIToast(R.string.SF_Err_Process);
        }
    }

    private void ShowList() {
        // Rows come from the SCT_Options string array, and a row's position is the SelectID passed
        // to SelectTime, so the array order must match the offsets chosen there.
        JSONArray OptionsJA = new JSONArray(Arrays.asList(getResources().getStringArray(R.array.SCT_Options)));
        RVAdapter TempRVAdapter = new RVAdapter(OptionsJA);
        RecyclerView.LayoutManager TempLM = new LinearLayoutManager(Act, LinearLayoutManager.VERTICAL, false);
        RV_SCT_Main.setLayoutManager(TempLM);
        RV_SCT_Main.setAdapter(TempRVAdapter);
        Animation anim = AnimationUtils.loadAnimation(Act, R.anim.slide_in_under);
        RV_SCT_Main.startAnimation(anim);
    }

    private class RVAdapter extends RecyclerView.Adapter<RVAdapter.SViewHolder> {
        private final JSONArray DataJA;

        private RVAdapter(JSONArray dataJA) {
            this.DataJA = dataJA;
        }

        @Override
        public SViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View ViewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_cm_selecttime, parent, false);
            return new SViewHolder(ViewItem);
        }

        @Override
        public void onBindViewHolder(SViewHolder holder, int position) {
            try {
                String Option = DataJA.getString(position);
                holder.TV_SCT_Name.setText(Option);
                holder.LN_SCT_Main.setOnClickListener(V -> SelectTime(position));
                // Visibility is set on every bind, so a recycled row never keeps a GONE state from
                // row 0; row 0 is hidden only when this page was opened from the history trend
                // page.
                holder.LN_SCT_Main.setVisibility((position == 0 && FromPage == R.layout.fragment_cs_historytrend) ? View.GONE : View.VISIBLE);
            } catch (Exception Error) {
                Error.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return DataJA.length();
        }

        class SViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout LN_SCT_Main;
            private final TextView TV_SCT_Name;

            private SViewHolder(View View_Main) {
                super(View_Main);
                LN_SCT_Main = View_Main.findViewById(R.id.LN_SCT_Main);
                TV_SCT_Name = View_Main.findViewById(R.id.TV_SCT_Name);
            }
        }
    }

    private void SelectTime(int SelectID) {
        try {
            // The end is read from the calendar before it is shifted, so it is always the current
            // minute. Example: tapping row 2 at 15:40 stores an end of today 15:40 and a start of
            // today 03:40. Row 8 moves the start back one calendar month. A SelectID above 9
            // matches no branch and leaves start equal to end.
            if (SelectID > 0) {
                Calendar TempCalendar = Calendar.getInstance();
                SetTimeRange("E",
                        TempCalendar.get(Calendar.YEAR),
                        TempCalendar.get(Calendar.MONTH) + 1,
                        TempCalendar.get(Calendar.DAY_OF_MONTH),
                        TempCalendar.get(Calendar.HOUR_OF_DAY),
                        TempCalendar.get(Calendar.MINUTE));
                if (SelectID == 1) TempCalendar.add(Calendar.HOUR_OF_DAY, -6);
                else if (SelectID == 2) TempCalendar.add(Calendar.HOUR_OF_DAY, -12);
                else if (SelectID == 3) TempCalendar.add(Calendar.DAY_OF_MONTH, -1);
                else if (SelectID == 4) TempCalendar.add(Calendar.DAY_OF_MONTH, -2);
                else if (SelectID == 5) TempCalendar.add(Calendar.DAY_OF_MONTH, -5);
                else if (SelectID == 6) TempCalendar.add(Calendar.DAY_OF_MONTH, -7);
                else if (SelectID == 7) TempCalendar.add(Calendar.DAY_OF_MONTH, -14);
                else if (SelectID == 8) TempCalendar.add(Calendar.MONTH, -1);
                else if (SelectID == 9) TempCalendar.add(Calendar.MONTH, -2);
                SetTimeRange("S",
                        TempCalendar.get(Calendar.YEAR),
                        TempCalendar.get(Calendar.MONTH) + 1,
                        TempCalendar.get(Calendar.DAY_OF_MONTH),
                        TempCalendar.get(Calendar.HOUR_OF_DAY),
                        TempCalendar.get(Calendar.MINUTE));
                TimeRangeJOB.put("Type", "Manual");
            } else TimeRangeJOB = new JSONObject();
            JSONObject IntentJOB = Act.GetIntentJOB();
            String TimeID = SM.JSONStrGetter(IntentJOB, "TimeID");
            // Saved under the same TimeID the caller put in the intent data, so the caller can
            // read it back from TD.TimeRangeHM after BackPrePage.
            TD.TimeRangeHM.put(TimeID, TimeRangeJOB);
            Act.BackPrePage();
        } catch (Exception Error) {
            SM.UIToast(R.string.SF_Err_Process);
        }
    }

    /**
     * Writes five keys named by the prefix, e.g. "S" gives SYear, SMonth, SDay, SHour and SMinute;
     * the month is taken as 1-based, since callers add 1 to Calendar.MONTH.
     */
    private void SetTimeRange(String Type, int SYear, int SMonth, int SDay, int SHour, int SMinute) throws Exception {
        TimeRangeJOB.put(Type + "Year", SYear);
        TimeRangeJOB.put(Type + "Month", SMonth);
        TimeRangeJOB.put(Type + "Day", SDay);
        TimeRangeJOB.put(Type + "Hour", SHour);
        TimeRangeJOB.put(Type + "Minute", SMinute);
    }
}
