/*
 * Holds one lazily built Volley RequestQueue that all callers share. getInstance builds it on the
 * first call, and later calls return the same object whatever context they pass.
 */
package com.Network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** The app's one Volley request queue. */
public final class MyVolley {
    private static MyVolley instance;
    private final RequestQueue requestQueue;

    private MyVolley(Context context) {
        // The application context means the queue does not keep the passed context alive, which
        // may be a short-lived activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized MyVolley getInstance(Context context) {
        if (instance == null) {
            instance = new MyVolley(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
