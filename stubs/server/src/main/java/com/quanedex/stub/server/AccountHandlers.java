// Stand-in for the app's own server, which can't be had: written for this project, state in memory.
package com.quanedex.stub.server;

/** Endpoints of settings, account security, about, logout and the gate dialogs' endpoints. */
public final class AccountHandlers {
    private final State state;

    public AccountHandlers(State state) {
        this.state = state;
    }

    public void register(Router r) {
    }
}
