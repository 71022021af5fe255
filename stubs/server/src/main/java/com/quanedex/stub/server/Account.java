// Stand-in for the app's own server, which can't be had: written for this project, state in memory.
package com.quanedex.stub.server;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** One user of the stand-in. Areas may keep their own per-user values in {@link #extra}. Guard with the State lock. */
public final class Account {
    public final long id;
    /** Registration order, 1 for the first account. */
    public final int serial;
    public final String mobile;
    public final long createdAt;
    public String nickName;
    public String avatar;
    public String accountType = "1";
    public String bindWechat = "0";
    /** "1" member, "0" not (LoginInfoData.member_status is a String). */
    public String memberStatus = "0";
    public String birthday = "";
    public String company = "";
    public String hometown = "";
    public String job = "";
    /** Unread count on the Mine tab (navigation not_read_count); other areas raise and lower it. */
    public int notReadCount;
    /** New-user coin tip not yet shown (new_user_coin_tips). */
    public boolean coinTipPending = true;
    /** Days checked in, as yyyy-MM-dd. */
    public final Set<String> clockInDays = new TreeSet<>();
    /** Alert ids this user reported through alert_log/report (such alerts are not offered again). */
    public final Set<String> reportedAlerts = new LinkedHashSet<>();
    /** Last position from position/update. */
    public Map<String, Object> position;
    public final Map<String, Object> extra = new LinkedHashMap<>();

    Account(long id, int serial, String mobile, long createdAt) {
        this.id = id;
        this.serial = serial;
        this.mobile = mobile;
        this.createdAt = createdAt;
    }
}
