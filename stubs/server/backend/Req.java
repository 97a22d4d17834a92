// Stand-in for the app's backend (see BackendServer): one request, read the lenient way the app's
// HttpHelper needs. Query strings and form bodies come as raw "k=v&k=v" without URL encoding (values may
// hold '&', '=', '+', JSON, HTML); a few callers pre-encode. Multipart as HttpHelper.uploadFile writes it.
// The ymtinfo cookie (URL-encoded MIME base64 of {"uid":..}) gives the user id of cookie-only requests.
package backend;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class Req {
    String method, host, path, rest, auth, uid = "0";
    final Map<String, String> p = new LinkedHashMap<>(), raw = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileNames = new HashMap<>();

    static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase();
        r.host = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
        r.path = decode(ex.getRequestURI().getRawPath());
        r.auth = ex.getRequestHeaders().getFirst("Authorization");
        parse(ex.getRequestURI().getRawQuery(), r.p, r.raw);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.contains("multipart/form-data") && type.contains("boundary=")) {
            r.multipart(body, type.substring(type.indexOf("boundary=") + 9).trim());
        } else if (body.length > 0) {
            parse(new String(body, StandardCharsets.UTF_8), r.p, r.raw);
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null && cookie.contains("ymtinfo=")) {
            try {
                String v = cookie.substring(cookie.indexOf("ymtinfo=") + 8).split(";")[0];
                v = URLDecoder.decode(v, StandardCharsets.UTF_8).replaceAll("\\s", "");
                String json = new String(Base64.getMimeDecoder().decode(v), StandardCharsets.UTF_8);
                r.uid = JsonParser.parseString(json).getAsJsonObject().get("uid").getAsString();
            } catch (RuntimeException ignored) {
                // an unreadable cookie is an anonymous one
            }
        }
        return r;
    }

    String get(String k) {
        String v = p.get(k);
        return v == null || v.equals("null") ? "" : v;
    }

    /** The value as sent, before %XX decoding. */
    String raw(String k) {
        return raw.getOrDefault(k, get(k));
    }

    long num(String k) {
        try {
            return Long.parseLong(get(k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    int num(String k, int def, int max) {
        long v = p.containsKey(k) ? num(k) : def;
        return (int) Math.max(0, Math.min(v, max));
    }

    /**
     * Splits raw k=v pairs. A piece starts a new pair only when it looks like "name=", the name is not
     * taken yet and the value so far is not an open JSON text; otherwise it belongs to the value before.
     */
    static Map<String, String> parse(String raw, Map<String, String> out, Map<String, String> asSent) {
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        String key = null;
        StringBuilder val = null;
        for (String seg : raw.split("&", -1)) {
            int eq = seg.indexOf('=');
            String k = eq > 0 ? seg.substring(0, eq) : null;
            boolean fresh = k != null && k.matches("[A-Za-z_][A-Za-z0-9_]*") && !out.containsKey(k)
                    && !k.equals(key) && (val == null || closed(val));
            if (key == null || fresh) {
                if (key != null) {
                    out.put(key, decode(val.toString()));
                    asSent.put(key, val.toString());
                }
                key = k != null ? k : seg;
                val = new StringBuilder(k != null ? seg.substring(eq + 1) : "");
            } else {
                val.append('&').append(seg);
            }
        }
        out.put(key, decode(val.toString()));
        asSent.put(key, val.toString());
        return out;
    }

    /** False while a value that starts as JSON has open brackets (outside its strings). */
    private static boolean closed(CharSequence v) {
        if (v.length() == 0 || (v.charAt(0) != '[' && v.charAt(0) != '{')) {
            return true;
        }
        int depth = 0;
        boolean str = false;
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (str) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    str = false;
                }
            } else if (c == '"') {
                str = true;
            } else if (c == '[' || c == '{') {
                depth++;
            } else if (c == ']' || c == '}') {
                depth--;
            }
        }
        return depth <= 0 && !str;
    }

    /** %XX sequences to UTF-8 text; a '+' stays a '+' (base64 values keep theirs); a stray '%' stays. */
    static String decode(String s) {
        if (s == null || s.indexOf('%') < 0) {
            return s;
        }
        byte[] in = s.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            int h = i + 2 < in.length && in[i] == '%' ? Character.digit(in[i + 1], 16) : -1;
            int l = h >= 0 ? Character.digit(in[i + 2], 16) : -1;
            if (l >= 0) {
                out.write(h * 16 + l);
                i += 2;
            } else {
                out.write(in[i]);
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Parts split at "--boundary"; headers with or without a space after the colon; values trimmed. */
    private void multipart(byte[] body, String boundary) {
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, mark, 0);
        while (at >= 0) {
            int start = at + mark.length;
            int next = indexOf(body, mark, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                String name = attr(head, "name"), file = attr(head, "filename");
                int end = next;
                if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                    end -= 2;
                }
                byte[] value = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
                if (name != null && file != null) {
                    files.put(name, value);
                    fileNames.put(name, file);
                } else if (name != null && !files.containsKey(name)) {
                    p.put(name, new String(value, StandardCharsets.UTF_8).trim());
                }
            }
            at = next;
        }
    }

    private static String attr(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + name + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + name.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
