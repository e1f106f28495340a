package com.xiaomi.account.openauth;

/**
 * Stand-in for the Xiaomi sign-in SDK's result: a code, or an error message.
 */
public class XiaomiOAuthResults {
    private final String code;
    private final String errorMessage;

    XiaomiOAuthResults(String code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public boolean hasError() {
        return errorMessage != null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getCode() {
        return code;
    }
}
