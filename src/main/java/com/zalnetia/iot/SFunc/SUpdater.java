/*
 * Checks this app's version against a remote server and, when a newer build exists, leads the user
 * to update either by downloading and installing an APK or by opening the store page. The
 * constructor first clears earlier update downloads. VersionChecker then runs a background socket
 * exchange whose JSON reply can close the activity or open ProgramVersionTooOldDialog. On the
 * download path, CompleteReceiver is registered before the request is enqueued. A polling thread
 * then drives progress through SM, and the receiver launches the installer when the matching
 * download completes. DM and DownloadId link the enqueue to both the poller and the receiver.
 */
package com.zalnetia.iot.SFunc;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.zalnetia.iot.CBMain;

import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;

import org.json.JSONObject;

public class SUpdater {

    private final String AuthIP;

    /**
     * FolderName and ApkName together give the download target CloudBridging/APK/CBP2P.apk in
     * public external storage, and AutoDeleteUpdateAPK removes that same APK folder.
     */
    private static final String FolderName = "CloudBridging";
    private static final String ApkName = "CBP2P";
    private DownloadManager DM;
    /**
     * Holds the id returned by enqueue; CompleteReceiver ignores broadcasts carrying any other id.
     */
    private long DownloadId;
    /**
     * Starts at 0, so the first VersionChecker call always passes the throttle.
     */
    private long PreCheckVersionMillis;
    private CompleteReceiver completeReceiver;
    /**
     * Static, so only one progress-polling thread runs across all instances; that thread sets it
     * back to false when it ends.
     */
    private static boolean DownloadListenerProcessing;

    private CBMain Act;
    private SMethods SM;
    private AlertDialog.Builder PVTOD;
    /**
     * Static, so repeated back presses do not stack another exit dialog while one is showing.
     */
    private static Dialog CED;

    public SUpdater(CBMain Act){
        AuthIP = "update-server.example";
        this.Act = Act;
        this.SM = new SMethods(Act);
        // Runs at construction, so an APK left by an earlier update is removed before any new
        // check.
        AutoDeleteUpdateAPK();
    }

    public void VersionChecker(){
        // Ignores calls within 10 seconds of the last accepted one; e.g. a call 5000 ms later does
        // nothing, while one 12000 ms later starts a new thread.
        if(System.currentTimeMillis() - PreCheckVersionMillis > 10000){
            PreCheckVersionMillis = System.currentTimeMillis();
            new Thread(){
                @Override
                public void run() {
                    // Retries every two minutes until the server has answered once
                    boolean b = true;
                    // b is cleared at the start of each pass and set again only in the catch, so a
                    // failed connect, timeout, bad reply or missing JSON key repeats the attempt;
                    // the finally sleep runs after every pass, including a successful one, before
                    // the loop test.
                    while(b){
                        b = false;
                        Socket Socket = null;
                        ObjectOutputStream OOS;
                        ObjectInputStream OIS;
                        try{
                            Socket = new Socket(AuthIP, 8200);
                            // Reads block for at most 20 seconds; a silent server then throws and
                            // the attempt is retried.
                            Socket.setSoTimeout(20000);
                            OOS = new ObjectOutputStream(Socket.getOutputStream());
                            JSONObject JO = new JSONObject();
                            JO.put("ClientVersion", String.valueOf(85));
                            JO.put("Device", Build.DEVICE);
                            JO.put("Model", Build.MODEL);
                            JO.put("Product", Build.PRODUCT);
                            JO.put("Brand", Build.BRAND);
                            // The request is one serialized Object array holding the package name
                            // and the device JSON text.
                            OOS.writeObject(new Object[]{Act.getPackageName(), JO.toString()});
                            OIS = new ObjectInputStream(Socket.getInputStream()) {
                                @Override
                                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                                    // Allows only String during deserialization, so the reply must
                                    // be a single serialized String; any other class throws
                                    // InvalidClassException and takes the retry path.
                                    if (!String.class.getName().equals(desc.getName()))
                                        throw new InvalidClassException(desc.getName(), "Unexpected class in version reply");
                                    return super.resolveClass(desc);
                                }

                                @Override
                                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                                    // Proxy classes are refused in every case, which also sends
                                    // the attempt to the retry path.
                                    throw new InvalidClassException("Unexpected proxy class in version reply");
                                }
                            };
                            JO = new JSONObject((String) OIS.readObject());
                            // getBoolean, getInt and getString throw when a key is missing or has
                            // the wrong type, which also triggers a retry.
                            boolean IsAuth = JO.getBoolean("isAuth");
                            int APPVersion = JO.getInt("APPVersion");
                            String APKUrl = JO.getString("APKUrl");
                            // A false isAuth closes the activity; otherwise the dialog appears
                            // only when the server version exceeds the 85 sent as ClientVersion,
                            // e.g. 86 shows it and 85 does nothing.
                            if(!IsAuth){
                                Act.finish();
                            } else {
                                if (85 < APPVersion)
                                    ProgramVersionTooOldDialog(APKUrl);
                            }
                            OIS.close();
                            Socket.close();
                        } catch (Exception e) {
                            b = true;
                        } finally {
                            // Closes the socket again here, so it is released even when an
                            // exception skipped the close above.
                            if (Socket != null) {
                                try {
                                    Socket.close();
                                } catch (IOException e) {}
                            }
                            try {
                                sleep(120000);
                            } catch (InterruptedException e) {}
                        }
                    } //while
                }
            }.start();
        }
    }

    private void ProgramVersionTooOldDialog(final String APKUrl){
        // Posted to the UI thread because VersionChecker calls this from its worker thread.
        Act.runOnUiThread(() -> {
            try{
                PVTOD = new AlertDialog.Builder(Act);
                PVTOD.setTitle("\u7a0b\u5f0f\u7248\u672c\u904e\u820a");
                PVTOD.setMessage("\u66f4\u65b0\u7a0b\u5f0f?");
                PVTOD.setPositiveButton("\u66f4\u65b0", (dialog, which) -> {
                    // Package names containing cn download the APK directly; all others go to the
                    // store listing.
                    if(Act.getPackageName().contains("cn"))
                        ProgramUpdater(APKUrl);
                    else
                        GoPlayUpdate();
                });
                PVTOD.setNegativeButton("\u96e2\u958b", (dialog, which) -> Act.finish());
                PVTOD.setCancelable(false);
                PVTOD.show();
            } catch (Exception e) {}
        });
    }

    private void GoPlayUpdate(){
        String PkgName = Act.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + PkgName));
        Act.startActivity(intent);
        Act.finish();
    }

    @SuppressWarnings("deprecation")
    private void ProgramUpdater(final String APKUrl) {
        try {
            String sdCardStatus = Environment.getExternalStorageState();
            // Does nothing unless external storage is mounted, since the destination lies in the
            // public external directory.
            if (sdCardStatus.equals(Environment.MEDIA_MOUNTED)) {
                // The receiver is registered before enqueue, so a completion broadcast for this
                // download cannot precede it.
                RegisterCompleteReceiver();
                DM = (DownloadManager) Act.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(APKUrl);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setDestinationInExternalPublicDir(FolderName + "/APK", ApkName + ".apk");
                DownloadId = DM.enqueue(request);
                SProgressDialogForDownload(true, "\u7a0b\u5f0f\u4e0b\u8f09\u4e2d...");
                DownloadProcessListener(DownloadId);
            }
        } catch (Exception e) {
            SM.UIToast("\u66f4\u65b0\u767c\u751f\u932f\u8aa4");
            SM.DebugToast("ProgramUpdater\n" + e.getMessage());
        }
    }

    private void DownloadProcessListener(final long Id){
        // Skips starting a poller when the static flag shows one is already running.
        if(!DownloadListenerProcessing){
            DownloadListenerProcessing = true;
            new Thread(){
                public void run() {
                    int Status = -1;
                    // Stops on success, pause, failure or status 0; 0 is the value
                    // getBytesAndStatus leaves when the query finds no row. Pending and running
                    // keep the loop going.
                    while(Status != DownloadManager.STATUS_SUCCESSFUL && Status != DownloadManager.STATUS_PAUSED
                            && Status != DownloadManager.STATUS_FAILED && Status != 0){
                        try {
                            int[] BS = getBytesAndStatus(Id);
                            Status = BS[2];
                            if(Status == DownloadManager.STATUS_PENDING){
                                SM.SProgressDialog(true, "\u9023\u7dda\u4e2d... ");
                            } else if(Status == DownloadManager.STATUS_RUNNING && BS[0] > 0 && BS[1] > 0){
                                // E.g. 512 of 2048 bytes gives 0.25 * 100 = 25 percent.
                                int Percent = (int)((float)BS[0] / (float)BS[1] * 100.0f);
                                SM.SProgressDialog(true, "\u7a0b\u5f0f\u4e0b\u8f09\u4e2d... " + Percent + "%", 100);
                            } else if(Status == DownloadManager.STATUS_PAUSED){
                                SM.UIToast("\u9023\u7dda\u767c\u751f\u554f\u984c");
                                SM.SProgressDialog(false, "");
                            } else if(Status == DownloadManager.STATUS_SUCCESSFUL){
                                SM.UIToast("\u4e0b\u8f09\u5b8c\u6210");
                            }
                            sleep(500);
                        } catch (Exception e) {} catch (Throwable e) {
                            DownloadListenerProcessing = false;
                            throw e;
                        }
                    }
                    DownloadListenerProcessing = false;
                }
            }.start();
        }
    }

    /**
     * Returns {bytes so far, total bytes, status}; the defaults -1, -1, 0 remain when no row
     * matches the id.
     */
    private int[] getBytesAndStatus(long DownloadId) {
        int[] Result = new int[3];
        Result[0] = -1;
        Result[1] = -1;
        Result[2] = 0;
        Cursor c = null;
        try {
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(DownloadId);
            c = DM.query(query);
            if (c != null && c.moveToFirst()) {
                Result[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                Result[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                Result[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            // The cursor is closed even if a column lookup throws, and that exception then reaches
            // the poller's catch.
            if (c != null) {
                c.close();
            }
        }
        return Result;
    }

    private void RegisterCompleteReceiver() {
        completeReceiver = new CompleteReceiver();
        Act.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void UnRegisterCompleteReceiver(){
        try{
            if(completeReceiver != null){
                Act.unregisterReceiver(completeReceiver);
                completeReceiver = null;
            }
        } catch (Exception e){}
    }

    private void AutoDeleteUpdateAPK(){
        String sdCardStatus;
        try{
            sdCardStatus = Environment.getExternalStorageState();
            if(sdCardStatus.equals(Environment.MEDIA_MOUNTED)) {
                File Root = Environment.getExternalStorageDirectory();
                // Builds the same path ProgramUpdater writes to, under the external storage root.
                String DirName = Root.getPath() + File.separator + FolderName + "/APK";
                File Dir = new File(DirName);
                if(Dir.exists()){
                    File[] files = Dir.listFiles();
                    // Files are removed first because File.delete only removes an empty directory.
                    for(File f : files)
                        f.delete();
                    Dir.delete();
                }
            }
        } catch (Exception e) { SM.DebugToast("AutoDeleteUpdateAPK\n" + e.getMessage()); }
    }

    private void SProgressDialogForDownload(final boolean Show, final String Msg){
        try {
            Act.runOnUiThread(() -> {
                SM.SProgressDialog(Show, Msg);
                if(Show){
                    if(SM.NPGSDialog != null)
                        SM.NPGSDialog.setOnKeyListener((dialog, keyCode, event) -> {
                        // Intercepts the back key on the progress dialog to ask before leaving;
                        // returning true consumes the event, so the dialog stays open.
                        if(keyCode == KeyEvent.KEYCODE_BACK){
                            ConfirmExit("\u4e0b\u8f09\u672a\u5b8c\u6210");
                            return true;
                        }
                        return false;
                    });
                }
            });
        } catch (Exception e) {}
    }

    private void ConfirmExit(String Title) {
        // Shows a new dialog only when none exists or the last one was dismissed; confirming
        // finishes the activity, and the null negative listener just dismisses.
        if(CED == null || !CED.isShowing()){
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(Act);
            builder.setTitle(Title);
            builder.setMessage("\u78ba\u5b9a\u8981\u96e2\u958b?");
            builder.setPositiveButton("\u662f", (dialog, which) -> Act.finish());
            builder.setNegativeButton("\u5426", null);
            CED = builder.show();
        }
    }

    private class CompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                long Id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Broadcasts for other downloads are ignored, including ones without the extra,
                // which yield -1.
                if (DownloadId == Id) {
                    SProgressDialogForDownload(false, "\u7a0b\u5f0f\u4e0b\u8f09\u4e2d...");
                    // Unregistered on the first matching broadcast, so a later download relies on
                    // ProgramUpdater registering a receiver again.
                    UnRegisterCompleteReceiver();
                    String uriString;
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(Id);
                    try (Cursor c = DM.query(query)) {
                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (DownloadManager.STATUS_SUCCESSFUL == status) {
                            uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            // COLUMN_LOCAL_URI holds a file URI, so its path locates the APK on
                            // disk.
                            File apkFile = new File(Uri.parse(uriString).getPath());
                            if (apkFile.exists()) {
                                Intent install;
                                // From Android N onward, a file URI cannot be handed to another
                                // app, so a FileProvider content URI with read permission is used;
                                // older versions pass the file URI directly.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                    Uri apkUri = FileProvider.getUriForFile(Act, "com.zalnetia.iot.fileprovider", apkFile);
                                    install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                    install.setData(apkUri);
                                    Act.startActivity(install);
                                } else {
                                    install = new Intent(Intent.ACTION_VIEW);
                                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                                    Act.startActivity(install);
                                }
                            } else
                                SM.UIToast("\u4e0b\u8f09\u5931\u6557");
                        } else
                            SM.UIToast("\u4e0b\u8f09\u5931\u6557");
                    }
                    }
                }
            } catch (Exception e) {
                SM.UIToast("\u547c\u53eb\u5b89\u88dd\u5931\u6557");
            } finally {
                // Runs after every broadcast, matching or not, passing false to
                // SM.SProgressDialog.
                SM.SProgressDialog(false, "");
            }
        }
    }
}
