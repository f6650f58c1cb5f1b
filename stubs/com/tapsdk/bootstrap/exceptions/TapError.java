/*
 * Stand-in for TapTap's SDK (sign-in, moments and achievements): not rebuilt, kept in memory.
 * A failed sign-in.
 */
package com.tapsdk.bootstrap.exceptions;

public class TapError extends Exception {

    public TapError(String message) {
        super(message);
    }
}
