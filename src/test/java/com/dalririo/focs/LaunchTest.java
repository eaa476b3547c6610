package com.dalririo.focs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void everyScreenOpensWithTheExtrasItsCallersGive() throws Exception {
        Harness.signIn("1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(FacebookSdk.isInitialized());
        assertTrue(ImageLoader.getInstance().isInited());
        Harness.waitFor(() -> Harness.rows(main, R.id.wolfpacklv) > 0);

        Bundle bud = new Bundle();
        bud.putString("HHID", "3");
        bud.putString("CITYID", "1");
        Bundle friends = new Bundle();
        friends.putString("FACEBOOKFRIENDS", "[]");
        Bundle profile = new Bundle();
        profile.putString("profileId", "1");
        Bundle budProfile = new Bundle();
        for (String key : new String[] {"profileId", "wolfName", "wolfGender", "connectionStatus", "pendingFlag",
                "connectionId", "wolfPic", "userType", "bio", "HHID"}) {
            budProfile.putString(key, "0");
        }
        Object[][] screens = {
            {Conversation.class, new Intent().putExtra("BETAWOLF", "2").putExtra("BETANAME", "Ben Cole")},
            {FacebookFriends.class, new Intent().putExtra(WolfPack.EXTRA_MESSAGE, friends)},
            {IceBreakers.class, new Intent()},
            {PotentialBuds.class, new Intent().putExtra(PotentialBuds.EXTRA_MESSAGE, bud)},
            {PotentialBudProfile.class, new Intent().putExtra(PotentialBuds.EXTRA_MESSAGE, budProfile)},
            {UserProfile.class, new Intent().putExtra(WolfPack.EXTRA_MESSAGE, profile)},
            {resetPassword.class, new Intent().putExtra(WolfPack.EXTRA_MESSAGE, "ann@example.com")},
            {BuyCoins.class, new Intent()},
        };
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) screen[0];
            Intent intent = ((Intent) screen[1]).setClass(RuntimeEnvironment.getApplication(), type);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            assertEquals(type, activity.getClass());
        }
        Harness.settle();
    }
}
