/*
 * An immutable pair of error code and message describing a failed web API call, handed to
 * OperateWebApiCallback.onFailed; toString joins both into one line.
 */
package com.bridetra.dev.service;

public class WebApiErrorResponse {

    public final String error_code;

    public final String error_message;

    public WebApiErrorResponse(String error_code, String error_message) {
        this.error_code = error_code;
        this.error_message = error_message;
    }

    @Override
    public String toString() {
        return "error_code=" + error_code + " error_message=" + error_message;
    }
}
