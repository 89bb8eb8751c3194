/*
 * Lets the user pick a start and an end date-time by hand and saves them as a manual range in
 * TD.TimeRangeHM under the intent's TimeID. AutoRestore first copies the range already stored for
 * that TimeID into TimeRangeJOB and fills the two text fields from it. Tapping a field opens a
 * wheel picker, and SetTimeRange writes the choice back under the S or E key prefix. The Send
 * button stores the range only when TD.DateTimeChecker accepts both halves and the start is
 * strictly earlier than the end. It then returns to the page given by FromPage.
 */
package com.zalnetia.iot.Fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.zalnetia.iot.CBMain;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.TD;

import java.util.Calendar;

import org.json.JSONObject;

public class FragmentSelectTime extends Fragment {
    private CBMain Act;
    private SMethods SM;
    /**
     * Working copy of the range; picks change only this object and reach TD.TimeRangeHM only
     * through the Send button.
     */
    private JSONObject TimeRangeJOB = new JSONObject();
    private EditText EDT_ST_StartTime, EDT_ST_EndTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View View_Main = inflater.inflate(R.layout.fragment_selecttime, container, false);
        Act = (CBMain) getActivity();
        SM = new SMethods(Act);
        SetHeader();
        FindViews(View_Main);
        return View_Main;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AutoRestore();
    }

    /**
     * The header views belong to the activity, so the right icon shown by the preset-list page is
     * hidden here. Back returns to the FromPage id, or -1 when that key is absent.
     */
    private void SetHeader() {
        TextView TV_AH_Topic = Act.findViewById(R.id.TV_AH_Topic);
        TV_AH_Topic.setText(SM.IDStr(R.string.ST_Header_Name));

        ImageView IMV_AH_Left = Act.findViewById(R.id.IMV_AH_Left);
        IMV_AH_Left.setImageResource(R.drawable.icon_back_green);
        IMV_AH_Left.setOnClickListener(V -> Act.BackPrePage(SM.JSONIntGetter(Act.GetIntentJOB(), "FromPage", -1)));

        Act.findViewById(R.id.IMV_AH_Right2).setVisibility(View.GONE);
    }

    private void FindViews(View v) {
        EDT_ST_StartTime = v.findViewById(R.id.EDT_ST_StartTime);
        EDT_ST_EndTime = v.findViewById(R.id.EDT_ST_EndTime);
        // Each field passes its own key prefix, so one picker method serves both the start and the
        // end.
        EDT_ST_StartTime.setOnClickListener(V -> ShowTimePicker((EditText) V, "S"));
        EDT_ST_EndTime.setOnClickListener(V -> ShowTimePicker((EditText) V, "E"));
        Button BT_ST_Send = v.findViewById(R.id.BT_ST_Send);
        BT_ST_Send.setOnClickListener(V -> {
            try {
                // Both halves must pass the check before either is turned into milliseconds; a
                // failure on either side shows ST_Error_DTInfo and nothing is stored.
                boolean StartStatus = TD.DateTimeChecker(SM, TimeRangeJOB, "S");
                boolean EndStatus = TD.DateTimeChecker(SM, TimeRangeJOB, "E");
                if (StartStatus && EndStatus) {
                    long StartTick = TD.GetDateTimeMillis(SM, TimeRangeJOB, "S");
                    long EndTick = TD.GetDateTimeMillis(SM, TimeRangeJOB, "E");
                    // The comparison is strict, so a start equal to the end is rejected with
                    // ST_Error_SE, just like a start after the end. Example: a start of 10:00 and
                    // an end of 09:59 on the same day fails here.
                    if (StartTick < EndTick) {
                        TimeRangeJOB.put("Type", "Manual");
                        JSONObject IntentJOB = Act.GetIntentJOB();
                        String TimeID = SM.JSONStrGetter(IntentJOB, "TimeID");
                        TD.TimeRangeHM.put(TimeID, TimeRangeJOB);
                        Act.BackPrePage(SM.JSONIntGetter(Act.GetIntentJOB(), "FromPage", -1));
                    } else SM.SWToast(R.string.ST_Error_SE);
                } else SM.SWToast(R.string.ST_Error_DTInfo);
            } catch (Exception Error) {
                SM.UIToast(R.string.CM_Error_PrepareData);
                SM.DebugToast("BT_ST_Send", Error.getMessage());
            }
        });
    }

    /**
     * The selectable range runs from ten years before now up to the current moment, so no future
     * time can be picked.
     */
    private void ShowTimePicker(EditText EDT, String Type) {
        Calendar StartCalendar = Calendar.getInstance();
        StartCalendar.add(Calendar.YEAR, -10);
        Calendar EndCalendar = Calendar.getInstance();
        Calendar SelectedCalendar = Calendar.getInstance();
        // Stored months are 1-based and Calendar months are 0-based, so one is subtracted.
        // Example: SMonth 3 becomes Calendar month 2, March. A missing month reads as -1 and
        // becomes -2, which fails the check below.
        int SelectedYear = SM.JSONIntGetter(TimeRangeJOB, Type + "Year", -1);
        int SelectedMonth = SM.JSONIntGetter(TimeRangeJOB, Type + "Month", -1) - 1;
        int SelectedDay = SM.JSONIntGetter(TimeRangeJOB, Type + "Day", -1);
        int SelectedHour = SM.JSONIntGetter(TimeRangeJOB, Type + "Hour", -1);
        int SelectedMinute = SM.JSONIntGetter(TimeRangeJOB, Type + "Minute", -1);
        // The stored value is preselected only when all five parts are present; otherwise the
        // picker opens on the current time.
        if (SelectedYear >= 0 && SelectedMonth >= 0 && SelectedDay >= 0 && SelectedHour >= 0 && SelectedMinute >= 0)
            SelectedCalendar.set(SelectedYear, SelectedMonth, SelectedDay, SelectedHour, SelectedMinute);
        // Runs on submit: the chosen Date is split back into fields with the month made 1-based
        // again, then stored and shown in the tapped field. If this throws, a toast is shown and
        // the field text stays as it was.
        OnTimeSelectListener TempListener = (date, v) -> {
            try {
                Calendar TempCalendar = Calendar.getInstance();
                TempCalendar.setTimeInMillis(date.getTime());
                int SYear = TempCalendar.get(Calendar.YEAR);
                int SMonth = TempCalendar.get(Calendar.MONTH) + 1;
                int SDay = TempCalendar.get(Calendar.DAY_OF_MONTH);
                int SHour = TempCalendar.get(Calendar.HOUR_OF_DAY);
                int SMinute = TempCalendar.get(Calendar.MINUTE);
                String DisplayStr = SM.AFN(SYear) + "/" + SM.AFN(SMonth) + "/" + SM.AFN(SDay) + " " + SM.AFN(SHour) + ":" + SM.AFN(SMinute);
                SetTimeRange(Type, SYear, SMonth, SDay, SHour, SMinute);
                EDT.setText(DisplayStr);
            } catch (Exception UpdateError) {
                SM.UIToast(R.string.CM_Error_UpdateView);
            }
        };
        // The flags follow year, month, day, hour, minute, second; the false entry leaves out
        // seconds, so stored values have minute precision.
        boolean[] TypeArray = new boolean[]{true, true, true, true, true, false}; //顯示時間類別
        TimePickerBuilder TempTPB = new TimePickerBuilder(Act, TempListener);
        TimePickerView TempTPV = TempTPB
                .setType(TypeArray)
                .setCancelText(SM.IDStr(R.string.CM_Cancel))
                .setSubmitText(SM.IDStr(R.string.CM_Sure))
                .setContentTextSize(18)
                .setTitleSize(20)
                .setTitleText(SM.IDStr(R.string.ST_Hint_Select))
                .setOutSideCancelable(false)
                .isCyclic(true)
                .setTitleColor(Color.DKGRAY)
                .setSubmitColor(ContextCompat.getColor(Act, R.color.colorCyanA))
                .setCancelColor(ContextCompat.getColor(Act, R.color.colorCyanA))
                .setTitleBgColor(Color.LTGRAY)
                .setBgColor(0xFFEEEEEE)
                .setTextColorOut(Color.DKGRAY)
                .setTextColorCenter(ContextCompat.getColor(Act, R.color.colorCyanA))
                .setDate(SelectedCalendar)
                .setRangDate(StartCalendar, EndCalendar)
                .setLabel(SM.IDStr(R.string.ST_Year), SM.IDStr(R.string.ST_Month), SM.IDStr(R.string.ST_Day), SM.IDStr(R.string.ST_Hour), SM.IDStr(R.string.ST_Second), "秒")
                .isCenterLabel(false)
                .isDialog(false)
                .build();
        TempTPV.show();
    }

    /**
     * Same key scheme as the preset-list page: the prefix plus Year, Month, Day, Hour and Minute,
     * with a 1-based month, which AutoRestore and ShowTimePicker read back.
     */
    private void SetTimeRange(String Type, int SYear, int SMonth, int SDay, int SHour, int SMinute) throws Exception {
        TimeRangeJOB.put(Type + "Year", SYear);
        TimeRangeJOB.put(Type + "Month", SMonth);
        TimeRangeJOB.put(Type + "Day", SDay);
        TimeRangeJOB.put(Type + "Hour", SHour);
        TimeRangeJOB.put(Type + "Minute", SMinute);
    }

    /**
     * Called from onActivityCreated after FindViews has run, so both text fields already exist
     * when they are filled here.
     */
    private void AutoRestore() {
        try {
            JSONObject IntentJOB = Act.GetIntentJOB();
            String TimeID = SM.JSONStrGetter(IntentJOB, "TimeID");
            // Rebuilding from the JSON text gives a separate object, so picks made on this page do
            // not change the stored range until Send puts TimeRangeJOB in its place.
            TimeRangeJOB = new JSONObject(TD.GetTimeRangeJOB(TimeID).toString());
            int StartYear = SM.JSONIntGetter(TimeRangeJOB, "SYear", -1);
            int StartMonth = SM.JSONIntGetter(TimeRangeJOB, "SMonth", -1);
            int StartDay = SM.JSONIntGetter(TimeRangeJOB, "SDay", -1);
            int StartHour = SM.JSONIntGetter(TimeRangeJOB, "SHour", -1);
            int StartMinute = SM.JSONIntGetter(TimeRangeJOB, "SMinute", -1);
            // The start field is filled only when all five start parts are present.
            if (StartYear >= 0 && StartMonth >= 0 && StartDay >= 0 && StartHour >= 0 && StartMinute >= 0) {
                String DateStr = StartYear + "/" + SM.AFN(StartMonth) + "/" + SM.AFN(StartDay);
                String TimeStr = SM.TimeShower(StartHour, StartMinute, false);
                String StartStr = DateStr + " " + TimeStr;
                EDT_ST_StartTime.setText(StartStr);
            }
            int EndYear = SM.JSONIntGetter(TimeRangeJOB, "EYear", -1);
            int EndMonth = SM.JSONIntGetter(TimeRangeJOB, "EMonth", -1);
            int EndDay = SM.JSONIntGetter(TimeRangeJOB, "EDay", -1);
            int EndHour = SM.JSONIntGetter(TimeRangeJOB, "EHour", -1);
            int EndMinute = SM.JSONIntGetter(TimeRangeJOB, "EMinute", -1);
            // The end field needs only year, month and day; hour and minute are passed to
            // TimeShower as they were read.
            if (EndYear >= 0 && EndMonth >= 0 && EndDay >= 0) {
                String DateStr = EndYear + "/" + SM.AFN(EndMonth) + "/" + SM.AFN(EndDay);
                String TimeStr = SM.TimeShower(EndHour, EndMinute, false);
                String EndStr = DateStr + " " + TimeStr;
                EDT_ST_EndTime.setText(EndStr);
            }
        } catch (Exception Error) {
            SM.UIToast(R.string.CM_Error_PrepareData);
            SM.DebugToast("AutoRestore", Error.getMessage());
        }
    }
}
