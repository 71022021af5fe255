/* Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no registry serves:
 * only the members this app calls. Written for this project; it connects to no push service. */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/** A push message: content is the payload the sender set. */
public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String messageId;
    private final String title;
    private final String content;

    public MiPushMessage(String messageId, String title, String content) {
        this.messageId = messageId;
        this.title = title;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{messageId=" + messageId + ", title=" + title + ", content=" + content + "}";
    }
}
