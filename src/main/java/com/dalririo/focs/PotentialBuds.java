/*
 * Lists the potential buds for one check-in and opens a profile for the tapped one. onCreate takes
 * HHID and CITYID from its starting intent and the user id from preferences, and getPotentialBuds
 * posts them to the server. fromJson filters the reply into potentialBuds objects, which
 * PotentialBudsAdapter shows. Tapping a row packs that bud into a bundle for PotentialBudProfile.
 * When that profile changes a connection it sets needsReload in the editedPotentialBuds
 * preferences, and onRestart clears the flag and fetches the list again.
 */
package com.dalririo.focs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PotentialBuds extends ActionBarActivity {
    /**
     * Extra key used both ways: this screen reads its own starting bundle under it, and
     * PotentialBudProfile reads the bundle sent from here under it.
     */
    public final static String EXTRA_MESSAGE = "com.dalririo.focs.MESSAGE";

    /**
     * Kept from onCreate so onRestart can repeat the same query.
     */
    public String hh_id;
    public String cityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_potential_buds);

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra(EXTRA_MESSAGE);

        hh_id = bundle.getString("HHID");
        cityId = bundle.getString("CITYID");

        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        // Here a missing id gives null, while onRestart uses an empty string.
        String id = sharedPreferences.getString("userID", null);

        getPotentialBuds(hh_id, id, cityId);
    }

    @Override
    protected void onRestart(){
        super.onRestart();

        // Flag written by PotentialBudProfile after a server change succeeds. It is cleared before
        // fetching, so one change causes one reload.
        SharedPreferences mSharedPreferences = getSharedPreferences("editedPotentialBuds", MODE_PRIVATE);
        if (mSharedPreferences.getBoolean("needsReload", false)){
            SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
            String id = sharedPreferences.getString("userID", "");

            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("needsReload", false);
            editor.commit();

            getPotentialBuds(hh_id, id, cityId);
        }
    }

    /**
     * Posts wolfId, hhId and cityId to the check-in endpoint and redraws the list from the reply's
     * result array. A reply without that array, or a network error, only prints a trace and leaves
     * the current list on screen.
     */
    public void getPotentialBuds(String hh_id, String id, String cityId){
        Map<String, String> params = new HashMap<>();

        params.put("wolfId", id);
        params.put("hhId", hh_id);
        params.put("cityId", cityId);

        JSONObject jsonObj = new JSONObject(params);

        RequestQueue queue = MyApplication.getRequestQueue(this);
        String url = "https://www.wolfpack-app.example/queries/CheckIn.php";

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, url, jsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray infoArray = response.getJSONArray("result");
                    ArrayList<potentialBuds> potentialBudsList = fromJson(infoArray);
                    updatePotentialBudsAdapter(potentialBudsList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }}}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        queue.add(jsObjRequest);
    }
    /**
     * Keeps only entries whose "blocked" is exactly "0". For example, blocked values "0", "1", "0"
     * give two buds. An entry without "blocked", or without any key that potentialBuds reads, is
     * logged and skipped, and the rest are still read.
     */
    public ArrayList<potentialBuds> fromJson(JSONArray jsonObjects){
        ArrayList<potentialBuds> wolves = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++){
            try {
                // An element that is not an object throws here too, and it is skipped like a
                // missing key.
                if (jsonObjects.getJSONObject(i).getString("blocked").equals("0")) {
                    potentialBuds bud = new potentialBuds(jsonObjects.getJSONObject(i));
                    // A missing key leaves the last field null, and such an entry is skipped too.
                    if (bud.connectionId != null) {
                        wolves.add(bud);
                    }
                }} catch (JSONException e) {
                e.printStackTrace();
            }}
        return wolves;
    }
    /**
     * Builds a new adapter on every call, so a reload drops the old rows. The adapter starts
     * empty, and addAll fills it after the click listener is wired.
     */
    public void updatePotentialBudsAdapter(ArrayList<potentialBuds> potentialBudsList){
        View v = findViewById(R.id.potentialsLayout);
        ArrayList<potentialBuds> arrayofBuds = new ArrayList<>();
        PotentialBudsAdapter adapter = new PotentialBudsAdapter(this, arrayofBuds);
        ListView listView = (ListView) v.findViewById(R.id.potentialslv);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are the potentialBuds objects held by the adapter.
                potentialBuds selectedPotentialBud = (potentialBuds) parent.getItemAtPosition(position);
                Intent intent = new Intent(getApplicationContext(), PotentialBudProfile.class);

                // Keys must match what PotentialBudProfile.onCreate reads; status arrives there as
                // connectionStatus and userType as potentialType.
                Bundle bundle = new Bundle();
                bundle.putString("profileId", selectedPotentialBud.wolfId);
                bundle.putString("wolfName", selectedPotentialBud.userName);
                bundle.putString("wolfGender", selectedPotentialBud.gender);
                bundle.putString("connectionStatus", selectedPotentialBud.status);

                bundle.putString("pendingFlag", selectedPotentialBud.potentialPending);
                bundle.putString("connectionId", selectedPotentialBud.connectionId);
                bundle.putString("wolfPic", selectedPotentialBud.potentialPicture);
                bundle.putString("userType", selectedPotentialBud.userType);
                bundle.putString("bio", selectedPotentialBud.potentialBio);
                bundle.putString("HHID", selectedPotentialBud.hHId);

                intent.putExtra(EXTRA_MESSAGE, bundle);

                startActivity(intent);

            }
        });
        adapter.addAll(potentialBudsList);
    }


    /**
     * Holds a row's child views in the row's tag, so a reused row needs no findViewById calls.
     */
    static class ViewHolder{
        LinearLayout body;
        TextView userName;
        TextView Bio;
        ImageView profilePic;
        int position;
    }
    //Object to create for each potential bud in the object array
    public class potentialBuds{

        public String userName;
        public String wolfId;
        public String potentialBio;
        public String potentialPending;
        public String connectionId;
        public String potentialPicture;
        public String gender;
        public String userType;
        public String hHId;
        public String status;

        /**
         * Reads the keys in the order below and stops at the first missing one, printing the
         * trace, so every field after it stays null. connectionId is read last, which lets
         * fromJson treat a non-null connectionId as proof that every key was present.
         */
        public potentialBuds(JSONObject object){

            try {
                this.userName = object.getString("fbname");
                this.wolfId = object.getString("user_id");
                this.potentialBio = object.getString("bio");
                this.potentialPending = object.getString("pending");
                this.potentialPicture = object.getString("profile_pic");
                this.userType = object.getString("user_wolf_type");
                this.gender = object.getString("gender");
                this.hHId = object.getString("happy_hour_id");
                this.status = object.getString("connection_status");
                this.connectionId = object.getString("connection_id");

            } catch (JSONException e){
                e.printStackTrace();
            }
        }}
    public class PotentialBudsAdapter extends ArrayAdapter<potentialBuds>{
        public PotentialBudsAdapter(Context context, ArrayList<potentialBuds> arrayofBuds){
            // Resource id 0, because getView inflates its own row layout.
            super(context, 0, arrayofBuds);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            ViewHolder viewHolder;
            View rowView;

            // A new row is inflated and tagged with its holder only when there is no row to reuse;
            // a reused row gets its holder back from the tag.
            if(convertView == null) {
                rowView = LayoutInflater.from(getContext()).inflate(R.layout.potentialbuds_listview_adapter, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.body = (LinearLayout) rowView.findViewById(R.id.genderLayout);
                viewHolder.userName = (TextView) rowView.findViewById(R.id.wolfUserName);
                viewHolder.Bio = (TextView) rowView.findViewById(R.id.Bio);
                viewHolder.profilePic = (ImageView) rowView.findViewById(R.id.wolfProfilePic);
                rowView.setTag(viewHolder);

            }else{
                rowView = convertView;
                viewHolder = (ViewHolder) rowView.getTag();
            }
            potentialBuds potentialBudStats = getItem(position);

            if (potentialBudStats != null) {
                // Only gender "girl" picks the first background color; every other value gets the
                // second.
                if (potentialBudStats.gender.equals("girl"))
                    viewHolder.body.setBackgroundColor(Color.parseColor("#E81F64"));
                else
                    viewHolder.body.setBackgroundColor(Color.parseColor("#38A4DD"));


                viewHolder.userName.setText(potentialBudStats.userName);
                viewHolder.Bio.setText(potentialBudStats.potentialBio);
                // Universal Image Loader loads the picture into the row's ImageView
                // asynchronously.
                imageLoader.displayImage(potentialBudStats.potentialPicture, viewHolder.profilePic);
            }
            return rowView;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_potential_buds, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is used up here without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
