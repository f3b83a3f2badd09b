/*
 * Runs the app's account flows end to end under Robolectric. Each test starts at the splash
 * screen, fills fields, clicks views and follows the screens that open, then checks screens,
 * dialogs, toasts, stored preferences and the current AVUser. The first group walks whole jobs:
 * login, registration, password reset, phone binding, profile edits and third-party sign-in. The
 * second group checks validation messages and edge cases. The helpers at the end idle the main
 * looper after clicks so posted work runs before the next step, and the account keys and screens
 * are cleared around every test.
 */
package net.belnelix.magicdisc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SignUpCallback;
import com.avos.avoscloud.UpdatePasswordCallback;

import net.belnelix.magicdisc.activity.BindSSOAccountActivity;
import net.belnelix.magicdisc.activity.LoginActivity;
import net.belnelix.magicdisc.activity.MyAccountActivity;
import net.belnelix.magicdisc.activity.RegisterFPwdBPhoneActivity;
import net.belnelix.magicdisc.activity.SearchDevicesActivity;
import net.belnelix.magicdisc.activity.SplashActivity;
import net.belnelix.magicdisc.tools.AppManager;
import net.belnelix.magicdisc.tools.CryptLib;
import net.belnelix.magicdisc.tools.PreferencesTool;
import net.belnelix.magicdisc.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The cloud account's jobs, each from the app's start, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
    /**
     * Two distinct phone numbers; PHONE2 is never seeded and serves as the replacement and
     * unregistered phone.
     */
    private static final String PHONE = "13800138000";
    private static final String PHONE2 = "13900139000";
    /**
     * Shared by every helper that follows a new screen; openAccount clicks on its current screen.
     */
    private final AppDriver app = new AppDriver();

    /** A clean install: PreferencesTool keeps the first test's store, so the account's keys go. */
    @Before
    public void freshPreferences() {
        // Removes the login type, password hash, phone and token so none carries over and each
        // test starts logged out.
        for (String key : new String[]{"login_type", "LeanCloudPWD", "phoneNumber", "loginToken"}) {
            PreferencesTool.removeKey(key);
        }
    }

    /** The app's screens end with the test: their loops would run on into the next one. */
    @After
    public void closeApp() {
        app.close();
    }

    /* ---------- one test a job ---------- */

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        // A wrong password must first be refused with a dialog; the right one is then tried on the
        // same login screen.
        seedUser(PHONE, "secret1");
        Activity login = start();
        type(login, R.id.et_phone_number, PHONE);
        type(login, R.id.et_password, "wrong12");
        click(login, R.id.btn_phone_login);
        assertEquals(str(R.string.user_name_or_pwd_error), message(dialog()));
        ok();

        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_phone_login);
        Activity search = app.follow(3000);
        assertEquals(SearchDevicesActivity.class, search.getClass());
        assertEquals(View.VISIBLE, search.findViewById(R.id.iv_user).getVisibility());
        // Type 0 marks a phone login, while thirdPartySignInAndLinking expects 3 after WeChat.
        assertEquals(0, PreferencesTool.getInt("login_type", -1));
        assertEquals(PHONE, PreferencesTool.getString("phoneNumber", null));
        // Only the MD5 of the password is stored, and the stored token must equal the token on the
        // cloud user.
        assertEquals(CryptLib.md5("secret1"), PreferencesTool.getString("LeanCloudPWD", null));
        assertEquals(PreferencesTool.getString("loginToken", null), AVUser.getCurrentUser().getString("loginToken"));
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        Activity login = start();
        type(login, R.id.et_phone_number, PHONE);
        click(login, R.id.tv_register_text);
        Activity reg = app.follow(2000);
        // The code comes from the log line and is typed as the user would type it from the
        // message.
        String code = sendCode(reg);
        type(reg, R.id.et_security_code, code);
        type(reg, R.id.et_password, "secret1");
        click(reg, R.id.btn_register);
        assertEquals(SearchDevicesActivity.class, app.follow(3000).getClass());

        Activity account = openAccount();
        assertEquals(PHONE, text(account, R.id.tv_user_name));
        // The account screen masks the middle four digits of the phone number.
        assertEquals("138****8000", text(account, R.id.tv_user_phone_number));
        click(account, R.id.tv_alter_userinfo);
        // A new user's gender shows the confidentiality text until one is chosen.
        assertEquals(str(R.string.confidentiality_text), text(app.follow(2000), R.id.xingbie));
        // login_type is written, so the linked-accounts screen opens instead of logging the user out
        click(account, R.id.tv_bind_sso);
        Activity sso = app.follow(2000);
        assertTrue(sso.findViewById(R.id.tv_my_phone).isSelected());
        assertFalse(sso.isFinishing());
        // No login-type warning may have been shown at any point, not only in the last dialog.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof AlertDialog
                && str(R.string.login_type_abnomrmal).equals(message((AlertDialog) d))));
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        seedUser(PHONE, "secret1");
        Activity login = start();
        type(login, R.id.et_phone_number, PHONE);
        click(login, R.id.tv_find_me_pwd);
        Activity reg = app.follow(2000);
        // The reset flow uses the same screen as registration, with the forget-password title.
        assertEquals(str(R.string.forget_pwd), text(reg, R.id.tv_title_text));
        type(reg, R.id.et_security_code, sendCode(reg));
        type(reg, R.id.et_password, "newpass1");
        click(reg, R.id.btn_register);
        // After the success dialog the reset screen finishes, and the original login screen, still
        // open beneath it, takes the new password.
        assertEquals(str(R.string.pwd_change_success), message(dialog()));
        ok();
        assertTrue(reg.isFinishing());

        assertEquals(SearchDevicesActivity.class, logIn(login, PHONE, "newpass1").getClass());
    }

    @Test
    public void bindThenReplacePhone() throws Exception {
        Activity login = start();
        // Signed in only through QQ, so the phone item starts unselected.
        click(login, R.id.iv_sso_qq);
        app.follow(3000);
        Activity sso = openSso();
        assertFalse(sso.findViewById(R.id.tv_my_phone).isSelected());

        click(sso, R.id.tv_my_phone);
        Activity bind = app.follow(2000);
        assertEquals(str(R.string.binding_phone_number), text(bind, R.id.tv_title_text));
        type(bind, R.id.et_security_code, sendCode(bind, PHONE));
        type(bind, R.id.et_password, "secret1");
        click(bind, R.id.btn_register);
        // The bind screen reports back through its result, and returnResult hands that result to
        // sso so the phone item turns selected.
        AppDriver.waitFor(3000, bind::isFinishing);
        returnResult(bind, sso);
        assertTrue(sso.findViewById(R.id.tv_my_phone).isSelected());

        // Tapping a phone that is already bound asks to bind a new one instead.
        click(sso, R.id.tv_my_phone);
        assertEquals(str(R.string.binding_new_phone), message(dialog()));
        ok();
        Activity replace = app.follow(2000);
        assertEquals(str(R.string.replace_phone_number), text(replace, R.id.tv_title_text));
        type(replace, R.id.et_password, "secret1");
        type(replace, R.id.et_security_code, sendCode(replace, PHONE2));
        click(replace, R.id.btn_register);
        assertEquals(str(R.string.replace_new_phone_login), message(dialog()));
        ok();
        // Replacing the phone logs out and returns to splash, which then leads to login, where the
        // new phone works with the old password.
        assertEquals(SplashActivity.class, app.follow(2000).getClass());
        login = app.follow(10000);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals(SearchDevicesActivity.class, logIn(login, PHONE2, "secret1").getClass());
    }

    @Test
    public void editProfileAndPassword() throws Exception {
        seedUser(PHONE, "secret1");
        logIn(start(), PHONE, "secret1");
        Activity account = openAccount();
        click(account, R.id.tv_alter_userinfo);
        Activity edit = app.follow(2000);
        pickFromAlbum(edit);
        type(edit, R.id.nichen, "Neo");
        click(edit, R.id.btn_ok);
        AppDriver.waitFor(3000, edit::isFinishing);
        assertEquals(str(R.string.svae_info_success), ShadowToast.getTextOfLatestToast());
        returnResult(edit, account);
        assertEquals("Neo", text(account, R.id.tv_user_name));
        String url = AVUser.getCurrentUser().getAVFile("userPortrait").getUrl();
        // The avatar URL is turned into a local path whose file must be non-empty, which shows the
        // uploaded picture was written.
        assertTrue(new File(Uri.parse(url).getPath()).length() > 0);

        click(account, R.id.tv_alter_userinfo);
        edit = app.follow(2000);
        click(edit, R.id.tv_change_user_pwd);
        type(edit, R.id.old_pwd, "secret1");
        type(edit, R.id.new_pwd, "newpass1");
        click(edit, R.id.pwd_btn_ok);
        assertEquals(str(R.string.pwd_change_success_tip), message(dialog()));
        ok();
        // A successful password change logs out: the first follow reaches splash, the longer one
        // reaches login.
        app.follow(2000);
        Activity login = app.follow(10000);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals(SearchDevicesActivity.class, logIn(login, PHONE, "newpass1").getClass());
    }

    @Test
    public void thirdPartySignInAndLinking() throws Exception {
        Activity login = start();
        click(login, R.id.iv_sso_wechat);
        // WeChat sign-in passes through WXEntryActivity before it reaches the search screen.
        assertEquals(WXEntryActivity.class, app.follow(2000).getClass());
        assertEquals(SearchDevicesActivity.class, app.follow(3000).getClass());
        assertEquals(3, PreferencesTool.getInt("login_type", -1));

        Activity sso = openSso();
        TextView qq = sso.findViewById(R.id.tv_my_qq);
        assertTrue(sso.findViewById(R.id.tv_my_weixin).isSelected());
        // Tapping the identity used to log in only explains that it is the current one.
        click(sso, R.id.tv_my_weixin);
        assertEquals(str(R.string.curr_wechat_login), message(dialog()));
        ok();

        click(sso, R.id.tv_my_qq);
        // Linking finishes later, so the test waits for the item to turn selected and then checks
        // the user's authData.
        AppDriver.waitFor(3000, qq::isSelected);
        assertTrue(AVUser.getCurrentUser().get("authData").toString().contains("standin_qq"));

        // A second tap on a linked identity offers to unlink it. After OK the item turns off, a
        // toast names QQ, and authData no longer mentions qq.
        click(sso, R.id.tv_my_qq);
        assertEquals(str(R.string.cancel_qq_bind), message(dialog()));
        ok();
        AppDriver.waitFor(3000, () -> !qq.isSelected());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cancel_bind_success, str(R.string.sso_qq)),
                ShadowToast.getTextOfLatestToast());
        assertFalse(AVUser.getCurrentUser().get("authData").toString().contains("qq"));
    }

    @Test
    public void thirdPartySignInKeepsItsTunnelIdWhenItsNameIsTaken() throws Exception {
        // A seeded user already has the name "QQ user". The QQ sign-in must still reach the search
        // screen, and its jylPGID must end up on exactly one cloud user.
        seedUser("QQ user", "secret1");
        click(start(), R.id.iv_sso_qq);
        assertEquals(SearchDevicesActivity.class, app.follow(3000).getClass());
        String id = AVUser.getCurrentUser().getString("jylPGID");
        AppDriver.waitFor(3000, () -> new AVQuery<>("_User").whereEqualTo("jylPGID", id).find().size() == 1);
    }

    @Test
    public void currentUserSurvivesRestart() throws Exception {
        seedUser(PHONE, "secret1");
        logIn(start(), PHONE, "secret1");
        click(openAccount(), R.id.tv_alter_userinfo);
        Activity edit = app.follow(2000);
        type(edit, R.id.nichen, "Neo");
        click(edit, R.id.xingbie);
        // Item 0 of the gender list is male.
        dialog().getListView().performItemClick(null, 0, 0);
        assertEquals(str(R.string.gender_male), text(edit, R.id.xingbie));
        click(edit, R.id.btn_ok);
        AppDriver.waitFor(3000, edit::isFinishing);

        // After a restart the saved user is still logged in, and the edited name and gender come
        // back.
        assertEquals(SearchDevicesActivity.class, restart().getClass());
        Activity account = openAccount();
        assertEquals("Neo", text(account, R.id.tv_user_name));
        click(account, R.id.tv_alter_userinfo);
        assertEquals(str(R.string.gender_male), text(app.follow(2000), R.id.xingbie));

        // The exit button logs out and leads to login, and a second restart stays on login because
        // no user is kept.
        click(account, R.id.btn_exit_account);
        ok();
        assertEquals(SplashActivity.class, app.follow(2000).getClass());
        assertEquals(LoginActivity.class, app.follow(10000).getClass());
        assertEquals(LoginActivity.class, restart().getClass());
    }

    /* ---------- rules the jobs rest on ---------- */

    @Test
    public void loginChecksUnknownPhoneAndSkip() throws Exception {
        Activity login = start();
        // Each row holds the phone, the password, the field that must carry the error, and the
        // expected message. The rows cover an empty phone, a bad number, an empty password, a
        // password that is too short, and a hyphen in the password.
        Object[][] cases = {
                {"", "secret1", R.id.et_phone_number, R.string.phone_number_no_empty},
                {"2380013800", "secret1", R.id.et_phone_number, R.string.phone_number_failure},
                {PHONE, "", R.id.et_password, R.string.pwd_no_empty},
                {PHONE, "abc12", R.id.et_password, R.string.pwd_no_less_6_and_than_16},
                {PHONE, "abc-123", R.id.et_password, R.string.pwd_no_less_6_and_than_16}};
        for (Object[] c : cases) {
            type(login, R.id.et_phone_number, (String) c[0]);
            type(login, R.id.et_password, (String) c[1]);
            click(login, R.id.btn_phone_login);
            // getError can be null, so String.valueOf keeps the comparison from throwing.
            assertEquals(str((Integer) c[3]), String.valueOf(((EditText) login.findViewById((Integer) c[2])).getError()));
        }

        // PHONE is not seeded in this test, so a valid login offers registration. The register
        // screen opens with the phone filled in, and no user is logged in.
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_phone_login);
        assertEquals(str(R.string.not_register_go_re), message(dialog()));
        ok();
        Activity reg = app.follow(2000);
        assertEquals(str(R.string.register_text), text(reg, R.id.tv_title_text));
        assertEquals(PHONE, text(reg, R.id.et_phone_number));
        assertEquals(null, AVUser.getCurrentUser());

        // Skipping login shows a toast, and the search screen then hides the user icon.
        click(login, R.id.btn_skip_login);
        assertEquals(str(R.string.skip_login_md), ShadowToast.getTextOfLatestToast());
        Activity search = app.follow(2000);
        assertEquals(View.INVISIBLE, search.findViewById(R.id.iv_user).getVisibility());
    }

    @Test
    public void registerAndResetErrors() throws Exception {
        seedUser(PHONE, "secret1");
        Activity login = start();
        // The phone is left empty on login and typed on the register screen; the
        // already-registered dialog sends it back to login through the result.
        type(login, R.id.et_phone_number, "");
        click(login, R.id.tv_register_text);
        Activity reg = app.follow(2000);
        type(reg, R.id.et_phone_number, PHONE);
        click(reg, R.id.btn_send_security_code);
        assertEquals(str(R.string.already_registr_go_login), message(dialog()));
        ok();
        returnResult(reg, login);
        assertEquals(PHONE, text(login, R.id.et_phone_number));

        click(login, R.id.tv_register_text);
        reg = app.follow(2000);
        type(reg, R.id.et_phone_number, PHONE2);
        String code = sendCode(reg);
        // Chooses a code that always differs from the one sent.
        type(reg, R.id.et_security_code, code.equals("000000") ? "111111" : "000000");
        type(reg, R.id.et_password, "secret1");
        click(reg, R.id.btn_register);
        assertEquals(str(R.string.input_verifi_code_error), message(dialog()));

        // The login screen is still alive under the register screen, so its phone field can be
        // changed and reset opened from it.
        type(login, R.id.et_phone_number, PHONE2);
        click(login, R.id.tv_find_me_pwd);
        Activity reset = app.follow(2000);
        // Reset for an unregistered phone turns the same screen into registration.
        click(reset, R.id.btn_send_security_code);
        assertEquals(str(R.string.not_register_go_re), message(dialog()));
        ok();
        assertEquals(str(R.string.register_text), text(reset, R.id.tv_title_text));

        type(login, R.id.et_phone_number, PHONE);
        click(login, R.id.tv_find_me_pwd);
        reset = app.follow(2000);
        code = sendCode(reset);
        type(reset, R.id.et_security_code, code.equals("000000") ? "111111" : "000000");
        type(reset, R.id.et_password, "newpass1");
        click(reset, R.id.btn_register);
        // A wrong code on reset is reported by a toast once the cloud answers, so the test waits
        // for it.
        AppDriver.waitFor(3000, () -> str(R.string.no_correct_verifi_code).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void passwordChangeChecks() throws Exception {
        seedUser(PHONE, "secret1");
        logIn(start(), PHONE, "secret1");
        click(openAccount(), R.id.tv_alter_userinfo);
        Activity edit = app.follow(2000);
        click(edit, R.id.tv_change_user_pwd);
        // The rows cover a wrong old password, an empty new one, the same password twice, and a
        // new one that is too short.
        String[][] cases = {
                {"wrong12", "newpass1", str(R.string.old_pwd_error_re)},
                {"secret1", "", str(R.string.new_pwd_not_empty)},
                {"secret1", "secret1", str(R.string.input_old_new_pwd_same)},
                {"secret1", "new", str(R.string.pwd_no_less_6_and_than_16)}};
        for (String[] c : cases) {
            type(edit, R.id.old_pwd, c[0]);
            type(edit, R.id.new_pwd, c[1]);
            click(edit, R.id.pwd_btn_ok);
            assertEquals(c[2], message(dialog()));
            // dismiss, not ok, so the next row's dialog() cannot pick up this dialog again.
            dialog().dismiss();
        }
        // with no hash kept on the phone, the cloud alone checks the old password
        PreferencesTool.removeKey("LeanCloudPWD");
        type(edit, R.id.old_pwd, "wrong12");
        type(edit, R.id.new_pwd, "newpass1");
        click(edit, R.id.pwd_btn_ok);
        AppDriver.waitFor(3000, () -> str(R.string.old_pwd_error_re).equals(message(dialog())));
        dialog().dismiss();
        // the password changed elsewhere: the cloud answers 210 for the old one
        AVUser.getCurrentUser().updatePasswordInBackground("secret1", "other12", new UpdatePasswordCallback() {
            @Override
            public void done(AVException e) {
            }
        });
        type(edit, R.id.old_pwd, "secret1");
        type(edit, R.id.new_pwd, "newpass1");
        click(edit, R.id.pwd_btn_ok);
        // The stored hash still matches secret1, so the old-password message here must come from
        // the cloud's 210 answer.
        assertEquals(str(R.string.old_pwd_error_re), message(dialog()));
    }

    @Test
    public void passwordLoginWithNoStoredPasswordIsLoggedOutAtStart() throws Exception {
        seedUser(PHONE, "secret1");
        logIn(start(), PHONE, "secret1");
        PreferencesTool.removeKey("LeanCloudPWD");
        // Later, so the search guard (6.6 s) lets the new start search.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // The app still reaches the search screen, and only then reports the expired login and
        // clears the current user; OK leads back to splash.
        assertEquals(SearchDevicesActivity.class, restart().getClass());
        assertEquals(str(R.string.current_login_expired), message(dialog()));
        assertEquals(null, AVUser.getCurrentUser());
        ok();
        assertEquals(SplashActivity.class, app.follow(2000).getClass());
    }

    @Test
    public void linkingHeldIdentitiesAndPasswordTabOfSso() throws Exception {
        seedUser(PHONE, "secret1");
        // Signs in with QQ while PHONE already exists as a separate seeded account.
        click(start(), R.id.iv_sso_qq);
        app.follow(3000);
        Activity account = openAccount();
        click(account, R.id.tv_alter_userinfo);
        click(app.follow(2000), R.id.tv_change_user_pwd);
        // An account signed in through a third party cannot change its password.
        assertEquals(str(R.string.sso_login_not_change_pwd), message(dialog()));
        ok();
        click(account, R.id.btn_exit_account);
        ok();
        app.follow(2000);

        // Logged in by phone, QQ is already held by the other account, so linking it is refused
        // with a dialog and the item stays off.
        logIn(app.follow(10000), PHONE, "secret1");
        Activity sso = openSso();
        click(sso, R.id.tv_my_qq);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sso_2_tip, str(R.string.sso_qq), str(R.string.sso_qq)),
                message(dialog()));
        assertFalse(sso.findViewById(R.id.tv_my_qq).isSelected());

        // WeChat is held by no account, so it links after its entry screen and a success toast
        // shows.
        click(sso, R.id.tv_my_weixin);
        app.follow(2000);
        AppDriver.waitFor(3000, () -> sso.findViewById(R.id.tv_my_weixin).isSelected());
        assertEquals(str(R.string.wechat_binding_success), ShadowToast.getTextOfLatestToast());
    }

    /* ---------- helpers ---------- */

    private Activity start() throws Exception {
        // Every start goes through the splash screen before it lands on login or search.
        assertEquals(SplashActivity.class, app.launch().getClass());
        return app.follow(10000);
    }

    /** The app's screens close and a new process starts the application again, then the launcher. */
    private Activity restart() throws Exception {
        AppManager.getAppManager().finishAllActivity();
        RuntimeEnvironment.getApplication().onCreate();
        return start();
    }

    /** An account that already exists in the cloud. */
    private static void seedUser(String phone, String password) throws Exception {
        // Logging out right after sign-up leaves the account in the cloud with no current user, so
        // the app starts logged out.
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

    private Activity logIn(Activity login, String phone, String password) throws Exception {
        type(login, R.id.et_phone_number, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_phone_login);
        return app.follow(3000);
    }

    /** From the device search screen, its user icon. */
    private Activity openAccount() throws Exception {
        click(app.current, R.id.iv_user);
        Activity account = app.follow(2000);
        assertEquals(MyAccountActivity.class, account.getClass());
        return account;
    }

    private Activity openSso() throws Exception {
        click(openAccount(), R.id.tv_bind_sso);
        Activity sso = app.follow(2000);
        assertEquals(BindSSOAccountActivity.class, sso.getClass());
        return sso;
    }

    /** Types the phone (if given), asks for a code and reads it from the log, where the SMS stand-in writes it. */
    private static String sendCode(Activity screen, String... phone) throws Exception {
        if (phone.length > 0) {
            type(screen, R.id.et_phone_number, phone[0]);
        }
        // Counts the AVSMS log lines first, so only a line written after the click is read.
        final int before = ShadowLog.getLogsForTag("AVSMS").size();
        click(screen, R.id.btn_send_security_code);
        final String[] code = new String[1];
        AppDriver.waitFor(3000, () -> {
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AVSMS");
            if (logs.size() == before) {
                return false;
            }
            // The code is the six digits at the very end of the newest line.
            Matcher m = Pattern.compile("(\\d{6})$").matcher(logs.get(logs.size() - 1).msg);
            assertTrue(m.find());
            code[0] = m.group(1);
            return true;
        });
        // Also waits for the password area to show, so the caller can type into it at once.
        AppDriver.waitFor(3000, () -> screen.findViewById(R.id.ll_pwd_container).getVisibility() == View.VISIBLE);
        return code[0];
    }

    /** Picks the avatar from the album; the system picker answers with a picture. */
    private static void pickFromAlbum(Activity edit) throws Exception {
        // Registers an activity for GET_CONTENT on images, so the album choice resolves to an
        // activity.
        ComponentName picker = new ComponentName("com.example.gallery", "Pick");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        filter.addDataType("image/*");
        pm.addIntentFilterForActivity(picker, filter);

        click(edit, R.id.iv_user_protrait);
        // Item 1 of the avatar dialog picks from the album.
        dialog().getListView().performItemClick(null, 1, 1);
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picked JPEG comes back as a file URI with RESULT_OK.
        shadowOf(edit).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The latest dialog is the progress dialog shown while the picture is handled; once it
        // closes, the avatar is ready.
        final Dialog progress = ShadowDialog.getLatestDialog();
        AppDriver.waitFor(5000, () -> !progress.isShowing());
    }

    /** Hands a closed screen's result to the screen that started it, as Android would. */
    private static void returnResult(Activity from, Activity to) {
        // The sender's starting intent is passed as the request, so the shadow can match it to the
        // request that started the sender.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Clicks, then lets the main looper run (ButterKnife takes no second click before that). */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The alert dialog shown last, once it is up. */
    private static AlertDialog dialog() throws Exception {
        final AlertDialog[] found = new AlertDialog[1];
        AppDriver.waitFor(3000, () -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Searches from newest to oldest and skips dismissed dialogs, so an older dialog still
            // open is used only when no newer one shows.
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                    found[0] = (AlertDialog) shown.get(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps OK on the alert dialog shown last; its handler runs on the main looper. */
    private static void ok() throws Exception {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        // Reads the standard android.R.id.message view that AlertDialog fills with its message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
