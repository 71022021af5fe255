/* Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves:
 * only the members this app calls. Written for this project; it connects to no push service. */
package com.tencent.android.tpush;

/** A pass-through (text) message. */
public class XGPushTextMessage {
    private final String title;
    private final String content;
    private final String customContent;

    public XGPushTextMessage(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    @Override
    public String toString() {
        return "XGPushTextMessage{title=" + title + ", content=" + content + ", customContent=" + customContent + "}";
    }
}
