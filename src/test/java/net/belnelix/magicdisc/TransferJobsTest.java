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
import android.content.DialogInterface;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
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
import java.util.Arrays;
import java.util.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.belnelix.magicdisc.activity.MainActivity;
import net.belnelix.magicdisc.fragment.LocalFileSystemFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

/** Issue 5: phone files, uploads, downloads and the task list, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TransferJobsTest.RealSleep.class)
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
        Files.write(phone("Docs/readme.txt").toPath(), bytes(100));
        // What the media scanner has found, with its dates in seconds (2020-05-01).
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/cat.jpg", 20000, 640);
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/icon.jpg", 20000, 64);
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/trip.mp4", 60000, 0);
        media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/song.mp3", 30000, 0);
        media(MediaStore.Files.getContentUri("external"), "Docs/paper.pdf", 5000, 0);
        MainActivity main = session.login();
        main.findViewById(R.id.bendi_icon_text).performClick();
        row(main, "Docs").performClick();
        row(main, "readme.txt");
        row(main, "...").performClick();
        row(main, "Docs");

        View local = page(main, LocalFileSystemFragment.class);
        local.findViewById(R.id.tv_picture).performClick();
        assertTrue(AppDriver.texts(row(main, "cat.jpg")).contains(date(1588334400)));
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
        Files.write(phone("old.txt").toPath(), bytes(10));
        for (String name : new String[]{"a.txt", "b.txt", "c.txt"}) {
            Files.write(phone("Notes/" + name).toPath(), bytes(10));
        }
        MainActivity main = session.login();
        main.findViewById(R.id.bendi_icon_text).performClick();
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
        AppDriver.waitFor(10000, () -> !phone("new.txt").exists() && find(main.getWindow().getDecorView(), "new.txt") == null);

        row(main, "Notes").performClick();
        row(main, "a.txt");
        click(main.findViewById(R.id.flayout_select_container));
        row(main, "a.txt").performClick();
        row(main, "b.txt").performClick();
        click(main.findViewById(R.id.shanchu_icon_text));
        ok();
        AppDriver.waitFor(10000, () -> find(main.getWindow().getDecorView(), "a.txt") == null);
        assertFalse(phone("Notes/a.txt").exists() || phone("Notes/b.txt").exists());
        assertTrue(phone("Notes/c.txt").exists());
        row(main, "c.txt");
    }

    @Test
    public void movePhoneFiles() throws Exception {
        session = new DiskSession();
        byte[] x = bytes(1000);
        Files.write(phone("x.txt").toPath(), x);
        Files.write(phone("y.txt").toPath(), bytes(10));
        Files.write(phone("z.txt").toPath(), bytes(10));
        phone("Box").mkdirs();
        MainActivity main = session.login();
        main.findViewById(R.id.bendi_icon_text).performClick();
        more(main, "x.txt", R.id.list_item_action_move);
        pickFolder(main, "Box");
        AppDriver.waitFor(10000, () -> find(main.getWindow().getDecorView(), "x.txt") == null);
        assertArrayEquals(x, Files.readAllBytes(phone("Box/x.txt").toPath()));
        assertFalse(phone("x.txt").exists());

        click(main.findViewById(R.id.flayout_select_container));
        row(main, "y.txt").performClick();
        row(main, "z.txt").performClick();
        click(main.findViewById(R.id.yidong_icon_text));
        pickFolder(main, "Box");
        AppDriver.waitFor(10000, () -> find(main.getWindow().getDecorView(), "y.txt") == null);
        assertTrue(phone("Box/y.txt").exists() && phone("Box/z.txt").exists());
        assertFalse(phone("y.txt").exists() || phone("z.txt").exists());
    }

    @Test
    public void openPhoneFiles() throws Exception {
        session = new DiskSession();
        Files.write(phone("paper.pdf").toPath(), bytes(100));
        Files.write(phone("tool.apk").toPath(), bytes(100));
        // A PDF reader is installed on the phone.
        ComponentName reader = new ComponentName("org.example.reader", "org.example.reader.ReadActivity");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(reader);
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        pm.addIntentFilterForActivity(reader, pdf);
        MainActivity main = session.login();
        main.findViewById(R.id.bendi_icon_text).performClick();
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
    public void uploadPhoneFile() throws Exception {
        session = new DiskSession();
        byte[] bytes = bytes(300000);
        Files.write(phone("相册 up.bin").toPath(), bytes);
        MainActivity main = session.login();
        main.findViewById(R.id.bendi_icon_text).performClick();
        View row = row(main, "相册 up.bin");
        row.findViewById(R.id.list_item_open_moreAction).performClick();
        row(main, "相册 up.bin").findViewById(R.id.list_item_action_download).performClick();
        Activity pick = session.app.follow(5000);
        customTarget(pick).performClick();
        row(pick, "partition_1").performClick();
        pick.findViewById(R.id.btn_ok).performClick();
        result(main, pick);
        File up = new File(session.folder, "partition_1/相册 up.bin");
        AppDriver.waitFor(10000, () -> up.length() == bytes.length);
        assertArrayEquals(bytes, Files.readAllBytes(up.toPath()));
    }

    @Test
    public void uploadFolderAndSeveral() throws Exception {
        session = new DiskSession();
        byte[] p1 = bytes(1000);
        byte[] p2 = bytes(2000);
        byte[] one = bytes(3000);
        Files.write(phone("Album/p1.jpg").toPath(), p1);
        Files.write(phone("Album/Sub/p2.jpg").toPath(), p2);
        Files.write(phone("one.bin").toPath(), one);
        MainActivity main = session.login();
        main.findViewById(R.id.bendi_icon_text).performClick();
        row(main, "one.bin");
        click(main.findViewById(R.id.flayout_select_container));
        row(main, "Album").performClick();
        row(main, "one.bin").performClick();
        click(main.findViewById(R.id.xiazai_icon_text));
        pickFolder(main, "partition_1");
        File disk = new File(session.folder, "partition_1");
        AppDriver.waitFor(10000, () -> new File(disk, "Album/Sub/p2.jpg").length() == p2.length
                && new File(disk, "Album/p1.jpg").length() == p1.length && new File(disk, "one.bin").length() == one.length);
        assertArrayEquals(p1, Files.readAllBytes(new File(disk, "Album/p1.jpg").toPath()));
        assertArrayEquals(p2, Files.readAllBytes(new File(disk, "Album/Sub/p2.jpg").toPath()));
        assertArrayEquals(one, Files.readAllBytes(new File(disk, "one.bin").toPath()));
    }

    @Test
    public void uploadFromAlbumCameraAndVideo() throws Exception {
        session = new DiskSession();
        // The phone has a gallery, a camera app, and a picture the media scanner knows.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        Uri picked = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/album.jpg", 20000, 640);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName gallery = new ComponentName("org.example.gallery", "org.example.gallery.Pick");
        ComponentName camera = new ComponentName("org.example.camera", "org.example.camera.Shoot");
        pm.addActivityIfNotPresent(gallery);
        pm.addActivityIfNotPresent(camera);
        IntentFilter get = new IntentFilter(Intent.ACTION_GET_CONTENT);
        get.addCategory(Intent.CATEGORY_DEFAULT);
        get.addCategory(Intent.CATEGORY_OPENABLE);
        get.addDataType("image/*");
        pm.addIntentFilterForActivity(gallery, get);
        for (String action : new String[]{MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            IntentFilter shoot = new IntentFilter(action);
            shoot.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(camera, shoot);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = session.login();
        row(main, "partition_1");

        click(main.findViewById(R.id.iv_bottom_chuan));
        click(main.findViewById(R.id.photo_album));
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(picked));
        pickFolder(main, "partition_1");

        click(main.findViewById(R.id.iv_bottom_chuan));
        click(main.findViewById(R.id.photo_camera));
        byte[] photo = bytes(30000);
        shoot(main, photo);
        pickFolder(main, "partition_1");

        click(main.findViewById(R.id.iv_bottom_chuan));
        click(main.findViewById(R.id.record_video));
        byte[] video = bytes(40000);
        shoot(main, video);
        pickFolder(main, "partition_1");

        File disk = new File(session.folder, "partition_1");
        AppDriver.waitFor(10000, () -> new File(disk, "album.jpg").length() == 20000
                && ending(disk, "_card.jpg").length() == photo.length && ending(disk, "_card.mp4").length() == video.length);
        assertArrayEquals(Files.readAllBytes(phone("DCIM/album.jpg").toPath()), Files.readAllBytes(new File(disk, "album.jpg").toPath()));
        assertArrayEquals(photo, Files.readAllBytes(ending(disk, "_card.jpg").toPath()));
        assertArrayEquals(video, Files.readAllBytes(ending(disk, "_card.mp4").toPath()));
    }

    @Test
    public void downloadDiskFile() throws Exception {
        session = new DiskSession();
        byte[] bytes = bytes(200000);
        Files.write(new File(session.folder, "partition_1/报告 down.bin").toPath(), bytes);
        phone("Download").mkdirs();
        MainActivity main = session.login();
        row(main, "partition_1").performClick();
        row(main, "报告 down.bin").findViewById(R.id.list_item_open_moreAction).performClick();
        row(main, "报告 down.bin").findViewById(R.id.list_item_action_download).performClick();
        Activity pick = session.app.follow(5000);
        customTarget(pick).performClick();
        row(pick, "Download").performClick();
        pick.findViewById(R.id.btn_ok).performClick();
        result(main, pick);
        File down = phone("Download/报告 down.bin");
        AppDriver.waitFor(10000, () -> down.length() == bytes.length);
        assertArrayEquals(bytes, Files.readAllBytes(down.toPath()));
    }

    @Test
    public void downloadFolderAndSeveral() throws Exception {
        session = new DiskSession();
        byte[] q1 = bytes(1000);
        byte[] q2 = bytes(2000);
        byte[] two = bytes(3000);
        new File(session.folder, "partition_1/Pics/Deep").mkdirs();
        Files.write(new File(session.folder, "partition_1/Pics/q1.jpg").toPath(), q1);
        Files.write(new File(session.folder, "partition_1/Pics/Deep/q2.jpg").toPath(), q2);
        Files.write(new File(session.folder, "partition_1/two.bin").toPath(), two);
        phone("Download").mkdirs();
        MainActivity main = session.login();
        row(main, "partition_1").performClick();
        row(main, "two.bin");
        click(main.findViewById(R.id.flayout_select_container));
        row(main, "Pics").performClick();
        row(main, "two.bin").performClick();
        click(main.findViewById(R.id.xiazai_icon_text));
        pickFolder(main, "Download");
        AppDriver.waitFor(10000, () -> phone("Download/Pics/Deep/q2.jpg").length() == q2.length
                && phone("Download/Pics/q1.jpg").length() == q1.length && phone("Download/two.bin").length() == two.length);
        assertArrayEquals(q1, Files.readAllBytes(phone("Download/Pics/q1.jpg").toPath()));
        assertArrayEquals(q2, Files.readAllBytes(phone("Download/Pics/Deep/q2.jpg").toPath()));
        assertArrayEquals(two, Files.readAllBytes(phone("Download/two.bin").toPath()));
    }

    @Test
    public void taskListPausesResumesAndKeepsFinished() throws Exception {
        // A disk that takes a.bin in 3 s: b.bin waits in the queue meanwhile.
        Map<String, String> slow = new HashMap<>();
        slow.put("rate", "100000");
        session = new DiskSession(slow);
        byte[] a = bytes(300000);
        byte[] b = bytes(120000);
        Files.write(phone("a.bin").toPath(), a);
        Files.write(phone("b.bin").toPath(), b);
        MainActivity main = session.login();
        main.findViewById(R.id.bendi_icon_text).performClick();
        row(main, "a.bin");
        click(main.findViewById(R.id.flayout_select_container));
        row(main, "a.bin").performClick();
        row(main, "b.bin").performClick();
        click(main.findViewById(R.id.xiazai_icon_text));
        Activity pick = session.app.follow(5000);
        pick.findViewById(R.id.save_2_gen).performClick();
        result(main, pick);
        assertEquals("2", ((TextView) main.findViewById(R.id.tv_up_down_file_count)).getText().toString());
        click(main.findViewById(R.id.iv_up_down_file_state));
        Activity list = session.app.follow(5000);
        tab(list, "Uploading");
        rowIn(page(list, 2), "b.bin").findViewById(R.id.list_item_open_moreAction).performClick();
        rowIn(page(list, 2), "b.bin").findViewById(R.id.list_item_action_pause).performClick();
        File upA = new File(session.folder, "partition_1/a.bin");
        File upB = new File(session.folder, "partition_1/b.bin");
        AppDriver.waitFor(10000, () -> rowIn(page(list, 3), "a.bin") != null);
        AppDriver.waitFor(1000, () -> AppDriver.texts(rowIn(page(list, 2), "b.bin")).contains("Paused"));
        Thread.sleep(1000);
        assertFalse(upB.exists());
        rowIn(page(list, 2), "b.bin").findViewById(R.id.list_item_action_start).performClick();
        AppDriver.waitFor(10000, () -> rowIn(page(list, 3), "b.bin") != null);
        assertArrayEquals(b, Files.readAllBytes(upB.toPath()));
        assertArrayEquals(a, Files.readAllBytes(upA.toPath()));

        // The app starts again (saved credentials lead straight to MainActivity).
        session.app.close();
        main = (MainActivity) session.tap(session.search());
        click(main.findViewById(R.id.iv_up_down_file_state));
        Activity again = session.app.follow(5000);
        tab(again, "Uploaded");
        assertNotNull(rowIn(page(again, 3), "b.bin"));
        assertNotNull(rowIn(page(again, 3), "a.bin"));
        assertNull(rowIn(page(again, 2), "b.bin"));
    }

    @Test
    public void localMoveKeepsWhatItCannotMove() throws Exception {
        session = new DiskSession();
        byte[] k = bytes(500);
        Files.write(phone("Box/k.txt").toPath(), k);
        Files.write(phone("Tree/sub/t.txt").toPath(), k);
        MainActivity main = session.login();
        main.findViewById(R.id.bendi_icon_text).performClick();
        // A folder into one of its own sub-folders.
        more(main, "Tree", R.id.list_item_action_move);
        Activity pick = session.app.follow(10000);
        customTarget(pick).performClick();
        row(pick, "Tree").performClick();
        row(pick, "sub").performClick();
        pick.findViewById(R.id.btn_ok).performClick();
        result(main, pick);
        assertArrayEquals(k, Files.readAllBytes(phone("Tree/sub/t.txt").toPath()));
        // A file into the folder it stands in (the picker offers it; the app asks to overwrite).
        row(main, "Box").performClick();
        more(main, "k.txt", R.id.list_item_action_move);
        pickFolder(main, "Box");
        ok();
        assertArrayEquals(k, Files.readAllBytes(phone("Box/k.txt").toPath()));
        row(main, "k.txt");
    }

    // ---- rules ----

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
        File disk = new File(session.folder, "partition_1");
        Files.write(phone("r.bin").toPath(), r);
        Files.write(new File(disk, "r.bin").toPath(), cut);
        Files.write(phone("s.bin").toPath(), bytes(5000));
        Files.write(new File(disk, "s.bin").toPath(), new byte[5000]);
        Files.write(phone("t.txt").toPath(), text);
        Files.write(new File(disk, "t.txt").toPath(), bytes(1000));
        MainActivity main = session.login();
        main.findViewById(R.id.bendi_icon_text).performClick();
        row(main, "t.txt");
        click(main.findViewById(R.id.flayout_select_container));
        for (String name : new String[]{"r.bin", "s.bin", "t.txt"}) {
            row(main, name).performClick();
        }
        click(main.findViewById(R.id.xiazai_icon_text));
        pickFolder(main, "partition_1");
        View badge = main.findViewById(R.id.tv_up_down_file_count);
        AppDriver.waitFor(10000, () -> badge.getVisibility() != View.VISIBLE);
        byte[] resumed = Arrays.copyOf(cut, r.length);
        System.arraycopy(r, cut.length, resumed, cut.length, r.length - cut.length);
        assertArrayEquals(resumed, Files.readAllBytes(new File(disk, "r.bin").toPath()));
        assertArrayEquals(new byte[5000], Files.readAllBytes(new File(disk, "s.bin").toPath()));
        assertArrayEquals(text, Files.readAllBytes(new File(disk, "t.txt").toPath()));
    }

    /** A download goes on from what the phone holds (a ranged GET); an equal file is left alone. */
    @Test
    public void downloadGoesOnFromThePhoneSize() throws Exception {
        session = new DiskSession();
        byte[] d = bytes(200000);
        byte[] cut = bytes(80000);
        File disk = new File(session.folder, "partition_1");
        Files.write(new File(disk, "d.bin").toPath(), d);
        Files.write(phone("Download/d.bin").toPath(), cut);
        Files.write(new File(disk, "e.bin").toPath(), bytes(5000));
        Files.write(phone("Download/e.bin").toPath(), new byte[5000]);
        MainActivity main = session.login();
        row(main, "partition_1").performClick();
        row(main, "e.bin");
        click(main.findViewById(R.id.flayout_select_container));
        row(main, "d.bin").performClick();
        row(main, "e.bin").performClick();
        click(main.findViewById(R.id.xiazai_icon_text));
        pickFolder(main, "Download");
        View badge = main.findViewById(R.id.tv_up_down_file_count);
        AppDriver.waitFor(10000, () -> badge.getVisibility() != View.VISIBLE);
        byte[] resumed = Arrays.copyOf(cut, d.length);
        System.arraycopy(d, cut.length, resumed, cut.length, d.length - cut.length);
        assertArrayEquals(resumed, Files.readAllBytes(phone("Download/d.bin").toPath()));
        assertArrayEquals(new byte[5000], Files.readAllBytes(phone("Download/e.bin").toPath()));
    }

    /** A task whose upload fails shows it and runs again from its start button. */
    @Test
    public void failedTaskRunsAgain() throws Exception {
        session = new DiskSession();
        byte[] f = bytes(4000);
        Files.write(phone("f.bin").toPath(), f);
        File gone = new File(session.folder, "partition_1/Gone");
        gone.mkdirs();
        MainActivity main = session.login();
        main.findViewById(R.id.bendi_icon_text).performClick();
        more(main, "f.bin", R.id.list_item_action_download);
        Activity pick = session.app.follow(10000);
        customTarget(pick).performClick();
        row(pick, "partition_1").performClick();
        row(pick, "Gone").performClick();
        // Someone removes the folder on the disk meanwhile.
        assertTrue(gone.delete());
        pick.findViewById(R.id.btn_ok).performClick();
        result(main, pick);
        click(main.findViewById(R.id.iv_up_down_file_state));
        Activity list = session.app.follow(10000);
        tab(list, "Uploading");
        AppDriver.waitFor(10000, () -> AppDriver.texts(rowIn(page(list, 2), "f.bin")).contains("Failed"));
        gone.mkdirs();
        rowIn(page(list, 2), "f.bin").findViewById(R.id.list_item_open_moreAction).performClick();
        rowIn(page(list, 2), "f.bin").findViewById(R.id.list_item_action_start).performClick();
        AppDriver.waitFor(10000, () -> rowIn(page(list, 3), "f.bin") != null);
        assertArrayEquals(f, Files.readAllBytes(new File(gone, "f.bin").toPath()));
    }

    /** Records go one or several at a time; a running task deleted stops, and none comes back. */
    @Test
    public void taskListDeletesRecordsAndTasks() throws Exception {
        Map<String, String> slow = new HashMap<>();
        slow.put("rate", "100000");
        session = new DiskSession(slow);
        Files.write(phone("h1.bin").toPath(), bytes(10000));
        Files.write(phone("h2.bin").toPath(), bytes(10001));
        Files.write(phone("g.bin").toPath(), bytes(1000000));
        MainActivity main = session.login();
        main.findViewById(R.id.bendi_icon_text).performClick();
        row(main, "h1.bin");
        click(main.findViewById(R.id.flayout_select_container));
        row(main, "h1.bin").performClick();
        row(main, "h2.bin").performClick();
        click(main.findViewById(R.id.xiazai_icon_text));
        pickFolder(main, "partition_1");
        TextView badge = main.findViewById(R.id.tv_up_down_file_count);
        AppDriver.waitFor(10000, () -> badge.getVisibility() != View.VISIBLE);
        more(main, "g.bin", R.id.list_item_action_download);
        pickFolder(main, "partition_1");
        assertEquals("1", badge.getText().toString());

        click(main.findViewById(R.id.iv_up_down_file_state));
        Activity list = session.app.follow(10000);
        tab(list, "Uploaded");
        rowIn(page(list, 3), "h1.bin");
        click(list.findViewById(R.id.tv_clean_all_ed));
        click(list.findViewById(R.id.l_multiselect_container));
        click(list.findViewById(R.id.btn_multi_delete));
        ok();
        assertEquals(0, page(list, 3).getCount());
        tab(list, "Uploading");
        rowIn(page(list, 2), "g.bin").findViewById(R.id.list_item_open_moreAction).performClick();
        rowIn(page(list, 2), "g.bin").findViewById(R.id.list_item_action_delete).performClick();
        ok();
        AppDriver.waitFor(10000, () -> badge.getVisibility() != View.VISIBLE);
        assertEquals(0, page(list, 2).getCount());

        session.app.close();
        main = (MainActivity) session.tap(session.search());
        Thread.sleep(3000);
        click(main.findViewById(R.id.iv_up_down_file_state));
        Activity again = session.app.follow(10000);
        assertEquals(0, page(again, 2).getCount() + page(again, 3).getCount());
        assertTrue(new File(session.folder, "partition_1/g.bin").length() < 1000000);
    }

    // ---- steps ----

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
            Files.write(new File(row.getString(0)).toPath(), shot);
        }
        shadowOf(asker).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(out));
    }

    /** The file of a folder whose name ends so (a missing file when there is none). */
    static File ending(File dir, String end) {
        File[] found = dir.listFiles((d, n) -> n.endsWith(end));
        return found.length > 0 ? found[0] : new File(dir, "?" + end);
    }

    /** A row the media scanner would have added for a phone file; size and width as given. */
    static Uri media(Uri table, String path, int size, int width) throws Exception {
        File f = phone(path);
        Files.write(f.toPath(), bytes(size));
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, f.getPath());
        row.put(MediaStore.MediaColumns.SIZE, size);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, 1588334400L);
        row.put(MediaStore.MediaColumns.WIDTH, width);
        row.put(MediaStore.MediaColumns.HEIGHT, width);
        row.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(f.getName()));
        return RuntimeEnvironment.getApplication().getContentResolver().insert(table, row);
    }

    static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /**
     * Android's media provider (content://media), as far as the app reads it: one table per kind
     * (images, video, audio) and the files table that holds every row, queried with the app's own
     * selection.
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

        /** content://media/external/images/media -> images, .../file -> file. */
        private static String table(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String id = uri.getLastPathSegment();
            if (id.matches("\\d+")) {
                selection = "_id=" + id;
            }
            return db.query(table(uri), projection, selection, args, null, null, order);
        }

        /** MediaStore.scanFile: the file's row, added when it has none. */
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

    /**
     * The phone's clock as Robolectric keeps it, except that SystemClock.sleep on a background
     * thread really waits, as on a phone: the transfer threads and the task list's progress loop
     * pace themselves with it (Robolectric's own sleep only moves the clock, so they would spin).
     */
    @Implements(SystemClock.class)
    public static class RealSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long ms) {
            if (Looper.getMainLooper().isCurrentThread()) {
                ShadowPausedSystemClock.sleep(ms);
                return;
            }
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    static byte[] bytes(int n) {
        byte[] b = new byte[n];
        new Random(n).nextBytes(b);
        return b;
    }

    static File phone(String path) {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        return f;
    }

    /** Hands the picker's result back to the screen that asked for it, as Android would. */
    static void result(Activity asker, Activity picker) throws Exception {
        AppDriver.waitFor(2000, picker::isFinishing);
        shadowOf(asker).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The picker's "custom location" entry (a saved last location has the same id). */
    static View customTarget(Activity pick) {
        ViewGroup quick = pick.findViewById(R.id.quick_container);
        return quick.getChildAt(quick.getChildCount() - 1);
    }

    /** Opens a row's action panel and taps one of its actions. */
    static void more(Activity screen, String name, int action) throws Exception {
        row(screen, name).findViewById(R.id.list_item_open_moreAction).performClick();
        row(screen, name).findViewById(action).performClick();
    }

    /** In the target picker the app opens: custom location, the named folder, OK; the result back. */
    void pickFolder(Activity asker, String folder) throws Exception {
        Activity pick = session.app.follow(10000);
        customTarget(pick).performClick();
        row(pick, folder).performClick();
        pick.findViewById(R.id.btn_ok).performClick();
        result(asker, pick);
    }

    /** The dialog on top. */
    static AlertDialog dialog() throws Exception {
        AlertDialog[] top = new AlertDialog[1];
        AppDriver.waitFor(5000, () -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                    top[0] = (AlertDialog) shown.get(i);
                    return true;
                }
            }
            return false;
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

    /** A tap a user makes a moment after the last one (the app ignores taps in quick succession). */
    static void click(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
    }

    /** Taps the task list's tab with that title. */
    static void tab(Activity list, String title) {
        for (View v : views(list.findViewById(R.id.tab_layout))) {
            if (v instanceof TextView && title.equals(((TextView) v).getText().toString())) {
                click((View) v.getParent());
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** The task list's page (0 downloading, 1 downloaded, 2 uploading, 3 uploaded): its list. The
     * pager adds the four pages in that order and keeps them all. */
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
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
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

    /** Waits for a shown list row that has the text; its view on screen. */
    static View row(Activity screen, String text) throws Exception {
        View[] found = new View[1];
        AppDriver.waitFor(10000, () -> (found[0] = find(screen.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ListView) {
            return rowIn((ListView) view, text);
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View v = find(((ViewGroup) view).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
