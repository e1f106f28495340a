/*
 * Holds the success and error callbacks of a business request, which are delivered separately.
 */
package com.cmcm.cn.loginsdk.volley;

/**
 * Callbacks of a business request.
 */
public class Response {
    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
