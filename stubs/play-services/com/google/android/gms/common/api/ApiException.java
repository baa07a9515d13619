// Stand-in for Google Play services' ApiException, written for this SDK.
package com.google.android.gms.common.api;

/** A failed Play services call, identified by its status code. */
public class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
