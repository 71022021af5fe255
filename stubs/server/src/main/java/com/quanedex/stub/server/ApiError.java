// Stand-in for the app's own server, which can't be had: written for this project, state in memory.
package com.quanedex.stub.server;

/** Thrown by a handler to answer with an envelope error (HTTP 200, error_code and message). */
public class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
