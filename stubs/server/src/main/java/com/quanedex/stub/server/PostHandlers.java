// Stand-in for the app's own server, which can't be had: written for this project, state in memory.
package com.quanedex.stub.server;

/** Endpoints of posts, comments, likes and media. */
public final class PostHandlers {
    private final State state;

    public PostHandlers(State state) {
        this.state = state;
    }

    public void register(Router r) {
    }
}
