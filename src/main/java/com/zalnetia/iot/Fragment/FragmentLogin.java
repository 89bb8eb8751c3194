/*
 * Runs the login screen and the request chain that follows a successful sign-in. When the activity
 * is ready, AutoLogin applies the stored checkbox flags, fills in saved fields and may start a
 * login on its own. The Login button checks that no field is empty and then calls Get_Login. Each
 * step starts the next only from its finally block and only on success: Get_Login, then
 * Get_UserPermission, then Get_UserInfo, then Set_Language. The isFetching flag, shared by all
 * four steps, lets only one request run at a time. Set_Language ends by calling GoPageHandler on
 * the host activity.
 */
package com.zalnetia.iot.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalnetia.iot.CBMain;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.TD;
import com.orhanobut.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Fragment holding the login form; every network step runs on a new plain Thread and reports back
 * through SM and Act.
 */
public class FragmentLogin extends Fragment {
    /**
     * Host activity, cast once in onCreateView; used for page changes, the welcome page and
     * UI-thread posts.
     */
    private CBMain Act;
    /**
     * Built from Act in onCreateView, so it must not be used before the view is created.
     */
    private SMethods SM;

    //Views
    private EditText EDT_LG_Project, EDT_LG_Account, EDT_LG_PWD;
    /**
     * Error labels, one for each input. Each is shown when its input is empty or when the server
     * rejects that value.
     */
    private TextView TV_LG_ER_Project, TV_LG_ER_Account, TV_LG_ER_PWD;
    /**
     * The click listeners keep these two boxes mutually exclusive.
     */
    private CheckBox CKB_LG_AutoLogin, CKB_LG_RememberLG;

    //Variables
    private boolean isFetching = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Act and SM are assigned before FindViews, because the listeners set up there use both.
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        Act = (CBMain) getActivity();
        SM = new SMethods(Act);

        FindViews(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so FindViews has already bound the views that AutoLogin reads
        // and fills.
        super.onActivityCreated(savedInstanceState);
        AutoLogin();
    }

    private void FindViews(View v) {
        EDT_LG_Project = v.findViewById(R.id.EDT_LG_Project);
        EDT_LG_Account = v.findViewById(R.id.EDT_LG_Account);
        EDT_LG_PWD = v.findViewById(R.id.EDT_LG_PWD);
        TV_LG_ER_Project = v.findViewById(R.id.TV_LG_ER_Project);
        TV_LG_ER_Account = v.findViewById(R.id.TV_LG_ER_Account);
        TV_LG_ER_PWD = v.findViewById(R.id.TV_LG_ER_PWD);
        CKB_LG_AutoLogin = v.findViewById(R.id.CKB_LG_AutoLogin);
        CKB_LG_RememberLG = v.findViewById(R.id.CKB_LG_RememberLG);

        // Stores the new state as the string "True" or "False". Checking auto-login clears
        // remember-login in both the UI and storage, so clicks never leave both flags "True".
        CKB_LG_AutoLogin.setOnClickListener(view -> {
            boolean b = CKB_LG_AutoLogin.isChecked();
            SM.SPSaveStringData("AutoLogin", b ? "True" : "False");
            if (b && CKB_LG_RememberLG.isChecked()) {
                CKB_LG_RememberLG.setChecked(false);
                SM.SPSaveStringData("SaveLoginInfo", "False");
            }
        });
        // Mirror of the auto-login listener. Checking this box clears auto-login.
        CKB_LG_RememberLG.setOnClickListener(view -> {
            boolean b = CKB_LG_RememberLG.isChecked();
            SM.SPSaveStringData("SaveLoginInfo", b ? "True" : "False");
            if (b && CKB_LG_AutoLogin.isChecked()) {
                CKB_LG_AutoLogin.setChecked(false);
                SM.SPSaveStringData("AutoLogin", "False");
            }
        });
        // Values are trimmed before the check, so a project of "   " counts as empty. That shows
        // its error label and sends no request.
        v.findViewById(R.id.BT_LG_Login).setOnClickListener(view -> {
            String project = EDT_LG_Project.getText().toString().trim();
            String account = EDT_LG_Account.getText().toString().trim();
            String password = EDT_LG_PWD.getText().toString().trim();

            // Each label is shown or hidden on every tap, so a label from an earlier attempt
            // disappears once its field is filled.
            SetTVVisibility(TV_LG_ER_Project, project.length() == 0 ? View.VISIBLE : View.INVISIBLE);
            SetTVVisibility(TV_LG_ER_Account, account.length() == 0 ? View.VISIBLE : View.INVISIBLE);
            SetTVVisibility(TV_LG_ER_PWD, password.length() == 0 ? View.VISIBLE : View.INVISIBLE);

            if (project.length() != 0 && account.length() != 0 && password.length() != 0) {
                // The progress dialog opened here is closed by the no-argument SProgressDialog
                // call on a failure path, or at the end of Set_Language.
                SM.SProgressDialog(R.string.LG_SF_LoginNow);
                Get_Login(project, account, password);
            }
        });
        v.findViewById(R.id.TV_LG_ForgotPWD).setOnClickListener(view -> Act.ChangePage(R.layout.fragment_forgotpwd));
        v.findViewById(R.id.TV_LG_Term).setOnClickListener(view -> {
            // Uses the country of the default locale and falls back to "US" when TERMS has no
            // entry for it. For example, country "FR" with no "FR" key opens the US document.
            String CC = Locale.getDefault().getCountry();
            CC = TD.TERMS.containsKey(CC) ? CC : "US";
            GoBrowsePDF(getString(R.string.ACC_Title_Statement), TD.TERMS.get(CC));
        });
        v.findViewById(R.id.TV_LG_Privacy).setOnClickListener(view -> {
            String CC = Locale.getDefault().getCountry();
            // Same country fallback as the terms link, applied to the PRIVACY map.
            CC = TD.PRIVACY.containsKey(CC) ? CC : "US";
            GoBrowsePDF(getString(R.string.ACC_Title_Privacy), TD.PRIVACY.get(CC));
        });
    }

    /**
     * Posts the change to the UI thread, because Get_Login calls this from its worker thread.
     */
    private void SetTVVisibility(TextView view, int Visibility) {
        Act.runOnUiThread(() -> view.setVisibility(Visibility));
    }

    /**
     * Restores the checkbox states and decides whether to sign in without user input. The welcome
     * page is dismissed right away unless an automatic login starts; in that case Get_Login's
     * finally block dismisses it.
     */
    private void AutoLogin() {
        JSONObject IJOB = Act.GetIntentJOB();
        // optString yields an empty string for a missing key, so a missing TokenError does not
        // count as "True".
        String TE = IJOB.optString("TokenError");
        String autoLogin = SM.SPReadStringData("AutoLogin");
        String saveLoginInfo = SM.SPReadStringData("SaveLoginInfo");

        CKB_LG_AutoLogin.setChecked(autoLogin.equals("True"));
        CKB_LG_RememberLG.setChecked(saveLoginInfo.equals("True"));

        String project = SM.SPReadStringData("Project");
        String account = SM.SPReadStringData("Account");
        String password = SM.SPReadStringData("Password");

        // Only project and account are put back into the form; the stored password never appears
        // in a field.
        if (autoLogin.equals("True") || saveLoginInfo.equals("True")) {
            EDT_LG_Project.setText(project);
            EDT_LG_Account.setText(account);
        }
        // The stored password is non-empty only if auto-login was "True" at the last successful
        // login. So remember-login alone never starts a request here.
        if (project.length() > 0 && account.length() > 0 && password.length() > 0) {
            // When the intent flags a token error, the automatic login is skipped even with
            // auto-login on and complete credentials.
            if (autoLogin.equals("True") && !TE.equals("True")) {
                Get_Login(project, account, password);
            } else {
                Act.DismissWelcomePage();
            }
        } else {
            Act.DismissWelcomePage();
        }
    }

    //APIs
    private void Get_Login(final String Project, final String Account, final String Password) {
        // If a request is already running, the call only shows a toast and changes nothing.
        if (!isFetching) {
            isFetching = true;

            new Thread() {
                @Override
                public void run() {
                    // APIResult becomes true only for code "0" when all three saves succeed.
                    // IOResult turns false on any exception. Both must hold for the chain to go
                    // on.
                    boolean APIResult = false;
                    boolean IOResult = true;

                    try {
                        JSONObject send = new JSONObject();
                        send.put("project", Project);
                        send.put("email", Account);
                        send.put("password", Password);

                        String FCMToken = SM.SPReadStringData("FCMToken");
                        // fcm_token is sent only when a non-empty value is stored under FCMToken.
                        if (FCMToken.length() > 0) send.put("fcm_token", FCMToken);

                        JSONObject result = SM.SFetch("/api/auth/login", send);
                        Logger.json(result.toString());

                        // If GetFetchResult is false, no branch runs, APIResult stays false, and
                        // the finally block closes the dialog.
                        if (SM.GetFetchResult(result)) {
                            // Result codes: 0 is success; 1, 9, 15 and unknown codes show a toast;
                            // 3, 7 and 8 show the account, project or password error label.
                            switch (SM.GetResCode(result)) {
                                case "0":
                                    String Token = SM.JSONStrGetter(result, "token");
                                    String TokenExpiredTime = SM.JSONStrGetter(result, "expired_time");
                                    String RefreshToken = SM.JSONStrGetter(result, "refresh_token");
                                    String UserType = SM.JSONStrGetter(result, "type");
                                    String UserID = SM.JSONStrGetter(result, "user_id");

                                    // The session values are written into the object returned by
                                    // GetTokenInfoJOB. TokenSaveTime is the current time in
                                    // milliseconds since the epoch, next to the server's
                                    // expired_time string.
                                    JSONObject TokenInfoJOB = TD.GetTokenInfoJOB();
                                    TokenInfoJOB.put("Token", Token);
                                    TokenInfoJOB.put("TokenSaveTime", System.currentTimeMillis());
                                    TokenInfoJOB.put("TokenExpiredTime", TokenExpiredTime);
                                    TokenInfoJOB.put("RefreshToken", RefreshToken);

                                    JSONObject UserInfoJOB = TD.GetUserInfoJOB();
                                    UserInfoJOB.put("Type", UserType);
                                    UserInfoJOB.put("UserID", UserID);

                                    // The log entry has only project and email; the password is
                                    // left out.
                                    JSONObject LogJOB = new JSONObject();
                                    LogJOB.put("project", Project);
                                    LogJOB.put("email", Account);

                                    Act.SL.Log("Info_Login", LogJOB.toString());

                                    boolean SPS1 = SM.SPSaveStringData("Project", Project);
                                    boolean SPS2 = SM.SPSaveStringData("Account", Account);
                                    // The AutoLogin flag is read again at this moment, after the
                                    // login started, so toggling the box during the request
                                    // decides whether the password is kept or stored as "".
                                    boolean SPS3 = SM.SPSaveStringData("Password", SM.SPReadStringData("AutoLogin").equals("True") ? Password : "");

                                    if (SPS1 && SPS2 && SPS3) APIResult = true;
                                    else SM.UIToast(R.string.CM_Error_SaveData);
                                    break;
                                case "1":
                                    String error_msg1 = SM.JSONStrGetter(result, "error_msg");
                                    SM.SWToast(R.string.SRC_INVALID_PARAMETER, error_msg1, 1);
                                    break;
                                case "3":
                                    SetTVVisibility(TV_LG_ER_Account, View.VISIBLE);
                                    break;
                                case "7":
                                    SetTVVisibility(TV_LG_ER_Project, View.VISIBLE);
                                    break;
                                case "8":
                                    SetTVVisibility(TV_LG_ER_PWD, View.VISIBLE);
                                    break;
                                case "9":
                                    SM.SWToast("", getString(R.string.SRC_IN_BLACKLIST), 3);
                                    break;
                                case "15":
                                    SM.SWToast("", getString(R.string.SRC_NOT_ACTIVATED), 3);
                                    break;
                                default:
                                    SM.SWToast(R.string.SRC_UNKNOWN);
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        IOResult = false;
                        SM.UIToast(R.string.CM_Error_PrepareData);
                    } finally {
                        // The flag must be cleared before Get_UserPermission is called, or its own
                        // guard would reject the call.
                        isFetching = false;
                        if (APIResult && IOResult) Get_UserPermission();
                        else SM.SProgressDialog();
                        // Runs on every outcome, so the welcome page closes for both failed and
                        // successful logins.
                        Act.DismissWelcomePage();
                    }
                }
            }.start();
        } else {
            SM.UIToast(R.string.CM_Hint_isConnecting);
        }
    }

    /**
     * Second step: requests the project list with the stored token. It reads expireStatus (default
     * -1) and expire_time from the first project only, and passes both to Get_UserInfo.
     */
    private void Get_UserPermission() {
        if (!isFetching) {
            isFetching = true;

            new Thread() {
                @Override
                public void run() {
                    boolean APIResult = false;

                    int ExpireStatus = -1;
                    long ExpireTime = 0L;

                    try {
                        // Replaces the dialog text that Get_Login showed, so one dialog stays open
                        // across the chain.
                        SM.SProgressDialog(R.string.API_Hint_GetUserInfo);

                        JSONObject send = new JSONObject();
                        send.put("token", TD.GetTokenInfo(SM, "Token"));

                        JSONObject result = SM.SFetch("/api/project/list", send);
                        Logger.json(result.toString());

                        if (SM.GetFetchResult(result)) {
                            switch (SM.GetResCode(result)) {
                                case "0":
                                    APIResult = true;

                                    // Only element 0 of "projects" is read; any further projects
                                    // do not affect the expiry check.
                                    JSONObject projectsJOB = SM.JOBGetter(SM.JAGetter(result, "projects"), 0);
                                    ExpireStatus = SM.JSONIntGetter(projectsJOB, "expireStatus", -1);
                                    ExpireTime = SM.JSONLongGetter(projectsJOB, "expire_time");
                                    break;
                                case "6":
                                    SM.SWToast("", getString(R.string.LG_ER_Permission), 1);
                                    break;
                                default:
                                    String error_msg = SM.JSONStrGetter(result, "error_msg");
                                    SM.SWToast(getString(R.string.SRC_UNKNOWN), error_msg, 1);
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        SM.UIToast(R.string.CM_Error_PrepareData);
                    } finally {
                        isFetching = false;
                        // ExpireStatus and ExpireTime are passed on only after code "0"; their -1
                        // and 0 defaults are never forwarded.
                        if (APIResult) Get_UserInfo(ExpireStatus, ExpireTime);
                        else SM.SProgressDialog();
                    }
                }
            }.start();
        } else {
            SM.UIToast(R.string.CM_Hint_isConnecting);
        }
    }

    /**
     * Third step: fetches the user record at a path ending in the stored UserID. It derives the
     * cloud and P2P flags and stores them as "True"/"False" strings. Then it either continues to
     * LanguageChecker or shows a dialog that decides whether to continue.
     */
    private void Get_UserInfo(int expireStatus, long expireTime) {
        if (!isFetching) {
            isFetching = true;

            new Thread() {
                @Override
                public void run() {
                    boolean APIResult = false;
                    boolean IOResult = true;

                    try {
                        SM.SProgressDialog(R.string.API_Hint_GetUserInfo);

                        JSONObject send = new JSONObject();
                        send.put("token", TD.GetTokenInfo(SM, "Token"));

                        String UserID = TD.GetUserInfo(SM, "UserID");
                        JSONObject result = SM.SFetch("/api/user/info/" + UserID, send);
                        Logger.json(result.toString());

                        if (SM.GetFetchResult(result)) {
                            String ResCode = SM.GetResCode(result);
                            switch (ResCode) {
                                case "0":
                                    APIResult = true;
                                    JSONObject userJOB = SM.JOBGetter(result, "user");
                                    // Each flag is read both as an int and as a boolean. It counts
                                    // as enabled if either form says so, so cloud_enabled 1 or
                                    // true both give CloudEnabled true.
                                    int CE2 = SM.JSONIntGetter(userJOB, "cloud_enabled");
                                    int PE2 = SM.JSONIntGetter(userJOB, "p2p_enabled");
                                    boolean CloudEnabled = SM.JSONBoolGetter(userJOB, "cloud_enabled");
                                    boolean P2PEnabled = SM.JSONBoolGetter(userJOB, "p2p_enabled");

                                    CloudEnabled = CE2 == 1 || CloudEnabled;
                                    P2PEnabled = PE2 == 1 || P2PEnabled;

                                    JSONObject UserInfoJOB = TD.GetUserInfoJOB();
                                    UserInfoJOB.put("CloudEnabled", CloudEnabled ? "True" : "False");
                                    UserInfoJOB.put("P2PEnabled", P2PEnabled ? "True" : "False");
                                    // CloudExpire is "True" only for expireStatus 2; status 1
                                    // stores "False".
                                    UserInfoJOB.put("CloudExpire", expireStatus == 2 ? "True" : "False");

                                    // Clearing APIResult makes the finally block close the dialog
                                    // and skip LanguageChecker. Whether to continue is then left
                                    // to the dialog's confirm callback, so LanguageChecker never
                                    // runs twice.
                                    if (CloudEnabled && (expireStatus == 1 || expireStatus == 2)) {
                                        APIResult = false;
                                        if (expireStatus == 1) {
                                            //使用期限切れ
                                            Calendar c = Calendar.getInstance();
                                            // expire_time is taken as seconds and converted to
                                            // milliseconds, so 90 becomes 90000 ms before
                                            // formatting.
                                            c.setTimeInMillis(expireTime * 1000L);
                                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
                                            String ExpiredTime = formatter.format(c.getTime());
                                            //商用期限到期
                                            String Message = String.format(getString(R.string.LG_ER_Expire), ExpiredTime);
                                            SM.SWToast("", Message, 3, 0, sw -> {
                                                sw.dismissWithAnimation();
                                                LanguageChecker();
                                            });
                                        } else {
                                            //權限錯誤；沒有進階功能
                                            final boolean finalP2PEnabled = P2PEnabled;
                                            SM.SWToast("", getString(R.string.LG_ER_Permission), 1, 0, sw -> {
                                                sw.dismissWithAnimation();
                                                if (finalP2PEnabled) LanguageChecker(); //P2P Enabled
                                            });
                                        }
                                    } else {
                                        // With neither feature enabled, the disabled-P2P dialog is
                                        // shown, and its confirm callback still goes on to
                                        // LanguageChecker.
                                        if (!CloudEnabled && !P2PEnabled) {
                                            //P2P功能未開通
                                            APIResult = false;
                                            SM.SWToast("", getString(R.string.P2P_GL_Hint_Disabled), 3, 0, sw -> {
                                                sw.dismissWithAnimation();
                                                LanguageChecker();
                                            });
                                        }
                                    }
                                    break;
                                case "1":
                                    String error_msg1 = SM.JSONStrGetter(result, "error_msg");
                                    SM.SWToast(getString(R.string.SRC_INVALID_PARAMETER), error_msg1, 1);
                                    break;
                                default:
                                    String error_msg = SM.JSONStrGetter(result, "error_msg");
                                    SM.SWToast(getString(R.string.SRC_UNKNOWN), error_msg, 1);
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        IOResult = false;
                        SM.UIToast(R.string.CM_Error_PrepareData);
                    } finally {
                        isFetching = false;
                        // Reached directly only when no dialog above took over the decision to
                        // continue.
                        if (APIResult && IOResult) LanguageChecker();
                        else SM.SProgressDialog();
                    }
                }
            }.start();
        } else {
            SM.UIToast(R.string.CM_Hint_isConnecting);
        }
    }

    /**
     * Joins language and country, then maps any string containing "TW" or "HK" to "cht", other
     * strings containing "zh" to "chs", and all else to "en". So zh-TW gives "cht", zh-CN gives
     * "chs", and ja-JP gives "en".
     */
    private String getLanguageCode() {
        String Lang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        Lang = Lang.contains("TW") || Lang.contains("HK") ? "cht"
                : Lang.contains("zh") ? "chs" : "en";
        return Lang;
    }

    private void LanguageChecker() {
        Set_Language(getLanguageCode());
    }

    /**
     * Last step: sends the language code with the token. The finally block calls GoPageHandler
     * whatever the result, so navigation goes on even if the request fails or throws.
     */
    private void Set_Language(final String Language) {
        if (!isFetching) {
            isFetching = true;

            new Thread() {
                @Override
                public void run() {
                    try {
                        SM.SProgressDialog(R.string.API_Hint_SetLanguage);
                        JSONObject send = new JSONObject();
                        send.put("token", TD.GetTokenInfo(SM, "Token"));
                        send.put("language", Language);

                        JSONObject result = SM.SFetch("/api/auth/setLanguage", send);
                        if (SM.GetFetchResult(result)) {
                            switch (SM.GetResCode(result)) {
                                case "0":
                                    // Success needs no action here; the move to the next page
                                    // happens in the finally block.
                                    break;
                                case "1":
                                    String error_msg1 = SM.JSONStrGetter(result, "error_msg");
                                    SM.SWToast(R.string.SRC_INVALID_PARAMETER, error_msg1, 1);
                                    break;
                                default:
                                    String error_msg = SM.JSONStrGetter(result, "error_msg");
                                    SM.SWToast(R.string.SRC_UNKNOWN, error_msg, 1);
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        SM.UIToast(R.string.CM_Error_PrepareData);
                    } finally {
                        // Navigation comes first, then the dialog is closed, and the flag is
                        // cleared last.
                        Act.GoPageHandler();
                        SM.SProgressDialog();
                        isFetching = false;
                    }
                }
            }.start();
        } else {
            SM.UIToast(R.string.CM_Hint_isConnecting);
        }
    }

    /**
     * Writes Title and GoURL into the object from GetIntentJOB before switching to the PDF layout.
     * If the put throws, a toast is shown and the page does not change.
     */
    private void GoBrowsePDF(String Title, String URL) {
        try {
            JSONObject ToPDFViewer = Act.GetIntentJOB();
            ToPDFViewer.put("Title", Title);
            ToPDFViewer.put("GoURL", URL);
            Act.ChangePage(R.layout.fragment_pdf);
        } catch (Exception e) {
            SM.UIToast(R.string.CM_Error_ProcessData);
        }
    }
}
