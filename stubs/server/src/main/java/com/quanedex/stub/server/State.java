// Stand-in for the app's own server, which can't be had: written for this project, state in memory.
package com.quanedex.stub.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Everything the stand-in remembers: accounts, sessions, SMS codes, stored files, reports. */
public final class State {
    public final String secretKey;
    public final SecureRandom random = new SecureRandom();
    /** Seed catalogue, with {base} already replaced. Read-only. */
    public JsonObject seed;
    public String baseUrl;
    public Sockets sockets;

    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Long> accountByMobile = new HashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private long nextAccountId = 100001;
    private final Map<String, SmsCode> sms = new HashMap<>();
    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    private final Map<String, Long> uploadTokens = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> alertReports = new ArrayList<>();

    public State(String secretKey) {
        this.secretKey = secretKey;
    }

    public long now() {
        return System.currentTimeMillis();
    }

    // ---- accounts and sessions ----

    public synchronized Account account(long id) {
        return accounts.get(id);
    }

    public synchronized Account accountByMobile(String mobile) {
        Long id = accountByMobile.get(mobile);
        return id == null ? null : accounts.get(id);
    }

    /** The account of a session token, or null when unknown or revoked. */
    public synchronized Account accountByToken(String token) {
        if (token == null) return null;
        Long id = sessions.get(token);
        return id == null ? null : accounts.get(id);
    }

    public synchronized Account findOrCreateAccount(String mobile, String defaultAvatar) {
        Account a = accountByMobile(mobile);
        if (a != null) return a;
        a = new Account(nextAccountId++, accounts.size() + 1, mobile, now());
        a.nickName = "小着用户" + mobile.substring(Math.max(0, mobile.length() - 4));
        a.avatar = defaultAvatar;
        accounts.put(a.id, a);
        accountByMobile.put(mobile, a.id);
        return a;
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    public synchronized String issueToken(Account a) {
        String token = randomHex(16);
        sessions.put(token, a.id);
        return token;
    }

    public synchronized void revokeToken(String token) {
        sessions.remove(token);
    }

    public synchronized List<String> tokensOf(long accountId) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Long> e : sessions.entrySet()) if (e.getValue() == accountId) out.add(e.getKey());
        return out;
    }

    // ---- SMS codes ----

    public static final class SmsCode {
        public final String code;
        public final long sentAt;
        /** Seconds before another code may be sent. */
        public final int ttl;
        public final long expiresAt;

        SmsCode(String code, long sentAt, int ttl, long expiresAt) {
            this.code = code;
            this.sentAt = sentAt;
            this.ttl = ttl;
            this.expiresAt = expiresAt;
        }
    }

    public synchronized SmsCode smsCode(String mobile) {
        return sms.get(mobile);
    }

    public synchronized SmsCode newSmsCode(String mobile, int length, int ttl, int validSeconds) {
        long t = now();
        SmsCode c = new SmsCode(randomDigits(length), t, ttl, t + validSeconds * 1000L);
        sms.put(mobile, c);
        return c;
    }

    /** Checks and, when right, uses up the code: null when accepted, else why not. */
    public synchronized String useSmsCode(String mobile, String code) {
        SmsCode c = sms.get(mobile);
        if (c == null || c.expiresAt < now()) return "验证码已失效，请重新获取";
        if (!c.code.equals(code)) return "验证码错误";
        sms.remove(mobile);
        return null;
    }

    // ---- stored files (Qiniu stand-in) ----

    public static final class StoredFile {
        public final String key;
        public final byte[] bytes;
        public final String contentType;
        public final String hash;
        public final long putTime;

        StoredFile(String key, byte[] bytes, String contentType, String hash, long putTime) {
            this.key = key;
            this.bytes = bytes;
            this.contentType = contentType;
            this.hash = hash;
            this.putTime = putTime;
        }
    }

    public StoredFile file(String key) {
        return files.get(key);
    }

    public StoredFile putFile(String key, byte[] bytes, String contentType, String hash) {
        StoredFile f = new StoredFile(key, bytes, contentType, hash, now());
        files.put(key, f);
        return f;
    }

    /** URL at which a stored file is served. */
    public String fileUrl(String key) {
        return baseUrl + "qiniu/" + key;
    }

    public void addUploadToken(String token, long deadlineSeconds) {
        uploadTokens.put(token, deadlineSeconds);
    }

    public boolean uploadTokenValid(String token) {
        Long deadline = token == null ? null : uploadTokens.get(token);
        return deadline != null && deadline * 1000 >= now();
    }

    // ---- what several areas read and write: follows, likes, comments (ids as strings) ----

    private final Map<String, java.util.Set<String>> follows = new HashMap<>();
    private final Map<String, java.util.Set<String>> likes = new HashMap<>();
    private final List<Map<String, Object>> comments = new ArrayList<>();
    private long nextCommentId = 1;

    public synchronized boolean follows(String follower, String target) {
        return follows.containsKey(follower) && follows.get(follower).contains(target);
    }

    public synchronized void setFollow(String follower, String target, boolean on) {
        if (on) follows.computeIfAbsent(follower, k -> new java.util.LinkedHashSet<>()).add(target);
        else if (follows.containsKey(follower)) follows.get(follower).remove(target);
    }

    /** "type:target" liked by these account ids. */
    public synchronized boolean liked(String type, String target, String account) {
        java.util.Set<String> s = likes.get(type + ":" + target);
        return s != null && s.contains(account);
    }

    public synchronized void setLike(String type, String target, String account, boolean on) {
        if (on) likes.computeIfAbsent(type + ":" + target, k -> new java.util.LinkedHashSet<>()).add(account);
        else if (likes.containsKey(type + ":" + target)) likes.get(type + ":" + target).remove(account);
    }

    public synchronized int likeCount(String type, String target) {
        java.util.Set<String> s = likes.get(type + ":" + target);
        return s == null ? 0 : s.size();
    }

    /** Stores a comment {comment_type, relation_id, account_id, content, reply_id ("0": none), to_reply_id}; adds id and ctime (ms). */
    public synchronized Map<String, Object> addComment(Map<String, Object> c) {
        c.put("id", String.valueOf(nextCommentId++));
        c.put("ctime", now());
        comments.add(c);
        return c;
    }

    /** Every comment, oldest first. */
    public synchronized List<Map<String, Object>> comments() {
        return new ArrayList<>(comments);
    }

    public synchronized boolean removeComment(String id) {
        return comments.removeIf(c -> id.equals(c.get("id")));
    }

    private final List<Map<String, Object>> hiFives = new ArrayList<>();

    /** Stores a hi-five {from, to (account ids), hi_type}; adds id, ctime (ms) and handled=false. */
    public synchronized Map<String, Object> addHiFive(Map<String, Object> h) {
        h.put("id", String.valueOf(hiFives.size() + 1));
        h.put("ctime", now());
        h.put("handled", false);
        hiFives.add(h);
        return h;
    }

    /** Every hi-five, oldest first (the maps themselves: change them under this lock). */
    public synchronized List<Map<String, Object>> hiFives() {
        return new ArrayList<>(hiFives);
    }

    // ---- chat, friends and homepage visits: the im host (chat: im.post for hi-fives, gifts, notes),
    // MessageHandlers (friends, push) and the visits that a homepage view adds ----

    public ImHandlers im;
    public MessageHandlers messages;
    /** Home, discovery and topics (HomeHandlers): its seed authors by mobile. */
    public HomeHandlers home;
    /** Posts, coins and media of the posts area (PostHandlers). */
    public PostHandlers posts;
    /** Profiles, wallets, gifts and orders of the mine area (MineHandlers). */
    public MineHandlers mine;
    /** Sign-in policy and the membership gates of DialogActivity's codes (AccountHandlers). */
    public AccountHandlers gates;
    private final List<Map<String, Object>> visits = new ArrayList<>();

    /** Stores a visit of host's homepage by visitor (account ids); adds ctime (ms) and seen=false. */
    public synchronized void addVisit(long visitor, long host) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("visitor", visitor);
        v.put("host", host);
        v.put("ctime", now());
        v.put("seen", false);
        visits.add(v);
    }

    /** Every visit, oldest first (the maps themselves: change them under this lock). */
    public synchronized List<Map<String, Object>> visits() {
        return new ArrayList<>(visits);
    }

    // ---- reports ----

    public synchronized void addAlertReport(Map<String, Object> report) {
        alertReports.add(report);
    }

    public synchronized List<Map<String, Object>> alertReports() {
        return Collections.unmodifiableList(new ArrayList<>(alertReports));
    }

    // ---- post shares and WeChat sign-in (SchemeHandlers), read by other areas ----

    private final Map<String, Integer> feedShares = new HashMap<>();
    private final Map<String, String[]> wxUsers = new HashMap<>();
    private final Map<String, String> wxCodes = new HashMap<>();

    /** Times a post was shared through WeChat (feed/add_share_num). */
    public synchronized int feedShares(String feedId) {
        Integer n = feedShares.get(feedId);
        return n == null ? 0 : n;
    }

    public synchronized int addFeedShare(String feedId) {
        int n = feedShares(feedId) + 1;
        feedShares.put(feedId, n);
        return n;
    }

    /** {openid, unionid} of a WeChat access token issued by /sns/oauth2/access_token, or null. */
    public synchronized String[] wxUser(String accessToken) {
        return accessToken == null ? null : wxUsers.get(accessToken);
    }

    public synchronized void addWxUser(String accessToken, String openid, String unionid) {
        wxUsers.put(accessToken, new String[]{openid, unionid});
    }

    /** A new sign-in code for a WeChat user, as WeChat's authorization issues one to the app. */
    public synchronized String issueWxCode(String wxUser) {
        String code = randomHex(16);
        wxCodes.put(code, wxUser);
        return code;
    }

    /** The WeChat user a sign-in code was issued for, or null. */
    public synchronized String wxCodeUser(String code) {
        return code == null ? null : wxCodes.get(code);
    }

    // ---- helpers ----

    public String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append((char) ('0' + random.nextInt(10)));
        return sb.toString();
    }

    public String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
