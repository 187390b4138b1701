/*
 * Drives an app update: it downloads a file, runs a patch step on it and shows Android dialogs for
 * progress, network loss, errors and install. The constructor registers a connectivity receiver
 * and builds a FileDownloader on a worker thread, then posts message 14 to the caller's handler.
 * download() belongs after that, since it starts nothing while loader is null. Downloader
 * callbacks post codes to a main-looper handler: 12 updates progress, 11 shows the error dialog,
 * and 10 runs the patch on another thread, which posts 1 to install or -2 to show the error
 * dialog. Success and failure are both reported through Repoter, timed from mStartTime.
 */
package com.renvanex.libuniverse.appUpdate.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.renvanex.libuniverse.appUpdate.apkpath.ApkUtils;
import com.renvanex.libuniverse.appUpdate.download.DownloadListener;
import com.renvanex.libuniverse.appUpdate.download.FileDownloader;

import java.io.File;
import java.util.ArrayList;

public class DownloadActivity {
    private static final String TAG = "DownloadActivity";
    private Context context = null;
    private FileDownloader loader = null;
    /**
     * Downloaded size the loader reported right after it was built; the progress and size figures
     * subtract it so they count only bytes gained since then.
     */
    private int hadDownLoadSize = 0;
    private ProgressDialog progressDialog = null;
    private UpdateListener eventListener = null;
    /**
     * Non-null while a network-loss dialog counts as shown; the receiver checks it to show at most
     * one such dialog until the network comes back.
     */
    private AlertDialog networkDialog = null;
    private String downloadVersion = null;
    /**
     * Each report sends the current time minus this value as its total time.
     */
    private long mStartTime;
    /**
     * Passed unchanged as the api time of every report.
     */
    private long mApiTime;

    public DownloadActivity(Context context, final ArrayList<String> downUrl, final String version, final File savePath, final Handler UpdateUtilsHandler, UpdateListener eventListener,long startTime,long apiTime) {
        this.context = context;
        this.eventListener = eventListener;
        downloadVersion = version;
        mStartTime = startTime;
        mApiTime = apiTime;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Unregistered only when message 10 arrives, so the receiver stays active through error
        // paths.
        this.context.registerReceiver(mReceiver, filter);

        // Until this thread finishes, loader stays null, so download() starts nothing and the size
        // getters return -1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    loader = new FileDownloader(DownloadActivity.this.context, downUrl, savePath, listern, version);
                    if (loader != null) {
                        // Snapshot used as the offset for every later progress figure.
                        hadDownLoadSize = loader.getDownLoadSize();
                        Message message = new Message();
                        // Code 14 tells the caller's handler that the downloader is ready and
                        // download() can be called.
                        message.what = 14;
                        UpdateUtilsHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // Any failure while building the downloader goes to the exit dialog as code
                    // -2; the empty message makes the status default to -2.
                    handler.sendEmptyMessage(-2);
                }
            }
        }).start();
    }

    /**
     * Keeps the dialog in networkDialog. The positive button only dismisses it, and the negative
     * one opens the system settings screen.
     */
    private void showAlertDialog() {
        networkDialog = new AlertDialog.Builder(context).setMessage(
                "网络异常，请检查网络是否正常?").setCancelable(false).setPositiveButton("取消", null)
                .setNegativeButton("设置", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent("android.settings.SETTINGS");
                        context.startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * The dialog cannot be cancelled, and its only button ends the process with System.exit(0).
     */
    private void showAlertDialog(String message) {
        new AlertDialog.Builder(context).setMessage(message).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        }).show();
    }

    /**
     * The prompt reopens itself after each tap. The button tells the listener, launches the
     * installer for path and then shows the same dialog again, so the prompt keeps coming back.
     */
    private void showInstallAlertDialog(final String path) {
        new AlertDialog
                .Builder(context).setMessage("全新版本下载完成,即刻体验!").setCancelable(false).setPositiveButton("安装", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (eventListener != null) {
                    eventListener.onButtonClick(0);
                }
                ApkUtils.installApk(context, path);
                showInstallAlertDialog(path);
            }
        }).show();
    }

    /**
     * The label starts at zero of the total, with the unit set by getFileSize: 3,145,728 gives
     * 0.00M/3.00M, 2,048 gives 0.00K/2.00K, smaller sizes show plain bytes, and a null loader
     * shows 0B/-1B.
     */
    private void showProgress() {
        String progressStr;
            if (getFileSize() >= 1024 * 1024)
                progressStr = String.format("%.2fM/%.2fM", 0.0, getFileSize() * 1.0 / (1024 * 1024));
            else if (getFileSize() >= 1024)
                progressStr = String.format("%.2fK/%.2fK", 0.0, getFileSize() * 1.0 / 1024);
            else
                progressStr = String.format("%dB/%dB", 0, getFileSize());
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setMessage(progressStr);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setProgress(0);
            progressDialog.setMessage(progressStr);
    }

    /**
     * Shows the dialog on the calling thread and runs the transfer on a new thread. If the
     * downloader is not built yet, the dialog appears but nothing downloads.
     */
    public void download() {
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loader != null) loader.startDownload();
                } catch (Exception e) {
                    // Transfer exceptions are routed as error -1 through the same listener, so
                    // they reach both the error dialog and the report.
                    listern.onError(-1, e.toString());
                }
            }
        }).start();
    }

    /**
     * While the current count is above the snapshot, this returns the bytes gained; otherwise it
     * returns the raw count. A snapshot of 500 and a count of 700 give 200.
     */
    public int getDownLoadSize() {
        if (loader == null) return -1;
        return loader.getDownLoadSize() > hadDownLoadSize ? loader.getDownLoadSize() - hadDownLoadSize : loader.getDownLoadSize();
    }

    /**
     * Returns the size beyond the snapshot, or 1 when the total is not above it, so once loader
     * exists the result is never zero or negative. A total of 1,500 with 500 in the snapshot gives
     * 1,000.
     */
    public int getFileSize() {
        if (loader == null) return -1;
        return loader.getFileSize() > hadDownLoadSize ? loader.getFileSize() - hadDownLoadSize : 1;
    }

    /**
     * Each callback only posts a message to handler, so all dialog work runs on the main looper.
     */
    private DownloadListener listern = new DownloadListener() {
        @Override
        public void onError(int errCode, String msg) {
            Log.i(TAG, "onError errCode = " + errCode + " message = " + msg);
            if (handler != null) {
                Message message = new Message();
                message.what = 11;
                message.getData().putString("msg", msg);
                handler.sendMessage(message);
            }
            // Reports failure (status 0) with the downloader's error code, the elapsed time, the
            // api time and the loader's total time.
            Repoter.getInstance().report(0,errCode,msg,System.currentTimeMillis() - mStartTime,mApiTime,loader.getTotalTime());
        }

        @Override
        public void onProgress(int finishedSize, int size) {
            if (handler != null) {
                Message message = new Message();
                message.what = 12;
                // Both figures are offset by the snapshot and then increased by one. With a
                // snapshot of 500, 700 finished of 1,500 posts 201 of 1,001.
                message.getData().putInt("downloadSize", finishedSize - hadDownLoadSize + 1);
                message.getData().putInt("totalSize", size - hadDownLoadSize + 1);
                handler.sendMessage(message);
            }
        }

        @Override
        public void onSuccess() {
            Log.i(TAG, "onSuccess");
            if (handler != null) {
                Message message = new Message();
                message.what = 10;
                handler.sendMessage(message);
            }
        }
    };

    /**
     * Watches connectivity during the download. A new dialog is shown only while none is marked as
     * shown.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d("mark", "网络状态已经改变");
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    Log.d("mark", "当前网络可用");
                    // Only drops the reference; a dialog already on screen stays until the user
                    // closes it, and the next outage can show a new one.
                    networkDialog = null;
                } else {
                    if (networkDialog == null)
                        showAlertDialog();
                    Log.e("mark", "没有可用网络");
                }
            }
        }
    };


    /**
     * Bound to the main looper, so the dialogs and listener calls below run on the UI thread even
     * when a worker posted the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The patch succeeded: the listener is told, the bar is filled, success is
                // reported, the installer is launched and the install prompt is shown.
                case 1:
                    int status = msg.getData().getInt("status", 1);
                    if (eventListener != null) {
                        eventListener.onButtonClick(0);
                        eventListener.onPatchApkStatus(downloadVersion, status);
                    }
                    if (progressDialog != null) {
                        int totalSize = getFileSize();
                        // Both sizes come from getFileSize, so the label shows the total over
                        // itself and the bar reaches 100.
                        int downloadSize = getFileSize();
                        double temp = (downloadSize * 1.0) / (totalSize * 1.0);
                        int progress = (int) (temp * 100);
                        String progressStr;
                        if (totalSize >= 1024 * 1024)
                            progressStr = String.format("%.2fM/%.2fM", downloadSize * 1.0 / (1024 * 1024), totalSize * 1.0 / (1024 * 1024));
                        else if (totalSize >= 1024)
                            progressStr = String.format("%.2fK/%.2fK", downloadSize * 1.0 / 1024, totalSize * 1.0 / 1024);
                        else
                            progressStr = String.format("%dB/%dB", downloadSize, totalSize);
    
                        progressDialog.setMessage(progressStr);
                        progressDialog.setProgress(progress);
                    }
                    Repoter.getInstance().report(1,0,"success",System.currentTimeMillis() - mStartTime,mApiTime,loader.getTotalTime());
                    ApkUtils.installApk(context,ApkUtils.getApkPath(context));
                    showInstallAlertDialog(ApkUtils.getApkPath(context));
                    break;
                // The download finished: the app stops watching the network and runs the patch
                // step on a worker thread, which answers with code 1 or -2.
                case 10:
                    if (mReceiver != null) {
                        context.unregisterReceiver(mReceiver);
                        mReceiver = null;
                    }

                    if (loader != null && loader.getSaveFile() != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Stores one int per version under HadPatchFile. A stored 1
                                    // marks that version as already patched, so a repeat run skips
                                    // ApkUtils.apkpath; the default -4 means no entry and forces
                                    // an attempt.
                                    SharedPreferences preferences = context.getSharedPreferences("HadPatchFile", Context.MODE_PRIVATE);
                                    int hadMerged = preferences.getInt(downloadVersion, -4);
                                    if (hadMerged != 1) {
                                        // Results other than 1 are stored too, and because they
                                        // are not 1 the next run tries again.
                                        hadMerged = ApkUtils.apkpath(context, ApkUtils.getApkPath(context), loader.getSaveFile().getAbsolutePath());
                                        SharedPreferences.Editor edit = preferences.edit();
                                        edit.putInt(downloadVersion, hadMerged);
                                        edit.commit();
                                    }
                                    if (hadMerged == 1) {
                                        Message message = new Message();
                                        message.what = 1;
                                        message.getData().putInt("status", hadMerged);
                                        handler.sendMessage(message);
                                    } else {
                                        Message message = new Message();
                                        message.what = -2;
                                        message.getData().putInt("status", hadMerged);
                                        handler.sendMessage(message);
                                        // A failed patch reports error code 6, with the returned
                                        // status in the message.
                                        Repoter.getInstance().report(0,6,"status = " + hadMerged,System.currentTimeMillis() - mStartTime,mApiTime,loader.getTotalTime());
                                    }
                                } catch (Exception e) {
                                    // An exception in the patch step also posts -2 with status -2
                                    // and reports code 6 with the exception text.
                                    Message message = new Message();
                                    message.what = -2;
                                    message.getData().putInt("status", -2);
                                    Repoter.getInstance().report(0,6,e.getMessage(),System.currentTimeMillis() - mStartTime,mApiTime,loader.getTotalTime());
                                    handler.sendMessage(message);
                                }
                            }
                        }).start();
                        break;
                    }
                    // no downloaded file: fall through to the error dialog
                case 11:
                // Code 11 shows the exit dialog directly; code -2 first passes its status to the
                // listener.
                case -2:
                    if (msg.what == -2) {
                        status = msg.getData().getInt("status", -2);
                        if (eventListener != null) {
                            eventListener.onPatchApkStatus(downloadVersion, status);
                        }
                    }
                    showAlertDialog("诶呀,下载过程中遇到了点小问题, 请退出应用重新下载.");
                    break;
                case 12:
                    int downloadSize = msg.getData().getInt("downloadSize");
                    int totalSize = msg.getData().getInt("totalSize");
                    // the shown size leaves out 1% of the total
                    double reserved = totalSize * 0.01;
                    // Example: 1,000,000 done of 2,000,000 holds back 20,000, so 980,000 is shown,
                    // which is 49% and 0.93M/1.91M. A finished download stops at 99%, and only the
                    // patch-success case sets 100.
                    double shownSize = downloadSize * 1.0 >= reserved ? downloadSize * 1.0 - reserved : 0.0;
                    double temp = shownSize / (totalSize * 1.0);
                    int p = (int) (temp * 100);
                    String progressStr;
                    if (totalSize >= 1024 * 1024)
                        progressStr = String.format("%.2fM/%.2fM", shownSize / (1024 * 1024), totalSize * 1.0 / (1024 * 1024));
                    else if (totalSize >= 1024)
                        progressStr = String.format("%.2fK/%.2fK", shownSize / 1024, totalSize * 1.0 / 1024);
                    else
                        progressStr = String.format("%dB/%dB", (int) shownSize, totalSize);
                    if (progressDialog != null) {
                        progressDialog.setMessage(progressStr);
                        progressDialog.setProgress(p);
                    }
                    break;
            }
        }
    };
}
