// Stand-in for the app's own server, which can't be had: written for this project, state in memory.
package com.quanedex.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The app's socket (WebSocketManager/WebSocketClient): one URL per user, wsUrl + token. Server
 * messages are {event, error_code, message, timestamp, id, data}; the client answers every one with
 * {id:"..."}. On connect: connect_success, then init_success (or init_fail and close for an unknown
 * token; the client sends no init of its own, an {event:"init"} is answered all the same). A ping
 * (data non-null: the client logs data.toString()) goes out every ws.interval ms. Pushed events stay
 * pending until acknowledged and are sent again when the user reconnects.
 */
public final class Sockets {
    private final State state;
    private final Map<String, Set<WebSocket>> live = new ConcurrentHashMap<>();
    private final Map<String, LinkedHashMap<String, String>> pending = new HashMap<>();
    private final Map<String, List<String>> acked = new HashMap<>();
    private final Set<String> ackedIds = new LinkedHashSet<>();
    private final AtomicLong ids = new AtomicLong();
    private ScheduledExecutorService pinger;

    public Sockets(State state) {
        this.state = state;
    }

    public synchronized void startPings(long intervalMs) {
        if (pinger != null || intervalMs <= 0) return;
        pinger = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "stub-server-ping");
            t.setDaemon(true);
            return t;
        });
        pinger.scheduleAtFixedRate(() -> {
            for (Map.Entry<String, Set<WebSocket>> e : live.entrySet()) {
                String msg = message("ping", 0, "ok", "p" + ids.incrementAndGet(),
                        Reply.obj("timestamp", state.now() / 1000));
                for (WebSocket ws : e.getValue()) ws.send(msg);
            }
        }, intervalMs, intervalMs, TimeUnit.MILLISECONDS);
    }

    public synchronized void shutdown() {
        if (pinger != null) pinger.shutdownNow();
        pinger = null;
        for (Set<WebSocket> set : live.values()) for (WebSocket ws : set) ws.close(1001, "server shutting down");
        live.clear();
    }

    public WebSocketListener listener(String token) {
        return new Conn(token);
    }

    /** Sends an event to the user of this token (now if connected, else on the next connect). Returns its id. */
    public String push(String token, String event, Object data) {
        String id = "m" + ids.incrementAndGet();
        String msg = message(event, 0, "ok", id, data);
        synchronized (this) {
            LinkedHashMap<String, String> q = pending.get(token);
            if (q == null) pending.put(token, q = new LinkedHashMap<>());
            q.put(id, msg);
        }
        Set<WebSocket> set = live.get(token);
        if (set != null) for (WebSocket ws : set) ws.send(msg);
        return id;
    }

    /** Pushes to every session of an account. */
    public List<String> pushToAccount(long accountId, String event, Object data) {
        List<String> out = new ArrayList<>();
        for (String token : state.tokensOf(accountId)) out.add(push(token, event, data));
        return out;
    }

    /** Sends kick_out, ends the session and closes its sockets. */
    public void kickOut(String token, Object data) {
        Set<WebSocket> set = live.remove(token);
        String msg = message("kick_out", 0, "ok", "m" + ids.incrementAndGet(), data);
        if (set != null) for (WebSocket ws : set) {
            ws.send(msg);
            ws.close(1000, "kicked out");
        }
        synchronized (this) {
            pending.remove(token);
        }
        state.revokeToken(token);
    }

    /** Ids this token's client acknowledged, oldest first (the last 1000). */
    public synchronized List<String> acknowledged(String token) {
        List<String> l = acked.get(token);
        return l == null ? Collections.<String>emptyList() : new ArrayList<>(l);
    }

    public synchronized boolean isAcknowledged(String id) {
        return ackedIds.contains(id);
    }

    /** Ids pushed to this token and not yet acknowledged. */
    public synchronized List<String> unacknowledged(String token) {
        LinkedHashMap<String, String> q = pending.get(token);
        return q == null ? Collections.<String>emptyList() : new ArrayList<>(q.keySet());
    }

    public boolean connected(String token) {
        Set<WebSocket> set = live.get(token);
        return set != null && !set.isEmpty();
    }

    String message(String event, int code, String text, String id, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("event", event);
        m.put("error_code", code);
        m.put("message", text);
        m.put("timestamp", state.now() / 1000);
        m.put("id", id);
        m.put("data", data);
        return Reply.GSON.toJson(m);
    }

    private synchronized void ack(String token, String id) {
        List<String> l = acked.get(token);
        if (l == null) acked.put(token, l = new ArrayList<>());
        l.add(id);
        if (l.size() > 1000) l.remove(0);
        ackedIds.add(id);
        LinkedHashMap<String, String> q = pending.get(token);
        if (q != null) q.remove(id);
    }

    private final class Conn extends WebSocketListener {
        final String token;

        Conn(String token) {
            this.token = token;
        }

        @Override
        public void onOpen(WebSocket ws, Response response) {
            ws.send(message("connect_success", 0, "ok", "c" + ids.incrementAndGet(), Reply.obj()));
            if (!init(ws)) return;
            Set<WebSocket> set = live.get(token);
            if (set == null) {
                live.putIfAbsent(token, new CopyOnWriteArraySet<WebSocket>());
                set = live.get(token);
            }
            set.add(ws);
            List<String> again;
            synchronized (Sockets.this) {
                LinkedHashMap<String, String> q = pending.get(token);
                again = q == null ? Collections.<String>emptyList() : new ArrayList<>(q.values());
            }
            for (String msg : again) ws.send(msg);
        }

        private boolean init(WebSocket ws) {
            Account a = state.accountByToken(token);
            if (a == null) {
                ws.send(message("init_fail", Reply.NEED_LOGIN, "登录已失效，请重新登录", "i" + ids.incrementAndGet(), Reply.obj()));
                ws.close(1008, "unknown token");
                return false;
            }
            ws.send(message("init_success", 0, "ok", "i" + ids.incrementAndGet(), Reply.obj("account_id", a.id)));
            return true;
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            JsonObject o;
            try {
                JsonElement e = JsonParser.parseString(text);
                if (!e.isJsonObject()) return;
                o = e.getAsJsonObject();
            } catch (RuntimeException ex) {
                System.out.println("[stub-server] socket: unreadable message " + text);
                return;
            }
            String event = o.has("event") && !o.get("event").isJsonNull() ? o.get("event").getAsString() : null;
            if ("init".equals(event)) {
                init(ws);
            } else if (event == null && o.has("id") && !o.get("id").isJsonNull()) {
                ack(token, o.get("id").getAsString());
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            drop(ws);
            ws.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            drop(ws);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            drop(ws);
        }

        private void drop(WebSocket ws) {
            Set<WebSocket> set = token == null ? null : live.get(token);
            if (set != null) {
                set.remove(ws);
                if (set.isEmpty()) live.remove(token, set);
            }
        }
    }
}
