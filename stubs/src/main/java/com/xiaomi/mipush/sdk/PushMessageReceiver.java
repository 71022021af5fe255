/* Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no registry serves:
 * only the members this app calls. Written for this project; it connects to no push service. */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's push receiver. There is no push service behind it: a broadcast to the
 * subclass carries a MiPushMessage (extra EXTRA_MESSAGE, with EXTRA_EVENT one of EVENT_*) or a
 * MiPushCommandMessage (extra EXTRA_COMMAND), and onReceive calls the matching method.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String EXTRA_EVENT = "mipush_event";
    public static final String EXTRA_MESSAGE = "mipush_message";
    public static final String EXTRA_COMMAND = "mipush_command";
    public static final String EVENT_PASS_THROUGH = "pass_through";
    public static final String EVENT_ARRIVED = "arrived";
    public static final String EVENT_CLICKED = "clicked";

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        Object command = intent.getSerializableExtra(EXTRA_COMMAND);
        if (command instanceof MiPushCommandMessage) {
            onCommandResult(context, (MiPushCommandMessage) command);
        }
        Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (!(message instanceof MiPushMessage)) return;
        String event = intent.getStringExtra(EXTRA_EVENT);
        if (EVENT_PASS_THROUGH.equals(event)) {
            onReceivePassThroughMessage(context, (MiPushMessage) message);
        } else if (EVENT_ARRIVED.equals(event)) {
            onNotificationMessageArrived(context, (MiPushMessage) message);
        } else if (EVENT_CLICKED.equals(event)) {
            onNotificationMessageClicked(context, (MiPushMessage) message);
        }
    }
}
