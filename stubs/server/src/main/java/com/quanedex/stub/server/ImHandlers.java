// Stand-in for the app's own server, which can't be had: written for this project, state in memory.
package com.quanedex.stub.server;

/** The im host's start calls (ui/im/util/IMClockApi.kt): socket settings and the server clock. */
public final class ImHandlers {
    private final State state;

    public ImHandlers(State state) {
        this.state = state;
    }

    public void register(Router r) {
        r.get("conf", false, this::conf);
        r.get("timestamp", false, this::timestamp);
    }

    /** ResponseBean<WebSocketConfData>: {ws: {interval, max_count, reconnect_interval, timeout}}, in ms. */
    Reply conf(Req req) {
        return Reply.ok(Reply.obj("ws", state.seed.getAsJsonObject("im_conf").getAsJsonObject("ws")));
    }

    /** Seconds step of the IM signing clock (IMClock.timeStep / getSignTime). */
    public int timeStep() {
        return Seed.num(state.seed.getAsJsonObject("im_conf"), "time_step", 5);
    }

    /** ResponseBean<String>: the server time in IMClock.syncTime's encoding. */
    Reply timestamp(Req req) {
        return Reply.ok(encodeTime(state.now(), timeStep(), 10 + state.random.nextInt(90), state.randomDigits(5)));
    }

    /**
     * 5 filler digits, then (milliseconds * divisor), then the step, then the step's digit count,
     * then the two-digit divisor (10..99); IMClock reads it from the end.
     */
    public static String encodeTime(long millis, int step, int divisor, String filler) {
        String s = String.valueOf(step);
        return filler + (millis * divisor) + s + s.length() + divisor;
    }

    /** IMClock.syncTime's decoding, for checks: {millis, step}. */
    public static long[] decodeTime(String t) {
        int stepLen = t.charAt(t.length() - 3) - '0';
        int divisor = Integer.parseInt(t.substring(t.length() - 2));
        long step = Long.parseLong(t.substring(t.length() - 3 - stepLen, t.length() - 3));
        long ms = Long.parseLong(t.substring(5, t.length() - 3 - stepLen)) / divisor;
        return new long[]{ms, step};
    }
}
