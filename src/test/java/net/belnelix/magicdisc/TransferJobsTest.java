package net.belnelix.magicdisc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.belnelix.magicdisc.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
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
    public void uploadPhoneFile() throws Exception {
        session = new DiskSession();
        byte[] bytes = bytes(300000);
        Files.write(phone("up.bin").toPath(), bytes);
        MainActivity main = session.login();
        main.findViewById(R.id.bendi_icon_text).performClick();
        View row = row(main, "up.bin");
        row.findViewById(R.id.list_item_open_moreAction).performClick();
        row(main, "up.bin").findViewById(R.id.list_item_action_download).performClick();
        Activity pick = session.app.follow(5000);
        customTarget(pick).performClick();
        row(pick, "partition_1").performClick();
        pick.findViewById(R.id.btn_ok).performClick();
        result(main, pick);
        File up = new File(session.folder, "partition_1/up.bin");
        AppDriver.waitFor(10000, () -> up.length() == bytes.length);
        assertArrayEquals(bytes, Files.readAllBytes(up.toPath()));
    }

    @Test
    public void downloadDiskFile() throws Exception {
        session = new DiskSession();
        byte[] bytes = bytes(200000);
        Files.write(new File(session.folder, "partition_1/down.bin").toPath(), bytes);
        phone("Download").mkdirs();
        MainActivity main = session.login();
        row(main, "partition_1").performClick();
        row(main, "down.bin").findViewById(R.id.list_item_open_moreAction).performClick();
        row(main, "down.bin").findViewById(R.id.list_item_action_download).performClick();
        Activity pick = session.app.follow(5000);
        customTarget(pick).performClick();
        row(pick, "Download").performClick();
        pick.findViewById(R.id.btn_ok).performClick();
        result(main, pick);
        File down = phone("Download/down.bin");
        AppDriver.waitFor(10000, () -> down.length() == bytes.length);
        assertArrayEquals(bytes, Files.readAllBytes(down.toPath()));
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

    // ---- steps ----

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

    /** A tap a user makes a moment after the last one (the app ignores taps in quick succession). */
    static void click(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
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
        AppDriver.waitFor(5000, () -> (found[0] = find(screen.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    private static View find(View view, String text) {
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
