// The host's part of running the app, what a device gives the installed app before its
// Application starts: the INTERNET permission granted, the package signed, no Google Play ad-id
// service, and the replacement backend up before MyApplication initialises the Facebook SDK (which
// fetches its app settings once per process). robolectric.properties names it for every test and
// the start command.
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.Signature;

import backend.Backend;

import com.dalririo.focs.MyApplication;

public class HostApplication extends MyApplication {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[] {new Signature(getPackageName().getBytes())};
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        try {
            Backend.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
