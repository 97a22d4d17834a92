/*
 * Drives each login path through AppHost against BackendServer and checks the outcome in the user
 * prefs and toasts. Tests either open UserLoginActivity directly, as a gate would, or log in first
 * and then log out. Codes sent by text message are read from the server with lastSmsCode; to get a
 * wrong code, a test picks 111111 when the real one is 000000, and 000000 otherwise. Each code
 * request first passes through the human-check dialog, which humanCheck drives by calling the
 * page's bridge methods itself.
 */
package com.dravonex.med.dic.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.RadioGroup;

import app.account.dialog.AccountCheckDialogFragment;
import app.util.PrefsHolder;
import backend.BackendServer;

import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.MainTabsActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 27–32: one-click, password, SMS-code and WeChat login, password reset, registration. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String NEW_PHONE = "13600136000";
    /**
     * The toast shown while the agreement box is unticked; several flows check it before ticking
     * re_checkbox.
     */
    private static final String AGREE_FIRST = "请先阅读并同意《用户协议》和《隐私政策》";
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        server.reset();
    }

    /** The login screen as a login gate opens it. */
    private static AppHost loginScreen() {
        AppHost host = new AppHost();
        host.start(new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class));
        return host;
    }

    /** What the app stored for the logged-in user. */
    private static String stored(String key) {
        // Missing keys read as an empty string, so an unsaved token compares equal to "".
        return PrefsHolder.userConfigPrefs.getString(key, "");
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String fetch(String url, String method) throws Exception {
        // Opens a plain HTTP request to the server, used to read the check page and to post the
        // verification the way the page's button would.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * The human-check page in the dialog (Robolectric's WebView runs no script, so the test does what
     * its buttons do): "点击完成验证" posts the check, which sends the code, and calls onVerifySuccess;
     * "关闭" calls closeDialog.
     */
    private static String humanCheck(AppHost host, boolean pass) throws Exception {
        WebView page = host.dialog().findViewById(R.id.wv_content);
        // The last URL loaded into the dialog's WebView is the check page, whose query carries the
        // phone number and request type.
        String url = shadowOf(page).getLastLoadedUrl();
        AccountCheckDialogFragment.JsBridge bridge = (AccountCheckDialogFragment.JsBridge) shadowOf(page).getJavascriptInterface("jsbridge");
        if (pass) {
            // Posting to the verify address with the same query marks the check as passed on the
            // server, which sends the code, before the app is told.
            fetch(url.replace("human_check.php", "human_check_verify.php"), "POST");
            bridge.onVerifySuccess();
        } else {
            bridge.closeDialog();
        }
        // A short wait lets the dialog close and the app react before the caller checks.
        host.waitFor(200);
        return url;
    }

    @Test
    public void oneClickLoginContinuesAsTheAccountThisDeviceLoggedInWith() throws Exception {
        AppHost host = new AppHost().startLoggedIn("13800138000", "123456");
        host.tap(R.id.dic_my_rb);
        host.tap(R.id.mm_tv_setting);
        host.tap("退出登录");
        assertTrue(host.front() instanceof UserLoginQuickActivity);
        // The quick-login screen names the account last used on this device.
        assertTrue(host.texts().contains("您上次使用账号 医学小编 登录"));

        host.tap("继续");
        assertEquals(AGREE_FIRST, toast());
        host.tap(R.id.re_checkbox);
        host.tap("继续");
        assertTrue(host.front() instanceof MainTabsActivity);
        assertEquals("10001", stored("user_id"));
        assertEquals("13800138000", stored("user_mobile"));
        assertFalse(stored("user_token").isEmpty());
        // A completed login stores the account's id, mobile number, a token and the uncertified
        // status.
        assertEquals("未认证", stored("is_certify"));
    }

    @Test
    public void passwordLoginStoresTheAccountAndAWrongPasswordShowsTheServersError() {
        AppHost host = loginScreen();
        Activity login = host.front();
        // The checks run in order (agreement, then user name, then password), and each one stops
        // the login with its own toast.
        host.tap(R.id.btn_login);
        assertEquals(AGREE_FIRST, toast());
        host.tap(R.id.re_checkbox);
        host.tap(R.id.btn_login);
        assertEquals("请正确填写用户名", toast());
        host.type(R.id.et_userid, "13900139000");
        host.tap(R.id.btn_login);
        assertEquals("请正确填写密码", toast());
        host.type(R.id.et_passwd, "123456");
        host.tap(R.id.btn_login);
        // The server's error reaches the toast, and no token is stored.
        assertEquals("用户名或密码错误", toast());
        assertEquals("", stored("user_token"));

        host.type(R.id.et_passwd, "abc123");
        host.tap(R.id.btn_login);
        // The correct password finishes the login screen with RESULT_OK, so no activity is left in
        // front.
        assertNull(host.front());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("13900139000", stored("user_mobile"));
        assertFalse(stored("user_token").isEmpty());
        assertEquals("未认证", stored("is_certify"));
    }

    @Test
    public void smsLoginPassesTheHumanCheckAndLogsInWithTheCodeSent() throws Exception {
        AppHost host = loginScreen();
        host.tap("验证码登录");
        host.tap(R.id.re_checkbox);
        host.type(R.id.et_userid, "1370013700");
        host.tap("获取验证码");
        // Ten digits fail the number check before any human check starts.
        assertEquals("手机号码填写有误", toast());

        host.type(R.id.et_userid, NEW_PHONE);
        host.tap("获取验证码");
        // Closing the check without passing sends no code and leaves the code button usable.
        String page = humanCheck(host, false);
        assertTrue(page, page.startsWith("https://api.portal.example/user/human_check.php?mobile=" + NEW_PHONE + "&mid="));
        String html = fetch(page, "GET");
        // The real page calls both bridge methods, which is what humanCheck imitates.
        assertTrue(html.contains("jsbridge.closeDialog()") && html.contains("jsbridge.onVerifySuccess()"));
        assertNull(host.dialog());
        assertNull(server.lastSmsCode(NEW_PHONE));
        assertTrue(host.front().findViewById(R.id.btn_auth_code).isEnabled());

        host.tap("获取验证码");
        humanCheck(host, true);
        // Once a code is sent, the button counts down, starting at 59 seconds.
        assertTrue(host.texts().contains("59秒后重新获取"));
        host.type(R.id.et_auth_code, "000000".equals(server.lastSmsCode(NEW_PHONE)) ? "111111" : "000000");
        host.tap("登录");
        assertEquals("验证码错误或已过期", toast());
        host.type(R.id.et_auth_code, server.lastSmsCode(NEW_PHONE));
        host.tap("登录");
        // a new account has no name or gender yet: the main tabs ask for them at once
        assertTrue(host.front() instanceof com.dravonex.med.dic.my.UserInfoActivity);
        // The new account gets a generated nickname ending in the number's last four digits:
        // 13600136000 gives 6000.
        assertEquals("用户6000", stored("user_nick"));
        assertFalse(stored("user_token").isEmpty());
    }

    @Test
    public void weChatLoginBindsAPhoneOnceAndThenLogsStraightIn() {
        AppHost host = loginScreen();
        host.tap(R.id.re_checkbox);
        host.tap("微信登录");
        assertTrue(host.front() instanceof UserThirdPartyBindActivity);
        host.type(R.id.et_mobile, "13800138000");
        host.tap("获取验证码");
        // Binding needs a code; the wrong one is refused before the real one binds the third-party
        // account to the existing phone account 10001.
        host.type(R.id.et_auth_code, "000000".equals(server.lastSmsCode("13800138000")) ? "111111" : "000000");
        host.tap("绑定");
        assertEquals("验证码错误或已过期", toast());
        host.type(R.id.et_auth_code, server.lastSmsCode("13800138000"));
        host.tap("绑定");
        assertEquals("绑定成功", toast());
        assertNull(host.front());
        String token = stored("user_token");
        assertEquals("10001", stored("user_id"));

        AppHost again = loginScreen();
        again.tap(R.id.re_checkbox);
        again.tap("微信登录");
        // The second time, the bound account logs straight in: the login screen finishes, and no
        // bind screen was ever opened.
        assertNull(again.front());
        assertFalse(again.screens.stream().anyMatch(s -> s.get() instanceof UserThirdPartyBindActivity));
        // A different token shows that a new login took place.
        assertNotEquals(token, stored("user_token"));
    }

    @Test
    public void aResetPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        AppHost host = loginScreen();
        host.tap("忘记密码");
        host.type(R.id.fp_et_userid, NEW_PHONE);
        host.tap("获取验证码");
        // Only a registered number can reset its password; an unknown one is refused before any
        // human check.
        assertEquals("该手机号未注册", toast());
        host.type(R.id.fp_et_userid, "13900139000");
        host.tap("获取验证码");
        // The check page's URL carries the reset type.
        assertTrue(humanCheck(host, true).contains("type=restpwd"));
        host.type(R.id.fp_et_passwd_new, "newpass1");
        host.type(R.id.fp_et_auth_code, "12345");
        host.tap("提交");
        // A five-digit code is refused with its own message.
        assertEquals("验证码填写错误", toast());
        host.type(R.id.fp_et_auth_code, server.lastSmsCode("13900139000"));
        host.tap("提交");

        // After the reset, the app returns to password login with the number already filled in.
        assertTrue(host.front() instanceof UserLoginActivity);
        assertTrue(host.texts().contains("13900139000"));
        host.type(R.id.et_passwd, "abc123");
        host.tap(R.id.re_checkbox);
        host.tap(R.id.btn_login);
        // The old password no longer works.
        assertEquals("用户名或密码错误", toast());
        host.type(R.id.et_passwd, "newpass1");
        host.tap(R.id.btn_login);
        assertNull(host.front());
        assertEquals("13900139000", stored("user_mobile"));
    }

    @Test
    public void registrationWithTheCodeSentLogsTheNewAccountIn() throws Exception {
        AppHost host = new AppHost();
        host.start(new Intent(RuntimeEnvironment.getApplication(), UserRegisterActivity.class));
        host.type(R.id.re_et_userid, "13800138000");
        // Moving focus from the number field to the code field triggers the already-registered
        // check, which shows its toast without any button tap.
        host.front().findViewById(R.id.re_et_userid).requestFocus();
        host.front().findViewById(R.id.re_et_auth_code).requestFocus();
        host.settle();
        assertEquals("该手机号已注册", toast());

        host.type(R.id.re_et_userid, NEW_PHONE);
        host.tap("获取验证码");
        humanCheck(host, true);
        host.type(R.id.re_et_auth_code, server.lastSmsCode(NEW_PHONE));
        host.type(R.id.re_et_passwd_new, "secret1");
        host.tap("注册");
        // The agreement is checked at submit time, after the code and password have been filled
        // in.
        assertEquals(AGREE_FIRST, toast());
        host.tap(R.id.re_checkbox);
        host.tap("注册");
        assertNull(host.front());
        assertEquals(NEW_PHONE, stored("user_mobile"));
        assertEquals("用户6000", stored("user_nick"));
    }

    @Test
    public void theGateOfATabOpensThePasswordLoginOnAnUnknownDeviceAndThenShowsThatTab() throws Exception {
        // A fresh app with permissions granted and no login; agreeing to the first dialog and
        // waiting three seconds brings up the password login.
        AppHost host = new AppHost().grantPermissions();
        host.start(host.launcherIntent());
        host.tap("同意");
        host.waitFor(3000);
        assertTrue(host.front() instanceof UserLoginActivity);
        host.back();
        // Backing out of the gate returns to the tabs, and tapping the word tab opens the gate
        // again.
        host.tap(R.id.dic_word_rb);
        assertTrue(host.front() instanceof UserLoginActivity);
        host.type(R.id.et_userid, "13800138000");
        host.type(R.id.et_passwd, "123456");
        host.tap(R.id.re_checkbox);
        host.tap(R.id.btn_login);
        RadioGroup tabs = host.front().findViewById(R.id.dic_tabs_rg);
        // After login, the tab that triggered the gate is the one selected.
        assertEquals(R.id.dic_word_rb, tabs.getCheckedRadioButtonId());
    }
}
