// Stand-in for the app's own server, which can't be had: written for this project, state in memory.
package com.quanedex.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;


/**
 * Settings (ui/setting: SettingApi's logout, AboutApi), the sign-in policy that LoginHandlers asks,
 * and the membership gates whose codes the app's DialogActivity shows (through its ErrorCodeProcessor).
 * Membership is Account.memberStatus ("1") until Account.extra "member_end" (ms, optional) has
 * passed. Member-only endpoints of any area call the static {@link #requireMember} and its kin.
 */
public final class AccountHandlers {
    static final String RESOURCE = "seed-account.json";
    /** Codes of the app's DialogActivity. */
    public static final int NOT_MEMBER = 4161216, INVITATION_ONLY = 4161220, MEMBER_EXPIRED = 4161222,
            IM_MEMBER_EXPIRED = 4190027, JOIN_WINDOW = 4133205, NO_PRIVILEGE = 4161240, PRIVILEGE_USED_UP = 4161241,
            IM_NO_PRIVILEGE = 4190037, IM_PRIVILEGE_USED_UP = 4190038;
    /** Account.extra key: end of the membership, ms since the epoch (absent: no end; MineHandlers reads it too). */
    public static final String MEMBER_END = "member_end";

    private final State state;
    private final JsonObject seed;
    /** Sign-in policy (seed "sign_in"): only members may sign in; only invited ones; code sign-in needs a bound WeChat. */
    public volatile boolean membersOnly, invitationOnly, wechatRequired;
    /** Privilege policy (seed "privileges"): greetings and gifts count against the member's daily uses. */
    public volatile boolean privilegesCounted;

    public AccountHandlers(State state) {
        this.state = state;
        state.gates = this;
        seed = Seed.load(RESOURCE, null);
        JsonObject s = seed.getAsJsonObject("sign_in");
        membersOnly = s.get("members_only").getAsBoolean();
        invitationOnly = s.get("invitation_only").getAsBoolean();
        wechatRequired = s.get("wechat_required").getAsBoolean();
        privilegesCounted = seed.getAsJsonObject("privileges").get("counted").getAsBoolean();
        Seed.makeImages(state, seed.getAsJsonObject("images"));
    }

    public void register(Router r) {
        r.post("/api/v1/session/logout", true, this::logout);
        r.get("/api/v1/config/about_xz", false, this::about);
    }

    String message(String name) {
        return Seed.str(seed.getAsJsonObject("messages"), name, name);
    }

    // ---- settings ----

    /** LogoutBean {data: true}: the session token stops working. */
    Reply logout(Req req) {
        state.revokeToken(req.token);
        return Reply.ok(true);
    }

    /** AboutBean (AboutData): the seed's text, the client's version (cver), the logo's size as stored. */
    Reply about(Req req) {
        JsonObject a = seed.getAsJsonObject("about");
        String logo = Seed.str(a, "logo", "");
        int[] wh = Seed.size(state.file(logo));
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : a.getAsJsonArray("list")) {
            JsonObject i = e.getAsJsonObject();
            list.add(Reply.obj("text", Seed.str(i, "text", ""), "redirect_url", Seed.str(i, "redirect_url", "").replace("{base}", state.baseUrl)));
        }
        return Reply.ok(Reply.obj("title", Seed.str(a, "title", ""), "sub_title", Seed.str(a, "sub_title", ""),
                "version", Seed.str(a, "version", "").replace("{cver}", req.param("cver", "")),
                "copyright", Seed.str(a, "copyright", ""), "company", Seed.str(a, "company", ""),
                "logo", Reply.obj("image_url", state.file(logo) == null ? "" : state.fileUrl(logo), "image_width", wh[0], "image_height", wh[1]),
                "list", list));
    }

    // ---- membership ----

    /** A current member: memberStatus "1" and member_end, if any, not passed. */
    public static boolean isMember(State state, Account a) {
        synchronized (state) {
            Object until = a.extra.get(MEMBER_END);
            return "1".equals(a.memberStatus) && (!(until instanceof Number) || ((Number) until).longValue() > state.now());
        }
    }

    /** A member whose membership has ended (member_end passed). */
    static boolean expired(State state, Account a) {
        synchronized (state) {
            return "1".equals(a.memberStatus) && !isMember(state, a);
        }
    }

    private String expiredMessage(Account a) {
        Object until;
        synchronized (state) {
            until = a.extra.get(MEMBER_END);
        }
        return message("member_expired").replace("{date}", new SimpleDateFormat("yyyy-MM-dd").format(new Date(((Number) until).longValue())));
    }

    private static void check(State state, Account a, int notMember, int expired) {
        AccountHandlers g = state.gates;
        if (a == null) throw new ApiError(Reply.NEED_LOGIN, "请先登录");
        if (isMember(state, a)) return;
        if (expired(state, a)) throw new ApiError(expired, g.expiredMessage(a));
        throw new ApiError(notMember, g.message(notMember == JOIN_WINDOW ? "join" : "not_member"));
    }

    /** Member-only endpoint of the v host: 4161216 (not a member), 4161222 (membership ended). */
    public static void requireMember(State state, Account a) {
        check(state, a, NOT_MEMBER, MEMBER_EXPIRED);
    }

    /** Member-only endpoint of the im host: 4190027 for both. */
    public static void requireMemberIm(State state, Account a) {
        check(state, a, IM_MEMBER_EXPIRED, IM_MEMBER_EXPIRED);
    }

    /** Member-only endpoint where a non-member is offered the join pop-up (4133205); 4161222 when ended. */
    public static void requireMemberOrJoin(State state, Account a) {
        check(state, a, JOIN_WINDOW, MEMBER_EXPIRED);
    }

    /**
     * One use of a member privilege allowed perDay times a day: 4161240 (im 4190037) for a non-member or
     * an ended membership, 4161241 (im 4190038) when today's uses are spent; else the use is counted.
     */
    public static void usePrivilege(State state, Account a, String privilege, int perDay, boolean im) {
        if (a == null) throw new ApiError(Reply.NEED_LOGIN, "请先登录");
        if (!isMember(state, a)) throw new ApiError(im ? IM_NO_PRIVILEGE : NO_PRIVILEGE, state.gates.message("no_privilege"));
        String key = "privilege:" + privilege + ":" + StartHandlers.day(state.now(), 0);
        synchronized (state) {
            int used = a.extra.get(key) instanceof Number ? ((Number) a.extra.get(key)).intValue() : 0;
            if (used >= perDay) throw new ApiError(im ? IM_PRIVILEGE_USED_UP : PRIVILEGE_USED_UP,
                    state.gates.message("privilege_used_up").replace("{privilege}", privilege));
            a.extra.put(key, used + 1);
        }
    }

    /** A use of the privilege named in seed "privileges" (e.g. 打招呼 on the im host), when the policy counts them. */
    void use(Account a, String privilege, boolean im) {
        if (privilegesCounted) usePrivilege(state, a, privilege, Seed.num(seed.getAsJsonObject("privileges"), privilege, 1), im);
    }

    // ---- sign-in policy (LoginHandlers) ----

    /** Null when mobile may sign in; else the refusal with data {mobile}: 4161222, 4161220 or 4161216. */
    Reply signInRefusal(String mobile) {
        if (!membersOnly && !invitationOnly) return null;
        Account a = state.accountByMobile(mobile);
        if (a != null && isMember(state, a)) return null;
        Map<String, Object> data = Reply.obj("mobile", mobile);
        if (a != null && expired(state, a)) return Reply.envelope(200, MEMBER_EXPIRED, expiredMessage(a), data);
        if (invitationOnly) return Reply.envelope(200, INVITATION_ONLY, message("invitation_only"), data);
        return Reply.envelope(200, NOT_MEMBER, message("not_member"), data);
    }

    /** Code sign-in refused until a WeChat is bound (4161007), when the policy says so. */
    boolean needsWechat(Account a) {
        if (!wechatRequired) return false;
        synchronized (state) {
            return a == null || !"1".equals(a.bindWechat);
        }
    }
}
