// Stand-in for the app's own server, which can't be had: written for this project, state in memory.
package com.quanedex.stub.server;

import java.util.Map;

import okhttp3.Headers;

/** A request as the handlers see it. params: query parameters (signing ones removed) plus form fields. */
public final class Req {
    public final String method;
    /** Path without leading or trailing slash, e.g. "api/v1/home/navigation" or "conf". */
    public final String path;
    public final Map<String, String> params;
    public final byte[] body;
    public final String contentType;
    public final Headers headers;
    /** Session token sent as xz_access_token (query or form), or null. */
    public final String token;
    /** Account of a valid token, or null. */
    public final Account account;

    Req(String method, String path, Map<String, String> params, byte[] body, String contentType,
        Headers headers, String token, Account account) {
        this.method = method;
        this.path = path;
        this.params = params;
        this.body = body;
        this.contentType = contentType;
        this.headers = headers;
        this.token = token;
        this.account = account;
    }

    public String param(String name) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? null : v;
    }

    public String param(String name, String def) {
        String v = param(name);
        return v == null ? def : v;
    }

    public String require(String name) {
        String v = param(name);
        if (v == null) throw new ApiError(Reply.BAD_PARAM, "缺少参数 " + name);
        return v;
    }

    public int intParam(String name, int def) {
        String v = param(name);
        if (v == null) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(Reply.BAD_PARAM, "参数 " + name + " 不是整数");
        }
    }
}
