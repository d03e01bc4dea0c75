package com.mellebex.xiaomi.base;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that holds its owner weakly and passes messages on only while the owner is alive.
 */
public abstract class SignalHandler<T> extends Handler {
    private final WeakReference<T> reference;

    public SignalHandler(T reference) {
        this.reference = new WeakReference<>(reference);
    }

    @Override
    public void handleMessage(Message msg) {
        // The owner may have been collected while the message was queued. Such messages are
        // dropped silently.
        T owner = reference.get();
        if (owner != null) {
            handleMessage(owner, msg);
        }
    }

    protected abstract void handleMessage(T reference, Message msg);
}
