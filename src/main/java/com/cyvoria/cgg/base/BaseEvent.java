package com.cyvoria.cgg.base;

/**
 * An EventBus message: a code saying what happened, and what it carries (may be null).
 */
public class BaseEvent {

    private final int code;
    private final Object data;

    public BaseEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }
}
