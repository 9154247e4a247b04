package com.cyvoria.cgg.network.customrx;

/**
 * The error handed to {@link RxOnError#error(Throwable)}: its message is ready to show to the user.
 */
public class RxThrowable extends Exception {

    public RxThrowable(Throwable cause, String message) {
        super(message, cause);
    }
}
