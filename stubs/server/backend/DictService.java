// Stand-in for the app's backend (see BackendServer): the dictionary side and the app service. endpoints.md
// §3.4, 3.11-3.13: the dictionary list and downloads, online search (AES replies as app.crypto.AesCodec
// undoes them, the key literal of app.dorvebex.api.DictApi), sentences, English-English, word-book sync per
// user, the reader's search, web page and PDF, word-by-word translation (signed requests), pronunciation
// sounds, update info, feedback, the agreement and privacy pages and push logs (app.util.CryptoUtil text).
//
// Dictionary data: the app's bundled dictionaries src/main/assets/<file>.zip (or -Dmeddic.assets.dir) when
// there, else the entries in seed.json; a file is UTF-8 "headword TAB html" lines with optional "#id=",
// "#name=", "#lang=" header lines (the format of stubs/java/com/dravonex/meddic/RSDicSDK.java). The seed's
// online-only dictionaries are served as such zips for download.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static backend.Util.err;
import static backend.Util.map;
import static backend.Util.md5;
import static backend.Util.num;
import static backend.Util.ok;
import static backend.Util.str;

@SuppressWarnings("unchecked")
final class DictService {
    static final Path ASSETS = Path.of(System.getProperty("meddic.assets.dir", "src/main/assets"));
    /** The AES key literal of app.dorvebex.api.DictApi (AesCodec appends "==" and base64-decodes it). */
    static final String AES_KEY = "REp5VElVVnZYSGFrZndSdA";
    /** The signing secret literal of app.dorvebex.api.TranslateApi. */
    static final String SIGN_SECRET = "0O3ZsIf2KIQ7iYpW";
    private static final String M = "meddic.service.example/api/";

    static final class Dic {
        int id, lang;
        String file, name, type, kind, price, desc, updated;
        boolean invite;
        byte[] assetZip;
        final Map<String, List<String[]>> entries = new LinkedHashMap<>();
        final StringBuilder text = new StringBuilder();

        void line(String l) {
            l = l.replace("\uFEFF", "").replace("\r", "");
            if (l.startsWith("#id=")) {
                String v = l.substring(4).trim();
                id = v.startsWith("0x") ? Integer.parseInt(v.substring(2), 16) : Integer.parseInt(v);
            } else if (l.startsWith("#name=")) {
                name = l.substring(6).trim();
            } else if (l.startsWith("#lang=")) {
                String v = l.substring(6).trim();
                lang = v.startsWith("0x") ? Integer.parseInt(v.substring(2), 16) : Integer.parseInt(v);
            } else if (!l.startsWith("#") && l.indexOf('\t') > 0) {
                String head = l.substring(0, l.indexOf('\t')).trim();
                entries.computeIfAbsent(head.toLowerCase(), k -> new ArrayList<>()).add(new String[] {head, l.substring(l.indexOf('\t') + 1)});
                text.append(l).append('\n');
            }
        }

        /** The id as the client sends it in excludes: "0x0000" + the first four hex digits. */
        String wire() {
            String hex = Integer.toHexString(id);
            return hex.length() >= 4 ? "0x0000" + hex.substring(0, 4) : String.valueOf(id);
        }

        int count() {
            return entries.values().stream().mapToInt(List::size).sum();
        }

        byte[] zip() throws IOException {
            if (assetZip != null) {
                return assetZip;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                z.putNextEntry(new ZipEntry(file + ".dic"));
                z.write(("#id=0x" + Integer.toHexString(id) + "\n#name=" + name + "\n#lang=0x" + Integer.toHexString(lang) + "\n" + text)
                        .getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
            return out.toByteArray();
        }
    }

    private final Store s;
    final List<Dic> dics = new ArrayList<>();

    DictService(Store s) throws IOException {
        this.s = s;
        for (Map<String, Object> d : s.list("dictionaries")) {
            Dic x = new Dic();
            x.file = str(d.get("file"));
            x.id = Integer.decode(str(d.get("id")));
            x.name = str(d.get("name"));
            x.lang = (int) num(d.get("lang"));
            x.type = str(d.getOrDefault("type", "1"));
            x.kind = str(d.getOrDefault("kind", "ec"));
            x.price = str(d.getOrDefault("price", "0"));
            x.desc = str(d.get("desc"));
            x.updated = str(d.getOrDefault("updated", "2020-01-01"));
            x.invite = Boolean.TRUE.equals(d.get("invite"));
            Path zip = ASSETS.resolve(x.file + ".zip");
            if (Files.isRegularFile(zip)) {
                x.assetZip = Files.readAllBytes(zip);
                try (ZipInputStream z = new ZipInputStream(Files.newInputStream(zip), StandardCharsets.UTF_8)) {
                    for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                        if (!e.isDirectory() && !e.getName().endsWith(".ini")) {
                            for (String l : new String(z.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                                x.line(l);
                            }
                        }
                    }
                }
            } else {
                for (Object l : (List<Object>) d.getOrDefault("entries", List.of())) {
                    x.line(str(l));
                }
            }
            dics.add(x);
        }
    }

    void routes(BackendServer b) {
        b.on(M + "search.do", r -> aes(search(r)));
        b.on(M + "searchSentences.do", r -> aes(ok0("data", sentences("medSent", r))));
        b.on(M + "searchSciOneSentences.do", r -> aes(ok0("data", sentences("sciOne", r))));
        b.on(M + "searchSciTwoSentences.do", r -> aes(ok0("data", sentences("sciTwo", r))));
        b.on(M + "searchAllSentences.do", r -> aes(ok0("data", map("sciOne", sentences("sciOne", r),
                "medSent", sentences("medSent", r), "sciTwo", sentences("sciTwo", r)))));
        b.on(M + "en2en.do", r -> {
            List<Object> out = new ArrayList<>();
            for (String[] hit : hits(r.get("word"), "en")) {
                out.add(map("word", hit[0], "expl", hit[1]));
            }
            return aes(ok0("data", out));
        });
        b.on(M + "syncWordBook.do", this::sync);
        b.on("dictionary.example/api/search.do", this::readerSearch);
        b.onPrefix("audio.service.example/", this::audio);
        b.on("translate.service.example/api/fanyi", this::translate);
        b.on("www.service.example/api/meddic/getdiclist.php", r -> {
            List<Object> info = new ArrayList<>();
            for (Dic d : dics) {
                if (d.kind.equals("ec") || d.kind.equals("ce")) {
                    info.add(map("itemNum", String.valueOf(d.count()), "fileSize", d.zip().length, "dicType", d.type, "price", d.price,
                            "dicName", d.name, "updateTime", d.updated, "fileURL", "https://www.service.example/api/meddic/download/" + d.file + ".zip",
                            "fileRealSize", d.text.toString().getBytes(StandardCharsets.UTF_8).length, "fileName", d.file + ".zip",
                            "dicID", d.id, "detailDesc", d.desc, "productID", "202001",
                            "imageURL", "https://www.service.example/img/dic/" + d.file + ".png"));
                }
            }
            return map("success", true, "msg", "", "info", info);
        });
        b.onPrefix("www.service.example/api/meddic/download/", this::download);
        b.on("service.app.example/mapi/getinfo_and.php", r -> {
            s.updateChecks.add(new LinkedHashMap<>(r.p));
            if (s.update != null && num(s.update.get("version_code")) > r.num("version")) {
                Map<String, Object> m = ok();
                m.putAll(s.update);
                return m;
            }
            return ok("version_code", String.valueOf(r.num("version")), "update", 0, "title", "", "msg", "已是最新版本",
                    "url", "", "force", "1");
        });
        b.on("service.app.dictionary.example/mapi/feedback.php", r -> {
            String content = r.get("content").trim();
            if (content.isEmpty() || content.length() > 1000) {
                return err("请填写反馈内容（1000字以内）");
            }
            Map<String, Object> f = new LinkedHashMap<>(r.p);
            f.put("uid", r.uid);
            f.put("time", Util.now());
            s.feedback.add(f);
            return ok("success_msg", "提交成功");
        });
        b.on("www.service.example/app/meddic/user_protocol.html", r -> page("用户协议", "使用本词典即表示您同意本协议：词典内容仅供学习参考，不能代替医生的诊断和治疗。"));
        b.on("www.service.example/app/meddic/privacy_policy.html", r -> page("隐私政策", "我们只收集提供查词、账号和同步服务所需的信息，不会出售您的个人信息。"));
        b.on("www.service.example/reader/heart_failure.html", r -> BackendServer.Raw.html("<html><head><meta charset=\"utf-8\">"
                + "<title>Heart failure</title></head><body><h3>Heart failure</h3><p>The heart pumps blood through the body.</p>"
                + "<p><a href=\"heart_failure_guideline.pdf\">Guideline (PDF)</a></p></body></html>"));
        b.on("www.service.example/reader/heart_failure_guideline.pdf",
                r -> new BackendServer.Raw(200, "application/pdf", pdf("Heart failure guideline", "Treatment")));
        b.on("api.pushlog.example/apppush/add_delivery_log.php", r -> pushLog(r, "delivery"));
        b.on("api.pushlog.example/apppush/add_open_log.php", r -> pushLog(r, "open"));
    }

    /** The agreement and privacy pages the app's web screen opens. */
    private static BackendServer.Raw page(String title, String text) {
        return BackendServer.Raw.html("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + text + "</p></body></html>");
    }

    /** A small PDF for the reader's web page to link: a page a text, with its cross-reference table. */
    static byte[] pdf(String... pages) {
        List<String> objs = new ArrayList<>(List.of("<< /Type /Catalog /Pages 2 0 R >>", "",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"));
        StringBuilder kids = new StringBuilder();
        for (String text : pages) {
            String content = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
            kids.append(objs.size() + 1).append(" 0 R ");
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (objs.size() + 2) + " 0 R >>");
            objs.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
        }
        objs.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.length + " >>");
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objs.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static Map<String, Object> ok0(String k, Object v) {
        return map("success", true, "msg", "", k, v);
    }

    private static String aes(Object reply) throws Exception {
        return Util.aesCbc(Util.json(reply), AES_KEY);
    }

    /** Entries whose headword is the word (any case) in dictionaries of this kind ("ec", "ce", "en", "pron"). */
    List<String[]> hits(String word, String kind) {
        List<String[]> out = new ArrayList<>();
        for (Dic d : dics) {
            if (d.kind.equals(kind)) {
                out.addAll(d.entries.getOrDefault(word.trim().toLowerCase(), List.of()));
            }
        }
        return out;
    }

    private String phonetic(String word) {
        List<String[]> p = hits(word, "pron");
        return p.isEmpty() ? "" : Util.stripTags(p.get(0)[1]);
    }

    /** search.do: userType 2 = the free dictionaries, 3 = the professional ones; excludes = ids the client has. */
    private Map<String, Object> search(Req r) {
        String word = r.get("word").trim();
        if (word.isEmpty()) {
            return map("success", false, "msg", "请输入要查询的单词");
        }
        Set<String> excludes = Store.set(r.get("excludes"));
        boolean pro = r.num("userType") == 3;
        List<Object> items = new ArrayList<>();
        for (Dic d : dics) {
            if ((d.kind.equals("ec") || d.kind.equals("ce")) && !excludes.contains(d.wire()) && "2".equals(d.type) == pro) {
                for (String[] e : d.entries.getOrDefault(word.toLowerCase(), List.of())) {
                    items.add(map("dicName", d.name, "dicIdentifier", d.wire(), "word", e[0], "expl", e[1], "phoneticSymbol", phonetic(e[0])));
                }
            }
        }
        int num = r.num("num", 19, 50), start = Math.max(1, r.num("start", 1, 1000));
        List<Object> page = items.subList(Math.min(items.size(), (start - 1) * num), Math.min(items.size(), start * num));
        return ok0("data", map("count", items.size(), "items", page));
    }

    /** Sentences of one corpus of the seed holding the keyword as a word (or, for Chinese, as text). */
    private Map<String, Object> sentences(String corpus, Req r) {
        String kw = r.get("keyword").trim();
        int num = r.num("num", 3, 50), page = Math.max(1, r.num("start", 1, 1000));
        Pattern p = Pattern.compile("(?i)(?<![A-Za-z])" + Pattern.quote(kw) + "(?![A-Za-z])");
        List<Object> all = new ArrayList<>();
        for (List<Object> row : (List<List<Object>>) ((Map<String, Object>) s.seed.get("sentences")).getOrDefault(corpus, List.of())) {
            String en = str(row.get(0)), cn = str(row.get(1));
            if (!kw.isEmpty() && (p.matcher(en).find() || cn.contains(kw))) {
                all.add(map("sentence", p.matcher(en).replaceAll("<b>$0</b>"), "translation", cn, "source", str(row.get(2))));
            }
        }
        return map("count", all.size(), "nowPage", page, "rowsPerPage", num,
                "items", all.subList(Math.min(all.size(), (page - 1) * num), Math.min(all.size(), page * num)));
    }

    private Object sync(Req r) {
        String uid = r.get("uid"), wb = r.raw("wb"), last = r.get("lasttime");
        if (s.users.get(num(uid)) == null) {
            return map("success", false, "msg", "请先登录");
        }
        if (!md5(uid + wb + last + "SYNC_SALT_PLACEHOLDER").equals(r.get("kyinfo"))) {
            return map("success", false, "msg", "校验失败");
        }
        List<Object> items;
        try {
            items = wb.trim().isEmpty() ? List.of() : (List<Object>) Util.plain(com.google.gson.JsonParser.parseString(wb));
        } catch (RuntimeException e) {
            return map("success", false, "msg", "单词本数据格式错误");
        }
        long t = s.syncClock = Math.max(Util.now(), s.syncClock + 1);
        Map<String, Map<String, Object>> book = s.wordBooks.computeIfAbsent(num(uid), k -> new LinkedHashMap<>());
        for (Object o : items) {
            Map<String, Object> w = (Map<String, Object>) o;
            String key = str(w.get("word")).toLowerCase() + "|" + str(w.get("dicId")).toLowerCase();
            // What a phone sends wins, as WordDetailLogic.syncWords expects: the reply echoes its changes.
            if (!str(w.get("word")).isEmpty()) {
                book.put(key, map("word", w.get("word"), "phonetic", str(w.get("phonetic")), "dicId", str(w.get("dicId")),
                        "delFlag", num(w.get("delFlag")), "clientTime", num(w.get("clientTime")), "explain", str(w.get("explain")),
                        "updateTime", t));
            }
        }
        List<Object> changed = new ArrayList<>();
        for (Map<String, Object> w : book.values()) {
            if (num(w.get("updateTime")) > num(last)) {
                changed.add(w);
            }
        }
        return map("success", true, "msg", "", "data", map("uid", uid, "lastUpdateTime", t, "wordBookList", changed));
    }

    /** The reader's word pop-up: the word's entries in the free dictionaries, else those starting with it. */
    private Object readerSearch(Req r) {
        String word = r.get("word").trim().toLowerCase();
        int num = r.num("num", 5, 20);
        List<Object> items = new ArrayList<>();
        for (boolean exact : new boolean[] {true, false}) {
            for (Dic d : dics) {
                if (!(d.kind.equals("ec") || d.kind.equals("ce")) || "2".equals(d.type) || word.isEmpty()) {
                    continue;
                }
                for (Map.Entry<String, List<String[]>> e : d.entries.entrySet()) {
                    if (exact ? e.getKey().equals(word) : e.getKey().startsWith(word) && !e.getKey().equals(word)) {
                        for (String[] x : e.getValue()) {
                            if (items.size() < num) {
                                items.add(map("word", x[0], "expl", x[1], "phoneticSymbol", phonetic(x[0]), "dicIdentifier", d.id, "dicName", d.name));
                            }
                        }
                    }
                }
            }
        }
        return items.isEmpty() ? map("success", false, "msg", "没有找到“" + r.get("word").trim() + "”的释义")
                : map("success", true, "msg", "", "data", map("items", items));
    }

    /** audio.service.example/<c>/<url-encoded word>.mp3: a short sound for a word the dictionaries hold. */
    private Object audio(Req r) {
        String file = r.rest.substring(r.rest.indexOf('/') + 1).replace('+', ' ');
        String word = file.endsWith(".mp3") ? file.substring(0, file.length() - 4) : file;
        boolean known = false;
        for (String kind : new String[] {"ec", "ce", "pron", "en"}) {
            known |= !hits(word, kind).isEmpty();
        }
        return known ? new BackendServer.Raw(200, "audio/wav", Util.wav(word))
                : new BackendServer.Raw(404, "application/json", Util.json(err("没有该单词的发音")).getBytes(StandardCharsets.UTF_8));
    }

    private Object download(Req r) throws IOException {
        for (Dic d : dics) {
            if ((d.file + ".zip").equals(r.rest)) {
                Map<String, Object> u = s.users.get(num(r.uid));
                boolean allowed = !"2".equals(d.type) || u != null && (!str(u.get("certify_flg")).isEmpty()
                        || d.invite && !s.invitees.getOrDefault(num(u.get("id")), List.of()).isEmpty());
                return allowed ? new BackendServer.Raw(200, "application/zip", d.zip())
                        : new BackendServer.Raw(403, "application/json", Util.json(err("专业版词典需要认证后下载")).getBytes(StandardCharsets.UTF_8));
            }
        }
        return new BackendServer.Raw(404, "application/json", Util.json(err("词典不存在")).getBytes(StandardCharsets.UTF_8));
    }

    // ---- translation ----

    /** BaseApi.sign: md5(md5(sorted key+value) + secret), upper-cased, after "Bearer ". */
    private Object translate(Req r) {
        Map<String, String> signed = new TreeMap<>();
        for (String k : new String[] {"userid", "from", "to", "project_id", "nonce", "timestamp"}) {
            if (r.p.containsKey(k)) {
                signed.put(k, r.raw(k));
            }
        }
        StringBuilder b = new StringBuilder();
        signed.forEach((k, v) -> b.append(k).append(v));
        if (!("Bearer " + md5(md5(b.toString()) + SIGN_SECRET).toUpperCase()).equals(r.auth)) {
            return map("code", "4003", "msg", "签名错误");
        }
        if (Math.abs(Util.now() - r.num("timestamp")) > 600) {
            return map("code", "4004", "msg", "请求已过期");
        }
        String raw = r.raw("content");
        String content = Req.decode(raw.contains(" ") ? raw : raw.replace('+', ' ')).trim();
        if (content.isEmpty()) {
            return map("code", "4001", "msg", "翻译内容不能为空");
        }
        boolean zh = "zh".equals(r.get("from"));
        return map("code", "2000", "msg", "成功", "trans_result", zh ? zhToEn(content) : enToZh(content));
    }

    /** The first sense of an entry: tags, phonetics and part-of-speech marks off, up to the first separator. */
    static String meaning(String html) {
        String t = Util.stripTags(html.replaceAll("(?i)<br\\s*/?>", ";")).replaceAll("\\[[^]]*]", " ").trim();
        t = t.replaceAll("^(\\s*[a-z]{1,5}\\.\\s*)+", "");
        for (String part : t.split("[；;，,、]")) {
            if (!part.trim().isEmpty()) {
                return part.trim().replaceAll("^(\\s*[a-z]{1,5}\\.\\s*)+", "");
            }
        }
        return "";
    }

    private String enToZh(String text) {
        StringBuilder out = new StringBuilder();
        Matcher m = Pattern.compile("[A-Za-z][A-Za-z'-]*|\\s+|[^A-Za-z\\s]+").matcher(text);
        boolean lastWord = false;
        while (m.find()) {
            String tok = m.group();
            if (Character.isLetter(tok.charAt(0))) {
                String zh = null;
                for (String form : new String[] {tok, tok.replaceAll("(?i)(ies)$", "y"), tok.replaceAll("(?i)(es|s|ed|ing)$", "")}) {
                    List<String[]> h = hits(form, "ec");
                    if (zh == null && !h.isEmpty()) {
                        zh = meaning(h.get(0)[1]);
                    }
                }
                out.append(zh == null || zh.isEmpty() ? (lastWord ? " " : "") + tok : zh);
                lastWord = zh == null || zh.isEmpty();
            } else if (!tok.isBlank()) {
                out.append(tok.replace(",", "，").replace(".", "。"));
                lastWord = false;
            }
        }
        return out.toString();
    }

    private String zhToEn(String text) {
        List<String> words = new ArrayList<>();
        Map<String, Boolean> ce = new HashMap<>();
        int max = 1;
        for (Dic d : dics) {
            if (d.kind.equals("ce")) {
                for (String k : d.entries.keySet()) {
                    ce.put(k, true);
                    max = Math.max(max, k.length());
                }
            }
        }
        for (int i = 0; i < text.length(); ) {
            int len = Math.min(max, text.length() - i);
            while (len > 1 && !ce.containsKey(text.substring(i, i + len).toLowerCase())) {
                len--;
            }
            String piece = text.substring(i, i + len);
            List<String[]> h = hits(piece, "ce");
            String en = h.isEmpty() ? "" : meaning(h.get(0)[1]);
            if (!en.isEmpty()) {
                words.add(en);
            } else if (!piece.isBlank()) {
                String mark = piece.replace("，", ",").replace("。", ".");
                if (!words.isEmpty() && mark.matches("[,.!?;:]")) {
                    words.set(words.size() - 1, words.get(words.size() - 1) + mark);
                } else {
                    words.add(mark);
                }
            }
            i += len;
        }
        return String.join(" ", words).replaceAll("(?<=[^ -~]) (?=[^ -~])", "");
    }

    private Object pushLog(Req r, String kind) {
        try {
            Object data = Util.plain(com.google.gson.JsonParser.parseString(Util.undoCryptoUtil(r.raw("info"))));
            s.pushLogs.add(map("kind", kind, "data", data, "time", Util.now()));
            return map("err_msg", "", "success_msg", true);
        } catch (Exception e) {
            return map("err_msg", "推送日志无法解密", "success_msg", false);
        }
    }
}
