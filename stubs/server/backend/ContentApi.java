// Stand-in for the app's backend (see BackendServer): content. endpoints.md §3.5-3.8, 3.14: news list and
// detail with comments (CMS), the group's topics and posts with likes, replies, edits and images,
// notices (with their unread flags), e信使 (MR) messages with like, vote, visit, statement, survey,
// prize and online time, promotions, the cover ad and ad show/click logs; placeholder images.
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static backend.Util.err;
import static backend.Util.map;
import static backend.Util.num;
import static backend.Util.ok;
import static backend.Util.str;

@SuppressWarnings("unchecked")
final class ContentApi {
    private static final String CMS = "api.dictionary-service.example/cms/", G = "api.forum.example/group/",
            MR = "mr.service.portal.example/mrapi/", PA = "api.portal.example/promotion-api/";
    private final Store s;

    ContentApi(Store s) {
        this.s = s;
    }

    void routes(BackendServer b) {
        b.on(CMS + "get_list_info.php", this::newsList);
        b.on(CMS + "get_detail_info.php", this::newsDetail);
        b.on(CMS + "add_comment.php", this::addComment);
        b.on(CMS + "get_comment.php", this::comments);
        b.on(CMS + "delete_comment.php", this::deleteComment);
        b.on(G + "get_group_topic.ajax.php", this::topics);
        b.on(G + "get_topic_info.ajax.php", this::topicPosts);
        b.on(G + "add_topic.ajax.php", this::submit);
        b.on(G + "add_good.ajax.php", this::like);
        b.on("api.service.example/user/get_notice_list.php", this::notices);
        b.on("api.portal.example/user/get_notice_list.php", this::notices);
        b.onPrefix("mr.service.portal.example/apiad/dorvebex-app-news/", this::mrList);
        b.onPrefix(MR, this::mr);
        b.onPrefix("mr.service.portal.example/apisurvey/survey-choose/", r -> page(r, "survey-choose"));
        b.on("promotion.portal.example/getcover", r -> s.seed.get("cover") == null ? map("error", "暂无封面")
                : map("error", "", "data", s.seed.get("cover")));
        b.on("promotion.portal.example/addlog", r -> adLog(r, "log"));
        b.on(PA + "adlist", this::adList);
        b.on(PA + "adclick", r -> adLog(r, "click"));
        b.on(PA + "adshow", r -> adLog(r, "show"));
        for (String host : new String[] {"api.dictionary-service.example", "api.forum.example", "promotion.portal.example",
                "mr.service.portal.example", "api.portal.example", "www.service.example"}) {
            b.onPrefix(host + "/img/", r -> {
                byte[] img = s.images.get("img/" + r.rest);
                return new BackendServer.Raw(200, img == null ? "image/png" : "image/jpeg",
                        img == null ? Util.png(r.rest, 160, 100) : img);
            });
        }
    }

    private static List<Object> page(List<?> all, int start, int limit) {
        return new ArrayList<>(all.subList(Math.min(start, all.size()), Math.min(start + limit, all.size())));
    }

    private Map<String, Object> find(List<Map<String, Object>> l, String key, long id) {
        for (Map<String, Object> m : l) {
            if (num(m.get(key)) == id) {
                return m;
            }
        }
        return null;
    }

    // ---- news and comments (CMS) ----

    private Map<String, Object> article(Map<String, Object> a, boolean withContent) {
        List<Object> imgs = (List<Object>) a.getOrDefault("img_list", List.of());
        return map("contentid", a.get("contentid"), "title", a.get("title"), "content", withContent ? a.get("content") : "",
                "description", a.get("description"), "username", a.get("username"), "inputtime", a.get("inputtime"),
                "copyfrom", a.get("copyfrom"), "thumb", a.get("thumb"),
                "comment_count", s.comments.stream().filter(c -> num(c.get("content_id")) == num(a.get("contentid"))).count(),
                "share_count", 0, "view_count", a.getOrDefault("view_count", 0L), "appview_count", a.getOrDefault("appview_count", 0L),
                "news_type", a.getOrDefault("news_type", 1L), "case_type", "", "mobile_video_url", "", "mobile_video_thumb", "",
                "zan_count", 0, "collect_count", 0, "is_zan", "N", "is_collect", "N", "branchid", a.getOrDefault("branchid", 0L),
                "images", imgs.stream().map(u -> map("url", u)).collect(Collectors.toList()), "related_info", List.of(),
                "img_list", imgs);
    }

    private Object newsList(Req r) {
        String cat = r.get("cat").isEmpty() ? "news" : r.get("cat");
        List<Map<String, Object>> l = s.news.stream().filter(a -> cat.equals(a.getOrDefault("cat", "news")))
                .filter(a -> r.num("branch") == 0 || num(a.get("branchid")) == r.num("branch"))
                .sorted(Comparator.comparingLong(a -> -num(a.get("inputtime")))).collect(Collectors.toList());
        List<Object> out = new ArrayList<>();
        for (Object a : page(l, r.num("start", 0, 100000), r.num("limit", 20, 50))) {
            out.add(article((Map<String, Object>) a, false));
        }
        return ok("data_list", out);
    }

    private Object newsDetail(Req r) {
        Map<String, Object> a = find(s.news, "contentid", r.num("content_id"));
        if (a == null) {
            return err("内容不存在或已删除");
        }
        a.put("appview_count", num(a.get("appview_count")) + 1);
        return ok("data", article(a, true));
    }

    private Object addComment(Req r) {
        Map<String, Object> u = s.byToken(r.get("token"));
        String text = r.get("content").trim();
        if (u == null) {
            return map("success", false, "msg", "请先登录");
        }
        if (find(s.news, "contentid", r.num("content_id")) == null) {
            return map("success", false, "msg", "内容不存在或已删除");
        }
        if (text.isEmpty() || text.length() > 500) {
            return map("success", false, "msg", "评论内容为1-500个字");
        }
        long id = s.id();
        s.comments.add(map("commentid", id, "content_id", r.num("content_id"), "userid", u.get("id"), "content", text,
                "addtime", Util.now()));
        return map("success", true, "msg", "评论成功", "data", map("commentid", id));
    }

    private Object comments(Req r) {
        List<Map<String, Object>> l = s.comments.stream().filter(c -> num(c.get("content_id")) == r.num("content_id"))
                .sorted(Comparator.comparingLong(c -> -num(c.get("commentid")))).collect(Collectors.toList());
        List<Object> out = new ArrayList<>();
        for (Object o : page(l, r.num("start", 0, 100000), r.num("limit", 20, 50))) {
            Map<String, Object> c = (Map<String, Object>) o, who = s.userCreate(c.get("userid"));
            out.add(map("commentid", c.get("commentid"), "content", c.get("content"), "zan_count", 0, "addtime", c.get("addtime"),
                    "userid", c.get("userid"), "username", who.get("nick"), "thumb", who.get("thumb")));
        }
        return ok("data_list", out);
    }

    private Object deleteComment(Req r) {
        Map<String, Object> u = s.user(r), c = find(s.comments, "commentid", r.num("commentid"));
        if (u == null) {
            return err("请先登录");
        }
        if (c == null) {
            return err("评论不存在或已删除");
        }
        if (num(c.get("userid")) != num(u.get("id"))) {
            return err("只能删除自己的评论");
        }
        s.comments.remove(c);
        return ok("success_msg", "删除成功");
    }

    // ---- group topics and posts ----

    private List<Map<String, Object>> postsOf(long topicId) {
        return s.posts.stream().filter(p -> num(p.get("topic_id")) == topicId)
                .sorted(Comparator.comparingLong(p -> num(p.get("level")))).collect(Collectors.toList());
    }

    private Map<String, Object> topic(Map<String, Object> t) {
        List<Map<String, Object>> ps = postsOf(num(t.get("topic_id")));
        String summary = ps.isEmpty() ? "" : Util.stripTags(str(ps.get(0).get("content")));
        Map<String, Object> group = (Map<String, Object>) s.seed.get("group");
        long active = ps.isEmpty() ? num(t.get("time")) : num(ps.get(ps.size() - 1).get("time"));
        return map("topic_id", t.get("topic_id"), "title", t.get("title"),
                "summary", summary.length() > 80 ? summary.substring(0, 80) : summary,
                "reply_count", Math.max(0, ps.size() - 1), "view_count", 0, "app_view_count", t.getOrDefault("views", 0L),
                "date_active", Util.date(active, "yyyy-MM-dd HH:mm"), "is_top", t.getOrDefault("is_top", "N"),
                "is_star", t.getOrDefault("is_star", "N"), "collect_count", 0, "is_collect", "N",
                "user_create", s.userCreate(t.get("user")), "group_id", group.get("id"), "group_name", group.get("name"),
                "branch_id", 0, "branch_name", "");
    }

    private Map<String, Object> post(Map<String, Object> p) {
        Map<String, Object> out = map("post_id", p.get("post_id"), "content", p.get("content"),
                "date_create", Util.date(num(p.get("time")), "yyyy-MM-dd HH:mm"), "is_top", "N", "is_star", "N",
                "level", p.get("level"), "good_number", p.getOrDefault("good", 0L), "user_create", s.userCreate(p.get("user")),
                "article_info", p.getOrDefault("article_info", List.of()));
        Map<String, Object> to = find(s.posts, "post_id", num(p.get("reply_to")));
        if (to != null) {
            out.put("reply_info", map("content", to.get("content"), "level", to.get("level"), "user_create", s.userCreate(to.get("user"))));
        }
        return out;
    }

    private Object topics(Req r) {
        long group = num(((Map<String, Object>) s.seed.get("group")).get("id"));
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> t : s.topics) {
            l.add(topic(t));
        }
        l.sort(Comparator.comparing((Map<String, Object> t) -> !"Y".equals(t.get("is_top")))
                .thenComparing(t -> str(t.get("date_active")), Comparator.reverseOrder()));
        return ok("data_list", r.num("group_id") == group ? page(l, r.num("start", 0, 100000), r.num("limit", 20, 50)) : List.of());
    }

    private Object topicPosts(Req r) {
        Map<String, Object> t = find(s.topics, "topic_id", r.num("topic_id"));
        if (t == null) {
            return err("话题不存在或已删除");
        }
        t.put("views", num(t.get("views")) + 1);
        List<Map<String, Object>> ps = postsOf(num(t.get("topic_id")));
        if ("desc".equalsIgnoreCase(r.get("order"))) {
            java.util.Collections.reverse(ps);
        }
        List<Object> out = new ArrayList<>();
        for (Object p : page(ps, r.num("start", 0, 100000), r.num("limit", 20, 50))) {
            out.add(post((Map<String, Object>) p));
        }
        return ok("data", topic(t), "data_list", out);
    }

    /** add_topic.ajax.php: a new topic, a reply (type=post) or an edit (mode=upd), with an optional image. */
    private Object submit(Req r) {
        Map<String, Object> u = s.byToken(r.get("token"));
        if (u == null) {
            return err("请先登录");
        }
        String content = r.get("content").trim(), title = r.get("title").trim();
        if (Util.stripTags(content).isEmpty() && !r.files.containsKey("file_name")) {
            return err("内容不能为空");
        }
        if (r.files.containsKey("file_name")) {
            String key = s.id() + ".jpg", url = "https://api.forum.example/img/" + key;
            s.images.put("img/" + key, r.files.get("file_name"));
            content += "<p><img src=\"" + url + "\"/></p>";
            r.p.put("image", url);
        }
        long uid = num(u.get("id"));
        if ("upd".equals(r.get("mode"))) {
            Map<String, Object> p = find(s.posts, "post_id", r.num("post_id"));
            if (p == null) {
                return err("帖子不存在或已删除");
            }
            if (num(p.get("user")) != uid) {
                return err("只能编辑自己的帖子");
            }
            p.put("content", content);
            if (!title.isEmpty() && num(p.get("level")) == 0) {
                find(s.topics, "topic_id", num(p.get("topic_id"))).put("title", title);
            }
            attach(p, r);
            return ok("success_msg", "修改成功", "data", map("topic_id", p.get("topic_id"), "post_id", p.get("post_id")));
        }
        Map<String, Object> t;
        if ("post".equals(r.get("type"))) {
            t = find(s.topics, "topic_id", r.num("topic_id"));
            if (t == null) {
                return err("话题不存在或已删除");
            }
        } else {
            if (title.isEmpty() || title.length() > 50) {
                return err("标题为1-50个字");
            }
            t = map("topic_id", s.id(), "title", title, "user", uid, "time", Util.now());
            s.topics.add(t);
        }
        long topicId = num(t.get("topic_id")), level = postsOf(topicId).size();
        Map<String, Object> p = map("post_id", s.id(), "topic_id", topicId, "level", level, "user", uid, "content", content,
                "time", Util.now(), "reply_to", "post".equals(r.get("type")) ? r.num("post_id") : 0L);
        attach(p, r);
        s.posts.add(p);
        Set<Long> to = new java.util.TreeSet<>(List.of(num(t.get("user"))));
        Map<String, Object> replied = find(s.posts, "post_id", num(p.get("reply_to")));
        if (replied != null) {
            to.add(num(replied.get("user")));
        }
        to.remove(uid);
        for (long who : level > 0 ? to : Set.<Long>of()) {
            s.notice(who, "topic", "group", u.get("nick") + " 回复了你的话题《" + t.get("title") + "》",
                    map("topic_id", topicId, "topic_level", level), "");
        }
        return ok("success_msg", "发表成功", "data", map("topic_id", topicId, "post_id", p.get("post_id")));
    }

    private void attach(Map<String, Object> p, Req r) {
        if (r.p.containsKey("image")) {
            List<Object> a = new ArrayList<>((List<Object>) p.getOrDefault("article_info", List.of()));
            String url = r.p.get("image");
            a.add(map("id", s.id(), "fn", r.fileNames.get("file_name"), "ft", "jpg", "preview_url", url, "download_url", url));
            p.put("article_info", a);
        }
    }

    private Object like(Req r) {
        Map<String, Object> u = s.user(r), p = find(s.posts, "post_id", r.num("post_id"));
        if (u == null) {
            return err("请先登录");
        }
        if (p == null) {
            return err("帖子不存在或已删除");
        }
        if (!s.mark("good:" + u.get("id") + ":" + p.get("post_id"))) {
            return err("您已经赞过了");
        }
        p.put("good", num(p.get("good")) + 1);
        return ok("success_msg", "点赞成功");
    }

    // ---- notices ----

    /** A page of the notice screen's size (limit 20 or less) marks what it returns as read; the probe (50) doesn't. */
    private Object notices(Req r) {
        Map<String, Object> u = s.byToken(r.get("token"));
        if (u == null) {
            return map("err_msg", "请先登录", "success_msg", "", "data_list", List.of());
        }
        long uid = num(u.get("id"));
        Set<String> types = Store.set(r.get("sub_type"));
        List<Map<String, Object>> mine = s.notices.stream()
                .filter(n -> num(n.get("to")) == 0 || num(n.get("to")) == uid)
                .filter(n -> types.isEmpty() || types.contains(str(n.get("sub_type"))))
                .sorted(Comparator.comparingLong(n -> -num(n.get("date_send")))).collect(Collectors.toList());
        int limit = r.num("limit", 20, 100);
        List<Object> out = new ArrayList<>();
        for (Object o : page(mine, r.num("start", 0, 100000), limit)) {
            Map<String, Object> n = (Map<String, Object>) o;
            String key = "read:" + uid + ":" + n.get("id");
            out.add(map("notice_type", n.get("notice_type"), "main_type", n.get("main_type"), "sub_type", n.get("sub_type"),
                    "new", s.marked(key) ? "0" : "1", "date_send", n.get("date_send"), "content", n.get("content"),
                    "arg", n.getOrDefault("arg", Map.of()), "out_url", str(n.get("out_url"))));
            if (limit <= 20) {
                s.mark(key);
            }
        }
        return map("err_msg", "", "success_msg", "", "data_list", out);
    }

    // ---- e信使 (MR) messages ----

    private Object mrList(Req r) {
        if (s.byToken(r.rest) == null) {
            return map("success", false, "msg", "请先登录");
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : s.messages) {
            out.add(map("id", m.get("id"), "title", m.get("title"), "thumb", m.get("thumb"), "from", m.get("from"),
                    "emr_name", m.get("emr_name"), "emr_pharma_product", m.get("emr_pharma_product"), "url", ""));
        }
        return map("success", true, "msg", "", "datalist", out);
    }

    private Object page(Req r, String kind) {
        Map<String, Object> m = find(s.messages, "id", r.num("msgid"));
        String body = m == null ? "<p>信息不存在</p>" : "<h3>" + m.get("title") + "</h3><p>" + (kind.equals("api-show-package")
                ? "观看视频的奖励：流量包一份。</p><p><a href=\"appcmd::activity_package::success::" + m.get("id") + "\">领取</a>"
                : str(m.getOrDefault("survey", "本期没有调研问题。"))) + "</p>" + (kind.equals("survey-choose")
                ? "<p><a href=\"ymt::jump::http://" + MR + "api-show-survey/" + r.rest + "?msgid=" + r.get("msgid") + "\">查看资料</a></p>" : "");
        return BackendServer.Raw.html("<html><body>" + body + "<p><a href=\"ymt::close\">关闭</a></p></body></html>");
    }

    private Map<String, Object> votes(Map<String, Object> m) {
        long v1 = num(m.get("vote1")), v2 = num(m.get("vote2")), all = Math.max(1, v1 + v2);
        long p1 = v1 + v2 == 0 ? 50 : Math.round(v1 * 100.0 / all);
        return map("perc1", p1, "vote1", v1, "perc2", 100 - p1, "vote2", v2);
    }

    private Object mr(Req r) {
        int slash = r.rest.indexOf('/');
        String action = slash < 0 ? r.rest : r.rest.substring(0, slash), token = slash < 0 ? "" : r.rest.substring(slash + 1);
        if (action.equals("api-show-survey") || action.equals("api-show-package")) {
            return page(r, action);
        }
        Map<String, Object> u = s.byToken(token);
        if (u == null) {
            return map("success", false, "msg", "请先登录");
        }
        long msgId = r.p.containsKey("msgid") ? r.num("msgid") : r.p.containsKey("message_id") ? r.num("message_id") : r.num("statistics_id");
        Map<String, Object> m = find(s.messages, "id", msgId);
        if (m == null) {
            return map("success", false, "msg", "信息不存在或已下线");
        }
        String me = u.get("id") + ":" + m.get("id");
        s.mrLogs.add(map("action", action, "user", u.get("id"), "message", m.get("id"), "params", new LinkedHashMap<>(r.p)));
        switch (action) {
            case "statement":
                boolean ask = Boolean.TRUE.equals(m.get("statement")) && !s.marked("agree:" + me);
                return map("success", true, "msg", ask ? "本信息仅供医疗卫生专业人士阅读，继续阅读即表示您确认为医疗卫生专业人士。" : "",
                        "show_statement_flag", ask ? 1 : 0);
            case "statement-agree":
                if (r.num("select_id") == 1) {
                    s.mark("agree:" + me);
                }
                return map("success", true, "msg", "");
            case "api-show-msgv2":
                return map("success", true, "msg", "", "detail", detail(m, u));
            case "content-other":
                return other(m, r.get("type"));
            case "api-msg-support":
                if (!s.mark("support:" + me)) {
                    return map("success", false, "msg", "您已经赞过了");
                }
                m.put("support", num(m.get("support")) + 1);
                return map("success", true, "msg", "点赞成功");
            case "api-vote-do":
                if (!Boolean.TRUE.equals(m.get("vote")) || (r.num("choose") != 1 && r.num("choose") != 2)) {
                    return map("success", false, "msg", "投票选项无效");
                }
                if (!s.mark("vote:" + me)) {
                    return map("success", false, "msg", "您已经投过票了");
                }
                m.put("vote" + r.num("choose"), num(m.get("vote" + r.num("choose"))) + 1);
                return map("success", true, "msg", "投票成功", "datalist", votes(m));
            case "visitv2":
                return map("success", true, "msg", "", "datalist", map("is_show_visit_flag", m.get("visit") == null ? 0 : 1,
                        "visit_msg", str(m.get("visit")), "user_choose", s.marks.getOrDefault("visit:" + me, "N"), "is_top", 0,
                        "visit_msg_detail", "提交后代表会与您联系"));
            case "visit-choosev2":
                s.marks.put("visit:" + me, r.num("choose") == 1 ? "Y" : "N");
                return map("success", true, "msg", "提交成功");
            case "custom-prize":
                if (AccountApi.mobileError(r.get("mobile")) != null) {
                    return map("success", false, "msg", "请输入正确的手机号");
                }
                if (!s.mark("prize:" + me)) {
                    return map("success", false, "msg", "您已经领取过了");
                }
                return map("success", true, "msg", "领取成功，奖品将发放至 " + r.get("mobile"));
            case "statistics-online-time":
            case "statistics-video-start":
                return map("success", true, "msg", "");
            default:
                return map("success", false, "msg", "接口不存在");
        }
    }

    private Map<String, Object> detail(Map<String, Object> m, Map<String, Object> u) {
        String me = u.get("id") + ":" + m.get("id");
        boolean first = s.mark("read:mr:" + me), vote = Boolean.TRUE.equals(m.get("vote"));
        long credits = num(m.get("credits"));
        m.put("hits", num(m.get("hits")) + 1);
        if (first && credits > 0) {
            u.put("score", num(u.get("score")) + credits);
        }
        List<Object> related = new ArrayList<>();
        for (Map<String, Object> o : s.messages) {
            if (o != m) {
                related.add(map("id", o.get("id"), "title", o.get("title"), "isnew", 0,
                        "isread", s.marked("read:mr:" + u.get("id") + ":" + o.get("id")) ? 1 : 0, "credit_type", 1,
                        "credits", num(o.get("credits")), "list_package_flag", 0, "from", o.get("from")));
            }
        }
        return map("message_info", map("id", m.get("id"), "title", m.get("title"), "video_path", str(m.get("video")),
                        "video_thumb", m.get("video") == null ? "" : m.get("thumb"),
                        "message_content", m.get("content"), "statistics_id", m.get("id"), "created_at", m.get("created_at"),
                        "share_flag", 1, "ae_content", "", "support_count", num(m.get("support")),
                        "issupport", s.marked("support:" + me) ? 1 : 0, "is_video_autoplay", 0, "ad_thumb", "",
                        "is_survey_choose", m.get("survey") == null ? 0 : 1),
                "emr_user_info", map("userid", 0, "user_thumb", m.get("thumb"), "user_name", m.get("emr_name"),
                        "user_company", m.get("emr_pharma_product"), "custom_msg", "", "is_bms_js", 0, "miaozhen_code", "",
                        "emr_dorvebex_id", 0),
                "qa_info", map("close_qa_flag", 1, "hide_qa_flag", 0, "hide_qa_msg", ""),
                "award_info", map("credits", credits, "credit_type", 1, "credit_flag", credits > 0 ? 1 : 0,
                        "message_award_status", credits > 0 && !first ? "Y" : "N", "is_survey_award", m.get("survey") == null ? 0 : 1,
                        "answer_credit_type", 1, "answer_credits", m.get("survey") == null ? 0 : 3),
                "package_info", map("list_package_flag", 0, "is_flow_package_flag", m.get("flow_package_delay") == null ? 0 : 1,
                        "package_flag", 0, "flow_package_delay_time", num(m.get("flow_package_delay")),
                        "is_package_custom_flag", 0, "is_package_custom_msg", ""),
                "vote_info", map("is_vote_flag", vote ? 1 : 0, "vote_detail", votes(m)),
                "related_msg", related,
                "current_vote", map("is_open_vote_flag", vote && !s.marked("vote:" + me) ? 1 : 0,
                        "html", vote ? "<p>" + m.get("vote_question") + "</p>" : ""));
    }

    private Object other(Map<String, Object> m, String type) {
        int i = s.messages.indexOf(m);
        switch (type) {
            case "previous_and_next": {
                Map<String, Object> prev = i > 0 ? s.messages.get(i - 1) : null;
                Map<String, Object> next = i + 1 < s.messages.size() ? s.messages.get(i + 1) : null;
                return map("success", true, "msg", "", "datalist", map(
                        "previous", prev == null ? null : map("id", prev.get("id"), "from", prev.get("from")),
                        "next", next == null ? null : map("id", next.get("id"), "from", next.get("from"))));
            }
            case "recommend_visit": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> o : s.messages) {
                    if (o != m && o.get("visit") != null) {
                        out.add(map("message_info", map("id", o.get("id"), "title", o.get("title"), "created_at", o.get("created_at"),
                                        "support_count", num(o.get("support")), "hits", num(o.get("hits")), "thumb", o.get("thumb"),
                                        "from", o.get("from")),
                                "emr_user_info", map("user_id", 0, "user_name", o.get("emr_name"), "user_company", o.get("emr_pharma_product"),
                                        "emr_avatar", o.get("thumb"), "manager_name", o.get("emr_name")),
                                "award_info", map("credit_type", 1, "credits", num(o.get("credits")), "list_package_flag", 0)));
                    }
                }
                return map("success", true, "msg", "", "datalist", out);
            }
            case "recommend_hot_except_visit": {
                List<Object> out = new ArrayList<>();
                s.messages.stream().filter(o -> o != m && o.get("visit") == null)
                        .sorted(Comparator.comparingLong(o -> -num(o.get("hits"))))
                        .forEach(o -> out.add(map("id", o.get("id"), "title", o.get("title"), "thumb", o.get("thumb"),
                                "hits", num(o.get("hits")), "from", o.get("from"), "credits", num(o.get("credits")),
                                "is_flow_package_flag", 0, "credit_type", 1)));
                return map("success", true, "msg", "", "datalist", out);
            }
            default:
                return map("success", false, "msg", "类型无效");
        }
    }

    // ---- promotions ----

    private Object adList(Req r) {
        String userId = r.get("userid");
        if (userId.isEmpty() || userId.equals("0")) {
            userId = "9" + s.id();
        }
        List<Map<String, Object>> l = s.ads.stream().filter(a -> r.get("place").equals(a.get("place")))
                .collect(Collectors.toList());
        List<Object> out = new ArrayList<>();
        for (Object o : page(l, r.num("start", 0, 100000), r.num("number", 6, 50))) {
            Map<String, Object> a = (Map<String, Object>) o;
            out.add(map("id", a.get("id"), "place_id", a.get("place_id"), "branch", r.num("branch"), "advert_title", a.get("advert_title"),
                    "description", a.get("description"), "advert_img", a.get("advert_img"), "advert_banner", str(a.get("advert_banner")),
                    "url", "https://api.portal.example/promotion-api/adclick?advert_id=" + a.get("id"), "real_url", str(a.get("real_url")),
                    "view_type", a.get("view_type"), "biz_id", num(a.get("biz_id")), "biz_type", a.get("biz_type"),
                    "pay_maili_number", 0, "login_flg", a.getOrDefault("login_flg", "N"), "userid", userId));
        }
        return map("error", "", "data", out);
    }

    private Object adLog(Req r, String kind) {
        Map<String, Object> a = find(s.ads, "id", r.num("advert_id"));
        if (a == null && !kind.equals("log")) {
            return map("error", "广告不存在");
        }
        s.adLogs.add(map("kind", kind, "params", new LinkedHashMap<>(r.p), "uid", r.uid, "time", Util.now()));
        if (a != null) {
            a.put(kind + "s", num(a.get(kind + "s")) + 1);
        }
        return map("error", "");
    }
}
