package net.belnelix.magicdisc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.belnelix.magicdisc.activity.BindingDeviceActivity;
import net.belnelix.magicdisc.activity.LoginDeviceActivity;
import net.belnelix.magicdisc.activity.MainActivity;
import net.belnelix.magicdisc.activity.SearchDevicesActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The device jobs from the app's start, against the disk stand-in: search, log in, bind, remote access. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceJobsTest {
    /**
     * Held in a field, not a local, so tearDown can stop the session even when an assertion fails
     * halfway through a test.
     */
    private DiskSession session;

    @After
    public void tearDown() {
        // Null when the test failed before it built a session.
        if (session != null) {
            session.stop();
        }
    }

    @Test
    public void searchListsDiskByHostName() throws Exception {
        session = new DiskSession();
        SearchDevicesActivity search = session.search();
        List<String> texts = rowTexts(search, session.listed(search));
        // The regex puts a colon after every pair of hex digits except the last one, e.g. "a1b2c3"
        // becomes "a1:b2:c3"; the row shows the name, the colon form of the MAC and the LAN label,
        // in that order.
        assertEquals(Arrays.asList("Name: MagicDisc-StandIn", "MAC: " + session.disk.state.macHex().replaceAll("(..)(?!$)", "$1:"),
                search.getString(R.string.local_area_network)), texts);
        // The search button searches again once the last search is over.
        session.disk.state.hostName = "Study-Disk";
        // The button starts a new search only once the last one is over, and progressBar3 leaving
        // VISIBLE is the sign of that; without this wait the click is dropped.
        AppDriver.waitFor(15000, () -> search.findViewById(R.id.progressBar3).getVisibility() != View.VISIBLE);
        // Called between the two searches, here and in failedSearchFreesItsPortForTheNext, before
        // the button is clicked again.
        DiskSession.searchOver();
        search.findViewById(R.id.searchDevices_Search).performClick();
        // After the rename the disk is still at row 0 and the list keeps one row, so the second
        // answer replaced the old entry instead of adding a second one.
        assertEquals(0, session.listed(search));
        assertEquals(1, ((ListView) search.findViewById(R.id.searchDevices_ListView)).getCount());
    }

    @Test
    public void failedSearchFreesItsPortForTheNext() throws Exception {
        session = new DiskSession();
        // A search whose send fails (the setting points at port 0) lists nothing...
        System.setProperty("search.port", "0");
        SearchDevicesActivity search = session.search();
        View button = search.findViewById(R.id.searchDevices_Search);
        AppDriver.waitFor(15000, () -> search.findViewById(R.id.progressBar3).getVisibility() != View.VISIBLE);
        // Once the spinner is gone the list is empty, which shows the search was over before
        // anything could be listed.
        assertEquals(0, ((ListView) search.findViewById(R.id.searchDevices_ListView)).getCount());
        // ...and the next one can bind the app's UDP port again.
        System.setProperty("search.port", "10247");
        DiskSession.searchOver();
        button.performClick();
        // Nothing is asserted here: the test depends on listed reaching the disk's row after the
        // search on the restored port.
        session.listed(search);
    }

    @Test
    public void logInOpensMain() throws Exception {
        session = new DiskSession();
        assertEquals(MainActivity.class, session.login().getClass());
        assertTrue(session.disk.state.clients.contains("127.0.0.1"));
    }

    @Test
    public void unknownAccountAndWrongPasswordShowTheirDialogs() throws Exception {
        session = new DiskSession();
        // With no saved credentials, a tap on the disk's row opens the login screen instead of the
        // main one.
        LoginDeviceActivity login = (LoginDeviceActivity) session.tap(session.search());
        DiskSession.typeLogin(login, "nobody", DiskSession.PASSWORD);
        // The positive button closes the unknown-account dialog, so the screen can take the second
        // attempt.
        DiskSession.dialog(login.getString(R.string.device_name_no_exist)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DiskSession.typeLogin(login, DiskSession.ACCOUNT, "wrong");
        DiskSession.dialog(login.getString(R.string.device_login_pwd_error));
        // After both failures the login screen stays up and no other activity was started.
        assertFalse(login.isFinishing());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void savedCredentialsAreTriedFirst() throws Exception {
        session = new DiskSession();
        session.login();
        session.app.close();
        // The first login saved its credentials, so after a restart a tap on the row goes straight
        // to MainActivity with no login screen in between.
        assertEquals(MainActivity.class, session.tap(session.search()).getClass());
        // The disk's password changed: the saved login fails, the login screen opens.
        session.disk.state.password = "changed1";
        session.app.close();
        assertEquals(LoginDeviceActivity.class, session.tap(session.search()).getClass());
        // The failed saved login is also reported with the save_user_login_faile toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.save_user_login_faile), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindWritesCloudRowOnceTheDiskButtonIsPressed() throws Exception {
        // With "autobind" set to "0" the disk keeps the binding pending until the test calls
        // pressBindButton.
        session = new DiskSession(options("autobind", "0"));
        BindingDeviceActivity bind = bindOverLan(true);
        // The app polls REQ 25 while the disk waits for its button, counting down.
        TextView countdown = bind.findViewById(R.id.tv_bind_timeout);
        // The countdown text is read as "<n>s"; it must parse and be down to 56 or less, e.g.
        // "57s" still waits and "56s" passes, so a few seconds of polling have passed before
        // bindPending is checked.
        AppDriver.waitFor(15000, () -> countdown.getText().toString().matches("\\d+s")
                && Integer.parseInt(countdown.getText().toString().replace("s", "")) <= 56);
        assertTrue(session.disk.state.bindPending);
        session.disk.pressBindButton();
        DiskSession.dialog(bind.getString(R.string.binding_success_tip)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class, session.app.follow(5000).getClass());
        // binderStat turns to 1 only after the button press has been reported back to the app.
        assertEquals(1, session.disk.state.binderStat);
        // The app keeps the disk's MAC as the search gave it (prefs and tasks are keyed by it).
        assertEquals(session.disk.state.macHex().replaceAll("(..)(?!$)", "$1:"), MDApplication.getDevicesEntity().dev_mac);
        // The cloud row is found by the disk's ltid. Exactly one row must exist, owned by the
        // logged-in user, and it stores the MAC as plain hex with no colons, unlike the app's own
        // copy.
        List<AVObject> rows = new AVQuery<>("DevicesTable").whereEqualTo("Dev_ltid", session.disk.state.ltid).find();
        assertEquals(1, rows.size());
        assertEquals(AVUser.getCurrentUser().getObjectId(), rows.get(0).getString("UserObjectId"));
        assertEquals(session.disk.state.macHex(), rows.get(0).getString("Dev_mac"));
        assertEquals(DiskSession.PASSWORD, rows.get(0).getString("devicePWD"));
    }

    @Test
    public void bindingCancelsAndStopsOnADiskBoundElsewhere() throws Exception {
        session = new DiskSession(options("autobind", "0"));
        BindingDeviceActivity bind = bindOverLan(true);
        // bindPending becomes true once the disk is waiting for its button; going back must make
        // the disk drop that wait.
        AppDriver.waitFor(10000, () -> session.disk.state.bindPending);
        bind.findViewById(R.id.tv_go_back).performClick();
        AppDriver.waitFor(10000, () -> !session.disk.state.bindPending);
        assertTrue(bind.isFinishing());
        // Next time another phone binds the disk between the search and the confirmation.
        session.app.close();
        session.launch();
        // After the restart follow returns the search screen, and with the login saved a tap on
        // the row opens the binding screen directly.
        bind = (BindingDeviceActivity) session.tap((SearchDevicesActivity) session.app.follow(10000));
        // Set after the binding screen opened and before its dialog is confirmed, so the app sees
        // a bound disk only when it confirms.
        session.disk.state.binderStat = 1;
        DiskSession.dialog(bind.getString(R.string.this_device_not_binding)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DiskSession.dialog(bind.getString(R.string.request_this_device_binded)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class, session.app.follow(5000).getClass());
        // Both dialogs dismissed and MainActivity reached, yet no row for this ltid was written to
        // the cloud.
        assertTrue(new AVQuery<>("DevicesTable").whereEqualTo("Dev_ltid", session.disk.state.ltid).find().isEmpty());
    }

    @Test
    public void remoteDiskAnswersThroughTunnel() throws Exception {
        session = new DiskSession();
        bindOverLan(false);
        // Away from the disk's network: the LAN search finds nothing, the cloud lists the bound disk.
        System.setProperty("search.port", "10248");
        session.app.close();
        session.launch();
        SearchDevicesActivity search = (SearchDevicesActivity) session.app.follow(10000);
        // The listed row can only come from the cloud's list of the user's bound disks, because
        // the LAN search now uses another port.
        int row = session.listed(search);
        assertTrue(rowTexts(search, row).contains(search.getString(R.string.remote_text_md)));
        // Online through the tunnel: the row's cloud icon lights up.
        ListView list = search.findViewById(R.id.searchDevices_ListView);
        // getView builds the row anew on every poll, so it reflects the adapter's current online
        // state; the wait ends once the icon's drawable was made from R.drawable.ic_cloud.
        AppDriver.waitFor(15000, () -> R.drawable.ic_cloud == shadowOf(((ImageView) list.getAdapter().getView(row, null, list)
                .findViewById(R.id.device_cloud_icon)).getDrawable()).getCreatedFromResId());
        File wechat = new File(session.folder, "partition_1/Backups");
        // The Backups folder is removed first, so its return at the end proves MainActivity made
        // it again through the tunnel.
        deleteTree(wechat);
        assertEquals(MainActivity.class, session.tap(search).getClass());
        assertTrue(MDApplication.getDevicesEntity().useIP.startsWith("127.0.0.1:"));
        // The tunnel started from the copy of its config asset.
        try (InputStream asset = search.getAssets().open("MDTunnel.cfg")) {
            // The config in the files directory must match the MDTunnel.cfg asset byte for byte.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(search.getFilesDir(), "MDTunnel.cfg").toPath()));
        }
        // MainActivity makes its backup folders on the disk through the tunnel.
        AppDriver.waitFor(10000, wechat::isDirectory);
    }

    @Test
    public void boundDiskOnItsLanIsListedOnce() throws Exception {
        session = new DiskSession();
        bindOverLan(false);
        session.app.close();
        session.launch();
        SearchDevicesActivity search = (SearchDevicesActivity) session.app.follow(10000);
        // The cloud's row and the LAN's answer, one MAC, both come in before the main thread runs.
        Thread.sleep(4000);
        session.listed(search);
        // Both answers carry the same MAC, so the list must hold one row and not two.
        assertEquals(1, ((ListView) search.findViewById(R.id.searchDevices_ListView)).getCount());
    }

    /** From the app's start with a stand-in QQ user: log in to the unbound disk and bind it; the binding screen. */
    private BindingDeviceActivity bindOverLan(boolean pressLater) throws Exception {
        // The search is reached through the iv_sso_qq login button; the disk found is not yet
        // bound, so after the device login follow lands on the binding screen.
        LoginDeviceActivity login = (LoginDeviceActivity) session.tap(session.search(R.id.iv_sso_qq));
        DiskSession.typeLogin(login, DiskSession.ACCOUNT, DiskSession.PASSWORD);
        BindingDeviceActivity bind = (BindingDeviceActivity) session.app.follow(10000);
        DiskSession.dialog(bind.getString(R.string.this_device_not_binding)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With pressLater false the disk binds without waiting, so the success dialog follows at
        // once and the test ends in MainActivity; with true the binding screen is returned still
        // waiting.
        if (!pressLater) {
            DiskSession.dialog(bind.getString(R.string.binding_success_tip)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(MainActivity.class, session.app.follow(5000).getClass());
        }
        return bind;
    }

    /**
     * Builds the one-entry options map a DiskSession is started with.
     */
    private static Map<String, String> options(String key, String value) {
        Map<String, String> options = new HashMap<>();
        options.put(key, value);
        return options;
    }

    private static List<String> rowTexts(SearchDevicesActivity search, int row) {
        ListView list = search.findViewById(R.id.searchDevices_ListView);
        // The row view is built fresh from the adapter and not taken from the laid-out children,
        // so rows off screen can be read as well.
        return AppDriver.texts(list.getAdapter().getView(row, null, list));
    }

    private static boolean deleteTree(File f) {
        // listFiles returns null for a plain file or a missing path, so the recursion stops there
        // and a missing folder just makes delete return false.
        File[] in = f.listFiles();
        if (in != null) {
            for (File c : in) {
                deleteTree(c);
            }
        }
        // Children go first, because File.delete removes only an empty folder.
        return f.delete();
    }
}
