package net.belnelix.magicdisc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;

import java.io.File;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.belnelix.magicdisc.activity.LoginDeviceActivity;
import net.belnelix.magicdisc.activity.MainActivity;
import net.belnelix.magicdisc.activity.SearchDevicesActivity;
import net.belnelix.magicdisc.tools.PreferencesTool;
import net.belnelix.magicdisc.tools.StroagesTool;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import standin.disk.DiskStandIn;

/**
 * The steps every disk test shares: a disk stand-in on a temp folder (with partition_1/), the
 * app's search pointed at it, and the way from the app's start to the disk's list row, its login
 * screen and MainActivity. Call stop() when done.
 */
public class DiskSession {
    public static final String ACCOUNT = "admin";
    public static final String PASSWORD = "disk1234";

    public final AppDriver app = new AppDriver();
    public final File folder;
    public final DiskStandIn disk;
    private static int disks;
    private static long upTime = Duration.ofDays(1).toMillis();

    public DiskSession() throws Exception {
        this(new HashMap<String, String>());
    }

    /** Starts the stand-in (options as DiskStandIn takes them; its UDP on 10247, the app binds 10245). */
    public DiskSession(Map<String, String> options) throws Exception {
        folder = Files.createTempDirectory("disk").toFile();
        new File(folder, "partition_1").mkdirs();
        options.putIfAbsent("udp", "10247");
        // A MAC of its own: the app's database (a singleton) outlives a test, with the credentials it
        // saved per MAC, so an earlier session's disk is not this one.
        options.putIfAbsent("mac", String.format("0200000%05X", ++disks));
        disk = new DiskStandIn(folder, ACCOUNT, PASSWORD, options);
        disk.start();
        // A phone where nobody is logged in to the cloud (the SDK keeps its user in a static).
        AVUser.logOut();
        System.setProperty("search.host", disk.address);
        // With option udp=-1 nothing answers there: the disk is not on this network.
        System.setProperty("search.port", "10247");
    }

    /** From the app's start past the skipped cloud login to the search screen. */
    public SearchDevicesActivity search() throws Exception {
        return search(R.id.btn_skip_login);
    }

    /** The same through another button of the cloud login screen, e.g. R.id.iv_sso_qq (a stand-in QQ user). */
    public SearchDevicesActivity search(int loginButton) throws Exception {
        launch();
        app.follow(10000).findViewById(loginButton).performClick();
        return (SearchDevicesActivity) app.follow(5000);
    }

    /** Starts the app (its splash) on a phone on Wi-Fi, storage mounted and granted, nobody logged in to the cloud. */
    public Activity launch() throws Exception {
        // The phone has been up a while, and its clock runs on from where the last session left it:
        // the click guards compare with times an earlier test left in the app's statics. A start
        // within a session also comes a minute on: this clock runs only as the main looper idles,
        // slower than the app's background waits, and the search's 6.6 s guard would skip its search.
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(Duration.ofMinutes(1).toMillis(),
                upTime - SystemClock.elapsedRealtime())));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The phone's storage is mounted: the app scans it at its start (MDApplication), so again here.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StroagesTool.getInstance();
        // SettingsActivity's auto update off: no run asks the update host for new firmware.
        PreferencesTool.put("IS_AUTO_UPDATE", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        searchOver();
        return app.launch();
    }

    /**
     * Waits until the app's last search is over: it keeps UDP 10245 until 6 s pass with no reply. (The
     * app's 6.6 s guard against a new search is not enough here: the main looper's clock runs ahead.)
     */
    public static void searchOver() throws Exception {
        AppDriver.waitFor(10000, () -> {
            try (DatagramSocket free = new DatagramSocket(10245)) {
                return true;
            } catch (SocketException e) {
                return false;
            }
        });
    }

    /** Waits until the search screen lists the disk (its host name and MAC); its row. */
    public int listed(SearchDevicesActivity screen) throws Exception {
        final ListView list = screen.findViewById(R.id.searchDevices_ListView);
        final int[] row = {-1};
        AppDriver.waitFor(15000, () -> (row[0] = row(list)) >= 0);
        return row[0];
    }

    /** Taps the disk's row; the screen the tap opens (LoginDeviceActivity, or where saved credentials lead). */
    public Activity tap(SearchDevicesActivity screen) throws Exception {
        ListView list = screen.findViewById(R.id.searchDevices_ListView);
        int row = listed(screen);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return app.follow(10000);
    }

    /** Types the account and password and presses the login button. */
    public static void typeLogin(LoginDeviceActivity screen, String account, String password) {
        ((EditText) screen.findViewById(R.id.login_userName)).setText(account);
        ((EditText) screen.findViewById(R.id.login_password)).setText(password);
        screen.findViewById(R.id.login_loginBtn).performClick();
    }

    /** The whole way in: search, tap the disk, log in with the right password, MainActivity. */
    public MainActivity login() throws Exception {
        LoginDeviceActivity screen = (LoginDeviceActivity) tap(search());
        typeLogin(screen, ACCOUNT, PASSWORD);
        return (MainActivity) app.follow(10000);
    }

    /** Closes the app's screens (their background loops end with them) and stops the stand-in. */
    public void stop() {
        app.close();
        disk.stop();
        upTime = SystemClock.elapsedRealtime() + Duration.ofMinutes(1).toMillis();
    }

    /** The alert dialog showing last (message and buttons), or null. */
    public static AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** Waits for an alert dialog with this message. */
    public static AlertDialog dialog(final String message) throws Exception {
        AppDriver.waitFor(15000, () -> dialog() != null
                && message.equals(((TextView) dialog().findViewById(android.R.id.message)).getText().toString()));
        return dialog();
    }

    private int row(ListView list) {
        String name = list.getContext().getString(R.string.md_name_host_text, disk.state.hostName);
        String mac = list.getContext().getString(R.string.mac_addrss_search, disk.state.macHex().replaceAll("(..)(?!$)", "$1:"));
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            List<String> texts = AppDriver.texts(adapter.getView(i, null, list));
            if (texts.contains(name) && texts.contains(mac)) {
                return i;
            }
        }
        return -1;
    }
}
