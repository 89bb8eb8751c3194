/*
 * Shows live readings of one device data item over a peer-to-peer session. IntentReader reads the
 * connection strings, item name, last value and type from the activity's intent JSON, then starts
 * the session on a background thread. Each listener callback adds the new readings to MainDataJA,
 * sorts them by time and keeps one entry per timestamp. The main thread then refreshes the
 * RecyclerView and, for non-hex types, a chart of the newest 150 points. DeviceIsReply is written
 * by the listener and read by delayed main-thread checks that show a waiting dialog or time out.
 */
package com.zalnetia.iot.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zalnetia.iot.SFunc.STrend;
import com.github.mikephil.charting.charts.LineChart;
import com.orhanobut.logger.Logger;
import com.p2p.SP2P;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentP2PRealTime extends Fragment
{
    //System
    private CBMain Act;
    private SMethods SM;
    private SP2P SP;
    private STrend ST;
    //Variables
    private boolean RunDisconnectP2P=true;
    /**
     * Set by the listener once any non-empty batch arrives, even one without this item; the 800 ms
     * and 30 s checks read it.
     */
    private boolean DeviceIsReply=false;
    /**
     * Every reading received so far, each {"time": seconds, "value": raw value}, sorted by time
     * after each callback; the adapter reads whatever array it was last handed.
     */
    private JSONArray MainDataJA=new JSONArray();
    private int DataItemType=0; //0: Analog; 1: Binary; 2:Hex;
    /**
     * Used as the key into each message's "data" object, so it must match the device's item name
     * exactly.
     */
    private String DataItemName="";
    /**
     * Starts as the intent's value and is replaced by the first array element of the last matching
     * entry in a batch, then formatted on the main thread.
     */
    private String LatestValue="";
    /**
     * Makes only the first chart update ask STrend to animate.
     */
    private boolean TrendShowed=false;
    //UI
    private LinearLayout LN_RT_Main;
    private TextView TV_RT_DIName,TV_RT_DIValue,TV_RT_UpdateTime;
    private LineChart LC_RT_Data;
    private RecyclerView RV_RT_Data;
    private LinearLayoutManager LLM;
    /**
     * Created lazily by the first NotifyRVUpdate call, together with LLM.
     */
    private RVAdapter RTAdapter;
    //Code
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view= inflater.inflate(R.layout.fragment_p2p_realtime, container, false);

        // The host activity must be a CBMain, because its header, intent JSON and page navigation
        // are used throughout.
        Act=(CBMain)getActivity();
        SM=new SMethods(Act);
        // Writes into header views owned by the activity, not into this fragment's layout.
        SetHeader();
        FindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Runs after FindViews, because IntentReader fills the TextViews it found.
        IntentReader();
    }

    @Override
    public void onDestroyView()
    {
        // RunDisconnectP2P is cleared only by BackPrePageNow, so the header back button leaves the
        // shared session open, while other exits, including the delayed error and timeout exits,
        // disconnect it.
        if( SP!=null && RunDisconnectP2P )
        {
            SP.Disconnect();
        }
        // The same no-argument call dismisses the connecting or waiting dialog elsewhere in this
        // class, so a dialog still shown at teardown is closed here.
        SM.SProgressDialog();
        super.onDestroyView();
    }

    private void SetHeader()
    {
        ((TextView)Act.findViewById(R.id.TV_AH_Topic)).setText( SM.IDStr(R.string.P2P_RT_Header_Name) );

        ImageView IMV_AH_Left =(ImageView)Act.findViewById(R.id.IMV_AH_Left);
        IMV_AH_Left.setImageResource(R.drawable.icon_back_green);
        // Goes through BackPrePageNow so that leaving by this button skips the disconnect.
        IMV_AH_Left.setOnClickListener(V->
        {
            BackPrePageNow();
        });

        ImageView IMV_AH_Right2=(ImageView)Act.findViewById(R.id.IMV_AH_Right2);
        IMV_AH_Right2.setImageResource(R.drawable.notification_green);
        IMV_AH_Right2.setVisibility(View.VISIBLE);
        IMV_AH_Right2.setOnClickListener(V->
        {
            Act.ChangePage(R.layout.fragment_notification);
        });
    }

    private void FindViews(View view)
    {
        LN_RT_Main=(LinearLayout)view.findViewById(R.id.LN_RT_Main);
        TV_RT_DIName =(TextView)view.findViewById(R.id.TV_RT_DIName);
        TV_RT_DIValue=(TextView)view.findViewById(R.id.TV_RT_DIValue);
        TV_RT_UpdateTime=(TextView)view.findViewById(R.id.TV_RT_UpdateTime);
        LC_RT_Data=(LineChart)view.findViewById(R.id.LC_RT_Data);
        RV_RT_Data=(RecyclerView)view.findViewById(R.id.RV_RT_Data);
    }

    private void IntentReader()
    {
        // Expects the keys InitStr, DID, Name, Value, Time (in seconds) and Type.
        JSONObject ResJOB= Act.GetIntentJOB();
        String InitStr,DID;
        InitStr =SM.JSONStrGetter(ResJOB,"InitStr");
        DID =SM.JSONStrGetter(ResJOB,"DID");
        DataItemName =SM.JSONStrGetter(ResJOB,"Name");
        LatestValue =SM.JSONStrGetter(ResJOB,"Value");
        // Time is in seconds, so it is scaled to milliseconds before formatting, e.g. 1700000000
        // becomes 1700000000000.
        String Time=SM.LtS(SM.JSONLongGetter(ResJOB,"Time")*1000);
        String Status=SM.IDStr(R.string.CS_GD_DI_Trend_Title_UpdateTime)+" : "+SM.MillisToTime(Time,"Both");

        TV_RT_DIName.setText(DataItemName);
        TV_RT_DIValue.setText(LatestValue);
        TV_RT_UpdateTime.setText(Status);

        String Type=SM.JSONStrGetter(ResJOB,"Type");
        // Exact "Boolean" or "Bit" gives 1; any type containing "hex" in any case, such as
        // "UInt16Hex", gives 2; anything else, including an empty type, counts as analog 0.
        if(Type.equals("Boolean") || Type.equals("Bit") ){DataItemType=1;}
        else if (Type.toUpperCase().contains("HEX")){DataItemType=2;}
        else{DataItemType=0;}
        // Hex items get no chart, only the value list.
        LC_RT_Data.setVisibility(( DataItemType == 2 )?View.GONE:View.VISIBLE);
        // InitStr, DID and Name are required; Value and Time may be empty. If one is missing, a
        // toast is shown and the page closes.
        if (InitStr.length() > 0 && DID.length() > 0 && DataItemName.length() > 0)
        {
            StartP2PService(InitStr,DID);
        }
        else
        {
            SM.UIToast(R.string.CM_Error_LostInfo);
            BackPrePage();
        }
    }

    private void BackPrePage ()
    {
        // The 2 s delay leaves the toast readable before leaving; this exit keeps RunDisconnectP2P
        // set, so onDestroyView disconnects.
        new Handler(Looper.getMainLooper()).postDelayed(()->
        {
            Act.BackPrePage();
        },2000);
    }

    public void BackPrePageNow()
    {
        // Cleared before navigating, so onDestroyView sees it and skips SP.Disconnect.
        RunDisconnectP2P=false;
        Act.BackPrePage();
    }

    private void StartP2PService(String InitStr,String DID)
    {
        // Runs on its own thread because StartConnectTaskHandler returns its result directly, so
        // the call lasts for the whole connection attempt.
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                try
                {
                    // SP comes from the shared SP2P.getInstance; the connecting dialog shows only
                    // when no device is connected yet.
                    SP=SP2P.getInstance(Act);
                    if( !SP.isDeviceConnected() )
                    {
                        SM.SProgressDialog(true,R.string.P2P_DD_Hint_Connecting,0);
                    }
                    JSONObject ResJOB= SP.StartConnectTaskHandler(InitStr,DID,1000,SM.GetRandNum(10));
                    // Only ResCode "Success" with HandleSession >= 0 goes on to register the
                    // listener; any other result toasts a failure and leaves after 2 s.
                    if( SM.JSONStrGetter(ResJOB,"ResCode").equals("Success") )
                    {
                        if(SM.JSONIntGetter(ResJOB,"HandleSession")>=0)
                        {
                            // If no reply has come after 800 ms, the dialog changes to the waiting
                            // hint. Unlike the 30 s check, this one does not test getView.
                            new Handler(Looper.getMainLooper()).postDelayed(() ->
                            {
                                if (!DeviceIsReply)
                                {
                                    SM.SProgressDialog(true, R.string.P2P_DD_Hint_WaitReply, 0);
                                }
                            }, 800);
                            // After 30 s with no reply, the page closes, but only while the view
                            // still exists, so a page already left is not navigated again.
                            new Handler(Looper.getMainLooper()).postDelayed(() ->
                            {
                                if (!DeviceIsReply && getView()!=null)
                                {
                                    //Timeout
                                    SM.SProgressDialog();
                                    SM.UIToast(R.string.P2P_DD_Err_WaitReplyTimeout);
                                    BackPrePage();
                                }
                            }, 30000);
                            // Each callback brings a list of JSON strings. A message counts only
                            // if its "data" object holds a non-empty array under DataItemName and
                            // its "ts" is non-empty; e.g. data {"Temp":[23.5]} with item "Temp"
                            // yields {"time": ts in seconds, "value": 23.5}.
                            SP.setP2PListener(JSONList ->
                            {
                                try
                                {
                                    if(JSONList.size()>0)
                                    {
                                        DeviceIsReply=true;
                                        JSONObject JOB;
                                        JSONObject DataJOB;
                                        String JsonStr,ThisTmStr;
                                        boolean HasDataItem=false;
                                        for(int i=0;i< JSONList.size();i++)
                                        {
                                            JsonStr=JSONList.get(i);
                                            JOB=SM.JOBGetter(JsonStr);
                                            Logger.json(JOB.toString());
                                            DataJOB=SM.JOBGetter(JOB,"data",false);
                                            ThisTmStr=SM.JSONStrGetter(JOB,"ts");
                                            if( DataJOB.length()>0 && ThisTmStr.length()>0 && DataItemName.length()>0 )
                                            {
                                                JSONArray DataJA= SM.JAGetter(DataJOB,DataItemName);
                                                if( DataJA.length()>0 )
                                                {
                                                    HasDataItem=true;
                                                    long ThisTmStamp = ParseTSTime(SM,ThisTmStr);
                                                    JSONObject NewDataJOB=new JSONObject();
                                                    NewDataJOB.put("time",ThisTmStamp);
                                                    // Only the first element of the item's array is kept
                                                    // for each message.
                                                    NewDataJOB.put("value",DataJA.get(0));
                                                    LatestValue=SM.JSONStrGetter(DataJA,0);
                                                    JSONArray NewPartJA=new JSONArray();
                                                    NewPartJA.put(NewDataJOB);
                                                    // The inner merge copies MainDataJA into a new array
                                                    // and the outer one adds the point, so MainDataJA
                                                    // becomes a new object; the adapter keeps its old
                                                    // reference until NotifyRVUpdate swaps it.
                                                    MainDataJA=MergeDataJA(MergeDataJA(new JSONArray(),MainDataJA),NewPartJA);
                                                }
                                            }
                                        }
                                        // A batch without this item leaves the dialog, list and
                                        // chart untouched, though DeviceIsReply has already
                                        // stopped the timeout.
                                        if(!HasDataItem)
                                        {
                                            return;
                                        }
                                        if(SM.NPGSDialog!=null && SM.NPGSDialog.isShowing())
                                        {
                                            SM.SProgressDialog();
                                        }
                                        // Merging only appends, so the order and duplicates are
                                        // fixed here, before the list and chart read the data.
                                        MainDataJA=SortMergeDataJA(MainDataJA);
                                        NotifyRVUpdate(MainDataJA);
                                        final JSONArray MinJA=new JSONArray();
                                        if (DataItemType != 2 )
                                        {
                                            //Only the latest 150 points go to the trend
                                            int MinNum=150;
                                            // e.g. 180 points gives StartPoint 30, so indices 30
                                            // to 179 (150 points) are charted; 40 points start at
                                            // 0 and all are charted.
                                            int StartPoint=(MainDataJA.length() >= MinNum ) ? MainDataJA.length()-MinNum : 0;
                                            for (int i = StartPoint; i < MainDataJA.length(); i++)
                                            {
                                                MinJA.put(MainDataJA.getJSONObject(i));
                                            }
                                        }
                                        new Handler(Looper.getMainLooper()).post(()->
                                        {
                                            // The time shown is when the device reply was handled,
                                            // taken from the device clock, not from the message's
                                            // "ts".
                                            String Status=SM.IDStr(R.string.CS_GD_DI_Trend_Title_UpdateTime)+" : "+ SM.MillisToTime(String.valueOf(System.currentTimeMillis()), "Both");
                                            TV_RT_UpdateTime.setText(Status);
                                            // The raw value is formatted by the item type here, on
                                            // the main thread, before it is shown.
                                            LatestValue=FragmentCSGDDIDetail.ValueFormatHandler(SM,DataItemType,LatestValue);
                                            TV_RT_DIValue.setText(LatestValue);
                                            // MinJA stays empty for hex items, so the chart is
                                            // never built for them.
                                            if(DataItemType != 2 && MinJA.length()>0)
                                            {
                                                UpdateTrend(MinJA);
                                            }
                                            // The value panel is hidden until the first matching
                                            // data arrives, then slides in once.
                                            if(LN_RT_Main.getVisibility()!=View.VISIBLE)
                                            {
                                                LN_RT_Main.setVisibility(View.VISIBLE);
                                                LN_RT_Main.startAnimation(AnimationUtils.loadAnimation(Act,R.anim.slide_in_under));
                                            }
                                        });
                                    }
                                }
                                catch (Exception E)
                                {
                                    // Errors here only raise a debug toast; the listener stays
                                    // registered and handles the next batch.
                                    SM.DebugToast("StartP2PService",E.getMessage());
                                }
                            });
                        }
                        else
                        {
                            SM.UIToast(R.string.P2P_DD_Err_StartP2PFailed);
                            BackPrePage();
                        }
                    }
                    else
                    {
                        SM.UIToast(R.string.P2P_DD_Err_StartP2PFailed);
                        BackPrePage();
                    }
                }
                catch (Exception E)
                {
                    // Any exception during connection setup shows a toast and leaves after 2 s,
                    // which disconnects in onDestroyView.
                    SM.UIToast(R.string.CM_Error_ProcessData);
                    SM.DebugToast("StartP2PService",E.getMessage());
                    BackPrePage();
                }
            }
        }.start();
    }

    /**
     * Appends every object of NewPartJA to AllDataJA in place and returns AllDataJA. If either
     * argument is null, nothing is appended. Each element must be a JSONObject, or getJSONObject
     * throws to the caller.
     */
    private JSONArray MergeDataJA (JSONArray AllDataJA,JSONArray NewPartJA) throws Exception
    {
        if(AllDataJA!=null && NewPartJA!=null)
        {
            for (int i = 0; i < NewPartJA.length(); i++)
            {
                AllDataJA.put(NewPartJA.getJSONObject(i));
            }
        }
        return AllDataJA;
    }

    private JSONArray SortMergeDataJA (JSONArray DataJA) throws Exception
    {
        // Collections.sort is stable, so entries with the same time keep their arrival order, and
        // the loop below keeps the one appended last.
        ArrayList<JSONObject> Data=new ArrayList<>();
        int i;
        JSONObject JOB,JOB2;
        for (i = 0; i < DataJA.length(); i++)
        {
            JOB =DataJA.getJSONObject(i);
            Data.add(JOB);
        }
        // Sorts by ascending "time".
        Collections.sort(Data, (JSONObject o1, JSONObject o2) -> Long.compare(SM.JSONLongGetter(o1, "time"), SM.JSONLongGetter(o2, "time")));
        //Keep only the last entry of each timestamp
        JSONArray NewJA=new JSONArray();
        int Cnt= Data.size();
        for (i=0;i<Cnt;i++)
        {
            JOB=Data.get(i);
            // An entry is kept only when the next one has a different time, and the final entry is
            // always kept. E.g. times 5a, 3b, 5c sort to 3b, 5a, 5c and give 3b, 5c.
            if( i<(Cnt-1) )
            {
                JOB2=Data.get(i+1);
                if( SM.JSONLongGetter(JOB,"time")!=SM.JSONLongGetter(JOB2,"time") )
                {
                    NewJA.put(JOB);
                }
            }
            else
            {
               NewJA.put(JOB);
            }
        }
        return NewJA;
    }

    //Parses "yyyy-MM-ddTHH:mm:ss[.x]" into seconds; falls back to the current time
    public static long ParseTSTime(SMethods XSM,String TS)
    {
        // Seeding with the current time gives the fallback. CA.set with six fields leaves the
        // current milliseconds, which the final /1000 drops. Any parse exception, such as a
        // missing "T", returns now.
        Calendar CA=Calendar.getInstance();
        CA.setTimeInMillis(System.currentTimeMillis());
        try
        {
            String []AStr=TS.split("T");
            String []DAllStr=AStr[0].split("-");
            // A fraction such as "08:15:30.5" is cut at the dot, so only whole seconds are used,
            // read in the device's default time zone.
            String []TAllStr=AStr[1].split("\\.");
            String []TStr=TAllStr[0].split(":");
            // Calendar months are zero-based, hence the -1.
            CA.set(XSM.StI(DAllStr[0]),XSM.StI(DAllStr[1])-1,XSM.StI(DAllStr[2]),
                    XSM.StI(TStr[0]),XSM.StI(TStr[1]),XSM.StI(TStr[2]));
        }
        catch (Exception E)
        {
            E.printStackTrace();
        }
        // Returns seconds, matching the "time" unit used for intent Time and for every list entry.
        return CA.getTimeInMillis()/1000;
    }

    private void NotifyRVUpdate(JSONArray DataJA)
    {
        // Runs on the UI thread because it is called from the listener thread.
        Act.runOnUiThread(()->
        {
            if(RTAdapter!=null)
            {
                if(DataJA!=null)
                {
                    // Auto-scrolls only if the last visible position was within the old data's
                    // last two positions. E.g. with 10 old items BeforeLength is 8, so position 8
                    // or 9 scrolls to the new last index after 500 ms.
                    int CurBottomIndex=LLM.findLastVisibleItemPosition();
                    int BeforeLength=RTAdapter.DataJA.length()-2;
                    RTAdapter.UpdateDataJA(DataJA);
                    RTAdapter.notifyDataSetChanged();
                    if(CurBottomIndex>=BeforeLength)
                    {
                        RV_RT_Data.postDelayed(()->
                        {
                            RV_RT_Data.scrollToPosition(DataJA.length()-1);
                        },500);
                    }
                }
            }
            else
            {
                // The first call only builds the adapter around the array it is given. Later calls
                // swap the array and notify the adapter.
                RTAdapter=new RVAdapter(DataJA);
                // reverseLayout=true puts position 0 at the bottom, so the newest (latest time,
                // last index) entry is drawn at the top.
                LLM = new LinearLayoutManager(Act,LinearLayoutManager.VERTICAL,true);
                LLM.setStackFromEnd(true);
                RV_RT_Data.setLayoutManager(LLM);
                RV_RT_Data.setAdapter(RTAdapter);
                RV_RT_Data.startAnimation(AnimationUtils.loadAnimation(Act,R.anim.slide_in_under));
            }
        });
    }

    /**
     * Turns sorted {"time","value"} points into the JSON that STrend.UpdateTrend draws, posted to
     * the main thread.
     */
    private void UpdateTrend(JSONArray ValueJA)
    {
        new Handler(Looper.getMainLooper()).post(()->
        {
            try
            {
                JSONObject TrendJOB;
                JSONArray TrendDisJA=new JSONArray();

                float MaxValue = 0;
                float MinValue = 0;

                long MinTime=0,MaxTime=0;
                long ThisTime;
                for (int i = 0; i < ValueJA.length(); i++)
                {
                    JSONObject Data = ValueJA.getJSONObject(i);
                    JSONObject OutData = new JSONObject();
                    ThisTime=SM.JSONLongGetter(Data,"time");
                    // Zero marks MinTime and MaxTime as unset, so the first point sets both and
                    // later points widen the range.
                    if(MinTime!=0 && MaxTime!=0)
                    {
                        if(ThisTime<MinTime){
                            MinTime=ThisTime;
                        }
                        else if(ThisTime>MaxTime){
                            MaxTime=ThisTime;
                        }
                    }
                    else
                    {
                        MinTime=ThisTime;
                        MaxTime=MinTime;
                    }
                    OutData.put("Time", ThisTime);

                    String ValueStr=SM.JSONStrGetter(Data,"value");
                    float ThisValue;
                    // Boolean strings are charted as 0 and 1; every other value is read as a
                    // float.
                    if(ValueStr.equalsIgnoreCase("false")){ ThisValue=0; }
                    else if (ValueStr.equalsIgnoreCase("true")){ ThisValue=1;}
                    else{ ThisValue = SM.JSONFloatGetter(Data, "value"); }

                    OutData.put("Value", ThisValue);
                    // The first point sets both bounds, so the else-if below can skip the min test
                    // after raising the max.
                    if (i == 0) { MaxValue = ThisValue ; MinValue =MaxValue; }
                    else
                    {
                        if (ThisValue > MaxValue) {
                            MaxValue = ThisValue;
                        } else if (ThisValue < MinValue) {
                            MinValue = ThisValue;
                        }
                    }
                    TrendDisJA.put(OutData);
                }
                float ZoomRange=100;
                // A flat series is given a 100-unit range. E.g. 20 gives -30, clamped to 0, so 0
                // to 100; -20 gives -70 to 30.
                if(MaxValue==MinValue)
                {
                    MinValue=MaxValue-(ZoomRange/2);
                    MinValue=(MaxValue>=0 && MinValue<0)?0:MinValue;
                    MaxValue=MinValue+ZoomRange;
                }
                else if(MaxValue-MinValue< ZoomRange) //Set MinRange 100
                {
                    // A span under 100 is widened to 100 around its centre, e.g. 10 to 40 has
                    // centre 25 and becomes -25 to 75.
                    float DiffH=(ZoomRange/2);
                    float CenterPoint=(MinValue+MaxValue)/2;
                    MaxValue=CenterPoint+DiffH;
                    MinValue=CenterPoint-DiffH;
                }

                JSONArray MainJA=new JSONArray();
                // One series is passed to STrend, inside MainTrendJA.
                MainJA.put(new JSONObject().put("TrendJA",TrendDisJA));

                TrendJOB = new JSONObject();
                TrendJOB.put("MainTrendJA", MainJA);
                TrendJOB.put("DataNum",TrendDisJA.length());
                TrendJOB.put("Granularity",2);
                TrendJOB.put("MinTime",MinTime);
                TrendJOB.put("MaxTime",MaxTime);
                // Binary items always get a 0 to 1 axis, whatever range was computed above.
                TrendJOB.put("MinValue", (DataItemType==1)?0:MinValue );
                TrendJOB.put("MaxValue", (DataItemType==1)?1:MaxValue );
                TrendJOB.put("Anim",(TrendShowed)?"False":"True");
                if(!TrendShowed)
                {
                    TrendShowed=true;
                }

                // Created once, bound to LC_RT_Data in green, then reused for every update.
                if(ST==null)
                {
                    ST=new STrend(Act,LC_RT_Data, R.color.colorGreen);
                }
                ST.UpdateTrend(TrendJOB);

            }
            catch (Exception E)
            {
                // Any failure building the chart shows a toast and leaves the chart unchanged.
                SM.UIToast(R.string.CM_Error_UpdateView);
            }
        });
    }

    /**
     * Shows each entry of the array it holds as a time and formatted value row.
     */
    private class RVAdapter extends RecyclerView.Adapter<RVAdapter.SViewHolder>
    {
        private JSONArray DataJA;
        /**
         * Midnight of the day the adapter was built, in device time; it is not recomputed if the
         * page stays open past midnight.
         */
        private final long TodayStartMillis;

        RVAdapter (JSONArray DataJA)
        {
            this.DataJA =DataJA;

            Calendar NowCA=Calendar.getInstance();
            NowCA.set(Calendar.HOUR_OF_DAY, 0);
            NowCA.set(Calendar.MINUTE, 0);
            NowCA.set(Calendar.SECOND, 0);
            NowCA.set(Calendar.MILLISECOND, 0);
            TodayStartMillis=NowCA.getTimeInMillis();
        }

        /**
         * Only replaces the reference; the caller must call notifyDataSetChanged.
         */
        private void UpdateDataJA(JSONArray DataJA)
        {
            this.DataJA=DataJA;
        }

        @Override
        public RVAdapter.SViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View CardView= LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_cs_gd_di_detail,parent,false);
            return new RVAdapter.SViewHolder(CardView);
        }

        @Override
        public void onBindViewHolder(final RVAdapter.SViewHolder ViewHolder, int position)
        {
            // If binding throws, the row keeps whatever a recycled holder last showed, because
            // LN_TR_Main is set visible only on success.
            try
            {
                JSONObject JOB = DataJA.getJSONObject(position);
                // Stored times are seconds; rows from today show only the time, older rows show
                // date and time.
                long TmMillis=SM.JSONLongGetter(JOB,"time")*1000;
                String TimeShowType=(TmMillis>=TodayStartMillis)?("Time"):("Both");
                ViewHolder.TV_TR_UpdateTime.setText(SM.MillisToTime(String.valueOf(TmMillis), TimeShowType));

                String ValueStr=SM.JSONStrGetter(JOB,"value");
                String FormatedValue=FragmentCSGDDIDetail.ValueFormatHandler(SM,DataItemType,ValueStr);
                ViewHolder.TV_TR_Value.setText(FormatedValue);

                ViewHolder.LN_TR_Main.setVisibility(View.VISIBLE);
            }
            catch (Exception E)
            {

            }
        }

        @Override
        public int getItemCount()
        {
            // DataJA must not be null, since the count comes straight from it.
            return DataJA.length();
        }

        class SViewHolder extends RecyclerView.ViewHolder
        {
            private final LinearLayout LN_TR_Main;
            private final TextView TV_TR_UpdateTime, TV_TR_Value;

            private SViewHolder(View itemView)
            {
                super(itemView);
                LN_TR_Main=(LinearLayout)itemView.findViewById(R.id.LN_TR_Main);
                TV_TR_UpdateTime=(TextView)itemView.findViewById(R.id.TV_TR_UpdateTime);
                TV_TR_Value=(TextView)itemView.findViewById(R.id.TV_TR_Value);
            }
        }
    }
}
