// Stand-in for the app's own server, which can't be had: written for this project, state in memory.
package com.quanedex.stub.server;

import com.google.gson.JsonObject;

/**
 * Sign-in by phone number and SMS code (ui/login/LoginApi.kt). The SMS sender is a plain stand-in:
 * it prints "SMS to <phone>: <code>". The session token (LoginData.xz_access_token) is what the app
 * then sends as the xz_access_token parameter.
 */
public final class LoginHandlers {
    private final State state;

    public LoginHandlers(State state) {
        this.state = state;
    }

    public void register(Router r) {
        r.get("/api/v1/sms/verify_code", false, this::sendCode);
        r.post("/api/v1/account/mobile_login", false, this::mobileLogin);
        r.get("/api/v1/session/isLogin", true, this::loginInformation);
    }

    static String mobile(Req req) {
        String m = req.require("mobile").replaceAll("\\s", "");
        if (!m.matches("1\\d{10}")) throw new ApiError(Reply.BAD_PARAM, "请输入正确的手机号");
        return m;
    }

    /**
     * SendCodeBean {data: {ttl, mobile}}. A new random code (SendCodeActivity waits for 6 digits);
     * asked again within ttl seconds, the code stands and the answer is 4161805 with the seconds left
     * (both login screens treat 4161805 like success and restart their countdown).
     */
    Reply sendCode(Req req) {
        String mobile = mobile(req);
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

    /** LoginBean {data: {xz_access_token, account_id, mobile}}; a wrong or stale code answers 4161803. */
    Reply mobileLogin(Req req) {
        String mobile = mobile(req);
        String code = req.require("verifycode");
        String why = state.useSmsCode(mobile, code);
        if (why != null) return Reply.error(Reply.SMS_WRONG, why);
        Account a = state.findOrCreateAccount(mobile, state.fileUrl(Seed.str(state.seed, "default_avatar", "")));
        String token = state.issueToken(a);
        return Reply.ok(Reply.obj("xz_access_token", token, "account_id", String.valueOf(a.id), "mobile", a.mobile));
    }

    /** LoginInformationBean (LoginInfoData; account_id is a number there). */
    Reply loginInformation(Req req) {
        Account a = req.account;
        synchronized (state) {
            return Reply.ok(Reply.obj("account_id", a.id, "account_type", a.accountType, "avatar", a.avatar,
                    "bind_wechat", a.bindWechat, "birthday", a.birthday, "company", a.company,
                    "hometown", a.hometown, "job", a.job, "member_status", a.memberStatus,
                    "mobile", a.mobile, "nick_name", a.nickName));
        }
    }
}
