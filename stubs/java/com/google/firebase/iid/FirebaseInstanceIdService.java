// Stand-in for Firebase's token refresh service (not in any served package): the push service,
// here a test or the host, calls onTokenRefresh when the device's token changes.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
