// Stand-in for the app's backend (see BackendServer): accounts and profile. endpoints.md §3.1-3.3, 3.9,
// 3.10 and §5: SMS codes (made here once the app's screens pass the human-check page; BackendServer.lastSmsCode),
// registration, SMS-code, password and one-click login, tokens, password reset, WeChat/QQ login and binding,
// profile fields and pick lists, avatar, certification (stored, "under review", never certified here), check-in, invites, and the
// licence service (product.service.example), whose requests and replies are app.util.CryptoUtils2 text
// and which always refuses activation.
package backend;

import app.util.CryptoUtils2;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static backend.Util.err;
import static backend.Util.map;
import static backend.Util.md5;
import static backend.Util.num;
import static backend.Util.ok;
import static backend.Util.str;

/**
 * Handlers keep no state of their own: every account, token, code, device link, check-in and
 * invite lives in the shared Store, so one handler's writes are what the next request reads. A
 * code is never texted here; it is kept in Store.sms, replacing any earlier one for that number,
 * and codeOk accepts it for 600 s without clearing it on use. Passwords are kept as sent, and a
 * password reset drops every token of that account from Store.tokens.
 */
@SuppressWarnings("unchecked")
final class AccountApi {
    private static final String U = "api.portal.example/user/", APP = "dic_android";
    private static final String[][] GROUPS = {{"company1", "company2", "company3", "company4", "company_other"},
            {"school", "school2", "school_other"}, {"profession", "profession2", "profession3"}, {"title", "title2"}};
    private final Store s;

    AccountApi(Store s) {
        this.s = s;
    }

    void routes(BackendServer b) {
        b.on(U + "user_reg_check.php", r -> mobileError(r.get("mobile")) != null ? err(mobileError(r.get("mobile")))
                : s.byMobile(r.get("mobile")) != null ? err("该手机号已注册") : ok());
        b.on(U + "user_open_mobile_code_v3.php", r -> sendCode(r, signed(r), false, true));
        b.on("api.service.example/user/user_open_mobile_code.php", r -> sendCode(r, new StringBuilder(r.get("mobile"))
                .reverse() + r.get("time") + r.get("mid") + "hahdjflkadfhadfp9uwradkdhf20170925", false, false));
        b.on(U + "pwd/mobile_get_code.php", r -> sendCode(r, signed(r), true, true));
        b.on(U + "human_check.php", r -> BackendServer.Raw.html(HUMAN_CHECK));
        b.on(U + "human_check_verify.php", r -> sendCode(r, signed(r), r.get("type").equals("restpwd"), false));
        b.on(U + "user_open_mobile_check.php", this::codeLogin);
        b.on("api.service.example/user/user_open_mobile_check.php", this::codeLogin);
        b.on(U + "user_reg.php", this::register);
        b.on(U + "pwd/edit_by_mobile.php", this::resetPassword);
        b.on(U + "user_token.php", r -> s.byToken(r.get("token")) == null ? err("登录已失效，请重新登录")
                : ok("data", map("user_id", s.byToken(r.get("token")).get("id"), "token", r.get("token"))));
        b.on(U + "get_user_info.php", r -> s.user(r) == null ? err("请先登录") : ok("data", profile(s.user(r))));
        b.on(U + "check_userinfo_complete.php", r -> s.user(r) == null ? err("请先登录")
                : ok("data", map("is_complete", s.complete(s.user(r)) ? "Y" : "N")));
        b.on(U + "user_edit.php", this::edit);
        b.on(U + "user_avatar_edit.php", this::avatar);
        b.onPrefix(U + "avatar/", r -> image(r.rest.replaceAll("_[a-z]+$", "")));
        for (String kind : new String[] {"hospital", "school", "profession", "carclass"}) {
            b.on(U + "get_ext_" + kind + ".php", r -> {
                List<Object> out = new ArrayList<>();
                for (List<Object> row : pick(kind)) {
                    if (num(row.get(1)) == r.num("id")) {
                        out.add(map("id", row.get(0), "code", row.get(0), "name", row.get(2), "parent_id", row.get(1)));
                    }
                }
                return ok("data_list", out);
            });
        }
        b.on(U + "checkin_project/check_in.php", this::checkIn);
        b.on(U + "checkin_project/get_info.ajax.php", this::checkInInfo);
        b.on(U + "checkin_project/get_history.ajax.php", r -> {
            if (s.user(r) == null) {
                return err("请先登录");
            }
            String month = String.format("%04d-%02d-", r.num("year"), r.num("month"));
            return ok("info", s.days(r.num("user_id")).stream().filter(d -> d.startsWith(month)).toArray());
        });
        b.on(U + "invite_info.php", this::inviteInfo);
        b.on("i.portal.example/game/product_invite/product_invite.php", this::inviteVisit);
        b.on("product.service.example/api/auth/auth", this::licence);
        b.on("product.service.example/api/auth/auth_quick", this::licence);
        b.on("www.service.example/api/auth/user_access_app", r -> {
            Map<String, Object> u = s.byToken(r.get("token"));
            return u == null || !str(u.get("id")).equals(r.get("uid")) ? err("登录已失效") : ok("success_msg", "ok");
        });
        b.on("www.service.example/api/auth/third_login", this::thirdLogin);
        b.on("www.service.example/api/auth/third_bind", this::thirdBind);
        b.on("m.clinicref.example/helpcenter/app/closeaccount/protocol.php", r -> {
            Map<String, Object> u = s.byToken(r.get("token"));
            return BackendServer.Raw.html("<html><body><h3>注销账号须知</h3><p>" + (u == null ? "请先登录"
                    : "账号 " + u.get("mobile") + " 注销后，资料、积分和单词本将被清除且无法恢复。") + "</p></body></html>");
        });
    }

    static String mobileError(String m) {
        return m.matches("1\\d{10}") ? null : "请输入正确的手机号";
    }

    /** The human check of the app's code screens: a page in AccountCheckDialogFragment's WebView; passing it sends the code. */
    private static final String HUMAN_CHECK = "<html><head><meta charset=\"utf-8\"><title>安全验证</title></head><body>"
            + "<h3>安全验证</h3><p>请点击下方按钮完成验证，验证码将随后发送到您的手机。</p>"
            + "<button onclick=\"verify()\">点击完成验证</button> <button onclick=\"jsbridge.closeDialog()\">关闭</button>"
            + "<script>function verify() { var x = new XMLHttpRequest(); x.open('POST', 'human_check_verify.php' + location.search);"
            + " x.onload = function () { var r = JSON.parse(x.responseText); if (r.err_msg) { alert(r.err_msg); }"
            + " else { jsbridge.onVerifySuccess(); } }; x.send(); }</script></body></html>";

    /** The check a code request carries: the password-reset form (type restpwd) or the code screens' form. */
    private static String signed(Req r) {
        return r.get("type").equals("restpwd") ? r.get("time") + "YOUR_SIGN_SALT" + APP
                : new StringBuilder(r.get("mobile")).reverse() + r.get("time") + r.get("mid") + "YOUR_CHECK_SALT";
    }

    /** With askHumanCheck the code is sent only once the check page is passed (result_code 30003 gives its url). */
    private Object sendCode(Req r, String signed, boolean mustExist, boolean askHumanCheck) {
        String mobile = r.get("mobile");
        if (mobileError(mobile) != null) {
            return err(mobileError(mobile));
        }
        if (!md5(signed).equals(r.get("check")) || Math.abs(Util.now() - r.num("time")) > 600) {
            return err("请求校验失败，请重试");
        }
        if (mustExist && s.byMobile(mobile) == null) {
            return err("该手机号未注册");
        }
        if (askHumanCheck) {
            return map("result_code", "30003", "err_msg", "", "data", map("url", "https://" + U + "human_check.php"));
        }
        s.sms.put(mobile, new String[] {Util.digits(6), String.valueOf(Util.now())});
        return ok("success_msg", "验证码已发送");
    }

    /** A code stays good for 10 minutes and until a new one is sent (the bind screen checks it twice). */
    private boolean codeOk(String mobile, String code) {
        String[] c = s.sms.get(mobile);
        return c != null && c[0].equals(code.trim()) && Util.now() - Long.parseLong(c[1]) <= 600;
    }

    private Object register(Req r) {
        String mobile = r.get("mobile"), pwd = r.get("password");
        if (mobileError(mobile) != null) {
            return err(mobileError(mobile));
        }
        if (s.byMobile(mobile) != null) {
            return err("该手机号已注册");
        }
        if (!codeOk(mobile, r.get("mobilecode"))) {
            return err("验证码错误或已过期");
        }
        if (pwd.length() < 6 || pwd.length() > 20) {
            return err("密码长度为6-20位");
        }
        Map<String, Object> u = s.newUser(mobile, "用户" + mobile.substring(7));
        u.put("password", pwd);
        return ok("success_msg", "注册成功", "data", map("user", u.get("id")));
    }

    private Object codeLogin(Req r) {
        String mobile = r.get("mobile");
        if (mobileError(mobile) != null) {
            return err(mobileError(mobile));
        }
        if (!codeOk(mobile, r.get("passcode"))) {
            return err("验证码错误或已过期");
        }
        Map<String, Object> u = s.byMobile(mobile);
        if (u == null) {
            u = s.newUser(mobile, "用户" + mobile.substring(7));
        }
        if (!r.get("vid").isEmpty()) {
            s.devices.put(r.get("vid"), num(u.get("id")));
        }
        return ok("data", map("user_id", u.get("id"), "token", s.login(u), "nick", u.get("nick"), "thumb", u.get("thumb"),
                "mobile", u.get("mobile"), "province", u.get("province"), "city", u.get("city"), "level", u.get("level"),
                "user_profile_complete", s.complete(u) ? 1 : 0));
    }

    private Object resetPassword(Req r) {
        String mobile = r.get("mobile"), pwd = r.get("password");
        Map<String, Object> u = s.byMobile(mobile);
        if (!md5(r.get("time") + "YOUR_CHECK_SALT" + "app" + APP).equals(r.get("check"))) {
            return err("请求校验失败，请重试");
        }
        if (u == null) {
            return err("该手机号未注册");
        }
        if (!codeOk(mobile, r.get("code"))) {
            return err("验证码错误或已过期");
        }
        if (pwd.length() < 6 || pwd.length() > 20) {
            return err("密码长度为6-20位");
        }
        u.put("password", pwd);
        s.tokens.values().removeIf(id -> id.equals(num(u.get("id"))));
        return ok("success_msg", "密码重置成功");
    }

    /** data of get_user_info (app.model.UserProfile). */
    private Map<String, Object> profile(Map<String, Object> u) {
        Map<String, Object> company = new LinkedHashMap<>(), profession = new LinkedHashMap<>();
        for (String k : GROUPS[0]) {
            if (!k.equals("company_other") && num(u.get(k)) > 0) {
                company.put(str(u.get(k)), name("hospital", u.get(k)));
            }
        }
        for (String k : GROUPS[2]) {
            if (num(u.get(k)) > 0) {
                profession.put(str(u.get(k)), name("profession", u.get(k)));
            }
        }
        String school = str(u.get("school_other"));
        if (school.isEmpty()) {
            school = name("school", num(u.get("school2")) > 0 ? u.get("school2") : u.get("school"));
        }
        String email = str(u.get("email")), mobile = str(u.get("mobile"));
        return map("user_id", u.get("id"), "nick", u.get("nick"), "is_nick_upd", 1, "thumb", u.get("thumb"),
                "province", u.get("province"), "city", u.get("city"), "level", u.get("level"), "score", u.get("score"),
                "scorelocked", 0, "experience", u.get("experience"), "maili", 0, "maili_lastyear", 0,
                "carclass", str(u.get("title")), "carclass2", str(u.get("title2")), "company", company,
                "company_name", str(u.get("company_other")), "profession", profession, "school_name", school,
                "certify_flg", u.get("certify_flg"), "is_certifing", u.get("is_certifing"), "name", u.get("name"),
                "email", email, "isbind", email.isEmpty() ? 0 : 1, "mobile", mobile, "ismobilebind", mobile.isEmpty() ? 0 : 1,
                "practice_number", u.get("practice_number"), "gender", u.get("gender"));
    }

    private List<List<Object>> pick(String kind) {
        return (List<List<Object>>) ((Map<String, Object>) s.seed.get("picklists")).getOrDefault(kind, List.of());
    }

    private String name(String kind, Object id) {
        for (List<Object> row : pick(kind)) {
            if (num(row.get(0)) == num(id) && num(id) > 0) {
                return str(row.get(2));
            }
        }
        return "";
    }

    private Object edit(Req r) {
        Map<String, Object> u = s.byToken(r.get("token"));
        if (u == null) {
            return err("登录已失效，请重新登录");
        }
        String nick = r.get("nick").trim(), email = r.get("email").trim(), mobile = r.get("mobile").trim();
        if (r.p.containsKey("nick")) {
            if (nick.length() < 2 || nick.length() > 20) {
                return err("昵称长度为2-20个字符");
            }
            for (Map<String, Object> o : s.users.values()) {
                if (o != u && nick.equals(o.get("nick"))) {
                    return err("该昵称已被使用");
                }
            }
        }
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) {
            return err("邮箱格式不正确");
        }
        if (!mobile.isEmpty() && mobileError(mobile) != null) {
            return err(mobileError(mobile));
        }
        if (!mobile.isEmpty() && s.byMobile(mobile) != null && s.byMobile(mobile) != u) {
            return err("该手机号已被其他账号使用");
        }
        boolean certify = "Y".equals(r.get("certify"));
        if (certify && r.get("name").trim().isEmpty()) {
            return err("请填写真实姓名");
        }
        for (String k : new String[] {"nick", "name", "email", "mobile", "practice_number"}) {
            if (r.p.containsKey(k) && !(certify && r.get(k).trim().isEmpty())) {
                u.put(k, r.get(k).trim());
            }
        }
        String g = r.get("gender");
        if (!g.isEmpty()) {
            u.put("gender", g.equals("0") || g.equals("男") ? "男" : "女");
        }
        for (String[] group : GROUPS) {
            boolean sent = false;
            for (String k : group) {
                sent |= !r.get(k).isEmpty() && !r.get(k).equals("0");
            }
            if (sent) {
                for (String k : group) {
                    u.put(k, r.get(k).equals("0") ? "" : r.get(k).trim());
                }
            }
        }
        if (certify) {
            u.put("is_certifing", "Y");
            Map<String, Object> c = new LinkedHashMap<>(r.p);
            c.remove("token");
            c.put("user_id", u.get("id"));
            c.put("status", "under review");
            c.put("time", Util.now());
            if (r.files.containsKey("file")) {
                String key = "cert/" + s.id();
                s.images.put(key, r.files.get("file"));
                c.put("file", key);
            }
            s.certifications.add(c);
        }
        return ok("success_msg", certify ? "认证资料已提交，请等待审核" : "保存成功", "data", map("is_complete",
                s.complete(u) ? "Y" : "N", "is_certifing", u.get("is_certifing"), "certify_flg", u.get("certify_flg")));
    }

    private Object avatar(Req r) {
        Map<String, Object> u = s.byToken(r.get("token"));
        if (u == null) {
            return err("登录已失效，请重新登录");
        }
        byte[] img = r.files.get("file_name");
        if (img == null || img.length == 0) {
            return err("请选择头像图片");
        }
        String key = u.get("id") + "_" + s.id();
        s.images.put("avatar/" + key, img);
        u.put("thumb", Store.AVATAR_URL + key + "_middle");
        return ok("success_msg", "头像已更新", "data", map("avatar_url", Store.AVATAR_URL + key + "_big"));
    }

    private Object image(String key) {
        byte[] img = s.images.get("avatar/" + key);
        return new BackendServer.Raw(200, img == null ? "image/png" : "image/jpeg", img == null ? Util.png(key, 96, 96) : img);
    }

    private static int streak(TreeSet<String> days, String last) {
        int n = 0;
        for (LocalDate d = LocalDate.parse(last); days.contains(d.toString()); d = d.minusDays(1)) {
            n++;
        }
        return n;
    }

    private Object checkIn(Req r) {
        Map<String, Object> u = s.users.get(r.num("user_id"));
        if (u == null) {
            return err("请先登录");
        }
        String today = LocalDate.now().toString();
        TreeSet<String> days = s.checkins.computeIfAbsent(num(u.get("id")), k -> new TreeSet<>());
        if (!days.add(today)) {
            return err("今天已经签到过了");
        }
        u.put("score", num(u.get("score")) + 5);
        return ok("success_msg", "签到成功，积分+5", "data", map("continued_cnt", streak(days, today),
                "checkin_cnt", days.size(), "score", u.get("score")));
    }

    private Object checkInInfo(Req r) {
        Map<String, Object> u = s.users.get(r.num("user_id"));
        if (u == null) {
            return err("请先登录");
        }
        TreeSet<String> days = (TreeSet<String>) s.days(num(u.get("id")));
        String last = days.isEmpty() ? "" : days.last();
        boolean current = last.equals(LocalDate.now().toString()) || last.equals(LocalDate.now().minusDays(1).toString());
        return ok("info", map("active_date", last, "continued_cnt", current ? streak(days, last) : 0,
                "checkin_cnt", days.size(), "score", u.get("score")));
    }

    private Object inviteInfo(Req r) {
        Map<String, Object> u = s.users.get(r.num("userid"));
        if (u == null) {
            return err("请先登录");
        }
        long id = num(u.get("id"));
        List<Object> list = new ArrayList<>();
        for (long other : s.invitees.getOrDefault(id, List.of())) {
            list.add(map("user_id", other, "nick", s.users.get(other).get("nick")));
        }
        return ok("data", map("id", id, "user_id", id, "dic_invite_cnt", list.size(),
                "dic_be_invited_cnt", s.invitedBy.containsKey(id) ? 1 : 0, "drug_invite_cnt", 0, "drug_be_invited_cnt", 0,
                "create_date", u.get("created"), "active_date", Util.now(), "dic_max_date", 0, "drug_max_date", 0),
                "data_list", list);
    }

    /** The share link's page: a signed-in visitor (ymtinfo uid) who was not invited before counts once. */
    private Object inviteVisit(Req r) {
        long inviter = r.num("userid");
        Map<String, Object> visitor = s.users.get(num(r.uid));
        String msg;
        if (!md5("dic_" + inviter + "_YOUR_INVITE_SALT").equals(r.get("salt")) || !s.users.containsKey(inviter)) {
            msg = "邀请链接无效";
        } else if (visitor == null) {
            msg = "登录医药学大词典后打开此链接即可接受邀请";
        } else if (num(visitor.get("id")) == inviter || s.invitedBy.containsKey(num(visitor.get("id")))) {
            msg = "您已接受过邀请";
        } else {
            s.invitedBy.put(num(visitor.get("id")), inviter);
            s.invitees.computeIfAbsent(inviter, k -> new ArrayList<>()).add(num(visitor.get("id")));
            msg = "已接受 " + s.users.get(inviter).get("nick") + " 的邀请";
        }
        return BackendServer.Raw.html("<html><body><h3>邀请好友</h3><p>" + msg + "</p></body></html>");
    }

    /** auth/auth and auth/auth_quick: "code" is CryptoUtils2 text of action=...&...; so is the reply. */
    private Object licence(Req r) {
        Map<String, String> q;
        try {
            q = Req.parse(CryptoUtils2.decrypt(r.get("code")), new LinkedHashMap<>(), new LinkedHashMap<>());
        } catch (RuntimeException e) {
            return CryptoUtils2.encrypt(Util.json(err("请求数据无法解密")));
        }
        return CryptoUtils2.encrypt(Util.json(licence(q)));
    }

    private Map<String, Object> licence(Map<String, String> q) {
        String action = str(q.get("action")), vid = str(q.get("vid"));
        if (!"202001".equals(q.get("product_id"))) {
            return err("产品信息错误");
        }
        switch (action) {
            case "login": {
                String account = str(q.get("uid")).trim();
                Map<String, Object> u = s.byMobile(account);
                for (Map<String, Object> o : s.users.values()) {
                    if (u == null && (account.equalsIgnoreCase(str(o.get("email"))) || account.equals(str(o.get("id"))))) {
                        u = o;
                    }
                }
                if (u == null || str(u.get("password")).isEmpty() || !u.get("password").equals(q.get("passwd"))) {
                    return err("用户名或密码错误");
                }
                if (!vid.isEmpty() && !vid.equals("null")) {
                    s.devices.put(vid, num(u.get("id")));
                }
                return s.loginUser(u, s.login(u));
            }
            case "getQuickLoginInfo": {
                Long id = s.devices.get(vid);
                if (id == null) {
                    return err("该设备没有登录记录");
                }
                Map<String, Object> info = s.loginUser(s.users.get(id), "");
                info.remove("token");
                return info;
            }
            case "quickLogin": {
                if (vid.isEmpty() || vid.equals("null")) {
                    return err("无法识别设备");
                }
                Long id = s.devices.get(vid);
                Map<String, Object> u = id != null ? s.users.get(id) : s.newUser("", "");
                if (id == null) {
                    u.put("nick", "用户" + u.get("id"));
                    s.devices.put(vid, num(u.get("id")));
                }
                return s.loginUser(u, s.login(u));
            }
            case "activate":
                return s.byToken(q.get("token")) == null ? err("请先登录")
                        : str(q.get("activation_code")).trim().isEmpty() ? err("请输入激活码") : err("激活码无效");
            case "verify":
                return map("err_msg", "激活码无效", "err_code", 202001);
            case "cancel":
                return err("没有可以取消的激活码");
            default:
                return err("未知的操作");
        }
    }

    private Object thirdLogin(Req r) {
        if (r.get("auth_type").isEmpty() || r.get("unionid").isEmpty()) {
            return err("参数错误");
        }
        Long id = s.thirdParty.get(r.get("auth_type").toLowerCase() + ":" + r.get("unionid"));
        if (id == null) {
            return ok("third_login_success", false, "msg", "请绑定手机号");
        }
        Map<String, Object> out = s.loginUser(s.users.get(id), s.login(s.users.get(id)));
        out.put("third_login_success", true);
        return out;
    }

    /** The bind screen sends the SMS code as "token" and the phone as "vid". */
    private Object thirdBind(Req r) {
        String mobile = r.get("vid");
        if (r.get("auth_type").isEmpty() || r.get("unionid").isEmpty()) {
            return err("参数错误");
        }
        if (mobileError(mobile) != null) {
            return err(mobileError(mobile));
        }
        if (!codeOk(mobile, r.get("token"))) {
            return err("验证码错误或已过期");
        }
        Map<String, Object> u = s.byMobile(mobile);
        if (u == null) {
            u = s.newUser(mobile, r.get("third_nick").isEmpty() ? "用户" + mobile.substring(7) : r.get("third_nick"));
        }
        s.thirdParty.put(r.get("auth_type").toLowerCase() + ":" + r.get("unionid"), num(u.get("id")));
        Map<String, Object> out = s.loginUser(u, s.login(u));
        out.put("third_login_success", true);
        out.put("success_msg", "绑定成功");
        return out;
    }
}
