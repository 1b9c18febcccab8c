package com.Login;

import android.content.Context;

import com.CONFIG;
import com.Network.MyVolley;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/** Requests to the account server (CONFIG.ACCOUNT_SERVER). */
public class ServerRequests {
    private final Context context;

    public ServerRequests(Context context) {
        this.context = context;
    }

    /**
     * POSTs the user's email and password as form parameters in the background; the server's reply,
     * or the network error, goes to callBack.done on the main thread.
     */
    public void storeUserDataInBackground(final User user, final GetRegisterCallBack callBack) {
        StringRequest request = new StringRequest(Request.Method.POST, CONFIG.ACCOUNT_SERVER,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callBack.done(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callBack.done(error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", user.email);
                params.put("password", user.password);
                return params;
            }
        };
        MyVolley.getInstance(context).addToRequestQueue(request);
    }
}
