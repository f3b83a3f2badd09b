package net.belnelix.magicdisc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.URLConnection;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.belnelix.magicdisc.activity.MainActivity;
import net.belnelix.magicdisc.fragment.LocalFileSystemFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

/** Phone files, uploads, downloads and the task list, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransferJobsTest {
    private DiskSession session;

    @After
    public void stop() {
        if (session != null) {
            session.stop();
        }
    }

    @Test
    public void browsePhoneFiles() throws Exception {
        session = new DiskSession();
        write(phone("Docs/readme.txt"), bytes(100));
        // What the media scanner has found, with its dates in seconds (2020-05-01).
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/cat.jpg", 20000, 640);
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/icon.jpg", 20000, 64);
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/trip.mp4", 60000, 0);
        media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/song.mp3", 30000, 0);
        media(MediaStore.Files.getContentUri("external"), "Docs/paper.pdf", 5000, 0);
        MainActivity main = phonePage();
        row(main, "Docs").performClick();
        row(main, "readme.txt");
        row(main, "...").performClick();
        row(main, "Docs");

        View local = page(main, LocalFileSystemFragment.class);
        local.findViewById(R.id.tv_picture).performClick();
        assertTrue(AppDriver.texts(row(main, "cat.jpg")).contains(
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(1588334400000L))));
        assertNull(find(main.getWindow().getDecorView(), "icon.jpg"));
        local.findViewById(R.id.tv_movie).performClick();
        row(main, "trip.mp4");
        local.findViewById(R.id.tv_music).performClick();
        row(main, "song.mp3");
        local.findViewById(R.id.tv_document).performClick();
        row(main, "paper.pdf");
    }

    @Test
    public void managePhoneFiles() throws Exception {
        session = new DiskSession();
        write(phone("old.txt"), bytes(10));
        for (String name : new String[]{"a.txt", "b.txt", "c.txt"}) {
            write(phone("Notes/" + name), bytes(10));
        }
        MainActivity main = phonePage();
        row(main, "old.txt");
        page(main, LocalFileSystemFragment.class).findViewById(R.id.tv_create_dir).performClick();
        ((EditText) dialog().findViewById(R.id.et_file_name)).setText("New");
        ok();
        row(main, "New");
        assertTrue(phone("New").isDirectory());

        more(main, "old.txt", R.id.list_item_action_rename);
        ((EditText) dialog().findViewById(R.id.et_file_name)).setText("new.txt");
        ok();
        row(main, "new.txt");
        assertTrue(phone("new.txt").exists() && !phone("old.txt").exists());

        more(main, "new.txt", R.id.list_item_action_delete);
        ok();
        gone(main, "new.txt");
        assertFalse(phone("new.txt").exists());

        row(main, "Notes").performClick();
        select(main, "a.txt", "b.txt");
        click(main.findViewById(R.id.shanchu_icon_text));
        ok();
        gone(main, "a.txt");
        assertFalse(phone("Notes/a.txt").exists() || phone("Notes/b.txt").exists());
        assertTrue(phone("Notes/c.txt").exists());
        row(main, "c.txt");
    }

    @Test
    public void movePhoneFiles() throws Exception {
        session = new DiskSession();
        byte[] x = bytes(1000);
        write(phone("x.txt"), x);
        write(phone("y.txt"), bytes(10));
        write(phone("z.txt"), bytes(10));
        phone("Box").mkdirs();
        MainActivity main = phonePage();
        more(main, "x.txt", R.id.list_item_action_move);
        pickFolder(main, "Box");
        gone(main, "x.txt");
        same(x, phone("Box/x.txt"));
        assertFalse(phone("x.txt").exists());

        select(main, "y.txt", "z.txt");
        click(main.findViewById(R.id.yidong_icon_text));
        pickFolder(main, "Box");
        gone(main, "y.txt");
        assertTrue(phone("Box/y.txt").exists() && phone("Box/z.txt").exists());
        assertFalse(phone("y.txt").exists() || phone("z.txt").exists());
    }

    @Test
    public void openPhoneFiles() throws Exception {
        session = new DiskSession();
        write(phone("paper.pdf"), bytes(100));
        write(phone("tool.apk"), bytes(100));
        ComponentName reader = installed("org.example.reader.Read", filter(Intent.ACTION_VIEW, "application/pdf"));
        MainActivity main = phonePage();
        row(main, "paper.pdf").performClick();
        ListView with = dialog().findViewById(R.id.lv_open_file);
        assertEquals(1, with.getCount());
        with.performItemClick(with.getAdapter().getView(0, null, with), 0, 0);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(reader, open.getComponent());
        assertEquals(Uri.fromFile(phone("paper.pdf")), open.getData());
        assertEquals("application/pdf", open.getType());

        row(main, "tool.apk").performClick();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(phone("tool.apk")), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void uploadPhoneFilesAndFolders() throws Exception {
        session = new DiskSession();
        byte[] up = bytes(300000);
        byte[] p1 = bytes(1000);
        byte[] p2 = bytes(2000);
        write(phone("相册 up.bin"), up);
        write(phone("Album/p1.jpg"), p1);
        write(phone("Album/Sub/p2.jpg"), p2);
        byte[] one = bytes(3000);
        write(phone("one.bin"), one);
        MainActivity main = phonePage();
        more(main, "相册 up.bin", R.id.list_item_action_download);
        pickFolder(main, "partition_1");
        arrives(up, disk("相册 up.bin"));

        select(main, "Album", "one.bin");
        click(main.findViewById(R.id.xiazai_icon_text));
        pickFolder(main, "partition_1");
        arrives(p1, disk("Album/p1.jpg"));
        arrives(p2, disk("Album/Sub/p2.jpg"));
        arrives(one, disk("one.bin"));
    }

    @Test
    public void uploadFromAlbumCameraAndVideo() throws Exception {
        session = new DiskSession();
        // The phone has a gallery, a camera app, and a picture the media scanner knows.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        Uri picked = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/album.jpg", 20000, 640);
        IntentFilter gallery = filter(Intent.ACTION_GET_CONTENT, "image/*");
        gallery.addCategory(Intent.CATEGORY_OPENABLE);
        installed("org.example.gallery.Pick", gallery);
        installed("org.example.camera.Shoot", filter(MediaStore.ACTION_IMAGE_CAPTURE, null),
                filter(MediaStore.ACTION_VIDEO_CAPTURE, null));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = session.login();
        row(main, "partition_1");

        click(main.findViewById(R.id.iv_bottom_chuan));
        click(main.findViewById(R.id.photo_album));
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(picked));
        pickFolder(main, "partition_1");
        byte[] photo = bytes(30000);
        byte[] video = bytes(40000);
        for (int source : new int[]{R.id.photo_camera, R.id.record_video}) {
            click(main.findViewById(R.id.iv_bottom_chuan));
            click(main.findViewById(source));
            shoot(main, source == R.id.photo_camera ? photo : video);
            pickFolder(main, "partition_1");
        }
        arrives(Files.readAllBytes(phone("DCIM/album.jpg").toPath()), disk("album.jpg"));
        AppDriver.waitFor(10000, () -> disk("").list((d, n) -> n.endsWith("_card.jpg") || n.endsWith("_card.mp4")).length == 2);
        arrives(photo, disk("").listFiles((d, n) -> n.endsWith("_card.jpg"))[0]);
        arrives(video, disk("").listFiles((d, n) -> n.endsWith("_card.mp4"))[0]);
    }

    @Test
    public void downloadDiskFilesAndFolders() throws Exception {
        session = new DiskSession();
        byte[] down = bytes(200000);
        byte[] q1 = bytes(1000);
        byte[] q2 = bytes(2000);
        write(disk("报告 down.bin"), down);
        write(disk("Pics/q1.jpg"), q1);
        write(disk("Pics/Deep/q2.jpg"), q2);
        write(disk("two.bin"), down);
        phone("Download").mkdirs();
        MainActivity main = session.login();
        row(main, "partition_1").performClick();
        more(main, "报告 down.bin", R.id.list_item_action_download);
        pickFolder(main);
        arrives(down, phone("报告 down.bin"));

        select(main, "Pics", "two.bin");
        click(main.findViewById(R.id.xiazai_icon_text));
        pickFolder(main, "Download");
        arrives(q1, phone("Download/Pics/q1.jpg"));
        arrives(q2, phone("Download/Pics/Deep/q2.jpg"));
        arrives(down, phone("Download/two.bin"));
    }

    @Test
    public void taskListPausesResumesAndKeepsFinished() throws Exception {
        // A disk that takes a.bin in 3 s: b.bin waits in the queue meanwhile.
        session = new DiskSession(new HashMap<>(Collections.singletonMap("rate", "100000")));
        byte[] a = bytes(300000);
        byte[] b = bytes(120000);
        write(phone("a.bin"), a);
        write(phone("b.bin"), b);
        MainActivity main = phonePage();
        settle();
        select(main, "a.bin", "b.bin");
        click(main.findViewById(R.id.xiazai_icon_text));
        Activity pick = session.app.follow(10000);
        pick.findViewById(R.id.save_2_gen).performClick();
        result(main, pick);
        assertEquals("2", ((TextView) main.findViewById(R.id.tv_up_down_file_count)).getText().toString());
        Activity list = taskList(main, "Uploading");
        task(list, 2, "b.bin", R.id.list_item_action_pause);
        AppDriver.waitFor(10000, () -> rowIn(page(list, 3), "a.bin") != null);
        AppDriver.waitFor(1000, () -> AppDriver.texts(rowIn(page(list, 2), "b.bin")).contains("Paused"));
        Thread.sleep(1000);
        assertFalse(disk("b.bin").exists());
        task(list, 2, "b.bin", R.id.list_item_action_start);
        AppDriver.waitFor(10000, () -> rowIn(page(list, 3), "b.bin") != null);
        same(b, disk("b.bin"));
        same(a, disk("a.bin"));

        // The app starts again (saved credentials lead straight to MainActivity).
        session.app.close();
        Activity again = taskList((MainActivity) session.tap(session.search()), "Uploaded");
        assertNotNull(rowIn(page(again, 3), "b.bin"));
        assertNotNull(rowIn(page(again, 3), "a.bin"));
        assertNull(rowIn(page(again, 2), "b.bin"));
    }

    /** Quitting while a download runs pauses it: it does not run on to its end. */
    @Test
    public void quitPausesRunningTransfers() throws Exception {
        session = new DiskSession(new HashMap<>(Collections.singletonMap("rate", "100000")));
        write(disk("a.bin"), bytes(300000));
        MainActivity main = session.login();
        row(main, "partition_1").performClick();
        more(main, "a.bin", R.id.list_item_action_download);
        pickFolder(main);
        main.onBackPressed(); // up from partition_1
        main.onBackPressed();
        assertEquals(main.getString(R.string.have_task_quit_tip, main.getString(R.string.is_sure_quit_md)),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        ok();
        // The download would take 3 s; the app's main thread runs meanwhile.
        long end = System.currentTimeMillis() + 4000;
        AppDriver.waitFor(5000, () -> System.currentTimeMillis() > end);
        assertTrue(phone("a.bin").length() < 300000);
    }

    // ---- rules ----

    /** A move whose copy fails (into its own folder or sub-folder) leaves the source as it was. */
    @Test
    public void localMoveKeepsWhatItCannotMove() throws Exception {
        session = new DiskSession();
        byte[] k = bytes(500);
        write(phone("Box/k.txt"), k);
        write(phone("Tree/sub/t.txt"), k);
        MainActivity main = phonePage();
        more(main, "Tree", R.id.list_item_action_move);
        pickFolder(main, "Tree", "sub");
        same(k, phone("Tree/sub/t.txt"));
        // The picker offers the folder the file stands in; the app asks to overwrite.
        row(main, "Box").performClick();
        more(main, "k.txt", R.id.list_item_action_move);
        pickFolder(main, "Box");
        ok();
        same(k, phone("Box/k.txt"));
        row(main, "k.txt");
    }

    /** Select-all takes the files of the list, not its "..." row: the count shows them all, and
     * moving them all works. */
    @Test
    public void selectAllTakesTheFiles() throws Exception {
        session = new DiskSession();
        write(phone("Notes/a.txt"), bytes(10));
        write(phone("Notes/b.txt"), bytes(10));
        phone("Box").mkdirs();
        MainActivity main = phonePage();
        assertEquals("Selected: 2", selectAll(main, "Notes"));
        click(main.findViewById(R.id.flayout_select_container));
        row(main, "Notes").performClick();
        assertEquals("Selected: 2", selectAll(main, "a.txt"));
        // A row's arrow unchecks and checks it as a tap does, and the count follows.
        TextView count = main.findViewById(R.id.check_sum);
        row(main, "a.txt").findViewById(R.id.list_item_open_moreAction).performClick();
        assertEquals("Selected: 1", count.getText().toString());
        row(main, "a.txt").findViewById(R.id.list_item_open_moreAction).performClick();
        assertEquals("Selected: 2", count.getText().toString());
        click(main.findViewById(R.id.yidong_icon_text));
        pickFolder(main, "Box");
        gone(main, "a.txt");
        assertTrue(phone("Box/a.txt").exists() && phone("Box/b.txt").exists());
    }

    /**
     * An upload asks the disk's size first: a shorter copy (an upload cut off earlier) gets only the
     * rest, an equal one is left alone, and documents always go whole.
     */
    @Test
    public void uploadGoesOnFromTheDiskSize() throws Exception {
        session = new DiskSession();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        byte[] r = bytes(250000);
        byte[] cut = bytes(100000);
        byte[] text = bytes(3000);
        write(phone("r.bin"), r);
        write(disk("r.bin"), cut);
        write(phone("s.bin"), bytes(5000));
        write(disk("s.bin"), new byte[5000]);
        write(phone("t.txt"), text);
        write(disk("t.txt"), bytes(1000));
        MainActivity main = phonePage();
        settle();
        select(main, "r.bin", "s.bin", "t.txt");
        click(main.findViewById(R.id.xiazai_icon_text));
        pickFolder(main, "partition_1");
        View badge = main.findViewById(R.id.tv_up_down_file_count);
        AppDriver.waitFor(10000, () -> badge.getVisibility() != View.VISIBLE);
        same(joined(cut, r), disk("r.bin"));
        same(new byte[5000], disk("s.bin"));
        same(text, disk("t.txt"));
    }

    /** A download goes on from what the phone holds (a ranged GET); an equal file is left alone. */
    @Test
    public void downloadGoesOnFromThePhoneSize() throws Exception {
        session = new DiskSession();
        byte[] d = bytes(200000);
        byte[] cut = bytes(80000);
        write(disk("d.bin"), d);
        write(phone("Download/d.bin"), cut);
        write(disk("e.bin"), bytes(5000));
        write(phone("Download/e.bin"), new byte[5000]);
        MainActivity main = session.login();
        settle();
        row(main, "partition_1").performClick();
        select(main, "d.bin", "e.bin");
        click(main.findViewById(R.id.xiazai_icon_text));
        pickFolder(main, "Download");
        View badge = main.findViewById(R.id.tv_up_down_file_count);
        AppDriver.waitFor(10000, () -> badge.getVisibility() != View.VISIBLE);
        same(joined(cut, d), phone("Download/d.bin"));
        same(new byte[5000], phone("Download/e.bin"));
    }

    /** A task whose upload fails shows it and runs again from its start button. */
    @Test
    public void failedTaskRunsAgain() throws Exception {
        session = new DiskSession();
        byte[] f = bytes(4000);
        write(phone("f.bin"), f);
        File gone = disk("Gone");
        gone.mkdirs();
        MainActivity main = phonePage();
        more(main, "f.bin", R.id.list_item_action_download);
        Activity pick = session.app.follow(10000);
        customTarget(pick).performClick();
        row(pick, "partition_1").performClick();
        row(pick, "Gone").performClick();
        // Someone removes the folder on the disk meanwhile.
        assertTrue(gone.delete());
        pick.findViewById(R.id.btn_ok).performClick();
        result(main, pick);
        Activity list = taskList(main, "Uploading");
        AppDriver.waitFor(10000, () -> AppDriver.texts(rowIn(page(list, 2), "f.bin")).contains("Failed"));
        gone.mkdirs();
        task(list, 2, "f.bin", R.id.list_item_action_start);
        AppDriver.waitFor(10000, () -> rowIn(page(list, 3), "f.bin") != null);
        same(f, new File(gone, "f.bin"));
    }

    /** Records go one or several at a time; a running task deleted stops, and none comes back. */
    @Test
    public void taskListDeletesRecordsAndTasks() throws Exception {
        session = new DiskSession(new HashMap<>(Collections.singletonMap("rate", "100000")));
        write(phone("h1.bin"), bytes(10000));
        write(phone("h2.bin"), bytes(10001));
        write(phone("g.bin"), bytes(1000000));
        MainActivity main = phonePage();
        settle();
        select(main, "h1.bin", "h2.bin");
        click(main.findViewById(R.id.xiazai_icon_text));
        pickFolder(main, "partition_1");
        TextView badge = main.findViewById(R.id.tv_up_down_file_count);
        AppDriver.waitFor(10000, () -> badge.getVisibility() != View.VISIBLE);
        more(main, "g.bin", R.id.list_item_action_download);
        pickFolder(main, "partition_1");
        assertEquals("1", badge.getText().toString());

        Activity list = taskList(main, "Uploaded");
        rowIn(page(list, 3), "h1.bin");
        click(list.findViewById(R.id.tv_clean_all_ed));
        click(list.findViewById(R.id.l_multiselect_container));
        click(list.findViewById(R.id.btn_multi_delete));
        ok();
        assertEquals(0, page(list, 3).getCount());
        tab(list, "Uploading");
        task(list, 2, "g.bin", R.id.list_item_action_delete);
        ok();
        AppDriver.waitFor(10000, () -> badge.getVisibility() != View.VISIBLE);
        assertEquals(0, page(list, 2).getCount());

        session.app.close();
        main = (MainActivity) session.tap(session.search());
        Thread.sleep(3000);
        Activity again = taskList(main, "Uploaded");
        assertEquals(0, page(again, 2).getCount() + page(again, 3).getCount());
        assertTrue(disk("g.bin").length() < 1000000);
    }

    // ---- steps ----

    MainActivity phonePage() throws Exception {
        MainActivity main = session.login();
        main.findViewById(R.id.bendi_icon_text).performClick();
        return main;
    }

    /**
     * A user takes a moment before acting: 2 s after its start MainActivity counts the stored
     * tasks still running into its badge, which would count tasks added before then twice.
     */
    static void settle() throws Exception {
        Thread.sleep(2500);
    }

    /** A file of the disk's first partition. */
    File disk(String path) {
        return new File(session.folder, "partition_1/" + path);
    }

    static File phone(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    static void write(File f, byte[] bytes) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
    }

    static byte[] bytes(int n) {
        byte[] b = new byte[n];
        new Random(n).nextBytes(b);
        return b;
    }

    /** head, then the rest of whole after head's length. */
    static byte[] joined(byte[] head, byte[] whole) {
        byte[] out = Arrays.copyOf(head, whole.length);
        System.arraycopy(whole, head.length, out, head.length, whole.length - head.length);
        return out;
    }

    static void same(byte[] expected, File f) throws Exception {
        assertArrayEquals(expected, Files.readAllBytes(f.toPath()));
    }

    /** Waits until the file has its full length; then its bytes must be these. */
    static void arrives(byte[] expected, File f) throws Exception {
        AppDriver.waitFor(10000, () -> f.length() == expected.length);
        same(expected, f);
    }

    /** An app on the phone with one activity that handles what the filters say. */
    static ComponentName installed(String activity, IntentFilter... filters) {
        ComponentName c = new ComponentName(activity.substring(0, activity.lastIndexOf('.')), activity);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(c);
        for (IntentFilter f : filters) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(c, f);
        }
        return c;
    }

    static IntentFilter filter(String action, String type) throws Exception {
        IntentFilter f = new IntentFilter(action);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) {
            f.addDataType(type);
        }
        return f;
    }

    /**
     * The camera app the app called writes what it shot to the asked place and reports it. Android
     * hands an app of targetSdk 23 a media store row for the file it asked for (Intent.
     * maybeConvertFileToContentUri), so the camera writes that row's file.
     */
    static void shoot(Activity asker, byte[] shot) throws Exception {
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Uri out = ask.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(out,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            row.moveToFirst();
            write(new File(row.getString(0)), shot);
        }
        shadowOf(asker).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(out));
    }

    /** A row the media scanner would have added for a new phone file of that size and width. */
    static Uri media(Uri table, String path, int size, int width) throws Exception {
        File f = phone(path);
        write(f, bytes(size));
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, f.getPath());
        row.put(MediaStore.MediaColumns.SIZE, size);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, 1588334400L);
        row.put(MediaStore.MediaColumns.WIDTH, width);
        row.put(MediaStore.MediaColumns.HEIGHT, width);
        row.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(f.getName()));
        return RuntimeEnvironment.getApplication().getContentResolver().insert(table, row);
    }

    /**
     * Android's media provider (content://media) as far as the app uses it: one table per kind
     * (images, video, audio) and the files table that holds every row, queried with the app's own
     * selection; scanFile adds a file's row.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            for (String table : new String[]{"images", "video", "audio", "file"}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER,"
                        + " date_modified INTEGER, width INTEGER, height INTEGER, mime_type TEXT, title TEXT,"
                        + " _display_name TEXT)");
            }
            return true;
        }

        /** content://media/external/images/media[/id] -> images, .../file[/id] -> file. */
        private static String table(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getLastPathSegment().matches("\\d+")) {
                selection = "_id=" + uri.getLastPathSegment();
            }
            return db.query(table(uri), projection, selection, args, null, null, order);
        }

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DATA, path);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Files.getContentUri("external"), row));
            return out;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            String name = new File(values.getAsString(MediaStore.MediaColumns.DATA)).getName();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.TITLE, name.replaceFirst("\\.[^.]*$", ""));
            long id = db.insert("file", null, values);
            if (!table(uri).equals("file")) {
                values.put("_id", id);
                db.insert(table(uri), null, values);
            }
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public String getType(Uri uri) {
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

    /** A tap a user makes a moment after the last one (the app ignores taps in quick succession). */
    static void click(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
    }

    /** MainActivity's multi-select, with these rows checked. */
    static void select(MainActivity main, String... names) throws Exception {
        row(main, names[0]);
        click(main.findViewById(R.id.flayout_select_container));
        for (String name : names) {
            row(main, name).performClick();
        }
    }

    /** MainActivity's multi-select with check-all; the count it shows. */
    static String selectAll(MainActivity main, String shown) throws Exception {
        row(main, shown);
        click(main.findViewById(R.id.flayout_select_container));
        click(main.findViewById(R.id.l_multiselect_container));
        return ((TextView) main.findViewById(R.id.check_sum)).getText().toString();
    }

    /** Opens a row's action panel and taps one of its actions. */
    static void more(Activity screen, String name, int action) throws Exception {
        row(screen, name).findViewById(R.id.list_item_open_moreAction).performClick();
        row(screen, name).findViewById(action).performClick();
    }

    /** In the target picker the app opens: custom location, the folders, OK; the result back. */
    void pickFolder(Activity asker, String... folders) throws Exception {
        Activity pick = session.app.follow(10000);
        customTarget(pick).performClick();
        for (String folder : folders) {
            row(pick, folder).performClick();
        }
        click(pick.findViewById(R.id.btn_ok));
        result(asker, pick);
    }

    /** The picker's "custom location" entry (a saved last location has the same id). */
    static View customTarget(Activity pick) {
        ViewGroup quick = pick.findViewById(R.id.quick_container);
        return quick.getChildAt(quick.getChildCount() - 1);
    }

    /** Hands the picker's result back to the screen that asked for it, as Android would. */
    static void result(Activity asker, Activity picker) throws Exception {
        AppDriver.waitFor(2000, picker::isFinishing);
        shadowOf(asker).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The dialog on top. */
    static AlertDialog dialog() throws Exception {
        AlertDialog[] top = new AlertDialog[1];
        AppDriver.waitFor(5000, () -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0 && top[0] == null; i--) {
                if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                    top[0] = (AlertDialog) shown.get(i);
                }
            }
            return top[0] != null;
        });
        return top[0];
    }

    /** Taps OK on the dialog on top. */
    static void ok() throws Exception {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of MainActivity's page (phone, disk or more). */
    static View page(MainActivity main, Class<?> page) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + page);
    }

    /** The task list from MainActivity's transfer icon, on the tab with that title. */
    Activity taskList(MainActivity main, String tab) throws Exception {
        click(main.findViewById(R.id.iv_up_down_file_state));
        Activity list = session.app.follow(10000);
        tab(list, tab);
        return list;
    }

    static void tab(Activity list, String title) {
        for (View v : views(list.findViewById(R.id.tab_layout))) {
            if (v instanceof TextView && title.equals(((TextView) v).getText().toString())) {
                click((View) v.getParent());
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** Opens a task's action panel on a page of the task list and taps one of its actions. */
    static void task(Activity list, int page, String name, int action) {
        rowIn(page(list, page), name).findViewById(R.id.list_item_open_moreAction).performClick();
        rowIn(page(list, page), name).findViewById(action).performClick();
    }

    /**
     * The task list's page (0 downloading, 1 downloaded, 2 uploading, 3 uploaded): its list. The
     * pager adds the four pages in that order and keeps them all.
     */
    static ListView page(Activity list, int index) {
        List<ListView> pages = new ArrayList<>();
        for (View v : views(list.findViewById(R.id.vp_pager))) {
            if (v.getId() == R.id.list_task) {
                pages.add((ListView) v);
            }
        }
        return pages.get(index);
    }

    static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(views(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /** The row of a list that has the text, laid out as on screen; null when none. */
    static View rowIn(ListView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits for a shown list row that has the text (the topmost list first); its view. */
    static View row(Activity screen, String text) throws Exception {
        View[] found = new View[1];
        AppDriver.waitFor(10000, () -> (found[0] = find(screen.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    /** Waits until no list shows a row with the text. */
    static void gone(Activity screen, String text) throws Exception {
        AppDriver.waitFor(10000, () -> find(screen.getWindow().getDecorView(), text) == null);
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ListView) {
            return rowIn((ListView) view, text);
        }
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View v = find(((ViewGroup) view).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }
}
