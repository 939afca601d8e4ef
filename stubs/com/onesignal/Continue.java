package com.onesignal;

import java.util.function.Consumer;

/**
 * Stand-in for OneSignal's Continue: the result of an asynchronous SDK call, handed to a Java
 * callback.
 */
public final class Continue<R> {
    private final boolean success;
    private final R data;

    Continue(boolean success, R data) {
        this.success = success;
        this.data = data;
    }

    public static <R> Consumer<Continue<R>> with(Consumer<Continue<R>> onFinished) {
        // Returns the consumer itself, where OneSignal returns a Kotlin Continuation.
        return onFinished;
    }

    public boolean isSuccess() {
        return success;
    }

    public R getData() {
        return data;
    }
}
