/*
 * Gson target for one pushed message: event selects the receivers, id is echoed back as the
 * acknowledgement, and data is decoded generically.
 */
package com.quanedex.framework.data.net.webscoket;

public class WebSocketResponse<T> {
    public String event;
    public int error_code;
    public String message;
    public long timestamp;
    public String id; //每次推送都需要回复id
    /**
     * Decoded as Object by WebSocketManager, so JSON objects arrive as Gson's generic maps.
     */
    public T data;

    @Override
    public String toString() {
        return "WebSocketResponse{" +
                "event='" + event + '\'' +
                ", error_code=" + error_code +
                ", message='" + message + '\'' +
                ", timestamp=" + timestamp +
                ", id='" + id + '\'' +
                ", data=" + data +
                '}';
    }
}
