/*
 * Self-update support for the main activity. fetchUpdateInfo GETs the update API and turns its
 * answer into update info JSON, and getVersionCode reads the installed version code. Three dialog
 * steps lead from a finished download to the system installer: promptInstall offers the downloaded
 * APK, installApk checks the install-unknown-apps grant and launches the installer through a
 * FileProvider content URI, and showUpdateFailure is where installApk falls back when the launch
 * fails. The static forceUpdate flag is read by both dialogs built here; when it is set, they lose
 * their dismiss button and cannot be cancelled.
 */
package util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.calrovo.gallabex.MainActivity;
import com.calrovo.gallabex.update.DownloadClickListener;
import com.calrovo.gallabex.update.LinkClickListener;
import com.calrovo.gallabex.update.UnknownSourcesClickListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Self-update steps shared by the update tasks: the API request, the dialogs and the installer. */
public final class UpdateHelper {
    private static final String TAG = "UpdateChecker";

    /** Set from the update info; a forced update offers no way to put it off. */
    public static volatile boolean forceUpdate = false;

    private UpdateHelper() {}

    /**
     * GETs the update API. Returns the update info JSON (the "data" object of the vendor's
     * {code, msg, data} answer), or null when there is none or the request fails.
     */
    public static String fetchUpdateInfo(String url) {
        // conn is declared outside the try so the finally block can disconnect it on every path,
        // including the early return on a non-200 status and any thrown error.
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting waits at most 10 s and each read at most 15 s; a timeout throws and ends
            // in the catch block with a null result.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/json");
            // Any status other than 200 yields null before the body is read.
            if (conn.getResponseCode() != 200) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            String body = out.toString(StandardCharsets.UTF_8.name());
            JsonElement root = JsonParser.parseString(body);
            // An object with a "code" key is taken as the wrapped form, and only its "data" is
            // returned; any other parsed JSON, such as a bare info object, is returned unchanged
            // as the whole body.
            if (root.isJsonObject() && root.getAsJsonObject().has("code")) {
                JsonObject envelope = root.getAsJsonObject();
                JsonElement data = envelope.get("data");
                // Example: {"code":1,"data":{...}} returns the data object's JSON, while "code":0,
                // a missing data, or a data that is an array or a string gives null. A code that
                // is not a number makes getAsInt throw, and the catch turns that into null as
                // well.
                boolean ok = envelope.get("code").getAsInt() == 1 && data != null && data.isJsonObject();
                return ok ? data.toString() : null;
            }
            return body;
        } catch (Throwable e) {
            Log.w(TAG, "update info request failed: " + e.getMessage());
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    public static int getVersionCode(Context context) {
        try {
            // versionCode is the int field of PackageInfo; a failed package lookup gives 0 instead
            // of an exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Offers to install an APK that is already downloaded. */
    public static void promptInstall(MainActivity activity, File apkFile) {
        AlertDialog.Builder b = new AlertDialog.Builder(activity)
                .setTitle("版本更新")
                .setMessage("新版本已下载完成，是否立即安装？")
                .setPositiveButton("立即安装", new DownloadClickListener(activity, apkFile, 1));
        // Under a forced update the dialog has only the install button and ignores back presses
        // and outside taps, so the user cannot dismiss it.
        if (!forceUpdate) b.setNegativeButton("暂不更新", null);
        b.setCancelable(!forceUpdate);
        b.show();
    }

    /** Hands the APK to the system installer, first asking for the unknown-sources grant if needed. */
    public static void installApk(MainActivity activity, File apkFile, String downloadUrl) {
        // From API 26 on, the app needs the user's install-unknown-apps grant. Without it, a
        // non-cancelable dialog is shown instead, both of its buttons carry the download URL, and
        // nothing is installed on this call.
        if (Build.VERSION.SDK_INT >= 26 && !activity.getPackageManager().canRequestPackageInstalls()) {
            new AlertDialog.Builder(activity)
                    .setTitle("需要安装权限")
                    .setMessage("请允许本应用安装未知来源应用后再更新")
                    .setPositiveButton("去设置", new UnknownSourcesClickListener(activity, downloadUrl, 0))
                    .setNegativeButton("取消", new UnknownSourcesClickListener(activity, downloadUrl, 1))
                    .setCancelable(false)
                    .show();
            return;
        }
        try {
            // The authority is the package name plus ".fileprovider". It has to match a provider
            // declared for the app, or getUriForFile throws and the failure dialog appears.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apkFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The read grant lets the installer open the content URI, and NEW_TASK starts it in
            // its own task.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Throwable e) {
            Log.e(TAG, "启动安装失败", e);
            // A failed launch ends in the failure dialog with the download link, so the user can
            // still install by hand.
            showUpdateFailure(activity, downloadUrl, "无法启动安装程序");
        }
    }

    /** Tells that the update failed and, when there is a download link, offers to open or copy it. */
    public static void showUpdateFailure(MainActivity activity, String downloadUrl, String message) {
        // A null message falls back to a generic text.
        String text = message != null ? message : "自动更新未完成";
        AlertDialog.Builder b = new AlertDialog.Builder(activity).setTitle("更新失败");
        // With a null or empty URL the dialog carries only the text. Otherwise the URL is appended
        // and two buttons are added, with LinkClickListener kinds 0 and 1.
        if (TextUtils.isEmpty(downloadUrl)) {
            b.setMessage(text);
        } else {
            b.setMessage(text + "\n\n可手动下载安装：\n" + downloadUrl)
                    .setPositiveButton("打开链接", new LinkClickListener(activity, downloadUrl, 0))
                    .setNeutralButton("复制链接", new LinkClickListener(activity, downloadUrl, 1));
        }
        // As in promptInstall, a forced update leaves no close button and no way to cancel.
        if (!forceUpdate) b.setNegativeButton("关闭", null);
        b.setCancelable(!forceUpdate);
        b.show();
    }
}
