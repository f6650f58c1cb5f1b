/*
 * Stand-in for TapTap's SDK (sign-in, moments and achievements): not rebuilt, kept in memory.
 * The answer to a sign-in.
 */
package com.tapsdk.bootstrap;

import com.tapsdk.bootstrap.exceptions.TapError;

public interface Callback<T> {

    void onSuccess(T result);

    void onFail(TapError error);
}
