// Stand-in for the app's own server, which can't be had: written for this project, state in memory.
package com.quanedex.stub.server;

/** Endpoints of messages, sessions, friends, fans, visitors and push. */
public final class MessageHandlers {
    private final State state;

    public MessageHandlers(State state) {
        this.state = state;
    }

    public void register(Router r) {
    }
}
