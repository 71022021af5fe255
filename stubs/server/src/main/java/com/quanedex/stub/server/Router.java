// Stand-in for the app's own server, which can't be had: written for this project, state in memory.
package com.quanedex.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

/**
 * Maps METHOD + path to handlers. All hosts (v, vp, im, m, wx) share one base URL, so routing is by
 * path alone. Signed routes need a correct s_sign (else HTTP 403); routes marked auth need a valid
 * xz_access_token (else error_code 4161107). Open routes (file store) skip signing.
 */
public final class Router {
    private static final class Route {
        final String method, path;
        final boolean auth, open, prefix;
        final Handler handler;

        Route(String method, String path, boolean auth, boolean open, boolean prefix, Handler handler) {
            this.method = method;
            this.path = path;
            this.auth = auth;
            this.open = open;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private final State state;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final List<Route> openRoutes = new ArrayList<>();

    public Router(State state) {
        this.state = state;
    }

    /** A signed route; auth = a signed-in account is required. */
    public synchronized void add(String method, String path, boolean auth, Handler h) {
        routes.put(method + " " + trim(path), new Route(method, trim(path), auth, false, false, h));
    }

    /** Has a route answer with h, under the same rules; returns the handler it had. */
    public synchronized Handler replace(String method, String path, Handler h) {
        Route r = find(method, trim(path));
        Route next = new Route(r.method, r.path, r.auth, r.open, r.prefix, h);
        if (r.open) openRoutes.set(openRoutes.indexOf(r), next);
        else routes.put(method + " " + r.path, next);
        return r.handler;
    }

    public void get(String path, boolean auth, Handler h) {
        add("GET", path, auth, h);
    }

    public void post(String path, boolean auth, Handler h) {
        add("POST", path, auth, h);
    }

    /** An unsigned route, matching path exactly or (prefix) every path under path + "/". */
    public synchronized void open(String method, String path, boolean prefix, Handler h) {
        openRoutes.add(new Route(method, trim(path), false, true, prefix, h));
    }

    public synchronized List<String> describe() {
        List<String> out = new ArrayList<>();
        for (Route r : routes.values()) out.add(r.method + " /" + r.path + (r.auth ? "  (signed, sign-in)" : "  (signed)"));
        for (Route r : openRoutes) out.add(r.method + " /" + r.path + (r.prefix ? "/*" : "") + "  (unsigned)");
        return out;
    }

    static String trim(String p) {
        int a = 0, b = p.length();
        while (a < b && p.charAt(a) == '/') a++;
        while (b > a && p.charAt(b - 1) == '/') b--;
        return p.substring(a, b);
    }

    /** rawPath: path and raw query as received, e.g. "/conf?s_nonse=1&s_st=2&s_sign=x". */
    public Reply dispatch(String method, String rawPath, byte[] body, String contentType, Headers headers) {
        int q = rawPath.indexOf('?');
        String path = trim(q < 0 ? rawPath : rawPath.substring(0, q));
        if (path.startsWith("xz/")) path = trim(path.substring(3)); // a custom host of DomainActivity: <host>/xz
        String rawQuery = q < 0 ? null : rawPath.substring(q + 1);
        Route route = find(method, path);
        if (route == null || !route.open) {
            String why = Signer.check(rawQuery, state.secretKey);
            if (why != null) {
                System.out.println("[stub-server] refused " + method + " /" + path + ": " + why);
                return Reply.envelope(403, 403, "signature refused: " + why, null);
            }
        }
        if (route == null) {
            boolean otherMethod = false;
            synchronized (this) {
                for (Route r : routes.values()) otherMethod |= r.path.equals(path);
            }
            System.out.println("[stub-server] no handler for " + method + " /" + path);
            return otherMethod ? Reply.envelope(405, 405, "method not allowed: " + method + " /" + path, null)
                    : Reply.envelope(404, 404, "not served by the stand-in: /" + path, null);
        }
        Map<String, String> params = new LinkedHashMap<>();
        try {
            params.putAll(Signer.parseQuery(rawQuery));
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(Signer.parseQuery(new String(body, Reply.UTF8)));
            }
        } catch (IllegalArgumentException e) {
            return Reply.error(Reply.BAD_PARAM, "参数无法解码");
        }
        params.remove("s_nonse");
        params.remove("s_st");
        params.remove("s_sign");
        params.remove("");
        String token = params.get("xz_access_token");
        if (token != null && (token.isEmpty() || token.equals("null"))) token = null;
        Account account = state.accountByToken(token);
        if (route.auth && account == null) {
            return Reply.error(Reply.NEED_LOGIN, token == null ? "请先登录" : "登录已失效，请重新登录");
        }
        try {
            Reply r = route.handler.handle(new Req(method, path, params, body, contentType, headers, token, account));
            return r != null ? r : Reply.ok(null);
        } catch (ApiError e) {
            return Reply.error(e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return Reply.envelope(500, 500, "stand-in failure: " + e, null);
        }
    }

    private synchronized Route find(String method, String path) {
        for (Route r : openRoutes) {
            if (!r.method.equals(method)) continue;
            if (r.path.equals(path) || (r.prefix && path.startsWith(r.path + "/"))) return r;
        }
        return routes.get(method + " " + path);
    }
}
