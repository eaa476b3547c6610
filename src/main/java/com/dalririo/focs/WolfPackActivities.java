/*
 * Shows a list of planned and completed outings built from a JSON string in the fragment
 * arguments, and lets the user join or cancel the planned ones. onActivityCreated parses the
 * "result" array and keeps it in updateActivities. fromJson turns that array into PackActivity
 * rows, and updateWolfPackAdapter hands them to a fresh WolfPackAdapter. A tap on cancel adds the
 * id to cancelledPlans and rebuilds the list from updateActivities at once, while a join edits
 * updateActivities in place when its reply arrives. Both requests go through Volley and set a
 * needsReload flag in shared preferences on success. A rightward fling over the list is reported
 * to the host activity through OnFragmentInteractionListener.
 */
package com.dalririo.focs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that use this fragment must implement the
 * {@link WolfPackActivities.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class WolfPackActivities extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so onSwipeRight checks for null before it calls the
     * host.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Happy hour ids the user cancelled in this fragment instance. fromJson and the PackActivity
     * constructor read it to leave the user out of those plans. Because onCreate retains the
     * instance, the list lasts across configuration changes.
     */
    ArrayList<String> cancelledPlans = new ArrayList<String>();
    /**
     * The last full server array. Every rebuild after a cancel or a failed cancel reads it, and a
     * successful join edits it in place. It starts empty, so fromJson on it returns an empty list
     * until onActivityCreated stores a real array.
     */
    JSONArray updateActivities = new JSONArray();

    /**
     * Created at the end of onActivityCreated, after updateWolfPackAdapter has already installed
     * the touch listeners that use it. The listeners only read it when a touch arrives, and by
     * then the detector exists.
     */
    private GestureDetectorCompat mDetector;

    /**
     * Turns flings into swipe events. Only a rightward horizontal swipe produces an action.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Minimum horizontal travel in pixels. The velocity limit below is in pixels per second,
         * the unit GestureDetector reports.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false lets the touch listeners pass the down event on, so the list still
            // scrolls and takes taps. The detector still records the down event and can report a
            // fling later.
            return false;
        }

        @Override
        public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY ) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // A fling counts as horizontal only when its x travel beats its y travel. For
                // example, a start at x=50 and an end at x=250 gives diffX=200, which passes the
                // 100 px threshold. With enough speed that calls onSwipeRight, while diffX=-200
                // does nothing.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight();
                        }
                    }
                    // Set for any mostly horizontal fling, including leftward or short ones, so
                    // the touch listener reports those events as consumed.
                    result = true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }
    }

    public void onSwipeRight() {
        if (mListener != null) {
            mListener.onWolfPackActivitiesFragmentInteraction();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the activity's findViewById can reach this fragment's
        // inflated layout.
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            String response = getArguments().getString("WOLFPACKACTIVITIES");
            try {
                // Expects an object holding a "result" array. Input that cannot be parsed lands in
                // the catch, is only logged, and leaves the list unset.
                JSONArray infoArray = new JSONObject(response).getJSONArray("result");
                // An error reply has the string "error" as its first element. getString coerces an
                // object element to its JSON text, so a normal array takes the else branch. An
                // empty array throws here, so neither the message nor a list appears.
                if (infoArray.getString(0).equals("error")) {
                    TextView noWPAData = (TextView) getActivity().findViewById(R.id.noWPAData);
                    noWPAData.setVisibility(View.VISIBLE);
                }
                else {
                    // Stored before fromJson so that later cancel and join rebuilds work from this
                    // same array.
                    updateActivities = infoArray;
                    ArrayList<PackActivity> wolfpackactivity = fromJson(infoArray);
                    updateWolfPackAdapter(wolfpackactivity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mDetector = new GestureDetectorCompat(getActivity(), new MyGestureListener());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with cancelledPlans and updateActivities, when the activity is
        // recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_wolf_pack_activities, container, false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with a clearer message. A host that does not implement the listener fails
            // as soon as the fragment attaches.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Parses a year-month-day string and returns the full weekday name in the default locale. Text
     * that does not parse is returned unchanged.
     */
    public String FormatDay(String time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("EEEE");
        Date date;
        String newDateString = time;
        try {
            date = dateFormat.parse(time);
            newDateString = dateFormat2.format(date);
        } catch (ParseException e) {
            //is an already formatted word
        }

        return newDateString;
    }

    /**
     * Converts 24-hour text to 12-hour text with a marker: "18:30:00" becomes "06:30 PM" in an
     * English locale. Text that does not parse is returned as given.
     */
    public String FormatTime(String time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("hh:mm aa");
        Date date;
        String newDateString = time;
        try {
            date = dateFormat.parse(time);
            newDateString = dateFormat2.format(date);
        } catch (ParseException e) {
            //is an already formatted word
        }

        return newDateString;
    }

    /**
     * Converts the server array into rows. An entry the user cancelled is dropped only when its
     * name list has exactly one element. Otherwise it stays, and PackActivity leaves "you" out.
     * Entries with missing keys (logged) or with no name left are skipped.
     */
    public ArrayList<PackActivity> fromJson(JSONArray jsonObjects) {
        ArrayList<PackActivity> wolves = new ArrayList<PackActivity>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                JSONObject plans = jsonObjects.getJSONObject(i);
                // Each element keeps its plan details under the key "0". The bar name and the
                // counts sit at the element's top level.
                if (cancelledPlans.contains(plans.getJSONObject("0").getString("happy_hour_id"))) {
                    JSONArray friends = plans.getJSONObject("0").getJSONArray("user_name_objects");
                    // A cancelled plan whose only name is the user is dropped. With one name left
                    // out, nothing would remain to show.
                    if (friends.length() != 1) {
                        wolves.add(new PackActivity(jsonObjects.getJSONObject(i)));
                    }
                }
                else {
                    wolves.add(new PackActivity(jsonObjects.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // PackActivity leaves its fields null when a key is missing or no name is left.
        for (int i = wolves.size() - 1; i >= 0; i--) {
            // girlsHere is the last field the constructor assigns. It is null whenever no name was
            // left or any earlier key was missing.
            if (wolves.get(i).girlsHere == null) {
                wolves.remove(i);
            }
        }
        return wolves;
    }

    /**
     * Each call builds a new adapter over an empty list, replaces the ListView's adapter, installs
     * the swipe listeners, and then fills the list. The activity must still be attached. The
     * failed-cancel handler checks getActivity() before calling this.
     */
    public void updateWolfPackAdapter(ArrayList<PackActivity> packactivity) {
        View v = getActivity().findViewById(R.id.packActivityLayout);
        ArrayList<PackActivity> arrayofWolves = new ArrayList<PackActivity>();
        WolfPackAdapter adapter = new WolfPackAdapter(getActivity(), arrayofWolves);
        ListView listView = (ListView) v.findViewById(R.id.packActivityLv);
        listView.setAdapter(adapter);
        // Returns the detector's verdict, so a mostly horizontal fling is consumed and other
        // touches reach the list.
        listView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                return mDetector.onTouchEvent(event);
            }
        });
        // The surrounding layout gets the same listener, so swipes over empty space below the rows
        // count too.
        v.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                return mDetector.onTouchEvent(event);
            }
        });
        // Added after setAdapter. ArrayAdapter notifies the list on addAll, which draws the new
        // rows.
        adapter.addAll(packactivity);
    }

    /**
     * v is the tapped join view, and its tag holds the happy hour id. On any successful JSON
     * reply, whatever its content, the button is hidden, "you, " is prefixed to its row's first
     * text and added to the plan in updateActivities, and needsReload is set.
     */
    public void joinButtonClickListener(final View v) {

        SharedPreferences userInfo = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Falls back to an empty string when no user id has been stored.
        String userId = userInfo.getString("userID", "");

        // store the variables we created on the app
        SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("editedWolfPackActivities", Context.MODE_PRIVATE);
        // Created now but written only in the success callback. A failed request leaves
        // needsReload untouched.
        final SharedPreferences.Editor reloadEditor = mSharedPreferences.edit();

        // The cast requires the tapped view to be a TextView.
        final TextView view = (TextView) v;
        // getView sets this tag to the row's hHId.
        final String hHId = v.getTag().toString();

        // pass the user id and happy hour id to the server
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("happy_hour_id", hHId);
        // The request body is {"user_id": ..., "happy_hour_id": ...}.
        JSONObject jsonObj = new JSONObject(params);

        RequestQueue queue = MyApplication.getRequestQueue(getActivity());
        String url = "https://www.happyhour-app.example/queries/stopBy.php";

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, jsonObj, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // INVISIBLE rather than GONE, so the row keeps its layout while the button
                        // disappears.
                        view.setVisibility(View.INVISIBLE);
                        // Relies on the row layout: the button's parent is a LinearLayout whose
                        // first child is the names text.
                        LinearLayout parent = (LinearLayout) view.getParent();
                        TextView goingTextView = (TextView) parent.getChildAt(0);
                        goingTextView.setText("you, " + goingTextView.getText());
                        // updateActivities names "you" too, so a rebuild after a cancel keeps this join.
                        try {
                            for (int i = 0; i < updateActivities.length(); i++) {
                                JSONObject plan = updateActivities.getJSONObject(i).getJSONObject("0");
                                JSONArray friends = plan.getJSONArray("user_name_objects");
                                // Checks the serialized name list for "you" so that a plan already
                                // naming the user does not get a second entry.
                                if (plan.getString("happy_hour_id").equals(hHId) && !friends.toString().contains("\"you\"")) {
                                    // Appended last, so the PackActivity constructor joins it with
                                    // " and ": ["A","B"] becomes "A, B and you".
                                    friends.put(new JSONObject().put("user_name", "you"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        reloadEditor.putBoolean("needsReload", true);
                        reloadEditor.commit();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure is only logged. The row stays as it was, and the removal from
                        // cancelledPlans done by the click handler stays too.
                        error.printStackTrace();
                    }
                });

        queue.add(jsObjRequest);
    }

    /**
     * Same request pattern as joinButtonClickListener, against cancelPlans. On success it only
     * hides the button and sets needsReload. The caller rebuilds the list right away, without
     * waiting for this reply; a failed request takes the cancel back and rebuilds it again.
     */
    public void cancelButtonClickListener(final View v) {

        SharedPreferences userInfo = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String userId = userInfo.getString("userID", "");

        // store the variables we created on the app
        SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("editedWolfPackActivities", Context.MODE_PRIVATE);
        final SharedPreferences.Editor reloadEditor = mSharedPreferences.edit();

        final TextView view = (TextView) v;
        final String hHId = v.getTag().toString();

        // pass the user id and happy hour id to the server
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("happy_hour_id", hHId);
        JSONObject jsonObj = new JSONObject(params);

        RequestQueue queue = MyApplication.getRequestQueue(getActivity());
        String url = "https://www.happyhour-app.example/queries/cancelPlans.php";

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, jsonObj, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        view.setVisibility(View.INVISIBLE);
                        reloadEditor.putBoolean("needsReload", true);
                        reloadEditor.commit();

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // The plan still stands on the server, so the list shows it again.
                        cancelledPlans.remove(hHId);
                        // The reply can arrive after the fragment has detached. In that case
                        // getActivity() is null and the rebuild is skipped.
                        if (getActivity() != null) {
                            updateWolfPackAdapter(fromJson(updateActivities));
                        }
                    }
                });

        queue.add(jsObjRequest);
    }

    static class ViewHolder {
        // create a cache so that we don't have to make expensive calls every time the method executes
        // these contain information about each listview row
        TextView userName;
        TextView happyHourInfo;
        TextView join;
        TextView cancel;
        TextView timing;
        int position;
    }

    public class WolfPackAdapter extends ArrayAdapter<PackActivity> {
        public WolfPackAdapter(Context context, ArrayList<PackActivity> arrayofWolves) {
            // Passes 0 as the resource because getView inflates its own row layout.
            super(context, 0, arrayofWolves);
        }

        // check the last element created to see if this view has been created before
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // Inflates and caches the child views only for new rows. Recycled rows reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.pack_activity_listview, parent, false);

                // set the holder to have information about the specific event holder
                viewHolder = new ViewHolder();
                viewHolder.userName = (TextView) convertView.findViewById(R.id.activityUserName);
                viewHolder.happyHourInfo = (TextView) convertView.findViewById(R.id.activityInfo);
                viewHolder.join = (TextView) convertView.findViewById(R.id.activityJoin);
                viewHolder.cancel = (TextView) convertView.findViewById(R.id.activityCancel);
                viewHolder.timing = (TextView) convertView.findViewById(R.id.timing);

                // set the tag to the specific view
                convertView.setTag(viewHolder);
            } else {
                // use the associated views values for this view
                viewHolder = (ViewHolder) convertView.getTag();
            }


            PackActivity wolvesActivity = getItem(position);
            if (wolvesActivity != null) {
                // Type "0" rows show "Going to" text and the join or cancel button. Any other type
                // shows the "here" counts and hides both buttons.
                if (wolvesActivity.checkInType.equals("0")) {

                    // The count picks the wording. "0" shows only the names. A count of 1 to 9
                    // adds guy and girl counts under the featured or pack label. Above 9, an entry
                    // without names becomes a "Hot Spot".
                    if (wolvesActivity.totalPlanning.equals("0")) {
                        // A name list that is exactly one space switches to the featured-event
                        // wording.
                        if (wolvesActivity.userName.equals(" ")) {
                            viewHolder.userName.setText("Featured Event: " + wolvesActivity.description);
                            viewHolder.happyHourInfo.setText("At " + wolvesActivity.barName);
                        } else {
                            viewHolder.userName.setText("WolfPack: " + wolvesActivity.userName);
                            viewHolder.happyHourInfo.setText("Going to " + wolvesActivity.barName + " for " + wolvesActivity.description);
                        }
                    } else if (Integer.parseInt(wolvesActivity.totalPlanning) <= 9) {
                        if (wolvesActivity.userName.equals(" ")) {
                            viewHolder.userName.setText("Featured Event: " + wolvesActivity.guysPlanning + " guys and " + wolvesActivity.girlsPlanning + " girls you haven't met yet.");
                            viewHolder.happyHourInfo.setText("Going to " + wolvesActivity.barName + " for " + wolvesActivity.description);
                        } else {
                            viewHolder.userName.setText("WolfPack: " + wolvesActivity.userName + ", plus " + wolvesActivity.guysPlanning + " guys and " + wolvesActivity.girlsPlanning + " girls you haven't met yet.");
                            viewHolder.happyHourInfo.setText("Going to " + wolvesActivity.barName + " for " + wolvesActivity.description);
                        }
                    } else {
                        if (wolvesActivity.userName.equals(" ")) {
                            viewHolder.userName.setText("Hot Spot: " + wolvesActivity.guysPlanning + " guys and " + wolvesActivity.girlsPlanning + " girls you haven't met yet.");
                            viewHolder.happyHourInfo.setText("Going to " + wolvesActivity.barName + " for " + wolvesActivity.description);
                        } else {
                            viewHolder.userName.setText("WolfPack: " + wolvesActivity.userName + ", plus " + wolvesActivity.guysPlanning + " guys and " + wolvesActivity.girlsPlanning + " girls you haven't met yet.");
                            viewHolder.happyHourInfo.setText("Going to " + wolvesActivity.barName + " for " + wolvesActivity.description);
                        }
                    }
                    viewHolder.timing.setText("On " + wolvesActivity.date + " at " + wolvesActivity.startTime);

                    // Listeners are set on every bind because recycled rows may carry a previous
                    // row's views.
                    viewHolder.join.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // method to join button on event
                            joinButtonClickListener(v);
                            // Takes the id out of cancelledPlans at once, before the server
                            // replies, so later rebuilds show the user in the plan again.
                            if (cancelledPlans.contains(v.getTag().toString())) {
                                cancelledPlans.remove(v.getTag().toString());
                            }
                        }
                    });

                    viewHolder.cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // method to cancel button on event
                            cancelButtonClickListener(v);
                            // Added right after the request is sent. The rebuild that follows then
                            // drops "you" from this plan, or drops the whole plan if the user was
                            // its only name.
                            cancelledPlans.add(v.getTag().toString());
                            ArrayList<PackActivity> wolfpackactivity = fromJson(updateActivities);
                            updateWolfPackAdapter(wolfpackactivity);

                        }
                    });

                    // The tags are the ids both click handlers and the request methods read back.
                    viewHolder.join.setTag(wolvesActivity.hHId);
                    viewHolder.cancel.setTag(wolvesActivity.hHId);

                    // Only one of the two buttons shows: cancel when the user is going, join
                    // otherwise.
                    if (wolvesActivity.going.equals("yes")) {
                        viewHolder.join.setVisibility(View.GONE);
                        viewHolder.cancel.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.join.setVisibility(View.VISIBLE);
                        viewHolder.cancel.setVisibility(View.GONE);
                    }
                } else {
                    if (wolvesActivity.totalHere.equals("0")) {
                        if (wolvesActivity.userName.equals(" ")) {
                            viewHolder.userName.setText("Featured Event: " + wolvesActivity.description);
                            viewHolder.happyHourInfo.setText("At " + wolvesActivity.barName);
                        } else {
                            viewHolder.userName.setText("WolfPack: " + wolvesActivity.userName);
                            viewHolder.happyHourInfo.setText("Stopped by at " + wolvesActivity.barName + " for " + wolvesActivity.description);
                        }
                    } else if (Integer.parseInt(wolvesActivity.totalHere) <= 9) {
                        if (wolvesActivity.userName.equals(" ")) {
                            viewHolder.userName.setText("Featured Event: " + wolvesActivity.guysHere + " guys and " + wolvesActivity.girlsHere + " girls you haven't met yet.");
                            viewHolder.happyHourInfo.setText("Stopped by at " + wolvesActivity.barName + " for " + wolvesActivity.description);
                        } else {
                            viewHolder.userName.setText("WolfPack: " + wolvesActivity.userName + ", plus " + wolvesActivity.guysHere + " guys and " + wolvesActivity.girlsHere + " girls you haven't met yet.");
                            viewHolder.happyHourInfo.setText("Stopped by at " + wolvesActivity.barName + " for " + wolvesActivity.description);
                        }
                    } else {
                        if (wolvesActivity.userName.equals(" ")) {
                            viewHolder.userName.setText("Hot Spot: " + wolvesActivity.guysHere + " guys and " + wolvesActivity.girlsHere + " girls you haven't met yet.");
                            viewHolder.happyHourInfo.setText("Stopped by at " + wolvesActivity.barName + " for " + wolvesActivity.description);
                        } else {
                            viewHolder.userName.setText("WolfPack: " + wolvesActivity.userName + ", plus " + wolvesActivity.guysHere + " guys and " + wolvesActivity.girlsHere + " girls you haven't met yet.");
                            viewHolder.happyHourInfo.setText("Stopped by at " + wolvesActivity.barName + " for " + wolvesActivity.description);
                        }
                    }
                    viewHolder.timing.setText("On " + wolvesActivity.date + " at " + wolvesActivity.startTime);
                    // Rows of this type offer no action, so both buttons are hidden.
                    viewHolder.join.setVisibility(View.GONE);
                    viewHolder.cancel.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    /**
     * One row's values. Every field is a String copied from the server or formatted from it, and
     * all are null when the constructor gives up.
     */
    public class PackActivity {
        // these are basic about the events that the server will return
        public String userName;
        public String barName;
        public String checkInType;
        public String startTime;
        public String description;
        public String date;
        public String hHId;
        public String totalPlanning;
        public String guysPlanning;
        public String girlsPlanning;
        public String totalHere;
        public String guysHere;
        public String girlsHere;
        public String going;

        /**
         * Builds the display list of names from "user_name_objects", then copies the other fields
         * only if at least one name is left. The user's own entry in a cancelled plan is blanked
         * out, and going becomes "yes" only for an entry that was not cancelled.
         */
        public PackActivity(JSONObject jsonObject) {
            try {
                JSONArray friends = jsonObject.getJSONObject("0").getJSONArray("user_name_objects");
                String friendsgoing = "";
                // Defaults to "no". It is set before the loop, so it is never null even when the
                // other fields stay null.
                going = "no";
                for (int i = 0; i < friends.length(); i++) {
                    try {
                        String UserName = friends.getJSONObject(i).getString("user_name");
                        if (UserName.equals("you")) {
                            // Blanking the name makes the check below skip it, so the user is
                            // neither listed nor marked as going.
                            if (cancelledPlans.contains(jsonObject.getJSONObject("0").getString("happy_hour_id"))) {
                                UserName = "";
                            }
                            else {
                                going = "yes";
                            }
                        }
                        // Empty names are skipped, whether they come from the server or were
                        // blanked above.
                        if (!UserName.equals("")) {
                            if (friendsgoing.equals("")) {
                                friendsgoing = UserName;
                            } else {
                                // The last element is joined with " and ", earlier ones with ", ":
                                // ["A","B","C"] gives "A, B and C". If the last element is a
                                // dropped "you", ["A","B","you"] gives "A, B".
                                if (friends.length() - i == 1) {
                                    friendsgoing = friendsgoing + " and " + UserName;
                                } else {
                                    friendsgoing = friendsgoing + ", " + UserName;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // With no names left, every field except going stays null, and fromJson removes
                // the row.
                if (!friendsgoing.equals("")) {
                    this.userName = friendsgoing;
                    this.barName = jsonObject.getString("bar_name");
                    this.checkInType = jsonObject.getJSONObject("0").getString("type");
                    String hhtime = jsonObject.getJSONObject("0").getString("happy_hour_start");
                    // Both values pass through the fragment's formatters, so unparsable text is
                    // kept as it came.
                    this.startTime = FormatTime(hhtime);
                    this.description = jsonObject.getJSONObject("0").getString("description");
                    String hhdate = jsonObject.getJSONObject("0").getString("date");
                    this.date = FormatDay(hhdate);
                    this.hHId = jsonObject.getJSONObject("0").getString("happy_hour_id");
                    this.totalPlanning = jsonObject.getString("goingTotal");
                    this.guysPlanning = jsonObject.getString("goingGuys");
                    this.girlsPlanning = jsonObject.getString("goingGirls");
                    this.totalHere = jsonObject.getString("goneTotal");
                    this.guysHere = jsonObject.getString("goneGuys");
                    this.girlsHere = jsonObject.getString("goneGirls");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called when the user swipes right across the list.
         */
        public void onWolfPackActivitiesFragmentInteraction();
    }


}
