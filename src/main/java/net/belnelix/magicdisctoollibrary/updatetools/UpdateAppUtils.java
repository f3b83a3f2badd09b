/*
 * Compares the installed app's version with values given for the server. When there is a newer
 * version it asks the user, downloads the package to a cache folder and opens the system installer
 * on it. A caller gets an instance from from, sets fields through the chained setters, then calls
 * update, because the dialog and the download read the fields only then. The download is handed to
 * LiteGoTool.cachedExecute, and progress, the install intent and failure dialogs are posted back
 * through MDApplication's handler. isForce makes the prompt uncancelable and turns a cancel or a
 * failed download into AppManager's appExit.
 */
package net.belnelix.magicdisctoollibrary.updatetools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.tools.AppManager;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.tools.LiteGoTool;

/**
 * 应用更新：和服务端版本比较，有新版本时提示，确定后下载安装包并打开安装界面
 */
public class UpdateAppUtils {

    /**
     * 按版本名称比较（不同即更新）
     */
    public static final int CHECK_BY_VERSION_NAME = 1001;
    /**
     * 按版本号比较（大于即更新）
     */
    public static final int CHECK_BY_VERSION_CODE = 1002;

    /**
     * Used for package info, every dialog and starting the installer, throughout the update flow.
     */
    private final Activity activity;
    private int serverVersionCode;
    private String serverVersionName;
    /**
     * Versions are compared by code when checkBy is never called.
     */
    private int checkBy = CHECK_BY_VERSION_CODE;
    /**
     * URL the package is fetched from; downloadApk opens it as given.
     */
    private String apkPath;
    private String tipContent;
    /**
     * Name of the saved package file inside the download folder; a null name makes the File
     * constructor in download throw.
     */
    private String fileName;
    private boolean isForce;
    private boolean showNewestTip;

    private UpdateAppUtils(Activity activity) {
        this.activity = activity;
    }

    public static UpdateAppUtils from(Activity activity) {
        return new UpdateAppUtils(activity);
    }

    public UpdateAppUtils serverVersionCode(int serverVersionCode) {
        this.serverVersionCode = serverVersionCode;
        return this;
    }

    public UpdateAppUtils serverVersionName(String serverVersionName) {
        this.serverVersionName = serverVersionName;
        return this;
    }

    /**
     * Any value other than CHECK_BY_VERSION_NAME compares by version code.
     */
    public UpdateAppUtils checkBy(int checkBy) {
        this.checkBy = checkBy;
        return this;
    }

    public UpdateAppUtils apkPath(String apkPath) {
        this.apkPath = apkPath;
        return this;
    }

    public UpdateAppUtils setTipContent(String tipContent) {
        this.tipContent = tipContent;
        return this;
    }

    public UpdateAppUtils setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /**
     * 强制更新：提示不能关闭，取消即退出应用
     */
    public UpdateAppUtils isForce(boolean isForce) {
        this.isForce = isForce;
        return this;
    }

    /**
     * 没有新版本时也提示
     */
    public UpdateAppUtils iShowNewestTip(boolean showNewestTip) {
        this.showNewestTip = showNewestTip;
        return this;
    }

    public void update() {
        PackageInfo info;
        try {
            info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // By name, any difference counts, and a null server name never prompts. By code, only a
        // larger number counts: server 12 against installed 11 prompts, 11 against 11 does not.
        boolean hasNew = checkBy == CHECK_BY_VERSION_NAME
                ? serverVersionName != null && !serverVersionName.equals(info.versionName)
                : serverVersionCode > info.versionCode;
        if (!hasNew) {
            if (showNewestTip) {
                KTools.showDialog(activity, KTools.getStr8Res(activity, R.string.curr_is_last_ver));
            }
            return;
        }
        // A finishing activity gets no prompt; the newest-version tip above is still shown before
        // this check.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(serverVersionName)
                .setMessage(tipContent)
                .setCancelable(!isForce)
                .setPositiveButton(KTools.getStr8Res(activity, R.string.ok_text_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download();
                    }
                })
                .setNegativeButton(KTools.getStr8Res(activity, R.string.cancel_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel exits the app on a forced update; otherwise the dialog just
                        // closes.
                        if (isForce) {
                            AppManager.getAppManager().appExit(activity);
                        }
                    }
                })
                .show();
    }

    /**
     * 下载到外部缓存的 download 目录，显示进度，完成后打开安装界面
     */
    private void download() {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(KTools.getStr8Res(activity, R.string.downloading_text));
        // Uncancelable, with a scale of 0 to 100 to match the percent computed in downloadApk.
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.show();

        // Falls back to internal cache when getExternalCacheDir returns null, for example when
        // external storage is not available.
        File cacheDir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        final File apkFile = new File(new File(cacheDir, "download"), fileName);
        LiteGoTool.cachedExecute(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadApk(apkFile, progressDialog);
                    // Reached only after downloadApk returned without throwing, so the copy loop
                    // read the stream to its end.
                    MDApplication.getAPPHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The package-archive MIME type routes this view intent on a file URI
                            // to the installer.
                            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    });
                } catch (IOException e) {
                    // Any IOException ends here: from connecting, from a non-200 status or from
                    // the copy. Both branches dismiss the progress dialog on the handler first.
                    e.printStackTrace();
                    MDApplication.getAPPHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            // After a failed forced update the only button exits the app;
                            // otherwise a plain dialog reports the failure.
                            if (isForce) {
                                new AlertDialog.Builder(activity)
                                        .setMessage(KTools.getStr8Res(activity, R.string.update_app_download_failed))
                                        .setCancelable(false)
                                        .setPositiveButton(KTools.getStr8Res(activity, R.string.ok_text_text), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                AppManager.getAppManager().appExit(activity);
                                            }
                                        })
                                        .show();
                            } else {
                                KTools.showDialog(activity, KTools.getStr8Res(activity, R.string.update_app_download_failed));
                            }
                        }
                    });
                }
            }
        });
    }

    private void downloadApk(File apkFile, final ProgressDialog progressDialog) throws IOException {
        // A malformed or null apkPath throws MalformedURLException, an IOException, so it follows
        // download's failure path.
        HttpURLConnection conn = (HttpURLConnection) new URL(apkPath).openConnection();
        try {
            // Each limit is 15 seconds, one for connecting and one for every read; a timeout
            // throws SocketTimeoutException, which is also an IOException.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Only 200 counts as success. Any other status raises an IOException carrying the
            // status and the URL.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + ": " + apkPath);
            }
            // getContentLength is -1 when the server sends no length, and the total > 0 check
            // below then turns progress updates off.
            final long total = conn.getContentLength();
            // Creates the download folder on first use; if it cannot be created, FileOutputStream
            // fails when it opens the file.
            if (!apkFile.getParentFile().exists()) {
                apkFile.getParentFile().mkdirs();
            }
            InputStream in = conn.getInputStream();
            // FileOutputStream truncates any earlier file of the same name.
            OutputStream out = new FileOutputStream(apkFile);
            try {
                byte[] buffer = new byte[64 * 1024];
                long done = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        // Multiplies before dividing in long math, so 3,276,800 of 6,553,600 bytes
                        // gives 50. Each posted runnable captures its own final percent.
                        final int percent = (int) (done * 100 / total);
                        MDApplication.getAPPHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setProgress(percent);
                            }
                        });
                    }
                }
            } finally {
                // Closes the output, then the input, even when the loop throws; conn.disconnect in
                // the outer finally runs after both.
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
