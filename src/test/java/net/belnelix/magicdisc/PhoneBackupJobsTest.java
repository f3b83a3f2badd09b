/*
 * These tests drive the app under Robolectric from login to the phone backup screen, then check
 * which files land in the disk's folder on the local filesystem under session.folder. Each test
 * creates a DiskSession, seeds phone files or contacts, logs in and moves through the app by
 * clicking views. It then waits for the expected files or dialog texts. The static vcards list
 * connects contacts() to ContactsStandIn: the provider's query reports one row per file, and
 * openAssetFile serves each file by the index in its lookup key.
 */
package net.belnelix.magicdisc;

import static net.belnelix.magicdisc.TransferJobsTest.arrives;
import static net.belnelix.magicdisc.TransferJobsTest.bytes;
import static net.belnelix.magicdisc.TransferJobsTest.click;
import static net.belnelix.magicdisc.TransferJobsTest.dialog;
import static net.belnelix.magicdisc.TransferJobsTest.ok;
import static net.belnelix.magicdisc.TransferJobsTest.phone;
import static net.belnelix.magicdisc.TransferJobsTest.row;
import static net.belnelix.magicdisc.TransferJobsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.belnelix.magicdisc.activity.MainActivity;
import net.belnelix.magicdisc.entity.CustomAddBackUpEntity;
import net.belnelix.magicdisc.entity.SettingItemEntity;
import net.belnelix.magicdisc.tools.LiteOrmTool;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Phone backup to the disk, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneBackupJobsTest {
    /**
     * Each test assigns this before calling backupDir or pickFolder, since both read
     * session.folder or session.app.
     */
    private DiskSession session;

    @After
    public void stop() {
        // Null when a test failed before creating its session, so there is nothing to stop.
        if (session != null) {
            session.stop();
        }
    }

    @Test
    public void backUpThePhone() throws Exception {
        session = new DiskSession();
        byte[] photo = bytes(20000);
        write(phone("DCIM/Camera/a.jpg"), photo);
        contacts("BEGIN:VCARD\nVERSION:3.0\nFN:Ann\nTEL:123\nEND:VCARD\n");
        byte[] qq = bytes(3000);
        byte[] wx = bytes(4000);
        // The first QQ video sits under a 32-character folder and its copy under "short". The
        // check near the end expects only the first to reach WechatQQ.
        write(phone("tencent/MobileQQ/shortvideo/" + LONG + "/q.mp4"), qq);
        write(phone("tencent/MobileQQ/shortvideo/short/s.mp4"), qq);
        write(phone("tencent/MicroMsg/" + LONG + "/video/w.mp4"), wx);
        MainActivity main = session.login();
        Activity backup = backupScreen(main);
        File dir = backupDir();
        // The WechatQQ folder is expected to appear within 10 s of opening the backup screen, and
        // the clicks wait for it.
        AppDriver.waitFor(10000, () -> new File(dir, "WechatQQ").isDirectory());
        click(backup.findViewById(R.id.backup_photo_container));
        ok();
        arrives(photo, new File(dir, "Camera/a.jpg"));
        click(backup.findViewById(R.id.backup_contact_container));
        ok();
        // Only one card was written above, so the disk's CONTACTS.vcf must equal that card's file
        // byte for byte.
        arrives(Files.readAllBytes(vcards.get(0).toPath()), new File(dir, "CONTACTS.vcf"));
        click(backup.findViewById(R.id.backup_qq_container));
        ok();
        arrives(qq, new File(dir, "WechatQQ/q.mp4"));
        click(backup.findViewById(R.id.backup_wechat_container));
        ok();
        arrives(wx, new File(dir, "WechatQQ/w.mp4"));
        assertFalse(new File(dir, "WechatQQ/s.mp4").exists());

        // Auto backup on: the next start of MainActivity backs up new photos and the contacts.
        ((Switch) backup.findViewById(R.id.backup_photo_switch)).setChecked(true);
        ((Switch) backup.findViewById(R.id.backup_contact_switch)).setChecked(true);
        // A new photo, added after the switches are on, is what the restart must pick up.
        byte[] more = bytes(30000);
        write(phone("DCIM/Camera/b.jpg"), more);
        // This call replaces vcards with two cards, so the provider now reports two contacts.
        contacts("BEGIN:VCARD\nVERSION:3.0\nFN:Ann\nEND:VCARD\n", "BEGIN:VCARD\nVERSION:3.0\nFN:Bob\nEND:VCARD\n");
        // Closing the app and tapping the found disk again starts MainActivity anew, which is the
        // start the auto backup runs on.
        session.app.close();
        session.tap(session.search());
        arrives(more, new File(dir, "Camera/b.jpg"));
        // CONTACTS.vcf already exists from the first backup, so the wait is on its content gaining
        // the second card's name.
        AppDriver.waitFor(15000, () -> new String(Files.readAllBytes(new File(dir, "CONTACTS.vcf").toPath())).contains("Bob"));
    }

    @Test
    public void quickBackupFolders() throws Exception {
        session = new DiskSession();
        byte[] x = bytes(5000);
        write(phone("Album/x.jpg"), x);
        MainActivity main = session.login();
        // Lists the phone's folders so that the Album row exists for the long click.
        click(main.findViewById(R.id.bendi_icon_text));
        // The long click asks whether to add Album as a quick backup; after OK the app opens the
        // disk folder picker, and partition_1 is chosen as the target.
        row(main, "Album").performLongClick();
        ok();
        pickFolder(main, "partition_1");

        Activity backup = backupScreen(main);
        View album = entry(backup, "Album");
        click(album);
        ok();
        arrives(x, new File(session.folder, "partition_1/Album/x.jpg"));
        // A long click on an existing entry plus OK removes it; the screen is checked at once and
        // again after it is reopened.
        album.performLongClick();
        ok();
        assertNull(entry(backup, "Album"));
        click(backup.findViewById(R.id.wIFISettingsActivity_back));
        session.app.endFinished();
        assertNull(entry(backupScreen(main), "Album"));
    }

    @Test
    public void seeTheBackups() throws Exception {
        session = new DiskSession();
        File dir = backupDir();
        // Files placed straight in the disk folder before login are what the browser must list;
        // 300 bytes is expected to show as "300 B".
        write(new File(dir, "CONTACTS.vcf"), bytes(300));
        write(new File(dir, "Camera/a.jpg"), bytes(2000));
        MainActivity main = session.login();
        row(main, "partition_1").performClick();
        row(main, "Backups").performClick();
        row(main, Build.MODEL).performClick();
        assertTrue(AppDriver.texts(row(main, "CONTACTS.vcf")).contains("300 B"));
        row(main, "Camera").performClick();
        row(main, "a.jpg");
    }

    // ---- rules ----

    /** A folder is defined once, and at most 9 per disk; the question counts the places left. */
    @Test
    public void quickBackupFoldersAreNineAtMost() throws Exception {
        session = new DiskSession();
        phone("F").mkdirs();
        phone("G").mkdirs();
        MainActivity main = session.login();
        // Tagging the entries with the current device's MAC makes them count against this disk's
        // limit.
        String mac = MDApplication.getDevicesEntity().dev_mac;
        // Eight entries leave one place, so F's question says 1. After F is added there are 9, so
        // G gets the limit tip with 9.
        for (int i = 0; i < 8; i++) {
            LiteOrmTool.insert(new CustomAddBackUpEntity("d" + i, phone("d" + i).getPath(), "/partition_1", mac));
        }
        click(main.findViewById(R.id.bendi_icon_text));
        row(main, "F").performLongClick();
        assertEquals(text(R.string.sure_add_to_quickback_tip, "F", 1), message());
        ok();
        pickFolder(main, "partition_1");
        // F is already defined, so the duplicate message comes before any limit check.
        row(main, "F").performLongClick();
        assertEquals(text(R.string.already_exist_quick_backup, "F"), message());
        dialog().dismiss();
        row(main, "G").performLongClick();
        assertEquals(text(R.string.max_add_quick_backup_tip, 9), message());
    }

    /**
     * Without the contacts permission or a backup folder from REQ 19 nothing is backed up; a later
     * visit asks the disk again.
     */
    @Test
    public void noBackupFolderNoBackup() throws Exception {
        session = new DiskSession();
        write(phone("DCIM/Camera/a.jpg"), bytes(100));
        // A plain file where the Backups folder would be leaves the disk without a backup folder.
        File backups = new File(session.folder, "partition_1/Backups");
        write(backups, bytes(10));
        Activity backup = backupScreen(session.login());
        // MainActivity's own REQ 19, 6.2 s after its start, fails too.
        DiskSettingsJobsTest.idle(4000);
        click(backup.findViewById(R.id.backup_photo_container));
        assertEquals(text(R.string.not_get_backup_dir), message());
        dialog().dismiss();
        // contacts() is not called in this test, so READ_CONTACTS was never granted.
        click(backup.findViewById(R.id.backup_contact_container));
        assertEquals(text(R.string.not_permission_read_contacts), message());
        dialog().dismiss();
        // Once the blocking file is gone, leaving and reopening the screen asks the disk again,
        // and the backup folder and its WechatQQ folder appear.
        assertTrue(backups.delete());
        click(backup.findViewById(R.id.wIFISettingsActivity_back));
        session.app.endFinished();
        // main was not kept, so the current activity is the one the screen is opened from.
        backupScreen((MainActivity) session.app.current);
        AppDriver.waitFor(10000, () -> new File(backupDir(), "WechatQQ").isDirectory());
    }

    /** A disk whose FTP does not answer: its backup folder shows the error. */
    @Test
    public void backupsWithoutFtpShowTheError() throws Exception {
        session = new DiskSession(new HashMap<>(Collections.singletonMap("ftp", "-1")));
        backupDir().mkdirs();
        MainActivity main = session.login();
        row(main, "partition_1").performClick();
        row(main, "Backups").performClick();
        row(main, Build.MODEL).performClick();
        // Waits up to 10 s for any dialog, because the listing fails only after the FTP attempt.
        AppDriver.waitFor(10000, () -> DiskSession.dialog() != null);
        // Formatting with an empty argument leaves only the fixed text. With the placeholder last,
        // any error detail the app appends still passes.
        assertTrue(message().startsWith(text(R.string.res_occurred_exception, "")));
    }

    // ---- steps ----

    static final String LONG = "0123456789abcdef0123456789abcdef";

    /** The stand-in's backup folder for this phone. */
    File backupDir() {
        // One folder per phone model, under partition_1/Backups.
        return new File(session.folder, "partition_1/Backups/" + Build.MODEL);
    }

    /** The more page's backup tile: PhoneBackupActivity. */
    Activity backupScreen(MainActivity main) throws Exception {
        // Opens the more page; the grid's adapter is filled later, hence the wait.
        click(main.findViewById(R.id.gengduo_icon_text));
        GridView grid = main.findViewById(R.id.gv_set_icon);
        AppDriver.waitFor(5000, () -> grid.getAdapter() != null);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The tile is found by its icon resource, so a change in order or label does not
            // matter.
            if (((SettingItemEntity) grid.getAdapter().getItem(i)).rID == R.drawable.more_btn_albumbackup1) {
                // Builds the item view through the adapter and passes i as both position and id,
                // as a real tap would.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                // Returns the activity the tile started, waiting up to 5 s.
                return session.app.follow(5000);
            }
        }
        // Reached only when no grid item has the backup icon.
        throw new AssertionError("no backup tile");
    }

    /** The quick-backup row with this name on the backup screen, or null. */
    static View entry(Activity backup, String name) {
        // Scans only the container's direct children and returns the first whose texts contain the
        // name.
        ViewGroup rows = backup.findViewById(R.id.llayout_backup_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppDriver.texts(rows.getChildAt(i)).contains(name)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** In the disk folder picker the app opens: custom location, the folders, OK; the result back. */
    void pickFolder(Activity asker, String... folders) throws Exception {
        // The picker is started by the asking activity, so it is taken from the app within 10 s.
        Activity pick = session.app.follow(10000);
        // Picks the custom location first, then clicks the folders in order, outermost first.
        TransferJobsTest.customTarget(pick).performClick();
        for (String folder : folders) {
            row(pick, folder).performClick();
        }
        click(pick.findViewById(R.id.btn_ok));
        // Delivers the picker's result to the asking activity, as the system would on finish.
        TransferJobsTest.result(asker, pick);
    }

    /** The message of the dialog on top. */
    static String message() throws Exception {
        // android.R.id.message is the standard message view of an AlertDialog.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static String text(int id, Object... args) {
        // Formats like getString, e.g. text(R.string.max_add_quick_backup_tip, 9) gives the text
        // the app shows for 9.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /**
     * Static so the provider, created by Robolectric and not by the test, can read the same files.
     * The index in this list is the contact's position.
     */
    static final List<File> vcards = new ArrayList<>();

    /** The phone's contacts (one vCard each), readable by the app. */
    static void contacts(String... cards) throws Exception {
        // Clearing first means each call defines the whole contact list, and keys start again at
        // key0.
        vcards.clear();
        for (String card : cards) {
            File f = File.createTempFile("contact", ".vcf");
            Files.write(f.toPath(), card.getBytes(StandardCharsets.UTF_8));
            vcards.add(f);
        }
        // Registers the provider under the contacts authority, so the app's contacts URIs reach
        // it.
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        // Granted only here, so a test that never calls contacts() runs without the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /**
     * Android's contacts provider as far as the app uses it: the contacts with their lookup keys,
     * and each contact's vCard (contacts/as_vcard/<lookup key>) as a file whose length it does not
     * declare (-1), as a provider may.
     */
    public static class ContactsStandIn extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and order are ignored; every query returns all contacts with
            // these two columns.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY});
            for (int i = 0; i < vcards.size(); i++) {
                // IDs start at 1 and keys at key0, so the row with ID 3 has key key2.
                c.addRow(new Object[]{i + 1, "key" + i});
            }
            return c;
        }

        @Override
        public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The last segment is the lookup key. For example, "key2" minus its three-letter
            // prefix is "2", which selects vcards.get(2).
            File f = vcards.get(Integer.parseInt(uri.getLastPathSegment().substring(3)));
            // Serves the whole file from offset 0 and leaves the length unknown, so the reader
            // must read to the end.
            return new AssetFileDescriptor(ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The write methods change nothing and return no URI or a count of zero.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
