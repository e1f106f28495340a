/*
 * Wraps any failure of a business request as its cause.
 */
package com.cmcm.cn.loginsdk.volley;

public class VolleyError extends Exception {
    public VolleyError(Throwable cause) {
        super(cause);
    }
}
