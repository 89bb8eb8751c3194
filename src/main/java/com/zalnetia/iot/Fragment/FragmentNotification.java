/*
 * Shows the user's notification log in a RecyclerView. Once the activity is created,
 * Get_Notification posts the token to /api/log/notification on a worker thread. On code "0", a
 * non-empty "logs" array goes to NotifyRVUpdate. On the UI thread, that method either builds the
 * adapter, layout manager and slide-in animation on first use, or swaps the data into the existing
 * adapter. An empty array hides the list and shows the no-notification text instead, while
 * RVAdapter reads each row's "msg", "time" and "value" from the JSONArray by position.
 */
package com.zalnetia.iot.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnetia.iot.CBMain;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.TD;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentNotification extends Fragment {

    private CBMain Act;
    private SMethods SM;

    /**
     * Stays null until the first non-empty result, and NotifyRVUpdate uses that to tell a first
     * load from a refresh.
     */
    private RVAdapter NFAdapter;
    private TextView TV_NF_NoNotification;
    private RecyclerView RV_NF_Notification;

    /**
     * Set while the fetch thread runs and cleared in its finally block, so a repeated call only
     * shows the busy hint.
     */
    private boolean isFetching = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View MyView = inflater.inflate(R.layout.fragment_notification,container,false);

        Act = (CBMain) getActivity();
        SM = new SMethods(Act);

        SetHeader();
        FindViews(MyView);
        return MyView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fetch starts here, after onCreateView has run SetHeader and FindViews, so the views
        // it updates are already bound.
        Get_Notification();
    }

    private void SetHeader(){
        TextView TV_AH_Topic = Act.findViewById(R.id.TV_AH_Topic);
        TV_AH_Topic.setText(SM.IDStr(R.string.NF_Header_Name));

        ImageView IMV_AH_Left = Act.findViewById(R.id.IMV_AH_Left);
        IMV_AH_Left.setImageResource(R.drawable.icon_back_green);
        IMV_AH_Left.setOnClickListener(v -> Act.BackPrePage());

        ImageView IMV_AH_Right2 = Act.findViewById(R.id.IMV_AH_Right2);
        IMV_AH_Right2.setVisibility(View.INVISIBLE);
    }

    private void FindViews(View MyView){
        RV_NF_Notification = MyView.findViewById(R.id.RV_NF_Notification);
        TV_NF_NoNotification = MyView.findViewById(R.id.TV_NF_NoNotification);
    }

    /**
     * Both branches run on the UI thread because callers are on the fetch thread. On a refresh, a
     * null NewDataJA keeps the current data and only calls notifyDataSetChanged.
     */
    private void NotifyRVUpdate(JSONArray NewDataJA){
        Act.runOnUiThread((Runnable) () -> {
            if (NFAdapter != null){
                if (NewDataJA!=null) NFAdapter.UpdateDataJA(NewDataJA);
                NFAdapter.notifyDataSetChanged();
            }else {
                // On first load, the adapter, a vertical non-reversed LinearLayoutManager and the
                // slide_in_under animation are set up once.
                NFAdapter = new RVAdapter(NewDataJA);
                LinearLayoutManager LLM = new LinearLayoutManager(Act, RecyclerView.VERTICAL,false);
                RV_NF_Notification.setLayoutManager(LLM);
                RV_NF_Notification.setAdapter(NFAdapter);

                Animation myAnim = AnimationUtils.loadAnimation(Act, R.anim.slide_in_under);
                RV_NF_Notification.startAnimation(myAnim);
            }
        });
    }

    private void Get_Notification(){
        if (!isFetching){
            isFetching = true;
            new Thread() {
                @Override
                public void run() {
                    try {
                        JSONObject JO_PostData = new JSONObject();
                        JO_PostData.put("token",TD.GetTokenInfo(SM,"Token"));

                        // The dialog opens after the token is added, so a failure before this
                        // point goes straight to catch. The finally block closes it either way.
                        SM.SProgressDialog(R.string.CM_Hint_FetchingData);

                        JSONObject JO_Res = SM.SFetch("/api/log/notification",JO_PostData);

                        if (SM.GetFetchResult(JO_Res)){
                            switch (SM.GetResCode(JO_Res)){
                                case"0":
                                    JSONArray Logs = SM.JAGetter(JO_Res,"logs");

                                    // Zero logs show the empty-state text and hide the list
                                    // instead of building an empty adapter.
                                    if (Logs.length() > 0){
                                        NotifyRVUpdate(Logs);
                                    }else {
                                        // View changes are posted to the main looper. This
                                        // Runnable runs after the outer try has finished, so it
                                        // needs its own catch, which reports failures as
                                        // CM_Error_UpdateView.
                                        Handler mainHandler = new Handler(Looper.getMainLooper());
                                        mainHandler.post(() -> {
                                            try {
                                                TV_NF_NoNotification.setVisibility(View.VISIBLE);

                                                Animation myAnim = AnimationUtils.loadAnimation(Act, R.anim.slide_in_under);
                                                TV_NF_NoNotification.startAnimation(myAnim);

                                                // GONE rather than INVISIBLE, so the hidden list
                                                // takes no space in the layout.
                                                RV_NF_Notification.setVisibility(View.GONE);
                                            }catch (Exception e){
                                                SM.UIToast(R.string.CM_Error_UpdateView);
                                            }
                                        });
                                    }
                                    break;
                                case "1":
                                    SM.SWToast(R.string.SRC_INVALID_PARAMETER);
                                    break;
                                case"6":
                                    SM.SWToast(R.string.SRC_INVALID_PERMISSION);
                                    break;
                                // Any code other than "0", "1" and "6" shows SRC_UNKNOWN plus the
                                // server's "error_msg" on a new line.
                                default:
                                    String ErrorMsg = SM.JSONStrGetter(JO_Res,"error_msg");
                                    SM.SWToast(SM.IDStr(R.string.SRC_UNKNOWN) + "\n" + ErrorMsg);
                                    break;
                            }
                        }

                    } catch (Exception e) {
                        SM.UIToast(R.string.CM_Error_PrepareData);
                    } finally {
                        // Runs after every outcome, closing the dialog and clearing isFetching.
                        SM.SProgressDialog();
                        isFetching = false;
                    }
                }
            }.start();
        }else {
            SM.UIToast(R.string.CM_Hint_isConnecting);
        }
    }

    /**
     * Binds rows straight from the JSONArray it holds. UpdateDataJA replaces that reference, and
     * NotifyRVUpdate then calls notifyDataSetChanged.
     */
    private class RVAdapter extends RecyclerView.Adapter<RVAdapter.SViewHolder> {

        private JSONArray DataJA;

        RVAdapter(JSONArray DataJA){
            this.DataJA = DataJA;
        }

        private void UpdateDataJA(JSONArray DataJA){ this.DataJA = DataJA; }

        @NonNull
        @Override
        public SViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View MyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_notification,parent,false);
            return new SViewHolder(MyView);
        }

        @Override
        public void onBindViewHolder(@NonNull SViewHolder holder, int position) {
            // An exception while reading a row is ignored, which leaves that holder's text views
            // as they were.
            try{
                JSONObject JO_MNData = DataJA.getJSONObject(position);

                holder.TV_NF_Content.setText(SM.JSONStrGetter(JO_MNData,"msg"));
                // "time" is read as a long and formatted by SecToTime in "Both" mode.
                holder.TV_NF_Time.setText(SM.SecToTime(SM.JSONLongGetter(JO_MNData,"time"),"Both"));
                holder.TV_NF_Value.setText(SM.JSONStrGetter(JO_MNData,"value"));
            }catch (Exception ignored) { }
        }

        @Override
        public int getItemCount() { return DataJA.length(); }

        /**
         * Looks up the three row text views once for each inflated row, so binding does not search
         * the view tree again.
         */
        class SViewHolder extends RecyclerView.ViewHolder {

            private TextView TV_NF_Content,TV_NF_Time,TV_NF_Value;

            private SViewHolder(@NonNull View itemView) {
                super(itemView);

                TV_NF_Content = itemView.findViewById(R.id.TV_NF_Content);
                TV_NF_Time = itemView.findViewById(R.id.TV_NF_Time);
                TV_NF_Value = itemView.findViewById(R.id.TV_NF_Value);
            }
        }
    }
}
