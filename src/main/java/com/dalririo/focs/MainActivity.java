/*
 * Shows the signed-in user's wolf pack and its activities as two fragments stacked in one
 * container, with one of them hidden. getWolfPack reads the user id from the userInfo preferences
 * and chains two POST requests on the shared queue: the activities request starts only once the
 * pack reply has arrived. showPages then builds both fragments from the two replies together. The
 * fragments call back through their listener interfaces to switch pages with showPage, and
 * onRestart fetches again when another screen has set a needsReload flag. showingActivities
 * outlives each reload, so the page in view stays the same after a fetch.
 */
package com.dalririo.focs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The launcher: fetches the stored user's wolf pack and the pack's activities, and shows them as
 * two pages that a swipe switches between.
 */
public class MainActivity extends ActionBarActivity implements WolfPack.OnFragmentInteractionListener,
        WolfPackActivities.OnFragmentInteractionListener {

    /**
     * Both fragments stay null until the first pair of replies arrives; showPage checks wolfPack
     * for null so that a swipe before then does nothing.
     */
    WolfPack wolfPack;
    WolfPackActivities wolfPackActivities;
    boolean showingActivities = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getWolfPack();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Another screen changed the pack or its plans: clear the flags and fetch both again.
        SharedPreferences wolfPackPreferences = getSharedPreferences("editedWolfPack", MODE_PRIVATE);
        SharedPreferences activitiesPreferences = getSharedPreferences("editedWolfPackActivities", MODE_PRIVATE);
        // Both flags are cleared even when only one was set, because a single fetch reloads both
        // pages; the next restart then fetches nothing new. commit() writes them before the fetch
        // starts.
        if (wolfPackPreferences.getBoolean("needsReload", false) || activitiesPreferences.getBoolean("needsReload", false)) {
            wolfPackPreferences.edit().putBoolean("needsReload", false).commit();
            activitiesPreferences.edit().putBoolean("needsReload", false).commit();

            getWolfPack();
        }
    }

    /**
     * Fetches the wolf pack, then the pack's activities, then shows both pages.
     */
    public void getWolfPack() {
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        final String id = sharedPreferences.getString("userID", "");

        // Because the calls are nested, showPages runs only after both replies succeed. If either
        // request fails, the error listener only prints the trace and the pages already shown
        // stay.
        fetch("https://www.api-host.example/queries/getWolfPack.php", id, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject wolfPackResponse) {
                fetch("https://www.api-host.example/queries/getWolfPackActivities.php", id, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject activitiesResponse) {
                        showPages(wolfPackResponse.toString(), activitiesResponse.toString());
                    }
                });
            }
        });
    }

    /**
     * The body is a JSON object built from the map, so the id "1" is sent as {"user_id":"1"}. The
     * result goes only to the listener, on the main thread.
     */
    private void fetch(String url, String id, Response.Listener<JSONObject> listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", id);

        JSONObject jsonObj = new JSONObject(params);

        // Uses the app-wide queue from MyApplication rather than a new one, so a reload starts no
        // new dispatcher threads.
        RequestQueue queue = MyApplication.getRequestQueue(this);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObj, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        queue.add(jsObjRequest);
    }

    /**
     * Hands each fragment its reply under the argument it reads, and keeps the page that was shown.
     */
    public void showPages(String wolfPackJson, String activitiesJson) {
        // New fragments are built on every fetch. replace() drops every fragment in the container,
        // including the old activities page, before the new one is added.
        wolfPack = new WolfPack();
        Bundle wolfPackArguments = new Bundle();
        wolfPackArguments.putString("WOLFPACK", wolfPackJson);
        wolfPack.setArguments(wolfPackArguments);

        wolfPackActivities = new WolfPackActivities();
        Bundle activitiesArguments = new Bundle();
        activitiesArguments.putString("WOLFPACKACTIVITIES", activitiesJson);
        wolfPackActivities.setArguments(activitiesArguments);

        // Keeps the page that was showing: with showingActivities true the pack page is the one
        // hidden, and with it false the activities page is.
        Fragment hidden = showingActivities ? wolfPack : wolfPackActivities;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, wolfPack)
                .add(R.id.fragmentContainer, wolfPackActivities)
                .hide(hidden)
                .commit();
    }

    private void showPage(boolean activities) {
        // Returns early before the first load and when the requested page is already up, so no
        // empty transaction is committed.
        if (wolfPack == null || showingActivities == activities) {
            return;
        }
        showingActivities = activities;
        getSupportFragmentManager().beginTransaction()
                .hide(activities ? wolfPack : wolfPackActivities)
                .show(activities ? wolfPackActivities : wolfPack)
                .commit();
    }

    @Override
    public void onWolfPackFragmentInteraction(String viewPage) {
        // From the pack page only "LEFT" switches pages; any other direction is ignored.
        if (viewPage.equals("LEFT")) {
            showPage(true);
        }
    }

    @Override
    public void onWolfPackActivitiesFragmentInteraction() {
        // Any callback from the activities page goes back to the pack page.
        showPage(false);
    }
}
