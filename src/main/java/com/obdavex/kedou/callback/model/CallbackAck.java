/*
 * Immutable acknowledgement pairing a success flag with a message; ok and fail fix the flag.
 */
package com.obdavex.kedou.callback.model;

public record CallbackAck(boolean ok, String message) {
    public static CallbackAck ok(String message) {
        return new CallbackAck(true, message);
    }

    public static CallbackAck fail(String message) {
        return new CallbackAck(false, message);
    }
}
