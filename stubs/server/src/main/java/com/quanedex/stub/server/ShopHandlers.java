// Stand-in for the app's own server, which can't be had: written for this project, state in memory.
package com.quanedex.stub.server;

/** Endpoints of shop, cart, orders, addresses, invoices and payment. */
public final class ShopHandlers {
    private final State state;

    public ShopHandlers(State state) {
        this.state = state;
    }

    public void register(Router r) {
    }
}
