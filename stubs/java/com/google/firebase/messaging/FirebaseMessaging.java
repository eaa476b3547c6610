// Stand-in for Firebase Cloud Messaging's topic client (no served package holds it): there is no
// push service here, so an unsubscription is only logged under the tag "FirebaseMessaging".
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void unsubscribeFromTopic(String topic) {
        Log.i("FirebaseMessaging", "unsubscribed from /topics/" + topic);
    }
}
