/*
 * The disk page of MainActivity is driven from a logged-in start on a DiskSession, with
 * partition_1 of the session's folder filled by start before login. Helpers locate the disk page,
 * its tabs and the list on top of each tab's stack of opened folders, then tap, type and pull like
 * a user. They wait up to 8000 ms for the list or the disk folder to reach the expected state,
 * because the app loads its answers off the main thread. The first group of tests covers the jobs
 * (browse, sort, select, create, rename, delete, move, search, open, more page); the last group
 * covers the rules they rest on.
 */
package net.belnelix.magicdisc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.belnelix.magicdisc.activity.MainActivity;
import net.belnelix.magicdisc.fragment.MagicDiscAllFragment;
import net.belnelix.magicdisc.fragment.MagicDiscDocumentFragment;
import net.belnelix.magicdisc.fragment.MagicDiscFileFragment;
import net.belnelix.magicdisc.fragment.MagicDiscMovieFragment;
import net.belnelix.magicdisc.fragment.MagicDiscMusicFragment;
import net.belnelix.magicdisc.fragment.MagicDiscPictureFragment;
import net.belnelix.magicdisc.tools.FileListSortTool;
import net.belnelix.magicdisc.tools.PreferencesTool;
import net.belnelix.magicdisc.type.SortType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

/** The disk page's jobs, from the app's start, on the disk stand-in's folder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiskFilesJobsTest {
    /**
     * The session, partition_1's folder and the main screen are set by start and shared by every
     * helper of the test.
     */
    DiskSession session;
    File p1;
    MainActivity main;

    @After
    public void tearDown() {
        if (session != null) {
            session.stop();
        }
    }

    /** A stand-in whose partition_1 holds the given files ("dir/" = a folder), logged in. */
    void start(Map<String, String> options, String... files) throws Exception {
        session = new DiskSession(options);
        p1 = new File(session.folder, "partition_1");
        for (String f : files) {
            File file = new File(p1, f);
            // The parent is made first, so "docs/b.txt" works without a separate "docs/" entry.
            file.getParentFile().mkdirs();
            if (f.endsWith("/")) {
                file.mkdirs();
            } else if (f.endsWith(".png")) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // An 8 x 8 bitmap from 64 zero ints, which makes a fully transparent picture,
                    // saved as a real PNG so thumbnails and the viewer can decode it.
                    Bitmap.createBitmap(new int[64], 8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } else {
                // Every other file holds its own name as text, e.g. "a.txt" holds "a.txt"; later
                // tests read that back to prove a file was left alone.
                Files.write(file.toPath(), f.getBytes());
            }
        }
        // The picture tab's one-time tip on remote thumbnails is not under test.
        PreferencesTool.put("iShowTipLoadThumbnail", false);
        // A new process starts with the type order.
        FileListSortTool.madictype = SortType.TYPE;
        main = session.login();
    }

    void start(String... files) throws Exception {
        start(new HashMap<String, String>(), files);
    }

    /** Logged in, the disk page's All tab opened at partition_1; its list. */
    ListView inPartition(String... files) throws Exception {
        start(files);
        // The All tab first lists the disk's partitions; partition_1 is opened from there.
        return open(list(MagicDiscAllFragment.class), "partition_1");
    }

    Fragment diskPage() {
        // The first MagicDiscFileFragment among MainActivity's fragments; the tabs live in its
        // child fragment manager.
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof MagicDiscFileFragment) {
                return page;
            }
        }
        throw new AssertionError("no disk page");
    }

    /** A tab of the disk page. */
    Fragment tab(Class<? extends Fragment> type) {
        // The first child fragment of the requested type, or an AssertionError when that tab has
        // not been made.
        for (Fragment f : diskPage().getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A button of the disk page's tab bar (the phone page has one like it). */
    View tabBar(int id) {
        return diskPage().getView().findViewById(id);
    }

    ListView list(Class<? extends Fragment> type) {
        return top(tab(type).getView());
    }

    /** The list on top of a screen's file_list_container (each opened folder stacks its own). */
    static ListView top(View screen) {
        ViewGroup stack = screen.findViewById(R.id.file_list_container);
        // The walk starts at the last child, so the list of the folder opened most recently wins
        // over the ones beneath it.
        for (int i = stack.getChildCount() - 1; ; i--) {
            View list = stack.getChildAt(i).findViewById(R.id.listview);
            if (list != null) {
                return (ListView) list;
            }
        }
    }

    static List<String> titles(ListView list) {
        List<String> names = new ArrayList<>();
        // Each row is bound through the adapter, so the names come from the adapter's data and not
        // just from the rows laid out on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.list_item_title)).getText().toString());
        }
        return names;
    }

    /** The rows' names, but for the Backups folder the app makes on the disk by itself (REQ 19). */
    static List<String> names(ListView list) {
        List<String> names = titles(list);
        // Only the first "Backups" is removed, which is enough for the one folder of that name.
        names.remove("Backups");
        return names;
    }

    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** A row bound for the name, once the list shows it. */
    static View row(ListView list, String name) throws Exception {
        // Waits up to 8000 ms for the name to be in the adapter, then binds that row.
        AppDriver.waitFor(8000, () -> titles(list).contains(name));
        return row(list, titles(list).indexOf(name));
    }

    /** The row the list has laid out for a name. */
    static View shown(ListView list, String name) {
        int i = 0;
        // Only rows the list has laid out are searched, unlike row(); a name that is not on screen
        // runs past the last child.
        while (!name.equals(((TextView) list.getChildAt(i).findViewById(R.id.list_item_title)).getText().toString())) {
            i++;
        }
        return list.getChildAt(i);
    }

    /** Glide has put a picture it loaded in the view (cross-fading from the placeholder). */
    static boolean loaded(ImageView view) {
        Drawable d = view.getDrawable();
        // While Glide cross-fades, layer 1 of the TransitionDrawable is the loaded picture and
        // layer 0 the placeholder.
        d = d instanceof TransitionDrawable ? ((TransitionDrawable) d).getDrawable(1) : d;
        // A drawable whose class is in the com.bumptech package came from Glide and not from a
        // placeholder resource.
        return d != null && d.getClass().getName().startsWith("com.bumptech");
    }

    /** Waits until the list shows exactly these names. */
    static void shows(ListView list, String... names) throws Exception {
        List<String> want = Arrays.asList(names);
        try {
            // On timeout the same comparison is run as an assertEquals, so the failure shows the
            // expected and actual names.
            AppDriver.waitFor(8000, () -> names(list).equals(want));
        } catch (AssertionError e) {
            assertEquals(want, names(list));
        }
    }

    /** Taps a folder row; the folder's list once it is on top. */
    static ListView open(ListView list, String name) throws Exception {
        // The root view is taken before the tap, so the wait compares against the list that was on
        // top then.
        View screen = list.getRootView();
        click(row(list, name));
        AppDriver.waitFor(8000, () -> top(screen) != list);
        return top(screen);
    }

    /** Opens a row's action panel and taps one of its actions. */
    static void action(ListView list, String name, int action) throws Exception {
        click(row(list, name).findViewById(R.id.list_item_open_moreAction));
        // The row is built again after the first tap, so the view reflects the action panel the
        // tap opened.
        click(row(list, name).findViewById(action));
    }

    /** Taps a view, then lets the app's click guards (200 ms) run out. */
    static void click(View view) {
        view.performClick();
        // 300 ms of main-looper time is more than the 200 ms guard, so a second click right after
        // is not swallowed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The latest dialog's message ("" while the spinner is the latest). */
    static String message() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // A dialog with no android.R.id.message, such as the spinner, gives "" instead of a null.
        return message == null ? "" : message.getText().toString();
    }

    /** Types into the shown name dialog and presses OK. */
    static void name(String text) {
        ((EditText) dialog().findViewById(R.id.et_file_name)).setText(text);
        // OK goes through click, so the looper runs and the dialog's handler acts before the test
        // goes on.
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    static void ok() {
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Pulls a list down (refresh) or up (next page) as a finger would, past the trigger distance. */
    static void pull(ListView list, boolean down) throws Exception {
        SwipyRefreshLayout layout = (SwipyRefreshLayout) list.getParent();
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f;
        // A pull down moves the finger +60 px per step and a pull up -60 px.
        float step = down ? 60 : -60;
        // The spinner's animation, which ends in the refresh, runs as the screen is drawn, frame by
        // frame (a frame's time is the window's drawing time).
        ShadowView.setUseRealViewAnimations(true);
        // The gesture starts at the layout's centre, makes 8 moves 20 ms apart (480 px in all) and
        // lifts at 200 ms, further than the trigger distance.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + step * 8, 0));
        // The window's attach info is reached by reflection because its mDrawingTime is the clock
        // the spinner's animation reads when the layout is drawn.
        Object window = field(View.class, "mAttachInfo").get(layout);
        Bitmap frame = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
        // Ten frames, each after 50 ms of looper time with the drawing time set to the current
        // uptime, give the animation 500 ms to run to the refresh.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            field(window.getClass(), "mDrawingTime").setLong(window, SystemClock.uptimeMillis());
            layout.draw(new Canvas(frame));
        }
        // Real animations are turned off again before the wait, so the other views keep
        // Robolectric's usual behaviour.
        ShadowView.setUseRealViewAnimations(false);
        AppDriver.waitFor(8000, () -> !layout.isRefreshing());
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // The field is opened with setAccessible, so private Android fields can be read and
        // written.
        field.setAccessible(true);
        return field;
    }

    static void waitFor(File file, boolean exists) throws Exception {
        AppDriver.waitFor(8000, () -> file.exists() == exists);
    }

    static List<String> sorted(String[] names) {
        // The array is sorted in place, and the list returned is backed by that same array.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    String text(int id) {
        return main.getString(id);
    }

    /** Hands MainActivity the folder a picker it started returned, as Android would. */
    void returnToMain(Activity picker) {
        // The picker's own starting intent is passed, so MainActivity gets the result as the
        // answer to the request that opened the picker.
        shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Idling the main looper runs what MainActivity posts in response before the test checks
        // the disk.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browseFolders() throws Exception {
        start("docs/b.txt", "a.txt", "pic.png");
        ListView root = list(MagicDiscAllFragment.class);
        shows(root, "partition_1");
        ListView part = open(root, "partition_1");
        // Folders come before files, and files follow the type order set in start, so pic.png
        // comes before a.txt.
        shows(part, "...", "docs", "pic.png", "a.txt");
        // The picture's thumbnail comes from port 80 (/usb/...) through the GlideDevImage loader.
        AppDriver.waitFor(8000, () -> loaded((ImageView) shown(part, "pic.png").findViewById(R.id.list_item_icon)));
        ListView docs = open(part, "docs");
        shows(docs, "...", "b.txt");
        main.onBackPressed();
        // Back pops the docs list, and the very ListView of partition_1 is on top again.
        assertEquals(part, list(MagicDiscAllFragment.class));
        Files.write(new File(p1, "new.txt").toPath(), new byte[1]);
        // new.txt was written behind the app's back, so only the pull-down refresh makes it
        // appear.
        pull(part, true);
        shows(part, "...", "docs", "pic.png", "a.txt", "new.txt");
        click(row(part, "..."));
        // The "..." row pops back to the partitions list.
        assertEquals(root, list(MagicDiscAllFragment.class));
    }

    @Test
    public void anEmptyDiskShowsItsNoDiskText() throws Exception {
        session = new DiskSession();
        // File.delete removes partition_1 only while it is empty, and here nothing was put into
        // it.
        new File(session.folder, "partition_1").delete();
        main = session.login();
        View failed = tab(MagicDiscAllFragment.class).getView().findViewById(R.id.netDiscFragment_failed);
        // The failed view shows up once the app's answer for the empty disk has come back.
        AppDriver.waitFor(8000, () -> failed.getVisibility() == View.VISIBLE);
        assertEquals(text(R.string.fragment_magicdisc_all_failed), ((TextView) failed).getText().toString());
    }

    @Test
    public void browseByCategory() throws Exception {
        start("a.jpg", "b.mp4", "c.mp3", "d.pdf", "e.txt", "sub/f.png", "g.zip");
        click(tabBar(R.id.tv_picture));
        // Category tabs gather matches from subfolders too (sub/f.png), and g.zip belongs to none
        // of these four tabs.
        shows(list(MagicDiscPictureFragment.class), "a.jpg", "f.png");
        click(tabBar(R.id.tv_movie));
        shows(list(MagicDiscMovieFragment.class), "b.mp4");
        click(tabBar(R.id.tv_music));
        shows(list(MagicDiscMusicFragment.class), "c.mp3");
        click(tabBar(R.id.tv_document));
        shows(list(MagicDiscDocumentFragment.class), "e.txt", "d.pdf");
    }

    @Test
    public void sortAndMultiSelect() throws Exception {
        ListView part = inPartition("b.txt", "a.png", "c.mp3", "dir/");
        shows(part, "...", "dir", "a.png", "c.mp3", "b.txt");
        // c.mp3 is made 300 bytes, larger than the other files, for the size order below, and
        // b.txt is set 60 s into the future for the time order.
        Files.write(new File(p1, "c.mp3").toPath(), new byte[300]);
        new File(p1, "b.txt").setLastModified(System.currentTimeMillis() + 60000);
        // A refresh is needed so the list picks up the new sizes and times.
        pull(part, true);
        click(main.findViewById(R.id.tv_pull_down_type));
        click(main.findViewById(R.id.tv_a_z_sort));
        shows(part, "...", "dir", "a.png", "b.txt", "c.mp3");
        click(main.findViewById(R.id.tv_pull_down_type));
        click(main.findViewById(R.id.tv_size_sort));
        shows(part, "...", "dir", "c.mp3", "a.png", "b.txt");
        click(main.findViewById(R.id.tv_pull_down_type));
        click(main.findViewById(R.id.tv_time_sort));
        // Index 2 is the first file, after "..." and "dir", so b.txt, the newest, comes first by
        // time.
        assertEquals("b.txt", names(part).get(2));

        click(main.findViewById(R.id.flayout_select_container));
        TextView count = main.findViewById(R.id.check_sum);
        assertEquals(main.getString(R.string.yixuan_text, 0), count.getText().toString());
        click(row(part, "a.png"));
        // A row's arrow checks it as a tap does, and the count follows.
        click(row(part, "dir").findViewById(R.id.list_item_open_moreAction));
        assertEquals(main.getString(R.string.yixuan_text, 2), count.getText().toString());
        click(main.findViewById(R.id.l_multiselect_container));
        // Select all must match the number of entries in partition_1 on the disk, which counts
        // Backups if MainActivity has already made it and never counts the "..." row.
        assertEquals(main.getString(R.string.yixuan_text, p1.list().length), count.getText().toString());
        assertTrue(main.findViewById(R.id.check_all).isSelected());
    }

    @Test
    public void createAndRename() throws Exception {
        ListView part = inPartition("a.txt");
        shows(part, "...", "a.txt");
        click(tab(MagicDiscAllFragment.class).getView().findViewById(R.id.tv_create_dir));
        name("made");
        // The disk folder is checked first, then the list, so a list that merely looks right
        // cannot pass.
        waitFor(new File(p1, "made"), true);
        shows(part, "...", "made", "a.txt");
        action(part, "a.txt", R.id.list_item_action_rename);
        name("z.txt");
        waitFor(new File(p1, "z.txt"), true);
        // A rename leaves nothing under the old name.
        assertFalse(new File(p1, "a.txt").exists());
        shows(part, "...", "made", "z.txt");
    }

    @Test
    public void deleteOneAndSeveral() throws Exception {
        ListView part = inPartition("a.txt", "b.txt", "c.txt", "dir/d.txt");
        shows(part, "...", "dir", "a.txt", "b.txt", "c.txt");
        action(part, "a.txt", R.id.list_item_action_delete);
        ok();
        waitFor(new File(p1, "a.txt"), false);
        shows(part, "...", "dir", "b.txt", "c.txt");
        click(main.findViewById(R.id.flayout_select_container));
        click(row(part, "b.txt"));
        // In multi-select a tap on a row checks it instead of opening it, so dir and its d.txt are
        // deleted with b.txt.
        click(row(part, "dir"));
        click(main.findViewById(R.id.shanchu_icon_text));
        ok();
        shows(part, "...", "c.txt");
        List<String> left = new ArrayList<>(sorted(p1.list()));
        left.remove("Backups"); // MainActivity's delayed REQ 19 makes it, sooner or later
        assertEquals(Arrays.asList("c.txt"), left);
    }

    @Test
    public void moveOneAndSeveral() throws Exception {
        ListView part = inPartition("a.txt", "b.txt", "c.txt", "to/");
        shows(part, "...", "to", "a.txt", "b.txt", "c.txt");
        action(part, "a.txt", R.id.list_item_action_move);
        // The move action starts the folder picker as a new activity, which follow returns.
        Activity picker = session.app.follow(5000);
        click(picker.findViewById(R.id.layout_choice_dir));
        ListView dirs = top(picker.getWindow().getDecorView());
        shows(dirs, "partition_1");
        dirs = open(dirs, "partition_1");
        shows(dirs, "...", "to");
        // Opening "to" makes it the picker's current folder, and btn_ok returns that folder.
        open(dirs, "to");
        click(picker.findViewById(R.id.btn_ok));
        returnToMain(picker);
        waitFor(new File(p1, "to/a.txt"), true);
        // The moved file leaves the list without a manual refresh.
        shows(part, "...", "to", "b.txt", "c.txt");

        click(main.findViewById(R.id.flayout_select_container));
        click(row(part, "b.txt"));
        click(row(part, "c.txt"));
        click(main.findViewById(R.id.yidong_icon_text));
        picker = session.app.follow(5000);
        click(picker.findViewById(R.id.layout_choice_dir));
        open(open(top(picker.getWindow().getDecorView()), "partition_1"), "to");
        click(picker.findViewById(R.id.btn_ok));
        returnToMain(picker);
        shows(part, "...", "to");
        // All three files are in "to" now, checked on the disk.
        assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), sorted(new File(p1, "to").list()));
    }

    @Test
    public void searchByName() throws Exception {
        start("work/report-2024.txt", "Reports/in.txt", "pic-report.png", "other.txt");
        click(tab(MagicDiscAllFragment.class).getView().findViewById(R.id.et_sousuo));
        Activity search = session.app.follow(5000);
        EditText word = search.findViewById(R.id.et_sousuo);
        word.setText("report");
        word.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ListView found = top(search.getWindow().getDecorView());
        // The match ignores case (Reports), looks into subfolders (work/report-2024.txt) and lists
        // folders first; other.txt does not match.
        shows(found, "Reports", "pic-report.png", "report-2024.txt");
        // A found folder opens by its own path, also once the results are back on top.
        for (int i = 0; i < 2; i++) {
            shows(open(found, "Reports"), "...", "in.txt");
            // Two rounds: the first opens Reports from the fresh results, the second after back
            // has returned the results to the top.
            search.onBackPressed();
        }
        // In a category (REQ 31): the picture tab's search finds only pictures.
        search.finish();
        click(tabBar(R.id.tv_picture));
        click(tab(MagicDiscPictureFragment.class).getView().findViewById(R.id.et_sousuo));
        search = session.app.follow(5000);
        word = search.findViewById(R.id.et_sousuo);
        word.setText("report");
        word.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shows(top(search.getWindow().getDecorView()), "pic-report.png");
    }

    @Test
    public void openFiles() throws Exception {
        ListView part = inPartition("pic.png", "page.html", "note.txt");
        // Files are listed in the type order: picture, then text, then web page.
        shows(part, "...", "pic.png", "note.txt", "page.html");
        String usb = "http://" + session.disk.address + "/usb/partition_1/";
        click(row(part, "pic.png"));
        Activity viewer = session.app.follow(5000);
        // The viewer gets the file's HTTP URL on the disk under /usb/partition_1/ and not a local
        // path.
        assertEquals(Arrays.asList(usb + "pic.png"), viewer.getIntent().getStringArrayListExtra("imgs"));
        ImageView picture = (ImageView) ((ViewGroup) ((ViewGroup) viewer.findViewById(R.id.showPictureActivity_pager)).getChildAt(0)).getChildAt(0);
        AppDriver.waitFor(8000, () -> loaded(picture));

        click(row(part, "page.html"));
        Activity web = session.app.follow(5000);
        // HTML files are opened in the app's WebView at the same disk URL.
        assertEquals(usb + "page.html", shadowOf((WebView) web.findViewById(R.id.webViewActivity_webView)).getLastLoadedUrl());

        // A document: fetched to the cache, then handed to a viewer the phone has for text.
        ComponentName reader = new ComponentName("org.example.reader", "org.example.reader.Read");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        // The reader is registered with a text/plain ACTION_VIEW filter, so the app's chooser has
        // one entry for the note.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(reader);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(reader, filter);
        click(row(part, "note.txt"));
        AppDriver.waitFor(8000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_notip_right) != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_notip_right));
        ListView apps = ShadowDialog.getLatestDialog().findViewById(R.id.lv_open_file);
        // Picking row 0 of the chooser hands the file to the registered reader.
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        Intent handed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(reader, handed.getComponent());
        // The handed file is a local copy whose contents are "note.txt", the text start wrote, so
        // the whole file was fetched.
        assertEquals("note.txt", new String(Files.readAllBytes(new File(handed.getData().getPath()).toPath())));
    }

    @Test
    public void morePageShowsTheDiskFacts() throws Exception {
        start("a.txt");
        // 2 << 20 bytes is 2 MiB, shown as "2MB" in the used space.
        Files.write(new File(p1, "two.bin").toPath(), new byte[2 << 20]);
        click(main.findViewById(R.id.gengduo_icon_text));
        // Total bytes >> 20 gives MiB, and integer division by 1024 gives GB; e.g. 500000 MiB
        // becomes "488GB".
        String capacity = (p1.getTotalSpace() >> 20) / 1024 + "GB";
        TextView shown = main.findViewById(R.id.device_info_size);
        AppDriver.waitFor(8000, () -> shown.getText().toString().contains(capacity));
        assertTrue(shown.getText().toString().contains("2MB"));
        assertEquals(text(R.string.deivie_tpye_md1), ((TextView) main.findViewById(R.id.info_deviceType)).getText().toString());
    }

    // The rules the jobs rest on.

    @Test
    public void pagesComeAsTheListIsPulledUp() throws Exception {
        Map<String, String> options = new HashMap<>();
        options.put("page", "2");
        // With "page" set to "2" the disk answers two entries per request; the folder name holds a
        // space and double quotes.
        start(options, "say \"hi\"/1.txt", "say \"hi\"/2.txt", "say \"hi\"/3.txt", "say \"hi\"/4.txt", "say \"hi\"/5.txt");
        ListView part = open(list(MagicDiscAllFragment.class), "partition_1");
        ListView folder = open(part, "say \"hi\"");
        shows(folder, "...", "1.txt", "2.txt");
        pull(folder, false);
        // Each pull up adds one page: 2, then 4, then the last 1, making 5.
        shows(folder, "...", "1.txt", "2.txt", "3.txt", "4.txt");
        pull(folder, false);
        shows(folder, "...", "1.txt", "2.txt", "3.txt", "4.txt", "5.txt");
        pull(folder, false);
        // A fourth pull with nothing left only brings the files_load_ok toast.
        assertEquals(text(R.string.files_load_ok), ShadowToast.getTextOfLatestToast());
        // Opened again, the folder comes back as far as it was paged; a pull down starts over.
        main.onBackPressed();
        folder = open(part, "say \"hi\"");
        // Reopened, the folder shows all five pages' entries at once, and a pull down goes back to
        // the first page of two.
        shows(folder, "...", "1.txt", "2.txt", "3.txt", "4.txt", "5.txt");
        pull(folder, true);
        shows(folder, "...", "1.txt", "2.txt");
    }

    @Test
    public void selectAllTakesTheFilesButNotTheUpRow() throws Exception {
        start("a.jpg", "sub/b.png", "work/c.txt", "work/d.txt");
        TextView count = main.findViewById(R.id.check_sum);
        click(tabBar(R.id.tv_picture));
        shows(list(MagicDiscPictureFragment.class), "a.jpg", "b.png");
        click(main.findViewById(R.id.flayout_select_container));
        click(main.findViewById(R.id.l_multiselect_container));
        // The picture tab has no "..." row, and both pictures are counted.
        assertEquals(main.getString(R.string.yixuan_text, 2), count.getText().toString());
        click(main.findViewById(R.id.flayout_select_container));

        click(tabBar(R.id.tv_all));
        ListView work = open(open(list(MagicDiscAllFragment.class), "partition_1"), "work");
        shows(work, "...", "c.txt", "d.txt");
        click(main.findViewById(R.id.flayout_select_container));
        click(main.findViewById(R.id.l_multiselect_container));
        // Inside work the list has a "..." row, yet select all counts only the two files.
        assertEquals(main.getString(R.string.yixuan_text, 2), count.getText().toString());
        click(main.findViewById(R.id.shanchu_icon_text));
        ok();
        shows(work, "...");
        // Both files are gone from the disk, and the now empty folder brings the folder_is_empty
        // toast.
        assertEquals(0, new File(p1, "work").list().length);
        assertEquals(text(R.string.folder_is_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editsTheDiskRefusesShowItsAnswer() throws Exception {
        ListView part = inPartition("a.txt", "b.txt", "gone.txt", "to/a.txt");
        shows(part, "...", "to", "a.txt", "b.txt", "gone.txt");
        action(part, "a.txt", R.id.list_item_action_rename);
        name("b.txt");
        // A rename onto the existing b.txt is refused; the toast shows it, and a.txt still holds
        // its own name.
        AppDriver.waitFor(8000, () -> text(R.string.rename_file_faile).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("a.txt", Files.readAllLines(new File(p1, "a.txt").toPath()).get(0));

        // gone.txt is removed behind the app's back, so the disk's answer to the delete is the
        // res_rspcode_0 message.
        new File(p1, "gone.txt").delete();
        action(part, "gone.txt", R.id.list_item_action_delete);
        ok();
        AppDriver.waitFor(8000, () -> text(R.string.res_rspcode_0).equals(message()));

        action(part, "a.txt", R.id.list_item_action_move);
        Activity picker = session.app.follow(5000);
        click(picker.findViewById(R.id.layout_choice_dir));
        open(open(top(picker.getWindow().getDecorView()), "partition_1"), "to");
        click(picker.findViewById(R.id.btn_ok));
        returnToMain(picker);
        // "to" already has an a.txt, so the move is refused with the no-permission toast, and the
        // file and its row both stay.
        AppDriver.waitFor(8000, () -> text(R.string.file_move_faile_no_permission).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("a.txt", Files.readAllLines(new File(p1, "a.txt").toPath()).get(0));
        assertTrue(names(part).contains("a.txt"));
    }

    @Test
    public void readOnlyPlacesMakeNoFolders() throws Exception {
        start("a.jpg");
        // The disk's root (its partitions) can't be changed: no new folder, no multi-select.
        shows(list(MagicDiscAllFragment.class), "partition_1");
        click(tab(MagicDiscAllFragment.class).getView().findViewById(R.id.tv_create_dir));
        // At the partitions level the new-folder button shows a dialog instead of asking the disk.
        assertEquals(text(R.string.this_dir_not_create_folder), message());
        ok();
        click(main.findViewById(R.id.flayout_select_container));
        // The multi-select action bar stays INVISIBLE at the root.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.xiazai_shanchu_yidong_container).getVisibility());
        // A category tab: the menu's new folder says it can't (not one in the All tab's folder).
        click(tabBar(R.id.tv_picture));
        shows(list(MagicDiscPictureFragment.class), "a.jpg");
        click(main.findViewById(R.id.tv_pull_down_type));
        click(main.findViewById(R.id.file_list_options).findViewById(R.id.tv_create_dir));
        // The menu's new folder in a category tab refuses with a toast, not a dialog.
        assertEquals(text(R.string.curr_dir_no_create_folder), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inputIsCheckedBeforeTheDiskIsAsked() throws Exception {
        start("big.pdf");
        try (java.io.RandomAccessFile big = new java.io.RandomAccessFile(new File(p1, "big.pdf"), "rw")) {
            // The file is grown to 8 MiB plus one byte (8388609 bytes) without writing its
            // contents.
            big.setLength((8 << 20) + 1);
        }
        ListView part = open(list(MagicDiscAllFragment.class), "partition_1");
        shows(part, "...", "big.pdf");
        click(row(part, "big.pdf"));
        // Tapping the oversized file shows the too-large dialog instead of opening it.
        assertEquals(text(R.string.file_too_large_not_check), message());
        ok();
        click(tab(MagicDiscAllFragment.class).getView().findViewById(R.id.tv_create_dir));
        name(" ");
        assertEquals(text(R.string.folder_name_no_empty), ShadowToast.getTextOfLatestToast());
        // A blank name is refused by a toast, and the name dialog stays open for another try.
        assertTrue(dialog().isShowing());
        click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));

        click(tab(MagicDiscAllFragment.class).getView().findViewById(R.id.et_sousuo));
        Activity search = session.app.follow(5000);
        EditText word = search.findViewById(R.id.et_sousuo);
        word.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // An empty search word is refused before any request is made.
        assertEquals(search.getString(R.string.search_key_no_empty), ShadowToast.getTextOfLatestToast());
        word.setText("nothing-like-it");
        word.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A word that matches nothing brings the not_search_file toast once the disk has answered.
        AppDriver.waitFor(8000, () -> search.getString(R.string.not_search_file).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tabsKeepTheirEventsAfterSwitching() throws Exception {
        ListView part = inPartition("b.txt", "a.png", "c.mp3");
        shows(part, "...", "a.png", "c.mp3", "b.txt");
        click(tabBar(R.id.tv_document)); // not next to All: made with the rest at the start
        shows(list(MagicDiscDocumentFragment.class), "b.txt");
        // Switching to the more page and back to the disk page checks that the tabs still react
        // afterwards.
        click(main.findViewById(R.id.gengduo_icon_text));
        click(main.findViewById(R.id.wangpan_icon_text));
        click(tabBar(R.id.tv_all));
        click(main.findViewById(R.id.tv_pull_down_type));
        click(main.findViewById(R.id.tv_a_z_sort));
        // The A to Z sort still reorders the All tab's partition list after the switching.
        shows(part, "...", "a.png", "b.txt", "c.mp3");
        // The disk's storage goes: a refresh of the root tells the tab there is no disk.
        main.onBackPressed();
        try (Stream<Path> all = Files.walk(p1.toPath())) {
            // Paths are sorted in reverse, so children are deleted before their folders,
            // partition_1 included.
            all.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
        pull(list(MagicDiscAllFragment.class), true);
        // After the refresh finds no partitions, the All tab shows its failed view.
        assertEquals(View.VISIBLE, tab(MagicDiscAllFragment.class).getView().findViewById(R.id.netDiscFragment_failed).getVisibility());
    }
}
