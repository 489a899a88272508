// Stand-in for the app's unreachable service (https://wxapi.quizapp.example/): a stub server for runs and tests.
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Answers the paths ItemBankApi posts to (/tk/..., /ky/..., /zy/..., /app/android/php/itembank.php,
 * /qcloudapi/getvideo.php, with the a= of the query or the form) in the JSON shapes of the app's
 * models, from its own state seeded by seed.json. It also serves the files the app downloads
 * (/files/..., with Range), the uploaded avatars (/tk/upload/...), the pictures the seed names
 * (/tkw/upload_files/...) and the article and goods pages.
 */
public final class StubServer {

    /** One endpoint: reads the request, changes the state, returns the answer to encode as JSON. */
    interface Endpoint {
        Object handle(Req r);
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
    final State state;
    private volatile CountDownLatch fileGate;

    private StubServer(int port, State state) throws IOException {
        this.state = state;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        Accounts.register(this);
        Tiku.register(this);
        News.register(this);
        Shop.register(this);
        Video.register(this);
    }

    /** Starts a server on the port (0 = a free port) with the seed data of stubs/server/seed.json. */
    public static StubServer start(int port) {
        try {
            State state = State.load();
            StubServer server = new StubServer(port, state);
            server.http.start();
            state.base = server.url();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot start: " + e.getMessage(), e);
        }
    }

    /** The base URL that replaces https://wxapi.quizapp.example/, e.g. http://127.0.0.1:8080/. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port);
        System.out.println("[stub-server] listening on " + server.url());
    }

    // ---- calls for tests ----

    /** The last SMS code sent to the phone, or null. */
    public String lastSmsCode(String phone) {
        synchronized (state) {
            return state.smsCodes.get(phone);
        }
    }

    /** The test's own payment: marks the order paid (a course order enrols, a points order adds its points). */
    public void markPaid(String orderId) {
        synchronized (state) {
            Shop.markPaid(state, orderId);
        }
    }

    /** The user's next requests are answered with code 3 (session expired) until the user logs in again. */
    public void expireSession(String username) {
        synchronized (state) {
            State.User u = state.users.get(username);
            if (u != null) {
                u.expired = true;
            }
        }
    }

    /** Sets the latest app version that itembank.php compares with. */
    public void setLatestVersion(int versionCode, String versionName, int minCode) {
        synchronized (state) {
            state.latestVersion.versioncode = versionCode;
            state.latestVersion.versionName = versionName;
            state.latestVersion.mincode = minCode;
        }
    }

    /** The user's points, or -1 for an unknown user. */
    public int score(String username) {
        synchronized (state) {
            State.User u = state.users.get(username);
            return u == null ? -1 : u.score;
        }
    }

    /** The id of the user's newest order, or null. */
    public String lastOrderId(String username) {
        synchronized (state) {
            for (int i = state.orders.size() - 1; i >= 0; i--) {
                if (state.orders.get(i).username.equals(username)) {
                    return state.orders.get(i).orderid;
                }
            }
            return null;
        }
    }

    /** Gives the question new text and a new update date, so the next sync fetches it. */
    public void updateQuestion(int id, String subject) {
        synchronized (state) {
            for (State.Question q : state.questions) {
                if (q.id == id) {
                    q.subject = subject;
                    q.update_date = State.now();
                }
            }
        }
    }

    /** Adds an article with this row type (imgtype) to the news category fid. */
    public void addNews(String fid, String title, String imgtype) {
        synchronized (state) {
            State.Article a = new State.Article();
            a.aid = String.valueOf(1000 + state.news.size());
            a.fid = fid;
            a.title = title;
            a.imgtype = imgtype;
            a.posttime = State.now();
            state.news.add(a);
        }
    }

    /** While held, files are sent up to their first 4 KiB and no further: lets a test stop a download half-way. */
    public void holdFiles(boolean hold) {
        CountDownLatch gate = fileGate;
        fileGate = hold ? new CountDownLatch(1) : null;
        if (gate != null) {
            gate.countDown();
        }
    }

    /** The bytes served at the path (e.g. "files/video/v2001/f20.mp4"), or null. */
    public byte[] fileBytes(String path) {
        synchronized (state) {
            return state.fileBytes(path);
        }
    }

    // ---- HTTP ----

    void on(String key, Endpoint endpoint) {
        endpoints.put(key, endpoint);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            if (path.startsWith("files/")) {
                byte[] data;
                synchronized (state) {
                    data = state.fileBytes(path);
                }
                sendFile(ex, data, path.endsWith(".apk") ? "application/vnd.android.package-archive" : "video/mp4");
                return;
            }
            if (path.startsWith("tkw/upload_files/")) {
                sendFile(ex, State.picture(path), "image/png");
                return;
            }
            if (path.startsWith("tk/upload/")) {
                byte[] data;
                synchronized (state) {
                    data = state.uploads.get(path.substring(3));
                }
                sendFile(ex, data, "image/jpeg");
                return;
            }
            Req r = Req.parse(ex);
            if (path.equals("news/view.php") || path.equals("shop/goods.php") || path.equals("ky/class_page.php")) {
                String html;
                synchronized (state) {
                    html = path.startsWith("news") ? News.page(state, r)
                            : path.startsWith("shop") ? Shop.page(state, r) : Video.page(state, r);
                }
                send(ex, html == null ? 404 : 200, "text/html; charset=UTF-8",
                        (html == null ? "not found" : html).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Endpoint endpoint = endpoints.get(path + "?a=" + r.a);
            if (endpoint == null) {
                endpoint = endpoints.get(path);
            }
            Object answer;
            if (endpoint == null) {
                answer = J.fail(404, "未知接口: " + path + (r.a.isEmpty() ? "" : "?a=" + r.a));
            } else {
                synchronized (state) {
                    try {
                        answer = endpoint.handle(r);
                    } catch (J.Fail f) {
                        answer = J.fail(f.code, f.getMessage());
                    }
                }
            }
            send(ex, 200, "application/json; charset=UTF-8", J.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** GET or HEAD of a file, whole or one "Range: bytes=" range. */
    private void sendFile(HttpExchange ex, byte[] data, String type) throws IOException {
        if (data == null) {
            send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        h.set("Accept-Ranges", "bytes");
        int status = 200;
        int start = 0;
        int end = data.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String spec = range.substring(6).trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    start = Math.max(0, data.length - Integer.parseInt(spec.substring(1)));
                } else {
                    start = Integer.parseInt(spec.substring(0, dash));
                    if (dash < spec.length() - 1) {
                        end = Math.min(end, Integer.parseInt(spec.substring(dash + 1)));
                    }
                }
            } catch (NumberFormatException e) {
                start = data.length;
            }
            if (start >= data.length || start > end) {
                h.set("Content-Range", "bytes */" + data.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            h.set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        }
        int length = end - start + 1;
        if ("HEAD".equals(ex.getRequestMethod())) {
            h.set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, length);
        OutputStream out = ex.getResponseBody();
        for (int at = start; at <= end; at += 4096) {
            out.write(data, at, Math.min(4096, end + 1 - at));
            CountDownLatch gate = fileGate;
            if (gate != null) {
                out.flush();
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        out.close();
    }
}
