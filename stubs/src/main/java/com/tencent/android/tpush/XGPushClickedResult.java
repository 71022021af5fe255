/* Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves:
 * only the members this app calls. Written for this project; it connects to no push service. */
package com.tencent.android.tpush;

/** A notification the user acted on: actionType 0 is a click; customContent is the sender's JSON. */
public class XGPushClickedResult {
    private final long msgId;
    private final String title;
    private final String content;
    private final String customContent;
    private final long actionType;

    public XGPushClickedResult(long msgId, String title, String content, String customContent, long actionType) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.customContent = customContent;
        this.actionType = actionType;
    }

    public String getCustomContent() {
        return customContent;
    }

    public long getActionType() {
        return actionType;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult{msgId=" + msgId + ", title=" + title + ", content=" + content
                + ", customContent=" + customContent + ", actionType=" + actionType + "}";
    }
}
