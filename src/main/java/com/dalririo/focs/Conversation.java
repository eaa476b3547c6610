/*
 * A chat screen between the signed-in user (alpha, read from the "userInfo" preferences) and one
 * other user (beta, passed in the launching intent), backed by a server reached through Volley
 * JSON POST requests. getConversation fetches the thread and its "options" state; that state fills
 * messageStatus, which shows or hides the input and decides whether sendMessage does a plain send
 * or a paid answer. A successful send, question, answer or unlock, and each "talking" broadcast
 * received while the screen is resumed, triggers getConversation again, so the list is always
 * rebuilt from the server. Coins live both in the coins field and in preferences and are changed
 * locally before the matching request goes out. The IceBreakers and BuyCoins screens both return
 * through onActivityResult, told apart by their "activity" extra.
 */
package com.dalririo.focs;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class Conversation extends ActionBarActivity {

    EditText messageText;
    Button sendButton;
    /**
     * Signed-in user's id, kept as a field so the receiver, onActivityResult, answerQuestion and
     * unlockChat can use it without taking it as a parameter.
     */
    String alpha = "";
    /**
     * Id of the other user, set from the "BETAWOLF" extra and also handed to MyMessages in
     * onResume.
     */
    String beta = "";
    /**
     * Last "options" value from getConversation; it stays empty until the first response arrives,
     * so sendMessage treats input as a plain message until then.
     */
    String messageStatus = "";
    /**
     * Number from the server's "answers" field; the unlock price in sendMessage is 3 minus this
     * value.
     */
    int answerCount = 0;
    /**
     * Coin balance as a decimal string; every coin step runs it through Integer.parseInt, which
     * throws on the empty default, so it must hold a number before any purchase or answer.
     */
    String coins = "";
    Button breakTheIce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        Intent intent = getIntent();
        // Declared final so the click listener below can capture it.
        final String betaWolf = intent.getStringExtra("BETAWOLF");
        String betaName = intent.getStringExtra("BETANAME");
        beta = betaWolf;

        SharedPreferences mPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        final String alphaWolf = mPreferences.getString("userID", "");
        coins = mPreferences.getString("coins", "");
        alpha = alphaWolf;

        // Sets "needsReload" in the "editedWolfPack" preferences; commit() writes it synchronously
        // before the screen goes on loading.
        SharedPreferences mSharedPreferences = getSharedPreferences("editedWolfPack", Context.MODE_PRIVATE);
        SharedPreferences.Editor reloadEditor = mSharedPreferences.edit();
        reloadEditor.putBoolean("needsReload",true);
        reloadEditor.commit();

        TextView targetName = (TextView) findViewById(R.id.targetName);
        targetName.setText(betaName);

        // The request is asynchronous and Volley delivers its response on the main thread after
        // onCreate returns, so messageText and sendButton, assigned below, are set by the time the
        // response handler uses them.
        getConversation(betaWolf, alphaWolf);

        breakTheIce = (Button) findViewById(R.id.breakTheIceButton);
        messageText = (EditText) findViewById(R.id.edit_message);
        sendButton = (Button) findViewById(R.id.sendMessageButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendMessage(alphaWolf, betaWolf);
            }
        });

        breakTheIce.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), IceBreakers.class);
                // BuyCoins is also started with request code 1, so onActivityResult ignores the
                // code and tells the two apart by the "activity" extra.
                startActivityForResult(intent, 1);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled IceBreakers or BuyCoins screen changes nothing.
        if (resultCode == RESULT_OK) {
           if (data.getStringExtra("activity").equals("IceBreakers")) {
               // The chosen ice breaker text comes back as "result" and is sent as a question to
               // beta.
               askQuestion(data.getStringExtra("result"), alpha, beta);
           } else if (data.getStringExtra("activity").equals("BuyCoins")){
               // For BuyCoins, "result" is the number of coins bought, as a string that addCoins
               // parses.
               addCoins(data.getStringExtra("result"), alpha);
           }
        }
    }

    /**
     * Any "talking" broadcast reloads the whole conversation; the intent's contents are not read.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getConversation(beta, alpha);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so broadcasts only refresh the screen while
        // it is in front.
        registerReceiver(mMessageReceiver, new IntentFilter("talking"));
        MyMessages.activityResumed();
        // Tells MyMessages which user this screen shows; onPause clears it again.
        MyMessages.setBetaWolf(beta);
    }

    @Override
    protected void onPause() {
        super.onPause();
            MyMessages.activityPaused();
            MyMessages.unsetBetaWolf();
        unregisterReceiver(mMessageReceiver);
    }

    /**
     * Persists the balance with commit(), so the stored value matches the coins field before any
     * request is sent.
     */
    public void updateCoins(String newCoins) {
        SharedPreferences mPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("coins", newCoins);
        editor.commit();
    }

    public void sendMessage(final String alphaWolf, final String betaWolf){
        // Trimmed, so input of only whitespace counts as empty and sends nothing.
        final String message = messageText.getText().toString().trim();

        if (message.matches("")) {

        } else {
            if (messageStatus.equals("needs to answer")) {
                // Example: with 1 answer so far the unlock costs 3 - 1 = 2 coins; from 3 answers
                // on the count is 0 or less and the answer goes out free with cost "0".
                final int unlockChatCount = 3 - answerCount;
                if (unlockChatCount <= 0) {
                    answerQuestion(message, "0");
                    messageText.setText("");
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
 
// set title
                    alertDialogBuilder.setTitle("Answer Question");
 
// set dialog message
                    alertDialogBuilder
                            .setMessage("To send your answer, it will cost you 1 coin or you can unlock chat with this user for " + unlockChatCount + " coins. You currently have " + coins + " coins.")
                            .setPositiveButton("Answer",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    // Answering costs 1 coin; with a balance of "0" the result is
                                    // -1, so BuyCoins opens instead and the text stays in the box.
                                    int newCoins = Integer.parseInt(coins) - 1;
                                    if (newCoins < 0) {
                                        Intent intent = new Intent(getApplicationContext(), BuyCoins.class);
                                        startActivityForResult(intent, 1);
                                    } else {
                                        // The coin is deducted and persisted locally first, then
                                        // the answer request is sent with cost "1".
                                        coins = String.valueOf(newCoins);
                                        updateCoins(coins);
                                        answerQuestion(message, "1");
                                        messageText.setText("");
                                    }
                                }
                            })
                            .setNegativeButton("Unlock Chat",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    // Example: balance "1" and price 2 gives -1, so BuyCoins
                                    // opens; balance "5" leaves 3 and unlocks the chat.
                                    int newCoins = Integer.parseInt(coins) - unlockChatCount;
                                    if (newCoins < 0) {
                                        Intent intent = new Intent(getApplicationContext(), BuyCoins.class);
                                        startActivityForResult(intent, 1);
                                    } else {
                                        coins = String.valueOf(newCoins);
                                        updateCoins(coins);
                                        // The answer text goes with the unlock request, and the
                                        // price is passed as its string form.
                                        unlockChat(message, String.valueOf(unlockChatCount));
                                        messageText.setText("");
                                    }
                                }
                            });
 
// create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();
 
// show it
                    alertDialog.show();
                }
            } else {
                // The typed text is shown as pending until syncMessage hears success; on a
                // non-success result the pending row stays visible.
                LinearLayout pendingLayout = (LinearLayout) findViewById(R.id.sendingLayout);
                TextView pendingConfirmation = (TextView) findViewById(R.id.pendingMessage);
                pendingConfirmation.setText(message);
                pendingLayout.setVisibility(View.VISIBLE);

                syncMessage(message, alphaWolf, betaWolf);
                messageText.setText("");
            }
        }
    }

    /**
     * Posts a plain chat message from alphaWolf to betaWolf; on success hides the pending row and
     * reloads the thread.
     */
    public void syncMessage(final String message, final String alphaWolf, final String betaWolf){
        Map<String, String> params = new HashMap<String, String>();
        params.put("senderId", alphaWolf);
        params.put("targetId", betaWolf);
        params.put("message", message);

        JSONObject jsonObj = new JSONObject(params);

        RequestQueue queue = MyApplication.getRequestQueue(this);

        String url = "http://www.wolfchat.example/queries/sendMessage.php";

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, jsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A response without a "result" key throws JSONException, which is only
                    // printed, leaving the pending row shown.
                    if (response.getString("result").equals("success")) {
                        LinearLayout pendingLayout = (LinearLayout) findViewById(R.id.sendingLayout);
                        pendingLayout.setVisibility(View.GONE);
                        getConversation(betaWolf, alphaWolf);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The unsent message goes back into the box, to send again.
                findViewById(R.id.sendingLayout).setVisibility(View.GONE);
                messageText.setText(message);
            }
        });

        queue.add(jsObjRequest);
    }

    /**
     * Posts an ice breaker question; the thread is reloaded only when the server answers
     * "success", and errors are only printed.
     */
    public void askQuestion(String message, final String alphaWolf, final String betaWolf){
        Map<String, String> params = new HashMap<String, String>();
        params.put("senderId", alphaWolf);
        params.put("targetId", betaWolf);
        params.put("message", message);

        JSONObject jsonObj = new JSONObject(params);

        RequestQueue queue = MyApplication.getRequestQueue(this);

        String url = "http://www.wolfchat.example/queries/askQuestion.php";

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, jsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("result").equals("success")) {
                        getConversation(betaWolf, alphaWolf);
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
     * Posts an answer from alpha to beta with its coin cost ("0" or "1"), reading the ids from the
     * fields rather than parameters.
     */
    public void answerQuestion(String message, String numberOfCoins){
        Map<String, String> params = new HashMap<String, String>();
        params.put("senderId", alpha);
        params.put("targetId", beta);
        params.put("message", message);
        params.put("cost", numberOfCoins);

        JSONObject jsonObj = new JSONObject(params);

        RequestQueue queue = MyApplication.getRequestQueue(this);

        String url = "http://www.wolfchat.example/queries/answerQuestion.php";

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, jsonObj, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("result").equals("success")) {
                                getConversation(beta, alpha);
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
     * The balance is raised locally and persisted before the server is told, e.g. "2" plus "5"
     * stores "7".
     */
    public void addCoins(String numberOfCoins, String alpha_wolf){
        Map<String, String> params = new HashMap<String, String>();
        // Unlike the message requests, this one uses the keys "alphaWolf" and "numberOfCoins".
        params.put("alphaWolf", alpha_wolf);
        params.put("numberOfCoins", numberOfCoins);

        coins = String.valueOf(Integer.parseInt(coins) + Integer.parseInt(numberOfCoins));
        updateCoins(coins);

        JSONObject jsonObj = new JSONObject(params);

        RequestQueue queue = MyApplication.getRequestQueue(this);

        String url = "http://www.wolfchat.example/queries/AddCoins.php";

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, jsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    response.getString("result").equals("success");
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
     * Posts the answer together with an unlock of the chat, sending the coin price as "cost"; on
     * success the thread is reloaded and its new "options" value takes effect.
     */
    public void unlockChat(String message, final String numberOfCoins){
        Map<String, String> params = new HashMap<String, String>();
        params.put("senderId", alpha);
        params.put("targetId", beta);
        params.put("message", message);
        params.put("cost", numberOfCoins);

        JSONObject jsonObj = new JSONObject(params);

        RequestQueue queue = MyApplication.getRequestQueue(this);

        String url = "http://www.wolfchat.example/queries/unlockChat.php";

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, jsonObj, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("result").equals("success")) {
                                getConversation(beta, alpha);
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
     * Caches one row's views in the row's tag, so getView finds them without repeated findViewById
     * calls on recycled rows.
     */
    static class ViewHolder {
        int position;
        LinearLayout leftBuffer;
        LinearLayout rightBuffer;
        TextView messageText;
        LinearLayout container;
    }

    /**
     * Fetches the thread between the two users; the response must carry "options", "answers" and a
     * "result" array of message objects.
     */
    public void getConversation(String betaWolf, String alphaWolf){
        Map<String, String> params = new HashMap<String, String>();
        params.put("alpha_wolf", alphaWolf);
        params.put("beta_wolf", betaWolf);

        JSONObject jsonObj = new JSONObject(params);

        RequestQueue queue = MyApplication.getRequestQueue(this);

        String url = "http://www.wolfchat.example/queries/getConversation.php";

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, jsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // "open chat" and "needs to answer" both show the input, differing only in
                    // hint; any other value hides it and sendMessage becomes unreachable.
                    messageStatus = response.getString("options");
                    if (messageStatus.equals("open chat")) {
                        messageText.setVisibility(View.VISIBLE);
                        messageText.setHint("Send Message");
                        sendButton.setVisibility(View.VISIBLE);
                    } else if (messageStatus.equals("needs to answer")) {
                        messageText.setVisibility(View.VISIBLE);
                        messageText.setHint("Your Answer");
                        sendButton.setVisibility(View.VISIBLE);
                    } else {
                        messageText.setVisibility(View.GONE);
                        sendButton.setVisibility(View.GONE);
                    }
                    // Parsed after the visibility change, so a missing or malformed "answers"
                    // still leaves the new input state but skips the list update.
                    answerCount = Integer.parseInt(response.getString("answers"));
                    JSONArray infoArray = response.getJSONArray("result");
                    ArrayList<message> conversation = fromJson(infoArray);

                            updateMessagesAdapter(conversation);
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
     * Builds one message per array entry; an entry that is not a JSON object is printed and
     * skipped, so the list can be shorter than the array.
     */
    public ArrayList<message> fromJson(JSONArray jsonObjects) {
        ArrayList<message> conversation = new ArrayList<message>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                conversation.add(new message(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return conversation;
    }

    /**
     * Each call attaches a fresh adapter over a new list, so the old rows are replaced wholesale
     * instead of merged; addAll then notifies the ListView.
     */
    public void updateMessagesAdapter(ArrayList<message> conversation) {
        ListView listView = (ListView)findViewById(R.id.messageslv);
        ArrayList<message> arrayofMessages = new ArrayList<message>();
        MessageList adapter = new MessageList(this, arrayofMessages);
        listView.setAdapter(adapter);

        adapter.addAll(conversation);
    }

    public class MessageList extends ArrayAdapter<message> {
        public MessageList(Context context, ArrayList<message> arrayofMessages) {
            super(context, 0, arrayofMessages);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A new row is inflated only when the ListView has no recycled view to offer;
            // otherwise the holder is taken from the tag.
            if (convertView == null) {

                convertView = LayoutInflater.from(getContext()).inflate(R.layout.messages_listview_adapter, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.leftBuffer = (LinearLayout) convertView.findViewById(R.id.leftBuffer);
                viewHolder.messageText = (TextView) convertView.findViewById(R.id.message);
                viewHolder.rightBuffer = (LinearLayout) convertView.findViewById(R.id.rightBuffer);
                viewHolder.container = (LinearLayout) convertView.findViewById(R.id.textViewContainer);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            message conversationItem = getItem(position);

            // A null item leaves the recycled row showing whatever it showed before.
            if (conversationItem != null) {
                // mutate() gives this bubble its own colour; rows share the resource's state otherwise.
                GradientDrawable drawable = (GradientDrawable) viewHolder.messageText.getBackground().mutate();

                // Each branch sets both buffers, bubble colour, text colour, gravity and text, so
                // no state from a recycled row leaks into the new one: own messages sit right in
                // blue, ice breakers centred in pink, the other user's left in white.
                if (conversationItem.sender.equals(alpha)) {
                    viewHolder.leftBuffer.setVisibility(View.VISIBLE);
                    viewHolder.rightBuffer.setVisibility(View.GONE);
                    drawable.setColor(Color.parseColor("#00579B"));
                    viewHolder.messageText.setTextColor(Color.WHITE);
                    viewHolder.container.setGravity(Gravity.RIGHT);
                    viewHolder.messageText.setText(conversationItem.messageText);
                } else if (conversationItem.sender.equals("iceBreaker")) {
                        viewHolder.leftBuffer.setVisibility(View.VISIBLE);
                    viewHolder.rightBuffer.setVisibility(View.VISIBLE);
                    drawable.setColor(Color.parseColor("#ED1459"));
                    viewHolder.messageText.setTextColor(Color.BLACK);
                    viewHolder.container.setGravity(Gravity.CENTER);
                    viewHolder.messageText.setText(conversationItem.messageText);
                } else {
                    viewHolder.leftBuffer.setVisibility(View.GONE);
                    drawable.setColor(Color.WHITE);
                    viewHolder.rightBuffer.setVisibility(View.VISIBLE);
                    viewHolder.messageText.setTextColor(Color.BLACK);
                    viewHolder.container.setGravity(Gravity.LEFT);
                    viewHolder.messageText.setText(conversationItem.messageText);
                }
            }
            return convertView;
        }
    }


    /**
     * One row of the conversation, built from a server JSON object.
     */
    public class message {
        public String sender;
        public String receiver;
        public String messageText;

        public message(JSONObject object){
            try {
                // Read first, so a missing "ice_breaker" key leaves all three fields null; a value
                // of "1" replaces the sender with the "iceBreaker" marker that getView centres.
                if (object.getString("ice_breaker").equals("1")) {
                    this.sender = "iceBreaker";
                } else {
                    this.sender = object.getString("sender");
                }
                this.receiver = object.getString("receiver");
                this.messageText = object.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
