/* Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves:
 * only the members this app calls. Written for this project; it connects to no push service. */
package com.tencent.android.tpush;

/** A notification that was shown; customContent is the JSON the sender attached. */
public class XGPushShowedResult {
    private final long msgId;
    private final String title;
    private final String content;
    private final String customContent;

    public XGPushShowedResult(long msgId, String title, String content, String customContent) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushShowedResult{msgId=" + msgId + ", title=" + title + ", content=" + content
                + ", customContent=" + customContent + "}";
    }
}
