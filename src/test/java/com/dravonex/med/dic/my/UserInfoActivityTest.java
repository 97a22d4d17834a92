/*
 * Drives the profile screen end to end through the app host against a freshly reset backend. The
 * first test fills every field from the server's nested pick lists and sets an album avatar. The
 * second uses the hand-typed fallback for school and hospital, is refused an invalid email, and
 * sets a camera avatar. The third shows the main tabs sending an incomplete profile back to this
 * screen until name and gender are saved. Each test reaches the profile through profileOf, which
 * needs a logged-in host and leaves the profile screen in front.
 */
package com.dravonex.med.dic.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.dorvebex.api.UserApi;
import app.util.PrefsHolder;
import backend.BackendServer;

import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.MainTabsActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 34: the personal profile, its pick lists and avatar, and the main tabs' check that it is complete. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @Before
    public void freshServer() {
        // Runs before every test so the accounts and profiles each test reads start from the
        // server's initial data rather than from edits made by an earlier test.
        BackendServer.start().reset();
    }

    /**
     * Logs in, switches to the account tab, then taps the account header; the header tap only
     * opens the profile once the account tab is showing, so the order matters.
     */
    private static AppHost profileOf(String phone, String password) throws Exception {
        AppHost host = new AppHost().startLoggedIn(phone, password);
        host.tap(R.id.dic_my_rb);
        host.tap(R.id.layout_account_header);
        return host;
    }

    @Test
    public void theFieldsArePickedFromTheServersListsAndSavedWithTheAlbumAvatar() throws Exception {
        AppHost host = profileOf("13900139000", "abc123");
        assertTrue(host.texts().containsAll(List.of("个人信息", "李华", "女", "13900139000")));

        // Each pick list is nested: the school opens on a school type, then the school; the
        // hospital goes province, city, district, hospital; the profession takes three levels and
        // the title two.
        host.tap(R.id.us_school_layout);
        host.tapItem("医学院校");
        host.tapItem("首都医科大学");
        host.tap(R.id.us_company_layout);
        for (String level : new String[] {"广东省", "广州市", "越秀区", "中山大学附属第一医院"}) {
            host.tapItem(level);
        }
        host.tap(R.id.us_profession_layout);
        for (String level : new String[] {"临床医学", "内科", "心血管内科"}) {
            host.tapItem(level);
        }
        host.tap(R.id.us_carclass_layout);
        host.tapItem("医师");
        host.tapItem("主治医师");
        host.tap(R.id.us_gender_layout);
        host.tap(R.id.us_gender_radio_male);
        // The avatar chooser offers album or camera; here the album path is taken and
        // pickFromAlbum supplies the image the chooser waits for.
        host.tap(R.id.us_avatar);
        host.tap("从相册选择");
        host.pickFromAlbum();

        assertEquals("头像更新成功", ShadowToast.getTextOfLatestToast());
        assertTrue(host.front() instanceof UserInfoActivity);
        // the screen shows the profile it loads again from the server after each edit
        assertTrue(host.texts().containsAll(List.of("首都医科大学", "中山大学附属第一医院", "心血管内科", "主治医师", "男")));
        // Reads the profile straight from the API with the saved token and compares its thumb with
        // the avatar the app cached, so the upload's returned address must have been stored
        // locally.
        JSONObject stored = new JSONObject(UserApi.getUserInfo(PrefsHolder.userConfigPrefs.getString("user_token", ""), null)).getJSONObject("data");
        assertEquals(stored.getString("thumb"), PrefsHolder.userConfigPrefs.getString("user_avatar", ""));
    }

    @Test
    public void handTypedSchoolAndHospitalAWrongEmailAndACameraAvatar() throws Exception {
        AppHost host = profileOf("13900139000", "abc123");
        host.tap(R.id.us_school_layout);
        host.tapItem("综合大学");
        // Choosing the hand-typed entry opens the shared text editor, whose value is saved with
        // its save button.
        host.tapItem("其他（手动填写）");
        host.type(R.id.us_edit_text, "卫生职业学院");
        host.tap("保存");
        host.tap(R.id.us_company_layout);
        // The province and the city are both picked as the same name, so the list is tapped twice
        // with one label, once at each level.
        for (String level : new String[] {"北京市", "北京市", "东城区", "其他（手动填写）"}) {
            host.tapItem(level);
        }
        host.type(R.id.us_edit_text, "社区卫生服务中心");
        host.tap("保存");
        assertTrue(host.texts().containsAll(List.of("卫生职业学院", "社区卫生服务中心")));

        host.tap(R.id.us_email_layout);
        // A value without an at sign; saving it must raise the email format toast and keep the
        // editor open, so the back label is tapped to leave it.
        host.type(R.id.us_edit_text, "li.example");
        host.tap("保存");
        assertEquals("邮箱格式错误", ShadowToast.getTextOfLatestToast());
        host.tap("返回");

        host.tap(R.id.us_avatar);
        host.tap("拍照");
        host.takePhoto();
        assertEquals("头像更新成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMainTabsInsistOnAnIncompleteProfileUntilNameAndGenderAreSaved() throws Exception {
        // This account's profile lacks a name and gender, which makes the main tabs redirect to
        // the profile screen.
        AppHost host = new AppHost().startLoggedIn("13700137000", "new123");
        // what the launcher opens on the next start, with the user still logged in
        Intent mainTabs = new Intent(RuntimeEnvironment.getApplication(), MainTabsActivity.class);
        host.start(mainTabs);
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
        assertTrue(host.front() instanceof UserInfoActivity);
        // Leaving the profile while it is still incomplete brings up a prompt with a complete-info
        // choice and an exit choice.
        host.back();
        assertTrue(host.texts().containsAll(List.of("请完善信息", "完善信息", "退出")));
        host.tap("退出");
        // Exiting closes every screen, so the host has nothing in front.
        assertNull(host.front());

        host.start(mainTabs);
        host.tap(R.id.us_name_layout);
        // A lone space is refused with the enter-a-value toast, so the name check trims whitespace
        // before treating the input as empty.
        host.type(R.id.us_edit_text, " ");
        host.tap("保存");
        assertEquals("请输入修改值", ShadowToast.getTextOfLatestToast());
        host.type(R.id.us_edit_text, "张三");
        host.tap("保存");
        host.tap(R.id.us_gender_layout);
        host.tap(R.id.us_gender_radio_female);
        host.tap("完成");
        assertTrue(host.front() instanceof MainTabsActivity);
        // Once name and gender are saved the done button returns to the main tabs and the stored
        // status flag for this account reads 1.
        assertEquals(1, PrefsHolder.userConfigPrefs.getInt("user_info_status_10003", 0));

        // Starting the main tabs again no longer redirects, because the saved flag now passes the
        // completeness check.
        host.start(mainTabs);
        assertTrue(host.front() instanceof MainTabsActivity);
    }
}
