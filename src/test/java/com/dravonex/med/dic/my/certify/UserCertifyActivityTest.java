/*
 * Covers certification for a doctor and for a student, each submitted with a licence or card
 * photo, checking what the backend received and the status shown afterwards. The backend kept in a
 * field is reset before every test and is queried through its recorded certifications after a
 * submission. A submission without all fields or without a photo is refused before anything is
 * sent. The last test builds profiles from small JSON objects to show how the status label is
 * chosen from two server flags and how the certify screen shows an approved profile.
 */
package com.dravonex.med.dic.my.certify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.model.UserProfile;
import app.storage.LocalDataState;
import app.util.PrefsHolder;
import backend.BackendServer;

import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.my.UserInfoActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 35: a certification request as a doctor or a student, sent with its licence photo and left under review. */
@RunWith(RobolectricTestRunner.class)
public class UserCertifyActivityTest {
    /**
     * Kept between setup and the tests so each test can read the certification requests the server
     * recorded.
     */
    private BackendServer server;

    @Before
    public void freshServer() {
        server = BackendServer.start();
        server.reset();
    }

    @Test
    public void aDoctorSendsTheLicenceWithAPhotoAndTheRequestStaysUnderReview() throws Exception {
        AppHost host = new AppHost().startLoggedIn("13800138000", "123456");
        host.tap(R.id.dic_my_rb);
        host.tap(R.id.layout_account_header);
        // From the profile screen the certify row opens the choice between doctor and student.
        host.tap(R.id.us_certify_layout);
        host.tap(R.id.image_certified_doctor);
        // The doctor's form starts filled with the name, hospital, department and title from the
        // server's profile.
        assertTrue(host.texts().containsAll(List.of("王明", "北京协和医院", "心血管内科", "主治医师")));
        host.tap("下一步");
        // Submitting with no practice number and no photo is refused with the
        // incomplete-information toast.
        host.tap("提交认证");
        assertEquals("信息不完整", ShadowToast.getTextOfLatestToast());
        host.type(R.id.et_vocational_number, "110105200001");
        host.tap(R.id.iv_add);
        host.tap("拍照");
        host.takePhoto();
        host.tap("提交认证");
        assertTrue(host.front() instanceof UserCertifySuccessActivity);
        assertTrue(host.texts().contains("认证资料已提交，我们会尽快审核"));

        // Pressing the system back key on the success screen returns to the profile, which shows
        // the under-review label.
        host.pressBackKey();
        assertTrue(host.front() instanceof UserInfoActivity);
        assertTrue(host.texts().contains("认证中"));
        // The first recorded request is this one, since the backend was reset before the test.
        Map<String, Object> sent = server.certifications().get(0);
        assertEquals("under review", sent.get("status"));
        assertEquals("doctor", sent.get("certify_type"));
        assertEquals("110105200001", sent.get("practice_number"));
        assertNotNull(sent.get("file"));
        // a request under review makes no one Pro
        assertEquals("认证中", PrefsHolder.userConfigPrefs.getString("is_certify", ""));
        // While the request is only under review the app does not count the account as needing
        // certification.
        assertFalse(LocalDataState.needsCertification());
        host.tap(R.id.us_certify_layout);
        // A second tap on the certify row is blocked with the cannot-modify-while-under-review
        // message.
        assertTrue(host.texts().contains("正在认证中，无法修改"));
    }

    @Test
    public void aStudentPicksOrTypesTheDetailsAndMustAttachTheCardsPhoto() throws Exception {
        AppHost host = new AppHost().startLoggedIn("13900139000", "abc123");
        host.tap(R.id.dic_my_rb);
        // The student path starts from the verify button on the account tab rather than from the
        // profile screen.
        host.tap(R.id.bt_verify_flag);
        host.tap(R.id.image_certified_student);
        host.tap("下一步");
        // Next is refused until a school is chosen.
        assertEquals("请选择学校", ShadowToast.getTextOfLatestToast());
        host.tap(R.id.us_school_layout);
        host.tapItem("综合大学");
        host.tapItem("其他（手动填写）");
        host.type(R.id.us_edit_text, "卫生职业学院");
        host.tap("保存");
        host.tap(R.id.us_profession_layout);
        host.tapItem("护理学");
        host.tapItem("临床护理");
        host.tap(R.id.us_name_layout);
        host.type(R.id.us_edit_text, "李小华");
        host.tap("保存");
        assertTrue(host.texts().containsAll(List.of("李小华", "卫生职业学院", "临床护理")));
        host.tap("下一步");
        host.tap("提交认证");
        assertEquals("信息不完整", ShadowToast.getTextOfLatestToast());
        host.tap(R.id.iv_add);
        host.tap("从相册选择");
        host.pickFromAlbum();
        host.tap("提交认证");
        assertTrue(host.front() instanceof UserCertifySuccessActivity);

        Map<String, Object> sent = server.certifications().get(0);
        assertEquals("student", sent.get("certify_type"));
        assertEquals("李小华", sent.get("name"));
        // A hand-typed school travels in its own field, separate from a school picked from the
        // list.
        assertEquals("卫生职业学院", sent.get("school_other"));
        // Only the second level of the profession pick is checked here, as the code the server
        // sent for that entry.
        assertEquals("31", sent.get("profession2"));
        assertNotNull(sent.get("file"));
        // the picker chain started a fresh form, so the success screen's answer ends there; the
        // account tab shows the status the server returns
        host.pressBackKey();
        assertTrue(host.front() instanceof UserCertifyActivity);
        host.back();
        assertTrue(host.texts().contains("认证中"));
    }

    @Test
    public void theStatusLabelFollowsTheServersFlags() throws Exception {
        // With certify_flg set the label is certified even though is_certifing is also Y, so the
        // certify flag takes precedence; with it empty, is_certifing Y gives under review and two
        // empty flags give not certified.
        UserProfile certified = new UserProfile(new JSONObject("{\"certify_flg\":\"执业医师\",\"is_certifing\":\"Y\"}"));
        assertEquals("已认证", certified.certifyStatus.getLabel());
        assertEquals("认证中", new UserProfile(new JSONObject("{\"certify_flg\":\"\",\"is_certifing\":\"Y\"}")).certifyStatus.getLabel());
        assertEquals("未认证", new UserProfile(new JSONObject("{\"certify_flg\":\"\",\"is_certifing\":\"\"}")).certifyStatus.getLabel());

        // No login is needed here: the screen gets the profile through its intent extra and shows
        // the certified type from certify_flg after the approved label.
        AppHost host = new AppHost();
        host.start(new Intent(RuntimeEnvironment.getApplication(), UserCertifyActivity.class).putExtra("dorvebex_user", certified));
        assertTrue(host.texts().contains("已通过认证：执业医师"));
    }
}
