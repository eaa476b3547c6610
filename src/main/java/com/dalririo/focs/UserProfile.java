/*
 * Shows a user profile screen in one of two modes, chosen in onCreate by comparing the passed
 * profileId with the stored userID. On the user's own profile, getUserInfo fills the views and
 * updateBio saves an edited bio. On another user's profile, the launch extras are copied into the
 * wolf bundle and loadWolf draws the status text, bio, picture and a floating menu of connection
 * actions. Each action posts a JSON body through manageWolfPack, whose success reply either
 * patches wolf and redraws with loadWolf or closes the screen. While the screen is in the
 * foreground, a broadcast receiver marks the chat label for messages from the shown user and posts
 * a notification for messages from anyone else.
 */
package com.dalririo.focs;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.FacebookSdk;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.messaging.FirebaseMessaging;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends ActionBarActivity {
    /**
     * Holds the viewed user's details copied from the launch extras. loadWolf, the action buttons
     * and manageWolfPack read it, and manageWolfPack rewrites connectionType, pendingFlag and
     * blocked in place before redrawing. It stays empty on the user's own profile.
     */
    public Bundle wolf = new Bundle();
    /**
     * The signed-in user's id from the userInfo preferences, or "nope" if none is stored; it is
     * sent as alphaWolf in block, unblock and remove requests.
     */
    public String user = "";
    /**
     * Id of the profile on screen when it belongs to someone else, or "0" on the user's own
     * profile; the receiver compares each message sender against it.
     */
    public String beta = "";
    /**
     * Watches the Facebook access token from onCreate until onDestroy and sends the user back to
     * MainActivity once the token becomes null.
     */
    private AccessTokenTracker accessTokenTracker;

    /**
     * Registered for the "talking" action only between onResume and onPause. A NEW_MESSAGE from
     * the shown user only relabels the chat button; from anyone else it flags the pack list for
     * reload and posts a notification built from the same data bundle.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getBundleExtra("data");
            // A bundle without a type falls back to "message", which is not NEW_MESSAGE, so such
            // broadcasts are ignored.
            String gcm_message_type = data.getString("type", "message");
            if( gcm_message_type.equals("NEW_MESSAGE")){
                String messageFrom = intent.getStringExtra("messageFrom");
                Log.d("beta", beta);
                Log.d("messageFrom", messageFrom);
                // On the own profile beta is "0", so messages there take the notification branch
                // unless the sender id is itself "0".
                if(messageFrom.equals(beta)) {
                    // The label is set to a fixed count of one; a second message does not raise
                    // it.
                    TextView messageLabel = (TextView) findViewById(R.id.messageLable);
                    messageLabel.setText("Chat (1)");
                } else {
                    // commit writes synchronously, so the reload flag is stored before the
                    // notification is posted.
                    SharedPreferences mSharedPreferences = getSharedPreferences("editedWolfPack", MODE_PRIVATE);
                    SharedPreferences.Editor reloadEditor = mSharedPreferences.edit();
                    reloadEditor.putBoolean("needsReload", true);
                    reloadEditor.commit();
                    sendNotification(intent.getBundleExtra("data"));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before setContentView so that the Facebook LoginButton in the
        // layout can be inflated.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.profile_activity);
        // Constructing the tracker starts tracking at once; onDestroy stops it.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {
                // Only a logout, seen as a null current token, triggers the restart; a refreshed
                // token leaves the screen alone.
                if (currentAccessToken == null)
                {
                    restartApplication();
                }
            }
        };
        Intent intent  = getIntent();
        // The launcher must pass this bundle with at least profileId. In own-profile mode only
        // profileId is read; otherwise every wolf key below is copied from it.
        Bundle bundle = intent.getBundleExtra("com.dalririo.focs.MESSAGE");
        final String profileId = bundle.getString("profileId");
        SharedPreferences mSharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        // With no stored id the fallback "nope" is used, so the own-profile branch is taken only
        // if profileId is also "nope".
        String userId = mSharedPreferences.getString("userID", "nope");
        user = userId;
        final TextView selectableUserBio = (TextView) findViewById(R.id.userBio);
        final EditText editableUserBio = (EditText)findViewById(R.id.editUserBio);
        final Button saveChanges = (Button)findViewById(R.id.editBio);

        LoginButton loginButton = (LoginButton) findViewById(R.id.login_button);
        // Own-profile mode: tapping the bio swaps it for the edit field and save button, the login
        // button stays visible, and the data comes from the server.
        if(profileId.equals(userId)){
            beta = "0";
            selectableUserBio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectableUserBio.setVisibility(View.GONE);
                    editableUserBio.setVisibility(View.VISIBLE);
                    saveChanges.setVisibility(View.VISIBLE);
                }
            });
            getUserInfo(profileId);
        }else{
            // Other-profile mode: the login button is hidden and the screen is drawn from the
            // passed extras, with no server call.
            beta = profileId;
            loginButton.setVisibility(View.GONE);
            // A missing extra is stored as null. loadWolf calls equals on blocked, connectionType
            // and pendingFlag, so the launcher has to supply those three.
            wolf.putString("profileId", bundle.getString("profileId"));
            wolf.putString("wolfName", bundle.getString("wolfName"));
            wolf.putString("wolfGender", bundle.getString("wolfGender"));
            wolf.putString("connectionType", bundle.getString("connectionType"));
            wolf.putString("pendingFlag", bundle.getString("pendingFlag"));
            wolf.putString("connectionId", bundle.getString("connectionId"));
            wolf.putString("wolfPic", bundle.getString("wolfPic"));
            wolf.putString("blocked", bundle.getString("blocked"));
            wolf.putString("bio", bundle.getString("bio"));
            wolf.putString("messageAlert", bundle.getString("messageAlert"));
            loadWolf();
        }
        // One dialog is built up front and handed to updateBio, whose callbacks dismiss it on
        // success, on a malformed reply and on a network error.
        final ProgressDialog progressDialog = new ProgressDialog(UserProfile.this);
        progressDialog.setMessage("Saving Changes...");
        saveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save button is hidden right after the request is queued. updateBio's failure
                // paths show it again, and its success path switches the views back to read-only.
                String newBio = editableUserBio.getText().toString();
                progressDialog.show();
                updateBio(profileId,newBio, progressDialog);
                saveChanges.setVisibility(View.GONE);
            }
        });
    }




    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered in onResume and removed in onPause, so broadcasts are missed
        // while the screen is in the background. The two calls must stay paired, or
        // unregisterReceiver throws for a receiver that is not registered.
        registerReceiver(mMessageReceiver, new IntentFilter("talking"));
        // Reports the foreground state to MyApplication; onPause reports the reverse before
        // unregistering.
        MyApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.activityPaused();
        unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tracker started in onCreate so it no longer calls restartApplication after the
        // screen is gone.
        accessTokenTracker.stopTracking();
    }

    /**
     * Opens MainActivity with the clear flags; finish removes this screen so that Back from
     * MainActivity does not return to it.
     */
    public void restartApplication()
    {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }



    /**
     * Posts the user's id and new bio as a JSON object. On a reply carrying fbname, bio and
     * profile_pic, it refreshes the name, both bio views and the picture and returns to read-only
     * mode. A reply missing any of those keys throws JSONException before any view changes, so the
     * edit stays as it was.
     */
    public void updateBio(final String profileId, final String Bio, final ProgressDialog progressDialog){
        final ImageLoader imageLoader = ImageLoader.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", profileId);
        params.put("bio", Bio);


        JSONObject jsonObj = new JSONObject(params);
        // MyApplication supplies the shared queue, and Volley delivers responses on the main
        // thread, so the listeners can touch views directly.
        RequestQueue queue = MyApplication.getRequestQueue(this);
        String url = "https://www.app-server.example/queries/UpdateUserInfo.php";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String userName = response.getString("fbname");
                            String userBio = response.getString("bio");
                            String userPicURL = response.getString("profile_pic");
                            TextView profileName = (TextView) findViewById(R.id.profileUserName);
                            TextView profileBio = (TextView) findViewById(R.id.userBio);
                            EditText editBio = (EditText) findViewById(R.id.editUserBio);
                            profileName.setText(userName);
                            editBio.setText(userBio);
                            editBio.setVisibility(View.GONE);
                            profileBio.setText(userBio);
                            profileBio.setVisibility(View.VISIBLE);

                            // The dialog is dismissed only after every view is set; a
                            // JSONException from the getString calls above skips straight to the
                            // catch.
                            imageLoader.displayImage(userPicURL, (ImageView) findViewById(R.id.profileImage));
                            progressDialog.dismiss();


                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The edit stays open, with its save button back, to try again.
                            progressDialog.dismiss();
                            findViewById(R.id.editBio).setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                findViewById(R.id.editBio).setVisibility(View.VISIBLE);
            }
        });
        queue.add(jsObjRequest);
    }



    /**
     * Loads the signed-in user's own profile. Unlike updateBio, it also reads coins and reveals
     * the wallet text and coin icon, which appear only in own-profile mode. Errors are only
     * logged, so the views keep whatever the layout gave them.
     */
    public void getUserInfo(final String profileId){
        final ImageLoader imageLoader = ImageLoader.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", profileId);

        JSONObject jsonObj = new JSONObject(params);
        RequestQueue queue = MyApplication.getRequestQueue(this);
        String url = "https://www.app-server.example/queries/GetUserInfo.php";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String userName = response.getString("fbname");
                            String userBio = response.getString("bio");
                            String userPicURL = response.getString("profile_pic");
                            String userWallet = response.getString("coins");
                            TextView profileName = (TextView) findViewById(R.id.profileUserName);
                            TextView profileBio = (TextView) findViewById(R.id.userBio);
                            EditText editBio = (EditText) findViewById(R.id.editUserBio);
                            TextView wallet = (TextView) findViewById(R.id.wallet);
                            ImageView coinImage = (ImageView) findViewById(R.id.coinImage);
                            // A space is appended after the coin count, so a reply of 25 coins
                            // shows as "25 ".
                            wallet.setText(userWallet + " ");
                            wallet.setVisibility(View.VISIBLE);
                            coinImage.setVisibility(View.VISIBLE);
                            profileName.setText(userName);
                            profileBio.setText(userBio);
                            // The hidden edit field is seeded with the current bio so that editing
                            // starts from the saved text.
                            editBio.setText(userBio);
                            imageLoader.displayImage(userPicURL, (ImageView) findViewById(R.id.profileImage));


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
     * Posts params to url and acts only when result is "success". It first flags the pack list for
     * reload, then dispatches on type: "removed" drops the topic subscription and closes the
     * screen, "denied" closes it, and the other three types patch wolf and redraw. Any other type,
     * a non-success result or a network error changes nothing further, although hideFABS has
     * already collapsed the menu.
     */
    public void manageWolfPack(Map<String, String> params, String url){
        JSONObject jsonObj = new JSONObject(params);
        RequestQueue queue = MyApplication.getRequestQueue(this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getString throws when result is absent, and the catch below only
                            // logs it.
                            String result = response.getString("result");
                            if(result.equals("success")){
                                SharedPreferences mSharedPreferences = getSharedPreferences("editedWolfPack", MODE_PRIVATE);
                                SharedPreferences.Editor editor = mSharedPreferences.edit();
                                editor.putBoolean("needsReload", true);
                                editor.commit();

                                // A missing type throws JSONException after needsReload is already
                                // committed.
                                switch(response.getString("type")) {
                                    case "removed":
                                        // The topic name is "wolf" followed by the id, so profile
                                        // 42 gives "wolf42".
                                        FirebaseMessaging.getInstance().unsubscribeFromTopic("wolf"+wolf.getString("profileId"));
                                        finish();
                                        break;

                                    case "confirmed":
                                        // Confirming clears needs_approval and the pending flag,
                                        // so for an unblocked user loadWolf hides the status and
                                        // the menu offers remove, message and block.
                                        wolf.remove("connectionType");
                                        wolf.putString("connectionType", "no_action");
                                        wolf.remove("pendingFlag");
                                        wolf.putString("pendingFlag", "0");
                                        loadWolf();
                                        break;

                                    case "blocked":
                                        // Setting blocked to "1" makes loadWolf show the blocked
                                        // status, and the menu offers only unblock, because
                                        // blocked is checked before every other key.
                                        wolf.remove("blocked");
                                        wolf.putString("blocked", "1");
                                        loadWolf();
                                        break;

                                    case "unblocked":
                                        wolf.remove("blocked");
                                        // Unblocking returns to whichever state connectionType and
                                        // pendingFlag still describe.
                                        wolf.putString("blocked", "0");
                                        loadWolf();
                                        break;

                                    case "denied":
                                        finish();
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
     * Redraws the other user's profile from wolf and rebinds every action button. It runs from
     * onCreate and again after each state change in manageWolfPack; setOnClickListener replaces
     * the earlier listeners rather than adding more. The status text takes the first match in the
     * order blocked, needs_approval, pending, so blocked "1" with connectionType "needs_approval"
     * shows only the blocked message.
     */
    public void loadWolf(){
        TextView status = (TextView)findViewById(R.id.status);
        if(wolf.getString("blocked").equals("1")){
            status.setText("you blocked this user");
            status.setVisibility(View.VISIBLE);
        }else if(wolf.getString("connectionType").equals("needs_approval")) {
            status.setText(wolf.getString("wolfName")+ " wants to join your wolfpack");
            status.setVisibility(View.VISIBLE);
        } else if (wolf.getString("pendingFlag").equals("1")) {
            status.setText("pending confirmation");
            status.setVisibility(View.VISIBLE);
        }else{
            status.setVisibility(View.GONE);
        }
        final ImageLoader imageLoader = ImageLoader.getInstance();
        final TextView selectableUserBio = (TextView) findViewById(R.id.userBio);
        // The break-the-ice link opens the same Conversation screen as the message button, with
        // the same two extras.
        TextView breaktheice =(TextView) findViewById(R.id.breaktheice);
        breaktheice.setVisibility(View.VISIBLE);
        breaktheice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Conversation.class);
                intent.putExtra("BETAWOLF", wolf.getString("profileId"));
                intent.putExtra("BETANAME", wolf.getString("wolfName"));
                startActivity(intent);
            }
        });
        TextView profileName = (TextView) findViewById(R.id.profileUserName);
        FloatingActionButton fab = (FloatingActionButton)findViewById(R.id.actionButton);
        fab.setVisibility(View.VISIBLE);
        FloatingActionButton blockWolfButton = (FloatingActionButton)findViewById(R.id.blockWolfButton);
        FloatingActionButton unblockWolfButton = (FloatingActionButton)findViewById(R.id.unblockWolfButton);
        FloatingActionButton removeWolfButton = (FloatingActionButton)findViewById(R.id.removeWolfButton);
        FloatingActionButton messageWolfButton = (FloatingActionButton)findViewById(R.id.messageWolfButton);
        FloatingActionButton acceptWolfButton = (FloatingActionButton)findViewById(R.id.acceptWolfButton);
        FloatingActionButton denyWolfButton = (FloatingActionButton)findViewById(R.id.denyWolfButton);
        final TextView blockLabel = (TextView) findViewById(R.id.blockLable);
        final TextView unblockLabel = (TextView) findViewById(R.id.unblockLable);
        final TextView removeLabel = (TextView) findViewById(R.id.removeLable);
        final TextView messageLabel = (TextView) findViewById(R.id.messageLable);
        final TextView acceptLabel = (TextView) findViewById(R.id.acceptLable);
        final TextView denyLabel = (TextView) findViewById(R.id.denyLable);
        // All menu items share one in animation lengthened to 500 ms; hideFABS uses the matching
        // out animation with the same duration.
        final Animation float_down = AnimationUtils.loadAnimation(this,
                R.anim.design_fab_in);
        float_down.setDuration(500);
        blockWolfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFABS();
                Map<String, String> params = new HashMap<String, String>();
                // Block, unblock and remove identify the pair by the two user ids, while accept
                // and deny below send only connectionId.
                params.put("alphaWolf", user);
                params.put("betaWolf", wolf.getString("profileId"));
                manageWolfPack(params, "https://www.app-server.example/queries/BlockUser.php");
            }
        });
        unblockWolfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFABS();
                Map<String, String> params = new HashMap<String, String>();
                params.put("alphaWolf", user);
                params.put("betaWolf", wolf.getString("profileId"));
                manageWolfPack(params, "https://www.app-server.example/queries/UnBlockUser.php");

            }
        });
        removeWolfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFABS();
                Map<String, String> params = new HashMap<String, String>();
                params.put("alphaWolf", user);
                params.put("betaWolf", wolf.getString("profileId"));
                manageWolfPack(params, "https://www.app-server.example/queries/RemoveFromWolfPack.php");
            }
        });
        acceptWolfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFABS();
                Map<String, String> params = new HashMap<String, String>();
                params.put("connectionId", wolf.getString("connectionId"));
                manageWolfPack(params, "https://www.app-server.example/queries/ConfirmConnection.php");
            }
        });
        denyWolfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFABS();
                Map<String, String> params = new HashMap<String, String>();
                params.put("connectionId", wolf.getString("connectionId"));
                manageWolfPack(params, "https://www.app-server.example/queries/DenyConnection.php");
            }
        });
        messageWolfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFABS();
                Intent intent = new Intent(getApplicationContext(), Conversation.class);
                intent.putExtra("BETAWOLF", wolf.getString("profileId"));
                intent.putExtra("BETANAME", wolf.getString("wolfName"));
                startActivity(intent);
            }
        });

        // The main button uses its selected state to mean the menu is open. A tap on an open menu
        // closes it through hideFABS; otherwise the tap shows the items for the current state and
        // marks the button selected.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fab.isSelected()){
                    hideFABS();

                }else{
                    // Branch order matches the status text. A blocked user gets only unblock, with
                    // the ice link hidden. A request awaiting approval gets accept, deny, block
                    // and message. A pending or plain connection gets remove, message and block,
                    // with the ice link shown only while pending.
                    if(wolf.getString("blocked").equals("1")) {
                        unblockWolfButton.startAnimation(float_down);
                        unblockWolfButton.setVisibility(View.VISIBLE);
                        unblockLabel.startAnimation(float_down);
                        unblockLabel.setVisibility(View.VISIBLE);
                        breaktheice.setVisibility(View.GONE);
                    }else if(wolf.getString("connectionType").equals("needs_approval")) {
                        acceptWolfButton.startAnimation(float_down);
                        acceptWolfButton.setVisibility(View.VISIBLE);
                        denyWolfButton.startAnimation(float_down);
                        denyWolfButton.setVisibility(View.VISIBLE);
                        blockWolfButton.startAnimation(float_down);
                        blockWolfButton.setVisibility(View.VISIBLE);
                        messageWolfButton.startAnimation(float_down);
                        messageWolfButton.setVisibility(View.VISIBLE);
                        acceptLabel.startAnimation(float_down);
                        acceptLabel.setVisibility(View.VISIBLE);
                        denyLabel.startAnimation(float_down);
                        denyLabel.setVisibility(View.VISIBLE);
                        blockLabel.startAnimation(float_down);
                        blockLabel.setVisibility(View.VISIBLE);
                        messageLabel.startAnimation(float_down);
                        messageLabel.setVisibility(View.VISIBLE);
                        breaktheice.setVisibility(View.VISIBLE);
                        if (wolf.getString("messageAlert").equals("1")) {
                        }
                    } else if (wolf.getString("pendingFlag").equals("1")) {
                        removeWolfButton.startAnimation(float_down);
                        removeWolfButton.setVisibility(View.VISIBLE);
                        messageWolfButton.startAnimation(float_down);
                        messageWolfButton.setVisibility(View.VISIBLE);
                        blockWolfButton.startAnimation(float_down);
                        blockWolfButton.setVisibility(View.VISIBLE);
                        removeLabel.startAnimation(float_down);
                        removeLabel.setVisibility(View.VISIBLE);
                        blockLabel.startAnimation(float_down);
                        blockLabel.setVisibility(View.VISIBLE);
                        messageLabel.startAnimation(float_down);
                        messageLabel.setVisibility(View.VISIBLE);
                        breaktheice.setVisibility(View.VISIBLE);
                        if (wolf.getString("messageAlert").equals("1")) {
                        }
                    }else{
                        removeWolfButton.startAnimation(float_down);
                        removeWolfButton.setVisibility(View.VISIBLE);
                        messageWolfButton.startAnimation(float_down);
                        messageWolfButton.setVisibility(View.VISIBLE);
                        blockWolfButton.startAnimation(float_down);
                        blockWolfButton.setVisibility(View.VISIBLE);
                        removeLabel.startAnimation(float_down);
                        removeLabel.setVisibility(View.VISIBLE);
                        blockLabel.startAnimation(float_down);
                        blockLabel.setVisibility(View.VISIBLE);
                        messageLabel.startAnimation(float_down);
                        messageLabel.setVisibility(View.VISIBLE);
                        breaktheice.setVisibility(View.GONE);
                        if (wolf.getString("messageAlert").equals("1")) {

                        }
                    }
                    fab.setSelected(true);
                }
            }
        });

        profileName.setText(wolf.getString("wolfName"));
        // A bio that is null or a single space hides the bio view; any other value is shown as
        // text.
        if(wolf.getString("bio") == null || wolf.getString("bio").equals(" ")){
            selectableUserBio.setVisibility(View.GONE);
        }else {
            selectableUserBio.setText(wolf.getString("bio"));
        }


        // The picture URL comes from the wolfPic extra, and ImageLoader loads it asynchronously
        // into the profile image.
        imageLoader.displayImage(wolf.getString("wolfPic"), (ImageView) findViewById(R.id.profileImage));
    }

    /**
     * Collapses the action menu by playing the out animation on each button and label pair that is
     * still visible and hiding it. It then clears the main button's selected state so the next tap
     * opens the menu again. Every action button calls it first, so the menu is closed before a
     * request or a conversation starts.
     */
    public void hideFABS(){
        FloatingActionButton fab = (FloatingActionButton)findViewById(R.id.actionButton);
        FloatingActionButton blockWolfButton = (FloatingActionButton)findViewById(R.id.blockWolfButton);
        FloatingActionButton unblockWolfButton = (FloatingActionButton)findViewById(R.id.unblockWolfButton);
        FloatingActionButton removeWolfButton = (FloatingActionButton)findViewById(R.id.removeWolfButton);
        FloatingActionButton messageWolfButton = (FloatingActionButton)findViewById(R.id.messageWolfButton);
        FloatingActionButton acceptWolfButton = (FloatingActionButton)findViewById(R.id.acceptWolfButton);
        FloatingActionButton denyWolfButton = (FloatingActionButton)findViewById(R.id.denyWolfButton);
        final TextView blockLabel = (TextView) findViewById(R.id.blockLable);
        final TextView unblockLabel = (TextView) findViewById(R.id.unblockLable);
        final TextView removeLabel = (TextView) findViewById(R.id.removeLable);
        final TextView messageLabel = (TextView) findViewById(R.id.messageLable);
        final TextView acceptLabel = (TextView) findViewById(R.id.acceptLable);
        final TextView denyLabel = (TextView) findViewById(R.id.denyLable);
        final Animation float_up = AnimationUtils.loadAnimation(this,
                R.anim.design_fab_out);
        float_up.setDuration(500);
        // Checking visibility first keeps the animation from playing on items that are already
        // gone.
        if(blockWolfButton.getVisibility() == View.VISIBLE){
            blockWolfButton.startAnimation(float_up);
            blockWolfButton.setVisibility(View.GONE);
            blockLabel.startAnimation(float_up);
            blockLabel.setVisibility(View.GONE);
        }
        if(unblockWolfButton.getVisibility() == View.VISIBLE){
            unblockWolfButton.startAnimation(float_up);
            unblockWolfButton.setVisibility(View.GONE);
            unblockLabel.startAnimation(float_up);
            unblockLabel.setVisibility(View.GONE);
        }
        if(removeWolfButton.getVisibility() == View.VISIBLE){
            removeWolfButton.startAnimation(float_up);
            removeWolfButton.setVisibility(View.GONE);
            removeLabel.startAnimation(float_up);
            removeLabel.setVisibility(View.GONE);
        }
        if(messageWolfButton.getVisibility() == View.VISIBLE){
            messageWolfButton.startAnimation(float_up);
            messageWolfButton.setVisibility(View.GONE);
            messageLabel.startAnimation(float_up);
            messageLabel.setVisibility(View.GONE);
        }
        if(acceptWolfButton.getVisibility() == View.VISIBLE){
            acceptWolfButton.startAnimation(float_up);
            acceptWolfButton.setVisibility(View.GONE);
            acceptLabel.startAnimation(float_up);
            acceptLabel.setVisibility(View.GONE);
        }
        if(denyWolfButton.getVisibility() == View.VISIBLE){
            denyWolfButton.startAnimation(float_up);
            denyWolfButton.setVisibility(View.GONE);
            denyLabel.startAnimation(float_up);
            denyLabel.setVisibility(View.GONE);
        }

        fab.setSelected(false);

    }
    /**
     * Builds a notification that opens the Conversation with the sender named in the message
     * bundle when tapped. It uses the title and body stored under the gcm.notification keys and
     * the default notification sound.
     */
    private void sendNotification(Bundle data) {
        Intent intent = new Intent(this, Conversation.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("BETAWOLF", data.getString("BETAWOLF"));
        intent.putExtra("BETANAME", data.getString("BETANAME"));

        // Request code 0 with FLAG_UPDATE_CURRENT makes each new notification overwrite the extras
        // of the earlier pending intent, and FLAG_ONE_SHOT lets that intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_focs_fox)
                .setContentTitle(data.getString("gcm.notification.title"))
                .setContentText(data.getString("gcm.notification.body"))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each notification replace the previous one, so only the latest
        // message is shown.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

}
