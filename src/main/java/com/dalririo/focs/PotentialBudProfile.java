/*
 * Shows one potential bud's profile and lets the user connect, accept, message or block them.
 * onCreate copies the profile passed in by PotentialBuds into the wolf bundle under new key names.
 * loadWolf then draws the screen from that bundle and wires the buttons. The action buttons post a
 * JSON body through manageWolfPack. Its reply rewrites wolf and calls loadWolf again, or closes
 * the screen after a block, and sets a needsReload flag that PotentialBuds reads when it restarts.
 * The central FAB opens a menu that depends on the connection state, and hideFABS closes it before
 * each action runs.
 */
package com.dalririo.focs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PotentialBudProfile extends ActionBarActivity {

    /**
     * State of the bud being shown, stored under the key names loadWolf reads. The listeners read
     * it when clicked, not when wired, so they always send the values manageWolfPack last wrote.
     */
    public Bundle wolf = new Bundle();
    /**
     * Signed-in user's id from the userInfo preferences. It is sent as userId when connecting and
     * as alphaWolf when blocking.
     */
    public String user = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.potentialbud_profile_activity);

        Intent intent = getIntent();
        // Bundle built by the list click handler in PotentialBuds; its keys (profileId, wolfName,
        // userType, bio and the rest) are renamed below.
        Bundle wolfBundle = intent.getBundleExtra(PotentialBuds.EXTRA_MESSAGE);

        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);

        // Falls back to the literal "nope" when no id is stored, and that value is then sent to
        // the server as it is.
        user = sharedPreferences.getString("userID", "nope");

        // These keys are the only ones loadWolf and the handlers read. loadWolf calls equals on
        // connectionStatus, pendingFlag and potentialType, so those three need values.
        wolf.putString("potentialId", wolfBundle.getString("profileId"));
        wolf.putString("potentialName", wolfBundle.getString("wolfName"));
        wolf.putString("potentialGender", wolfBundle.getString("wolfGender"));
        wolf.putString("potentialType", wolfBundle.getString("userType"));

        wolf.putString("pendingFlag", wolfBundle.getString("pendingFlag"));
        wolf.putString("connectionId", wolfBundle.getString("connectionId"));
        wolf.putString("potentialPic", wolfBundle.getString("wolfPic"));
        wolf.putString("HHID", wolfBundle.getString("HHID"));
        wolf.putString("potentialBio", wolfBundle.getString("bio"));
        wolf.putString("connectionStatus", wolfBundle.getString("connectionStatus"));

        // Must run after wolf is filled, since the drawing reads every key copied above.
        loadWolf();
    }


    /**
     * Posts param as one JSON object to URL and applies the server's answer. Only a reply whose
     * result is "success" changes anything; its type then picks the follow-up. An unknown type
     * leaves action at -1 and falls into the default branch, so only the reload flag changes.
     * Network errors and unreadable JSON are only printed.
     */
    public void manageWolfPack(Map<String, String> param, String URL){

        JSONObject jsonObj = new JSONObject(param);
        RequestQueue queue = MyApplication.getRequestQueue(this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, URL, jsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    String result = response.getString("result");

                    if (result.equals("success")){

                        // Committed before type is read, so a success reply without a type key
                        // still tells PotentialBuds to fetch its list again on restart, even
                        // though the JSONException below skips the rest.
                        SharedPreferences mSharedPreferences = getSharedPreferences("editedPotentialBuds", MODE_PRIVATE);
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putBoolean("needsReload", true);
                        editor.commit();

                        String type = response.getString("type");
                        int action = -1;
                        switch (type){
                            case "blocked": action = 2;
                                break;
                            case "added": action = 1;
                                break;
                            case "confirmed":action = 0;
                                break;
                        }

                        switch(action) {
                            case 0:
                                // "confirmed" sets connectionStatus "1" and pendingFlag "0", so the
                                // redraw shows a connected bud.
                                wolf.remove("connectionStatus");
                                wolf.putString("connectionStatus", "1");
                                wolf.remove("pendingFlag");
                                wolf.putString("pendingFlag", "0");
                                loadWolf();
                                break;
                            // "added": status "1" with pendingFlag "1" and type "alpha" makes
                            // loadWolf show Pending Approval, and the FAB then offers only message
                            // and block.
                            case 1:
                                wolf.remove("connectionStatus");
                                wolf.putString("connectionStatus", "1");
                                wolf.remove("pendingFlag");
                                wolf.putString("pendingFlag", "1");
                                wolf.remove("potentialType");
                                wolf.putString("potentialType", "alpha");
                                loadWolf();
                                break;
                            case 2:
                                // "blocked": closes the profile, and the needsReload flag set
                                // above makes PotentialBuds fetch its list again when it comes
                                // back to the front.
                                finish();
                                break;
                            default:
                                break;
                        }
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
     * Binds the profile views to wolf and installs every click listener. It runs again after each
     * server update; each setOnClickListener call replaces the earlier listener, and each run
     * starts a new picture download.
     */
    public void loadWolf(){


        //Set alpha user profle information
        TextView profileName = (TextView) findViewById(R.id.budUserName);
        TextView profileBio = (TextView) findViewById(R.id.budBio);
        final TextView status = (TextView) findViewById(R.id.status);
        TextView breaktheice = (TextView) findViewById(R.id.breaktheice);

        // The break-the-ice text opens the same Conversation screen as the message button, passing
        // the bud's id and name.
        breaktheice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFABS();
                Intent intent = new Intent(getApplicationContext(), Conversation.class);
                intent.putExtra("BETAWOLF", wolf.getString("potentialId"));
                intent.putExtra("BETANAME", wolf.getString("potentialName"));
                startActivity(intent);
            }
        });

        // Manage visability of the connection Status
        if(!wolf.getString("connectionStatus").equals("0")) {
            // A connectionStatus other than "0" means a connection exists, and pendingFlag "0"
            // means it is accepted. Example: status "1", pending "1", type "alpha" gives Pending
            // Approval. The same values with any other type show the bud's name with the invite
            // text.
            if(wolf.getString("pendingFlag").equals("0")) {
                status.setText("Connected");
                status.setVisibility(View.VISIBLE);
            }
            else //check if pursuer or persued
                if (wolf.getString("potentialType").equals("alpha")) {
                    status.setText("Pending Approval"); // person being inviate
                    status.setVisibility(View.VISIBLE); // potential bud
                } else {
                    status.setText(wolf.getString("potentialName") // Pursuer
                            + " wants to add you to their wolfpack");
                    status.setVisibility(View.VISIBLE);
                }
        } else {
            // connectionStatus "0" means there is no connection yet, so there is no status line.
            status.setVisibility(View.GONE);
        }

        // Setup for the Floating Action Buttons and there animations
        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.actionButton);
        final FloatingActionButton manageWolfButton = (FloatingActionButton) findViewById(R.id.manageWolfPackButton);
        final FloatingActionButton acceptWolfButton = (FloatingActionButton) findViewById(R.id.acceptWolfButton);
        final FloatingActionButton messageWolfButton = (FloatingActionButton) findViewById(R.id.messageWolfButton);
        final FloatingActionButton blockWolfButton = (FloatingActionButton) findViewById(R.id.blockWolfButton);

        final TextView manageLabel = (TextView) findViewById(R.id.manageLable);
        final TextView acceptLabel = (TextView) findViewById(R.id.acceptLable);
        final TextView blockLabel = (TextView) findViewById(R.id.blockLable);
        final TextView messageLabel = (TextView) findViewById(R.id.mesageLable);

        //Load Animations
        final Animation float_down = AnimationUtils.loadAnimation(this, R.anim.design_fab_in);
        float_down.setDuration(500);
        //Set on click listener for central FAB
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The FAB's selected state records whether the menu is open. A tap switches
                // between the expand below and hideFABS.
                if (fab.isSelected()){
                    hideFABS();
                }else {

                    // Same split as the status text. An accepted connection, or a pending one
                    // where the bud is "alpha", shows message and block. Any other pending
                    // connection also shows accept. With no connection, manage is shown in place
                    // of accept.
                    if(!wolf.getString("connectionStatus").equals("0") ) { // The beta wolf is in your WolfPack
                        if(wolf.getString("pendingFlag").equals("0")) { // The WolfPack is Accepted
                            messageWolfButton.startAnimation(float_down);
                            messageWolfButton.setVisibility(View.VISIBLE); // Message Wolf Button, breaks the ice :-)
                            blockWolfButton.startAnimation(float_down);
                            blockWolfButton.setVisibility(View.VISIBLE); // Block Wolf Button If we really don't like them anymore
                            messageLabel.startAnimation(float_down);
                            messageLabel.setVisibility(View.VISIBLE);
                            blockLabel.startAnimation(float_down);
                            blockLabel.setVisibility(View.VISIBLE);
                        }
                        else //check if pursuer or persued
                            if (wolf.getString("potentialType").equals("alpha")) { // Pending Confirmation and you are the persuer
                                messageWolfButton.startAnimation(float_down);
                                messageWolfButton.setVisibility(View.VISIBLE); // Break The Ice
                                blockWolfButton.startAnimation(float_down);
                                blockWolfButton.setVisibility(View.VISIBLE); // Block them
                                messageLabel.startAnimation(float_down);
                                messageLabel.setVisibility(View.VISIBLE);
                                blockLabel.startAnimation(float_down);
                                blockLabel.setVisibility(View.VISIBLE);
                            } else { // Pending Confirmation and you are persued
                                messageWolfButton.startAnimation(float_down);
                                messageWolfButton.setVisibility(View.VISIBLE); // Break the Ice
                                acceptWolfButton.startAnimation(float_down);
                                acceptWolfButton.setVisibility(View.VISIBLE); // Accept Wolf Button
                                blockWolfButton.startAnimation(float_down);
                                blockWolfButton.setVisibility(View.VISIBLE); // Block them
                                messageLabel.startAnimation(float_down);
                                messageLabel.setVisibility(View.VISIBLE);
                                blockLabel.startAnimation(float_down);
                                blockLabel.setVisibility(View.VISIBLE);
                                acceptLabel.startAnimation(float_down);
                                acceptLabel.setVisibility(View.VISIBLE);
                            }
                    }else{ // Prospective Wolf pack partner
                        manageWolfButton.startAnimation(float_down);
                        manageWolfButton.setVisibility(View.VISIBLE); // Manage Wolf Pack Button
                        messageWolfButton.startAnimation(float_down);
                        messageWolfButton.setVisibility(View.VISIBLE); // Break The Ice
                        blockWolfButton.startAnimation(float_down);
                        blockWolfButton.setVisibility(View.VISIBLE); // Block them
                        manageLabel.startAnimation(float_down);
                        manageLabel.setVisibility(View.VISIBLE);
                        messageLabel.startAnimation(float_down);
                        messageLabel.setVisibility(View.VISIBLE);
                        blockLabel.startAnimation(float_down);
                        blockLabel.setVisibility(View.VISIBLE);

                    }

                    // Marks the menu open so the next tap closes it.
                    fab.setSelected(true);

                }}});

        // Image Download
        profileName.setText(wolf.getString("potentialName"));// Set name

        // Only null or exactly one space counts as no bio; an empty string still shows the field,
        // with no text.
        if (wolf.getString("potentialBio") == null || wolf.getString("potentialBio").equals(" ")){ // No bio, hide the field
            profileBio.setVisibility(View.GONE);
        }else{ // Show the user's bio
            profileBio.setText(wolf.getString("potentialBio"));
        }

        // Fetches the picture off the main thread with the URL stored under potentialPic.
        new DownloadImageTask((ImageView) findViewById(R.id.budImage))
                .execute(wolf.getString("potentialPic")); //Loads profile picture


        // Connect request: sends the user's id, the bud's id and the HHID value. A success of type
        // "added" turns the screen into the pending state.
        manageWolfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, String> params = new HashMap<String, String>();
                hideFABS(); //Collapse the FAB Menu

                //Set Value in Entry
                params.put("userId", user);
                params.put("wolfId", wolf.getString("potentialId"));
                params.put("hHId", wolf.getString("HHID"));
                manageWolfPack(params, "https://www.wolfpack-app.example/queries/Connect.php"); //Call Server API
            }
        });
        // Accepting needs only the existing connection's id; a "confirmed" reply marks the bud
        // connected.
        acceptWolfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, String> params = new HashMap<String, String>();
                hideFABS(); //Collapse the FAB Menu

                //Set Value in Entry
                params.put("connectionId", wolf.getString("connectionId"));

                manageWolfPack(params, "https://www.wolfpack-app.example/queries/ConfirmConnection.php"); //Call Server API
            }
        });
        // Opens the conversation without a server call, after closing the menu.
        messageWolfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideFABS(); //Collapse the FAB Menu
                Intent intent = new Intent(getApplicationContext(), Conversation.class);
                intent.putExtra("BETAWOLF", wolf.getString("potentialId"));
                intent.putExtra("BETANAME", wolf.getString("potentialName"));
                startActivity(intent);

            }
        });
        // Posts the user as alphaWolf and the bud as betaWolf; a "blocked" reply closes this
        // screen.
        blockWolfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFABS(); //Collapse the FAB Menu
                Map<String, String> params = new HashMap<String, String>();

                //Set value in entry
                params.put("alphaWolf", user );
                params.put("betaWolf", wolf.getString("potentialId"));

                manageWolfPack(params, "https://www.wolfpack-app.example/queries/BlockUser.php");
            }

        });
    }

    /**
     * Closes the menu. Each sub-button that is visible plays the fade-out animation and is set
     * GONE together with its label; the labels get no animation. The FAB is then deselected so the
     * next tap opens the menu again.
     */
    public void hideFABS(){
        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.actionButton);
        final FloatingActionButton blockWolfButton = (FloatingActionButton) findViewById(R.id.blockWolfButton);
        final FloatingActionButton manageWolfButton = (FloatingActionButton) findViewById(R.id.manageWolfPackButton);
        final FloatingActionButton messageWolfButton = (FloatingActionButton) findViewById(R.id.messageWolfButton);
        final FloatingActionButton acceptWolfButton = (FloatingActionButton) findViewById(R.id.acceptWolfButton);

        final TextView manageLabel = (TextView) findViewById(R.id.manageLable);
        final TextView acceptLabel = (TextView) findViewById(R.id.acceptLable);
        final TextView blockLabel = (TextView) findViewById(R.id.blockLable);
        final TextView messageLabel = (TextView) findViewById(R.id.mesageLable);


        final Animation float_up = AnimationUtils.loadAnimation(this, R.anim.design_fab_out);
        float_up.setDuration(500);
        if (blockWolfButton.getVisibility() == View.VISIBLE) {
            blockWolfButton.startAnimation(float_up);
            blockWolfButton.setVisibility(View.GONE);
            blockLabel.setVisibility(View.GONE);

        }
        if (manageWolfButton.getVisibility() == View.VISIBLE) {
            manageWolfButton.startAnimation(float_up);
            manageWolfButton.setVisibility(View.GONE);
            manageLabel.setVisibility(View.GONE);
        }
        if (messageWolfButton.getVisibility() == View.VISIBLE) {
            messageWolfButton.startAnimation(float_up);
            messageWolfButton.setVisibility(View.GONE);
            messageLabel.setVisibility(View.GONE);

        }
        if (acceptWolfButton.getVisibility() == View.VISIBLE){
            acceptWolfButton.startAnimation(float_up);
            acceptWolfButton.setVisibility(View.GONE);
            acceptLabel.setVisibility(View.GONE);
        }
        fab.setSelected(false);
    }


    //Background worker to handle the loading of profile images
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * View that receives the decoded picture once the download finishes.
         */
        ImageView profileImage;

        public DownloadImageTask(ImageView bmImage) {
            this.profileImage = bmImage;
        }

        /**
         * Reads only the first URL. Any exception while opening or decoding is logged, and picture
         * stays null.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap picture = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                picture = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return picture;
        }

        /**
         * Runs on the main thread; a null result from a failed download clears the image view.
         */
        protected void onPostExecute(Bitmap result) {
            profileImage.setImageBitmap(result);
        }
    }
}
