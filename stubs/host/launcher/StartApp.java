// The host's part of starting the app, as a device would: Robolectric stands in for the device.
// With the backend that HostApplication starts, it stores the signed-in user as sign-in would,
// launches MainActivity (the launcher) and prints what its screen shows. README names the command.
package launcher;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.dalririo.focs.MainActivity;
import com.dalririo.focs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String userId = System.getProperty("focs.user", "1");
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("userID", userId)
                .putString("coins", String.valueOf(Backend.user(userId).getInt("coins")))
                .commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long deadline = System.currentTimeMillis() + 20000;
        while (activity.findViewById(R.id.packActivityLayout) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("== MainActivity, signed in as user " + userId);
        System.out.println("-- my wolf pack");
        print(activity.findViewById(R.id.wolfPacklayout), "  ");
        System.out.println("-- my pack's activities (the page a left swipe shows)");
        activity.onWolfPackFragmentInteraction("LEFT");
        shadowOf(Looper.getMainLooper()).idle();
        print(activity.findViewById(R.id.packActivityLayout), "  ");
    }

    /** The texts of the visible views, a list's rows one line each. */
    private static void print(View view, String indent) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                StringBuilder row = new StringBuilder();
                collect(list.getAdapter().getView(i, null, list), row);
                System.out.println(indent + "*" + row);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
    }

    private static void collect(View view, StringBuilder row) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), row);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            row.append(" | ").append(((TextView) view).getText());
        }
    }
}
