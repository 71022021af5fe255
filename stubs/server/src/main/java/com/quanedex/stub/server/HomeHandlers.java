// Stand-in for the app's own server, which can't be had: written for this project, state in memory.
package com.quanedex.stub.server;

/** Endpoints of home, discovery, search and topics. */
public final class HomeHandlers {
    private final State state;

    public HomeHandlers(State state) {
        this.state = state;
    }

    public void register(Router r) {
    }
}
