/*
 * When Firebase issues a new registration token, posts it with the stored user id to the server so
 * that the server can address this device. Nothing is sent while no user id is stored, and the
 * server's answer is only logged.
 */
package com.dalririo.focs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    private static final String TAG = "MyInstanceIDLS";
    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * An empty stored "userID" means no user yet, so nothing is sent. This class keeps no copy of
     * the token, so a token skipped here is not retried by it.
     */
    private void sendRegistrationToServer(String token) {

        SharedPreferences mPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Map<String, String> params = new HashMap<String, String>();

        String user = mPreferences.getString("userID", "");

        if (user.equals("")){

        } else {
            // Reads the same key again with user as the default, so the value always equals user.
            params.put("userId", mPreferences.getString("userID", user));
            params.put("token", token);

            JSONObject jsonObj = new JSONObject(params);

            final RequestQueue queue = MyApplication.getRequestQueue(this);

            String url = "https://www.api-host.example/queries/UpdateGCMRegistrationToken.php";

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The result is only logged: "success" or anything else. A reply without
                        // "result" prints a trace.
                        if (response.getString("result").equals("success")) {

                            Log.d("UpdateGCMToken", "success");
                        } else {

                            Log.d("UpdateGCMToken", "failed");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });

            queue.add(jsObjRequest);
        }
    }

}
