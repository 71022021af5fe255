/* Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves:
 * only the members this app calls. Written for this project; it connects to no push service. */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's push receiver. There is no push service behind it: a broadcast to the
 * subclass carries the event in extra EXTRA_EVENT (EVENT_*), and onReceive turns it into the
 * matching callback (extras: EXTRA_ERROR_CODE, EXTRA_TAG, EXTRA_TOKEN, EXTRA_MSG_ID, EXTRA_TITLE,
 * EXTRA_CONTENT, EXTRA_CUSTOM_CONTENT, EXTRA_ACTION_TYPE).
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String EXTRA_EVENT = "xg_event";
    public static final String EVENT_REGISTER = "register";
    public static final String EVENT_UNREGISTER = "unregister";
    public static final String EVENT_SET_TAG = "set_tag";
    public static final String EVENT_DELETE_TAG = "delete_tag";
    public static final String EVENT_TEXT_MESSAGE = "text_message";
    public static final String EVENT_NOTIFICATION_CLICKED = "notification_clicked";
    public static final String EVENT_NOTIFICATION_SHOWED = "notification_showed";

    public static final String EXTRA_ERROR_CODE = "xg_error_code";
    public static final String EXTRA_TAG = "xg_tag";
    public static final String EXTRA_TOKEN = "xg_token";
    public static final String EXTRA_MSG_ID = "xg_msg_id";
    public static final String EXTRA_TITLE = "xg_title";
    public static final String EXTRA_CONTENT = "xg_content";
    public static final String EXTRA_CUSTOM_CONTENT = "xg_custom_content";
    public static final String EXTRA_ACTION_TYPE = "xg_action_type";

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerResult);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult clickedResult);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult showedResult);

    @Override
    public void onReceive(Context context, Intent intent) {
        String event = intent == null ? null : intent.getStringExtra(EXTRA_EVENT);
        if (event == null) return;
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        long msgId = intent.getLongExtra(EXTRA_MSG_ID, 0);
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        String custom = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        switch (event) {
            case EVENT_REGISTER:
                onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
                break;
            case EVENT_UNREGISTER:
                onUnregisterResult(context, errorCode);
                break;
            case EVENT_SET_TAG:
                onSetTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG));
                break;
            case EVENT_DELETE_TAG:
                onDeleteTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG));
                break;
            case EVENT_TEXT_MESSAGE:
                onTextMessage(context, new XGPushTextMessage(title, content, custom));
                break;
            case EVENT_NOTIFICATION_CLICKED:
                onNotifactionClickedResult(context, new XGPushClickedResult(msgId, title, content, custom,
                        intent.getLongExtra(EXTRA_ACTION_TYPE, 0)));
                break;
            case EVENT_NOTIFICATION_SHOWED:
                onNotifactionShowedResult(context, new XGPushShowedResult(msgId, title, content, custom));
                break;
            default:
                break;
        }
    }
}
