/*
 * Shows and edits the signed-in user's profile: once the view exists it reads the stored user ID,
 * fetches name, nickname, phone and email on a background thread, fills the fields, and downloads
 * the profile image. Each text field stays unfocusable until its paired button is tapped. Whatever
 * the fields hold is sent to the update endpoint when the view is destroyed, unless a logout has
 * succeeded. A new icon goes through a permission check, a source dialog, a camera or gallery
 * intent, onActivityResult, ShowPicOnResult and UploadPhoto; after 30 seconds TimeoutDetector adds
 * a cancel button to the progress dialog. A fetch, update or logout started while isFetching is
 * set is refused with a hint toast.
 */
package com.zalnetia.iot.Fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.zalnetia.iot.CBMain;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SApplication;
import com.zalnetia.iot.SFunc.SDownloader;
import com.zalnetia.iot.SFunc.SFileUtils;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.SFunc.SUploader;
import com.zalnetia.iot.TD;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class FragmentAccount extends Fragment {
    /**
     * Host activity, cast to CBMain in onCreateView; used for the header views, page changes, the
     * keyboard and posting to the UI thread.
     */
    private CBMain Act;
    private SMethods SM;
    private SDownloader SD;

    /**
     * Main-thread handler created by TimeoutDetector; it stays null until the first upload, which
     * is why onDestroyView checks it before clearing its callbacks.
     */
    private Handler TDHandler;

    /**
     * isFetching is shared by Get_UserInfo, Set_UserInfo and Set_Logout. isLogout is set only
     * after a successful logout, so onDestroyView then skips saving. UploadingPhoto is true while
     * the upload thread runs and is read by the delayed TimeoutDetector task.
     */
    private boolean isFetching=false,isLogout=false,UploadingPhoto=false;
    private CircleImageView IMV_ACC_Icon;
    private EditText EDT_ACC_Name,EDT_ACC_Nick,EDT_ACC_Phone;
    private TextView TV_ACC_Email;
    /**
     * Path of the temp file given to the camera app. Being static, it is shared by every instance
     * of this class. It is null until a capture has been started, and the request code 3 branch of
     * onActivityResult reads it back.
     */
    private static String CameraPicTmpPath;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_account, container, false);
        // The cast requires the host to be a CBMain; any other host activity makes this line throw
        // ClassCastException.
        Act=(CBMain) getActivity();

        SM=new SMethods(Act);
        SD=new SDownloader(Act);

        // SetHeader looks up views on the activity rather than on rootView, so it does not depend
        // on FindViews. The shared header is reconfigured each time this page's view is created.
        SetHeader();
        FindViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An empty UserID means nothing is stored, so the page shows an error toast and goes back
        // instead of fetching. Get_UserInfo runs here, after FindViews has assigned the fields its
        // UI callback writes to.
        String UserID= TD.GetUserInfo(SM,"UserID");
        if (UserID.length()>0){
            Get_UserInfo(UserID);
        }else{
            SM.UIToast(R.string.CM_Error_LostInfo);
            Act.BackPrePage();
        }


    }

    /**
     * Sets the shared activity header: the page title, a back arrow that returns to the previous
     * page, and the second right icon, made visible, which opens the notification page.
     */
    private void SetHeader(){
        //header
        TextView TV_Topic=Act.findViewById(R.id.TV_AH_Topic);
        TV_Topic.setText(R.string.ACC_Header_Name);

        ImageView IMV_HL=Act.findViewById(R.id.IMV_AH_Left);
        IMV_HL.setImageResource(R.drawable.back_blue);
        IMV_HL.setOnClickListener(view -> Act.BackPrePage());

        ImageView IMV_HR2=Act.findViewById(R.id.IMV_AH_Right2);
        IMV_HR2.setImageResource(R.drawable.notification_blue);
        IMV_HR2.setVisibility(View.VISIBLE);
        IMV_HR2.setOnClickListener(view -> {
            Act.ChangePage(R.layout.fragment_notification);
        });
    }

    @Override
    public void onDestroyView() {
        // Leaving the page pushes the current field values to the server through Set_UserInfo.
        // This is skipped after a logout, because Set_Logout has already cleared the stored user
        // and token info.
        if(!isLogout){
            Set_UserInfo(TD.GetUserInfo(SM,"UserID"));
        }
        // SetDownLoadAble(false) is called before the view goes away, while a download thread from
        // StartDownloadImage may still be running.
        SD.SetDownLoadAble(false);
        // Removes the pending 30-second TimeoutDetector task so it cannot touch the dialog after
        // the view is gone.
        if(TDHandler!=null){
            TDHandler.removeCallbacksAndMessages(null);
        }

        super.onDestroyView();
    }

    /**
     * Binds the views and wires every listener on the page. Each EditText becomes editable only
     * through its button, and it turns unfocusable again when it loses focus, so tapping the field
     * itself does not open the keyboard.
     */
    private void FindViews(View rootView){
        IMV_ACC_Icon=rootView.findViewById(R.id.IMV_ACC_Icon);

        EDT_ACC_Name=rootView.findViewById(R.id.EDT_ACC_Name);
        EDT_ACC_Nick=rootView.findViewById(R.id.EDT_ACC_Nick);
        EDT_ACC_Phone=rootView.findViewById(R.id.EDT_ACC_Phone);
        TV_ACC_Email=rootView.findViewById(R.id.TV_ACC_Email);

        //hide keyboard
        rootView.findViewById(R.id.LN_ACC_Main).setOnFocusChangeListener((view, b) -> {
            if (b){
                Act.HideKeyboard();
            }
        });
        // On losing focus, the field is made unfocusable so it returns to read-only until
        // BT_ACC_Name is pressed.
        EDT_ACC_Name.setOnFocusChangeListener((view, b) -> {
            if (!b) {
                EDT_ACC_Name.setFocusable(false);
                EDT_ACC_Name.setFocusableInTouchMode(false);
            }

        });
        EDT_ACC_Nick.setOnFocusChangeListener((view, b) -> {
            if (!b) {
                EDT_ACC_Nick.setFocusable(false);
                EDT_ACC_Nick.setFocusableInTouchMode(false);
            }
        });
        EDT_ACC_Phone.setOnFocusChangeListener((view, b) -> {
            if (!b) {
                EDT_ACC_Phone.setFocusable(false);
                EDT_ACC_Phone.setFocusableInTouchMode(false);
            }
        });

        View BT_Name = rootView.findViewById(R.id.BT_ACC_Name);
        BT_Name.setOnClickListener(view -> {
            // The focusable flags are set before requestFocus, because requestFocus fails on an
            // unfocusable view. ShowKeyboard then targets the field that now holds focus.
            EDT_ACC_Name.setFocusable(true);
            EDT_ACC_Name.setFocusableInTouchMode(true);
            EDT_ACC_Name.requestFocus();
            ShowKeyboard(EDT_ACC_Name);
        });
        View BT_Nick = rootView.findViewById(R.id.BT_ACC_Nick);
        BT_Nick.setOnClickListener(view -> {
            EDT_ACC_Nick.setFocusable(true);
            EDT_ACC_Nick.setFocusableInTouchMode(true);
            EDT_ACC_Nick.requestFocus();
            ShowKeyboard(EDT_ACC_Nick);
        });
        View BT_Phone = rootView.findViewById(R.id.BT_ACC_Phone);
        BT_Phone.setOnClickListener(view -> {
            EDT_ACC_Phone.setFocusable(true);
            EDT_ACC_Phone.setFocusableInTouchMode(true);
            EDT_ACC_Phone.requestFocus();
            ShowKeyboard(EDT_ACC_Phone);
        });

        View TV_ACC_EditPwd =rootView.findViewById(R.id.TV_ACC_EditPwd);
        TV_ACC_EditPwd.setOnClickListener(view -> {
            Act.ChangePage(R.layout.fragment_editpwd);
        });

        View TV_ACC_Logout =rootView.findViewById(R.id.TV_ACC_Logout);
        TV_ACC_Logout.setOnClickListener(view -> {
            ShowLogoutAlert();
        });

        // Tapping the upload area starts the photo flow at the permission check.
        rootView.findViewById(R.id.LN_ACC_Upload).setOnClickListener(view -> {
            AskForPermission();
        });

        View TV_ACC_Privacy = rootView.findViewById(R.id.TV_ACC_Privacy);
        TV_ACC_Privacy.setOnClickListener(view -> {
            // The default locale's country code selects the document. A country that is not a key
            // of TD.PRIVACY, including an empty country code, falls back to "US".
            String  LaguageStr = Locale.getDefault().getCountry();

            if(!TD.PRIVACY.containsKey(LaguageStr))
                LaguageStr = "US";
            GoBrowsePDF(getString(R.string.ACC_Title_Privacy),TD.PRIVACY.get(LaguageStr));
        });

        View TV_ACC_Statement = rootView.findViewById(R.id.TV_ACC_Statement);
        TV_ACC_Statement.setOnClickListener(view -> {
            // Same lookup as the privacy link, but against TD.TERMS, again with "US" as the
            // fallback key.
            String  LaguageStr = Locale.getDefault().getCountry();
            if(!TD.TERMS.containsKey(LaguageStr))
                LaguageStr = "US";
            GoBrowsePDF(getString(R.string.ACC_Title_Statement),TD.TERMS.get(LaguageStr));
        });

        View TV_ACC_AboutApp = rootView.findViewById(R.id.TV_ACC_AboutApp);
        TV_ACC_AboutApp.setOnClickListener(view -> {
            Act.ChangePage(R.layout.fragment_about);
        });
    }

    /**
     * getSystemService may return null, hence the check. SHOW_IMPLICIT asks for the keyboard as a
     * non-explicit user request.
     */
    private void ShowKeyboard(EditText Focusin){
        InputMethodManager imm = (InputMethodManager) Act.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(Focusin, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * On a worker thread, sends the token to the user info path for UserID. On result code "0" it
     * reads the "user" object, starts the image download and fills the fields on the UI thread.
     * Codes "1" and "6" and any other code each show their own toast. The finally block calls
     * SProgressDialog() and clears isFetching whatever the outcome.
     */
    private void Get_UserInfo(String UserID){
        if (!isFetching) {
            isFetching = true;
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        JSONObject Body = new JSONObject();
                        Body.put("token", TD.GetTokenInfo(SM, "Token"));

                        JSONObject jsonObject = SM.SFetch("/api/user/info/"+UserID, Body);
                        if (SM.GetFetchResult(jsonObject)) {
                            switch (SM.GetResCode(jsonObject)) {
                                case "0":
                                    JSONObject user=SM.JOBGetter(jsonObject,"user");

                                    String email=SM.JSONStrGetter(user,"email");
                                    String name=SM.JSONStrGetter(user,"name");
                                    String nickname=SM.JSONStrGetter(user,"nickname");
                                    String phone=SM.JSONStrGetter(user,"phone");
                                    // optString returns "" when "image" is absent, so
                                    // StartDownloadImage then receives an empty path and requests
                                    // MainUrl alone.
                                    String IconPic = user.optString("image");

                                    // The image download runs on its own thread, in parallel with
                                    // filling the text fields below.
                                    StartDownloadImage(IconPic);

                                    Act.runOnUiThread(() -> {
                                        try{
                                            EDT_ACC_Name.setText(name);
                                            EDT_ACC_Nick.setText(nickname);
                                            EDT_ACC_Phone.setText(phone);
                                            TV_ACC_Email.setText(email);
                                        }catch (Exception e){
                                            SM.UIToast(R.string.CM_Error_UpdateView);
                                        }finally {
                                            // FrameShowHandlerB(true) sits in finally, so it runs
                                            // even when setting the texts throws.
                                            Act.FrameShowHandlerB(true);
                                        }
                                    });
                                    break;
                                case "1":
                                    SM.SWToast(R.string.SRC_INVALID_PARAMETER);
                                    break;
                                case "6":
                                    SM.SWToast(R.string.SRC_INVALID_PERMISSION);
                                    break;
                                default:
                                    SM.SWToast(R.string.SRC_UNKNOWN);
                            }

                        }
                    } catch (Exception e) {
                        SM.UIToast(R.string.CM_Error_PrepareData);
                    }finally {
                        // Clearing isFetching in finally means an exception does not leave later
                        // fetch, update or logout calls refused for good.
                        SM.SProgressDialog();
                        isFetching=false;
                    }
                }
            };
            thread.start();
        }else{
            SM.UIToast(R.string.CM_Hint_isConnecting);
        }

    }

    /**
     * On a worker thread, reads the trimmed field texts and sends them with the token to the
     * update path for UserID. Code "0" is a silent success; "1" and any other code show toasts.
     * Like the fetch, it is refused while isFetching is set.
     */
    private void Set_UserInfo(String UserID){
        if (!isFetching) {
            isFetching = true;
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        // trim drops leading and trailing spaces, so " Amy " is sent as "Amy" and
                        // a field holding only spaces is sent as "".
                        String Username=EDT_ACC_Name.getText().toString().trim();
                        String Nickname=EDT_ACC_Nick.getText().toString().trim();
                        String Phone=EDT_ACC_Phone.getText().toString().trim();

                        SM.SProgressDialog(R.string.API_Hint_SetUserInfo);
                        JSONObject Body = new JSONObject();
                        Body.put("token", TD.GetTokenInfo(SM, "Token"));
                        Body.put("name",Username);
                        Body.put("nickname",Nickname);
                        Body.put("phone",Phone);


                        JSONObject jsonObject = SM.SFetch("/api/user/update/"+UserID, Body);
                        if (SM.GetFetchResult(jsonObject)) {
                            switch (SM.GetResCode(jsonObject)) {
                                case "0":
                                    break;
                                case "1":
                                    SM.SWToast(R.string.SRC_INVALID_PARAMETER);
                                    break;
                                default:
                                    SM.SWToast(R.string.SRC_UNKNOWN);
                            }

                        }
                    } catch (Exception e) {
                        SM.UIToast(R.string.CM_Error_PrepareData);
                    }finally {
                        SM.SProgressDialog();
                        isFetching=false;
                    }
                }
            };
            thread.start();
        }else{
            SM.UIToast(R.string.CM_Hint_isConnecting);
        }

    }

    /**
     * Appends ImagePath to MainUrl as is; for example "/img/a.jpg" gives MainUrl + "/img/a.jpg".
     * When the result's "DownloadedSuccess" is "True", the file is shown resized and every other
     * file in the returned folder is deleted. Any other result, or an exception, resets the icon
     * to the default drawable.
     */
    private void StartDownloadImage(String ImagePath){
        Thread thread=new Thread(){
            @Override
            public void run() {
                super.run();
                try{
                    String ImageURL = SApplication.MainUrl+ImagePath;
                    JSONObject jsonObject = SD.SFileDownloader(ImageURL,"Account");
                    if(SM.JSONStrGetter(jsonObject,"DownloadedSuccess").equals("True")){
                        String FilePath = SM.JSONStrGetter(jsonObject,"FilePath");
                        // update icon pic
                        Handler handler=new Handler(Looper.getMainLooper());
                        handler.post(() -> {
                            try{
                                IMV_ACC_Icon.startAnimation(AnimationUtils.loadAnimation(Act, R.anim.fade_in));
                                // A decode or resize failure inside this posted block also falls
                                // back to the default icon.
                                IMV_ACC_Icon.setImageBitmap(SM.GetResizedBitmap(FilePath,512));
                            }catch (Exception e){
                                SM.UIToast(R.string.CM_Error_ProcessData);
                                SM.DebugToast("StartDownLoadImage Handler",e.getMessage());
                                SetIconInitPic();
                            }

                        });

                        // delete the other cached files in the download folder
                        String FolderPath=SM.JSONStrGetter(jsonObject,"FolderPath");
                        // An empty FolderPath means no folder was reported, so the cleanup is
                        // skipped.
                        if (FolderPath.length()>0){
                            File folder=new File(FolderPath);
                            if (folder.exists()) {
                                File[] files = folder.listFiles();
                                // listFiles returns null when the path is not a directory or
                                // cannot be read.
                                if (files != null) {
                                    for (File file : files) {
                                        // A file is kept only when its absolute path equals
                                        // FilePath exactly, so the folder ends up holding just the
                                        // icon shown above.
                                        if (!FilePath.equals(file.getAbsolutePath())) {
                                            file.delete();
                                        }
                                    }
                                }
                            }
                        }

                    }else {
                        SetIconInitPic();
                    }
                }catch (Exception e){
                    SM.UIToast(R.string.CM_Error_ProcessData);
                    SM.DebugToast("StartDownLoadImage",e.getMessage());
                    SetIconInitPic();
                }
            }
        };
        thread.start();
    }

    /**
     * Posts to the main looper so worker threads can call it. It sets the default app drawable
     * with a fade-in; any error only shows toasts.
     */
    private void SetIconInitPic(){
        Handler handler=new Handler(Looper.getMainLooper());
        handler.post(() -> {
            try{
                IMV_ACC_Icon.startAnimation(AnimationUtils.loadAnimation(Act, R.anim.fade_in));
                IMV_ACC_Icon.setImageResource(R.drawable.ic_app);
            }catch (Exception e){
                SM.UIToast(R.string.CM_Error_ProcessData);
                SM.DebugToast("StartDownLoadImage Handler",e.getMessage());
            }
        });
    }

    /**
     * Confirmation before logging out: OK runs Set_Logout, while Cancel has a null listener and
     * only dismisses the dialog.
     */
    private void ShowLogoutAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(Act);
        builder.setTitle("");
        builder.setMessage(R.string.EDP_Hint_Logout);

        builder.setPositiveButton(R.string.CM_Hint_OK, (dialog, id) -> Set_Logout() );
        builder.setNegativeButton(R.string.CM_Hint_Cancel, null );
        builder.show();
    }

    /**
     * On a worker thread, sends the token to the logout endpoint. On code "0" it clears the stored
     * password, the token info and the user info, then switches to the login page. Other codes
     * show toasts and keep the user on this page.
     */
    private void Set_Logout(){
        if (!isFetching) {
            isFetching = true;
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        JSONObject Body = new JSONObject();
                        Body.put("token", TD.GetTokenInfo(SM, "Token"));

                        JSONObject jsonObject = SM.SFetch("/api/auth/logout", Body);
                        if (SM.GetFetchResult(jsonObject)) {
                            switch (SM.GetResCode(jsonObject)) {
                                case "0":
                                    SM.SPClearStringData("Password");
                                    TD.ClearTokenInfo();
                                    TD.ClearUserInfo();
                                    // Set before ChangePage, so when this page's onDestroyView
                                    // runs it skips Set_UserInfo for the now-cleared user.
                                    isLogout=true;
                                    Act.ChangePage(R.layout.fragment_login);
                                    break;
                                case "1":
                                    SM.SWToast(R.string.SRC_INVALID_PARAMETER);
                                    break;
                                default:
                                    SM.SWToast(R.string.SRC_UNKNOWN);
                            }

                        }
                    } catch (Exception e) {
                        SM.UIToast(R.string.CM_Error_PrepareData);
                    }finally {
                        SM.SProgressDialog();
                        isFetching=false;
                    }
                }
            };
            thread.start();
        }else{
            SM.UIToast(R.string.CM_Hint_isConnecting);
        }
    }

    //Choose photo
    private void AskForPermission(){
        //WRITE_EXTERNAL_STORAGE permission
        boolean NeedPermission = ContextCompat.checkSelfPermission(Act, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        // If the permission is missing it is requested with request code 1, the value
        // onRequestPermissionsResult checks; if it is already granted, the source dialog opens at
        // once.
        if (NeedPermission) {
            List<String> permissionList = new ArrayList<>();

            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            String[] permissions = permissionList.toArray(new String[]{});
            // ask for permission
            ActivityCompat.requestPermissions(Act, permissions, 1);
        } else {
            //has permission, get photo
            ShowChoosePicSourceDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==1){
            boolean isAllGranted = true;
            // Any denied entry stops the loop and shows the toast. An empty grantResults array, as
            // when the request is interrupted, leaves isAllGranted true and opens the dialog.
            for (int Result : grantResults) {
                if (Result != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
            if (isAllGranted) {
                ShowChoosePicSourceDialog();
            } else {
                SM.SWToast("請允許全部權限");
            }
        }

    }

    /**
     * Positive button opens the gallery flow. Negative button checks for a camera feature, creates
     * a temp .jpg in the app's files dir, stores its path and passes a FileProvider content URI as
     * EXTRA_OUTPUT, so the camera writes the photo into that file. The result comes back with
     * request code 3.
     */
    private void ShowChoosePicSourceDialog(){
        new AlertDialog.Builder(Act).setMessage("選擇照片來源")
                .setPositiveButton("相簿",(dialog, which) -> {
                    IntentAlbumSelect();
                })
                .setNegativeButton("相機",(dialog, which) -> {
                    try{
                        if(SM.CheckFeature(PackageManager.FEATURE_CAMERA)){
                            Intent CameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // createTempFile uses the current millis as the prefix and inserts
                            // generated characters before ".jpg". The path is stored before
                            // launching so onActivityResult can find the photo.
                            File photoFile = File.createTempFile(String.valueOf((System.currentTimeMillis())), ".jpg", Act.getFilesDir());
                            CameraPicTmpPath = photoFile.getAbsolutePath();
                            // The authority string must match a FileProvider declared for this
                            // app, or getUriForFile throws; the catch then shows the prepare-data
                            // toast.
                            Uri ContentUri = FileProvider.getUriForFile(Act, "com.zalnetia.iot.fileprovider", photoFile);

                            CameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, ContentUri);
                            // resolveActivity returns null when no installed app handles
                            // ACTION_IMAGE_CAPTURE, so the intent is never started in that case.
                            if (CameraIntent.resolveActivity(Act.getPackageManager()) != null) {
                                startActivityForResult(CameraIntent, 3);
                            } else {
                                SM.SWToast("手機無安裝相機程式可用");
                            }
                        }else{
                            SM.SWToast("您的裝置沒有相機功能");
                        }

                    }catch (Exception e){
                        SM.UIToast(R.string.CM_Error_PrepareData);
                    }

                })
                .show();
    }



    /**
     * ACTION_PICK for images, restricted by setPackage to a single gallery app package; the result
     * comes back with request code 2. If that app is missing, startActivityForResult throws
     * ActivityNotFoundException and a dialog offers its store listing, first through the market
     * scheme and, if nothing handles that, through a web URL.
     */
    private void IntentAlbumSelect() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setPackage("com.google.android.apps.photos");
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("return-data", true);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
        try {
            startActivityForResult(intent, 2);
        }catch (ActivityNotFoundException e){
            AlertDialog.Builder builder=new AlertDialog.Builder(Act);
            builder.setTitle("找不到google相簿");
            builder.setMessage("請安裝google相簿才可上傳圖片");
            builder.setNeutralButton("確認", (dialogInterface, i) -> {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.photos")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.photos")));
                }
            });
            builder.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only RESULT_OK is handled; a cancelled pick or capture returns silently.
        if(resultCode== Activity.RESULT_OK) {
            try{
                if (requestCode ==2) {
                    boolean Result=false;
                    // A null data intent throws here, and the catch below shows the prepare-data
                    // toast.
                    ClipData mClipData=data.getClipData();
                    //多選
                    if((mClipData!=null && mClipData.getItemCount()>0) || data.getData()!=null){
                        // The first ClipData item is preferred over getData; for example, a
                        // multi-select of three images uses only the first.
                        Uri MainUri=(mClipData!=null && mClipData.getItemCount()>0)?mClipData.getItemAt(0).getUri():data.getData();
                        if (MainUri!=null){
                            // SFileUtils.getPath turns the content URI into a file path. A null
                            // path leaves Result false, and the import-failed toast is shown.
                            String path= SFileUtils.getPath(Act,MainUri);
                            if(path!=null) {
                                ShowPicOnResult(path);
                                Result=true;
                            }
                        }
                    }
                    if (!Result){
                        SM.SWToast("無法匯入照片");
                    }
                } else if(requestCode==3) {
                    // CameraPicTmpPath is null only if no capture was started from
                    // ShowChoosePicSourceDialog since the class was loaded.
                    if(CameraPicTmpPath!=null){
                        ShowPicOnResult(CameraPicTmpPath);
                    } else {
                        SM.SWToast("無法匯入此照片");
                    }
                }
            }catch (Exception e){
                SM.UIToast(R.string.CM_Error_PrepareData);
                SM.DebugToast("onActivityResult\n"+e.getMessage());
            }
        }
    }

    /**
     * Accepts only paths ending in .jpg or .jpeg, compared case-insensitively. It decodes the
     * image resized with a limit of 1024, saves that bitmap into the Cache folder, shows it as the
     * icon, and passes the original path to UploadPhoto.
     */
    private void ShowPicOnResult(String path){
        try {
            if(CheckFileTypeAvailable(path,new String[]{".jpg",".jpeg"})){

                File file=new File(path);
                // The cache file name is the current millis, then GetRandNum(2), then the
                // extension GetFileExtensionName returns for the source file.
                String FileName = System.currentTimeMillis() + SM.GetRandNum(2)+SM.GetFileExtensionName(file);
                Bitmap bm = SM.GetResizedBitmap(path,1024);

                // A null bitmap skips the save, the icon change and the upload without any
                // message.
                if (bm!=null) {
                    String PicPath=SM.GetFolderPath("Cache")+File.separator+FileName;
                    SM.SaveBitmap(PicPath,bm);

                    //change icon
                    Handler handler=new Handler(Act.getMainLooper());
                    handler.post(() -> IMV_ACC_Icon.setImageBitmap(bm));


                    //call API upload
                    UploadPhoto(path);
                }
            }else{
                SM.UIToast("僅支援.jpg .png檔");
            }
        }catch (Exception e){
            SM.UIToast("匯入圖片發生錯誤");
            SM.DebugToast("ShowPicOnResult\n"+e.getMessage());
        }
    }

    /**
     * Returns true on the first suffix match against the lowercased path. For example, "IMG.JPG"
     * matches ".jpg", "a.png" matches neither entry, and an empty list always returns false.
     */
    private boolean CheckFileTypeAvailable(String path, String[] ExtensionNameList){
        boolean Check=false;
        for (String ExtensionName:
                ExtensionNameList) {
            if(path.toLowerCase().endsWith(ExtensionName)){
                Check=true;
                break;
            }
        }

        return Check;
    }


    /**
     * On a worker thread, it sets UploadingPhoto and shows a progress dialog, then builds the
     * upload URL with the token and the user ID as query parameters. TimeoutDetector is armed
     * before the blocking SUpload call. Any "SResult" other than "Success" shows a failure toast.
     * The finally block closes the dialog and clears UploadingPhoto, so an upload that ends within
     * 30 seconds leaves the delayed task with nothing to do.
     */
    private void UploadPhoto(String FilePath){
        Thread thread=new Thread(){
          @Override
          public void run() {
              super.run();
              try {
                  UploadingPhoto=true;
                  SM.SProgressDialog(true,R.string.ACC_Hint_UploadingPic,0);
                  //SUploader upload
                  String Token=TD.GetTokenInfo(SM,"Token");
                  String UserID=TD.GetUserInfo(SM,"UserID");
                  String UploadURL=SApplication.MainUrl+"/api/upload/image/user?token="+Token+"&id="+UserID;

                  TimeoutDetector();
                  SUploader upload=new SUploader();
                  JSONObject jsonObject=upload.SUpload(UploadURL,null,FilePath);
                  if(!SM.JSONStrGetter(jsonObject,"SResult").equals("Success")){
                      SM.SWToast(R.string.ACC_Hint_UploadPicFailed,1);
                  }
              }catch (Exception e){
                  SM.UIToast(R.string.CM_Error_ProcessData);
                  SM.DebugToast("UploadPhoto",e.getMessage());
              }finally {
                  SM.SProgressDialog();
                  UploadingPhoto=false;
              }
          }
        };
        thread.start();
    }
    // lets the user cancel the progress dialog when the upload takes long
    private void TimeoutDetector(){
        // Each call replaces the previous handler reference, so onDestroyView clears callbacks
        // only on the latest handler. Creating it with the main looper makes this safe to call
        // from the upload thread.
        TDHandler = new Handler(Looper.getMainLooper());
        TDHandler.postDelayed(() -> {
            // The dialog is changed only if the upload is still running at 30000 ms.
            if(UploadingPhoto){
                SM.NPGSDialog.setTitleText(getString(R.string.ACC_Hint_UploadPicStill));
                SM.NPGSDialog.setCancelText(getString(R.string.CM_Cancel));
                // Cancel only closes the dialog through SProgressDialog(); the upload thread keeps
                // running, and its finally block calls SProgressDialog() again.
                SM.NPGSDialog.setCancelClickListener((sDialog) -> {
                    SM.SProgressDialog();
                });
            }
        },30000);// if upload still executing after 30 seconds
    }

    /**
     * Writes "Title" and "GoURL" into the object returned by Act.GetIntentJOB, then switches to
     * the PDF page. Any failure while putting the values shows a toast instead of changing the
     * page.
     */
    private void GoBrowsePDF(String title,String url){
        try{
            JSONObject jsonObject = Act.GetIntentJOB();
            jsonObject.put("Title",title);
            jsonObject.put("GoURL",url);
            Act.ChangePage(R.layout.fragment_pdf);
        }catch (Exception e){
            SM.UIToast(R.string.CM_Error_ProcessData);
        }
    }
}
