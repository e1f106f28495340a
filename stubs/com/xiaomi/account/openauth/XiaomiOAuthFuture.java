package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;

import java.io.IOException;

/**
 * Stand-in for the Xiaomi sign-in SDK's pending answer.
 */
public interface XiaomiOAuthFuture<V> {
    V getResult() throws OperationCanceledException, IOException, XMAuthericationException;
}
