package com.xiaomi.account.openauth;

/**
 * Stand-in for the Xiaomi sign-in SDK's error (the sign-in service is not part of this project).
 */
public class XMAuthericationException extends Exception {
    public XMAuthericationException(String message) {
        super(message);
    }
}
