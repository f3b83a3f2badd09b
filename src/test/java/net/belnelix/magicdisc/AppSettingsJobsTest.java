/*
 * Tests the app's settings, help, about, language and update jobs by driving it through AppDriver
 * and DiskSession from launch through the device login to the more page's settings icon. Before
 * each test, setUp copies UpdateStandIn.FILES into a new temporary folder and serves that copy, so
 * a test may rewrite or delete files there through serve or update.root without touching the next
 * test; update.requests records what the app asked for. The helpers below pair each tap with
 * running the main looper, and find dialogs by their text, since tests only reach views through
 * the shown window. tearDown stops the session first, then the update server.
 */
package net.belnelix.magicdisc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;

import net.belnelix.magicdisc.activity.AboutActivity;
import net.belnelix.magicdisc.activity.HelperActivity;
import net.belnelix.magicdisc.activity.InterfaceLanguageActivity;
import net.belnelix.magicdisc.activity.LoginActivity;
import net.belnelix.magicdisc.activity.LoginDeviceActivity;
import net.belnelix.magicdisc.activity.MainActivity;
import net.belnelix.magicdisc.activity.SearchDevicesActivity;
import net.belnelix.magicdisc.activity.SettingsActivity;
import net.belnelix.magicdisc.activity.SplashActivity;
import net.belnelix.magicdisc.activity.SystemUpdateActivity;
import net.belnelix.magicdisc.activity.WebViewActivity;
import net.belnelix.magicdisc.tools.PreferencesTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.update.UpdateStandIn;

/**
 * App settings, help, about, language and updates, from the app's start: past the skipped cloud
 * login, the disk stand-in found and logged in to, the more page's settings icon. The vendor's
 * servers are the update stand-in, on a copy of its files that a test may change.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppSettingsJobsTest {
    /**
     * Made fresh in setUp; its AppDriver is kept in app, and the tests go through its search, tap,
     * typeLogin and dialog helpers.
     */
    private DiskSession session;
    private AppDriver app;
    private UpdateStandIn update;
    /**
     * The Robolectric application, used for cache folders, preferences and string resources.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Files.walk visits each directory before its entries, so createDirectories has run before
        // any copy into it; the root itself relativizes to an empty path and resolves to the new
        // folder, which createDirectories accepts as already there.
        Path files = Files.createTempDirectory("update");
        // Casting the stream's iterator method to Iterable lets the for-each loop consume the
        // walk.
        for (Path p : (Iterable<Path>) Files.walk(UpdateStandIn.FILES.toPath())::iterator) {
            Path to = files.resolve(UpdateStandIn.FILES.toPath().relativize(p).toString());
            if (Files.isDirectory(p)) {
                Files.createDirectories(to);
            } else {
                Files.copy(p, to);
            }
        }
        // The server reads from the copy, so serve() and deletions only last for this test.
        update = new UpdateStandIn(files.toFile());
        update.start();
        session = new DiskSession();
        app = session.app;
        // A new process takes the phone's language; the app's preferences outlive a test in this JVM:
        // no language chosen yet.
        Locale.setDefault(context.getResources().getConfiguration().getLocales().get(0));
        // With the key gone the app has no saved choice and falls back to the default locale set
        // just above.
        PreferencesTool.removeKey("localeLang");
        // settingsSwitchesAndCacheClearing turns these switches off and the preferences outlive
        // it, so removing the keys gives every test the switches' default, which that test asserts
        // is on.
        for (String key : new String[] {"isLoadThumbnail", "IS_TIP_SELECT_PLAYER_MOVIE", "IS_TIP_SEE_DEV_DOCUMENT"}) {
            PreferencesTool.removeKey(key);
        }
    }

    @After
    public void tearDown() {
        // The finally stops the update server even if ending the session throws, so the next setUp
        // starts its own.
        try {
            session.stop();
        } finally {
            update.stop();
        }
    }

    /** From the start to MainActivity with the disk logged in (its saved login, or typed). */
    private MainActivity login(boolean autoUpdate) throws Exception {
        SearchDevicesActivity search = session.search();
        // Set before the tap, so MainActivity's start reads it: with true the start makes two
        // update requests, with false none.
        PreferencesTool.put("IS_AUTO_UPDATE", autoUpdate);
        // The tap yields LoginDeviceActivity when no device login is saved and MainActivity
        // directly otherwise; after typing, follow waits up to ten seconds for the next screen.
        Activity next = session.tap(search);
        if (next instanceof LoginDeviceActivity) {
            DiskSession.typeLogin((LoginDeviceActivity) next, DiskSession.ACCOUNT, DiskSession.PASSWORD);
            next = app.follow(10000);
        }
        // Any other screen fails the test here with a ClassCastException.
        return (MainActivity) next;
    }

    /** The more page's settings icon; returns once the help index is in (the spinner closed). */
    private SettingsActivity settings(MainActivity main) throws Exception {
        // Opens the more page, whose capacity text and tiles fill in from the disk's replies.
        click(main, R.id.gengduo_icon_text);
        // The page is in once the disk's partitions and clients are (either reply closes any spinner).
        TextView capacity = main.findViewById(R.id.device_info_size);
        GridView tiles = main.findViewById(R.id.gv_set_icon);
        // The first tile is built afresh from the adapter on each poll, so the badge check reads
        // the adapter's current data rather than a laid-out child.
        AppDriver.waitFor(15000, () -> capacity.getText().toString().contains("%")
                && tiles.getAdapter().getView(0, null, tiles).findViewById(R.id.rtv_msg_tip).getVisibility() == View.VISIBLE);
        click(main, R.id.iv_title_settings);
        SettingsActivity settings = (SettingsActivity) app.follow(5000);
        // The wait ends once no showing dialog's base context is the settings activity itself,
        // meaning its spinner has closed after the help index arrived.
        AppDriver.waitFor(15000, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == settings) {
                    return false;
                }
            }
            return true;
        });
        return settings;
    }

    /** Taps a view; the main looper then runs (ButterKnife takes no second tap until it has). */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // idle runs the tasks already due on the main looper without moving the clock, so the
        // click's handlers finish before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps a view that starts a screen and returns that screen once started, waiting up to five
     * seconds.
     */
    private Activity open(Activity screen, int id) throws Exception {
        click(screen, id);
        return app.follow(5000);
    }

    /** The shown dialog with this text, or null. */
    private static AlertDialog shown(String text) {
        // getShownDialogs lists dialogs once shown, so isShowing drops those since dismissed;
        // contains compares whole texts, so the text must be all of one TextView's text, such as
        // "1.1.0".
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog && texts(d).contains(text)) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** Waits for a shown dialog with this text. */
    private static AlertDialog dialog(String text) throws Exception {
        // The second lookup returns the dialog the wait found.
        AppDriver.waitFor(15000, () -> shown(text) != null);
        return shown(text);
    }

    private static List<String> texts(Dialog d) {
        return AppDriver.texts(d.getWindow().getDecorView());
    }

    /**
     * which is a DialogInterface button constant such as BUTTON_POSITIVE; the looper then runs the
     * button's handlers.
     */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of this type under root. */
    private static <T extends View> T first(View root, Class<T> type) {
        // Depth first, the root before its children, so the result is the earliest match in layout
        // order, or null when there is none.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> texts(Activity screen) {
        return AppDriver.texts(screen.getWindow().getDecorView());
    }

    private static long bytes(File f) {
        // listFiles gives null for a plain file or a missing one, so those count their length
        // (zero if missing) and a folder adds up its contents; for example the folder holding a
        // (3000 bytes) and b (2000 bytes) gives 5000.
        File[] files = f.listFiles();
        long n = files == null ? f.length() : 0;
        for (int i = 0; files != null && i < files.length; i++) {
            n += bytes(files[i]);
        }
        return n;
    }

    private void serve(String path, String text) throws Exception {
        // The path's first folder is the host the app asks, as in the strings requests records.
        Files.write(new File(update.root, path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- one test a job

    @Test
    public void settingsSwitchesAndCacheClearing() throws Exception {
        // The thumbnails the app made of two videos earlier (Glide's own folder holds its journal at most).
        File glide = new File(context.getCacheDir(), "image_manager_disk_cache");
        // Two files of 3000 and 2000 bytes, so the cache is at least 5000 bytes whatever Glide's
        // folder holds.
        File thumbs = new File(context.getExternalCacheDir(), "videoTHRUMB");
        thumbs.mkdirs();
        Files.write(new File(thumbs, "a").toPath(), new byte[3000]);
        Files.write(new File(thumbs, "b").toPath(), new byte[2000]);
        MainActivity main = login(true);
        // Automatic updates on: the start asked the update host for the app and the disk's firmware.
        AppDriver.waitFor(15000, () -> update.requests.size() == 2);
        SettingsActivity settings = settings(main);
        TextView size = settings.findViewById(R.id.settingsActivity_clean_size);
        // Formatted with the same Formatter call, so the shown size must match the bytes on disk
        // exactly.
        assertEquals(Formatter.formatFileSize(context, bytes(glide) + bytes(thumbs)), size.getText().toString());
        assertTrue(bytes(glide) + bytes(thumbs) >= 5000);

        // Parallel arrays: tapping rows[i] toggles switches[i]; each switch starts on and must be
        // off after its tap.
        int[] rows = {R.id.settingsActivity_thumbnail, R.id.settings_player_movie, R.id.settings_open_dev_file, R.id.settings_auto_update};
        int[] switches = {R.id.settingsActivity_load_thumbnail, R.id.settings_player_movie_switch, R.id.settings_open_dev_file_switch, R.id.settings_auto_update_switch};
        for (int i = 0; i < rows.length; i++) {
            assertTrue(((CompoundButton) settings.findViewById(switches[i])).isChecked());
            click(settings, rows[i]);
            assertFalse(((CompoundButton) settings.findViewById(switches[i])).isChecked());
        }

        // Confirming the clear empties the thumbnail folder; the wait ends when the shown size is
        // down to Glide's folder alone.
        click(settings, R.id.settingsActivity_clean);
        press(dialog("Clear the cache?"), DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor(10000, () -> thumbs.list().length == 0
                && size.getText().toString().equals(Formatter.formatFileSize(context, bytes(glide))));
        assertTrue(bytes(glide) < 100);

        // The cloud login was skipped, so feedback asks to sign in instead of opening its screen.
        click(settings, R.id.settingsActivity_feedback);
        dialog("Sign in to send feedback.");
        // On an English phone where no language was chosen, English is the one checked.
        Activity language = open(settings, R.id.settingsActivity_language);
        assertTrue(((CompoundButton) language.findViewById(R.id.set_english_switch)).isChecked());
        click(language, R.id.settingsActivity_back);

        // The switches were kept: a new settings screen shows them off.
        click(settings, R.id.settingsActivity_back);
        settings = settings(main);
        for (int id : switches) {
            assertFalse(((CompoundButton) settings.findViewById(id)).isChecked());
        }
    }

    /** Signed in, feedback opens its screen: sent messages are kept for the user and listed on reopening. */
    @Test
    public void feedbackIsSentAndListedAgain() throws Exception {
        // Unlike login(), this search takes a view id, and signing in leaves the device unbound,
        // so two dialogs are confirmed before MainActivity starts.
        DiskSession.typeLogin((LoginDeviceActivity) session.tap(session.search(R.id.iv_sso_qq)), DiskSession.ACCOUNT, DiskSession.PASSWORD);
        Activity bind = app.follow(10000);
        press(DiskSession.dialog(bind.getString(R.string.this_device_not_binding)), DialogInterface.BUTTON_POSITIVE);
        press(DiskSession.dialog(bind.getString(R.string.binding_success_tip)), DialogInterface.BUTTON_POSITIVE);
        SettingsActivity settings = settings((MainActivity) app.follow(5000));
        Activity feedback = open(settings, R.id.settingsActivity_feedback);
        EditText box = first(feedback.getWindow().getDecorView(), EditText.class);
        Button send = first(feedback.getWindow().getDecorView(), Button.class);
        // An empty message is not sent.
        for (String message : new String[] {" ", "The list is slow", "Thanks"}) {
            box.setText(message);
            send.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> kept = new ArrayList<>();
        // Reads the server's Feedback rows for the signed-in user with a blocking find.
        for (AVObject row : new AVQuery<>("Feedback").whereEqualTo("user", AVUser.getCurrentUser().getObjectId()).find()) {
            kept.add(row.getString("content"));
        }
        assertEquals("[The list is slow, Thanks]", kept.toString());
        // endFinished ends the finished screen and resumes settings, so the next open starts from
        // settings again.
        feedback.finish();
        app.endFinished();
        Activity again = open(settings, R.id.settingsActivity_feedback);
        // The reopened screen lists every kept message once its load is done.
        AppDriver.waitFor(5000, () -> texts(again).containsAll(kept));
    }

    @Test
    public void helpListOpensAPage() throws Exception {
        // login(false) keeps the main screen's start from asking the update host, so the only
        // request is the settings' help index, written as host, a space and path.
        SettingsActivity settings = settings(login(false));
        // Automatic updates off: the main screen's start asked for nothing, the settings for the help index.
        assertEquals("[www.helpdocs.example /MagicDisc_bin/HelperDoc/helperhtml_en.txt]", update.requests.toString());
        HelperActivity help = (HelperActivity) open(settings, R.id.settingsActivity_help);
        ListView list = help.findViewById(R.id.helperActivity_ListView);
        List<String> titles = new ArrayList<>();
        // Each row is built from the adapter with no view to reuse, and its texts collected.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.addAll(AppDriver.texts(list.getAdapter().getView(i, null, list)));
        }
        // The disk is an MD1: its pages, then the common ones.
        assertEquals("[MagicDisc quick start, FAQ]", titles.toString());
        // Row 1 is the second title, FAQ.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        WebViewActivity page = (WebViewActivity) app.follow(5000);
        assertEquals("FAQ", ((TextView) page.findViewById(R.id.webViewActivity_title)).getText().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.webViewActivity_webView)).getLastLoadedUrl();
        assertEquals("http://www.vendor.example/MagicDisc_bin/HelperDoc/en/faq.html", url);
        // Reads the loaded URL over java.net to check the served page is the FAQ.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>FAQ</title>"));
        }
    }

    @Test
    public void aboutShowsVersionPageAndNewerVersion() throws Exception {
        AboutActivity about = (AboutActivity) open(settings(login(false)), R.id.settingsActivity_about);
        assertTrue(texts(about).contains("MagicDisc, version 1.0.0"));
        assertTrue(texts(about).contains("About MagicDisc"));
        click(about, R.id.about_update_app);
        AlertDialog offer = dialog("1.1.0");
        assertTrue(texts(offer).contains("1. Faster file lists\n2. Fixes interrupted backups"));
        // Declining the offer leaves About open.
        press(offer, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(about.isFinishing());
        WebViewActivity page = (WebViewActivity) open(about, R.id.aboutActivity_about);
        assertEquals("http://www.vendor.example/MagicDisc_bin/HelperDoc/en/about_md.html",
                shadowOf((WebView) page.findViewById(R.id.webViewActivity_webView)).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void switchingToEnglishRestartsAndStaysInEnglish() throws Exception {
        // On this Chinese phone with no saved choice the screens start in Chinese.
        SettingsActivity settings = settings(login(false));
        assertTrue(texts(settings).contains("设置"));
        InterfaceLanguageActivity language = (InterfaceLanguageActivity) open(settings, R.id.settingsActivity_language);
        assertTrue(((CompoundButton) language.findViewById(R.id.set_chinese_switch)).isChecked());
        click(language, R.id.language_english);
        // The confirmation is in Chinese and the notice after it in English, since the switch has
        // happened by then.
        press(dialog("确定切换为英文吗？"), DialogInterface.BUTTON_POSITIVE);
        press(dialog("Language changed. The app will restart."), DialogInterface.BUTTON_POSITIVE);
        // Both screens close, and the app starts from its splash to the cloud login.
        assertTrue(language.isFinishing() && settings.isFinishing());
        assertEquals(SplashActivity.class, app.follow(5000).getClass());
        LoginActivity login = (LoginActivity) app.follow(10000);
        assertTrue(texts(login).contains("Skip sign-in"));

        // A new process on the Chinese phone: the app is English again, down to the server files.
        app.close();
        RuntimeEnvironment.setQualifiers("zh-rCN");
        Locale.setDefault(Locale.CHINA);
        assertEquals("设置", context.getString(R.string.activity_settings_layout_title));
        // Cleared so the assertion below sees only this run's requests.
        update.requests.clear();
        settings = settings(login(false));
        assertTrue(texts(settings).contains("Settings"));
        // The help index is still fetched in its English form.
        assertEquals("[www.helpdocs.example /MagicDisc_bin/HelperDoc/helperhtml_en.txt]", update.requests.toString());
        language = (InterfaceLanguageActivity) open(settings, R.id.settingsActivity_language);
        assertTrue(((CompoundButton) language.findViewById(R.id.set_english_switch)).isChecked());
    }

    @Test
    public void aboutUpdateDownloadsTheApk() throws Exception {
        AboutActivity about = (AboutActivity) open(settings(login(false)), R.id.settingsActivity_about);
        click(about, R.id.about_update_app);
        // Accepting the offer downloads the APK into the app's external cache and starts the
        // package installer on it.
        press(dialog("1.1.0"), DialogInterface.BUTTON_POSITIVE);
        Intent[] install = new Intent[1];
        AppDriver.waitFor(15000, () -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        File apk = new File(new File(about.getExternalCacheDir(), "download"), "MagicDisc.apk");
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(apk.getPath(), install[0].getData().getPath());
        // The saved file matches the served APK byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(update.root, "www.vendor.example/MagicDisc_APP/MagicDisc.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void firmwareCheckAtMainStartOffersTheNewFirmware() throws Exception {
        // Automatic updates on, so the main screen's start checks the firmware and offers it.
        login(true);
        press(dialog("New firmware is available. Update now?"), DialogInterface.BUTTON_POSITIVE);
        SystemUpdateActivity screen = (SystemUpdateActivity) app.follow(5000);
        // The update screen shows both versions and the update log once the server's reply is in.
        AppDriver.waitFor(10000, () -> texts(screen).contains("1.3.0"));
        assertTrue(texts(screen).contains("1.3.1"));
        assertTrue(texts(screen).contains("1. Faster transfers\n2. Fixes wireless relay drops"));
    }

    // ---------------------------------------------------------------- the rules they rest on

    /** Versions compare by code: the installed one (1) on the server is no update, 2 is one. */
    @Test
    public void versionComparison() throws Exception {
        // Both update hosts answer with version code 1, which is no update; the firmware file is
        // replaced as well.
        serve("www.update-host.example/MagicDisc_APP/MagicDiscAppUpdate_en.json", "{\"aVersion\":1,\"aVerName\":\"1.0.0\"}");
        serve("www.vendor.example/MagicDisc_APP/MagicDiscAppUpdate_en.json", "{\"aVersion\":1,\"aVerName\":\"1.0.0\"}");
        serve("www.update-host.example/MagicDisc_bin/ZXT_NS_100/version_en.txt", "{\"version\":\"0x0130\",\"update_log\":\"-\"}");
        MainActivity main = login(true);
        AppDriver.waitFor(15000, () -> update.requests.size() == 2);
        // By hand, About says so.
        AboutActivity about = (AboutActivity) open(settings(main), R.id.settingsActivity_about);
        click(about, R.id.about_update_app);
        dialog("This is already the latest version.");
        // The main screen's start, long done by now, offered nothing.
        assertNull(shown("1.0.0"));
        assertNull(shown("New firmware is available. Update now?"));
        // One version code up: the main screen's next start offers it.
        serve("www.update-host.example/MagicDisc_APP/MagicDiscAppUpdate_en.json", "{\"aVersion\":2,\"aVerName\":\"1.0.1\",\"aNote\":\"n\"}");
        // Ending every activity lets login run MainActivity's start again with the rewritten file.
        app.close();
        login(true);
        dialog("1.0.1");
    }

    /** A forced update can't be put off: the dialog stays on Back, and Cancel closes the app. */
    @Test
    public void forcedUpdate() throws Exception {
        // Version code 3 marked as forced.
        serve("www.vendor.example/MagicDisc_APP/MagicDiscAppUpdate_en.json",
                "{\"aVersion\":3,\"aVerName\":\"2.0.0\",\"aNote\":\"must\",\"isForced\":true}");
        AboutActivity about = (AboutActivity) open(settings(login(false)), R.id.settingsActivity_about);
        click(about, R.id.about_update_app);
        AlertDialog offer = dialog("2.0.0");
        // Back does not dismiss a forced offer.
        offer.onBackPressed();
        assertTrue(offer.isShowing());
        // Cancel on a forced offer finishes the screen.
        press(offer, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(about.isFinishing());
    }

    /** A missing APK, a reply that is no update JSON and an unreachable server each end in a message. */
    @Test
    public void updateErrors() throws Exception {
        AboutActivity about = (AboutActivity) open(settings(login(false)), R.id.settingsActivity_about);
        // With the APK gone, accepting the offer ends in the download failure message, and no
        // installer is started.
        new File(update.root, "www.vendor.example/MagicDisc_APP/MagicDisc.apk").delete();
        click(about, R.id.about_update_app);
        press(dialog("1.1.0"), DialogInterface.BUTTON_POSITIVE);
        press(dialog("Downloading the update failed."), DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A reply that is not update JSON gives the same message as a network failure.
        serve("www.vendor.example/MagicDisc_APP/MagicDiscAppUpdate_en.json", "<html>busy</html>");
        click(about, R.id.about_update_app);
        press(dialog("Cannot check for a new app version. Check the network."), DialogInterface.BUTTON_POSITIVE);
        // With the server stopped, the check cannot connect and shows the network message again.
        update.stop();
        click(about, R.id.about_update_app);
        dialog("Cannot check for a new app version. Check the network.");
    }
}
