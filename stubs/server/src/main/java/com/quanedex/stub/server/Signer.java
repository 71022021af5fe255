// Stand-in for the app's own server, which can't be had: written for this project, state in memory.
package com.quanedex.stub.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The request signature of the app's UrlInterceptor, recomputed on this side: the query parameters
 * (names as sent, values URL-decoded, empty or "null" values left out) plus s_nonse, s_st and
 * s_secretKey, sorted by name, concatenated name+value, SHA-1 in lowercase hex, then the 20 characters
 * from ((s_st % 100 / 10) + (s_st % 10)) % 10.
 */
public final class Signer {
    private Signer() {
    }

    /** Parses a raw query the way UrlInterceptor.getSignedParams does (later duplicates win). */
    public static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery == null) return params;
        int q = rawQuery.indexOf('?');
        if (q >= 0) rawQuery = rawQuery.substring(0, q);
        for (String pair : rawQuery.split("&", -1)) {
            String[] kv = pair.split("=", -1);
            if (kv.length > 1) params.put(kv[0], decode(kv[1]));
            else params.put(kv[0], "");
        }
        return params;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The s_sign for params that already hold s_nonse and s_st (any s_sign among them is ignored). */
    public static String sign(Map<String, String> params, String secretKey) {
        long st = Long.parseLong(params.get("s_st"));
        Map<String, String> used = new LinkedHashMap<>();
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            String v = e.getValue();
            if (e.getKey().equals("s_sign") || v == null || v.isEmpty() || v.equals("null")) continue;
            names.add(e.getKey());
            used.put(e.getKey(), v);
        }
        names.add("s_secretKey");
        used.put("s_secretKey", secretKey);
        Collections.sort(names);
        StringBuilder sb = new StringBuilder();
        for (String n : names) sb.append(n).append(used.get(n));
        String digest = sha1Hex(sb.toString());
        int start = (int) (((st % 100 / 10) + (st % 10)) % 10);
        return digest.substring(start, start + 20);
    }

    /** Null when the raw query carries a correct s_sign, else the reason it is refused. */
    public static String check(String rawQuery, String secretKey) {
        Map<String, String> params;
        try {
            params = parseQuery(rawQuery);
        } catch (IllegalArgumentException e) {
            return "query not decodable";
        }
        String given = params.get("s_sign");
        if (given == null || given.isEmpty()) return "missing s_sign";
        String st = params.get("s_st");
        if (st == null || !st.matches("\\d{1,18}")) return "missing or bad s_st";
        String nonse = params.get("s_nonse");
        if (nonse == null || nonse.isEmpty()) return "missing s_nonse";
        return sign(params, secretKey).equals(given) ? null : "wrong s_sign";
    }

    static String sha1Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA1").digest(s.getBytes(Reply.UTF8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
