/*
 * Handles sign-in. The login button validates the three trimmed fields. Saved credentials (auto
 * login in onCreate) and biometric success (one stored entry directly, several through a picker
 * dialog) feed the same login method. Login then runs a chain of background threads, each posting
 * its result to the UI thread before starting the next step. The login call stores the profile and
 * remembered credentials, the user-info call copies the monitor and access flags, the project-list
 * call checks plan expiry and device limits, and the language call finally opens the main screen.
 * One progress dialog opened in login stays up through the chain and is dismissed on each failure
 * or at the end.
 */
package com.zalnetia.iot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.MemberDataController;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.api.ApiException;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.base.BaseActivity;
import com.zalnetia.iot.databinding.ActivityLoginBinding;
import com.zalnetia.iot.main.MainActivity;
import com.zalnetia.iot.model.LoginInfoModel;
import com.zalnetia.iot.model.LoginProfileModel;
import com.zalnetia.iot.model.ProjectListModel;
import com.zalnetia.iot.model.UserInfoModel;
import com.zalnetia.iot.pref.AppSharedPref;
import com.zalnetia.iot.pref.BiometricSharedPref;
import com.zalnetia.iot.pref.LoginSharedPref;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

public class LoginActivity extends BaseActivity {

    private ActivityLoginBinding binding;
    /**
     * Shared by the whole login chain; replaced on every login attempt, and every step's failure
     * path dismisses it before showing its message.
     */
    private SweetAlertDialog progressDialog;
    private BiometricPrompt biometricPrompt;
    /**
     * Item ID from the launching intent, handed unchanged to the main screen in goNextPage; it is
     * null when the intent carried no such extra.
     */
    private String notifyDataItemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        notifyDataItemId = getIntent().getStringExtra("DataItemID");

        binding.forgotPwdTv.setOnClickListener(view -> {

            Intent intent = new Intent(context, ForgotPwdActivity.class);
            startActivity(intent);
        });

        binding.termTv.setOnClickListener(view -> {

            String title = getString(R.string.ACC_Title_Statement);
            String url = getString(R.string.terms_url);
            goPdfPage(title, url);
        });

        binding.privacyTv.setOnClickListener(view -> {

            String title = getString(R.string.ACC_Title_Privacy);
            String url = getString(R.string.privacy_url);
            goPdfPage(title, url);
        });

        binding.loginBt.setOnClickListener(view -> {

            // Every field is trimmed, so input made only of spaces counts as empty.
            String project = binding.projectEt.getText().toString().trim();
            String account = binding.accountEt.getText().toString().trim();
            String password = binding.passwordEt.getText().toString().trim();

            // All three error labels are hidden first so a stale label from an earlier attempt
            // disappears; the checks then stop at the first empty field, in project, account,
            // password order.
            binding.projectErrorTv.setVisibility(View.INVISIBLE);
            binding.accountErrorTv.setVisibility(View.INVISIBLE);
            binding.passwordErrorTv.setVisibility(View.INVISIBLE);

            if (project.isEmpty()) {
                binding.projectErrorTv.setVisibility(View.VISIBLE);
                return;
            }

            if (account.isEmpty()) {
                binding.accountErrorTv.setVisibility(View.VISIBLE);
                return;
            }

            if (password.isEmpty()) {
                binding.passwordErrorTv.setVisibility(View.VISIBLE);
                return;
            }

            login(project, account, password);
        });

        // Tapping the biometric row only opens the prompt; what happens after a scan is decided by
        // the callback built in initBiometric.
        binding.biometricLayout.setOnClickListener(view -> showBiometricPrompt());

        // When the launching intent sets kickOut, the token error message is shown before any auto
        // login starts.
        boolean kickOut = getIntent().getBooleanExtra("kickOut", false);
        if (kickOut) {
            SMethods.showAlert(context, getString(R.string.LG_ER_Token), SweetAlertDialog.NORMAL_TYPE, null);
        }

        initBiometric();

        final LoginInfoModel loginInfo = LoginSharedPref.getLoginInfo(context);
        if (loginInfo != null) {
            final int loginRememberType = loginInfo.getLoginRememberType();
            // Type 1 pre-selects auto login and 2 remember me; any other value leaves the radio
            // group as laid out.
            switch (loginRememberType) {
                case 1 -> binding.radioGroup.check(R.id.autoLoginRb);
                case 2 -> binding.radioGroup.check(R.id.rememberMeRb);
            }
            // autoLogin reads the remember type again from the same model to decide whether to
            // fill the fields and whether to log in at once.
            autoLogin(loginInfo);
        }
    }

    /**
     * Checks device support, warns when nothing is enrolled, and builds the prompt whose callback
     * turns a successful scan into a login using credentials saved in BiometricSharedPref.
     */
    private void initBiometric() {

        final BiometricManager manager = BiometricManager.from(this);
        final int canAuth = manager.canAuthenticate();
        if (canAuth == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
            SMethods.showAlert(context, R.string.not_yet_set_biometric, SweetAlertDialog.NORMAL_TYPE, null);
        }

        // The biometric row is shown for every result except missing hardware, including the
        // not-enrolled case, so the user can still reach the prompt and see its error.
        if (canAuth != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE) {
            binding.biometricLayout.setVisibility(View.VISIBLE);
        }

        // Callbacks run on the main executor, so they can touch views and show dialogs directly.
        final Executor executor = ContextCompat.getMainExecutor(context);
        biometricPrompt = new BiometricPrompt(
                this,
                executor,
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(final int errorCode, @NonNull final CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        final String message;
                        // The no-biometrics error gets the app's own message; every other error
                        // shows the system-supplied text.
                        if (errorCode == BiometricPrompt.ERROR_NO_BIOMETRICS) {
                            message = getString(R.string.not_yet_set_biometric);
                        }
                        else {
                            message = errString.toString();
                        }

                        SMethods.showAlert(context, message, SweetAlertDialog.NORMAL_TYPE, dialog -> {
                            dialog.dismiss();
                            // Only after a permanent lockout does closing the alert open the
                            // system security settings.
                            if (errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
                                final Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                                startActivity(intent);
                            }
                        });
                    }

                    @Override
                    public void onAuthenticationSucceeded(@NonNull final BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);

                        // Each stored entry pairs a project and account with its password.
                        final List<LoginInfoModel> loginList = BiometricSharedPref.getBiometric(context);
                        if (loginList.isEmpty()) {
                            SMethods.showAlert(context, R.string.biometrics_has_not_bound_any_project,
                                    SweetAlertDialog.NORMAL_TYPE, null);
                            return;
                        }

                        // A single bound entry logs in straight away; a null entry is skipped
                        // without any message.
                        if (loginList.size() == 1) {
                            LoginInfoModel loginInfo = loginList.get(0);
                            if (loginInfo != null) {
                                String project = loginInfo.getProject();
                                String account = loginInfo.getAccount();
                                String password = loginInfo.getPassword();
                                login(project, account, password);
                            }
                        }
                        else {
                            // Two or more entries let the user choose which project to log in
                            // with.
                            showProjectListDialog(loginList);
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                    }
                }
        );
    }

    private void showBiometricPrompt() {

        // No confirmation tap is required after a passive match, and the negative button cancels
        // the prompt, which reports through onAuthenticationError.
        final BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.LG_Title_Login))
                .setNegativeButtonText(getString(R.string.cancel))
                .setConfirmationRequired(false)
                .build();
        biometricPrompt.authenticate(promptInfo);
    }

    private void showProjectListDialog(final List<LoginInfoModel> loginList) {

        // Each row reads "project account" joined by a space, built in loginList order so the
        // tapped row index maps back to its entry.
        final List<String> strings = new ArrayList<>();
        for (LoginInfoModel loginInfo : loginList) {
            strings.add(loginInfo.getProject() + " " + loginInfo.getAccount());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, strings);
        new AlertDialog.Builder(context)
                .setTitle(R.string.select_project_to_login)
                .setAdapter(adapter, (dialog, index) -> {
                    LoginInfoModel loginInfo = loginList.get(index);
                    if (loginInfo != null) {
                        String project = loginInfo.getProject();
                        String account = loginInfo.getAccount();
                        String password = loginInfo.getPassword();
                        login(project, account, password);
                    }
                })
                .show();
    }

    /**
     * Restores the saved fields for types 1 and 2, and only for type 1 with all three values
     * non-null starts a login without user input; for example, type 2 fills project and account
     * and waits for the button.
     */
    private void autoLogin(LoginInfoModel loginInfo) {

        final int loginRememberType = loginInfo.getLoginRememberType();
        final String project = loginInfo.getProject();
        final String account = loginInfo.getAccount();
        final String password = loginInfo.getPassword();

        // 0: nothing remembered, 1: auto login, 2: remember me
        if (loginRememberType != 0) {
            binding.projectEt.setText(project);
            binding.accountEt.setText(account);
        }

        if (loginRememberType == 1 &&
                project != null && account != null && password != null) {
            login(project, account, password);
        }
    }

    /**
     * Runs the login request off the UI thread; on success it saves the profile and remembered
     * credentials, then continues with getUserInfo.
     */
    private void login(final String project, final String account, final String password) {

        // Closes any dialog left from an earlier attempt before the reference is replaced, so two
        // spinners never stack.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = SMethods.showProgressDialog(context);
        new Thread() {

            @Override
            public void run() {
                try {
                    // The push token saved in preferences is sent along with the credentials.
                    final String fcmToken = AppSharedPref.getFcmToken(context);
                    final LoginProfileModel profile = ApiPost.login(project, account, password, fcmToken);
                    runOnUiThread(() -> {
                        MemberDataController.setMemberProfile(profile);

                        // A fresh model is saved on every success; with neither radio button
                        // checked, the remember type keeps the model's default.
                        final LoginInfoModel loginInfo = new LoginInfoModel();
                        loginInfo.setProject(project);
                        loginInfo.setAccount(account);
                        loginInfo.setPassword(password);
                        if (binding.autoLoginRb.isChecked()) {
                            loginInfo.setLoginRememberType(1);
                        }
                        else if (binding.rememberMeRb.isChecked()) {
                            loginInfo.setLoginRememberType(2);
                        }
                        // Overwrites the previously saved login, so the next launch restores these
                        // values.
                        LoginSharedPref.putLoginInfo(context, loginInfo);

                        // Rewrites the biometric entry with the just-accepted credentials, but
                        // only when biometric login is already enabled for them.
                        if (BiometricSharedPref.isEnabled(context, loginInfo)) {
                            BiometricSharedPref.putBiometric(context, loginInfo, true);
                        }

                        getUserInfo();
                    });
                } catch (ApiException exception) {
                    exception.printStackTrace();
                    runOnUiThread(() -> {
                        // An error ends the chain here, so the spinner is closed before the error
                        // is reported.
                        progressDialog.dismissWithAnimation();
                        // Codes 3, 7 and 8 show the account, project and password labels; 9 and 15
                        // show fixed blocked and not-activated messages; 1 shows nothing; any
                        // other code shows the exception's message.
                        switch (exception.getCode()) {
                            case 3 -> binding.accountErrorTv.setVisibility(View.VISIBLE);
                            case 7 -> binding.projectErrorTv.setVisibility(View.VISIBLE);
                            case 8 -> binding.passwordErrorTv.setVisibility(View.VISIBLE);
                            case 9 -> {
                                final String message = getString(R.string.account_is_blocked);
                                SMethods.showAlert(context, message, SweetAlertDialog.ERROR_TYPE, null);
                            }
                            case 15 -> {
                                final String message = getString(R.string.not_activated);
                                SMethods.showAlert(context, message, SweetAlertDialog.ERROR_TYPE, null);
                            }
                            case 1 -> {
                            }
                            default -> {
                                final String message = exception.getMessage();
                                SMethods.showAlert(context, message, SweetAlertDialog.ERROR_TYPE, null);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> {
                        progressDialog.dismissWithAnimation();
                        final String message = e.getMessage();
                        SMethods.showAlert(context, message, SweetAlertDialog.ERROR_TYPE, null);
                    });
                }
            }
        }.start();
    }

    /**
     * Second step: fetches user details for the profile stored by login, copies the monitor and
     * access flags onto that profile, and exposes the user to AccountActivity through its static
     * field.
     */
    private void getUserInfo() {

        new Thread() {

            @Override
            public void run() {
                try {
                    final LoginProfileModel profile = MemberDataController.getMemberProfile();
                    final UserInfoModel user = ApiPost.getUserInfo(profile.getUserId());
                    runOnUiThread(() -> {
                        profile.setMonitorEnabled(user.isMonitorEnabled());
                        profile.setAccessEnabled(user.isAccessEnabled());
                        AccountActivity.userInfo = user;

                        getUserPermission();
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> {
                        progressDialog.dismissWithAnimation();
                        final String message = e.getMessage();
                        SMethods.showAlert(context, message, SweetAlertDialog.ERROR_TYPE, null);
                    });
                }
            }
        }.start();
    }

    /**
     * Third step: takes the first project in the list, stores its expiry status and device limits
     * on the profile, then decides whether to continue to setLanguage.
     */
    private void getUserPermission() {

        new Thread() {

            @Override
            public void run() {
                try {
                    final List<ProjectListModel> projectsList = ApiPost.getProjectList();

                    runOnUiThread(() -> {
                        ProjectListModel information = projectsList.get(0);

                        // expireStatus 2 means the monitor plan has expired
                        int expireStatus = information.getExpireStatus();
                        long expireTime = information.getExpireTime();

                        LoginProfileModel memberProfile = MemberDataController.getMemberProfile();
                        memberProfile.setMonitorExpire(expireStatus == 2);
                        memberProfile.setMonitorDeviceLimit(information.getCloudDeviceLimit());
                        memberProfile.setAccessDeviceLimit(information.getP2pDeviceLimit());

                        boolean monitorEnabled = memberProfile.isMonitorEnabled();
                        boolean accessEnabled = memberProfile.isAccessEnabled();

                        // Continues with no expiry message when monitoring is off or the status is
                        // neither 1 nor 2. For example, monitor on with status 0 goes straight to
                        // setLanguage, while both flags off shows the disabled warning first.
                        if (!monitorEnabled || (expireStatus != 1 && expireStatus != 2)) {
                            if (monitorEnabled || accessEnabled) {
                                setLanguage();
                            }
                            else {
                                String message = getString(R.string.P2P_GL_Hint_Disabled);
                                SMethods.showAlert(context, message, SweetAlertDialog.WARNING_TYPE, dialog -> {
                                    dialog.dismissWithAnimation();
                                    setLanguage();
                                });
                            }
                            return;
                        }

                        // Reached only with monitoring on and status 1: warns with the expiry
                        // time, then continues.
                        if (expireStatus == 1) {

                            Calendar instance = Calendar.getInstance();
                            // expireTime is in seconds and must be scaled to milliseconds; for
                            // example, 1700000000 becomes 1700000000000.
                            instance.setTimeInMillis(expireTime * 1000);

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
                            String time = sdf.format(instance.getTime());
                            String message = String.format(getString(R.string.LG_ER_Expire), time);
                            SMethods.showAlert(context, message, SweetAlertDialog.WARNING_TYPE, dialog -> {
                                dialog.dismissWithAnimation();
                                setLanguage();
                            });
                        }
                        else {
                            // Status 2 with monitoring on: continues after the alert only if
                            // access is enabled; otherwise the spinner closes and the user stays
                            // on this screen.
                            String message = getString(R.string.LG_ER_Permission);
                            SMethods.showAlert(context, message, SweetAlertDialog.ERROR_TYPE, dialog -> {
                                dialog.dismissWithAnimation();
                                if (accessEnabled) {
                                    setLanguage();
                                }
                                else {
                                    progressDialog.dismissWithAnimation();
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> {
                        progressDialog.dismissWithAnimation();
                        final String message = e.getMessage();
                        SMethods.showAlert(context, message, SweetAlertDialog.ERROR_TYPE, null);
                    });
                }
            }
        }.start();
    }

    /**
     * Last step: sends the device language. A failure is shown, but the finally block still closes
     * the spinner and opens the main screen, so this call never stops entry.
     */
    private void setLanguage() {

        new Thread() {

            @Override
            public void run() {
                try {
                    final String languageCode = SMethods.getLanguageCode();
                    ApiPost.setLanguage(languageCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> {
                        final String message = e.getMessage();
                        SMethods.showAlert(context, message, SweetAlertDialog.ERROR_TYPE, null);
                    });
                } finally {
                    runOnUiThread(progressDialog::dismiss);
                    goNextPage();
                }
            }
        }.start();
    }

    /**
     * Forwards the notification item ID and finishes this activity so Back does not return to the
     * login form.
     */
    private void goNextPage() {

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("DataItemID", notifyDataItemId);
        startActivity(intent);
        finish();
    }

    /**
     * The title and url extras are the keys PdfViewActivity reads.
     */
    private void goPdfPage(String title, String url) {

        Intent intent = new Intent(context, PdfViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

}
