// Stand-in for the app's own server, which can't be had: written for this project, state in memory.
package com.quanedex.stub.server;

/** One endpoint: reads the request (method, path, params, body, signed-in account) and answers. */
public interface Handler {
    Reply handle(Req req) throws Exception;
}
