/*
 * Loads a list of ice-breaker questions from the server and shows them in a list. Tapping one
 * returns its text to the calling activity and closes this screen. Control runs from onCreate to
 * getIceBreakers; the response goes through fromJson into iceBreakers objects and then to
 * updateIceBreakersAdapter, which fills the QuestionList adapter and sets the click handler.
 */
package com.dalririo.focs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IceBreakers extends ActionBarActivity {

    /**
     * Sent as "user_id" in the request; this class does not assign it after the initial value.
     */
    String userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ice_breakers);

        getIceBreakers();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Posts {"user_id": userId}. The reply must hold a JSON array under "result" whose elements
     * carry ice_breaker_id and ice_breaker_message. A missing array or a network error only prints
     * a trace, leaving the list empty.
     */
    public void getIceBreakers() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);

        JSONObject jsonObj = new JSONObject(params);

        // Every call adds to the app's one shared request queue.
        final RequestQueue queue = MyApplication.getRequestQueue(this);
        String url = "https://www.api-host.example/queries/getQuestions.php";

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    JSONArray infoArray = response.getJSONArray("result");

                    ArrayList<iceBreakers> conversation = fromJson(infoArray);
                    updateIceBreakersAdapter(conversation);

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
     * Builds one entry per array element. An element that is not a JSON object is skipped with a
     * trace. For example, [{...}, 5] gives one entry. An object with a missing key is still added,
     * with null fields.
     */
    public ArrayList<iceBreakers> fromJson(JSONArray jsonObjects) {
        ArrayList<iceBreakers> questions = new ArrayList<iceBreakers>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                questions.add(new iceBreakers(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return questions;
    }

    /**
     * The adapter is attached while empty and then filled by addAll, which notifies the list. The
     * click handler reads the tapped item through the parent rather than the list passed in.
     */
    public void updateIceBreakersAdapter(ArrayList<iceBreakers> questions) {

        ListView listView = (ListView) findViewById(R.id.iceBreakerslv);
        ArrayList<iceBreakers> arrayofQuestions = new ArrayList<iceBreakers>();
        QuestionList adapter = new QuestionList(this, arrayofQuestions);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                iceBreakers selectedIceBreaker  = (iceBreakers) parent.getItemAtPosition(position);

                String result                               = selectedIceBreaker.iceBreakerMessage;

                // The caller gets the question text as "result" and "IceBreakers" as "activity".
                // The "activity" value lets the caller tell which screen answered.
                Intent returnIntent                         = new Intent();
                returnIntent.putExtra("result",result);
                returnIntent.putExtra("activity","IceBreakers");
                // The result must be set before finish so that the caller receives RESULT_OK with
                // these extras.
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });

        adapter.addAll(questions);

    }



    /**
     * One question. Keys are read in order, so if "ice_breaker_id" is missing, the message also
     * stays null.
     */
    public class iceBreakers {

        public String iceBreakerId;
        public String iceBreakerMessage;

        public iceBreakers(JSONObject object){
            try {
                this.iceBreakerId       = object.getString("ice_breaker_id");
                this.iceBreakerMessage  = object.getString("ice_breaker_message");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds each question's text into a row of content_ice_breakers, inflating only when no row is
     * recycled and caching the TextView through the row's tag.
     */
    public class QuestionList extends ArrayAdapter<iceBreakers> {
        public QuestionList(Context context, ArrayList<iceBreakers> arrayofQuestions) {
            super(context, 0, arrayofQuestions);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.content_ice_breakers, parent, false);

                holder = new ViewHolder();
                holder.questionText      = (TextView)   convertView.findViewById(R.id.question);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final iceBreakers question = getItem(position);

            if (question != null) {
                holder.questionText.setText(question.iceBreakerMessage);
            }

            return convertView;
        }
    }


    /**
     * Row views kept in the row's tag so that a recycled row skips the lookup.
     */
    static class ViewHolder {
            TextView        questionText;
            int             position;
    }
}
