// Stand-in for the app's own server, which can't be had: written for this project, state in memory.
package com.quanedex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;


/**
 * Endpoints of the scheme router's and web view's endpoints, sharing, WeChat's sign-in service, QR code and NFC.
 * The web pages at h5/<name> (seed-scheme.json) call the app's JS bridge (window.XiaoZhuoJSBridge.invoke);
 * a page's share count grows with each share/callback naming it (share_callback "h5:<name>").
 */
public final class SchemeHandlers {
    static final String RESOURCE = "seed-scheme.json";
    /** Codes the app's QR and NFC screens read: signed out; a guard code sent without a position. */
    public static final int QR_NEED_LOGIN = 4133201;
    public static final int QR_NEED_POSITION = 4150258;
    /** WeChat's own error codes for the OAuth call. */
    static final int WX_INVALID_CODE = 40029, WX_CODE_USED = 40163, WX_INVALID_SECRET = 40125, WX_INVALID_GRANT = 40002;

    private final State state;
    private JsonObject seed;
    /** share_callback -> number of shares reported. */
    private final Map<String, Integer> shares = new LinkedHashMap<>();
    /** Every code scanned or read from a tag: {account_id, qrcode, position_*, time}. */
    private final List<Map<String, Object>> scans = new ArrayList<>();
    private final Set<String> usedWxCodes = new HashSet<>();

    public SchemeHandlers(State state) {
        this.state = state;
    }

    public void register(Router r) {
        r.open("GET", "h5/report_sent", false, this::reportSent);
        r.open("GET", "h5", true, this::page);
        r.open("HEAD", "h5", true, this::head);
        r.open("HEAD", "qiniu", true, this::head);
        r.get("/api/v1/qrcode/get_link", false, this::qrcode);
        r.post("/api/v1/share/callback", true, this::shareCallback);
        r.post("/api/v1/feed/add_share_num", true, this::addShareNum);
        r.post("/sns/oauth2/access_token", false, this::wxAccessToken);
    }

    private synchronized JsonObject seed() throws Exception {
        if (seed != null) return seed;
        seed = Seed.load(RESOURCE, state.baseUrl);
        Seed.makeImages(state, seed.getAsJsonObject("images"));
        return seed;
    }

    // ---- web pages ----

    /** h5/<name>[/...]: the page as HTML; its bridge calls in a script, the shares it has had in the text. */
    Reply page(Req req) throws Exception {
        String name = pageName(req.path);
        JsonObject p = seed().getAsJsonObject("pages").getAsJsonObject(name);
        if (p == null) return new Reply(404, "text/html; charset=utf-8", "<html><title>404</title></html>".getBytes(Reply.UTF8));
        int shared;
        synchronized (this) {
            shared = shares.getOrDefault("h5:" + name, 0);
        }
        Account viewer = state.accountByToken(cookie(req, "xz_access_token"));
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(Seed.str(p, "title", ""))).append("</title></head><body>\n<h1>")
                .append(esc(Seed.str(p, "title", ""))).append("</h1>\n<p>").append(esc(Seed.str(p, "text", ""))).append("</p>\n");
        if (viewer != null) {
            synchronized (state) {
                h.append("<p id=\"viewer\">你好，").append(esc(viewer.nickName)).append("</p>\n");
            }
        }
        if (p.has("share")) h.append("<p id=\"shared\">已分享 ").append(shared).append(" 次</p>\n");
        if (p.has("images")) for (JsonElement i : p.getAsJsonArray("images")) h.append("<img src=\"").append(esc(i.getAsString())).append("\">\n");
        JsonArray buttons = p.has("buttons") ? p.getAsJsonArray("buttons").deepCopy() : new JsonArray();
        if (p.has("people")) for (JsonElement e : state.home.seed().getAsJsonArray("authors")) { // a button for each seed author
            JsonObject person = e.getAsJsonObject(), params = new JsonObject();
            params.addProperty("account_id", state.home.authorId(Seed.str(person, "mobile", "")));
            JsonArray a = new JsonArray();
            a.add(p.getAsJsonArray("people").get(0).getAsString() + Seed.str(person, "nick_name", ""));
            a.add(p.getAsJsonArray("people").get(1));
            a.add(params);
            buttons.add(a);
        }
        for (JsonElement b : buttons) {
            JsonArray a = b.getAsJsonArray();
            String call = invoke(p, name, a.get(1).getAsString(), a.get(2));
            if (call.contains("\"$account\"")) {
                if (viewer == null) continue;
                call = call.replace("\"$account\"", "\"" + viewer.id + "\"");
            }
            for (Map.Entry<String, String> q : req.params.entrySet()) call = call.replace("{" + q.getKey() + "}", q.getValue());
            if (call.matches("(?s).*\\{[a-z_]+}.*")) continue; // a value the page's address does not carry
            h.append("<button onclick=\"").append(esc(call)).append("\">")
                    .append(esc(a.get(0).getAsString())).append("</button>\n");
        }
        h.append("<script>\ndocument.addEventListener('XiaoZhuoJSBridgeReady', function () {\n");
        if (p.has("ready")) for (JsonElement c : p.getAsJsonArray("ready")) {
            JsonArray a = c.getAsJsonArray();
            h.append("  ").append(invoke(p, name, a.get(0).getAsString(), a.get(1))).append(";\n");
        }
        h.append("});\n</script>\n</body></html>\n");
        return Reply.bytes("text/html; charset=utf-8", h.toString().getBytes(Reply.UTF8));
    }

    /**
     * h5/report_sent?target_account_id=…&report_type=…: the signed-in viewer's report of that user,
     * kept with the other reports (report/create, target_type 4: a user), and the page that says so.
     */
    Reply reportSent(Req req) throws Exception {
        Account viewer = state.accountByToken(cookie(req, "xz_access_token"));
        if (viewer == null) return Reply.error(Reply.NEED_LOGIN, "请先登录");
        Map<String, String> report = new LinkedHashMap<>();
        report.put("report_type", req.require("report_type"));
        report.put("target_type", "4");
        report.put("target_id", req.require("target_account_id"));
        state.posts.report(new Req("POST", "api/v1/report/create", report, new byte[0], null, req.headers, null, viewer));
        return page(req);
    }

    /**
     * window.XiaoZhuoJSBridge.invoke('name', {...}), with "$share" replaced by the page's share info and
     * "$card" by the share info with its orange card (share_card_type 3).
     */
    private static String invoke(JsonObject page, String name, String bridge, JsonElement params) {
        JsonObject o = params.getAsJsonObject().deepCopy();
        for (Map.Entry<String, JsonElement> e : params.getAsJsonObject().entrySet()) {
            String v = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : "";
            if (v.equals("$share") || v.equals("$card")) {
                JsonObject share = page.getAsJsonObject("share").deepCopy();
                share.addProperty("share_callback", "h5:" + name);
                if (v.equals("$card")) {
                    share.addProperty("share_card_type", "3");
                    share.add("share_card_orange", page.get("share_card"));
                }
                o.add(e.getKey(), share);
            }
        }
        return "window.XiaoZhuoJSBridge.invoke('" + bridge + "', " + Reply.GSON.toJson(o) + ")";
    }

    /** A cookie the web view sent (the app gives the pages the session as xz_access_token), or null. */
    private static String cookie(Req req, String name) {
        String all = req.headers == null ? null : req.headers.get("Cookie");
        if (all != null) for (String c : all.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name) && !kv[1].isEmpty()) return kv[1];
        }
        return null;
    }

    /** The page of a path h5/<name>[/...] */
    private static String pageName(String path) {
        String rest = path.substring(3);
        return rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** HEAD of a page or a stored file: its type, no body (the web view's URL-type cache asks this). */
    Reply head(Req req) throws Exception {
        if (req.path.startsWith("h5/")) {
            boolean known = seed().getAsJsonObject("pages").has(pageName(req.path));
            return new Reply(known ? 200 : 404, "text/html; charset=utf-8", new byte[0]);
        }
        seed();
        State.StoredFile f = state.file(Signer.decode(req.path.substring(6).replace("+", "%2B")));
        return f == null ? new Reply(404, "application/json", new byte[0]) : new Reply(200, f.contentType, new byte[0]);
    }

    // ---- QR codes and NFC tags ----

    /**
     * QrcodeBean {data: {action_type, link_value, image_url, msg}}: what a scanned code (or an NFC tag's
     * code) does. Signed out: 4133201. A guard code opens its door only with the scanner's position
     * (else 4150258) and counts the visits. Every accepted scan is stored.
     */
    Reply qrcode(Req req) throws Exception {
        if (req.account == null) return Reply.error(QR_NEED_LOGIN, "请先登录");
        String code = req.require("qrcode");
        JsonObject c = seed().getAsJsonObject("qrcodes").getAsJsonObject(code);
        if (c == null) return Reply.error(Reply.BAD_PARAM, "无法识别该二维码");
        Map<String, Object> scan = Reply.obj("account_id", req.account.id, "qrcode", code, "time", state.now() / 1000);
        String msg = Seed.str(c, "msg", "");
        if (c.has("position")) {
            String lon = req.param("position_longitude"), lat = req.param("position_latitude");
            if (lon == null || lat == null) return Reply.error(QR_NEED_POSITION, "请开启定位后再试");
            scan.put("position_name", req.param("position_name", ""));
            scan.put("position_address", req.param("position_address", ""));
            scan.put("position_longitude", lon);
            scan.put("position_latitude", lat);
        }
        synchronized (this) {
            scans.add(scan);
            if (c.has("position")) {
                int visits = 0;
                for (Map<String, Object> s : scans) if (code.equals(s.get("qrcode")) && req.account.id == (Long) s.get("account_id")) visits++;
                msg = msg + "（第" + visits + "次）";
            }
        }
        return Reply.ok(Reply.obj("action_type", Seed.num(c, "action_type", 1), "link_value", Seed.str(c, "link_value", ""),
                "image_url", Seed.str(c, "image_url", ""), "msg", msg));
    }

    // ---- shares ----

    /** ResponseBean<Any>: a share made through WeChat; message is what the app shows. */
    Reply shareCallback(Req req) throws Exception {
        String callback = req.require("share_callback");
        if (callback.startsWith("h5:") && !seed().getAsJsonObject("pages").has(callback.substring(3))) {
            throw new ApiError(Reply.BAD_PARAM, "分享内容不存在");
        }
        int n;
        synchronized (this) {
            n = shares.getOrDefault(callback, 0) + 1;
            shares.put(callback, n);
        }
        return Reply.envelope(200, Reply.OK, "分享成功，已分享" + n + "次", null);
    }

    /** ResponseBean<ShareResult {result}>: one more share of a post. */
    Reply addShareNum(Req req) {
        String id = req.require("id");
        int n = state.addFeedShare(id);
        return Reply.ok(Reply.obj("result", "分享成功，已被分享" + n + "次"));
    }

    // ---- WeChat sign-in (a sign-in service: plain stand-in) ----

    /**
     * WXTokenBean, WeChat's plain JSON (no envelope): a code from WeChat's authorization
     * (State.issueWxCode), used once, gives an access token for the WeChat user it was issued for
     * (openid, unionid derived from that user: the same from one code to the next). Errors are
     * WeChat's {errcode, errmsg}.
     */
    Reply wxAccessToken(Req req) throws Exception {
        String appid = req.param("appid"), secret = req.param("secret"), code = req.param("code");
        if (!"authorization_code".equals(req.param("grant_type"))) return wxError(WX_INVALID_GRANT, "invalid grant_type");
        if (appid == null || secret == null) return wxError(WX_INVALID_SECRET, "invalid appsecret");
        String user = state.wxCodeUser(code);
        if (user == null) return wxError(WX_INVALID_CODE, "invalid code");
        synchronized (this) {
            if (!usedWxCodes.add(code)) return wxError(WX_CODE_USED, "code been used");
        }
        String openid = "o" + sha1Hex("openid:" + appid + ":" + user).substring(0, 27);
        String unionid = "u" + sha1Hex("unionid:" + user).substring(0, 27);
        String token = state.randomHex(24);
        state.addWxUser(token, openid, unionid);
        return Reply.json(200, Reply.obj("access_token", token, "expires_in", Seed.num(seed().getAsJsonObject("wechat"), "expires_in", 7200),
                "refresh_token", state.randomHex(24), "openid", openid, "scope", "snsapi_userinfo", "unionid", unionid));
    }

    private static Reply wxError(int code, String msg) {
        return Reply.json(200, Reply.obj("errcode", code, "errmsg", msg));
    }

    static String sha1Hex(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(Reply.UTF8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
