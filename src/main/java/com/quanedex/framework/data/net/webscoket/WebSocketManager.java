/*
 * Singleton that starts the shared socket through WebSocketClient, acknowledges each incoming JSON
 * message and routes it by event name to registered MessageReceivers, and keeps the link alive.
 * init must run first: it installs the client callback, which tracks the connected flag, feeds
 * text into handleMessage and, on failure, schedules a synthetic reconnect event through the
 * handler. Ping events restart a receive timeout on the handler, and if it expires the handler
 * reconnects. The count field caps consecutive failure-driven reconnects and is cleared by each
 * ping.
 */
package com.quanedex.framework.data.net.webscoket;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.quanedex.framework.data.net.netclient.NetClient;
import com.quanedex.framework.util.GsonUtils;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.WebSocket;

/**
 * description: 供外部调用方<br/>
 */
public class WebSocketManager {

    public static final String UNREAD_MSG_EVENT = "unread_msg";
    public static final String KICK_OUT_EVENT = "kick_out";
    public static final String PING_EVENT = "ping";
    public static final String CONNECT_SUCCESS_EVENT = "connect_success";
    public static final String EVENT_RECONNECT = "reconnect";
    public static final String INIT_SUCCESS_EVENT = "init_success";
    public static final String INIT_FAIL_EVENT = "init_fail";
    //心跳与消息接受超时常量
    public static final int MESSAGE_HEART_BEAT = 25;
    public static final int MESSAGE_RECONNECT = 26;
    private static String TAG = "WEB_SOCKET";
    //心跳与消息接受超时嵌套类
    public Handler mHandler = new HeartBeatHandler(this);
    private Map<String, MessageReceiver> mReceiverMap;


    //配置：重连间隔，重连最大次数，消息接受超时时间，心跳间隔
    private int reconnectInterval = 5000;
    private int maxCount = 5;
    /**
     * Default of 80 seconds without a ping before the handler forces a reconnect.
     */
    private int timeout = 80 * 1000;
    private int interval = 10 * 1000;
    private int count = 0;
    private boolean mConnected = false;


    /**
     * 私有化构造器，单例模式
     */
    private WebSocketManager() {

        mReceiverMap = new ConcurrentHashMap<>();
    }

    public void setConf(int reconnectInterval, int maxCount, int timeout, int interval) {
        this.reconnectInterval = reconnectInterval;
        this.maxCount = maxCount;
        this.timeout = timeout;
        this.interval = interval;
    }

    /**
     * 双重校验单例模式
     */
    private volatile static WebSocketManager mInstance;

    public static WebSocketManager getInstance() {
        if (mInstance == null) {
            synchronized (WebSocketManager.class) {
                if (mInstance == null) {
                    mInstance = new WebSocketManager();
                }
            }
        }
        return mInstance;
    }

    public void registerReceiver(String key, MessageReceiver receiver) {
        // Keyed by a caller-chosen key, not by event, so several receivers may share one event,
        // and registering the same key again replaces the old receiver.
        mReceiverMap.put(key, receiver);
    }

    public void unregisterReceiver(String key) {
        mReceiverMap.remove(key);
    }

    /**
     * 初始化Socket
     */
    public void init() {

        //回调
        WebSocketClient.WebSocketCallback socketCallback = new WebSocketClient.WebSocketCallback() {

            @Override
            public void onOpen() {
                mConnected = true;
            }

            @Override
            public void onMessage(String msg) {
                Log.d(TAG, "onMessage收到的原文: " + msg);

                handleMessage(msg);
            }

            @Override
            public void onFailure(Throwable t) {
                mConnected = false;
                Log.d(TAG, "onFailure: 重连");

                // Example with maxCount 5: five failures in a row schedule five reconnects, and
                // the sixth schedules none until a ping resets count. A failure whose message is
                // exactly "Socket closed" never schedules one.
                if (count < maxCount) {
                    if ((t.getMessage() != null && !t.getMessage().equals("Socket closed"))
                            || t.getMessage() == null) {
                        count++;
                        // The reconnect is posted as a fake JSON message so it goes through
                        // handleMessage and also reaches receivers subscribed to the reconnect
                        // event.
                        mHandler.postDelayed(() -> {
                            WebSocketResponse response = new WebSocketResponse();
                            response.event = WebSocketManager.EVENT_RECONNECT;
                            handleMessage(GsonUtils.INSTANCE.toJson(response));
                        }, reconnectInterval);
                    }
                }

            }

        };

        // Clearing first keeps repeated init calls from stacking callbacks that would each handle
        // every message.
        WebSocketClient.clearCallback();
        //注册
        WebSocketClient.registerCallback(socketCallback);

        WebSocketClient.reconnect();

    }

    /**
     * 事件处理器
     */
    private void handleMessage(String msg) {
        WebSocketResponse response = GsonUtils.INSTANCE.fromJson(msg, new TypeToken<WebSocketResponse<Object>>() {
        }.getType());
        String event = response.event;

        // Every message, the synthetic reconnect one included, is answered with its id before
        // dispatch; send drops the reply when not connected, so after a failure the fake message's
        // id is not sent.
        send("{id:\"" + response.id + "\"}");

        // A message with no event field gives null here, and switching on a null String throws
        // NullPointerException.
        switch (response.event) {
            case INIT_SUCCESS_EVENT:
            case INIT_FAIL_EVENT:
            case CONNECT_SUCCESS_EVENT:
                break;

            case PING_EVENT:
                Log.d(TAG, "data:" + response.data.toString());
                // The pending timeout is dropped here, on this thread: a MESSAGE_HEART_BEAT handled
                // later on the handler's thread would also drop the timeout scheduled just below.
                mHandler.removeMessages(MESSAGE_RECONNECT);
                // Reset so failure-driven retries start from zero after any ping.
                count = 0;
                mHandler.sendEmptyMessageDelayed(MESSAGE_RECONNECT, timeout);
                break;

            case EVENT_RECONNECT:
                WebSocketClient.reconnect();
                // 重连后继续分发给订阅该事件的接收者
            default:
                // Receivers are matched by event name; a message with no matching receiver is
                // dropped without notice.
                for (MessageReceiver receiver : mReceiverMap.values()) {
                    if (null != receiver && event.equals(receiver.getTargetEvent())) {
                        receiver.onMessage(msg);
                    }
                }
                break;
        }
    }

    public boolean send(String data) {
        if (mConnected && null != data && !data.isEmpty()) {
            // Uses the socket held by NetClient rather than WebSocketClient's field; if that is
            // null it starts a reconnect and reports failure.
            WebSocket socketClient = NetClient.Companion.getInstance().getSocketClient();
            if (null == socketClient) {
                WebSocketClient.reconnect();
                mConnected = false;
                return false;
            }
            boolean result = socketClient.send(data);
            Log.d(TAG, "send: " + data);
            return result;
        }

        return false;
    }

    /**
     * Handler不使用匿名内部类，避免隐式持有外部类引用，这里使用静态类并弱引用持有宿主
     */
    private static class HeartBeatHandler extends Handler {

        private static WeakReference<WebSocketManager> mHost;

        HeartBeatHandler(WebSocketManager managerHost) {
            mHost = new WeakReference<>(managerHost);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_HEART_BEAT:
                    removeMessages(MESSAGE_RECONNECT);
                    break;
                case MESSAGE_RECONNECT:
                    // Clears every pending message and posted runnable, including failure-driven
                    // reconnects, so only this reconnect runs.
                    removeCallbacksAndMessages(null);
                    WebSocketClient.reconnect();
                    break;
                default:
                    break;
            }
        }

    }
}
