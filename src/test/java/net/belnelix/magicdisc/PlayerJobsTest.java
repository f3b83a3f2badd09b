/*
 * Robolectric tests that drive the app from login, through DiskSession, to three media features:
 * music rows that open MusicPlayerActivity, movie rows that open a player-choice dialog, and
 * thumbnails for the disk's movie rows. Each test first seeds files in the disk folder or in
 * external storage and registers lengths or frames with ShadowMediaMetadataRetriever. It then
 * reaches a list with diskTab or rows, taps a row, and builds the player from the captured intent
 * with open. Two fields are shared: session, set by loginWithDiskFiles, and players, filled by
 * open. tearDown winds down the players first and then stops the session, so loginWithDiskFiles
 * must run before any helper that reads session.
 */
package net.belnelix.magicdisc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import net.belnelix.magicdisc.activity.MainActivity;
import net.belnelix.magicdisc.fragment.LocalAllFragment;
import net.belnelix.magicdisc.fragment.MagicDiscFileFragment;
import net.belnelix.magicdisc.fragment.MagicDiscMovieFragment;
import net.belnelix.magicdisc.fragment.MagicDiscMusicFragment;
import net.belnelix.musiclibrary.activity.MusicPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * From the app's start: music rows open the player, movie rows the player choice, and the
 * disk's movie rows get thumbnails. Media "files" are read through Android's MediaMetadataRetriever,
 * which Robolectric shadows: each test hands it the length or frame the file would give.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerJobsTest {
    /**
     * Base address of the disk's files. A length or frame registered under DISK_URL plus a name
     * must match the source the app passes to the retriever, and pickVideoApp expects the started
     * intent's data string to equal it.
     */
    private static final String DISK_URL = "http://127.0.0.1/usb/partition_1/";

    /**
     * Set by loginWithDiskFiles. It stays null if a test fails before logging in, which is why
     * tearDown checks it.
     */
    private DiskSession session;
    /**
     * Every controller built by open, kept so tearDown can drive each one through the rest of its
     * lifecycle.
     */
    private final List<ActivityController<MusicPlayerActivity>> players = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<MusicPlayerActivity> player : players) {
            // open built each player with setup(), so it is resumed; pause, stop and destroy
            // follow the lifecycle in order.
            player.pause().stop().destroy();
        }
        if (session != null) {
            session.stop();
        }
    }

    // ---- jobs

    @Test
    public void musicRowOpensThePlayerAndNextPlaysTheNextFile() throws Exception {
        // Both files go into partition_1 of the disk folder as 100 zero bytes; only the registered
        // lengths make them playable.
        MainActivity main = loginWithDiskFiles("a.mp3", "b.mp3");
        // 60000 ms is shown as "01:00" and 90000 ms as "01:30"; the end-time checks below wait for
        // exactly these strings.
        length(DISK_URL + "a.mp3", 60000);
        length(DISK_URL + "b.mp3", 90000);
        // a.mp3's cover, as the player cached it from the file's picture on an earlier play.
        File cover = new File(new File(main.getExternalCacheDir(), "videoTHRUMB"), md5("usb/partition_1/a.mp3"));
        cover.getParentFile().mkdirs();
        // A solid green 32x32 picture saved as JPEG. The colour check allows a range (green above
        // 200, red below 60) because JPEG compression can shift channel values a little.
        Bitmap green = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(cover)) {
            green.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // tap returns the intent the row started, and open turns it into a running player.
        ActivityController<MusicPlayerActivity> player = open(tap(diskTab(main, R.id.tv_music, MagicDiscMusicFragment.class), "a.mp3"));
        MusicPlayerActivity screen = player.get();
        waitPlaying(screen);
        assertEquals("a.mp3", text(screen, net.belnelix.musiclibrary.R.id.musicPlayerActivity_name));
        AppDriver.waitFor(5000, () -> "01:00".equals(text(screen, net.belnelix.musiclibrary.R.id.musicPlayerActivity_progressbar_endTime)));
        ImageView coverView = screen.findViewById(net.belnelix.musiclibrary.R.id.musicPlayerActivity_audioImage);
        // shown() samples the picture's centre and returns 0 while nothing is drawn, so the wait
        // lasts until the cached green cover is displayed.
        AppDriver.waitFor(5000, () -> Color.green(shown(coverView)) > 200 && Color.red(shown(coverView)) < 60);
        // The mini player entry on the main screen is visible while the player runs.
        View miniPlayer = main.findViewById(R.id.iv_music_play_enter);
        assertEquals(View.VISIBLE, miniPlayer.getVisibility());

        // The first click pauses playback, so the button's drawable becomes the play icon; the
        // second click resumes playback and brings back the stop icon.
        ImageView playPause = screen.findViewById(net.belnelix.musiclibrary.R.id.musicPlayerActivity_player);
        playPause.performClick();
        AppDriver.waitFor(2000, () -> shadowOf(playPause.getDrawable()).getCreatedFromResId() == net.belnelix.musiclibrary.R.drawable.audio_btn_play);
        playPause.performClick();
        AppDriver.waitFor(2000, () -> shadowOf(playPause.getDrawable()).getCreatedFromResId() == net.belnelix.musiclibrary.R.drawable.audio_btn_stop);

        // Next moves to b.mp3. That file has no cached cover, so the cover view falls back to the
        // audio_head drawable.
        screen.findViewById(net.belnelix.musiclibrary.R.id.musicPlayerActivity_player_next).performClick();
        waitPlaying(screen);
        assertEquals("b.mp3", text(screen, net.belnelix.musiclibrary.R.id.musicPlayerActivity_name));
        assertEquals(net.belnelix.musiclibrary.R.drawable.audio_head, shadowOf(coverView.getDrawable()).getCreatedFromResId());
        AppDriver.waitFor(5000, () -> "01:30".equals(text(screen, net.belnelix.musiclibrary.R.id.musicPlayerActivity_progressbar_endTime)));

        // The mini player brings the running player back (singleTask: a new intent, no list): same track.
        miniPlayer.performClick();
        // ButterKnife's click guard is lifted by a post: let it run before the run ends.
        AppDriver.waitFor(1000, () -> true);
        // getNextStartedActivity returns the intent the mini player started and removes it from
        // the queue.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), back.getComponent().getClassName());
        player.newIntent(back);
        // The name is still b.mp3 after the new intent, so the running player kept its current
        // track.
        assertEquals("b.mp3", text(screen, net.belnelix.musiclibrary.R.id.musicPlayerActivity_name));

        // The back button finishes the player, and the mini player entry becomes INVISIBLE rather
        // than GONE.
        screen.findViewById(net.belnelix.musiclibrary.R.id.musicPlayerActivity_back).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(View.INVISIBLE, miniPlayer.getVisibility());
    }

    @Test
    public void movieRowOnThePhoneOffersThePlayersAndOpensTheInAppOne() throws Exception {
        // A 100-byte file at the root of external storage, so it appears in the phone-files list
        // rather than on the disk.
        File movie = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        movie.getParentFile().mkdirs();
        Files.write(movie.toPath(), new byte[100]);
        // No disk files are needed; the movie comes from the phone.
        MainActivity main = loginWithDiskFiles();
        // The R.id.bendi_icon_text tab shows LocalAllFragment, the list that rows() waits for.
        main.findViewById(R.id.bendi_icon_text).performClick();
        tap(rows(main, LocalAllFragment.class), "clip.mp4");

        // A movie row opens the choice dialog, not an activity. Its texts must include both player
        // labels.
        View choice = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppDriver.texts(choice).contains(main.getString(R.string.md_player)));
        assertTrue(AppDriver.texts(choice).contains(main.getString(R.string.system_player)));
        // The left button chooses the in-app player.
        choice.findViewById(R.id.btn_notip_left).performClick();
        Activity vlc = session.app.follow(3000);
        assertEquals("org.videolan.vlc.StartActivity", vlc.getClass().getName());
        // The in-app player receives the file's absolute path as its intent data and shows the
        // file name.
        assertEquals(movie.getAbsolutePath(), vlc.getIntent().getData().getPath());
        assertTrue(AppDriver.texts(vlc.getWindow().getDecorView()).contains("clip.mp4"));
    }

    @Test
    public void diskMovieRowShowsAFrameOfTheVideo() throws Exception {
        MainActivity main = loginWithDiskFiles("clip.mp4");
        // A 64x48 green frame. Its colour is what the row icon must show once the thumbnail is
        // made.
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GREEN);
        // What getFrameAtTime() reads from the video (Robolectric asks for the frame at time 1).
        ShadowMediaMetadataRetriever.addFrame(DISK_URL + "clip.mp4", 1, frame);
        ListView list = diskTab(main, R.id.tv_movie, MagicDiscMovieFragment.class);

        // The thumbnail file is named by the MD5 of the file's path below the host
        // ("usb/partition_1/clip.mp4"), in the same cache folder as the music cover.
        File thumb = new File(new File(main.getExternalCacheDir(), "videoTHRUMB"), md5("usb/partition_1/clip.mp4"));
        // Waiting for the file first means the thumbnail exists on storage before the icon is
        // checked.
        AppDriver.waitFor(5000, thumb::exists);
        AppDriver.waitFor(1000, () -> list.getChildCount() > 0);
        // clip.mp4 is the only file, so child 0 is its row.
        ImageView icon = list.getChildAt(0).findViewById(R.id.list_item_icon);
        AppDriver.waitFor(5000, () -> Color.green(shown(icon)) > 200 && Color.red(shown(icon)) < 60);
    }

    // ---- rules

    /** The end of a track plays the next one, the last one stops there; an unreadable file shows the error. */
    @Test
    public void endOfTrackGoesToTheNextUntilTheLastAndBrokenFilesShowTheError() throws Exception {
        // All three tracks sit at the root of external storage and are listed in the phone-files
        // tab.
        File music = Environment.getExternalStorageDirectory();
        music.mkdirs();
        for (String name : new String[]{"0.mp3", "1.mp3", "2.mp3"}) {
            Files.write(new File(music, name).toPath(), new byte[100]);
        }
        // Only 1.mp3 and 2.mp3 get a length, 400 ms each, so they end quickly. 0.mp3 has none, so
        // it fails to play.
        length(new File(music, "1.mp3").getPath(), 400);
        length(new File(music, "2.mp3").getPath(), 400);
        MainActivity main = loginWithDiskFiles();
        main.findViewById(R.id.bendi_icon_text).performClick();
        ListView list = rows(main, LocalAllFragment.class);

        // 0.mp3 has no length to read: the player reports the error and lets the user skip it.
        MusicPlayerActivity broken = open(tap(list, "0.mp3")).get();
        // The wait is on the player's error dialog showing this exact message text.
        AppDriver.waitFor(5000, () -> ShadowDialog.getLatestDialog() != null && AppDriver.texts(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView()).contains("播放失败！请稍后再试或检查歌曲文件是否完整。"));
        // Next stays enabled after the failure, so the user can move past the broken track.
        assertTrue(broken.findViewById(net.belnelix.musiclibrary.R.id.musicPlayerActivity_player_next).isEnabled());
        // The dialog is dismissed so that the next dialog check does not find it again.
        ShadowDialog.getLatestDialog().dismiss();
        // Back while not playing closes the player.
        broken.onBackPressed();
        assertTrue(broken.isFinishing());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_music_play_enter).getVisibility());

        // 1.mp3 plays for 400 ms and then ends. Waiting for the name 2.mp3 checks the automatic
        // move to the next track.
        MusicPlayerActivity screen = open(tap(list, "1.mp3")).get();
        AppDriver.waitFor(5000, () -> "2.mp3".equals(text(screen, net.belnelix.musiclibrary.R.id.musicPlayerActivity_name)));
        // 2.mp3 is the last: at its end the player stays on it and stops, so back now closes it.
        SeekBar bar = screen.findViewById(net.belnelix.musiclibrary.R.id.musicPlayerActivity_progressbar);
        // A maximum and progress of 400 each mean 2.mp3 has played to its end.
        AppDriver.waitFor(5000, () -> bar.getMax() == 400 && bar.getProgress() == 400);
        // An extra pause after the end. The name still reads 2.mp3, so the player did not go on
        // past the last track.
        AppDriver.waitFor(1000, () -> true);
        assertEquals("2.mp3", text(screen, net.belnelix.musiclibrary.R.id.musicPlayerActivity_name));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /**
     * "Don't ask again" with the system player: the next movie goes straight to the phone's players;
     * playing a movie closes the music player first.
     */
    @Test
    public void rememberedSystemPlayerChoiceSkipsTheDialogAndMovieClosesTheMusic() throws Exception {
        MainActivity main = loginWithDiskFiles("a.mp3", "clip.mp4");
        length(DISK_URL + "a.mp3", 60000);
        // Registers the only ACTION_VIEW handler for video, which is why pickVideoApp expects a
        // list of one.
        ComponentName videoApp = videoApp();
        MusicPlayerActivity music = open(tap(diskTab(main, R.id.tv_music, MagicDiscMusicFragment.class), "a.mp3")).get();
        waitPlaying(music);
        ListView movies = diskTab(main, R.id.tv_movie, MagicDiscMovieFragment.class);

        tap(movies, "clip.mp4");
        View choice = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Ticks "don't ask again" before choosing the right button, the system player.
        choice.findViewById(R.id.cb_notip).performClick();
        choice.findViewById(R.id.btn_notip_right).performClick();
        // Choosing a movie player finishes the music player and hides the mini player entry.
        assertTrue(music.isFinishing());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_music_play_enter).getVisibility());
        pickVideoApp(videoApp);

        // The chooser is kept to compare identity: the second tap must open a new dialog.
        Dialog chooser = ShadowDialog.getLatestDialog();
        tap(movies, "clip.mp4");
        assertTrue(ShadowDialog.getLatestDialog() != chooser);
        // The new dialog has no btn_notip_right, so it is the app chooser and not the choice
        // dialog; the remembered choice skipped that step.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_notip_right));
        pickVideoApp(videoApp);
    }

    // ---- steps

    private MainActivity loginWithDiskFiles(String... names) throws Exception {
        // A new session for each test. It is stored in the field before logging in, so tearDown
        // stops it even if login fails.
        session = new DiskSession();
        for (String name : names) {
            // Each name becomes a 100-byte file in partition_1 of the session's folder.
            Files.write(new File(new File(session.folder, "partition_1"), name).toPath(), new byte[100]);
        }
        return session.login();
    }

    /** What MediaMetadataRetriever reads as the length of the media at this path or URL. */
    private static void length(String source, long ms) {
        // The length is registered as a string of milliseconds, the form the METADATA_KEY_DURATION
        // entry takes.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
    }

    /** Shows a tab of the disk page; its list once it has rows. */
    private static ListView diskTab(MainActivity main, int tab, Class<? extends Fragment> page) throws Exception {
        // MagicDiscFileFragment may be nested, so find() searches the child fragment managers too;
        // the tab is clicked inside its view.
        find(main.getSupportFragmentManager(), MagicDiscFileFragment.class).getView().findViewById(tab).performClick();
        return rows(main, page);
    }

    private static ListView rows(MainActivity main, Class<? extends Fragment> page) throws Exception {
        // First waits for the page fragment and its view to exist, then waits up to 8000 ms for
        // the list adapter to have at least one row.
        AppDriver.waitFor(3000, () -> find(main.getSupportFragmentManager(), page) != null
                && find(main.getSupportFragmentManager(), page).getView() != null);
        ListView list = find(main.getSupportFragmentManager(), page).getView().findViewById(R.id.listview);
        AppDriver.waitFor(8000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * A depth-first search over each fragment and its child manager, returning the first fragment
     * of the class. Null entries do not match and are not searched into.
     */
    private static Fragment find(FragmentManager fm, Class<? extends Fragment> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
            Fragment in = f == null ? null : find(f.getChildFragmentManager(), cls);
            if (in != null) {
                return in;
            }
        }
        return null;
    }

    /** Taps the row showing this name; the activity intent the tap started, if any. */
    private static Intent tap(ListView list, String name) {
        // Each row is built afresh with getView(i, null, list), so rows that are not on screen are
        // found too. When no activity was started, for example after a movie row opens a dialog,
        // getNextStartedActivity returns null.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppDriver.texts(row).contains(name)) {
                row.performClick();
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Starts the player as Android would for the intent a music row sent. */
    private ActivityController<MusicPlayerActivity> open(Intent intent) {
        // A null intent means the tap started no activity, and the test fails here.
        assertNotNull(intent);
        assertEquals(MusicPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the player through create, start and resume and makes it visible, as a
        // real launch would.
        ActivityController<MusicPlayerActivity> player = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup();
        players.add(player);
        return player;
    }

    /** Playing: the controls are enabled. */
    private static void waitPlaying(MusicPlayerActivity screen) throws Exception {
        // Next being enabled is taken as the sign that a track is playing.
        AppDriver.waitFor(5000, () -> screen.findViewById(net.belnelix.musiclibrary.R.id.musicPlayerActivity_player_next).isEnabled());
    }

    private static String text(Activity screen, int id) {
        // The view must be a TextView; any other view makes the cast throw.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A video player app on the phone, as the system would list it for ACTION_VIEW video/*. */
    private static ComponentName videoApp() {
        ComponentName app = new ComponentName("com.example.video", "com.example.video.PlayerActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("file");
        try {
            filter.addDataType("video/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
        return app;
    }

    /** Picks the video app in the app's own chooser; it gets the disk's URL. */
    private static void pickVideoApp(ComponentName videoApp) {
        ListView apps = ShadowDialog.getLatestDialog().findViewById(R.id.lv_open_file);
        // Exactly one app is listed, the one registered by videoApp.
        assertEquals(1, apps.getAdapter().getCount());
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(videoApp, started.getComponent());
        // The video app receives the disk's URL for the file, not a local path.
        assertEquals(DISK_URL + "clip.mp4", started.getDataString());
    }

    /** The colour in the middle of the picture an ImageView shows (the end of a cross-fade). */
    private static int shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        // 0 is transparent black, which fails the green checks, so a wait keeps polling until a
        // drawable appears.
        if (drawable == null) {
            return 0;
        }
        if (drawable instanceof LayerDrawable) {
            // During a cross-fade the last layer is the picture that fades in, so it is the one
            // sampled.
            drawable = ((LayerDrawable) drawable).getDrawable(((LayerDrawable) drawable).getNumberOfLayers() - 1);
        }
        // Draws into a 16x16 bitmap and reads the pixel at (8, 8), the centre.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 16, 16);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(8, 8);
    }

    private static String md5(String text) throws Exception {
        // BigInteger(1, digest) makes the value positive, and %032x pads it to 32 hex digits, so a
        // digest that starts with byte 0x0a still starts with "0a".
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
