/*
 * Runs the disk's settings jobs on Robolectric, each starting logged in through DiskSession, which
 * @Before builds and @After stops. A test opens a tile of MainActivity's more page with tile(), a
 * row with row(), fills fields with type(), answers dialogs with dialog() and ok(), then checks
 * the disk's state or what the app reads back. A job that changes the disk's network, account or
 * firmware sends the app back to its search, so search() waits until the earlier search frees UDP
 * 10245 and relogin() returns to MainActivity. vendor() serves the firmware version file through
 * the JVM's HTTP proxy properties, which stop() clears.
 */
package net.belnelix.magicdisc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.sun.net.httpserver.HttpServer;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import net.belnelix.magicdisc.activity.LoginDeviceActivity;
import net.belnelix.magicdisc.activity.MainActivity;
import net.belnelix.magicdisc.activity.SearchDevicesActivity;
import net.belnelix.magicdisc.entity.SettingItemEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The disk's settings jobs, each from the app's start through the more page's tiles, logged in to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DiskSettingsJobsTest {

    /**
     * Made new for each test in login(): a fresh disk with a MAC of its own, started and reached
     * from the app's start.
     */
    DiskSession session;
    /**
     * The current MainActivity. tile() and confirmed() click through it, so each job that ends in
     * relogin() stores the new one here.
     */
    MainActivity main;
    /**
     * Null unless the test called vendor(). stop() only clears the proxy properties when it is
     * set.
     */
    HttpServer vendor;

    /**
     * Runs before every test, so each test begins on MainActivity, logged in with ACCOUNT and
     * PASSWORD.
     */
    @Before
    public void login() throws Exception {
        session = new DiskSession();
        main = session.login();
        // The search and login screens the app finished end now (the search's poll loop sleeps on the clock).
        session.app.endFinished();
    }

    /**
     * Runs after every test, passed or failed.
     */
    @After
    public void stop() {
        // Closes the app's screens and stops the disk. It also moves the clock base that the next
        // session's launch() advances from.
        session.stop();
        // Only the firmware tests set the proxy. Clearing it keeps later tests' HTTP requests from
        // going to a server that is stopped here.
        if (vendor != null) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            vendor.stop(0);
        }
    }

    /**
     * The name travels three ways: to the disk, to the cloud row bound to its MAC, and into the
     * disk's search reply.
     */
    @Test
    public void renameDisk() throws Exception {
        // Bound earlier: the cloud row holds the MAC as the disk's REQ 25 gave it to the binding.
        AVObject row = new AVObject("DevicesTable");
        // The plain hex MAC with no colons, as cloudRow() later queries it. The search row shows
        // it with colons instead.
        row.put("Dev_mac", session.disk.state.macHex());
        row.put("Dev_Name", session.disk.state.hostName);
        row.saveInBackground();
        // saveInBackground returns at once. The object id is only set once the save is done, so
        // the job waits for it.
        AppDriver.waitFor(5000, () -> row.getObjectId() != null);

        Activity name = row(tile(R.drawable.more_btn_set), R.id.DevicesSettingsActivity_deviceAccount);
        type(name, R.id.deviceNameActivity_newDeviceName, "Living room disk");
        name.findViewById(R.id.deviceNameActivity_settingButton).performClick();
        // ok() presses the success dialog's positive button.
        ok(dialog(name.getString(R.string.device_name_change_success)));
        // The app updates the cloud row too. cloudRow() finds it again by the MAC.
        AppDriver.waitFor(5000, () -> "Living room disk".equals(cloudRow().getString("Dev_Name")));

        session.app.close();
        session.listed(session.search());
        // listed() has already found a row with disk.state.hostName, so the search reply carries
        // the new name as well.
        assertEquals("Living room disk", session.disk.state.hostName);
    }

    @Test
    public void diskWifi() throws Exception {
        Activity wifi = row(tile(R.drawable.more_btn_set), R.id.settingsActivity_WIFISettings);
        // The screen fills the field from the disk in the background. Typing before that would be
        // overwritten, so the job waits until the disk's current SSID shows.
        AppDriver.waitFor(5000, () -> session.disk.state.ssid.equals(text(wifi, R.id.wifiSettingsActivity_WIFIName_Edit)));
        type(wifi, R.id.wifiSettingsActivity_WIFIName_Edit, "Attic disk");
        type(wifi, R.id.wifiSettingsActivity_WIFIPassword_Edit, "attic-pass-1");
        ((Spinner) wifi.findViewById(R.id.wifiSettingsActivity_WIFIChannel)).setSelection(6);
        // A click toggles the switch. After relogin it must be checked, so it starts off.
        wifi.findViewById(R.id.wifiSettingsActivity_WIFIHide_switch).performClick();
        wifi.findViewById(R.id.wifiSettingsActivity_settingsButton).performClick();
        ok(dialog(wifi.getString(R.string.wifi_ssid_change_success, "Attic disk")));

        // After saving the Wi-Fi the app goes back to its search. relogin() returns to
        // MainActivity, and the page is reopened so it reads everything from the disk again.
        main = relogin();
        Activity again = row(tile(R.drawable.more_btn_set), R.id.settingsActivity_WIFISettings);
        AppDriver.waitFor(5000, () -> "Attic disk".equals(text(again, R.id.wifiSettingsActivity_WIFIName_Edit)));
        assertEquals("attic-pass-1", text(again, R.id.wifiSettingsActivity_WIFIPassword_Edit));
        assertEquals(6, ((Spinner) again.findViewById(R.id.wifiSettingsActivity_WIFIChannel)).getSelectedItemPosition());
        assertTrue(((Switch) again.findViewById(R.id.wifiSettingsActivity_WIFIHide_switch)).isChecked());
    }

    /**
     * Walks the WAN modes in turn: static IP, PPPoE, wireless relay, then DHCP. After each save
     * the app returns to its search, and wan(mode) checks the mode the disk then reports.
     */
    @Test
    public void internetConnection() throws Exception {
        // One access point for the disk's scan to report, which the relay tab lists.
        JSONObject ap = new JSONObject();
        ap.put("APCLI_SSID", "Neighbour");
        ap.put("APCLI_BSSID", "00:11:22:33:44:55");
        ap.put("APCLI_RSSI", 80);
        ap.put("APCLI_AUTH", "WPA2PSK");
        ap.put("APCLI_ENCRY", "AES");
        ap.put("APCLI_CHANNEL", 6);
        session.disk.state.accessPoints.add(ap);

        // DHCP at first: the static-IP page gets the disk's address.
        Activity wan = wan(R.string.dhcp_text);
        // The tab positions this test uses: 0 PPPoE, 1 relay (the lv_list), 2 static IP, 3 DHCP.
        tab(wan, 2);
        type(wan, R.id.staticIPFragment_ip_Edit, "192.168.1.20");
        type(wan, R.id.staticIPFragment_mask_Edit, "255.255.255.0");
        type(wan, R.id.staticIPFragment_Gateway_Edit, "192.168.1.1");
        type(wan, R.id.staticIPFragment_dns1_Edit, "192.168.1.1");
        saved(wan, R.id.StaticIPFragment_settingsButton);

        // The static settings were stored: the title now names static IP, and the fields read back
        // the typed values.
        wan = wan(R.string.static_ip_text);
        assertEquals("192.168.1.20", text(wan, R.id.staticIPFragment_ip_Edit));
        assertEquals("192.168.1.1", text(wan, R.id.staticIPFragment_Gateway_Edit));
        tab(wan, 0);
        type(wan, R.id.PPPOEFragment_account_EditText, "isp-user");
        type(wan, R.id.PPPOEFragment_password_Edit, "isp-secret");
        saved(wan, R.id.PPPOEFragment_settingsButton);

        wan = wan(R.string.ppoe_text);
        assertEquals("isp-user", text(wan, R.id.PPPOEFragment_account_EditText));
        assertEquals("isp-secret", text(wan, R.id.PPPOEFragment_password_Edit));
        tab(wan, 1);
        ListView aps = wan.findViewById(R.id.lv_list);
        AppDriver.waitFor(5000, () -> aps.getAdapter().getCount() == 1);
        aps.performItemClick(aps.getAdapter().getView(0, null, aps), 0, 0);
        // Tapping the access point opens a dialog that asks for its key.
        // ShadowDialog.getLatestDialog() returns it.
        Dialog key = ShadowDialog.getLatestDialog();
        ((EditText) key.findViewById(R.id.RepeatFragment_password_Edit)).setText("neighbour-key");
        key.findViewById(R.id.RepeatFragment_settingsButton).performClick();
        ok(dialog(wan.getString(R.string.networK_settting_suc)));
        main = relogin();

        wan = wan(R.string.wireless_relay_text);
        ListView relayed = wan.findViewById(R.id.lv_list);
        AppDriver.waitFor(5000, () -> relayed.getAdapter().getCount() == 1);
        // tv_now_relay shows only on the access point the disk relays now.
        assertEquals(View.VISIBLE, relayed.getAdapter().getView(0, null, relayed).findViewById(R.id.tv_now_relay).getVisibility());
        // The key went to the disk's WAN config under APCLI_KEY.
        assertEquals("neighbour-key", session.disk.state.wanCfg.getString("APCLI_KEY"));
        tab(wan, 3);
        // DHCP first asks for a confirmation (sure_set_dynamic_ip_mode), then shows the success
        // notice. That makes two ok() calls.
        wan.findViewById(R.id.DHCPFragment_settingsButton).performClick();
        ok(dialog(wan.getString(R.string.sure_set_dynamic_ip_mode)));
        ok(dialog(wan.getString(R.string.networK_settting_suc)));
        main = relogin();
        wan(R.string.dhcp_text);
    }

    /**
     * Three read-only tiles in turn. Each screen is finished before the next tile is opened from
     * main.
     */
    @Test
    public void networkFactsClientsAndStorage() throws Exception {
        Activity facts = row(tile(R.drawable.more_btn_set), R.id.settingsActivity_networkSetting);
        // The disk answers on 127.0.0.1. The screen is filled once that address shows.
        AppDriver.waitFor(5000, () -> "127.0.0.1".equals(text(facts, R.id.networkInformationActivity_ip)));
        List<String> shown = AppDriver.texts(facts.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(facts.getString(R.string.dhcp_text)));
        assertTrue(shown.toString(), shown.contains(facts.getString(R.string.connected_text)));
        // The regex puts a colon after every pair but the last: "020000000001" becomes
        // "02:00:00:00:00:01".
        assertTrue(shown.toString(), shown.contains(session.disk.state.macHex().replaceAll("(..)(?!$)", "$1:")));
        facts.finish();

        Activity clients = tile(R.drawable.more_btn_deviceaccess);
        ListView list = clients.findViewById(R.id.connectionDevicesActivity_ListView);
        // The adapter may still be null until the client list arrives, so the wait checks for that
        // first.
        AppDriver.waitFor(5000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The one client is the phone itself, at 127.0.0.1.
        assertTrue(AppDriver.texts(list.getAdapter().getView(0, null, list)).contains(clients.getString(R.string.zhu_ji_ip, "127.0.0.1")));
        clients.finish();

        Activity storage = tile(R.drawable.more_btn_storage);
        ListView parts = storage.findViewById(R.id.deviceStorageActivity_device_listView);
        // The disk's folder holds only partition_1, so one partition is listed, shown with the
        // number 1.
        assertEquals(1, parts.getAdapter().getCount());
        assertTrue(AppDriver.texts(parts.getAdapter().getView(0, null, parts)).contains(storage.getString(R.string.partition_capacity, 1)));
        assertTrue(text(storage, R.id.deviceStorageActivity_phone_size).contains("%"));
    }

    @Test
    public void timedRestart() throws Exception {
        Activity timed = row(tile(R.drawable.more_btn_set), R.id.DevicesSettings_restart);
        TimePicker picker = timed.findViewById(R.id.timePicker);
        // The button is only enabled once the disk's schedule has loaded. Until then the picker
        // does not yet show the disk's hour of 3.
        AppDriver.waitFor(5000, () -> timed.findViewById(R.id.timed_restart_button).isEnabled());
        assertEquals(3, (int) picker.getCurrentHour());
        // Turns the schedule on, which the disk stores as tickEn 1. Hour 4 and minute 30 land in
        // tickHour and tickMin.
        timed.findViewById(R.id.switch_restart).performClick();
        picker.setCurrentHour(4);
        picker.setCurrentMinute(30);
        timed.findViewById(R.id.timed_restart_button).performClick();
        ok(dialog(timed.getString(R.string.set_timing_restart_suc)));
        assertEquals(1, session.disk.state.tickEn);
        assertEquals(4, session.disk.state.tickHour);
        assertEquals(30, session.disk.state.tickMin);
    }

    @Test
    public void reboot() throws Exception {
        // An extra client, so the check that the reboot cleared the list can fail.
        session.disk.state.clients.add("127.0.0.9");
        confirmed(R.id.DevicesSettingsActivity_rebootSettings, R.string.sure_restart_device_tip, R.string.device_restarting);
        assertTrue(session.disk.state.clients.isEmpty());
    }

    @Test
    public void factoryReset() throws Exception {
        // A changed name, so the check that the reset restored the default can fail.
        session.disk.state.hostName = "Renamed disk";
        confirmed(R.id.DevicesSettingsActivity_restoreSettings, R.string.sure_reset_device_tip, R.string.device_reseting_tip);
        assertEquals("MagicDisc-StandIn", session.disk.state.hostName);
    }

    @Test
    public void diskAccount() throws Exception {
        Activity account = row(tile(R.drawable.more_btn_set), R.id.DevicesSettingsActivity_loginAccount);
        type(account, R.id.accountSettingsActivity_oldAccountpassword, DiskSession.PASSWORD);
        type(account, R.id.accountSettingsActivity_newAccountUserName, "owner");
        type(account, R.id.accountSettingsActivity_newAccountpassword, "newpass1");
        account.findViewById(R.id.accountSettingsActivity_settingsButton).performClick();
        // The change first asks to confirm (confirm_change_ap_no_wifi), then reports success.
        ok(dialog(account.getString(R.string.confirm_change_ap_no_wifi)));
        ok(dialog(account.getString(R.string.change_account_pwd_ok)));

        // After the change the app is back on its search. Tapping the disk opens the login screen.
        LoginDeviceActivity login = (LoginDeviceActivity) session.tap(search());
        DiskSession.typeLogin(login, DiskSession.ACCOUNT, DiskSession.PASSWORD);
        // The old account no longer logs in. The app shows this message for it.
        ok(dialog(login.getString(R.string.device_name_no_exist)));
        DiskSession.typeLogin(login, "owner", "newpass1");
        // The new account and password lead on to MainActivity.
        assertEquals(MainActivity.class, session.app.follow(10000).getClass());
    }

    @Test
    public void firmwareUpdate() throws Exception {
        // The vendor offers 0x0131, shown as 1.3.1 against the disk's 1.3.0. The app offers the
        // update at once.
        vendor("{\"version\":\"0x0131\",\"update_log\":\"Faster copies\"}");
        Activity update = row(tile(R.drawable.more_btn_set), R.id.DevicesSettingsActivity_systemUpdate);
        ok(dialog(update.getString(R.string.new_firmware_update)));
        assertEquals("1.3.0", text(update, R.id.systemUpdateActivity_currentVersion));
        assertEquals("1.3.1", text(update, R.id.systemUpdateActivity_newVersion));
        assertEquals("Faster copies", text(update, R.id.systemUpdateActivity_updateText).trim());
        // The disk recorded the offered version, 0x131, as its upgrade.
        AppDriver.waitFor(5000, () -> session.disk.state.upgradeVersion == 0x131);
        // Advances the main looper's clock six seconds, so the app's timer shows the notice about
        // the power.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        dialog(update.getString(R.string.updating_dispower_tip)).dismiss();
        // 104 more seconds on the looper's clock, so the app's wait for the upgrade ends and it
        // reports it done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(104));
        ok(dialog(update.getString(R.string.upgrade_done)));
        // After the upgrade the app goes back to its search.
        assertEquals(SearchDevicesActivity.class, search().getClass());
    }

    // The rules the jobs rest on: each screen's input checks and the disk's refusals.

    @Test
    public void renameChecks() throws Exception {
        Activity name = row(tile(R.drawable.more_btn_set), R.id.DevicesSettingsActivity_deviceAccount);
        int field = R.id.deviceNameActivity_newDeviceName;
        int button = R.id.deviceNameActivity_settingButton;
        // A name of blanks only counts as no name.
        refused(name, field, "   ", button, R.string.input_device_name);
        // Seven characters with the spaces but five without. It is refused as shorter than six, so
        // the spaces around the name do not count.
        refused(name, field, " abcde ", button, R.string.device_name_less6);
        // The disk's search reply has 64 bytes for the name.
        refused(name, field, String.format("%064d", 0), button, R.string.device_name_change_failure);
        assertEquals("MagicDisc-StandIn", session.disk.state.hostName);
    }

    @Test
    public void wifiChecks() throws Exception {
        // Each refused() leaves its value in the field. The checks below rely on that order, and
        // type() restores a valid value before the next check.
        Activity wifi = row(tile(R.drawable.more_btn_set), R.id.settingsActivity_WIFISettings);
        AppDriver.waitFor(5000, () -> session.disk.state.ssid.equals(text(wifi, R.id.wifiSettingsActivity_WIFIName_Edit)));
        int ssid = R.id.wifiSettingsActivity_WIFIName_Edit;
        int pwd = R.id.wifiSettingsActivity_WIFIPassword_Edit;
        int button = R.id.wifiSettingsActivity_settingsButton;
        // The disk's password is 12345678. A blank password must be filled, and 12345678 with the
        // SSID unchanged saves nothing.
        refused(wifi, pwd, " ", button, R.string.widi_ssid_pwd_must_fill);
        refused(wifi, pwd, "12345678", button, R.string.no_change_no_save);
        // Five characters, refused as shorter than six. Below, "1234567" has seven, refused as
        // shorter than eight.
        refused(wifi, ssid, "Attic", button, R.string.wifi_ssid_less_6);
        type(wifi, ssid, "Attic disk");
        refused(wifi, pwd, "1234567", button, R.string.wifi_pwd_less_8);
        type(wifi, pwd, "attic-pass-1");
        // Thirty-seven characters pass the app's checks, and the disk's non-zero reply code
        // refuses them.
        refused(wifi, ssid, "Attic disk with a name longer than 32", button, R.string.res_rsp_code_no_0);
        // The disk kept its password through every refusal.
        assertEquals("12345678", session.disk.state.wifiPassword);
    }

    @Test
    public void wanChecks() throws Exception {
        JSONObject cfg = JSONObject.parseObject("{\"IP\":\"192.168.1.20\",\"MASK\":\"255.255.255.0\","
                + "\"GATEWAY\":\"192.168.1.1\",\"DNS1\":\"192.168.1.1\",\"DNS2\":\"\"}");
        // The disk is set to static IP with this config before the page opens, so the page reads
        // it.
        session.disk.state.wanType = 1;
        session.disk.state.wanCfg = cfg;
        Activity wan = wan(R.string.static_ip_text);
        int button = R.id.StaticIPFragment_settingsButton;
        // Pressing save with the config as read gives the no-changes notice.
        wan.findViewById(button).performClick();
        ok(dialog(wan.getString(R.string.without_any_changes)));
        // Each bad value stays in its field. DNS2 is refused first, then DNS1 with DNS2 still bad,
        // and so on back to the IP, then an empty IP. So the screen checks emptiness first, then
        // IP, mask, gateway, DNS1 and DNS2 in that order.
        refused(wan, R.id.staticIPFragment_dns2_Edit, "8.8.8", button, R.string.dns2_format_error);
        refused(wan, R.id.staticIPFragment_dns1_Edit, "dns", button, R.string.dns1_format_error);
        refused(wan, R.id.staticIPFragment_Gateway_Edit, "192.168.1.256", button, R.string.gateway_format_error);
        refused(wan, R.id.staticIPFragment_mask_Edit, "255.255.255", button, R.string.subnet_format_error);
        refused(wan, R.id.staticIPFragment_ip_Edit, "192.168.1", button, R.string.ip_format_error);
        refused(wan, R.id.staticIPFragment_ip_Edit, "", button, R.string.ip_subnet_gateway_dns_no_empty);

        tab(wan, 0);
        // With an account but no password, PPPoE refuses both as empty.
        refused(wan, R.id.PPPOEFragment_account_EditText, "isp-user", R.id.PPPOEFragment_settingsButton, R.string.account_pwd_no_empty);

        JSONObject ap = new JSONObject();
        ap.put("APCLI_SSID", "Neighbour");
        session.disk.state.accessPoints.add(ap);
        tab(wan, 1);
        ListView aps = wan.findViewById(R.id.lv_list);
        AppDriver.waitFor(5000, () -> aps.getAdapter().getCount() == 1);
        aps.performItemClick(aps.getAdapter().getView(0, null, aps), 0, 0);
        Dialog key = ShadowDialog.getLatestDialog();
        EditText keyField = key.findViewById(R.id.RepeatFragment_password_Edit);
        // An empty key is refused first. Then "1234567" is refused for having seven characters,
        // below eight.
        key.findViewById(R.id.RepeatFragment_settingsButton).performClick();
        ok(dialog(wan.getString(R.string.wifi_pwd_no_empty)));
        keyField.setText("1234567");
        key.findViewById(R.id.RepeatFragment_settingsButton).performClick();
        ok(dialog(wan.getString(R.string.wifi_pwd_less_8)));
        // No refusal reached the disk's WAN config.
        assertEquals(cfg, session.disk.state.wanCfg);
    }

    @Test
    public void unchangedRelayAndPppoe() throws Exception {
        JSONObject ap = new JSONObject();
        ap.put("APCLI_SSID", "Neighbour");
        session.disk.state.accessPoints.add(ap);
        session.disk.state.wanType = 3;
        // The disk already relays this access point with this key.
        session.disk.state.wanCfg = JSONObject.parseObject("{\"APCLI_SSID\":\"Neighbour\",\"APCLI_KEY\":\"neighbour-key\"}");
        Activity wan = wan(R.string.wireless_relay_text);
        ListView aps = wan.findViewById(R.id.lv_list);
        AppDriver.waitFor(5000, () -> aps.getAdapter().getCount() == 1);
        aps.performItemClick(aps.getAdapter().getView(0, null, aps), 0, 0);
        // Tapping the access point already relayed shows a toast and changes nothing.
        assertEquals(wan.getString(R.string.curr_relayed_wifi_does), ShadowToast.getTextOfLatestToast());
        // Set to PPPoE meanwhile: the refresh button reads it again.
        session.disk.state.wanType = 2;
        session.disk.state.wanCfg = JSONObject.parseObject("{\"USERNAME\":\"isp-user\",\"PASSWORD\":\"isp-secret\"}");
        // The refresh button reads the mode again, so the PPPoE fields fill with the disk's new
        // values.
        wan.findViewById(R.id.PPPOEFragment_scan).performClick();
        AppDriver.waitFor(5000, () -> "isp-user".equals(text(wan, R.id.PPPOEFragment_account_EditText)));
        wan.findViewById(R.id.PPPOEFragment_settingsButton).performClick();
        // Saving the values just read gives change_same_old.
        ok(dialog(wan.getString(R.string.change_same_old)));
    }

    @Test
    public void accountChecks() throws Exception {
        Activity account = row(tile(R.drawable.more_btn_set), R.id.DevicesSettingsActivity_loginAccount);
        int button = R.id.accountSettingsActivity_settingsButton;
        int user = R.id.accountSettingsActivity_newAccountUserName;
        int pwd = R.id.accountSettingsActivity_newAccountpassword;
        // The old password is still empty here, so it is refused first.
        refused(account, pwd, "newpass1", button, R.string.login_pwd_not_empty);
        // Checked against the disk's password; the correct one is typed next.
        refused(account, R.id.accountSettingsActivity_oldAccountpassword, "wrong-pass", button, R.string.input_pwd_incorrect);
        type(account, R.id.accountSettingsActivity_oldAccountpassword, DiskSession.PASSWORD);
        // Two characters, refused as under three. Below, "Owner" breaks the account rule and
        // "owner" passes.
        refused(account, user, "ab", button, R.string.new_account_not_less_3);
        refused(account, user, "Owner", button, R.string.new_account_rule);
        type(account, user, "owner");
        // Four characters are under five, and 17 digits are over 16.
        refused(account, pwd, "1234", button, R.string.new_pwd_not_less_5);
        refused(account, pwd, "12345678901234567", button, R.string.new_pwd_not_than_16);
        // Account and password both as before are refused as unchanged.
        type(account, user, DiskSession.ACCOUNT);
        refused(account, pwd, DiskSession.PASSWORD, button, R.string.new_account_pwd_same_old);
        // No refusal changed the disk's account.
        assertEquals(DiskSession.ACCOUNT, session.disk.state.account);
    }

    @Test
    public void firmwareChecks() throws Exception {
        // 0x0130 equals the disk's 1.3.0. The button then names the firmware as current and stays
        // disabled.
        vendor("{\"version\":\"0x0130\",\"update_log\":\"\"}");
        Activity update = row(tile(R.drawable.more_btn_set), R.id.DevicesSettingsActivity_systemUpdate);
        AppDriver.waitFor(5000, () -> update.getString(R.string.firmware_already_newer).equals(text(update, R.id.systemUpdateActivity_updateButton)));
        assertFalse(update.findViewById(R.id.systemUpdateActivity_updateButton).isEnabled());
        update.finish();

        // No version file: the host answers 404, which the app reports as a failure to get the
        // firmware.
        vendor(null);
        Activity offline = row(tile(R.drawable.more_btn_set), R.id.DevicesSettingsActivity_systemUpdate);
        ok(dialog(offline.getString(R.string.get_new_firmware_faile)));
        assertEquals(offline.getString(R.string.unable_conn_network), text(offline, R.id.systemUpdateActivity_updateButton));
        assertEquals("1.3.0", text(offline, R.id.systemUpdateActivity_currentVersion));
        // The disk got no upgrade.
        assertEquals(0, session.disk.state.upgradeVersion);
    }

    /** Types a value into a field, presses the button; the screen refuses with this message. */
    static void refused(Activity screen, int field, String value, int button, int message) throws Exception {
        // The value stays in the field after this, and later checks in a test rely on that.
        type(screen, field, value);
        screen.findViewById(button).performClick();
        ok(dialog(screen.getString(message)));
    }

    /** The vendor's update host, served here with this version.txt (null: none, 404). The app's URL names
     * the host, so the JVM's HTTP proxy setting leads the request to this server (127.* is never proxied). */
    void vendor(String versionTxt) throws Exception {
        // A second call in one test replaces the running server. The proxy port below is set again
        // for the new one.
        if (vendor != null) {
            vendor.stop(0);
        }
        // Port 0 takes any free port, which is read back for the proxy setting.
        vendor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        vendor.createContext("/MagicDisc_bin/ZXT_NS_100/", exchange -> {
            // Through a proxy the request line carries the full URL, so getHost() is the host the
            // app named. A request without it finds nothing.
            byte[] body = versionTxt == null ? new byte[0] : versionTxt.getBytes(StandardCharsets.UTF_8);
            boolean found = versionTxt != null && "www.firmware.example".equals(exchange.getRequestURI().getHost());
            // Sending -1 as the length means no response body, as the 404 has.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            exchange.getResponseBody().write(found ? body : new byte[0]);
            exchange.close();
        });
        vendor.start();
        // Points the JVM's plain HTTP requests at the server above. stop() clears both properties.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(vendor.getAddress().getPort()));
    }

    /** Reboot and factory reset: the row, its confirmation, the disk's reply, a minute later the notice, then the search. */
    void confirmed(int rowId, int confirm, int notice) throws Exception {
        // The row sits on the settings screen that the settings tile opens.
        tile(R.drawable.more_btn_set).findViewById(rowId).performClick();
        ok(dialog(main.getString(confirm)));
        // The toast appears once the disk has replied to the command.
        AppDriver.waitFor(5000, () -> ShadowToast.getLatestToast() != null);
        // A minute on the main looper's clock brings the notice the app shows after its wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        ok(dialog(main.getString(notice)));
        // Ends on the disk found again by the search the app went back to.
        session.listed(search());
    }

    /** Opens the internet connection tile; waits until the title names the disk's mode and its tab is selected. */
    Activity wan(int mode) throws Exception {
        // The page loads the mode in the background. It counts as ready only once both the title
        // and the selected tab name the given mode.
        Activity wan = tile(R.drawable.more_btn_wifi);
        String text = wan.getString(mode);
        TabLayout tabs = wan.findViewById(R.id.WANSettingsActivity_slidingTabLayout);
        AppDriver.waitFor(5000, () -> text.equals(text(wan, R.id.PPPOEFragment_title))
                && text.equals(tabs.getTabAt(tabs.getSelectedTabPosition()).getText()));
        return wan;
    }

    static void tab(Activity wan, int position) throws Exception {
        ((View) ((TabLayout) wan.findViewById(R.id.WANSettingsActivity_slidingTabLayout)).getTabAt(position).view).performClick();
        // Lets the page switch before fields are typed into it.
        idle(300);
    }

    /** Presses a WAN page's save button; confirms the success notice, logs in again. */
    void saved(Activity wan, int button) throws Exception {
        wan.findViewById(button).performClick();
        // Every WAN mode's save ends in the same success notice and a return to the search.
        ok(dialog(wan.getString(R.string.networK_settting_suc)));
        main = relogin();
    }

    /** The search screen the app went back to, a while later, once the earlier search let go of its port. */
    SearchDevicesActivity search() throws Exception {
        // Seven seconds on the looper's clock, past the 6.6 s guard named in DiskSession, before
        // ending the finished screens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        session.app.endFinished();
        // The earlier search holds UDP 10245. Binding it succeeds only once it is let go.
        AppDriver.waitFor(10000, () -> {
            try (DatagramSocket free = new DatagramSocket(10245)) {
                return true;
            } catch (SocketException e) {
                return false;
            }
        });
        return (SearchDevicesActivity) session.app.follow(5000);
    }

    /** From the search the app went back to: the disk's row, its saved login (or the login screen), MainActivity. */
    MainActivity relogin() throws Exception {
        // tap() follows to the login screen, or to MainActivity when the app's saved credentials
        // lead there.
        Activity next = session.tap(search());
        if (next instanceof LoginDeviceActivity) {
            DiskSession.typeLogin((LoginDeviceActivity) next, DiskSession.ACCOUNT, DiskSession.PASSWORD);
            next = session.app.follow(10000);
        }
        return (MainActivity) next;
    }

    AVObject cloudRow() throws Exception {
        // The table's row for the disk, found by its plain hex MAC. The first match is taken.
        return new AVQuery<>("DevicesTable").whereEqualTo("Dev_mac", session.disk.state.macHex()).find().get(0);
    }

    /** Opens the more page and taps the tile with this icon; the screen it opens. */
    Activity tile(int icon) throws Exception {
        // The more page's icon text. Its grid of tiles fills in later, hence the wait below.
        main.findViewById(R.id.gengduo_icon_text).performClick();
        GridView grid = main.findViewById(R.id.gv_set_icon);
        AppDriver.waitFor(5000, () -> grid.getAdapter() != null);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Tiles are told apart by their icon's drawable id.
            if (((SettingItemEntity) grid.getAdapter().getItem(i)).rID == icon) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return session.app.follow(5000);
            }
        }
        // No tile carried this icon.
        throw new AssertionError("no such tile");
    }

    /** Taps a row (or button) and follows to the screen it opens. */
    Activity row(Activity screen, int id) throws Exception {
        // Used for buttons too, such as the settings rows that open a screen.
        screen.findViewById(id).performClick();
        return session.app.follow(5000);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The text a view shows now, as a string.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits until the newest dialog shows this text; that dialog. */
    static Dialog dialog(String text) throws Exception {
        // A one-element array, so the lambda can hand the dialog back.
        Dialog[] found = new Dialog[1];
        try {
            AppDriver.waitFor(25000, () -> {
                Dialog d = ShadowDialog.getLatestDialog();
                // The last clause stores d only after the others hold, and it is always true.
                return d != null && d.isShowing() && AppDriver.texts(d.getWindow().getDecorView()).contains(text)
                        && (found[0] = d) != null;
            });
        } catch (AssertionError e) {
            // On a timeout, the error names the dialog's texts, which helps tell a wrong message
            // from no dialog.
            Dialog d = ShadowDialog.getLatestDialog();
            throw new AssertionError("no dialog \"" + text + "\"; latest: " + (d == null ? null : AppDriver.texts(d.getWindow().getDecorView())));
        }
        return found[0];
    }

    static void ok(Dialog d) throws Exception {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets what the button starts run for a moment.
        idle(300);
    }

    /** Runs the main looper for a while (the app's threads work meanwhile). */
    static void idle(long ms) throws Exception {
        // Counts wall-clock time, while the app's threads and waitFor run meanwhile.
        long end = System.currentTimeMillis() + ms;
        // The limit is five seconds over the wait, so the timeout comes only after the end is
        // reached.
        AppDriver.waitFor(ms + 5000, () -> System.currentTimeMillis() > end);
    }
}
