// Stand-in for the app's own server, which can't be had: written for this project, state in memory.
package com.quanedex.stub.server;

/** Endpoints of the scheme router's and web view's endpoints, sharing, WeChat's sign-in service, QR code and NFC. */
public final class SchemeHandlers {
    private final State state;

    public SchemeHandlers(State state) {
        this.state = state;
    }

    public void register(Router r) {
    }
}
