// Stand-in for the app's backend (see BackendServer): the state of one run, made from seed.json
// (stubs/server, or -Dmeddic.backend.dir) and changed by what the app sends. Users are maps with the
// profile's wire names; ids are numbers, tokens URL-safe text.
package backend;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@SuppressWarnings("unchecked")
final class Store {
    static final Path DIR = Path.of(System.getProperty("meddic.backend.dir", "stubs/server"));
    static final String AVATAR_URL = "https://api.portal.example/user/avatar/";

    final Map<String, Object> seed;
    final Map<Long, Map<String, Object>> users = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    /** phone -> {code, unix seconds sent} */
    final Map<String, String[]> sms = new HashMap<>();
    final Map<String, Long> devices = new HashMap<>();
    final Map<String, Long> thirdParty = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final Map<Long, TreeSet<String>> checkins = new HashMap<>();
    final Map<Long, List<Long>> invitees = new HashMap<>();
    final Map<Long, Long> invitedBy = new HashMap<>();
    final List<Map<String, Object>> news = new ArrayList<>(), comments = new ArrayList<>(), topics = new ArrayList<>(),
            posts = new ArrayList<>(), notices = new ArrayList<>(), messages = new ArrayList<>(), ads = new ArrayList<>(),
            certifications = new ArrayList<>(), feedback = new ArrayList<>(), pushLogs = new ArrayList<>(),
            adLogs = new ArrayList<>(), mrLogs = new ArrayList<>(), updateChecks = new ArrayList<>();
    /** per-user flags: "kind:user:item" (notice read, post liked, message supported, statement agreed ...) */
    final Map<String, String> marks = new HashMap<>();
    final Map<Long, Map<String, Map<String, Object>>> wordBooks = new HashMap<>();
    Map<String, Object> update;
    long nextId, syncClock;

    Store() throws IOException {
        seed = (Map<String, Object>) Util.plain(JsonParser.parseString(
                Files.readString(DIR.resolve("seed.json"), StandardCharsets.UTF_8)));
        reset();
    }

    void reset() {
        for (Object o : new Object[] {users, tokens, sms, devices, thirdParty, images, checkins, invitees, invitedBy,
                news, comments, topics, posts, notices, messages, ads, certifications, feedback, pushLogs, adLogs, mrLogs,
                updateChecks, marks, wordBooks}) {
            if (o instanceof Map) {
                ((Map<?, ?>) o).clear();
            } else {
                ((List<?>) o).clear();
            }
        }
        update = null;
        nextId = 100000;
        syncClock = 0;
        for (Map<String, Object> u : list("users")) {
            long id = Util.num(u.get("id"));
            Map<String, Object> user = newUser("", "");
            users.remove(Util.num(user.get("id")));
            user.put("thumb", AVATAR_URL + id + "_0_middle");
            user.putAll(u);
            user.put("id", id);
            for (Object day : (List<Object>) user.getOrDefault("checkins", List.of())) {
                checkins.computeIfAbsent(id, k -> new TreeSet<>()).add(Util.str(day));
            }
            user.remove("checkins");
            users.put(id, user);
        }
        for (String[] kind : new String[][] {{"news", "contentid"}, {"comments", "commentid"}, {"notices", "id"},
                {"messages", "id"}, {"ads", "id"}}) {
            for (Map<String, Object> m : list(kind[0])) {
                Map<String, Object> copy = new LinkedHashMap<>(m);
                copy.putIfAbsent(kind[1], id());
                ((List<Map<String, Object>>) field(kind[0])).add(copy);
            }
        }
        for (Map<String, Object> t : list("topics")) {
            Map<String, Object> topic = new LinkedHashMap<>(t);
            topic.remove("posts");
            topic.put("topic_id", id());
            topic.putIfAbsent("time", Util.now() - 86400);
            topics.add(topic);
            for (Map<String, Object> p : (List<Map<String, Object>>) t.get("posts")) {
                Map<String, Object> post = new LinkedHashMap<>(p);
                post.put("post_id", id());
                post.put("topic_id", topic.get("topic_id"));
                post.putIfAbsent("time", topic.get("time"));
                post.put("level", (long) posts.stream().filter(x -> x.get("topic_id").equals(topic.get("topic_id"))).count());
                posts.add(post);
            }
        }
    }

    private Object field(String name) {
        switch (name) {
            case "news": return news;
            case "comments": return comments;
            case "notices": return notices;
            case "messages": return messages;
            default: return ads;
        }
    }

    List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) seed.getOrDefault(key, List.of());
    }

    long id() {
        return ++nextId;
    }

    Map<String, Object> newUser(String mobile, String nick) {
        long id = id();
        Map<String, Object> u = Util.map("id", id, "mobile", mobile, "password", "", "nick", nick, "name", "", "email", "",
                "gender", "", "thumb", AVATAR_URL + id + "_0_middle", "province", "", "city", "", "level", 1L, "score", 0L,
                "experience", 0L, "certify_flg", "", "is_certifing", "", "practice_number", "", "created", Util.now());
        users.put(id, u);
        return u;
    }

    Map<String, Object> byMobile(String mobile) {
        for (Map<String, Object> u : users.values()) {
            if (!mobile.isEmpty() && mobile.equals(u.get("mobile"))) {
                return u;
            }
        }
        return null;
    }

    /** The user of a token, or null. */
    Map<String, Object> byToken(String token) {
        Long id = token == null ? null : tokens.get(token.trim());
        return id == null ? null : users.get(id);
    }

    /** The user a request names by token, else by its user_id/userid/uid, else by its cookie. */
    Map<String, Object> user(Req r) {
        if (!r.get("token").isEmpty()) {
            return byToken(r.get("token"));
        }
        for (String k : new String[] {"user_id", "userid", "uid"}) {
            if (r.num(k) > 0) {
                return users.get(r.num(k));
            }
        }
        return users.get(Util.num(r.uid));
    }

    String login(Map<String, Object> u) {
        String t = Util.token(32);
        tokens.put(t, Util.num(u.get("id")));
        return t;
    }

    /** The top-level object of a login reply (LoginUser); never an activation code. */
    Map<String, Object> loginUser(Map<String, Object> u, String token) {
        return Util.ok("userid", String.valueOf(u.get("id")), "user_id", String.valueOf(u.get("id")), "nick", u.get("nick"),
                "avatar", u.get("thumb"), "thumb", u.get("thumb"), "email", u.get("email"), "token", token, "token_secret", "",
                "user_profile_complete", complete(u) ? 1 : 0, "province", u.get("province"), "city", u.get("city"),
                "level", u.get("level"), "experience", u.get("experience"), "score", u.get("score"), "scorelocked", 0,
                "mobile", u.get("mobile"));
    }

    /** Complete when every field the seed's "profile_required" names is filled. */
    boolean complete(Map<String, Object> u) {
        for (Object f : (List<Object>) seed.getOrDefault("profile_required", List.of())) {
            if (Util.str(u.get(Util.str(f))).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    Map<String, Object> userCreate(Object userId) {
        Map<String, Object> u = users.get(Util.num(userId));
        return u == null ? Util.map("user_id", 0, "nick", "", "thumb", "")
                : Util.map("user_id", u.get("id"), "nick", u.get("nick"), "thumb", u.get("thumb"));
    }

    boolean mark(String key) {
        return marks.put(key, "1") == null;
    }

    boolean marked(String key) {
        return marks.containsKey(key);
    }

    Set<String> days(long uid) {
        return checkins.getOrDefault(uid, new TreeSet<>());
    }

    void notice(long uid, String subType, String mainType, String content, Map<String, Object> arg, String url) {
        notices.add(Util.map("id", id(), "to", uid, "notice_type", mainType, "main_type", mainType, "sub_type", subType,
                "date_send", Util.now(), "content", content, "arg", arg, "out_url", url));
    }

    static Set<String> set(String csv) {
        Set<String> s = new HashSet<>();
        for (String x : csv.split(",")) {
            if (!x.trim().isEmpty()) {
                s.add(x.trim().toLowerCase());
            }
        }
        return s;
    }
}
