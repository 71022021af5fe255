/*
 * Holds one process-wide OkHttp WebSocket and fans its open, message and failure events out to a
 * shared list of registered callbacks. connect builds a request from the URL in NetClient's
 * configuration and replaces the stored socket. reconnect cancels the old socket first, and
 * reconstruct does so only when a socket was made before. Callbacks may be registered before or
 * after connecting, because each listener reads the list when an event arrives. Closing and closed
 * events are only logged, so callers learn of a drop only through onFailure.
 */
package com.quanedex.framework.data.net.webscoket;

import android.util.Log;

import com.quanedex.framework.data.net.netclient.NetClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * description: 连接方管理类
 */
public class WebSocketClient {

    private static String TAG = "WEB_SOCKET";

    /**
     * 唯一的{@link WebSocket}实例
     */
    private volatile static WebSocket mInstance;

    /**
     * 回调集合
     */
    private volatile static List<WebSocketCallback> mCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Returns the socket last created by connect, or null with an error log if none was made; a
     * non-null value does not mean the handshake has finished, because the field is set before
     * onOpen runs.
     */
    public static WebSocket getInstance() {
        if (null == mInstance) {
            Log.e(TAG, "WebSocket Not Connected! You must connect to server first!");
        }
        return mInstance;
    }

    /**
     * 重新构造
     */
    public synchronized static void reconstruct() {
        if (null != mInstance)
            reconnect();
    }

    /**
     * 注销关闭
     */
    public synchronized static void logout() {
        // Code 1000 is the normal-closure status of the WebSocket protocol; the field still holds
        // the closed socket, so a later reconstruct will reconnect.
        if (null != mInstance)
            mInstance.close(1000, "shutting down");
    }

    /**
     * 重连
     */
    public synchronized static void reconnect() {

        // Restores the list if it was nulled, then cancels the old socket so its connection is
        // dropped at once, not closed gracefully, before a new one is opened.
        if (mCallbacks == null)
            mCallbacks = new CopyOnWriteArrayList<>();
        if (mInstance != null)
            mInstance.cancel();

        connect();
    }

    /**
     * 连接
     */
    public synchronized static void connect() {

        //设置Request对象
        Request request = new Request.Builder()
                .url(NetClient.Companion.getInstance().getNetConfig().getWsUrl())
                .build();

        // 创建出一个WebSocket实例
        mInstance = NetClient.Companion.getInstance().getHttpClient().newWebSocket(request, new WebSocketListener() {

            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                Log.d(TAG, "net WebSocket debug log"
                        + "\n" + "client onOpen:"
                        + "\n\t" + "client request header: " + response.request().headers()
                        + "\n\t" + "client response header: " + response.headers()
                        + "\n\t" + "client response: " + response);

                // The copy-on-write list lets callbacks register or unregister while this loop
                // runs without a ConcurrentModificationException; the loop sees the list as it was
                // when iteration began.
                for (WebSocketCallback callback : mCallbacks) {
                    callback.onOpen();
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);
                Log.d(TAG, "net WebSocket debug log"
                        + "\n" + "client onMessage:"
                        + "\n\t" + "message: " + text);

                for (WebSocketCallback callback : mCallbacks) {
                    callback.onMessage(text);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
                Log.d(TAG, "net WebSocket debug log"
                        + "\n" + "client onClosing:"
                        + "\n\t" + "code: " + code
                        + "\n\t" + "reason: " + reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                Log.d(TAG, "net WebSocket debug log"
                        + "\n" + "client onClosed:"
                        + "\n\t" + "code: " + code
                        + "\n\t" + "reason: " + reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);

                Log.d(TAG, "net WebSocket debug log"
                        + "\n" + "client onFailure:"
                        + "\n\t" + "throwable: " + t
                        + "\n\t" + "response: " + response);

                // Failure is the only drop signal passed on; WebSocketManager uses it to schedule
                // reconnects.
                for (WebSocketCallback callback : mCallbacks) {
                    callback.onFailure(t);
                }
            }
        });
    }

    public static void registerCallback(WebSocketCallback callback) {
        mCallbacks.add(callback);
    }

    public static void unregisterCallback(WebSocketCallback callback) {
        mCallbacks.remove(callback);
    }

    public static void clearCallback() {
        mCallbacks.clear();
    }

    public interface WebSocketCallback {
        void onOpen();

        void onMessage(String msg);

        void onFailure(Throwable t);
    }
}
