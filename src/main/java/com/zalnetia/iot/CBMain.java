/*
 * Hosts the app's screens as fragments inside one activity: ChangePage maps a layout resource ID
 * to a fragment, swaps it into LN_Frame and sets the header, indicator and footer for that page. A
 * history list of FragmentInfoHolder entries, each a layout ID plus a copy of the shared temporary
 * JSON object, drives BackPrePage. The hardware back key goes either to the current fragment's own
 * back method or to that history. Pages pass values to the next page through the temporary object,
 * read via GetFragmentTmpJOB and GetIntentJOB, and ChangePage also hands the page object to the
 * new fragment as its "IntentJOB" argument. At start the welcome dialog, the login page, an update
 * check and a terms dialog are queued on the main looper. A new intent re-runs GoPageHandler on a
 * worker thread, which opens a data item or a group list and then shows unread announcements.
 */
package com.zalnetia.iot;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.Fragment.FragmentAbout;
import com.zalnetia.iot.Fragment.FragmentAccount;
import com.zalnetia.iot.Fragment.FragmentCSGDDIDetail;
import com.zalnetia.iot.Fragment.FragmentCSGDDVInfo;
import com.zalnetia.iot.Fragment.FragmentCSGDDataItem;
import com.zalnetia.iot.Fragment.FragmentCSGDDevice;
import com.zalnetia.iot.Fragment.FragmentCSGDGroup;
import com.zalnetia.iot.Fragment.FragmentCSGroupList;
import com.zalnetia.iot.Fragment.FragmentCSHistoryTrend;
import com.zalnetia.iot.Fragment.FragmentEditPwd;
import com.zalnetia.iot.Fragment.FragmentForgotPwd;
import com.zalnetia.iot.Fragment.FragmentLogin;
import com.zalnetia.iot.Fragment.FragmentNotification;
import com.zalnetia.iot.Fragment.FragmentP2PDeviceDetail;
import com.zalnetia.iot.Fragment.FragmentP2PGroupList;
import com.zalnetia.iot.Fragment.FragmentP2PRealTime;
import com.zalnetia.iot.Fragment.FragmentPdf;
import com.zalnetia.iot.Fragment.FragmentSelectCommonTime;
import com.zalnetia.iot.Fragment.FragmentSelectTime;
import com.zalnetia.iot.SFunc.SLog;
import com.zalnetia.iot.SFunc.SMethods;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.orhanobut.logger.Logger;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CBMain extends AppCompatActivity {

    /***
     * Global Things *
     ***/
    public SMethods SM;
    public SLog SL;
    /**
     * Act holds this activity so lambdas and anonymous classes can pass it as the Context or call
     * back into it.
     */
    private CBMain Act;
    public APIMethods AM;
    /**
     * CurrentFragment is the fragment last installed by ChangePage; onKeyDown casts it according
     * to CurrentPageID, so ChangePage sets both together.
     */
    private Fragment CurrentFragment;
    /**
     * Layout resource ID of the page shown; it starts at 0, which no resource ID uses, so the
     * first ChangePage never hits the same-page check.
     */
    private int CurrentPageID;
    /**
     * PreCallLeaveMillis is the time of the last back press that showed the leave hint;
     * StartShowWelcomeMillis is when the welcome dialog appeared, which DismissWelcomePage uses to
     * enforce a minimum display time.
     */
    private long PreCallLeaveMillis, StartShowWelcomeMillis;
    private Dialog DialogWelcome;

    /***
     * Control Things *
     ***/
    private LinearLayout LN_Frame, LN_AH_FootMain, LN_AH_FootA, LN_AH_FootB, FL_AH_Main, LN_AH_Root, LN_AH_Indicator;
    public TextView TV_AH_Topic, TV_AH_Right;
    public ImageView IMV_AH_Left, IMV_AH_Right, IMV_AH_Right2;

    /***
     * Global Things *
     ***/
    private JSONObject FragmentTmpJOB, TempJOB = new JSONObject();
    /**
     * Page history for back navigation, oldest entry first; SetFIDAL creates it on first use and
     * rebuilds it whenever a root page is entered.
     */
    private ArrayList<FragmentInfoHolder> FIHAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helpers are built before the welcome dialog is queued, because the error path of
        // that posted block calls SM.
        Act = this;
        SM = new SMethods(Act);
        AM = new APIMethods(Act);
        SL = new SLog(Act);
        setContentView(R.layout.activity_cbmain);

        // The welcome dialog is only posted here; it appears after onCreate returns and ahead of
        // the work SonCreate posts next, since the main looper runs posts in the order they were
        // made.
        ShowWelcomePage(true);

        FindViews();
        SonCreate();
    }

    /**
     * Runs the startup work in one posted block, so it follows the welcome dialog post. The terms
     * dialog opens when SM.SPReadStringData("terms") gives an empty string; the Agree button in
     * showTermsDialog passes "true" for that same key to SM.SPSaveStringData.
     */
    private void SonCreate() {

        Handler Handler1 = new Handler(Looper.getMainLooper());

        Handler1.post(() -> {

            // ChangePage posts again, so the login fragment is installed only after this whole
            // block has finished, including the terms dialog call.
            ChangePage(R.layout.fragment_login);

            GetFcmToken();

            checkAppUpdate();

            if (SM.SPReadStringData("terms").isEmpty()) {
                showTermsDialog();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent replaces the stored intent, so the getIntent call in GoPageHandler reads the
        // DataItemID extra of this new intent rather than that of the intent that started the
        // activity.
        setIntent(intent);

        GoPageHandlerThread();
    }

    /**
     * Binds the header, indicator and footer views and wires the title animation and the two
     * footer tabs; it runs in onCreate, before any posted ChangePage block reads these fields.
     */
    private void FindViews() {

        LN_Frame = findViewById(R.id.LN_Frame);

        LN_AH_Root = findViewById(R.id.LN_AH_Root);
        FL_AH_Main = findViewById(R.id.FL_AH_Main);
        TV_AH_Topic = findViewById(R.id.TV_AH_Topic);
        TV_AH_Right = findViewById(R.id.TV_AH_Right);
        IMV_AH_Left = findViewById(R.id.IMV_AH_Left);
        IMV_AH_Right = findViewById(R.id.IMV_AH_Right);
        IMV_AH_Right2 = findViewById(R.id.IMV_AH_Right2);
        // The watcher replays the slide-in only when the trimmed title differs from the last one,
        // so setting the same title on every page switch does not re-animate; PreHeaderTitle
        // starts empty, so the first non-blank title animates.
        TV_AH_Topic.addTextChangedListener(new TextWatcher() {

            String PreHeaderTitle = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String CompareStr = s.toString().trim();
                if (!CompareStr.equals(PreHeaderTitle)) {
                    Animation SlideInAN = AnimationUtils.loadAnimation(Act, R.anim.slide_in_under_full);
                    TV_AH_Topic.startAnimation(SlideInAN);
                    PreHeaderTitle = CompareStr;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        LN_AH_Indicator = findViewById(R.id.LN_AH_Indicator);

        LN_AH_FootMain = findViewById(R.id.LN_AH_FootMain);
        LN_AH_FootA = findViewById(R.id.LN_AH_FootA);
        LN_AH_FootB = findViewById(R.id.LN_AH_FootB);
        // Each footer tab opens its group list only when TD.GetUserInfo returns exactly "True" for
        // its service flag; any other value, a different letter case included, shows the
        // service-unavailable toast instead.
        LN_AH_FootA.setOnClickListener(v -> {
            if(TD.GetUserInfo(SM, "CloudEnabled").equals("True")){
                Act.ChangePage(R.layout.fragment_cs_grouplist);
            }else {
                SM.SWToast(R.string.CB_Error_ServiceNotAvailable, 3);
            }
        });
        LN_AH_FootB.setOnClickListener(v -> {
            if(TD.GetUserInfo(SM, "P2PEnabled").equals("True")) {
                Act.ChangePage(R.layout.fragment_p2p_grouplist);
            }else{
                SM.SWToast(R.string.CB_Error_ServiceNotAvailable, 3);
            }
        });

    }

    /**
     * Opens the page whose ID is stored in PageJOB under "GoPageID", as a forward navigation that
     * is recorded in the history.
     */
    public void ChangePage(JSONObject PageJOB) {
        ChangePage(PageJOB, false, false);
    }

    /**
     * PageJOB becomes the temporary object before its ID is read, so both the new page and the
     * history snapshot taken in SetFIDAL see it; a GoPageID of -1 stores the object but switches
     * nothing.
     */
    public void ChangePage(JSONObject PageJOB, boolean Forced, boolean IsFromBack) {
        SetFragmentTmpJOB(PageJOB);
        int GoPageID = SM.JSONIntGetter(PageJOB, "GoPageID");
        if (GoPageID != -1) ChangePage(GoPageID, PageJOB, Forced, IsFromBack);
    }

    /**
     * Opens a page by layout ID without touching the temporary object, so the new fragment gets an
     * empty argument bundle and its history entry copies whatever temporary object is current.
     */
    public void ChangePage(int PageID) {
        ChangePage(PageID, null, false, false);
    }

    /**
     * Installs the fragment for PageID and applies that page's frame, header, indicator and footer
     * settings. Forced allows reloading the page already shown; IsFromBack skips the history push,
     * which BackPrePage needs because it trims the list itself. IDs without a case leave
     * CurrentFragment null, so nothing changes, not even CurrentPageID.
     */
    public void ChangePage(int PageID, JSONObject PageJOB, boolean Forced, boolean IsFromBack) {

        Handler Handler1 = new Handler(Looper.getMainLooper());

        // Posting to the main looper lets worker threads such as GoPageHandlerThread call this;
        // the same-page check runs when the post executes, so two quick calls with one ID install
        // only one fragment.
        Handler1.post(() -> {

            try {

                if (PageID == CurrentPageID) {
                    if (!Forced) {
                        return;
                    }
                }

                // Defaults for a page: frame hidden until a case sets it, header visible without
                // its right button, indicator hidden; each case overrides only what differs.
                boolean FrameShow = false;
                boolean HeaderShow = true;
                boolean HeaderRBShow = false;
                boolean IndicatorShow = false;

                CurrentFragment = null;

                switch (PageID) {

                    case R.layout.fragment_login:
                        CurrentFragment = new FragmentLogin();
                        FrameShow = true;
                        HeaderShow = false;
                        break;

                    case R.layout.fragment_account:
                        CurrentFragment = new FragmentAccount();
                        break;

                    case R.layout.fragment_forgotpwd:
                        CurrentFragment = new FragmentForgotPwd();
                        FrameShow = true;
                        HeaderShow = false;
                        break;

                    case R.layout.fragment_editpwd:
                        CurrentFragment = new FragmentEditPwd();
                        FrameShow = true;
                        break;

                    case R.layout.fragment_notification:
                        CurrentFragment = new FragmentNotification();
                        FrameShow = true;
                        break;

                    case R.layout.fragment_about:
                        CurrentFragment = new FragmentAbout();
                        FrameShow = true;
                        break;

                    case R.layout.fragment_cs_grouplist:
                        CurrentFragment = new FragmentCSGroupList();
                        FrameShow = true;
                        HeaderRBShow = true;
                        IndicatorShow = true;
                        break;

                    case R.layout.fragment_cs_gd_group:
                        CurrentFragment = new FragmentCSGDGroup();
                        FrameShow = true;
                        HeaderRBShow = true;
                        IndicatorShow = true;
                        break;

                    // FrameShow stays false here, as for the account page, so FrameShowHandlerA
                    // makes LN_Frame invisible and FrameShowHandlerB leaves it that way.
                    case R.layout.fragment_cs_gd_dv_info:
                        CurrentFragment = new FragmentCSGDDVInfo();
                        IndicatorShow = true;
                        break;

                    case R.layout.fragment_cs_gd_device:
                        CurrentFragment = new FragmentCSGDDevice();
                        FrameShow = true;
                        HeaderRBShow = true;
                        IndicatorShow = true;
                        break;

                    case R.layout.fragment_cs_gd_dataitem:
                        CurrentFragment = new FragmentCSGDDataItem();
                        FrameShow = true;
                        HeaderRBShow = true;
                        IndicatorShow = true;
                        break;

                    case R.layout.fragment_cs_gd_di_detail:
                        CurrentFragment = new FragmentCSGDDIDetail();
                        FrameShow = true;
                        break;

                    case R.layout.fragment_cs_historytrend:
                        CurrentFragment = new FragmentCSHistoryTrend();
                        FrameShow = true;
                        HeaderRBShow = true;
                        IndicatorShow = true;
                        break;

                    case R.layout.fragment_selecttime:
                        CurrentFragment = new FragmentSelectTime();
                        FrameShow = true;
                        break;

                    case R.layout.fragment_selectcommontime:
                        CurrentFragment = new FragmentSelectCommonTime();
                        FrameShow = true;
                        break;

                    case R.layout.fragment_p2p_grouplist:
                        CurrentFragment = new FragmentP2PGroupList();
                        FrameShow = true;
                        HeaderRBShow = true;
                        break;

                    case R.layout.fragment_p2p_realtime:
                        CurrentFragment = new FragmentP2PRealTime();
                        FrameShow = true;
                        break;

                    case R.layout.fragment_p2p_devicedetail:
                        CurrentFragment = new FragmentP2PDeviceDetail();
                        FrameShow = true;
                        HeaderRBShow = true;
                        break;
                    case R.layout.fragment_pdf:
                        CurrentFragment = new FragmentPdf();
                        FrameShow = true;
                        break;
                    // Unknown IDs fall through with no fragment, so the whole block below is
                    // skipped.
                    default:
                        FrameShow = true;
                        break;
                }

                if (CurrentFragment != null) {

                    /** Frame Design **/
                    FrameShowHandlerA(FrameShow);

                    /** Header Design **/
                    ResetHeader(HeaderShow, HeaderRBShow);

                    /** Indicator Design **/
                    ShowIndicator(IndicatorShow);

                    /** Foot Design **/
                    ShowFoot(PageID);

                    // The keyboard is hidden while the old fragment's field can still hold focus;
                    // SM.HideKeyBoard is called again after the swap.
                    HideKeyboard();
                    // The fragment receives the whole PageJOB as a JSON string under "IntentJOB";
                    // without a PageJOB the bundle stays empty.
                    Bundle args = new Bundle();
                    if (PageJOB != null) {
                        args.putString("IntentJOB", PageJOB.toString());
                    }
                    CurrentFragment.setArguments(args);

                    FragmentManager FM = getSupportFragmentManager();
                    FragmentTransaction FT = FM.beginTransaction();
                    // commit schedules the transaction instead of running it at once, so the slide
                    // animation in FrameShowHandlerB applies to the LN_Frame container, not to the
                    // new fragment's views.
                    FT.replace(R.id.LN_Frame, CurrentFragment).commit();

                    /** Frame Design **/
                    FrameShowHandlerB(FrameShow);

                    // CurrentPageID is updated only after the transaction is committed, so an
                    // exception above keeps the previous ID.
                    CurrentPageID = PageID;

                    // SetFIDAL starts a new history for root pages and appends for the others;
                    // back navigation passes IsFromBack, so the restored page is not pushed a
                    // second time.
                    if (!IsFromBack) {
                        SetFIDAL(PageID);
                    }

                    SM.HideKeyBoard();

                }

            } catch (Exception e) {
                // Any exception from building or committing the page shows a toast and finishes
                // the activity.
                SM.UIToast("切換頁面發生錯誤");
                SM.DebugToast(e.getMessage());
                if (Act != null) {
                    Act.finish();
                }
            }

        });

    }

    /**
     * Hides the frame before the swap for pages whose FrameShow is false; for the others it leaves
     * the frame as it is until FrameShowHandlerB runs.
     */
    public void FrameShowHandlerA(boolean FrameShow) {

        if (!FrameShow) {
            if (LN_Frame.getVisibility() != View.INVISIBLE) {
                LN_Frame.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Makes the frame visible and plays the slide-in for pages whose FrameShow is true;
     * runOnUiThread lets it be called off the main thread, and a failure here only shows a toast.
     */
    public void FrameShowHandlerB(boolean FrameShow) {

        Act.runOnUiThread(() -> {
            if (FrameShow) {
                try {
                    if (LN_Frame.getVisibility() != View.VISIBLE) {
                        LN_Frame.setVisibility(View.VISIBLE);
                    }
                    Animation SlideInAN = AnimationUtils.loadAnimation(Act, R.anim.slide_in_under);
                    LN_Frame.startAnimation(SlideInAN);
                } catch (Exception e) {
                    SM.UIToast(R.string.CM_Error_UpdateView);
                }
            }
        });

    }

    /**
     * Restores each header view this class holds to its default whenever a page is shown, so a
     * fragment that hid the title or showed TV_AH_Right does not pass that state to the next page;
     * only the root and IMV_AH_Right follow the flags.
     */
    private void ResetHeader(boolean HeaderShow, boolean HeaderRBShow) {

        /** On Control **/
        if (HeaderShow) {
            LN_AH_Root.setVisibility(View.VISIBLE);
        } else {
            LN_AH_Root.setVisibility(View.GONE);
        }

        /** Off Control **/
        if (FL_AH_Main.getVisibility() != View.VISIBLE) {
            FL_AH_Main.setVisibility(View.VISIBLE);
        }

        if (TV_AH_Topic.getVisibility() != View.VISIBLE) {
            TV_AH_Topic.setVisibility(View.VISIBLE);
        }

        if (IMV_AH_Left.getVisibility() != View.VISIBLE) {
            IMV_AH_Left.setVisibility(View.VISIBLE);
        }

        if (TV_AH_Right.getVisibility() != View.GONE) {
            TV_AH_Right.setVisibility(View.GONE);
        }

        if (IMV_AH_Right2.getVisibility() != View.VISIBLE) {
            IMV_AH_Right2.setVisibility(View.VISIBLE);
        }

        if (HeaderRBShow) {
            IMV_AH_Right.setVisibility(View.VISIBLE);
        } else {
            IMV_AH_Right.setVisibility(View.GONE);
        }

    }


    public void ShowIndicator(boolean Show) {
        LN_AH_Indicator.setVisibility(Show ? View.VISIBLE : View.GONE);
    }

    /**
     * Picks the footer from the page ID: 1 for the cloud group list and the history trend, 2 for
     * the P2P group list, 0 hides it. For example, opening fragment_cs_historytrend selects tab A,
     * and tab B still shows when its own service flag is "True".
     */
    private void ShowFoot(int PageID) {
        int FootCode = 0;

        switch (PageID) {
            case R.layout.fragment_cs_grouplist:
            case R.layout.fragment_cs_historytrend:
                FootCode = 1;
                break;
            case R.layout.fragment_p2p_grouplist:
                FootCode = 2;
                break;
        }

        if (FootCode > 0) {
            String cloudServiceEnable = TD.GetUserInfo(SM, "CloudEnabled");
            boolean isCloudEnable = cloudServiceEnable.equals("True");

            String p2pServiceEnable = TD.GetUserInfo(SM, "P2PEnabled");
            boolean isP2PEnable = p2pServiceEnable.equals("True");

            LN_AH_FootA.setSelected(FootCode == 1);
            LN_AH_FootB.setSelected(FootCode == 2);

            LN_AH_FootA.setVisibility(isCloudEnable ? View.VISIBLE : View.GONE);
            LN_AH_FootB.setVisibility(isP2PEnable ? View.VISIBLE : View.GONE);

            LN_AH_FootMain.setVisibility(View.VISIBLE);
        } else {
            LN_AH_FootMain.setVisibility(View.GONE);
        }
    }

    /**
     * The cloud group list, history trend, login and P2P group list pages start a new history;
     * every other page is appended. For example, login, then cloud group list, then group, then
     * device gives [grouplist, group, device], because entering the group list dropped login.
     */
    public void SetFIDAL(int FID) {

        switch (FID) {
            case R.layout.fragment_cs_grouplist:
            case R.layout.fragment_cs_historytrend:
            case R.layout.fragment_login:
            case R.layout.fragment_p2p_grouplist:
                SetFIDALFirst(FID);
                break;
            default:
                SetFIDAL(FID, false);
                break;
        }

    }

    public void SetFIDALFirst(int FID) {
        SetFIDAL(FID, true);
    }

    /**
     * Appends a history entry holding FID and a copy of the current temporary object; ForceFirst
     * or a list that does not exist yet starts a new list first.
     */
    public void SetFIDAL(int FID, boolean ForceFirst) {

        if (FIHAL == null || ForceFirst) {
            FIHAL = new ArrayList<>();
        }

        FragmentInfoHolder HolderN = new FragmentInfoHolder();
        HolderN.FID = FID;

        try {
            // The toString round-trip copies the object, so later edits to the shared temporary
            // object do not change saved history; if the copy fails, an empty object is stored
            // instead.
            HolderN.JOB = new JSONObject(GetFragmentTmpJOB().toString());
        } catch (Exception e) {
            HolderN.JOB = new JSONObject();
        }

        FIHAL.add(HolderN);

    }

    public void BackPrePage() {
        BackPrePage(-1);
    }

    /**
     * Returns to an earlier page. With -1 it drops the last entry and reopens the one before it;
     * otherwise it reopens the first entry with TargetFID and drops all later entries, falling
     * back to one step back when no entry matches. With one history entry or fewer nothing
     * happens.
     */
    public void BackPrePage(int TargetFID) {

        try {
            if (FIHAL.size() > 1) {
                if (TargetFID == -1) {

                    // Example: [grouplist, group, device] gives HolderN = group and leaves
                    // [grouplist, group]; the reopened page keeps its entry, and IsFromBack stops
                    // ChangePage from adding it again.
                    FragmentInfoHolder HolderN = FIHAL.get(FIHAL.size() - 2);
                    FIHAL.remove(FIHAL.size() - 1);

                    // GoPageID is written into the saved copy so that ChangePage(JSONObject) can
                    // read the ID and the restored page gets its saved object back as the
                    // temporary object.
                    HolderN.JOB.put("GoPageID", HolderN.FID);
                    ChangePage(HolderN.JOB, false, true);

                } else {

                    JSONObject FinalPageJOB = null;
                    ArrayList<FragmentInfoHolder> FIHTARGET = new ArrayList<>();

                    // The scan keeps the first match and collects everything after it, later
                    // entries with the same FID included. Example: [grouplist, group, device,
                    // dataitem] with TargetFID group collects device and dataitem, leaving
                    // [grouplist, group].
                    for (int i = 0; i < FIHAL.size(); i++) {

                        FragmentInfoHolder HolderN = FIHAL.get(i);

                        if (FinalPageJOB != null) {
                            FIHTARGET.add(HolderN);
                            continue;
                        }

                        if (HolderN.FID == TargetFID) {
                            FinalPageJOB = HolderN.JOB;
                            HolderN.JOB.put("GoPageID", HolderN.FID);
                            continue;
                        }

                    }

                    if (FinalPageJOB != null) {
                        // Entries are removed only after the scan, so the index loop above never
                        // runs over a list that is shrinking.
                        for (FragmentInfoHolder HolderN : FIHTARGET) {
                            FIHAL.remove(HolderN);
                        }
                        FIHTARGET.clear();
                        ChangePage(FinalPageJOB, false, true);
                    } else {
                        BackPrePage();
                    }

                }
            }
        } catch (Exception e) {
            // Any exception here shows a toast and leaves the current page in place.
            SM.UIToast("返回前頁面發生錯誤");
            SM.DebugToast("BackPrePage\n" + e.getMessage());
        }


    }

    public void HideKeyboard() {
        ShowKeyboard(null, false);
    }

    /**
     * Shows or hides the soft keyboard. When no view has focus it returns early, so hiding before
     * any field has been focused does nothing; hiding uses the focused view's window token,
     * showing targets FocusEditText.
     */
    public void ShowKeyboard(EditText FocusEditText, boolean IsShow) {

        if (Act != null) {

            InputMethodManager IMM = (InputMethodManager) Act.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (Act.getCurrentFocus() == null || IMM == null) {
                return;
            }

            if (IsShow) {
                IMM.showSoftInput(FocusEditText, InputMethodManager.SHOW_IMPLICIT);
            } else {
                IMM.hideSoftInputFromWindow(Act.getCurrentFocus().getWindowToken(), 0);
            }

        }

    }

    public void SetFragmentTmpJOB(JSONObject FragmentTmpJOB) {
        this.FragmentTmpJOB = FragmentTmpJOB;
    }

    /**
     * Never returns null: it creates an empty object on first use and then returns that same
     * instance, so callers' puts stay visible to the next page.
     */
    public JSONObject GetFragmentTmpJOB() {
        if (FragmentTmpJOB == null) {
            FragmentTmpJOB = new JSONObject();
        }
        return FragmentTmpJOB;
    }

    /**
     * Replaces the temporary object with a new empty one, discarding earlier pages' values;
     * history entries hold separate copies and keep their data.
     */
    public JSONObject GetFragmentTmpJOBNew() {
        this.FragmentTmpJOB = new JSONObject();
        return this.FragmentTmpJOB;
    }

    /**
     * Returns the nested "IntentJOB" object of the temporary object. When it is missing or is not
     * an object, a new empty one is stored under that key first, so values put on the returned
     * object are kept.
     */
    public JSONObject GetIntentJOB() {
        JSONObject IntentJOB;
        try {
            IntentJOB = GetFragmentTmpJOB().getJSONObject("IntentJOB");
        } catch (Exception e) {
            IntentJOB = new JSONObject();
            try {
                GetFragmentTmpJOB().put("IntentJOB", IntentJOB);
            } catch (Exception e1) {
            }
        }
        return IntentJOB;
    }

    /**
     * Stores IntentJob under "IntentJOB" of the temporary object, replacing any earlier value; an
     * exception from put is swallowed.
     */
    public void SetIntentJOB(JSONObject IntentJob) {
        try {
            GetFragmentTmpJOB().put("IntentJOB", IntentJob);
        } catch (Exception e) {
        }
    }

    public JSONObject GetTempJOB() {
        return TempJOB;
    }

    /**
     * Routes the back key by page. The group, device, data item, detail and P2P pages run their
     * fragment's own back method, root pages use the double-press exit, and the rest use the
     * activity history. The event is consumed when the handler returns; if it throws, for example
     * when CurrentFragment does not match CurrentPageID's type, a toast shows and the key goes to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            try {
                switch (CurrentPageID) {
                    case R.layout.fragment_cs_gd_group:
                        ((FragmentCSGDGroup) CurrentFragment).BackPrePage();
                        break;
                    case R.layout.fragment_cs_gd_device:
                        ((FragmentCSGDDevice) CurrentFragment).BackPrePage();
                        break;
                    case R.layout.fragment_cs_gd_dataitem:
                        ((FragmentCSGDDataItem) CurrentFragment).BackPrePage();
                        break;
                    case R.layout.fragment_cs_gd_di_detail:
                        ((FragmentCSGDDIDetail) CurrentFragment).BackPrePage();
                        break;
                    case R.layout.fragment_cs_historytrend:
                    case R.layout.fragment_cs_grouplist:
                    case R.layout.fragment_login:
                        LeaveProcedure();
                        break;
                    case R.layout.fragment_p2p_grouplist:
                        ((FragmentP2PGroupList) CurrentFragment).BackPrePage();
                        break;
                    case R.layout.fragment_p2p_devicedetail:
                        ((FragmentP2PDeviceDetail) CurrentFragment).BackPrePage(false);
                        break;
                    case R.layout.fragment_p2p_realtime:
                        ((FragmentP2PRealTime) CurrentFragment).BackPrePageNow();
                        break;
                    default:
                        Act.BackPrePage();
                        break;
                }

                return true;
            } catch (Exception e) {
                SM.UIToast(R.string.CM_Error_ProcessData);
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Exits on a second call within 1500 ms of the call that showed the hint. PreCallLeaveMillis
     * starts at 0, so the first call always shows the hint; presses at 10000 ms and 11200 ms
     * finish the activity, while presses at 10000 ms and 12000 ms only show the hint again.
     */
    public void LeaveProcedure() {

        if (System.currentTimeMillis() - PreCallLeaveMillis >= 1500) {
            SM.UIToast(R.string.CM_Hint_Leave);
            PreCallLeaveMillis = System.currentTimeMillis();
        } else {
            finish();
        }

    }

    /**
     * Shows or dismisses the full-screen welcome dialog on the main looper. The time is recorded
     * now and again after show, so DismissWelcomePage measures from when the dialog actually
     * appeared; dismissing clears DialogWelcome only if the dialog was showing.
     */
    public void ShowWelcomePage(boolean Show) {

        StartShowWelcomeMillis = System.currentTimeMillis();

        Handler Handler1 = new Handler(Looper.getMainLooper());

        Handler1.post(() -> {
            try {
                if (Show) {

                    DialogWelcome = new Dialog(Act, android.R.style.Theme_Black_NoTitleBar);
                    DialogWelcome.setContentView(R.layout.dialog_welcome);

                    /* Set Can not be dialog when touching out or using back key. */
                    DialogWelcome.setCancelable(false);

                    /* Set Listener for back key. */
                    DialogWelcome.setOnKeyListener((dialog, keyCode, event) -> {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            LeaveProcedure();
                        }
                        return false;
                    });

                    DialogWelcome.show();

                    StartShowWelcomeMillis = System.currentTimeMillis();

                } else {
                    if (DialogWelcome != null) {
                        if (DialogWelcome.isShowing()) {
                            DialogWelcome.dismiss();
                            DialogWelcome = null;
                        }
                    }
                }
            } catch (Exception e) {
                SM.DebugToast("ShowWelcomePage", e.getMessage());
            }
        });

    }

    /**
     * Keeps the welcome dialog up for at least 1500 ms: if it appeared 400 ms ago, dismissal is
     * posted 1100 ms later; at 1500 ms or more it is dismissed at once.
     */
    public void DismissWelcomePage() {

        long SpendTime = System.currentTimeMillis() - StartShowWelcomeMillis;
        long MinShowTime = 1500;

        if (SpendTime < MinShowTime) {

            Handler Handler1 = new Handler(Looper.getMainLooper());

            Handler1.postDelayed(() -> ShowWelcomePage(false), (MinShowTime - SpendTime));

        } else {
            ShowWelcomePage(false);
        }

    }

    /**
     * Requests the Firebase instance ID and, once it arrives, passes its token to
     * SM.SPSaveStringData under "FCMToken"; exceptions thrown while making the request are
     * ignored.
     */
    private void GetFcmToken() {

        try {

            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(instanceIdResult -> {

                        String FCMToken = instanceIdResult.getToken();

                        SM.SPSaveStringData("FCMToken", FCMToken);

                    });

        } catch (Exception e) {

        }

    }

    /**
     * Asks Play for update info and starts a flexible update with request code 1 when one is
     * available and that type is allowed. The install listener waits for status DOWNLOADED and
     * then offers a dialog whose confirm button calls completeUpdate.
     */
    private void checkAppUpdate() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {

                Log.d("-----------", "checkAppUpdate() 1 " + appUpdateInfo);
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    Log.d("-----------", "checkAppUpdate() 2 " + appUpdateInfo);
                    // Request the update.
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                                // Pass the intent that is returned by 'getAppUpdateInfo()'.
                                appUpdateInfo,
                                AppUpdateType.FLEXIBLE,
                                // The current activity making the update request.
                                CBMain.this,
                                // Include a request code to later monitor this update request.
                                1);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // A failed update lookup only prints the stack trace, and startup goes on without an
        // update.
        appUpdateInfoTask.addOnFailureListener(e -> e.printStackTrace());

        // Create a listener to track request state updates.
        InstallStateUpdatedListener listener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState state) {
                if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    // After the update is downloaded, show a notification
                    // and request user confirmation to restart the app.

                    new SweetAlertDialog(Act, SweetAlertDialog.NORMAL_TYPE)
                            .showContentText(true)
                            .setContentText("An update has just been downloaded.")
                            .showCancelButton(true)
                            .setConfirmText("RESTART")
                            .setConfirmClickListener(sDialog -> appUpdateManager.completeUpdate())
                            .show();
                }
            }
        };

        // Before starting an update, register a listener for updates.
        appUpdateManager.registerListener(listener);
    }

    /**
     * Runs GoPageHandler on a new thread between the two SM.SProgressDialog calls; finally makes
     * the second call even when GoPageHandler throws.
     */
    private void GoPageHandlerThread() {
        Thread T = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    SM.SProgressDialog(R.string.CM_Hint_FetchingData);

                    GoPageHandler();

                } catch (Exception e) {
                    SM.UIToast(R.string.CM_Error_ProcessData);
                    SM.DebugToast("GoPageHandlerThread", e.getMessage());
                } finally {
                    SM.SProgressDialog();
                }
            }
        };
        T.start();
    }

    /**
     * Chooses the landing page. With cloud enabled, a DataItemID extra opens that item's detail
     * page with the group list as its back target, and no extra or a failed lookup opens the cloud
     * group list. Without cloud it opens the P2P group list if that is enabled, otherwise shows a
     * no-service toast. Announcements are fetched in every case, even after an exception.
     */
    public void GoPageHandler() {
        try {
            String cloudServiceEnable = TD.GetUserInfo(SM, "CloudEnabled");
            boolean isCloudEnable = cloudServiceEnable.equals("True");
            if(isCloudEnable){
                boolean DataItemExist = false;
                Intent CMIntent = Act.getIntent();
                String DataItemID = "";
                if (CMIntent != null) {

                    String DIID = CMIntent.getStringExtra("DataItemID");
                    if (DIID != null) {
                        DataItemID = DIID;
                    }

                }

                // An empty extra counts as absent, the same as a missing one.
                if (DataItemID.length() > 0) {
                    DataItemExist = true;
                }

                if (!DataItemExist) {
                    Act.ChangePage(R.layout.fragment_cs_grouplist);
                } else {
                    JSONObject JRes = Get_DataItemInfo(DataItemID);
                    boolean JResBoo = SM.JSONStrGetter(JRes, "ResCode").equals("Success");
                    if (JResBoo) {

                        // ResCode is removed so that only the item fields reach the detail page as
                        // its IntentJOB.
                        JRes.remove("ResCode");

                        JSONObject CallJOB = Act.GetFragmentTmpJOB();
                        CallJOB.put("GoPageID", R.layout.fragment_cs_gd_di_detail);

                        SetIntentJOB(JRes);

                        // The history is reset to the group list before the detail page opens,
                        // giving [grouplist, di_detail], so back from the detail returns to the
                        // group list.
                        Act.SetFIDALFirst(R.layout.fragment_cs_grouplist);
                        Act.ChangePage(CallJOB);

                    } else {
                        Act.ChangePage(R.layout.fragment_cs_grouplist);
                    }
                }
            }else{
                String p2pServiceEnable = TD.GetUserInfo(SM, "P2PEnabled");
                boolean isP2PEnable = p2pServiceEnable.equals("True");
                if(isP2PEnable) {
                    Act.ChangePage(R.layout.fragment_p2p_grouplist);
                }else{
                    SM.SWToast(SM.IDStr(R.string.CB_Error_NoServiceEnable), "", 3, 0);
                }
            }

        } catch (Exception e) {
            SM.DebugToast("GoPageHandler", e.getMessage());
        }
        getAnnouncement();
    }

    /**
     * Fetches one data item and returns an object with ResCode "Success" plus DataItemID, Type and
     * name only when the server code is "0". Codes "6" and "3" and any other code show a toast and
     * return an empty object, which the caller treats as failure; an exception shows a toast and
     * returns the object as filled so far.
     */
    private JSONObject Get_DataItemInfo(String DataItemID) {

        JSONObject JRes = new JSONObject();

        try {

            JSONObject JPost = new JSONObject();
            JPost.put("token", TD.GetTokenInfo(SM, "Token"));
            JSONObject JSFetch = SM.SFetch("/api/dataitem/info/" + DataItemID, JPost);

            if (SM.GetFetchResult(JSFetch)) {

                String ResCode = SM.GetResCode(JSFetch);
                switch (ResCode) {
                    case "0":

                        JSONObject dataItem = SM.JOBGetter(JSFetch, "dataitem");

                        JRes.put("ResCode", "Success");
                        JRes.put("DataItemID", SM.JSONStrGetter(dataItem, "id"));
                        JRes.put("Type", SM.JSONStrGetter(dataItem, "type"));
                        JRes.put("name", SM.JSONStrGetter(dataItem, "name"));

                        break;

                    case "6":

                        SM.SWToast(R.string.SRC_INVALID_PERMISSION);

                        break;

                    case "3":

                        SM.SWToast(R.string.SRC_ITEM_NOT_EXIST);

                        break;
                    default:

                        String ErrorMessage = SM.JSONStrGetter(JSFetch, "error_msg");

                        SM.SWToast(SM.IDStr(R.string.SRC_UNKNOWN) + "\n" + ErrorMessage);

                        break;
                }
            }


        } catch (Exception e) {

            SM.UIToast(R.string.CM_Error_PrepareData);

            SM.DebugToast("Get_DataItemInfo", e.getMessage());

        }

        return JRes;
    }

    /**
     * Fetches unread announcements and keeps, for each one, every data entry whose language equals
     * getLanguageCode(), then shows one dialog per kept entry. Parsing stops at the first
     * exception, such as a data entry without "language", but the entries gathered before it are
     * still shown; an empty list shows no dialog.
     */
    private void getAnnouncement() {

        ArrayList<JSONObject> list = new ArrayList<>();

        try {

            JSONObject job = new JSONObject();
            job.put("token", TD.GetTokenInfo(SM, "Token"));
            JSONObject jResp = SM.SFetch("/api/notification/announcement/unread", job, false);
            Logger.json(jResp.toString());
            if (SM.GetFetchResult(jResp)) {
                String rescode = SM.GetResCode(jResp);
                if ("0".equals(rescode)) {

                    String code = getLanguageCode();

                    JSONArray announcements = SM.JAGetter(jResp, "announcements");

                    for (int i = 0; i < announcements.length(); i++) {
                        JSONObject announcement = announcements.getJSONObject(i);
                        String id = SM.JSONStrGetter(announcement, "id");
                        JSONArray datas = SM.JAGetter(announcement, "data");
                        for (int j = 0; j < datas.length(); j++) {
                            JSONObject data = datas.getJSONObject(j);
                            String language = data.getString("language");
                            if (language.equals(code)) {
                                String title = SM.JSONStrGetter(data, "title");
                                String content = SM.JSONStrGetter(data, "content");
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("id", id);
                                jsonObject.put("title", title);
                                jsonObject.put("content", content);
                                list.add(jsonObject);
                            }
                        }
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialogs are built inside runOnUiThread because this method can be reached from the
        // worker thread of GoPageHandlerThread.
        runOnUiThread(() -> {

            for (JSONObject announcement : list) {

                View view = View.inflate(CBMain.this, R.layout.dialog_announcement, null);

                AlertDialog dialog = new AlertDialog.Builder(CBMain.this)
                        .setView(view)
                        .create();

                // id is captured per dialog, so each OK button marks its own announcement.
                String id = announcement.optString("id");

                TextView title = view.findViewById(R.id.titleTv);
                TextView content = view.findViewById(R.id.contentTv);

                title.setText(announcement.optString("title"));
                content.setMovementMethod(new ScrollingMovementMethod());
                content.setText(announcement.optString("content"));

                CheckBox notShowCb = view.findViewById(R.id.notShowCb);

                view.findViewById(R.id.okBt).setOnClickListener(okBt -> {

                    // "Don't show again" marks the announcement as read on the server.
                    if (notShowCb.isChecked()) {

                        // Marking read runs on a new thread and the dialog closes at once without
                        // waiting for that call.
                        new Thread() {
                            @Override
                            public void run() {
                                makeAnnouncementRead(id);
                            }
                        }.start();

                    }

                    dialog.dismiss();

                });

                dialog.show();

            }
        });


    }

    /**
     * Sends the id both in the request path and in the body along with the token; the response is
     * only logged and exceptions are printed, so a failure here does not reach the dialog.
     */
    private void makeAnnouncementRead(String id) {

        try {

            JSONObject job = new JSONObject();
            job.put("id", id);
            job.put("token", TD.GetTokenInfo(SM, "Token"));

            JSONObject jResp = SM.SFetch("/api/notification/announcement/markRead/" + id, job, false);

            Logger.json(jResp.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * One history entry: the page's layout ID and the copy of the temporary object taken when that
     * page was opened.
     */
    private static class FragmentInfoHolder {
        int FID;
        JSONObject JOB;
    }

    /**
     * Kept as fields because the download listener in showTermsDialog fills them after that method
     * has returned.
     */
    private PDFPagerAdapter pdfPagerAdapter;
    private RemotePDFViewPager remotePDFViewPager;

    /**
     * Shows a non-cancelable terms dialog whose PDF is chosen by device country, with "US" used
     * when TD.TERMS has no entry for it. Reject finishes the activity; Agree passes "true" for
     * "terms" to SM.SPSaveStringData and closes the dialog.
     */
    private void showTermsDialog() {

        String country = Locale.getDefault().getCountry();
        if (!TD.TERMS.containsKey(country)) {
            country = "US";
        }

        String link = TD.TERMS.get(country);

        View view = View.inflate(CBMain.this, R.layout.fragment_pdf, null);

        AlertDialog dialog = new AlertDialog.Builder(CBMain.this)
                .setView(view)
                .setCancelable(false)
                .setNegativeButton(R.string.CM_Reject, (dialog1, which) -> {
                    finish();
                })
                .setPositiveButton(R.string.CM_Agree, (dialog1, which) -> {
                    SM.SPSaveStringData("terms", "true");
                    dialog1.dismiss();
                })
                .create();

        ViewGroup layout = (ViewGroup) view.findViewById(R.id.layout);

        // The PDF pager joins the dialog layout only after its download succeeds; on failure a
        // toast shows the error and the dialog keeps only its buttons. The dialog is shown without
        // waiting for the download.
        remotePDFViewPager = new RemotePDFViewPager(Act, link, new DownloadFile.Listener() {
            @Override
            public void onSuccess(String url, String destinationPath) {
                pdfPagerAdapter = new PDFPagerAdapter(Act, destinationPath);
                remotePDFViewPager.setAdapter(pdfPagerAdapter);
                layout.addView(remotePDFViewPager);
            }

            @Override
            public void onFailure(Exception e) {
                SM.SWToast(e.getMessage());
            }

            @Override
            public void onProgressUpdate(int progress, int total) {

            }
        });

        dialog.show();

    }

    /**
     * Maps the default locale to an announcement language code by substring tests on
     * language-country: "zh-TW" or "zh-HK" gives "cht", "zh-CN" gives "chs", anything else gives
     * "en". The TW/HK test comes first and matches any language with those countries, so "en-HK"
     * also gives "cht".
     */
    private String getLanguageCode() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();

        String languageCountry = language + "-" + country;

        if (languageCountry.contains("TW") || languageCountry.contains("HK")) {

            return "cht";

        } else if (languageCountry.contains("zh")) {

            return "chs";

        }

        return "en";
    }

}
