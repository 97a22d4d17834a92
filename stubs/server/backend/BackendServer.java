// Stand-in for the app's backend (the maker's servers under .example, ../shared/map/endpoints.md), which
// can't be had. It answers every host and path the app calls, in memory for the run, from seed.json
// next to this file and what the app sends. Not part of the app: it compiles with the tests (its TLS
// needs Conscrypt, which comes with Robolectric).
//
// Reaching it: surefire's argLine gives -Djdk.net.hosts.file=stubs/server/hosts (every host -> 127.0.0.1)
// and the trust store target/test-tls.p12 (made by keytool at generate-test-resources), which is also
// this server's key store. Listens on 127.0.0.1:80 and :443.
//
// The JDK's HttpServer turns away request lines that are not valid URIs (400), and the app's HttpHelper
// puts raw, unencoded text in its URLs (Chinese words, '|', '{', '<'). So a small front on :80 and :443
// (TLS from Conscrypt) reads each request line, percent-encodes what a URI may not hold, adds
// "Connection: close" and passes the connection through to the HttpServer on a free local port.
//
// Use: BackendServer.start() (idempotent; one server a JVM: a server another class loader started is
// stopped through JMX first), reset(),
// lastSmsCode(phone), token(phone), setUpdate(...), feedback(), logs("ad"|"mr"), addNews(count), stop().
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {
    /** A reply other than JSON: status, content type and bytes. */
    public record Raw(int status, String type, byte[] body) {
        static Raw html(String html) {
            return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** Where a running server (of any class loader: each Robolectric sandbox has its own) can be stopped. */
    private static final String STOP_NAME = "backend.standin:type=Server";
    private static BackendServer running;

    public final Store store;
    private final Map<String, Handler> exact = new HashMap<>();
    private final Map<String, Handler> prefixes = new HashMap<>();
    private HttpServer http;
    private final List<ServerSocket> fronts = new ArrayList<>();
    private ExecutorService pool;

    private BackendServer() throws IOException {
        store = new Store();
        new AccountApi(store).routes(this);
        new ContentApi(store).routes(this);
        new DictService(store).routes(this);
    }

    /** Starts the server once a JVM (a server another class loader started is stopped first). */
    public static synchronized BackendServer start() {
        if (running != null) {
            return running;
        }
        try {
            MBeanServer jmx = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName(STOP_NAME);
            if (jmx.isRegistered(name)) {
                jmx.invoke(name, "run", new Object[0], new String[0]);
            }
            BackendServer s = new BackendServer();
            s.listen();
            running = s;
            jmx.registerMBean(new StandardMBean((Runnable) BackendServer::stop, Runnable.class), name);
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (running == null) {
            return;
        }
        running.http.stop(0);
        for (ServerSocket f : running.fronts) {
            try {
                f.close();
            } catch (IOException ignored) {
            }
        }
        running.pool.shutdownNow();
        running = null;
        try {
            ManagementFactory.getPlatformMBeanServer().unregisterMBean(new ObjectName(STOP_NAME));
        } catch (Exception ignored) {
        }
    }

    /** Fresh state from the seed (users, codes, posts, word books, logs ...). */
    public void reset() {
        synchronized (store) {
            store.reset();
        }
    }

    /** The last SMS code the server made for this phone, or null. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            String[] c = store.sms.get(phone);
            return c == null ? null : c[0];
        }
    }

    /** A new login token of the account with this phone, for a test that acts as that user through the app's API. */
    public String token(String phone) {
        synchronized (store) {
            return store.login(store.byMobile(phone));
        }
    }

    /** The certification requests the app sent (its fields, "user_id", "status", "file" if a photo came), oldest first. */
    public List<Map<String, Object>> certifications() {
        synchronized (store) {
            return new ArrayList<>(store.certifications);
        }
    }

    /**
     * Makes the update check offer versionCode (update type 1 = the update screen, 0 = a toast). A forced
     * update is "force":"0", the value on which the app's update screen ends the program when refused.
     */
    public void setUpdate(int versionCode, int updateType, String title, String msg, boolean force) {
        synchronized (store) {
            store.update = Util.map("version_code", String.valueOf(versionCode), "update", updateType,
                    "title", title, "msg", msg, "url", "market://details?id=com.dravonex.med.dic", "force", force ? "0" : "1");
        }
    }

    public void clearUpdate() {
        synchronized (store) {
            store.update = null;
        }
    }

    /** The feedback the app has sent (its form fields, the user id and the time), oldest first. */
    public List<Map<String, Object>> feedback() {
        synchronized (store) {
            return new ArrayList<>(store.feedback);
        }
    }

    /** What the app reported, in order: "ad" (promotion shows and clicks) or "mr" (e信使 requests). */
    public List<Map<String, Object>> logs(String kind) {
        synchronized (store) {
            return new ArrayList<>(kind.equals("ad") ? store.adLogs : store.mrLogs);
        }
    }

    /** Adds count plain articles, older than the seed's, so the news list has more pages. */
    public void addNews(int count) {
        synchronized (store) {
            for (int i = 1; i <= count; i++) {
                store.news.add(Util.map("contentid", store.id(), "title", "资讯" + i, "description", "", "username", "医学小编",
                        "copyfrom", "医学资讯", "inputtime", 1700000000L - i, "thumb", "", "content", "<p>资讯" + i + "</p>"));
            }
        }
    }

    /** The push logs the app has sent: "kind" (delivery or open) and "data" (the decrypted JSON), oldest first. */
    public List<Map<String, Object>> pushLogs() {
        synchronized (store) {
            return new ArrayList<>(store.pushLogs);
        }
    }

    /** The query of each update check the app has made (device, push tokens ...), oldest first. */
    public List<Map<String, Object>> updateChecks() {
        synchronized (store) {
            return new ArrayList<>(store.updateChecks);
        }
    }

    void on(String hostPath, Handler h) {
        exact.put(hostPath, h);
    }

    void onPrefix(String hostPath, Handler h) {
        prefixes.put(hostPath, h);
    }

    private void listen() throws Exception {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(lo, 0), 50);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
        fronts.add(new ServerSocket(80, 50, lo));
        fronts.add(tls().getServerSocketFactory().createServerSocket(443, 50, lo));
        for (ServerSocket f : fronts) {
            pool.execute(() -> accept(f));
        }
    }

    private static SSLContext tls() throws Exception {
        String file = System.getProperty("javax.net.ssl.trustStore", "target/test-tls.p12");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void accept(ServerSocket front) {
        while (!front.isClosed()) {
            try {
                Socket c = front.accept();
                pool.execute(() -> pass(c));
            } catch (IOException | RuntimeException e) {
                return;
            }
        }
    }

    /** One request a connection: mended request line, then bytes both ways. */
    private void pass(Socket c) {
        try (c; Socket b = new Socket(InetAddress.getByName("127.0.0.1"), http.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int ch;
            while ((ch = in.read()) >= 0 && ch != '\n') {
                line.write(ch);
            }
            if (ch < 0) {
                return;
            }
            OutputStream bo = b.getOutputStream();
            bo.write(mend(line.toByteArray()));
            bo.write("Connection: close\r\n".getBytes(StandardCharsets.ISO_8859_1));
            bo.flush();
            pool.execute(() -> {
                try {
                    in.transferTo(bo);
                } catch (IOException ignored) {
                }
            });
            b.getInputStream().transferTo(c.getOutputStream());
            c.getOutputStream().flush();
        } catch (IOException ignored) {
        }
    }

    /** Percent-encodes the bytes of the request target that a URI may not hold. */
    static byte[] mend(byte[] raw) {
        String s = new String(raw, StandardCharsets.ISO_8859_1).trim();
        int a = s.indexOf(' '), z = s.lastIndexOf(' ');
        if (a > 0 && z > a) {
            String target = s.substring(a + 1, z);
            StringBuilder t = new StringBuilder();
            for (int i = 0; i < target.length(); i++) {
                char ch = target.charAt(i);
                boolean escape = ch == '%' && i + 2 < target.length()
                        && Character.digit(target.charAt(i + 1), 16) >= 0 && Character.digit(target.charAt(i + 2), 16) >= 0;
                if (ch > ' ' && ch < 127 && "\"<>\\^`{|}[]".indexOf(ch) < 0 && (ch != '%' || escape)) {
                    t.append(ch);
                } else {
                    t.append(String.format("%%%02X", (int) ch));
                }
            }
            s = s.substring(0, a + 1) + t + s.substring(z);
        }
        return (s + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
    }

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        try {
            Req r = Req.read(ex);
            Handler h = exact.get(r.host + r.path);
            String rest = null;
            if (h == null) {
                String best = null;
                for (String p : prefixes.keySet()) {
                    if ((r.host + r.path).startsWith(p) && (best == null || p.length() > best.length())) {
                        best = p;
                    }
                }
                if (best != null) {
                    h = prefixes.get(best);
                    rest = (r.host + r.path).substring(best.length());
                }
            }
            r.rest = rest;
            if (h == null) {
                out = new Raw(404, "application/json", Util.json(Util.map("err_msg", "接口不存在: " + r.host + r.path)).getBytes());
            } else {
                synchronized (store) {
                    out = h.handle(r);
                }
            }
        } catch (Exception e) {
            out = new Raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        Raw raw = out instanceof Raw ? (Raw) out
                : out instanceof String ? new Raw(200, "text/plain; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8))
                : new Raw(200, "application/json; charset=utf-8", Util.json(out).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type());
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(raw.status(), raw.body().length == 0 ? -1 : raw.body().length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(raw.body());
        }
    }
}
