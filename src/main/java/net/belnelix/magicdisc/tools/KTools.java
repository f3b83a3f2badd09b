/*
 * Static helpers shared across the screens: string lookup, alert dialogs, two single-instance
 * progress dialogs, toasts, date and size formatting, locale switching, click throttling, Wi-Fi
 * queries and APK icon caching. The dialog helpers skip an activity that is finishing. Each
 * progress dialog lives in a static field, so showing one first dismisses the one before, and
 * dismissing clears the field. That state is static and not synchronized, and Android dialogs must
 * be shown on the main thread, so these helpers belong there too.
 */
package net.belnelix.magicdisc.tools;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import net.belnelix.magicdisc.R;

/**
 * 常用工具：字符串资源、对话框、进度、提示、时间和大小格式、语言、网络等
 */
public class KTools {

    /**
     * 全局唯一的转圈进度
     */
    private static Dialog flowerDialog;
    /**
     * 带文字的进度对话框
     */
    private static ProgressDialog progressDialog;

    /**
     * Every caller of preventDoubleClick shares this value, so a tap on one button also blocks a
     * tap on another within the same second.
     */
    private static long lastClickTime;
    /**
     * preventDoubleClick2 has its own clock, so the two throttles never block each other.
     */
    private static long lastClickTime2;

    private KTools() {
    }

    //=========================== 字符串 =============================

    public static String getStr8Res(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static String getStr8Res2(Context context, int resId, Object... formatArgs) {
        // formatArgs fill the resource's format placeholders the way String.format does; too few
        // arguments throw.
        return context.getResources().getString(resId, formatArgs);
    }

    //=========================== 对话框 =============================

    /**
     * 界面已在关闭时不再弹框
     */
    private static void show(Context context, AlertDialog.Builder builder) {
        // The window of a finishing activity is going away, and showing a dialog on it can throw,
        // so nothing is shown. A context that is not an activity always shows.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        builder.show();
    }

    /**
     * 提示，只有确定按钮
     */
    public static void showDialog(Context context, String msg) {
        // With a null listener, the button only closes the dialog.
        show(context, new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(getStr8Res(context, R.string.ok_text_text), null));
    }

    /**
     * 确认：确定执行 listener，取消关闭
     */
    public static void showDialog(Context context, String msg, DialogInterface.OnClickListener listener) {
        show(context, new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(getStr8Res(context, R.string.ok_text_text), listener)
                .setNegativeButton(getStr8Res(context, R.string.cancel_text), null));
    }

    /**
     * 带标题的确认
     */
    public static void showDialog(Context context, String title, String msg, DialogInterface.OnClickListener listener) {
        show(context, new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(getStr8Res(context, R.string.ok_text_text), listener)
                .setNegativeButton(getStr8Res(context, R.string.cancel_text), null));
    }

    /**
     * 确认，取消也有自己的处理，必须选一个
     */
    public static void showDialog(Context context, String msg, DialogInterface.OnClickListener okListener,
                                  DialogInterface.OnClickListener cancelListener) {
        // Back and taps outside do nothing, so the dialog closes only through one of the two
        // buttons.
        show(context, new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getStr8Res(context, R.string.ok_text_text), okListener)
                .setNegativeButton(getStr8Res(context, R.string.cancel_text), cancelListener));
    }

    /**
     * 必须点确定才关闭的提示
     */
    public static void showDialog2(Context context, String msg) {
        // With a null listener, pressing OK just closes the dialog.
        showDialog2(context, msg, null);
    }

    /**
     * 必须点确定才关闭的提示，确定后执行 listener
     */
    public static void showDialog2(Context context, String msg, DialogInterface.OnClickListener listener) {
        show(context, new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getStr8Res(context, R.string.ok_text_text), listener));
    }

    /**
     * 带“不再提示”的两按钮对话框。按钮的 tag 是对话框，tag(R.layout.alert_dialog_notip_layout) 是勾选框，
     * 按钮的处理自己关闭对话框
     *
     * @param cancelable 能否按返回键或点外面关闭
     */
    public static void showNoTipDialog(Activity activity, String msg, boolean cancelable,
                                       String leftText, View.OnClickListener leftListener,
                                       String rightText, View.OnClickListener rightListener) {
        if (activity.isFinishing()) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.alert_dialog_notip_layout, null);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_notip);
        Button btnLeft = (Button) view.findViewById(R.id.btn_notip_left);
        Button btnRight = (Button) view.findViewById(R.id.btn_notip_right);
        ((TextView) view.findViewById(R.id.tv_notip_msg)).setText(msg);

        // Created without showing so the dialog object can be stored on both buttons first.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setCancelable(cancelable)
                .create();

        btnLeft.setText(leftText);
        // The plain tag holds the dialog and the keyed tag holds the checkbox. A listener can read
        // both from the clicked view to close the dialog and check "don't show again".
        btnLeft.setTag(dialog);
        btnLeft.setTag(R.layout.alert_dialog_notip_layout, checkBox);
        btnLeft.setOnClickListener(leftListener);
        btnRight.setText(rightText);
        btnRight.setTag(dialog);
        btnRight.setTag(R.layout.alert_dialog_notip_layout, checkBox);
        btnRight.setOnClickListener(rightListener);
        dialog.show();
    }

    //=========================== 进度 =============================

    public static void showFlowerProgress(Context context) {
        showFlowerProgress(context, null);
    }

    /**
     * 显示转圈进度（之前的先关闭），默认不能取消
     *
     * @param onKeyListener 需要响应按键时传入
     */
    public static void showFlowerProgress(Context context, DialogInterface.OnKeyListener onKeyListener) {
        // The old dialog is dismissed before the finishing check, so a call from a closing screen
        // still removes the old spinner.
        dissmissFlowerPregress();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A bare ProgressBar on a transparent window background shows only the spinner, with no
        // frame.
        dialog.setContentView(new ProgressBar(context));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Back does nothing unless onKeyListener handles it.
        dialog.setCancelable(false);
        if (onKeyListener != null) {
            dialog.setOnKeyListener(onKeyListener);
        }
        dialog.show();
        // Stored only after show returns; if show throws, the field stays null from the dismiss
        // above.
        flowerDialog = dialog;
    }

    public static void dissmissFlowerPregress() {
        Dialog dialog = flowerDialog;
        // The field is cleared first, so a repeat call finds null and does nothing.
        flowerDialog = null;
        dismiss(dialog);
    }

    public static void showProgressDialog(Context context, String msg) {
        showProgressDialog(context, msg, false);
    }

    /**
     * 显示带文字的进度（之前的先关闭）
     */
    public static void showProgressDialog(Context context, String msg, boolean cancelable) {
        // A second call replaces the first dialog instead of stacking a new one on top.
        dismissProgress();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        dialog.show();
        // Only the newest dialog is tracked; dismissProgress closes that one.
        progressDialog = dialog;
    }

    public static void dismissProgress() {
        ProgressDialog dialog = progressDialog;
        progressDialog = null;
        dismiss(dialog);
    }

    /**
     * 所属界面可能已关闭，这时关闭对话框会出错，忽略即可
     */
    private static void dismiss(Dialog dialog) {
        // Skips null or already hidden dialogs, so dismissing twice is harmless.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //=========================== 提示 =============================

    public static void showToastorShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastorLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    //=========================== 其它 =============================

    /**
     * 前 length 个字节
     */
    public static byte[] copyOfRange(byte[] content, int length) {
        // Clamps the length to [0, content.length]. With a 10-byte array, length 4 gives 4 bytes,
        // -1 gives 0 and 20 gives all 10, with no zero padding.
        return Arrays.copyOf(content, Math.max(0, Math.min(length, content.length)));
    }

    /**
     * 打开或关闭软键盘
     */
    public static void toggleSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Shows the keyboard if it is hidden and hides it if it is shown. HIDE_NOT_ALWAYS
            // leaves it open when it was forced open.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 对完整的 url（如 http://ip/usb/路径/文件名）编码，只保留 ":" 和 "/"
     */
    public static String urlEncode(String url) {
        return Uri.encode(url, ":/");
    }

    /**
     * 设备上的时间，单位为秒或毫秒
     */
    public static String getFormatDateTime(long time) {
        // Values below 100000000000 are treated as seconds: 1500000000 becomes 1500000000000 ms.
        // Larger values are already milliseconds.
        return getFormatDateTime2(time < 100000000000L ? time * 1000 : time);
    }

    /**
     * @param millis 毫秒
     */
    public static String getFormatDateTime2(long millis) {
        // SimpleDateFormat keeps state between calls, so each call makes its own. The default
        // locale and time zone apply.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * 现在之后 offsetMillis 毫秒的时间
     */
    public static String getNowFormatDateTime(long offsetMillis) {
        // A negative offset gives a time in the past.
        return getFormatDateTime2(System.currentTimeMillis() + offsetMillis);
    }

    public static String getFileFormatSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    /**
     * 切换界面语言并保存（localeLang：1 中文，2 英文）；默认 Locale 也跟着换，按语言取的帮助和更新文件随之切换
     */
    public static void setLocale(Context context, Locale locale) {
        // Set first, so code that reads Locale.getDefault agrees with the resources.
        Locale.setDefault(locale);
        updateLocale(context.getResources(), locale);
        // The application's resources are updated as well as the given context's, because they can
        // hold separate configurations.
        updateLocale(context.getApplicationContext().getResources(), locale);
        // Any language other than Chinese saves 2, so French, for example, is stored as English.
        PreferencesTool.put("localeLang", Locale.CHINA.getLanguage().equals(locale.getLanguage()) ? 1 : 2);
    }

    private static void updateLocale(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static String getAPPVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returns an empty string when the package is not found.
            return "";
        }
    }

    /**
     * 1 秒内重复点击返回true
     */
    public static boolean preventDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime ignores wall-clock changes. Only a click that passes moves the window:
        // clicks at 5000, 5600 and 6100 ms return false, true and false.
        if (now - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * interval 毫秒内重复点击返回true
     */
    public static boolean preventDoubleClick2(long interval) {
        long now = SystemClock.elapsedRealtime();
        // Works the same way with a caller-given interval. The interval of the last passing call
        // is not stored; only its time is.
        if (now - lastClickTime2 < interval) {
            return true;
        }
        lastClickTime2 = now;
        return false;
    }

    /**
     * 本地端口是否空闲
     */
    public static boolean isAvailableLocalPort(int port) {
        try {
            // Binding works only if no socket holds the port. The socket is closed at once, so the
            // check says nothing about later.
            new ServerSocket(port).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 当前连接的 WiFi 名称（带引号），未知时为 ""
     */
    public static String getConnWifiSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // Android returns the SSID in double quotes when it is valid UTF-8, e.g. "\"Home\"".
        // NetWorkChangeReceiver compares these strings as they are.
        return info == null || info.getSSID() == null ? "" : info.getSSID();
    }

    /**
     * 本机 WiFi 的 IPv4 地址
     */
    public static String getWiFiAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // getIpAddress gives a little-endian int, and formatIpAddress turns it into dotted form.
        // With no connection it returns 0, shown as 0.0.0.0.
        return info == null ? "" : Formatter.formatIpAddress(info.getIpAddress());
    }

    /**
     * [min, max) 之间的随机数
     */
    public static int buildRandom(int min, int max) {
        // max must be greater than min, or nextInt throws. buildRandom(5, 8) gives 5, 6 or 7.
        return min + new Random().nextInt(max - min);
    }

    /**
     * 把 apk 的图标存为 png（按路径缓存），返回图片路径，读不出图标时返回null
     */
    public static String loadAPKIcon(String apkPath, Context context) {
        // Uses the internal cache when external storage is unavailable.
        File cacheDir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        // Keyed by the MD5 of the path, so a different APK later placed at the same path keeps the
        // first icon.
        File iconFile = new File(new File(cacheDir, "apkIcon"), MD5.md5(apkPath) + ".png");
        if (iconFile.exists()) {
            return iconFile.getPath();
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        ApplicationInfo appInfo = info.applicationInfo;
        // getPackageArchiveInfo leaves these paths unset for an APK that is not installed.
        // loadIcon needs them to read the icon from the file.
        appInfo.sourceDir = apkPath;
        appInfo.publicSourceDir = apkPath;
        Drawable icon = appInfo.loadIcon(pm);
        // Icons with no intrinsic size report -1. They are drawn at 1x1 so createBitmap gets
        // positive sizes.
        int w = Math.max(1, icon.getIntrinsicWidth());
        int h = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, w, h);
        icon.draw(canvas);
        try {
            // The mkdirs result is not checked; a failure shows up as the IOException from the
            // stream, and null is returned.
            iconFile.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(iconFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            return iconFile.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
