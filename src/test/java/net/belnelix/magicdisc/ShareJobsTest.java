/*
 * Robolectric tests of the disk-sharing flows: listing my disks, sharing a disk as owner or
 * sharer, scanning QR codes, and the disk's URL shown as a QR code. Each test seeds cloud rows
 * through the AV classes (users, DevicesTable, ShareDevces) with seedUser, seedDisk and seedShare.
 * It then drives the screens from launch with logIn, onDisk, openManage, openScan and openMyDisks,
 * each returning the activity session.app.follow yields. Results are checked both on screen and in
 * the cloud rows, read back with rows and statuses. The session field is created in each test,
 * through boundDisk when the disk must already be bound, and tearDown stops it. The AlbumPicture
 * shadow is installed for the whole class so album pictures decode from their file.
 */
package net.belnelix.magicdisc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SignUpCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.belnelix.magicdisc.activity.BindingDeviceActivity;
import net.belnelix.magicdisc.activity.GenerateTwocodeActivity;
import net.belnelix.magicdisc.activity.LoginDeviceActivity;
import net.belnelix.magicdisc.activity.MainActivity;
import net.belnelix.magicdisc.activity.MyBindDevicesActivity;
import net.belnelix.magicdisc.activity.SearchDevicesActivity;
import net.belnelix.magicdisc.activity.ShareDeviceManageActivity;
import net.belnelix.magicdisc.activity.TwocodeScanActivity;
import net.belnelix.magicdisc.activity.WebViewActivity;
import net.belnelix.magicdisc.tools.ChallegeUtils;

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

/** The sharing jobs from the app's start: my disks, sharing a disk (owner and sharer), QR codes, QQ IoT. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShareJobsTest.AlbumPicture.class)
public class ShareJobsTest {
    /**
     * Phone numbers double as usernames for the seeded accounts.
     */
    private static final String PHONE = "13700137000";
    private static final String PHONE2 = "13700137001";
    /**
     * The password of every seeded account, typed by phoneLogin.
     */
    private static final String PASSWORD = "secret1";
    private DiskSession session;

    @After
    public void tearDown() {
        if (session != null) {
            session.stop();
        }
    }

    /* ---------- one test a job ---------- */

    @Test
    public void ownerSharesDiskThroughQrCodeFromAlbum() throws Exception {
        // A plain session: the disk is not bound yet, so bindAsOwner binds it.
        session = new DiskSession();
        // The phone account that will later ask for the share.
        seedUser(PHONE);
        MainActivity main = bindAsOwner();
        // Right after the bind the disk is found to be theirs: the more page offers sharing.
        ShareDeviceManageActivity manage = openManage(main);
        click(manage, R.id.tv_share_text);
        GenerateTwocodeActivity generate = (GenerateTwocodeActivity) session.app.follow(5000);
        View code = generate.findViewById(R.id.iv_twocode_show);
        AppDriver.waitFor(5000, () -> ((ImageView) code).getDrawable() != null);
        // A long press on the code saves it as magicdisc_qr.jpg at the root of external storage.
        code.performLongClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "magicdisc_qr.jpg");
        assertTrue(saved.length() > 0);

        // The second account reads the code from a picture.
        SearchDevicesActivity search = logOutAndInByPhone(main);
        TwocodeScanActivity scan = openScan(search);
        // The saved file goes back in through the album path, and the request is acknowledged with
        // the wait message.
        pickFromAlbum(scan, saved);
        ok(scan.getString(R.string.apply_suc_wait_by_text));

        // The owner sees the request and approves it.
        main = onDisk(logOutAndInByQq(search));
        manage = openManage(main);
        ViewGroup pending = manage.findViewById(R.id.llayout_tobe_confirmed);
        AppDriver.waitFor(5000, () -> AppDriver.texts(pending).contains(PHONE));
        // Approval takes two steps: the row's okay button, then tv_okay in the dialog it opens.
        row(pending, PHONE).findViewById(R.id.btn_share_okay).performClick();
        DiskSession.dialog().findViewById(R.id.tv_okay).performClick();
        ViewGroup authorized = manage.findViewById(R.id.llayout_authorized);
        AppDriver.waitFor(5000, () -> AppDriver.texts(authorized).contains(PHONE));

        // The second account's disk list shows the disk, as shared.
        MyBindDevicesActivity mine = openMyDisks(logOutAndInByPhone(main));
        ListView list = mine.findViewById(R.id.lv_my_devices);
        AppDriver.waitFor(5000, () -> list.getCount() == 1);
        // The first text of the only row is the disk's host name.
        assertEquals(session.disk.state.hostName, AppDriver.texts(list.getAdapter().getView(0, null, list)).get(0));
    }

    @Test
    public void myDisksUnbindsOwnDiskAndClearsItsShares() throws Exception {
        // The disk reports itself bound, matching the DevicesTable row seeded below with the same
        // MAC.
        session = boundDisk();
        String owner = seedUser(PHONE);
        String disk = seedDisk(owner, session.disk.state.macHex(), "Home-Disk");
        seedShare(seedUser(PHONE2), disk, 0);
        // A share the owner holds in another disk. Its status must still be 0 after Home-Disk is
        // unbound, so only the unbound disk's shares are removed.
        String otherShare = seedShare(owner, seedDisk("someone", "0A0000000001", "Far-Disk"), 0);
        MyBindDevicesActivity mine = openMyDisks(onDisk(logIn(PHONE)));
        ListView list = mine.findViewById(R.id.lv_my_devices);
        // Own and shared disks, the connected one among them.
        AppDriver.waitFor(5000, () -> list.getCount() == 2);
        list.getAdapter().getView(indexOf(list, "Home-Disk"), null, list).findViewById(R.id.tv_unbind_device).performClick();
        ok(mine.getString(R.string.sure_to_unbind_this_device, "Home-Disk"));
        DiskSession.dialog(mine.getString(R.string.unbind_device_success));
        // Unbinding also resets the disk's own binder state to 0.
        assertEquals(0, session.disk.state.binderStat);
        assertEquals(1, list.getCount());
        assertTrue(new AVQuery<>("DevicesTable").whereEqualTo("UserObjectId", owner).find().isEmpty());
        // Deleting the disk's shares is waited on rather than asserted at once.
        AppDriver.waitFor(5000, () -> new AVQuery<>("ShareDevces").whereEqualTo("DeviceObjID", disk).find().isEmpty());
        assertEquals(Arrays.asList(0), statuses(otherShare));
        // Unbinding the last disk listed shows the no-disk hint again.
        confirm(list.getAdapter().getView(0, null, list).findViewById(R.id.tv_unbind_device));
        AppDriver.waitFor(5000, () -> list.getCount() == 0);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_no_dev).getVisibility());
    }

    @Test
    public void searchListsCloudDisksBesideTheLanOnesMergedByMac() throws Exception {
        session = boundDisk();
        String user = seedUser(PHONE);
        // The cloud row has the same MAC and host name as the disk found on the LAN.
        seedDisk(user, session.disk.state.macHex(), session.disk.state.hostName);
        seedDisk(user, "0A0000000001", "Far-Disk");
        seedShare(user, seedDisk("someone", "0B0000000001", "Friend-Disk"), 0);
        // Share statuses 0 and 1. Only Friend-Disk (status 0) is expected; with the count at 3,
        // Asked-Disk is not listed.
        seedShare(user, seedDisk("someone", "0C0000000001", "Asked-Disk"), 1);
        SearchDevicesActivity search = logIn(PHONE);
        ListView list = search.findViewById(R.id.searchDevices_ListView);
        // Each expected row as a pair of texts: the disk label and how it is reached (remote,
        // shared or LAN).
        String[][] shown = {
                {search.getString(R.string.md_name_host_text, "Far-Disk"), search.getString(R.string.remote_text_md)},
                {search.getString(R.string.md_name_host_text, "Friend-Disk"), search.getString(R.string.share_device_text)},
                {search.getString(R.string.md_name_host_text, session.disk.state.hostName), search.getString(R.string.local_area_network)}};
        AppDriver.waitFor(15000, () -> Arrays.stream(shown).allMatch(row -> indexOf(list, row) >= 0));
        // The bound disk on the LAN is listed once.
        assertEquals(3, list.getCount());
    }

    @Test
    public void ownerManagesSharers() throws Exception {
        session = boundDisk();
        String owner = seedUser(PHONE);
        String disk = seedDisk(owner, session.disk.state.macHex(), "Home-Disk");
        String[] shares = new String[5];
        for (int i = 0; i < 5; i++) {
            // Statuses by index: 0→0, 1→1, 2→2, 3→3, 4→1. The checks below place 0 under
            // authorized, 1 under pending, 2 in the blacklist and 3 in history.
            shares[i] = seedShare(seedUser("1360000000" + i), disk, i == 4 ? 1 : i);
        }
        ShareDeviceManageActivity manage = openManage(onDisk(logIn(PHONE)));
        ViewGroup pending = manage.findViewById(R.id.llayout_tobe_confirmed);
        ViewGroup authorized = manage.findViewById(R.id.llayout_authorized);
        ViewGroup blacklist = manage.findViewById(R.id.llayout_blacklist);
        ViewGroup history = manage.findViewById(R.id.llayout_history_binding);
        AppDriver.waitFor(5000, () -> AppDriver.texts(pending).containsAll(Arrays.asList("13600000001", "13600000004")));
        assertTrue(AppDriver.texts(authorized).contains("13600000000"));
        assertTrue(AppDriver.texts(blacklist).contains("13600000002"));
        assertTrue(AppDriver.texts(history).contains("13600000003"));
        // Five sharers: no new code.
        click(manage, R.id.tv_share_text);
        Activity generate = session.app.follow(5000);
        DiskSession.dialog(generate.getString(R.string.share_devies_max_tip, 5));

        // Reject, restore, delete from the blacklist: each changes the cloud row.
        confirm(row(pending, "13600000004").findViewById(R.id.btn_share_reject));
        AppDriver.waitFor(5000, () -> !AppDriver.texts(pending).contains("13600000004"));
        confirm(row(history, "13600000003").findViewById(R.id.btn_share_reauthority));
        AppDriver.waitFor(5000, () -> AppDriver.texts(authorized).contains("13600000003"));
        confirm(row(blacklist, "13600000002").findViewById(R.id.btn_share_delte));
        AppDriver.waitFor(5000, () -> !AppDriver.texts(blacklist).contains("13600000002"));
        confirm(row(authorized, "13600000003").findViewById(R.id.btn_share_delte));
        AppDriver.waitFor(5000, () -> AppDriver.texts(history).contains("13600000003"));
        // Traced in order: share 4 rejected (deleted, -1), share 3 restored to 1 and then removed
        // back to 3, share 2 deleted (-1). Shares 0 and 1 are unchanged.
        assertEquals(Arrays.asList(0, 1, -1, 3, -1), statuses(shares));

        // One sharer's page: blacklisted there, back in the blacklist section.
        row(authorized, "13600000000").performClick();
        Activity info = session.app.follow(5000);
        // The sharer page shows the number masked, first three and last four digits kept.
        assertTrue(AppDriver.texts(info.getWindow().getDecorView()).containsAll(Arrays.asList("136****0000", info.getString(R.string.general_user))));
        confirm(info.findViewById(R.id.tv_share_add_blacklist));
        AppDriver.waitFor(5000, info::isFinishing);
        // The finished page's result is handed to the manage screen by hand, which then moves the
        // sharer to the blacklist.
        shadowOf(manage).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        AppDriver.waitFor(5000, () -> AppDriver.texts(blacklist).contains("13600000000"));
        // Status 2 is the blacklist state, as the seeded sections show.
        assertEquals(2, statuses(shares).get(0).intValue());
    }

    @Test
    public void scannedTextIsOpenedOrShown() throws Exception {
        session = new DiskSession();
        seedUser(PHONE);
        TwocodeScanActivity scan = openScan(logIn(PHONE));
        // The camera view hands what it decodes to its delegate, the screen.
        scan.onScanQRCodeSuccess("https://example.com/page");
        // The neutral button on a URL dialog opens WebViewActivity with the URL in the "IETM"
        // extra.
        DiskSession.dialog("https://example.com/page").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Lets posted work run so the start is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.com/page", web.getStringExtra("IETM"));
        scan.onScanQRCodeSuccess("just some words");
        AlertDialog text = DiskSession.dialog("just some words");
        // For plain text the neutral button is hidden; the positive button copies the text to the
        // clipboard.
        assertEquals(View.GONE, text.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        text.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) scan.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("just some words", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void qqIotShowsTheDisksUrlAsQrCode() throws Exception {
        session = boundDisk();
        seedDisk(seedUser(PHONE), session.disk.state.macHex(), "Home-Disk");
        MainActivity main = onDisk(logIn(PHONE));
        click(main, R.id.gengduo_icon_text);
        tapItem(main.findViewById(R.id.gv_set_icon), main.getString(R.string.qq_physical_access));
        Activity qq = session.app.follow(5000);
        ImageView code = qq.findViewById(R.id.QQThingsActivity_QECODE);
        AppDriver.waitFor(5000, () -> code.getDrawable() instanceof BitmapDrawable);
        // The QR bitmap decodes back to exactly the disk's qqUrl.
        assertEquals(session.disk.state.qqUrl, QRCodeDecoder.syncDecodeQRCode(((BitmapDrawable) code.getDrawable()).getBitmap()));
    }

    @Test
    public void sharerBrowsesTheSharedFolderThenLeaves() throws Exception {
        session = boundDisk();
        // One file inside partition_1/Share and one outside it; only the first may be visible to a
        // sharer.
        new File(session.folder, "partition_1/Share").mkdirs();
        Files.write(new File(session.folder, "partition_1/Share/hello.txt").toPath(), "hi".getBytes());
        Files.write(new File(session.folder, "partition_1/secret.txt").toPath(), "no".getBytes());
        // The disk belongs to another user, and PHONE holds an approved share (status 0).
        String disk = seedDisk("someone", session.disk.state.macHex(), "Friend-Disk");
        String share = seedShare(seedUser(PHONE), disk, 0);
        MainActivity main = onDisk(logIn(PHONE));
        AppDriver.waitFor(10000, () -> AppDriver.texts(main.getWindow().getDecorView()).contains("hello.txt"));
        // secret.txt lies outside the shared folder and must not appear.
        assertTrue(!AppDriver.texts(main.getWindow().getDecorView()).contains("secret.txt"));
        // The disk's base folder for this permission (REQ 34) roots the file addresses.
        AppDriver.waitFor(10000, () -> "partition_1/Share/".equals(MDApplication.shareDevDir));
        // Not the owner: no share tile, no QQ tile.
        click(main, R.id.gengduo_icon_text);
        AdapterView<?> tiles = main.findViewById(R.id.gv_set_icon);
        assertTrue(indexOf(tiles, main.getString(R.string.scan_qr_code)) >= 0);
        // The scan tile is offered, but the share and QQ tiles are not.
        assertTrue(indexOf(tiles, main.getString(R.string.device_share)) < 0 && indexOf(tiles, main.getString(R.string.qq_physical_access)) < 0);
        // The sharer takes the disk off their list.
        MyBindDevicesActivity mine = openMyDisks(main);
        ListView list = mine.findViewById(R.id.lv_my_devices);
        AppDriver.waitFor(5000, () -> list.getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_unbind_device).performClick();
        ok(mine.getString(R.string.sure_to_unbind_share_device, "Friend-Disk"));
        ok(mine.getString(R.string.unbind_share_devcie_success));
        // Leaving the only disk takes the app back to the search screen.
        assertEquals(SearchDevicesActivity.class, session.app.follow(5000).getClass());
        // The share row is deleted, not given a new status.
        assertEquals(Arrays.asList(-1), statuses(share));
    }

    /* ---------- rules ---------- */

    @Test
    public void shareCodesAreCheckedBeforeARequest() throws Exception {
        session = new DiskSession();
        String me = seedUser(PHONE);
        String mine = seedDisk(me, "0A0000000001", "My-Disk");
        String full = seedDisk("someone", "0B0000000001", "Full-Disk");
        // Five approved shares fill Full-Disk.
        for (int i = 0; i < 5; i++) {
            seedShare("sharer" + i, full, 0);
        }
        String friend = seedDisk("someone", "0C0000000001", "Friend-Disk");
        String banned = seedDisk("someone", "0D0000000001", "Banned-Disk");
        String pastDisk = seedDisk("someone", "0E0000000001", "Past-Disk");
        // Status 2 (blacklisted) on Banned-Disk and status 3 (history) on Past-Disk.
        seedShare(me, banned, 2);
        String past = seedShare(me, pastDisk, 3);
        TwocodeScanActivity scan = openScan(logIn(PHONE));
        long now = System.currentTimeMillis();
        // Each pair is a code and the message it must produce. Codes 31 minutes old and 60 s in
        // the future are refused as expired, while a 29-minute-old code is accepted. The order
        // matters: the first accepted Friend-Disk code creates a request, so the next one gets the
        // already-applied message.
        String[][] cases = {
                {code(friend, now - 31 * 60 * 1000), scan.getString(R.string.dev_share_qrcode_expired)},
                {code(friend, now + 60 * 1000), scan.getString(R.string.dev_share_qrcode_expired)},
                {code(full, now - 1000), scan.getString(R.string.share_max_limit_tip, 5)},
                {code(banned, now - 1000), scan.getString(R.string.alreay_add_blacklist)},
                {code(pastDisk, now - 1000), scan.getString(R.string.apply_suc_wait_by_text)},
                {code(friend, now - 29 * 60 * 1000), scan.getString(R.string.apply_suc_wait_by_text)},
                {code(friend, now - 1000), scan.getString(R.string.applyed_wait_text)},
                // By now the screen has the user's own disks from the cloud.
                {code(mine, now - 1000), scan.getString(R.string.not_add_mime_device)}};
        for (String[] c : cases) {
            scan.onScanQRCodeSuccess(c[0]);
            // Dismissing each dialog makes sure the next case is checked against its own dialog.
            DiskSession.dialog(c[1]).dismiss();
        }
        // Scanning Past-Disk turns the history share back into a request (status 1) instead of
        // adding a row.
        assertEquals(Arrays.asList(1), statuses(past));
        // The repeated Friend-Disk scan added no second share.
        assertEquals(1, new AVQuery<>("ShareDevces").whereEqualTo("DeviceObjID", friend).find().size());
    }

    /* ---------- steps ---------- */

    /** A stand-in QQ user binds the disk over the LAN: MainActivity, right after the bind. */
    private MainActivity bindAsOwner() throws Exception {
        // Starts from the search screen's iv_sso_qq button, then logs in with the disk's own
        // account.
        LoginDeviceActivity login = (LoginDeviceActivity) session.tap(session.search(R.id.iv_sso_qq));
        DiskSession.typeLogin(login, DiskSession.ACCOUNT, DiskSession.PASSWORD);
        BindingDeviceActivity bind = (BindingDeviceActivity) session.app.follow(10000);
        // Two dialogs in order: the disk is not bound yet, then the bind succeeded.
        ok(bind.getString(R.string.this_device_not_binding));
        ok(bind.getString(R.string.binding_success_tip));
        return (MainActivity) session.app.follow(5000);
    }

    /** Time passes (the search screen searches again only 6.6 s after its last search). */
    private static void later() {
        // Seven seconds is more than the 6.6 s wait, so the next visit to the search screen
        // searches again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(7));
    }

    /** The phone account logs in from the app's start: the search screen. */
    private SearchDevicesActivity logIn(String phone) throws Exception {
        // Launching leads to the login screen, where the phone login is typed.
        session.launch();
        return phoneLogin(session.app.follow(10000), phone);
    }

    private SearchDevicesActivity phoneLogin(Activity login, String phone) throws Exception {
        ((EditText) login.findViewById(R.id.et_phone_number)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        click(login, R.id.btn_phone_login);
        return (SearchDevicesActivity) session.app.follow(5000);
    }

    /** Taps the disk once the LAN has found it (its row replaces the cloud's), logs in unless saved credentials do: MainActivity. */
    private MainActivity onDisk(SearchDevicesActivity search) throws Exception {
        // Waits for a row showing both the host label and the LAN label, so the tap opens the disk
        // reached over the LAN.
        tapItem(search.findViewById(R.id.searchDevices_ListView),
                search.getString(R.string.md_name_host_text, session.disk.state.hostName), search.getString(R.string.local_area_network));
        Activity next = session.app.follow(10000);
        // The disk login screen appears only without saved credentials; otherwise the main screen
        // follows directly.
        if (next instanceof LoginDeviceActivity) {
            DiskSession.typeLogin((LoginDeviceActivity) next, DiskSession.ACCOUNT, DiskSession.PASSWORD);
            next = session.app.follow(10000);
        }
        return (MainActivity) next;
    }

    /** The more page's share tile. */
    private ShareDeviceManageActivity openManage(MainActivity main) throws Exception {
        // The more tab, then its share tile.
        click(main, R.id.gengduo_icon_text);
        tapItem(main.findViewById(R.id.gv_set_icon), main.getString(R.string.device_share));
        return (ShareDeviceManageActivity) session.app.follow(5000);
    }

    private TwocodeScanActivity openScan(SearchDevicesActivity search) throws Exception {
        click(search, R.id.iv_scanning);
        return (TwocodeScanActivity) session.app.follow(5000);
    }

    private MyBindDevicesActivity openMyDisks(Activity screen) throws Exception {
        click(openAccount(screen), R.id.tv_my_devices);
        return (MyBindDevicesActivity) session.app.follow(5000);
    }

    /** The user icon of the search screen or of MainActivity: the account screen. */
    private Activity openAccount(Activity screen) throws Exception {
        // Called before each account visit, so the search screen met after the round trip runs a
        // new search.
        later();
        // The user icon has a different id on MainActivity than on the search screen.
        click(screen, screen instanceof MainActivity ? R.id.iv_user_portrait : R.id.iv_user);
        return session.app.follow(5000);
    }

    /** The account screen's exit, Android destroys the closed screens; the login screen. */
    private Activity logOut(Activity screen) throws Exception {
        click(openAccount(screen), R.id.btn_exit_account);
        // The positive button confirms the exit.
        DiskSession.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screens left behind are closed and the search state is reset. After the clock moves
        // on, the second follow yields the login screen.
        session.app.close();
        DiskSession.searchOver();
        later();
        session.app.follow(5000);
        return session.app.follow(10000);
    }

    private SearchDevicesActivity logOutAndInByPhone(Activity screen) throws Exception {
        // Logs back in as the phone account.
        return phoneLogin(logOut(screen), PHONE);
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
        // The app's own chooser dialog; item 0 is the gallery registered above.
        ListView apps = DiskSession.dialog().findViewById(R.id.lv_open_file);
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(gallery, asked.getComponent());
        // Answers the pick with RESULT_OK and the file's URI; AlbumPicture then decodes the file
        // itself.
        shadowOf(scan).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** An account that already exists in the cloud. */
    private static String seedUser(String phone) {
        AVUser user = new AVUser();
        user.setUsername(phone);
        user.setPassword(PASSWORD);
        user.setMobilePhoneNumber(phone);
        // Each seeded user gets the same jylPGID value.
        user.put("jylPGID", "JYL_PG_seeded");
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(AVException e) {
            }
        });
        // The id is read from the current user after sign-up, then the user is logged out so the
        // app starts without a session.
        String id = AVUser.getCurrentUser().getObjectId();
        AVUser.logOut();
        return id;
    }

    /** Taps the item showing these texts once it is there. */
    private static void tapItem(AdapterView<?> view, String... texts) throws Exception {
        // A one-element array, so the lambda can store the index it found for use after the wait.
        int[] i = {-1};
        AppDriver.waitFor(15000, () -> (i[0] = indexOf(view, texts)) >= 0);
        // The index is passed as both position and id.
        view.performItemClick(view.getAdapter().getView(i[0], null, view), i[0], i[0]);
    }

    /** A disk the stand-in says is bound already. */
    private static DiskSession boundDisk() throws Exception {
        Map<String, String> options = new HashMap<>();
        // The "bound" option set to "1" makes the session's disk report itself as bound.
        options.put("bound", "1");
        return new DiskSession(options);
    }

    /** A disk the cloud has bound to owner already (Dev_mac without colons, as binding writes it). */
    private static String seedDisk(String owner, String mac, String name) {
        // Also stores the disk's login account and password, and Dev_mid as the decimal string of
        // 0xFD01, "64769".
        return seed("DevicesTable", "Dev_mac", mac, "UserObjectId", owner, "Dev_ltid", "JYL_PG_" + mac, "Dev_Name", name,
                "Dev_pid", "1", "Dev_mid", String.valueOf(0xFD01), "isMagicDisc", true,
                "deviceAccount", DiskSession.ACCOUNT, "devicePWD", DiskSession.PASSWORD);
    }

    /** A share of disk with user, in this state (as the scanner and the owner's screens write it). */
    private static String seedShare(String user, String disk, int applyStatus) throws Exception {
        List<AVObject> users = rows("_User", user);
        // showName is the user's username. An id with no _User row, such as "sharer0", is used as
        // it stands.
        String name = users.isEmpty() ? user : users.get(0).getString("username");
        // Every seeded share gets authority 2.
        return seed("ShareDevces", "UserObjectId", user, "DeviceObjID", disk, "showName", name, "authority", 2, "applyStatus", applyStatus);
    }

    private static String seed(String className, Object... keyValues) {
        AVObject row = new AVObject(className);
        // Keys and values alternate; an odd number of arguments throws on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        row.saveInBackground();
        // The new row's objectId is what the tests pass around as its id.
        return row.getObjectId();
    }

    private static List<AVObject> rows(String className, String id) throws Exception {
        return new AVQuery<>(className).whereEqualTo("objectId", id).find();
    }

    /** Each share's applyStatus, -1 once deleted. */
    private static List<Integer> statuses(String... shares) throws Exception {
        List<Integer> out = new ArrayList<>();
        for (String id : shares) {
            List<AVObject> row = rows("ShareDevces", id);
            // A missing row reads as -1, so deleted shares stand out from every stored status.
            out.add(row.isEmpty() ? -1 : row.get(0).getInt("applyStatus"));
        }
        return out;
    }

    /** A share code as GenerateTwocodeActivity writes it, made at time. */
    private static String code(String disk, long time) {
        // A fixed prefix, "?", and the AES of the disk id followed by the time in milliseconds;
        // for disk "abc" at time 1000 the encrypted text is "abc1000".
        return "http://t.cn/R9mzqoe?" + ChallegeUtils.aesEncrypt(disk + time);
    }

    /** The row of a section on the manage screen showing text. */
    private static View row(ViewGroup section, String text) {
        // Searches only the section's direct children, one per row.
        for (int i = 0; i < section.getChildCount(); i++) {
            if (AppDriver.texts(section.getChildAt(i)).contains(text)) {
                return section.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The first item showing all these texts, or -1. */
    private static int indexOf(AdapterView<?> view, String... texts) {
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // Each item is built with getView, so items not on screen are matched too.
            if (AppDriver.texts(view.getAdapter().getView(i, null, view)).containsAll(Arrays.asList(texts))) {
                return i;
            }
        }
        return -1;
    }

    /** OK on the dialog showing message. */
    private static void ok(String message) throws Exception {
        // Finds the dialog by its message before pressing its positive button.
        DiskSession.dialog(message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps button, then OK on the dialog it shows. */
    private static void confirm(View button) {
        button.performClick();
        // The dialog the button opened is taken as the latest one, and OK is pressed on it.
        DiskSession.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets posted work run, including the ButterKnife click guard, before the next step.
        shadowOf(Looper.getMainLooper()).idle();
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
        // Also runs the work the click posts, so its effects are there when the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
