// Stand-in for the app's own server, which can't be had: written for this project, state in memory.
package com.quanedex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** What the app's start calls (ui/main/MainApi.kt): launch banner, tabs, server config, pop-ups, reports. */
public final class StartHandlers {
    private final State state;

    public StartHandlers(State state) {
        this.state = state;
    }

    public void register(Router r) {
        r.get("/api/v1/config/recommend_banner", false, this::banner);
        r.get("/api/v1/home/navigation", false, this::navigation);
        r.get("/api/v1/config/get_server_config", false, this::serverConfig);
        r.get("/api/v1/config/join_member_window", false, this::memberWindow);
        r.get("/api/v1/home/get_clock_in_alert", true, this::clockInAlert);
        r.get("/api/v1/user_wallet/new_user_coin_tips", false, this::coinTips);
        r.post("/api/v1/alert_log/report", false, this::alertReport);
        r.post("statistics/xz", false, this::biEvent);
        r.post("/api/jarvis/record/logger", false, this::biEvent);
        r.post("/api/v1/position/update", true, this::positionUpdate);
    }

    private JsonObject seed(String name) {
        return state.seed.getAsJsonObject(name);
    }

    /** ResponseBean<BannerData>: the first active seed banner (status 1, now within start..end). */
    Reply banner(Req req) {
        boolean high = "1".equals(req.param("android_use_high_ratio"));
        long now = state.now();
        for (JsonElement e : state.seed.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            if (Seed.num(b, "banner_status", 0) != 1) continue;
            if (time(Seed.str(b, "banner_start", null), Long.MIN_VALUE) > now) continue;
            if (time(Seed.str(b, "banner_end", null), Long.MAX_VALUE) < now) continue;
            String video = Seed.str(b, "video_url", "");
            String image = high && b.has("image_high") ? Seed.str(b, "image_high", "") : Seed.str(b, "image", "");
            Map<String, Object> banner = Reply.obj();
            for (String f : new String[]{"banner_id", "banner_text", "banner_start", "banner_end", "group_id",
                    "scheme_url", "url_title", "wap_url"}) banner.put(f, Seed.str(b, f, ""));
            for (String f : new String[]{"banner_status", "banner_type", "event_id", "event_type", "mtype", "mvalue", "position"})
                banner.put(f, Seed.num(b, f, 0));
            banner.put("banner_pic", bannerPic(image, video));
            banner.put("share", b.get("share"));
            banner.put("video_url", video);
            return Reply.ok(Reply.obj("banner", banner, "has_event", Seed.num(b, "event_id", 0) > 0 ? 1 : 0,
                    "is_show_video", video.isEmpty() ? 0 : 1));
        }
        // No active banner: the launch screen reads banner.banner_pic.image_original and banner.video_url
        // whenever error_code is 0, so an empty banner (nothing to show) is the way to say "none".
        return Reply.ok(Reply.obj("banner", Reply.obj("banner_pic", bannerPic("", ""), "video_url", ""),
                "has_event", 0, "is_show_video", 0));
    }

    private Map<String, Object> bannerPic(String key, String video) {
        Map<String, Object> pic = Reply.obj();
        State.StoredFile f = key.isEmpty() ? null : state.file(key);
        String url = f == null ? "" : state.fileUrl(key);
        int[] wh = Seed.size(f);
        pic.put("image_id", f == null ? "" : f.hash);
        for (String n : new String[]{"image_original", "image_middle", "image_thumbnail", "image_src", "image_poster"})
            pic.put(n, url);
        pic.put("image_path", f == null ? "" : key);
        for (String n : new String[]{"fdfs_path", "higo_path", "mfs_path"}) pic.put(n, "");
        pic.put("image_width", String.valueOf(wh[0]));
        pic.put("image_height", String.valueOf(wh[1]));
        pic.put("image_size", String.valueOf(f == null ? 0 : f.bytes.length));
        pic.put("video_url", video);
        return pic;
    }

    private static long time(String s, long def) {
        if (s == null || s.isEmpty()) return def;
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
        } catch (ParseException e) {
            return def;
        }
    }

    /** MainTabBean: the seed tabs; the last (Mine) carries the user's unread count. */
    Reply navigation(Req req) {
        JsonArray tabs = state.seed.getAsJsonArray("navigation");
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < tabs.size(); i++) {
            JsonObject t = tabs.get(i).getAsJsonObject();
            Integer unread = null;
            if (i == tabs.size() - 1) {
                synchronized (state) {
                    unread = req.account == null ? 0 : req.account.notReadCount;
                }
            }
            out.add(Reply.obj("tab_name", Seed.str(t, "tab_name", ""), "redirect_type", Seed.num(t, "redirect_type", 0),
                    "redirect_url", Seed.str(t, "redirect_url", ""),
                    "select_icon_url", state.fileUrl(Seed.str(t, "icon", "")),
                    "selected_icon_url", state.fileUrl(Seed.str(t, "icon_selected", "")),
                    "not_read_count", unread));
        }
        return Reply.ok(out);
    }

    /**
     * MainConfigBean (Data): seed values; upgrade_info gets an image (which makes the app offer the
     * upgrade) only when the client's cver is older than the seed version; alert_info is the first seed
     * alert this user has not reported yet.
     */
    Reply serverConfig(Req req) {
        JsonObject data = seed("server_config").deepCopy();
        JsonObject up = seed("upgrade");
        Map<String, Object> upgrade = Reply.obj("version", Seed.str(up, "version", "1.0.0"),
                "force_upgrade", Seed.num(up, "force_upgrade", 0), "close_type", Seed.num(up, "close_type", 1),
                "link_type", Seed.num(up, "link_type", 1), "link_value", Seed.str(up, "link_value", ""));
        String cver = req.param("cver");
        if (cver != null && compareVersions(cver, Seed.str(up, "version", "0")) < 0) {
            upgrade.put("image_info", Seed.imageInfo(state, Seed.str(up, "image", "")));
        }
        data.add("upgrade_info", Reply.GSON.toJsonTree(upgrade));
        JsonArray alerts = state.seed.getAsJsonArray("alerts");
        if (alerts != null) {
            for (JsonElement e : alerts) {
                JsonObject a = e.getAsJsonObject().deepCopy();
                boolean reported;
                synchronized (state) {
                    reported = req.account != null && req.account.reportedAlerts.contains(Seed.str(a, "alert_id", ""));
                }
                if (reported) continue;
                if (a.has("image")) a.add("image_info", Reply.GSON.toJsonTree(Seed.imageInfo(state, Seed.str(a, "image", ""))));
                a.remove("image");
                data.add("alert_info", a);
                break;
            }
        }
        return Reply.ok(data);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** MembershipBean: the join-membership pop-up, for anyone who is not a member. */
    Reply memberWindow(Req req) {
        boolean member;
        synchronized (state) {
            member = req.account != null && "1".equals(req.account.memberStatus);
        }
        if (member) return Reply.ok(Reply.obj());
        JsonObject w = seed("member_window");
        String key = Seed.str(w, "image", "");
        Map<String, Object> info = Seed.imageInfo(state, key);
        return Reply.ok(Reply.obj("pop_image", Reply.obj("image_url", info.get("image_original"),
                "image_width", info.get("image_width"), "image_height", info.get("image_height"),
                "redirect_url", Seed.str(w, "redirect_url", ""))));
    }

    /** ResponseBean<ClickInBean>: the user's check-in streak and whether today is done. */
    Reply clockInAlert(Req req) {
        JsonObject c = seed("clock_in");
        int streak;
        boolean today;
        synchronized (state) {
            today = req.account.clockInDays.contains(day(state.now(), 0));
            streak = streak(req.account, state.now());
        }
        return Reply.ok(Reply.obj("clock_in_num", streak, "is_success", today ? 1 : 0,
                "image_logo", state.fileUrl(Seed.str(c, "image_logo", "")),
                "image_last", state.fileUrl(Seed.str(c, "image_last", "")),
                "msg1", Seed.str(c, "msg1", ""), "msg2", Seed.str(c, "msg2", ""), "msg3", Seed.str(c, "msg3", ""),
                "msg4", Seed.str(c, "msg4", ""), "msg5", Seed.str(c, today ? "msg5_done" : "msg5_todo", ""),
                "button_text", Seed.str(c, today ? "button_done" : "button_todo", "")));
    }

    /** Consecutive check-in days ending today (or yesterday, when today is not done yet). Caller holds the state lock. */
    public static int streak(Account a, long now) {
        int back = a.clockInDays.contains(day(now, 0)) ? 0 : 1, n = 0;
        while (a.clockInDays.contains(day(now, back + n))) n++;
        return n;
    }

    public static String day(long now, int daysBack) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(now - daysBack * 86400000L));
    }

    /** ResponseBean<NewUserDialogBean>: the new-user coin tip, once per new account; otherwise no data. */
    Reply coinTips(Req req) {
        if (req.account == null) return Reply.ok(null);
        JsonObject c = seed("coin_tips");
        Map<String, Object> item;
        synchronized (state) {
            Account a = req.account;
            if (!a.coinTipPending) return Reply.ok(null);
            a.coinTipPending = false;
            item = Reply.obj("account_id", String.valueOf(a.id), "avatar", a.avatar, "nick_name", a.nickName,
                    "energy_num", Seed.str(c, "energy_num", "0"), "personal_link", "",
                    "orange_image", state.fileUrl(Seed.str(c, "orange_image", "")),
                    "serial_num", String.valueOf(a.serial));
        }
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(item);
        return Reply.ok(Reply.obj("pop_title", Seed.str(c, "pop_title", ""),
                "pop_desc", Seed.str(c, "pop_desc", "").replace("{energy_num}", Seed.str(c, "energy_num", "0")),
                "button_text", Seed.str(c, "button_text", ""), "list", list));
    }

    /** ResponseBean<String>: stores the report; a reported alert is not offered to that user again. */
    /** The analytics events (BIUtil), as sent: query parameters on the vp host, a JSON body on m */
    public final java.util.List<Object> biEvents = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

    Reply biEvent(Req req) {
        biEvents.add(req.params.isEmpty() ? new String(req.body, Reply.UTF8) : new java.util.HashMap<>(req.params));
        return Reply.ok(null);
    }

    Reply alertReport(Req req) {
        String type = req.require("alert_type"), id = req.require("alert_id");
        state.addAlertReport(Reply.obj("account_id", req.account == null ? null : req.account.id,
                "alert_type", type, "alert_id", id, "time", state.now() / 1000));
        if (req.account != null) {
            synchronized (state) {
                req.account.reportedAlerts.add(id);
            }
        }
        return Reply.ok(null);
    }

    /** ResponseBean<String>: stores the user's last position. */
    Reply positionUpdate(Req req) {
        String lon = req.require("position_longitude"), lat = req.require("position_latitude");
        try {
            Double.parseDouble(lon);
            Double.parseDouble(lat);
        } catch (NumberFormatException e) {
            throw new ApiError(Reply.BAD_PARAM, "经纬度格式不正确");
        }
        synchronized (state) {
            req.account.position = Reply.obj("position_name", req.param("position_name", ""),
                    "position_address", req.param("position_address", ""),
                    "position_longitude", lon, "position_latitude", lat, "updated_at", state.now() / 1000);
        }
        return Reply.ok(null);
    }
}
