// Stand-in for the app's own server, which can't be had: written for this project, state in memory.
package com.quanedex.stub.server;

/** Endpoints of mine, profile, coins, gifts, membership and small classes. */
public final class MineHandlers {
    private final State state;

    public MineHandlers(State state) {
        this.state = state;
    }

    public void register(Router r) {
    }
}
