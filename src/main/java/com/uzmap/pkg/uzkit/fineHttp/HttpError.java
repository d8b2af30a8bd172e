package com.uzmap.pkg.uzkit.fineHttp;

/**
 * Why a request could not be made.
 */
public class HttpError {
    private final String message;

    public HttpError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
