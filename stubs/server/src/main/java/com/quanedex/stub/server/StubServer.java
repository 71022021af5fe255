// Stand-in for the app's own server, which can't be had: written for this project, state in memory.
package com.quanedex.stub.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The stand-in server on loopback: one MockWebServer whose dispatcher routes every host of the app
 * (v, vp, im, m, wx share one base URL) by path, upgrades /ws/<token> to the app's socket and serves
 * the Qiniu-style file store under /qiniu/. Areas of the app add handler classes in the constructor.
 */
public final class StubServer {
    private static final Logger MWS_LOG = Logger.getLogger(MockWebServer.class.getName());

    private final State state;
    private final Router router;
    private final Sockets sockets;
    private final ImHandlers im;
    private MockWebServer server;
    private String base;

    public StubServer(String secretKey) {
        state = new State(secretKey);
        router = new Router(state);
        sockets = new Sockets(state);
        state.sockets = sockets;
        im = new ImHandlers(state);
        new StartHandlers(state).register(router);
        new LoginHandlers(state).register(router);
        im.register(router);
        new UploadHandler(state).register(router);
        new SchemeHandlers(state).register(router);
        new AccountHandlers(state).register(router);
        new HomeHandlers(state).register(router);
        new PostHandlers(state).register(router);
        new MessageHandlers(state).register(router);
        new MineHandlers(state).register(router);
        new ShopHandlers(state).register(router);
    }

    /** Starts on 127.0.0.1 at port (0: any free port). */
    public void start(int port) throws IOException {
        MWS_LOG.setLevel(Level.WARNING);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return StubServer.this.dispatch(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
        base = "http://127.0.0.1:" + server.getPort() + "/";
        state.baseUrl = base;
        try {
            state.seed = Seed.load(base);
        } catch (Exception e) {
            server.shutdown();
            throw new IOException("seed catalogue not loaded", e);
        }
        Seed.makeImages(state);
        sockets.startPings(Seed.num(state.seed.getAsJsonObject("im_conf").getAsJsonObject("ws"), "interval", 10000));
    }

    private MockResponse dispatch(RecordedRequest rr) {
        try {
            server.takeRequest(0, TimeUnit.MILLISECONDS); // MockWebServer queues every request; keep it empty
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        String path = rr.getPath() == null ? "/" : rr.getPath();
        if ("websocket".equalsIgnoreCase(rr.getHeader("Upgrade"))) {
            return new MockResponse().withWebSocketUpgrade(sockets.listener(socketToken(path)));
        }
        byte[] body = rr.getBody() == null ? new byte[0] : rr.getBody().readByteArray();
        Reply r = router.dispatch(rr.getMethod(), path, body, rr.getHeader("Content-Type"), rr.getHeaders());
        return new MockResponse().setResponseCode(r.status)
                .setHeader("Content-Type", r.contentType)
                .setBody(new okio.Buffer().write(r.body));
    }

    /** The token of a socket URL: wsUrl() + token, or (the app's server switch form) ?xz_access_token=. */
    static String socketToken(String path) {
        HttpUrl url = HttpUrl.parse("http://127.0.0.1" + path);
        if (url == null) return null;
        String q = url.queryParameter("xz_access_token");
        if (q != null && !q.isEmpty()) return q;
        List<String> seg = url.pathSegments();
        return seg.size() >= 2 && seg.get(0).equals("ws") && !seg.get(1).isEmpty() ? seg.get(1) : null;
    }

    public String baseUrl() {
        return base;
    }

    public String wsUrl() {
        return "ws://127.0.0.1:" + server.getPort() + "/ws/";
    }

    public String uploadUrl() {
        return base + "qiniu/";
    }

    public void shutdown() {
        sockets.shutdown();
        try {
            if (server != null) server.shutdown();
        } catch (IOException ignored) {
        }
    }

    /** The last SMS code sent to phone and not yet used, or null. */
    public String lastSmsCode(String phone) {
        State.SmsCode c = state.smsCode(phone);
        return c == null ? null : c.code;
    }

    /** A WeChat sign-in code for the WeChat user wxUser, as WeChat hands one to the app on each sign-in. */
    public String wxCode(String wxUser) {
        return state.issueWxCode(wxUser);
    }

    /** Pushes a socket event (unread_msg, friend_apply, topic_discuss, kick_out…) to a user's token; returns its id. */
    public String push(String token, String event, Object data) {
        return sockets.push(token, event, data);
    }

    /** Message ids the client of this token acknowledged ({id}). */
    public List<String> acknowledged(String token) {
        return sockets.acknowledged(token);
    }

    /** A Qiniu-shaped upload token accepted by the upload endpoint for an hour. */
    public String uploadToken() {
        return UploadHandler.issueToken(state, "stub-bucket", 3600);
    }

    public State state() {
        return state;
    }

    public Router router() {
        return router;
    }

    public Sockets sockets() {
        return sockets;
    }

    public ImHandlers im() {
        return im;
    }

    /** args[0]: the app's settings file (default src/main/assets/config.properties): secret_key and host.v's port. */
    public static void main(String[] args) throws Exception {
        String file = args.length > 0 ? args[0] : "src/main/assets/config.properties";
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        }
        int port = new java.net.URI(p.getProperty("host.v", "http://127.0.0.1:18080/").trim()).getPort();
        final StubServer s = new StubServer(p.getProperty("secret_key", ""));
        s.start(port < 0 ? 80 : port);
        final CountDownLatch done = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            s.shutdown();
            done.countDown();
        }));
        System.out.println("[stub-server] stand-in for the app's own server (in-memory state)");
        System.out.println("[stub-server] hosts v, vp, im, m, wx: " + s.baseUrl());
        System.out.println("[stub-server] socket: " + s.wsUrl() + "<token>");
        System.out.println("[stub-server] uploads: " + s.uploadUrl() + " (GET " + s.uploadUrl() + "<key>)");
        for (String r : s.router.describe()) System.out.println("[stub-server]   " + r);
        done.await();
    }
}
