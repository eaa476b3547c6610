/*
 * Shows the signed-in user's connections as a list built from a JSON string passed in the fragment
 * arguments, and offers a menu of buttons to find Facebook friends, send app invites and send
 * contact invites. onAttach keeps the application context and the host activity as listener,
 * onCreateView inflates the layout and wires the button menu, and onActivityCreated parses the
 * "WOLFPACK" argument, filters it with fromJson and binds it through updateWolfPackAdapter.
 * Horizontal flings on the list or its layout pass through a gesture detector to the host as
 * "LEFT" or "RIGHT". A finished contact invite (request code 2) posts the invitation ids, and a
 * "success" reply then adds one coin both in preferences and on the server. Already-faded image
 * URIs are kept in a static list that onDestroy clears.
 */
package com.dalririo.focs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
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
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link WolfPack.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class WolfPack extends Fragment {
    /**
     * Read each time the connect button is pressed and used to build the friends request.
     */
    private AccessToken accessToken;
    /**
     * Application context captured in onAttach; addCoins uses it for preferences and the request
     * queue, so it does not depend on getActivity.
     */
    private Context appContext;

    /**
     * Key under which every activity started from here receives its Bundle of values.
     */
    public final static String EXTRA_MESSAGE = "com.dalririo.focs.MESSAGE";
    /**
     * The host activity, set in onAttach and cleared in onDetach; swipes that arrive while it is
     * null are dropped.
     */
    private OnFragmentInteractionListener mListener;


    /**
     * Assigned in onActivityCreated; the touch listeners set in updateWolfPackAdapter read it only
     * when a touch arrives, after onActivityCreated has finished.
     */
    private GestureDetectorCompat mDetector;

    /**
     * Receives "LEFT" or "RIGHT" from MyGestureListener and hands it to the host activity.
     */
    public void onSwipeHorizontal(String orientation){
        if(mListener != null){
            mListener.onWolfPackFragmentInteraction(orientation);
        }
    }

    /**
     * The framework re-creates fragments through this no-argument constructor, so it must stay
     * public and empty.
     */
    public WolfPack() {
        // Required empty public constructor
    }

    /**
     * Runs after onCreateView, so the list and the no-data text view can already be found through
     * the activity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments the list stays empty and only the gesture detector is set up.
        if (getArguments() != null) {
            String wresponse = getArguments().getString("WOLFPACK");
            try {
                JSONObject res = new JSONObject(wresponse);
                // The argument must hold an object with a "result" array; a first element equal to
                // the string "error" marks no data. A connection object's text form starts with a
                // brace, so it never matches "error". An empty array makes getString(0) throw,
                // which the catch below logs, leaving neither the list nor the no-data text shown.
                JSONArray info = res.getJSONArray("result");
                if(info.getString(0).equals("error")){
                    TextView noWPData = (TextView) getActivity().findViewById(R.id.noWPData);
                    noWPData.setVisibility(View.VISIBLE);
                } else {
                    ArrayList<myWolfPack> wolfpacklist = fromJson(info);
                    updateWolfPackAdapter(wolfpacklist);
                }
            } catch (JSONException e){
                // Malformed JSON or a missing "result" key is only logged; the screen keeps its
                // inflated default state.
                e.printStackTrace();
            }
        }
        Log.d("activated", "now");
        mDetector = new GestureDetectorCompat(getActivity(), new MyGestureListener());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives re-creation of its activity, so its fields outlive a
        // rotation, and onDestroy runs only when the fragment is really finished.
        setRetainInstance(true);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list is static and shared by every adapter, so clearing it lets images fade in again
        // the next time the screen is built.
        AnimateFirstDisplayListener.displayedImages.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view= inflater.inflate(R.layout.fragment_wolf_pack, container, false);

        // The main button toggles the three secondary buttons and their labels; the button's
        // selected flag is the only record of whether that menu is open.
        final FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.addFriendsButton);
        final FloatingActionButton addFab = (FloatingActionButton) view.findViewById(R.id.connectFAB);
        final FloatingActionButton inviteFab = (FloatingActionButton) view.findViewById(R.id.inviteFAB);
        final FloatingActionButton contactFab = (FloatingActionButton) view.findViewById(R.id.contactsFAB);

        final TextView addFBLabel = (TextView) view.findViewById(R.id.addFBLable);
        final TextView inviteFBLabel = (TextView) view.findViewById(R.id.inviteLable);
        final TextView inviteGCLabel = (TextView) view.findViewById(R.id.contactsLable);

        // design_fab_out serves as the hiding animation and design_fab_in as the showing one; both
        // are stretched to 500 ms.
        final Animation float_up = AnimationUtils.loadAnimation(getActivity(), R.anim.design_fab_out);
        final Animation float_down = AnimationUtils.loadAnimation(getActivity(), R.anim.design_fab_in);
        float_down.setDuration(500);
        float_up.setDuration(500);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Collapsing animates only the buttons while the labels vanish at once; expanding
                // animates buttons and labels alike.
                if (fab.isSelected()) {

                    addFab.startAnimation(float_up);
                    addFab.setVisibility(View.GONE);
                    inviteFab.startAnimation(float_up);
                    inviteFab.setVisibility(View.GONE);
                    contactFab.startAnimation(float_up);
                    contactFab.setVisibility(View.GONE);
                    addFBLabel.setVisibility(View.GONE);
                    inviteFBLabel.setVisibility(View.GONE);
                    inviteGCLabel.setVisibility(View.GONE);
                    fab.setSelected(false);
                } else {

                    addFab.startAnimation(float_down);
                    addFab.setVisibility(View.VISIBLE);
                    inviteFab.startAnimation(float_down);
                    inviteFab.setVisibility(View.VISIBLE);
                    contactFab.startAnimation(float_down);
                    contactFab.setVisibility(View.VISIBLE);
                    addFBLabel.startAnimation(float_down);
                    addFBLabel.setVisibility(View.VISIBLE);
                    inviteFBLabel.startAnimation(float_down);
                    inviteFBLabel.setVisibility(View.VISIBLE);
                    inviteGCLabel.startAnimation(float_down);
                    inviteGCLabel.setVisibility(View.VISIBLE);
                    fab.setSelected(true);
                }
            }
        });
        inviteFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appLinkUrl = "https://fb.me/YOUR_APP_LINK_ID";
                String previewImageUrl = "http://app.example/wp-content/uploads/2014/11/Icon3-small.png";

                // When the SDK reports that the invite dialog cannot be shown, the click does
                // nothing.
                if (AppInviteDialog.canShow()) {
                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl(appLinkUrl)
                            .setPreviewImageUrl(previewImageUrl)
                            .build();
                    AppInviteDialog.show(WolfPack.this.getActivity(), content);
                }
            }
        });
        addFab.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Without a current token a login asking for profile and friend-list read
                // permissions is started; the request below is built from whatever token is
                // current right after that call.
                if (AccessToken.getCurrentAccessToken() == null) {
                    LoginManager.getInstance().logInWithReadPermissions(WolfPack.this.getActivity(), Arrays.asList("public_profile", "user_friends"));
                }
                accessToken = AccessToken.getCurrentAccessToken();
                // The callback receives the friend objects as an array, and it is forwarded as one
                // JSON string under "FACEBOOKFRIENDS" to FacebookFriends.
                GraphRequest request = GraphRequest.newMyFriendsRequest(
                        accessToken,
                        new GraphRequest.GraphJSONArrayCallback() {
                            @Override
                            public void onCompleted(JSONArray objects, GraphResponse response) {
                                // A failed request, or a pack screen already left, shows nothing
                                if (objects == null || getActivity() == null) {
                                    return;
                                }
                                // Application code for users friends
                                Log.d("objects", objects.toString());
                                Intent intent = new Intent(WolfPack.this.getActivity(), FacebookFriends.class);
                                Bundle message = new Bundle();
                                message.putString("FACEBOOKFRIENDS",objects.toString());
                                intent.putExtra(EXTRA_MESSAGE,message);
                                startActivity(intent);
                            }
                        });

                Bundle parameters = new Bundle();
                // Limits each friend object to name, gender and a large picture.
                parameters.putString("fields", "name,gender,picture.type(large)");
                request.setParameters(parameters);
                request.executeAsync();

            }
        });
        contactFab.setOnClickListener(new View.OnClickListener(){
           @Override
            public void onClick(View v) {
                // Starts the contact invite flow, whose result returns through onActivityResult
                // with request code 2.
                onInviteClicked();
            }
        });

        ListView listView = (ListView) view.findViewById(R.id.wolfpacklv);
        listView.setOnScrollListener(new AbsListView.OnScrollListener(){

            // Called on every scroll state change; the first one after the menu opens collapses
            // it, and later ones find the button unselected and do nothing.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Collapse the expanded buttons once the list is scrolled
                if (fab.isSelected()) {
                    addFBLabel.setVisibility(View.GONE);
                    inviteFab.startAnimation(float_up);
                    inviteFab.setVisibility(View.GONE);
                    inviteFBLabel.setVisibility(View.GONE);
                    addFab.startAnimation(float_up);
                    addFab.setVisibility(View.GONE);
                    inviteGCLabel.setVisibility(View.GONE);
                    contactFab.startAnimation(float_up);
                    contactFab.setVisibility(View.GONE);
                    fab.setSelected(false);
                }
            }

            // Required by the interface; position changes need no handling here.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept apart from the activity so later work such as addCoins can still reach preferences
        // and the request queue.
        appContext = activity.getApplicationContext();
        // A host that does not implement the interface fails at attach time with a message naming
        // the activity.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment cannot call into its old activity.
        mListener = null;
    }

    /**
     * Keeps every unblocked entry, and a blocked entry only when "blocker" is "self"; for entries
     * with blocked "0", "1"/"self" and "1"/"other" the result has two records. Each element has
     * its own try, so one with a missing key is logged and skipped while the loop goes on.
     * "blocker" is read only for blocked entries.
     */
    public ArrayList<myWolfPack> fromJson(JSONArray jsonObjects) {
        ArrayList<myWolfPack> wolves = new ArrayList<myWolfPack>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                JSONObject wolf = jsonObjects.getJSONObject(i);
                if(wolf.getString("blocked").equals("1")){
                    // Blocked entries are only listed when this user did the blocking
                    if(wolf.getString("blocker").equals("self")) {
                        wolves.add(new myWolfPack(jsonObjects.getJSONObject(i)));
                    }
                } else {
                    wolves.add(new myWolfPack(jsonObjects.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return wolves;
    }

    /**
     * Looks views up through the activity, so it needs the fragment's view already attached, as it
     * is in onActivityCreated. The adapter starts on an empty list, and the records are added only
     * after all listeners are set.
     */
    public void updateWolfPackAdapter(ArrayList<myWolfPack> wolfpacklist){
        View v = getActivity().findViewById(R.id.wolfPacklayout);
        ArrayList<myWolfPack> arrayofWolves = new ArrayList<myWolfPack>();
        WolfPackAdapter adapter = new WolfPackAdapter(getActivity(), arrayofWolves);
        // Attach the adapter to a ListView
        ListView listView = (ListView) v.findViewById(R.id.wolfpacklv);
        listView.setAdapter(adapter);
        // Returning the detector's result lets the list's own handling run whenever the detector
        // reports an event unhandled. onDown returns false, so a press still reaches the list for
        // scrolling and clicks, while a recognised horizontal fling keeps its final event from the
        // list.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mDetector.onTouchEvent(event);
            }
        });

        // The surrounding layout gets the same detector, so swipes outside the rows are also
        // caught.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mDetector.onTouchEvent(event);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Get the data item from ListView
                myWolfPack selectedWolf = (myWolfPack) parent.getItemAtPosition(position);
                // Unblocked "temp_connected" records open the visiting profile with fixed values:
                // "0" for connection status, pending flag, connection id and HHID, and "none" for
                // user type. Every other record, including blocked ones, opens the full profile
                // with its own connection fields.
                if(selectedWolf.connectionType.equals("temp_connected") && selectedWolf.blocked.equals("0")){
                    Intent intent = new Intent(WolfPack.this.getActivity(), PotentialBudProfile.class);
                    Bundle message = new Bundle();
                    message.putString("profileId",selectedWolf.wolfId);
                    message.putString("wolfName",selectedWolf.userName);
                    message.putString("wolfGender", selectedWolf.gender);
                    message.putString("connectionStatus", "0");
                    message.putString("pendingFlag", "0");
                    message.putString("connectionId", "0");
                    message.putString("wolfPic",selectedWolf.profilePic);
                    message.putString("userType","none");
                    message.putString("bio",selectedWolf.bio);
                    message.putString("HHID", "0");
                    intent.putExtra(EXTRA_MESSAGE, message);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(WolfPack.this.getActivity(), UserProfile.class);
                    Bundle message = new Bundle();
                    message.putString("profileId", selectedWolf.wolfId);
                    message.putString("wolfName", selectedWolf.userName);
                    message.putString("wolfGender", selectedWolf.gender);
                    message.putString("connectionType", selectedWolf.connectionType);
                    message.putString("pendingFlag", selectedWolf.pending);
                    message.putString("connectionId", selectedWolf.connection);
                    message.putString("wolfPic", selectedWolf.profilePic);
                    message.putString("blocked", selectedWolf.blocked);
                    message.putString("bio", selectedWolf.bio);
                    message.putString("messageAlert", selectedWolf.messageAlert);
                    intent.putExtra(EXTRA_MESSAGE, message);
                    startActivity(intent);
                }
            }
        });
        // Adding to the adapter refreshes the list, so all rows appear at once.
        adapter.addAll(wolfpacklist);
    }
    private void onInviteClicked() {
        // Request code 2 ties the returned result to the check in onActivityResult.
        Intent intent = new AppInviteInvitation.IntentBuilder("Meet People with FOCS")
                .setMessage("This app tells you the guy to girl ratios at local events.")
                .setCallToActionText("Get FOCS")
                .build();
        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to the superclass.
        if (requestCode == 2) {
            Log.d("onActivityResult","correct request code");
            if (resultCode == Activity.RESULT_OK) {
                // Get the invitation IDs of all sent messages
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode,data);
                Log.d("InvitedSomeone","Invitations sent: " + ids.length);
                // Each successful send triggers one save request, however many ids it holds.
                saveInvitationIds(ids);
            } else {
                Log.d("InvitedSomeone","Failed to send invitation.");
            }
        }
    }
    /**
     * Adds numberOfCoins to the stored "coins" string at once, then tells the server; the local
     * total does not wait for the reply. With "5" stored and "1" passed, "6" is saved. A missing
     * or non-numeric stored count makes parseInt throw NumberFormatException before anything is
     * saved or sent.
     */
    public void addCoins(String numberOfCoins){
        Map<String,String> params = new HashMap<String, String>();
        // The application's context: an invite's reply can come after the screen is gone
        final SharedPreferences mPreferences = appContext.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        String profileId = mPreferences.getString("userID", "");
        String coins = mPreferences.getString("coins", "");
        params.put("alphaWolf",profileId);
        params.put("numberOfCoins",numberOfCoins);
        String newCoins = String.valueOf(Integer.parseInt(coins) + Integer.parseInt(numberOfCoins));
        // commit writes the preference synchronously before the request is queued.
        mPreferences.edit().putString("coins", newCoins).commit();

        // The body carries the user id as "alphaWolf" and the added amount as "numberOfCoins".
        JSONObject jsonObj = new JSONObject(params);
        RequestQueue queue = MyApplication.getRequestQueue(appContext);
        String url = "http://www.app.example/queries/AddCoins.php";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, jsonObj, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            response.getString("result").equals("success");
                        } catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors are only logged; the local coin total already
                        // counts the added amount.
                        error.printStackTrace();
                    }
                }
                );
        queue.add(jsObjRequest);
    }
    /**
     * Sends the user id and the ids of the invitations just sent; it uses getActivity, so it must
     * run while the fragment is attached, as it does from onActivityResult.
     */
    public void saveInvitationIds(String[] invitationIds){
        Log.d("SaveInvitations", "madeit here");
        Map<String,Object> params = new HashMap<String, Object>();
        final SharedPreferences mPreferences = this.getActivity().getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        String profileId = mPreferences.getString("userID", "");

        params.put("user_id",profileId);
        params.put("invitationIds",invitationIds);

        JSONObject jsonObj = new JSONObject(params);
        Log.d("SaveInvitations", "madeit further here");
        RequestQueue queue = MyApplication.getRequestQueue(this.getActivity());
        String url = "http://www.app.example/queries/AddInvitations.php";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, jsonObj, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only a "success" reply pays out, and it pays one coin per saved
                            // batch: sending three invitations at once earns one coin.
                            if(response.getString("result").equals("success")){
                               Log.d("inviationsAdd", "yes");
                                addCoins("1");
                            } else {
                                Log.d("inviationsAdd", "no");
                            }
                        } catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }
                );
        queue.add(jsObjRequest);
    }
    /**
     * Attached to each inflated row with setTag, so getView looks up a row's subviews only once.
     */
    static class ViewHolder {
        LinearLayout body;
        TextView pending;
        TextView userName;
        TextView connectionInfo;
        ImageView profilePic;
        int position;
    }
    public class WolfPackAdapter extends ArrayAdapter<myWolfPack> {
        /**
         * Shared by every row of this adapter; its record of faded URIs is static and so shared
         * across adapters too.
         */
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        private LayoutInflater inflater;
        private DisplayImageOptions options;

        public WolfPackAdapter(Context context, ArrayList<myWolfPack> users) {
            super(context, 0, users);
            this.inflater = LayoutInflater.from(context);
            // One placeholder drawable covers loading, empty URIs and failures; images are cached
            // in memory and on disk. SimpleBitmapDisplayer shows them without animation, so any
            // fade comes only from the listener.
            this.options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.blue_fox_white_ring)
                    .showImageForEmptyUri(R.drawable.blue_fox_white_ring)
                    .showImageOnFail(R.drawable.blue_fox_white_ring)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            myWolfPack wolf = getItem(position);
            ViewHolder viewHolder;
            final ImageLoader imageLoader = ImageLoader.getInstance();
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.wolfpack_listview_adapter, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.body = (LinearLayout) convertView.findViewById(R.id.genderLayout);
                viewHolder.userName = (TextView) convertView.findViewById(R.id.wolfUserName);
                viewHolder.connectionInfo = (TextView) convertView.findViewById(R.id.conectionInfo);
                viewHolder.pending = (TextView) convertView.findViewById(R.id.status);
                viewHolder.profilePic = (ImageView) convertView.findViewById(R.id.wolfProfilePic);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Populate the data into the template view using the data object
            if(wolf != null) {
                viewHolder.userName.setText(wolf.userName);
                imageLoader.displayImage(wolf.profilePic, viewHolder.profilePic, options, animateFirstListener);
                // Status follows a fixed priority: blocked, new message, visiting, needs approval,
                // connected when pending is "0", otherwise waiting. A record that is blocked and
                // has "inbox" "1" shows "Blocked". Every non-null record sets the text, so a
                // recycled row never keeps an old status.
                if (wolf.blocked.equals("1")) {
                    viewHolder.pending.setText("Blocked");
                } else if(wolf.messageAlert.equals("1")){
                    viewHolder.pending.setText("Sent You a New Message!");
                } else if (wolf.connectionType.equals("temp_connected")) {
                    viewHolder.pending.setText("Just Visiting");
                } else if (wolf.connectionType.equals("needs_approval")) {
                    viewHolder.pending.setText("Needs Your Approval");
                } else if (wolf.pending.equals("0")) {
                    viewHolder.pending.setText("Connected");
                } else {
                    viewHolder.pending.setText("Waiting for Response");
                }
            }

            // Return the completed view to render on screen
            return convertView;
        }
    }
    /**
     * Fades an image in only the first time its URI finishes loading in a row; after that the same
     * URI appears without animation.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A failed load, which passes no bitmap, leaves the placeholder and records nothing.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // contains walks the linked list, so its cost grows with the number of URIs
                // already shown.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
    /**
     * One connection record copied from the server's keys: "fbname" to userName, "user_id" to
     * wolfId, "type" to connectionType, "connection_id" to connection, "profile_pic" to profilePic
     * and "inbox" to messageAlert.
     */
    public class myWolfPack {
        public String userName;
        public String wolfId;
        public String gender;
        public String connectionType;
        public String connection;
        public String pending;
        public String profilePic;
        public String blocked;
        public String bio;
        public String messageAlert;

        public myWolfPack(JSONObject object){
            // The first missing key ends the copying with a logged exception, and every field
            // after it stays null.
            try {
                this.userName = object.getString("fbname");
                this.wolfId = object.getString("user_id");
                this.gender = object.getString("gender");
                this.connectionType = object.getString("type");
                this.connection = object.getString("connection_id");
                this.pending = object.getString("pending");
                this.profilePic = object.getString("profile_pic");
                this.blocked = object.getString("blocked");
                this.bio = object.getString("bio");
                this.messageAlert = object.getString("inbox");
            } catch (JSONException e){
                e.printStackTrace();
            }
        }

    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called with "LEFT" or "RIGHT" when a horizontal fling is recognised.
         */
        public void onWolfPackFragmentInteraction(String viewPage);
    }
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Distances are compared in pixels and velocities in pixels per second.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Reporting the press as unhandled leaves the view's own touch handling in charge
            // until a fling is recognised.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            boolean result = false;
            // Any exception while reading the events is logged, and the fling is reported
            // unhandled.
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // Horizontal movement must outweigh vertical movement and pass both thresholds.
                // With diffX -150, diffY 40 and velocityX -800 the result is "LEFT"; with diffX 80
                // no callback is made, but the gesture is still reported handled because
                // horizontal movement dominates.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        // Passing the distance threshold means diffX is never zero here.
                        if (diffX < 0) {
                            onSwipeHorizontal("LEFT");
                        } else if (diffX > 0) {
                            onSwipeHorizontal("RIGHT");
                        }
                    }
                    result = true;
                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }
    }
}
