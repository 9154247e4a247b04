package com.cyvoria.cgg.network.customrx;

/**
 * A reply the server refused (non-2xx), with its HTTP code and the server's message.
 */
public class RxApiException extends RuntimeException {

    private final int code;

    public RxApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
