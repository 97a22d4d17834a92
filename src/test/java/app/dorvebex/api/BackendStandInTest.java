/*
 * Drives the app's own API classes against a freshly reset test backend server. sendCode walks the
 * SMS code flow the other tests rely on. A signed request is answered with a human-check page,
 * posting the same fields to its verify form sends the code, and the code is read back from the
 * server. The tests cover registration and password login, SMS login with refused activation,
 * profile and certification edits, and online dictionary search.
 */
package app.dorvebex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.model.CertifyStatus;
import app.model.LoginUser;
import app.model.UserProfile;
import app.util.CryptoUtils;
import app.util.HttpHelper;
import app.util.PrefsHolder;
import backend.BackendServer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The account, licence and dictionary rules the app rests on, through its own API classes against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackendStandInTest {
    private static final String PHONE = "13700137001";
    private BackendServer server;

    @Before
    public void setUp() {
        // Prefs are set up before any API call, and every test starts from an empty server.
        PrefsHolder.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start();
        server.reset();
    }

    private String sendCode(String phone) throws Exception {
        String nonce = CryptoUtils.randomString(32);
        long time = System.currentTimeMillis() / 1000;
        // The check sign binds the phone, a 32-character random nonce and the current time in
        // seconds; all three are sent again to the verify form.
        String check = UserApi.buildCheckSign(phone, nonce, time);
        JSONObject sent = new JSONObject(UserApi.sendMobileCode(phone, nonce, time, check));
        assertEquals("30003", sent.optString("result_code"));
        // the human-check page's button: its verification sends the code
        String page = sent.getJSONObject("data").getString("url").replace("human_check", "human_check_verify");
        // Rewriting human_check to human_check_verify in the page URL reaches the form's endpoint;
        // an empty err_msg means the code went out.
        assertEquals("", new JSONObject(HttpHelper.postForm(page, new HashMap<>(Map.of("mobile", phone, "mid", nonce, "time", time, "check", check)))).optString("err_msg"));
        return server.lastSmsCode(phone);
    }

    @Test
    public void registersWithTheSmsCodeTheServerSentThenLogsInWithThePassword() throws Exception {
        String code = sendCode(PHONE);
        assertNotNull(code);
        // The wrong code is chosen to differ from the real one whatever that is, so the wrong-code
        // reply is certain.
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals("验证码错误或已过期", new JSONObject(UserApi.register(PHONE, "secret1", wrong, BaseApi.appName)).optString("err_msg"));
        assertTrue(new JSONObject(UserApi.register(PHONE, "secret1", code, BaseApi.appName)).getJSONObject("data").getLong("user") > 0);
        // After registering, the registration check reports the number as taken.
        assertEquals("该手机号已注册", new JSONObject(UserApi.checkRegister(PHONE)).optString("err_msg"));

        assertEquals("用户名或密码错误", new JSONObject(DictApi.loginWithPassword(PHONE, "wrong1", "device-1", ActivationApi.productId)).optString("err_msg"));
        LoginUser user = new LoginUser(new JSONObject(DictApi.loginWithPassword(PHONE, "secret1", "device-1", ActivationApi.productId)));
        assertFalse(user.token.isEmpty());
        assertEquals(PHONE, user.mobile);
        // A fresh account logs in with no activation code stored.
        assertEquals("", user.activationCode);
        assertEquals("", new JSONObject(UserApi.getUserToken(user.token)).optString("err_msg"));
        assertFalse(new JSONObject(UserApi.getUserToken("not-a-token")).optString("err_msg").isEmpty());

        // the device that logged in is offered one-click login as the same user
        LoginUser quick = new LoginUser(new JSONObject(ActivationApi.getQuickLoginInfo("device-1", ActivationApi.productId)));
        // Quick login for the same device returns the nickname of the user who logged in there,
        // together with a non-empty avatar.
        assertEquals(user.nickname, quick.nickname);
        assertFalse(quick.avatar.isEmpty());

        UserProfile profile = new UserProfile(new JSONObject(UserApi.getUserInfo(user.token, null)).optJSONObject("data"));
        assertEquals(PHONE, profile.mobile);
        // A new account starts out uncertified.
        assertEquals(CertifyStatus.UN_CERTIFY, profile.certifyStatus);
    }

    private String smsLogin() throws Exception {
        String code = sendCode(PHONE);
        // Logs in by SMS code on a second device and returns the token the reply carries.
        return new JSONObject(UserApi.checkOpenMobile(PHONE, code, "code", "device-2", null)).getJSONObject("data").getString("token");
    }

    @Test
    public void activationIsAlwaysRefusedAndAStoredCodeIsDropped() throws Exception {
        String token = smsLogin();

        String reply = ActivationApi.activate(token, "PRO-2020-0001", "WIFI", ActivationApi.productId);
        // Any code is refused: the reply has no success message, and its error text says the code
        // is invalid.
        assertFalse(reply.contains("success_msg"));
        assertEquals("激活码无效", new JSONObject(reply).optString("err_msg"));
        assertEquals(ActivationApi.productId, new JSONObject(ActivationApi.verify(token, "PRO-2020-0001", "x", ActivationApi.productId)).optInt("err_code"));
    }

    @Test
    public void profileEditsTheAvatarAndACertificationUnderReviewAreKept() throws Exception {
        String token = smsLogin();
        HashMap<String, Object> nick = new HashMap<>(Map.of("token", token, "nick", "小李医生"));
        assertEquals("", new JSONObject(UserApi.editUser(nick, null)).optString("err_msg"));
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3, 4});
        String avatar = new JSONObject(UserApi.uploadAvatar(token, photo.getPath())).getJSONObject("data").getString("avatar_url");
        // Uploading a 4-byte file as the avatar returns the URL of its "_big" variant.
        assertTrue(avatar.endsWith("_big"));

        HashMap<String, Object> certify = new HashMap<>(Map.of("token", token, "name", "李明", "practice_number", "110", "certify", "Y"));
        JSONObject data = new JSONObject(UserApi.editUser(certify, photo.getPath())).getJSONObject("data");
        assertEquals("Y", data.getString("is_certifing"));
        // A certification sent with a photo is left pending: is_certifing is Y while certify_flg
        // stays empty, and the profile then reads CERTIFYING.
        assertEquals("", data.getString("certify_flg"));

        JSONObject info = new JSONObject(UserApi.getUserInfo(token, null)).getJSONObject("data");
        UserProfile profile = new UserProfile(info);
        assertEquals("小李医生", info.getString("nick"));
        // The thumbnail is the same URL with the suffix after the last underscore swapped, so
        // ".../a_big" would give ".../a_middle".
        assertEquals(avatar.substring(0, avatar.lastIndexOf('_')) + "_middle", info.getString("thumb"));
        assertEquals("李明", profile.name);
        assertEquals(CertifyStatus.CERTIFYING, profile.certifyStatus);
    }

    @Test
    public void onlineSearchAnswersFromTheDictionariesTheClientDoesNotHave() throws Exception {
        DictApi api = new DictApi(RuntimeEnvironment.getApplication());
        // Searching "heart" with two dictionary ids and a third argument of 2 yields exactly one
        // item, from the medical English-Chinese dictionary.
        JSONArray items = new JSONObject(api.search("heart", "0x00003020,0x00003021", 2)).getJSONObject("data").getJSONArray("items");
        assertEquals(1, items.length());
        assertEquals("医学英汉词典", items.getJSONObject(0).getString("dicName"));
        JSONArray zh = new JSONObject(api.search("心肌梗死", "", 3)).getJSONObject("data").getJSONArray("items");
        // The Chinese term, searched with no dictionary ids, gives an explanation that equals the
        // English term once tags and the "n." label are removed.
        assertEquals("myocardial infarction", zh.getJSONObject(0).getString("expl").replaceAll("<[^>]*>", "").replace("n.", "").trim());
    }
}
