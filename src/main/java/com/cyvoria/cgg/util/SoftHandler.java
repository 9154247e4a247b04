package com.cyvoria.cgg.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.SoftReference;

/**
 * A main-thread Handler that holds its owner (an activity or fragment) only softly, so queued
 * messages do not keep a closed screen alive. Messages arriving after the owner is gone are
 * dropped.
 */
public class SoftHandler<T> extends Handler {

    public interface MessageHandler {
        void handleMessage(Message msg);
    }

    private final SoftReference<T> ownerReference;
    private final MessageHandler messageHandler;

    public SoftHandler(T owner, MessageHandler messageHandler) {
        super(Looper.getMainLooper());
        this.ownerReference = new SoftReference<>(owner);
        this.messageHandler = messageHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (ownerReference.get() != null && messageHandler != null) {
            messageHandler.handleMessage(msg);
        }
    }
}
