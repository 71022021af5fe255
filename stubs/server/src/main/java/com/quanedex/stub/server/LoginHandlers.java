// Stand-in for the app's own server, which can't be had: written for this project, state in memory.
package com.quanedex.stub.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in by phone number and SMS code (ui/login/LoginApi.kt). The SMS sender is a plain stand-in:
 * it prints "SMS to <phone>: <code>". The session token (LoginData.xz_access_token) is what the app
 * then sends as the xz_access_token parameter. Sign-in with WeChat: a WeChat access token of
 * /sns/oauth2/access_token (SchemeHandlers, state.wxUser) signs in the account its unionid is bound
 * to, or binds it to a mobile number proven by an SMS code. The sign-in policy is state.gates'.
 */
public final class LoginHandlers {
    /** Codes of the sign-in screens: bind a mobile first; bind a WeChat first; the mobile has another
     *  WeChat; the WeChat has another mobile; the WeChat authorization is not (or no longer) valid. */
    static final int WX_NEED_MOBILE = 4161001, NEED_WECHAT = 4161007, MOBILE_HAS_WECHAT = 4161002,
            WECHAT_HAS_MOBILE = 4161008, WX_AUTH_INVALID = 4161009;
    private final State state;
    /** WeChat unionid -> id of the account it is bound to (Account.extra "wx_unionid" the other way). */
    private final Map<String, Long> wechat = new HashMap<>();

    public LoginHandlers(State state) {
        this.state = state;
    }

    public void register(Router r) {
        r.get("/api/v1/sms/verify_code", false, this::sendCode);
        r.post("/api/v1/account/mobile_login", false, this::mobileLogin);
        r.get("/api/v1/session/isLogin", true, this::loginInformation);
        r.post("/api/v1/account/login3rd", false, this::wxLogin);
        r.post("/api/v1/account/wechat_mobile_bind_login", false, this::wxBindLogin);
    }

    static String mobile(Req req) {
        String m = req.require("mobile").replaceAll("\\s", "");
        if (!m.matches("1\\d{10}")) throw new ApiError(Reply.BAD_PARAM, "请输入正确的手机号");
        return m;
    }

    /**
     * SendCodeBean {data: {ttl, mobile}}. A new random code (SendCodeActivity waits for 6 digits);
     * asked again within ttl seconds, the code stands and the answer is 4161805 with the seconds left
     * (both login screens treat 4161805 like success and restart their countdown). A number the
     * sign-in policy refuses gets no code (AccountHandlers.signInRefusal).
     */
    Reply sendCode(Req req) {
        String mobile = mobile(req);
        Reply refused = state.gates.signInRefusal(mobile);
        if (refused != null) return refused;
        JsonObject c = state.seed.getAsJsonObject("sms");
        int ttl = Seed.num(c, "ttl", 60);
        synchronized (state) {
            State.SmsCode old = state.smsCode(mobile);
            long now = state.now();
            if (old != null && old.expiresAt > now && now - old.sentAt < old.ttl * 1000L) {
                int left = (int) Math.max(1, (old.ttl * 1000L - (now - old.sentAt) + 999) / 1000);
                return Reply.envelope(200, Reply.SMS_ALREADY_SENT, "验证码已发送，请稍后再试",
                        Reply.obj("ttl", String.valueOf(left), "mobile", mobile));
            }
            State.SmsCode code = state.newSmsCode(mobile, Seed.num(c, "length", 6), ttl, Seed.num(c, "valid_seconds", 600));
            System.out.println("SMS to " + mobile + ": " + code.code);
        }
        return Reply.ok(Reply.obj("ttl", String.valueOf(ttl), "mobile", mobile));
    }

    /**
     * LoginBean {data: {xz_access_token, account_id, mobile}}; a wrong or stale code answers 4161803;
     * when the policy wants a bound WeChat and the number has none, 4161007 (the code stays valid for
     * the binding that follows).
     */
    Reply mobileLogin(Req req) {
        String mobile = mobile(req);
        String code = req.require("verifycode");
        Reply refused = state.gates.signInRefusal(mobile);
        if (refused != null) return refused;
        String why = codeProblem(mobile, code);
        if (why != null) return Reply.error(Reply.SMS_WRONG, why);
        if (state.gates.needsWechat(state.accountByMobile(mobile))) return Reply.error(NEED_WECHAT, state.gates.message("wechat_required"));
        state.useSmsCode(mobile, code);
        return session(state.findOrCreateAccount(mobile, avatar()));
    }

    private String avatar() {
        return state.fileUrl(Seed.str(state.seed, "default_avatar", ""));
    }

    private Reply session(Account a) {
        String token = state.issueToken(a);
        return Reply.ok(Reply.obj("xz_access_token", token, "account_id", String.valueOf(a.id), "mobile", a.mobile));
    }

    /** What is wrong with an SMS code, without using it up: null when right. */
    private String codeProblem(String mobile, String code) {
        State.SmsCode c = state.smsCode(mobile);
        if (c == null || c.expiresAt < state.now()) return "验证码已失效，请重新获取";
        return c.code.equals(code) ? null : "验证码错误";
    }

    /** The unionid of the request's WeChat access token, which must be one WeChat issued for that unionid. */
    private String unionid(Req req) {
        String[] wx = state.wxUser(req.param("wx_access_token"));
        if (wx == null || !wx[1].equals(req.param("unionid"))) throw new ApiError(WX_AUTH_INVALID, state.gates.message("wechat_auth_invalid"));
        return wx[1];
    }

    /** LoginBean: the account bound to the WeChat, or 4161001 (bind a mobile number first). */
    Reply wxLogin(Req req) {
        String unionid = unionid(req);
        Account a;
        synchronized (state) {
            Long id = wechat.get(unionid);
            a = id == null ? null : state.account(id);
        }
        if (a == null) return Reply.error(WX_NEED_MOBILE, state.gates.message("wechat_need_mobile"));
        Reply refused = state.gates.signInRefusal(a.mobile);
        return refused != null ? refused : session(a);
    }

    /**
     * LoginBean: binds the WeChat to the number's account (made when new) and signs it in. Refused
     * with 4161008 when the WeChat is bound to another number, 4161002 when the number has another
     * WeChat (the code stays valid: the screens offer to go on with the WeChat or the code alone).
     */
    Reply wxBindLogin(Req req) {
        String unionid = unionid(req);
        String mobile = mobile(req);
        String code = req.require("verifycode");
        Reply refused = state.gates.signInRefusal(mobile);
        if (refused != null) return refused;
        String why = codeProblem(mobile, code);
        if (why != null) return Reply.error(Reply.SMS_WRONG, why);
        Account a;
        synchronized (state) {
            Long bound = wechat.get(unionid);
            Account byMobile = state.accountByMobile(mobile);
            if (bound != null && (byMobile == null || byMobile.id != bound)) {
                return Reply.error(WECHAT_HAS_MOBILE, state.gates.message("wechat_bound_other_mobile"));
            }
            Object had = byMobile == null ? null : byMobile.extra.get("wx_unionid");
            if (had != null && !had.equals(unionid)) return Reply.error(MOBILE_HAS_WECHAT, state.gates.message("mobile_bound_other_wechat"));
            state.useSmsCode(mobile, code);
            a = state.findOrCreateAccount(mobile, avatar());
            a.bindWechat = "1";
            a.extra.put("wx_unionid", unionid);
            wechat.put(unionid, a.id);
        }
        return session(a);
    }

    /** LoginInformationBean (LoginInfoData; account_id is a number there). */
    Reply loginInformation(Req req) {
        Account a = req.account;
        synchronized (state) {
            return Reply.ok(Reply.obj("account_id", a.id, "account_type", a.accountType, "avatar", a.avatar,
                    "bind_wechat", a.bindWechat, "birthday", a.birthday, "company", a.company,
                    "hometown", a.hometown, "job", a.job, "member_status", AccountHandlers.isMember(state, a) ? "1" : "0",
                    "mobile", a.mobile, "nick_name", a.nickName));
        }
    }
}
