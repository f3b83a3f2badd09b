package net.belnelix.magicdisc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SignUpCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.List;

import net.belnelix.magicdisc.activity.BindingDeviceActivity;
import net.belnelix.magicdisc.activity.GenerateTwocodeActivity;
import net.belnelix.magicdisc.activity.LoginDeviceActivity;
import net.belnelix.magicdisc.activity.MainActivity;
import net.belnelix.magicdisc.activity.MyBindDevicesActivity;
import net.belnelix.magicdisc.activity.SearchDevicesActivity;
import net.belnelix.magicdisc.activity.ShareDeviceManageActivity;
import net.belnelix.magicdisc.activity.TwocodeScanActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemClock;

/** Issue 9's jobs from the app's start: my disks, sharing a disk (owner and sharer), QR codes, QQ IoT. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShareJobsTest.AlbumPicture.class)
public class ShareJobsTest {
    private static final String PHONE = "13700137000";
    private static final String PASSWORD = "secret1";
    private DiskSession session;

    @org.junit.Before
    public void debugLog() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @After
    public void tearDown() {
        if (session != null) {
            session.stop();
        }
    }

    /* ---------- one test a job ---------- */

    @Test
    public void ownerSharesDiskThroughQrCodeFromAlbum() throws Exception {
        session = new DiskSession();
        seedUser(PHONE, PASSWORD);
        MainActivity main = bindAsOwner();
        // The owner's next visit: the disk is found to be theirs, the more page offers sharing.
        ShareDeviceManageActivity manage = openManage(main);
        click(manage, R.id.tv_share_text);
        GenerateTwocodeActivity generate = (GenerateTwocodeActivity) session.app.follow(5000);
        View code = generate.findViewById(R.id.iv_twocode_show);
        AppDriver.waitFor(5000, () -> ((android.widget.ImageView) code).getDrawable() != null);
        code.performLongClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "magicdisc_qr.jpg");
        assertTrue(saved.length() > 0);

        // The second account reads the code from a picture.
        SearchDevicesActivity search = logOutAndInByPhone(main);
        TwocodeScanActivity scan = openScan(search);
        pickFromAlbum(scan, saved);
        DiskSession.dialog(scan.getString(R.string.apply_suc_wait_by_text)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The owner sees the request and approves it.
        main = loggedInDisk(logOutAndInByQq(search));
        manage = openManage(main);
        ViewGroup pending = manage.findViewById(R.id.llayout_tobe_confirmed);
        AppDriver.waitFor(5000, () -> AppDriver.texts(pending).contains(PHONE));
        pending.getChildAt(1).findViewById(R.id.btn_share_okay).performClick();
        DiskSession.dialog().findViewById(R.id.tv_okay).performClick();
        ViewGroup authorized = manage.findViewById(R.id.llayout_authorized);
        AppDriver.waitFor(5000, () -> AppDriver.texts(authorized).contains(PHONE));

        // The second account's disk list shows the disk, as shared.
        MyBindDevicesActivity mine = openMyDisks(logOutAndInByPhone(main));
        ListView list = mine.findViewById(R.id.lv_my_devices);
        AppDriver.waitFor(5000, () -> list.getCount() == 1);
        assertEquals(session.disk.state.hostName, AppDriver.texts(list.getAdapter().getView(0, null, list)).get(0));
    }

    /* ---------- steps ---------- */

    /** A stand-in QQ user binds the disk over the LAN; then closes the app. */
    private MainActivity bindAsOwner() throws Exception {
        LoginDeviceActivity login = (LoginDeviceActivity) session.tap(session.search(R.id.iv_sso_qq));
        DiskSession.typeLogin(login, DiskSession.ACCOUNT, DiskSession.PASSWORD);
        BindingDeviceActivity bind = (BindingDeviceActivity) session.app.follow(10000);
        DiskSession.dialog(bind.getString(R.string.this_device_not_binding)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DiskSession.dialog(bind.getString(R.string.binding_success_tip)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        session.app.follow(5000);
        return loggedInDisk(relaunch());
    }

    /** The app's screens close; a while later the user starts the app again (logged in): the search screen. */
    private SearchDevicesActivity relaunch() throws Exception {
        session.app.close();
        later();
        session.launch();
        return (SearchDevicesActivity) session.app.follow(10000);
    }

    /** Time passes (the search screen searches again only 6.6 s after its last search). */
    private static void later() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(7));
    }

    /** Taps the disk in the search list once the LAN has found it (it replaces the cloud's row); its saved credentials log in: MainActivity. */
    private MainActivity loggedInDisk(SearchDevicesActivity search) throws Exception {
        ListView list = search.findViewById(R.id.searchDevices_ListView);
        String lan = search.getString(R.string.local_area_network);
        AppDriver.waitFor(15000, () -> AppDriver.texts(list.getAdapter().getView(session.listed(search), null, list)).contains(lan));
        return (MainActivity) session.tap(search);
    }

    /** The more page's share tile. */
    private ShareDeviceManageActivity openManage(MainActivity main) throws Exception {
        click(main, R.id.gengduo_icon_text);
        GridView grid = main.findViewById(R.id.gv_set_icon);
        tapItem(grid, main.getString(R.string.device_share));
        return (ShareDeviceManageActivity) session.app.follow(5000);
    }

    private TwocodeScanActivity openScan(SearchDevicesActivity search) throws Exception {
        click(search, R.id.iv_scanning);
        return (TwocodeScanActivity) session.app.follow(5000);
    }

    private MyBindDevicesActivity openMyDisks(SearchDevicesActivity search) throws Exception {
        click(search, R.id.iv_user);
        click(session.app.follow(5000), R.id.tv_my_devices);
        return (MyBindDevicesActivity) session.app.follow(5000);
    }

    /** From the search screen or MainActivity: the account screen's exit, Android destroys the closed screens; the login screen. */
    private Activity logOut(Activity screen) throws Exception {
        later();
        click(screen, screen instanceof MainActivity ? R.id.iv_user_portrait : R.id.iv_user);
        click(session.app.follow(5000), R.id.btn_exit_account);
        DiskSession.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        session.app.close();
        DiskSession.searchOver();
        later();
        session.app.follow(5000);
        return session.app.follow(10000);
    }

    private SearchDevicesActivity logOutAndInByPhone(Activity screen) throws Exception {
        Activity login = logOut(screen);
        ((EditText) login.findViewById(R.id.et_phone_number)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        click(login, R.id.btn_phone_login);
        return (SearchDevicesActivity) session.app.follow(5000);
    }

    private SearchDevicesActivity logOutAndInByQq(Activity screen) throws Exception {
        click(logOut(screen), R.id.iv_sso_qq);
        return (SearchDevicesActivity) session.app.follow(5000);
    }

    /** The album's chooser lists one gallery; it answers with the picture. */
    private void pickFromAlbum(TwocodeScanActivity scan, File picture) throws Exception {
        ComponentName gallery = new ComponentName("com.example.gallery", "Pick");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(gallery);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        pm.addIntentFilterForActivity(gallery, filter);
        click(scan, R.id.choose_qrcde_from_gallery);
        ListView apps = DiskSession.dialog().findViewById(R.id.lv_open_file);
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(gallery, asked.getComponent());
        shadowOf(scan).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** An account that already exists in the cloud. */
    private static void seedUser(String phone, String password) {
        AVUser user = new AVUser();
        user.setUsername(phone);
        user.setPassword(password);
        user.setMobilePhoneNumber(phone);
        user.put("jylPGID", "JYL_PG_seeded");
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(AVException e) {
            }
        });
        AVUser.logOut();
    }

    private static void tapItem(AdapterView<?> view, String text) {
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            List<String> texts = AppDriver.texts(view.getAdapter().getView(i, null, view));
            if (texts.contains(text)) {
                view.performItemClick(view.getAdapter().getView(i, null, view), i, i);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** The system reads an album picture as Android did before ImageDecoder (Robolectric's ImageDecoder yields a blank 100x100). */
    @Implements(MediaStore.Images.Media.class)
    public static class AlbumPicture {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            try (InputStream in = cr.openInputStream(url)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** Clicks, then lets the main looper run (ButterKnife takes no second click before that). */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
