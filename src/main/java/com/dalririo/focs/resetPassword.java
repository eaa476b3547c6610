/*
 * Screen that sends a password-reset request for an email address. onCreate prefills the email
 * field from the launching Intent. sendResetPasswordEmail posts the field's current text. It then
 * shows either a confirmation with a button back to the main screen, or the server's or Volley's
 * error text.
 */
package com.dalririo.focs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class resetPassword extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        // Read the email passed in by the starting activity
        Intent intent = getIntent();
        // A missing extra yields null, and TextView shows null as empty text.
        String email = intent.getStringExtra("com.dalririo.focs.MESSAGE");

        TextView VEmail = (TextView) findViewById(R.id.email);

        // Prefill the email field
        VEmail.setText(email);

    }

    public void sendResetPasswordEmail(View v) {
        final TextView emailTextView = (TextView) findViewById(R.id.email);
        final TextView resetPasswordStatus = (TextView) findViewById(R.id.sendEmailStatus);
        // Captured as a final string, so the confirmation names the address that was sent, even if
        // the field is edited while the request is in flight.
        final String email = emailTextView.getText().toString();
        Map<String, String> params = new HashMap<>();
        params.put("userEmail", email);
        // The request body is {"userEmail": ...}.
        JSONObject jsonObj = new JSONObject(params);

        RequestQueue queue = MyApplication.getRequestQueue(this);
        String url = "https://www.happyhour-app.example/queries/resetPassword.php";

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, jsonObj, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any reply without an "error" key counts as success, whatever else it
                        // holds.
                        if (!(response.has("error"))) {
                            resetPasswordStatus.setText("Follow the link in the email sent to " + email);
                            Button sendEmail = (Button) findViewById(R.id.resetPasswordButton);
                            Button goToMain = (Button) findViewById(R.id.goToMainButton);
                            // Swaps the buttons so the user can leave the screen instead of
                            // sending again.
                            sendEmail.setVisibility(View.GONE);
                            goToMain.setVisibility(View.VISIBLE);
                        }
                        else {
                            // show the error message returned by the server
                            try {
                                String resetPasswordError = response.getString("error");
                                resetPasswordStatus.setText(resetPasswordError);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures show the VolleyError's text in the status
                        // line.
                        resetPasswordStatus.setText("Error: " + error);
                    }
                });

        queue.add(jsObjRequest);
    }

    public void goToMain(View v){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_reset_password, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
