/*
 * Asks the server to start password recovery for a project ID and an account. The confirm button
 * runs Set_ForgetPwd on a worker thread. It shows or hides an error label for each empty field,
 * and only when both fields are filled does it post them as "project" and "email" to
 * /api/auth/forgetPwd. Result code "0" shows a success toast with a check-mail hint and then runs
 * BackPrePage after 2.5 seconds. Codes "1", "3" and "4" each map to their own message, any other
 * code adds the server's "error_msg", and isFetching keeps requests from overlapping.
 */
package com.zalnetia.iot.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalnetia.iot.CBMain;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;

import org.json.JSONObject;

public class FragmentForgotPwd extends Fragment {

    private CBMain Act;
    private SMethods SM;

    private EditText EDT_FGP_Project, EDT_FGP_Account;
    /**
     * Error labels for the matching empty inputs. SetTVVisibility switches them between VISIBLE
     * and INVISIBLE.
     */
    private TextView TV_FGP_ER_Account, TV_FGP_ER_Project;

    private boolean isFetching = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View MyView = inflater.inflate(R.layout.fragment_forgotpwd, container, false);

        Act = (CBMain) getActivity();
        SM = new SMethods(Act);

        FindViews(MyView);

        return MyView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void FindViews(View MyView){
        EDT_FGP_Project = MyView.findViewById(R.id.EDT_FGP_Project);
        EDT_FGP_Account = MyView.findViewById(R.id.EDT_FGP_Account);

        TV_FGP_ER_Project = MyView.findViewById(R.id.TV_FGP_ER_Project);
        TV_FGP_ER_Account = MyView.findViewById(R.id.TV_FGP_ER_Account);

        View BT_FGP_Sure = MyView.findViewById(R.id.BT_FGP_Sure);
        BT_FGP_Sure.setOnClickListener(v -> Set_ForgetPwd());

        View TV_FGP_BackLogin = MyView.findViewById(R.id.TV_FGP_BackLogin);
        // The back link swaps in the login layout through ChangePage rather than calling
        // BackPrePage.
        TV_FGP_BackLogin.setOnClickListener(v -> Act.ChangePage(R.layout.fragment_login));
    }

    /**
     * Callers run on the request thread, so the visibility change goes through runOnUiThread.
     * INVISIBLE keeps the label's space in the layout.
     */
    private void SetTVVisibility(TextView TV,boolean isVisible){
        Act.runOnUiThread(() -> TV.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE));
    }

    private void Set_ForgetPwd(){
        if (!isFetching){
            isFetching = true;

            new Thread() {
                @Override
                public void run() {
                    try {
                        String ProjectID = EDT_FGP_Project.getText().toString().trim();
                        String Account = EDT_FGP_Account.getText().toString().trim();

                        // Both labels are updated before the combined check. With ProjectID "" and
                        // Account "a", the project error shows, the account error hides, and no
                        // request is sent.
                        SetTVVisibility(TV_FGP_ER_Project,ProjectID.length() == 0);
                        SetTVVisibility(TV_FGP_ER_Account,Account.length() == 0);

                        if (ProjectID.length() != 0 && Account.length()!= 0){

                            JSONObject JO_PostData = new JSONObject();
                            JO_PostData.put("project", ProjectID);
                            JO_PostData.put("email", Account);

                            JSONObject JO_Res = SM.SFetch("/api/auth/forgetPwd", JO_PostData);

                            if (SM.GetFetchResult(JO_Res)){
                                switch (SM.GetResCode(JO_Res)){
                                    case "0":
                                        // This SWToast overload takes two string IDs and 2. The
                                        // BackPrePage call is posted to the main looper to run
                                        // 2500 ms later.
                                        SM.SWToast(R.string.SRC_SUCCESS,R.string.FGP_Hint_CheckEMail, 2);
                                        new Handler(Act.getMainLooper()).postDelayed((Runnable) () -> Act.BackPrePage(), 2500L);
                                        break;
                                    case "1":
                                        SM.SWToast(R.string.SRC_INVALID_PARAMETER);
                                        break;
                                    case "3":
                                        SM.SWToast(R.string.SRC_ITEM_NOT_EXIST);
                                        break;
                                    case"4":
                                        SM.SWToast(R.string.SRC_INVALID_TOKEN);
                                        break;
                                    default:
                                        // Codes that are not listed, such as "2", show SRC_UNKNOWN
                                        // followed on a new line by the response's "error_msg".
                                        String ErrorMsg = SM.JSONStrGetter(JO_Res,"error_msg");
                                        SM.SWToast(SM.IDStr(R.string.SRC_UNKNOWN) + "\n" + ErrorMsg);
                                        break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        SM.UIToast(R.string.CM_Error_PrepareData);
                    } finally {
                        // Called on every exit path, together with clearing isFetching so that a
                        // later tap can send again.
                        SM.SProgressDialog();
                        isFetching = false;
                    }
                }
            }.start();
        }else{
            // A tap while a request is running only shows the busy hint.
            SM.UIToast(R.string.CM_Hint_isConnecting);
        }
    }
}
