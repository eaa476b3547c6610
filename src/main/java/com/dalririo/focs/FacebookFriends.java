/*
 * Shows the user's Facebook friends who are not yet connected in the app, each with a connect
 * button. onCreate takes a JSON array of friends from the intent and calls getConnections, which
 * posts the stored user id to the server. The response gives a comma-separated list of ids that
 * are already connected, stored in seperatedConnectedFriends. createFilteredFriendsList and
 * fromJson then drop those ids and hand the rest to the list adapter. fromJson reads that array,
 * so the filtering must run only after the response has arrived. Tapping connect marks the friend
 * connected on screen and posts a connect request.
 */
package com.dalririo.focs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriends extends ActionBarActivity {

    /**
     * Set from the server's "result" split on commas. It is null until the first response, and
     * fromJson reads it, so filtering runs from the response callback.
     */
    public String[] seperatedConnectedFriends;
    /**
     * Raw JSON array text of friend objects, taken from the intent bundle.
     */
    public String friendsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_friends);

        // The launching intent must carry a bundle under this key; without it, bundle is null and
        // the next line throws.
        Bundle bundle   = this.getIntent().getBundleExtra("com.dalririo.focs.MESSAGE");
        friendsList     = bundle.getString("FACEBOOKFRIENDS");

        getConnections(friendsList);
    }


    /**
     * Posts {"user_id": id} to the server, with "none" sent when no user id is stored. On success
     * the connected ids are saved and the captured friendsList is filtered and shown. A JSON error
     * in the reply or a network error only prints a stack trace, so no list is shown.
     */
    public void getConnections(final String friendsList) {

        SharedPreferences mSharedPreferences = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String userId = mSharedPreferences.getString("userID", "none");

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);

        JSONObject jsonObj = new JSONObject(params);

        // Every call adds to the app's one shared request queue.
        final RequestQueue queue = MyApplication.getRequestQueue(this);

        String url = "https://www.api-host.example/queries/getFBWolfPack.php";

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    String connectedFriends = response.getString("result");
                    // For example, "12,34" gives ["12","34"]. Ids are compared as exact strings
                    // later, so "12, 34" would give " 34", which matches no friend id "34".
                    seperatedConnectedFriends = connectedFriends.split(",");

                    createFilteredFriendsList(friendsList);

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


    /**
     * Parses the friends text as a JSON array; if parsing fails, only a trace is printed and the
     * list view gets no adapter.
     */
    public void createFilteredFriendsList(String friendsList) {

        try {
            JSONArray jsonArray = new JSONArray(friendsList);

            ArrayList<facebookFriends> facebookfriendslist = fromJson(jsonArray);
            updateFacebookFriends(facebookfriendslist);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps each friend whose "id" is not among the connected ids. For example, with connected ids
     * ["12","34"] and friends 12 and 56, only 56 is kept. An element that cannot be read as an
     * object with an "id" is skipped with a trace.
     */
    public ArrayList<facebookFriends> fromJson(JSONArray jsonObjects) {
        ArrayList<facebookFriends> fbFriends = new ArrayList<facebookFriends>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {

                if(!Arrays.asList(seperatedConnectedFriends).contains(jsonObjects.getJSONObject(i).getString("id"))){
                    fbFriends.add(new facebookFriends(jsonObjects.getJSONObject(i)));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return fbFriends;
    }

    /**
     * Binds one friend per row of fbfriends_listview_adapter, inflating a row only when none is
     * recycled and caching its views in a ViewHolder stored as the row's tag.
     */
    public class PotentialFriendsAdapter extends ArrayAdapter<facebookFriends> {
        public PotentialFriendsAdapter(Context context, ArrayList<facebookFriends> arrayofFriends) {
            super(context, 0, arrayofFriends);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ImageLoader imageLoader = ImageLoader.getInstance();

            final ViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.fbfriends_listview_adapter, parent, false);

                holder = new ViewHolder();
                holder.fbName               = (TextView)    convertView.findViewById(R.id.wolfUserName);
                holder.body                 = (LinearLayout)convertView.findViewById(R.id.genderLayout);
                holder.profilePic           = (ImageView)   convertView.findViewById(R.id.wolfProfilePic);
                holder.ConnectButton        = (Button)      convertView.findViewById(R.id.connectButton);
                holder.connected            = (TextView)    convertView.findViewById(R.id.connected);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final facebookFriends friend = getItem(position);

            if (friend != null) {

                // Gender is read with optString, so a friend without one gets "" and the blue
                // background; only "girl" gives pink.
                if(friend.fbgender.equals("girl")){
                    holder.body.setBackgroundColor(Color.parseColor("#E81F64"));
                } else{
                    holder.body.setBackgroundColor(Color.parseColor("#38A4DD"));
                }

                // A recycled row shows this friend's own state, not the one it showed before.
                holder.connected.setVisibility(friend.connected ? View.VISIBLE : View.GONE);
                holder.ConnectButton.setVisibility(friend.connected ? View.GONE : View.VISIBLE);

                holder.fbName.setText(friend.fbname);
                imageLoader.displayImage(friend.fbPicture, holder.profilePic);

                // The listener is set again on every bind so that a recycled button acts on this
                // row's friend. Setting friend.connected makes the state survive when the row is
                // bound again.
                holder.ConnectButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        friend.connected = true;
                        holder.connected.setVisibility(View.VISIBLE);
                        holder.ConnectButton.setVisibility(View.GONE);
                        connectFBFriends(friend.fbId);
                    }
                });
            }

            return convertView;
        }
    }

    /**
     * Attaches an adapter over an empty list first and then adds every friend; addAll notifies the
     * list to redraw. Each call replaces any earlier adapter.
     */
    public void updateFacebookFriends(ArrayList<facebookFriends> fbFriendsList) {

        ArrayList<facebookFriends> arrayofFriends = new ArrayList<facebookFriends>();
        PotentialFriendsAdapter adapter = new PotentialFriendsAdapter(this, arrayofFriends);

        ListView listView = (ListView) findViewById(R.id.friendslv);
        listView.setAdapter(adapter);

        adapter.addAll(fbFriendsList);
    }


    /**
     * Posts userId and wolfId (the friend's Facebook id) to the connect endpoint. The row was
     * already marked connected before the call, and neither callback changes it.
     */
    public void connectFBFriends(String fbid) {

        SharedPreferences mSharedPreferences = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String userId = mSharedPreferences.getString("userID", "none");

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("wolfId", fbid);

        JSONObject jsonObj = new JSONObject(params);

        final RequestQueue queue = MyApplication.getRequestQueue(this);

        String url = "https://www.api-host.example/queries/ConnectByFacebook.php";

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    if (response.getString("result").equals("success")) {
                        SharedPreferences mSharedPreferences = getSharedPreferences("editedWolfPack", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mSharedPreferences.edit();

                        // Only a "success" result sets this flag in the "editedWolfPack"
                        // preferences; any other result leaves it as it was.
                        editor.putBoolean("needsReload", true);
                        // commit writes the preference synchronously before returning.
                        editor.commit();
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



    /**
     * One friend row. connected starts false and is set to true only by the row's connect button.
     */
    public class facebookFriends {
        public String fbId;
        public String fbgender;
        public String fbname;
        public String fbPicture;
        public boolean connected;

        /**
         * Fields are read in order. If a key is missing, that field and every later one stay null;
         * a missing gender reads as "", since Facebook leaves it out for many friends. The picture
         * URL is read from picture.data.url.
         */
        public facebookFriends(JSONObject object){
            try {
                this.fbId        = object.getString("id");
                this.fbgender    = object.optString("gender");
                this.fbname      = object.getString("name");
                this.fbPicture   = object.getJSONObject("picture").getJSONObject("data").getString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Views of one row, looked up once at inflation and reused through the row's tag.
     */
    static class ViewHolder {
        TextView        fbName;
        LinearLayout    body;
        ImageView       profilePic;
        int             position;
        Button          ConnectButton;
        TextView        connected;
    }
}
