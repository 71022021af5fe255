/* Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves:
 * only the members this app calls. Written for this project; it connects to no push service. */
package com.tencent.android.tpush;

/** Result of registering with the push service: the device token. */
public class XGPushRegisterResult {
    private final String token;

    public XGPushRegisterResult(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult{token=" + token + "}";
    }
}
