/*
 * Lets the user change the account password. onCreateView sets up the activity-level header and
 * the three input fields, and the confirm button runs Set_ChangePwd. On a worker thread, that
 * method checks the inputs in a fixed order and then compares the old value with the one stored
 * under "Password" by SPReadStringData. Only when all checks pass does it post the token and the
 * new password to /api/auth/changePwd. On result code "0" the stored "Password" is replaced and
 * BackPrePage runs 2.5 seconds later, while isFetching keeps a second tap from starting another
 * request.
 */
package com.zalnetia.iot.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalnetia.iot.CBMain;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.TD;

import org.json.JSONObject;

public class FragmentEditPwd extends Fragment {

    /**
     * Host activity cast from getActivity(). SetHeader reads header views through it, and its
     * BackPrePage is called both from the back icon and after a successful change.
     */
    private CBMain Act;
    private SMethods SM;

    private EditText EDT_EDP_OldPwd, EDT_EDP_NewPwd, EDT_EDP_ReNewPwd;

    /**
     * Set while a change-request thread runs and cleared in that thread's finally block, so every
     * exit path releases it, including the early returns on empty input.
     */
    private boolean isFetching = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View MyView =  inflater.inflate(R.layout.fragment_editpwd,container,false);

        // SetHeader uses both Act and SM, so they are assigned before it is called.
        Act = (CBMain) getActivity();
        SM = new SMethods(Act);

        SetHeader();
        FindViews(MyView);

        return MyView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The header views belong to the activity layout, not to MyView, so they are looked up through
     * Act, and the left icon is turned into a back button.
     */
    private void SetHeader(){
        TextView TV_AH_Topic = Act.findViewById(R.id.TV_AH_Topic);
        TV_AH_Topic.setText(SM.IDStr(R.string.EDP_Header_Name));

        ImageView IMV_AH_Left = Act.findViewById(R.id.IMV_AH_Left);
        IMV_AH_Left.setImageResource(R.drawable.icon_back_green);
        IMV_AH_Left.setOnClickListener(v -> Act.BackPrePage());
    }

    private void FindViews(View MyView){
        EDT_EDP_OldPwd = MyView.findViewById(R.id.EDT_EDP_OldPwd);
        EDT_EDP_NewPwd = MyView.findViewById(R.id.EDT_EDP_NewPwd);
        EDT_EDP_ReNewPwd = MyView.findViewById(R.id.EDT_EDP_ReNewPwd);

        View BT_EDP_SureEditPwd = MyView.findViewById(R.id.BT_EDP_SureEditPwd);
        BT_EDP_SureEditPwd.setOnClickListener(v -> Set_ChangePwd());
    }

    private void Set_ChangePwd(){

        if (!isFetching){
            isFetching =  true;

            // The EditText values are read and the request is sent inside this worker thread, not
            // on the main thread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        String MyPwd = SM.SPReadStringData("Password");
                        String OldPwd = EDT_EDP_OldPwd.getText().toString().trim();
                        String NewPwd = EDT_EDP_NewPwd.getText().toString().trim();
                        String ReNewPwd = EDT_EDP_ReNewPwd.getText().toString().trim();

                        // Each check stops at the first failure. For example, an empty old field
                        // is reported even when the two new fields also differ.
                        if (OldPwd.length() == 0){
                            SM.SWToast(R.string.EDP_SF_InputOldPwd);
                            return;
                        }

                        if (NewPwd.length() == 0){
                            SM.SWToast(R.string.EDP_SF_InputNewPwd);
                            return;
                        }

                        if (ReNewPwd.length() == 0){
                            SM.SWToast(R.string.EDP_SF_InputReNewPwd);
                            return;
                        }

                        if (!NewPwd.equals(ReNewPwd)){
                            SM.SWToast(R.string.EDP_SF_PwdNotMatch);
                            return;
                        }

                        // The old value is compared with the locally stored "Password", so no
                        // request is sent when it does not match.
                        if (OldPwd.equals(MyPwd)) {
                            // The progress dialog is opened only on this path, but
                            // SProgressDialog() in the finally block runs on every exit.
                            SM.SProgressDialog(R.string.EDP_SF_FetchEdit);

                            JSONObject JO_PostData = new JSONObject();
                            JO_PostData.put("token", TD.GetTokenInfo(SM,"Token"));
                            JO_PostData.put("password",NewPwd);

                            JSONObject JO_Res = SM.SFetch("/api/auth/changePwd",JO_PostData);

                            if (SM.GetFetchResult(JO_Res)){
                                switch (SM.GetResCode(JO_Res)){
                                    case "0":
                                        // Keeps the stored copy in step with the new password, so
                                        // the next old-password check compares against it.
                                        SM.SPSaveStringData("Password",NewPwd);
                                        SM.SWToast(R.string.SRC_SUCCESS, 2);

                                        // This code runs on the worker thread, so a Handler on the
                                        // main looper runs BackPrePage 2500 ms after the success
                                        // toast.
                                        new Handler(Act.getMainLooper()).postDelayed((Runnable) () -> Act.BackPrePage(), 2500L);
                                        break;
                                    case "1":
                                        SM.SWToast(R.string.SRC_INVALID_PARAMETER);
                                        break;
                                    default:
                                        SM.SWToast(R.string.SRC_UNKNOWN);
                                        break;
                                }
                            }
                        }else {
                            SM.SWToast(R.string.EDP_SF_PwdNotMatchOld);
                        }
                    } catch (Exception e) {
                        // Any exception from reading input, building the JSON or the fetch is
                        // reported here as CM_Error_PrepareData.
                        SM.UIToast(R.string.CM_Error_PrepareData);
                    } finally {
                        // Runs after every path, including the early returns above, and clears
                        // isFetching so the button works again.
                        SM.SProgressDialog();
                        isFetching = false;
                    }
                }
            }.start();
        }else {
            // A tap while a request is running only shows the busy hint.
            SM.UIToast(R.string.CM_Hint_isConnecting);
        }
    }

}
