package com.neusoft.airmacau.handlers;

import android.content.Intent;

/**
 * Every canHandle overload returns false by default. An implementation must override the overload
 * that matches the doHandle it supplies, or that doHandle is never chosen.
 */
public interface ActivityResultHandler {

    /**
     * Check whether this activity result handler can handle the specified requestCode result.
     */
    default boolean canHandle(int requestCode) {
        return false;
    }

    /**
     * Check whether this activity result handler can handle the specified requestCode result.
     */
    default boolean canHandle(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Check whether this activity result handler can handle the specified requestCode result.
     */
    default boolean canHandle(int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    /**
     * Called for activity results. It does nothing unless overridden.
     */
    default void doHandle(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Called for permission results. It does nothing unless overridden.
     */
    default void doHandle(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Whether this handler is one-shot. Default is false.
     */
    default boolean once() {
        return false;
    }
}
