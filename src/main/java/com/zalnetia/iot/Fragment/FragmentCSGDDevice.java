/*
 * Shows the data items whose ids arrive in the activity's intent object, each with its device's
 * name and online state. onActivityCreated and pull-to-refresh call Get_DataHandler, which on a
 * worker thread fetches the data item records, then the devices they reference, and fills DIInfoHM
 * and DVInfoHM. It then sorts MainDataItemJA and passes it to NotifyRVUpdate. The adapter holds
 * only ids and looks up names and status in the two maps at bind time. Search and the sort toggle
 * replace the shown array without refetching, and isSearchMode decides whether back clears the
 * search or leaves the page.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalnetia.iot.CBMain;
import com.zalnetia.iot.DialogSearch;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.TD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCSGDDevice extends Fragment
{
    private CBMain Act;
    private DialogSearch DS;
    private SMethods SM;

    /**
     * Ordered data item ids for the full, unfiltered list; the sort reassigns it to a new array
     * rather than reordering it in place.
     */
    private JSONArray MainDataItemJA;
    /**
     * Filled only by Get_DataHandler and cleared at the start of every fetch; values carry
     * DeviceID, DataItemID and DataItemName.
     */
    private HashMap<String,JSONObject> DIInfoHM = new HashMap<>(); //<DataItemID,DataItemInfo>
    /**
     * Holds the raw device objects from the device request, keyed by their "id" field.
     */
    private HashMap<String,JSONObject> DVInfoHM = new HashMap<>(); //<DeviceID,DevieInfo>
    /**
     * Blocks a second fetch while one is running; the fetch thread resets it in its finally block.
     */
    private boolean isFetching = false;
    private boolean isSearchMode;

    private RecyclerView RV_DV_Status;
    private SwipeRefreshLayout SR_DV_Status;
    private RVAdapter STAdapter;
    private TextView TV_DV_BLDevice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_cs_gd_device, container, false);
        Act = (CBMain) getActivity();
        SM = new SMethods(Act);
        DS = new DialogSearch(Act);
        // FindViews has to run before SetHeader, because SetHeader calls setEnabled on
        // SR_DV_Status.
        FindViews(view);
        SetHeader(false);
        FragmentCSGDDataItem.SetIndicator(Act, 2);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The first fetch starts here, after onCreateView has created the views and the header.
        Get_DataHandler();
    }

    /**
     * Rewrites the activity-wide header for this page and records the mode that BackPrePage and
     * the search listener rely on.
     */
    public void SetHeader(boolean IsSearchMode)
    {
        isSearchMode = IsSearchMode;
        TextView TV_AH_Topic = (TextView) Act.findViewById(R.id.TV_AH_Topic);
        TV_AH_Topic.setText(Act.SM.IDStr(R.string.CS_GD_Header_Name));

        ImageView IMV_AH_Left = (ImageView) Act.findViewById(R.id.IMV_AH_Left);
        IMV_AH_Left.setImageResource(R.drawable.back_orange);
        IMV_AH_Left.setOnClickListener(view -> BackPrePage());

        ImageView IMV_AH_Right = (ImageView) Act.findViewById(R.id.IMV_AH_Right);
        ImageView IMV_AH_Right2 = (ImageView) Act.findViewById(R.id.IMV_AH_Right2);
        IMV_AH_Right2.setImageResource(R.drawable.notification_orange);
        IMV_AH_Right2.setVisibility(View.VISIBLE);
        IMV_AH_Right2.setOnClickListener(view -> {
            Act.ChangePage(R.layout.fragment_notification);
        });

        if (isSearchMode)
        { //SearchMode
            TV_AH_Topic.setText(Act.SM.IDStr(R.string.CM_SearchResult));
            IMV_AH_Right.setVisibility(View.INVISIBLE);
        }
        else
        { //Normal
            TV_AH_Topic.setText(Act.SM.IDStr(R.string.CS_GD_Header_Name));
            IMV_AH_Right.setImageResource(R.drawable.search_orange);
            IMV_AH_Right.setVisibility(View.VISIBLE);
            // In normal mode the right icon opens the search dialog; a keyword listener is
            // registered each time the icon is tapped.
            IMV_AH_Right.setOnClickListener(view ->  {
                DS.ShowSearchDialog();
                DS.setOnKeywordListener((Keyword,Length) -> {
                    try {
                        // A non-empty keyword filters the list, while an empty one restores the
                        // full list and the normal header.
                        if (Keyword.length() > 0)
                        {
                            // With no loaded ids the filter is skipped, but the header still
                            // switches to search mode.
                            if (MainDataItemJA != null && MainDataItemJA.length()>0)
                            {
                                JSONArray SearchedJA = new JSONArray();
                                // Filtering walks MainDataItemJA, so matches keep the current sort
                                // order; for example, ids [A,B,C] where only B and C match show
                                // [B,C].
                                for (int i = 0; i < MainDataItemJA.length(); i++)
                                {
                                    String DataItemID = MainDataItemJA.getString(i);
                                    JSONObject DataItem = DIInfoHM.get(DataItemID);
                                    String DataItemName = SM.JSONStrGetter(DataItem,"DataItemName");
                                    if (SM.SContains(DataItemName,Keyword))
                                    {
                                        SearchedJA.put(DataItemID);
                                    }
                                }
                                NotifyRVUpdate(SearchedJA);
                                if (SearchedJA.length() == 0)
                                {
                                    SM.SWToast(R.string.CM_Error_NoData);
                                }
                            }
                            // Search mode hides the search icon, so the next search starts only
                            // after BackPrePage returns to normal mode.
                            SetHeader(true);
                        }
                        else
                        {
                            NotifyRVUpdate(MainDataItemJA);
                            SetHeader(false);
                        }
                    }
                    catch (Exception e)
                    {
                    }
                });
            });
        }

        // Pull-to-refresh and the activity indicator are turned off in search mode, so a swipe
        // cannot start a refetch while the filtered list is shown.
        SR_DV_Status.setEnabled(!IsSearchMode);
        Act.ShowIndicator(!IsSearchMode);
    }

    /**
     * In search mode, back restores the full list, the normal header and an empty keyword field;
     * otherwise it navigates to the group list page.
     */
    public void BackPrePage()
    {
        try
        {
            if (isSearchMode)
            {
                SetHeader(false);
                NotifyRVUpdate(MainDataItemJA);
                DS.SetEDTKeyword("");
            }
            else
            {
                Act.BackPrePage(R.layout.fragment_cs_grouplist);
            }
        }
        catch (Exception e)
        {
            SM.UIToast(R.string.CM_Error_UpdateView);
        }
    }

    private void FindViews(View view)
    {
        RV_DV_Status = (RecyclerView) view.findViewById(R.id.RV_DV_Status);
        SR_DV_Status = (SwipeRefreshLayout) view.findViewById(R.id.SR_DV_Status);
        SR_DV_Status.setOnRefreshListener(()->Get_DataHandler());
        TV_DV_BLDevice = (TextView) view.findViewById(R.id.TV_DV_BLDevice);
        // The tag stores the sort toggle; false means sort by data item name and true means sort
        // by device name.
        TV_DV_BLDevice.setTag(false);
        TV_DV_BLDevice.setOnClickListener(V->{
           // Each tap flips the tag and re-sorts the full list; the first tap turns false into
           // true, which sorts by device name.
           boolean isByDevice = !(boolean)TV_DV_BLDevice.getTag();
           TV_DV_BLDevice.setTag(isByDevice);
           SortMainDataItemJA(isByDevice);
           NotifyRVUpdate(MainDataItemJA);
        });
    }

    /**
     * Posts to the UI thread because the fetch thread calls it too. The first call creates the
     * adapter and the layout manager, and later calls swap the adapter's array.
     */
    private void NotifyRVUpdate(JSONArray JA)
    {
        Act.runOnUiThread(()->{
            if (STAdapter != null)
            {
                // A null array leaves the adapter's current array in place, but the list still
                // refreshes and animates.
                if (JA != null) { STAdapter.UpdateDataJA(JA); }
                STAdapter.notifyDataSetChanged();
                RV_DV_Status.startAnimation(AnimationUtils.loadAnimation(Act, R.anim.slide_in_under));
            } else {
                STAdapter = new RVAdapter(JA);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Act, LinearLayoutManager.VERTICAL, false);
                RV_DV_Status.setLayoutManager(linearLayoutManager);
                RV_DV_Status.setAdapter(STAdapter);
                RV_DV_Status.startAnimation(AnimationUtils.loadAnimation(Act, R.anim.slide_in_under));
            }
        });
    }

    private void Get_DataHandler()
    {
        if (!isFetching)
        {
            isFetching = true;
            Thread GetInfoThread = new Thread()
            {
                public void run()
                {
                    try
                    {
                        DIInfoHM.clear();
                        DVInfoHM.clear();
                        JSONObject IntentJOB = Act.GetIntentJOB();
                        // The ids come from the intent object; if the array is empty, nothing is
                        // fetched and no message is shown, though the finally block still runs.
                        MainDataItemJA = SM.JAGetter(IntentJOB,"DataItemJA");
                        if (MainDataItemJA.length() > 0)
                        {
                            // Every exit path passes through the finally block, which calls the
                            // no-argument SProgressDialog.
                            SM.SProgressDialog(R.string.CM_Hint_FetchingData);
                            JSONArray DataItemJA = Get_DataItemList(MainDataItemJA);
                            if (DataItemJA.length() > 0)
                            { //Get_DataItemInfo_and_DeviceIDJA
                                JSONArray DeviceIDJA = new JSONArray();
                                // Records are paired with requested ids by position, up to the
                                // shorter array. For example, a request for [A,B,C] that returns
                                // two records fills entries only for A and B, and C then has no
                                // DIInfoHM entry.
                                for (int i = 0; i < DataItemJA.length() && i < MainDataItemJA.length(); i++)
                                {
                                    JSONObject DataItem = DataItemJA.getJSONObject(i);
                                    JSONObject Info = new JSONObject();
                                    String DeviceID = SM.JSONStrGetter(DataItem, "device_id");
                                    String DataItemID = MainDataItemJA.getString(i);
                                    Info.put("DeviceID", DeviceID);
                                    Info.put("DataItemID", DataItemID);
                                    Info.put("DataItemName", SM.JSONStrGetter(DataItem, "name"));
                                    DIInfoHM.put(DataItemID, Info);
                                    // Device IDs are collected for the single device request,
                                    // skipping IDs already present as a whole quoted entry.
                                    if (!DeviceIDJA.toString().contains(JSONObject.quote(DeviceID)))
                                        DeviceIDJA.put(DeviceID);
                                }
                                // The list is sorted and shown only when the device request
                                // reports success; otherwise the adapter keeps whatever it showed
                                // before.
                                if (DeviceIDJA.length() > 0 && Get_DataItemDevice(DeviceIDJA))
                                {
                                    // This always sorts by data item name, whatever the toggle's
                                    // tag currently holds.
                                    SortMainDataItemJA(false); //Connecting Device With DataItem
                                    NotifyRVUpdate(MainDataItemJA);
                                }
                            }
                            else
                            {
                                SM.SWToast(R.string.CM_Error_NoData);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Any exception from the requests or JSON parsing ends the fetch with this
                        // message; the maps keep whatever was filled before the failure.
                        SM.UIToast(R.string.CM_Error_PrepareData);
                    }
                    finally
                    {
                        SM.SProgressDialog();
                        isFetching = false;
                        // This runs on the worker thread, so the spinner is stopped through a
                        // main-looper Handler.
                        new Handler(Looper.getMainLooper()).post(()->SR_DV_Status.setRefreshing(false));
                    }
                }
            };
            GetInfoThread.start();
        }
        else
        {
            SM.UIToast(R.string.CM_Hint_isConnecting);
        }
    }

    /**
     * Sends the token and the ids to the data item endpoint. It returns the "dataitems" array only
     * for result code "0" and an empty array for any other outcome, which the caller then reports
     * as no data.
     */
    private JSONArray Get_DataItemList(JSONArray IDJA) throws Exception
    {
        JSONArray DataItemListJA = new JSONArray();
        JSONObject SendJOB = new JSONObject();
        SendJOB.put("token", TD.GetTokenInfo(SM, "Token"));
        SendJOB.put("ids", IDJA);
        JSONObject ResultJOB = SM.SFetch("/api/dataitem/listByIds", SendJOB);
        if (SM.GetFetchResult(ResultJOB))
        {
            String resCode = SM.GetResCode(ResultJOB);
            switch (resCode)
            {
                case "0": { //Success
                    DataItemListJA = SM.JAGetter(ResultJOB, "dataitems");
                    break;
                }
                case "6": { //Invalid_Permission
                    SM.SWToast(R.string.SRC_INVALID_PERMISSION);
                    break;
                }
                case "3": { //ITEM_NOT_EXIST
                    SM.SWToast(R.string.SRC_ITEM_NOT_EXIST);
                    break;
                }
                default: { //UnKnown
                    String errMsg = SM.JSONStrGetter(ResultJOB, "error_msg");
                    SM.SWToast(SM.IDStr(R.string.SRC_UNKNOWN) + "\n" + errMsg);
                    break;
                }
            }
        }
        return DataItemListJA;
    }

    /**
     * Sends the same token-and-ids body to the device endpoint and stores each returned device
     * under its "id"; a later device with the same id replaces an earlier one.
     */
    private boolean Get_DataItemDevice(JSONArray IDJA) throws Exception
    {
        boolean Result = false;
        JSONObject SendJOB = new JSONObject();
        SendJOB.put("token", TD.GetTokenInfo(SM, "Token"));
        SendJOB.put("ids", IDJA);
        JSONObject ResultJOB = SM.SFetch("/api/device/listByIds", SendJOB);
        if (SM.GetFetchResult(ResultJOB))
        {
            String resCode = SM.GetResCode(ResultJOB);
            switch (resCode)
            {
                case "0": { //Success
                    JSONArray DIJA = SM.JAGetter(ResultJOB, "devices");
                    for (int i = 0; i < DIJA.length(); i++)
                    {
                        JSONObject DI = DIJA.getJSONObject(i);
                        String DeviceID = SM.JSONStrGetter(DI, "id");
                        DVInfoHM.put(DeviceID, DI);
                    }
                    Result = true;
                    break;
                }
                case "6": { //Invalid_Permission
                    SM.SWToast(R.string.SRC_INVALID_PERMISSION);
                    break;
                }
                case "3": { //ITEM_NOT_EXIST
                    SM.SWToast(R.string.SRC_ITEM_NOT_EXIST);
                    break;
                }
                default: { //Unknown
                    String errMsg = SM.JSONStrGetter(ResultJOB, "error_msg");
                    SM.SWToast(SM.IDStr(R.string.SRC_UNKNOWN) + "\n" + errMsg);
                    break;
                }
            }
        }
        // True only for result code "0"; a failed fetch or an error code gives false after any
        // toast.
        return Result;
    }

    /**
     * Builds a temporary object per id that holds both names, sorts those objects, and writes the
     * ids back in the new order.
     */
    private void SortMainDataItemJA(boolean IsByDevice)
    {
        try {
            List<JSONObject> DIList = new ArrayList<>();
            for (int i=0;i<MainDataItemJA.length();i++)
            {
                String DataItemID = MainDataItemJA.getString(i);
                JSONObject DataItem = DIInfoHM.get(DataItemID);
                String DeviceID = SM.JSONStrGetter(DataItem,"DeviceID");
                JSONObject Device = DVInfoHM.get(DeviceID);
                String DataItemName = SM.JSONStrGetter(DataItem,"DataItemName");
                String DeviceName = SM.JSONStrGetter(Device,"name");
                JSONObject Obj = new JSONObject();
                Obj.put("DataItemName",DataItemName);
                Obj.put("DeviceName",DeviceName);
                Obj.put("DataItemID",DataItemID);
                DIList.add(Obj);
            }
            // Collections.sort is stable, so items with equal names keep the order they had before
            // the sort.
            Collections.sort(DIList,new ComparatorJSON(IsByDevice));
            JSONArray SortedJA = new JSONArray();
            for (JSONObject Obj:DIList)
            {
                SortedJA.put(SM.JSONStrGetter(Obj,"DataItemID"));
            }
            // MainDataItemJA is replaced only after the full sorted array is built, so an
            // exception leaves the previous order unchanged.
            MainDataItemJA = SortedJA;
        } catch (Exception e) {
            SM.DebugToast("SortMainDataItemJA",e.getMessage());
        }
    }
    /**
     * Type true compares device names and false compares data item names.
     */
    private class ComparatorJSON implements Comparator<JSONObject>  {
        private boolean Type;
        ComparatorJSON(boolean type){
            this.Type = type;
        }

        public int compare(JSONObject p1, JSONObject p2)
        {
            String v1 = "";
            String v2 = "";
            if (Type)
            {
                 v1 = SM.JSONStrGetter(p1, "DeviceName");
                 v2 = SM.JSONStrGetter(p2, "DeviceName");
            }
            else
            {
                 v1 = SM.JSONStrGetter(p1, "DataItemName");
                 v2 = SM.JSONStrGetter(p2, "DataItemName");
            }
            // String.compareTo orders by UTF-16 code units, so it is case-sensitive: "Zeta" sorts
            // before "alpha".
            return v1.compareTo(v2);
        }
    }

    private class RVAdapter extends RecyclerView.Adapter<RVAdapter.SViewHolder>
    {
        private JSONArray DataJA;
        private boolean ShowDeviceInfo;
        private RVAdapter(JSONArray JA)
        {
            this.DataJA = JA;
            JSONObject IntentJOB = Act.GetIntentJOB();
            // Read once, when the adapter is created; only the exact string "True" shows the info
            // button.
            ShowDeviceInfo = SM.JSONStrGetter(IntentJOB,"ShowDeviceInfo").equals("True");
        }

        /**
         * Only swaps the reference; the caller must call notifyDataSetChanged afterwards, as
         * NotifyRVUpdate does.
         */
        private void UpdateDataJA(JSONArray JA)
        {
            this.DataJA = JA;
        }

        @Override
        public RVAdapter.SViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View ItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_cs_gd_device, parent, false);
            RVAdapter.SViewHolder ViewHolder = new RVAdapter.SViewHolder(ItemView);
            return ViewHolder;
        }

        /**
         * Resolves each row in two steps: the data item id gives a DIInfoHM entry, whose DeviceID
         * then gives a DVInfoHM entry. Any exception leaves the recycled holder showing its
         * previous contents.
         */
        @Override
        public void onBindViewHolder(RVAdapter.SViewHolder holder, int position)
        {
            try
            {
                //Get Info
                String DataItemID = DataJA.getString(position);
                JSONObject DataItemJOB = DIInfoHM.get(DataItemID);
                String DeviceID = SM.JSONStrGetter(DataItemJOB,"DeviceID");
                JSONObject DeviceJOB = DVInfoHM.get(DeviceID);
                int lid_status = SM.JSONIntGetter(DeviceJOB,"lid_status");
                // Either of these two lid_status values makes the info button show a toast instead
                // of opening the device page.
                boolean lidInvalid = (lid_status == -3) || (lid_status == -4);
                //DeviceInfoString
                String DeviceOnline = SM.JSONStrGetter(DeviceJOB,"cloud_status");
                String DataItemName = SM.JSONStrGetter(DataItemJOB, "DataItemName");
                String DeviceName = SM.JSONStrGetter(DeviceJOB, "name");
                //Bind Data
                holder.TV_DV_DataItemName.setText(DataItemName);
                holder.TV_DV_DeviceName.setText(DeviceName);
                //Online
                holder.IMV_DV_Online.setImageResource(DeviceOnline.equals("0") ? R.drawable.ic_status_grey : R.drawable.ic_status_green);
                holder.TV_DV_Online.setText(DeviceOnline.equals("0") ? R.string.CM_Title_Offline : R.string.CM_Title_Online);
                //DeviceInfoBtn
                holder.IMV_DV_Info.setVisibility(ShowDeviceInfo ? View.VISIBLE : View.INVISIBLE);
                // Before the page change, the listener writes GoPageID into the fragment temp
                // object, and DeviceID and colorType into the shared intent object.
                holder.IMV_DV_Info.setOnClickListener(v->{
                    if(lidInvalid)
                    {
                        SM.SWToast(R.string.lidInvalid);
                    }else
                    {
                        try
                        {
                            JSONObject FragmentTmpJOB = Act.GetFragmentTmpJOB();
                            FragmentTmpJOB.put("GoPageID", R.layout.fragment_cs_gd_dv_info);
                            JSONObject IntentJOB = Act.GetIntentJOB();
                            IntentJOB.put("DeviceID", DeviceID);
                            IntentJOB.put("colorType",2);
                            Act.ChangePage(R.layout.fragment_cs_gd_dv_info);
                        } catch (Exception e) {
                            SM.UIToast(R.string.CM_Error_PrepareData);
                        }
                    }

                });
            }
            catch (Exception ignored)
            {
            }
        }

        @Override
        public int getItemCount()
        {
            // The count follows whichever array was set last, so it is either the full list or the
            // search result.
            return DataJA.length();
        }

        /**
         * Caches the five row views so binding does not call findViewById again.
         */
        class SViewHolder extends RecyclerView.ViewHolder
        {
            private TextView TV_DV_DataItemName;
            private TextView TV_DV_DeviceName;
            private TextView TV_DV_Online;
            private ImageView IMV_DV_Info;
            private ImageView IMV_DV_Online;

            private SViewHolder(View ItemView)
            {
                super(ItemView);

                TV_DV_DataItemName = (TextView) ItemView.findViewById(R.id.TV_DV_DataItemName);
                TV_DV_DeviceName = (TextView) ItemView.findViewById(R.id.TV_DV_DeviceName);
                TV_DV_Online = (TextView) ItemView.findViewById(R.id.TV_DV_Online);
                IMV_DV_Info = (ImageView) ItemView.findViewById(R.id.IMV_DV_Info);
                IMV_DV_Online = (ImageView) ItemView.findViewById(R.id.IMV_DV_Online);
            }
        }
    }
}
