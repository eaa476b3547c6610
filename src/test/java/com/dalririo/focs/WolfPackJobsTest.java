/*
 * Robolectric tests that drive MainActivity end to end. start signs in a user, builds the activity
 * through a controller kept in a field, and waits until the pack list has the expected row count
 * and the activities list has a row. restart runs the same controller through pause, stop,
 * restart, start and resume; the tests use it to make MainActivity re-read its data after the
 * editedWolfPack or editedWolfPackActivities needsReload flag is set. swipe sends a touch sequence
 * to switch pages. Other tests cover member rows, profiles, Facebook friends, invites and activity
 * rows.
 */
package com.dalririo.focs;

import static com.dalririo.focs.Harness.pref;
import static com.dalririo.focs.Harness.row;
import static com.dalririo.focs.Harness.rows;
import static com.dalririo.focs.Harness.text;
import static com.dalririo.focs.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import backend.Backend;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.gms.appinvite.AppInviteInvitation;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** MainActivity, its two pages, Facebook friends and invites. */
@RunWith(RobolectricTestRunner.class)
public class WolfPackJobsTest {

    /**
     * Set by start and used by restart; each start replaces it, so restart always acts on the
     * latest MainActivity.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity start(String userId, int packRows) throws Exception {
        Harness.signIn(userId);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitFor(() -> rows(main, R.id.wolfpacklv) == packRows && rows(main, R.id.packActivityLv) > 0);
        return main;
    }

    private void restart() {
        // The order matches returning from another screen, so onRestart and onResume both run.
        controller.pause().stop().restart().start().resume();
    }

    /**
     * Horizontal gesture at y 300 over 40 ms, with one move at the midpoint. From 600 to 100
     * swipes left; from 100 to 600 swipes right. Idling the main looper runs posted view updates
     * before visibility is checked.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipesBetweenPackAndActivitiesAndReloadsAfterAChange() throws Exception {
        MainActivity main = start("1", 5);
        View pack = main.findViewById(R.id.wolfPacklayout);
        View activities = main.findViewById(R.id.packActivityLayout);
        assertEquals(View.GONE, activities.getVisibility());

        // Swiping left on the pack list shows activities and hides the pack. Swiping right on the
        // activities list brings the pack back.
        swipe(main.findViewById(R.id.wolfpacklv), 600, 100);
        assertEquals(View.VISIBLE, activities.getVisibility());
        assertEquals(View.GONE, pack.getVisibility());
        swipe(main.findViewById(R.id.packActivityLv), 100, 600);
        assertEquals(View.VISIBLE, pack.getVisibility());

        // With no needsReload flag set, a restart keeps the same wolfPack object, which shows that
        // nothing was fetched.
        WolfPack shown = main.wolfPack;
        restart();
        Harness.settle();
        assertSame("no change, no fetch", shown, main.wolfPack);

        // Joining an activity sets the activities needsReload flag to "true".
        row(main, R.id.packActivityLv, 0).findViewById(R.id.activityJoin).performClick();
        waitFor(() -> pref("editedWolfPackActivities", "needsReload").equals("true"));
        // The reload after restart gives a new wolfPack and four activity rows, and resets the
        // flag to "false". The first row's names now start with you.
        restart();
        waitFor(() -> main.wolfPack != shown && rows(main, R.id.packActivityLv) == 4);
        assertEquals("false", pref("editedWolfPackActivities", "needsReload"));
        assertEquals("WolfPack: you and Ben Cole, plus 1 guys and 1 girls you haven't met yet.",
                text(row(main, R.id.packActivityLv, 0), R.id.activityUserName));
    }

    @Test
    public void rowsSayEachMembersStateAndATapOpensTheirProfile() throws Exception {
        MainActivity main = start("1", 5);
        // Each row reads name then status, one row per member state: new message, needs approval,
        // waiting, visiting, blocked.
        String[] expected = {"Ben Cole Sent You a New Message!", "Cara Diaz Needs Your Approval",
            "Dan Fox Waiting for Response", "Finn Hale Just Visiting", "Hana Jo Blocked"};
        for (int i = 0; i < expected.length; i++) {
            View row = row(main, R.id.wolfpacklv, i);
            assertEquals(expected[i], text(row, R.id.wolfUserName) + " " + text(row, R.id.status));
        }

        ListView list = (ListView) main.findViewById(R.id.wolfpacklv);
        // Row 3, the visiting member, opens PotentialBudProfile for id 6 with connectionStatus 0.
        list.performItemClick(row(main, R.id.wolfpacklv, 3), 3, 3);
        PotentialBudProfile visiting = Harness.next(main, PotentialBudProfile.class);
        assertEquals("6", visiting.wolf.getString("potentialId"));
        assertEquals("0", visiting.wolf.getString("connectionStatus"));

        // Row 1, the member needing approval, opens UserProfile for member 3 with a join-request
        // status.
        list.performItemClick(row(main, R.id.wolfpacklv, 1), 1, 1);
        UserProfile member = Harness.next(main, UserProfile.class);
        assertEquals("3", member.beta);
        assertEquals("Cara Diaz wants to join your wolfpack", ((android.widget.TextView) member.findViewById(R.id.status)).getText().toString());

        Harness.settle();
        // User 9 has no pack, so the empty view shows. User 2 has two rows, and the first is
        // connected.
        MainActivity nobody = start("9", 0);
        assertEquals(View.VISIBLE, nobody.findViewById(R.id.noWPData).getVisibility());
        MainActivity ben = start("2", 2);
        assertEquals("Connected", text(row(ben, R.id.wolfpacklv, 0), R.id.status));
    }

    @Test
    public void connectsAFacebookFriendWhoIsNotInThePackYet() throws Exception {
        MainActivity main = start("1", 5);
        main.findViewById(R.id.addFriendsButton).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.connectFAB).getVisibility());
        // Without an access token, the connect button starts the Facebook login activity and no
        // friend list follows.
        main.findViewById(R.id.connectFAB).performClick();
        Harness.started(main, FacebookActivity.class);
        Harness.settle();
        assertNull("no token, no friends", shadowOf(main).getNextStartedActivity());

        // A token with the user_friends permission lets the next click fetch friends and open
        // FacebookFriends.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-ann", FacebookSdk.getApplicationId(), "1001",
                Arrays.asList("public_profile", "user_friends"), null, AccessTokenSource.WEB_VIEW, null, null));
        main.findViewById(R.id.connectFAB).performClick();

        FacebookFriends friends = Harness.next(main, FacebookFriends.class);
        waitFor(() -> rows(friends, R.id.friendslv) == 1);
        View eve = row(friends, R.id.friendslv, 0);
        assertEquals("Eve Gray", text(eve, R.id.wolfUserName));
        // Checks the gender background colour expected for this friend. Connecting shows the
        // connected view and marks the pack for reload.
        assertEquals(0xFFE81F64, ((ColorDrawable) eve.findViewById(R.id.genderLayout).getBackground()).getColor());
        eve.findViewById(R.id.connectButton).performClick();
        assertEquals(View.VISIBLE, eve.findViewById(R.id.connected).getVisibility());
        waitFor(() -> pref("editedWolfPack", "needsReload").equals("true"));

        // After restart the pack has a sixth row, for the new connection, waiting for a response.
        restart();
        waitFor(() -> rows(main, R.id.wolfpacklv) == 6);
        assertEquals("Eve Gray Waiting for Response", text(row(main, R.id.wolfpacklv, 5), R.id.wolfUserName)
                + " " + text(row(main, R.id.wolfpacklv, 5), R.id.status));
        // The current token is process-wide in the SDK, so it is cleared before another test runs.
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void inviteOpensTheSdksWebFallbackAppInviteDialog() throws Exception {
        MainActivity main = start("1", 5);
        // Waits until the SDK can show the invite dialog. The click is then expected to start
        // FacebookActivity with the app-invite action, that is, the web fallback.
        waitFor(AppInviteDialog::canShow);
        main.findViewById(R.id.addFriendsButton).performClick();
        main.findViewById(R.id.inviteFAB).performClick();
        Intent dialog = shadowOf(main).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(NativeProtocol.ACTION_APPINVITE_DIALOG, dialog.getStringExtra(NativeProtocol.EXTRA_PROTOCOL_ACTION));
        // The web dialog URL's method_args query parameter holds the invite as JSON.
        Uri url = Uri.parse(dialog.getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_ARGS).getString(NativeProtocol.WEB_DIALOG_URL));
        JSONObject invite = new JSONObject(url.getQueryParameter("method_args"));
        assertEquals("https://fb.me/YOUR_APP_LINK_ID http://app.example/wp-content/uploads/2014/11/Icon3-small.png",
                invite.getString("app_link_url") + " " + invite.getString("preview_image_url"));
    }

    @Test
    public void invitedContactsAreSavedAndEarnOneCoin() throws Exception {
        MainActivity main = start("1", 5);
        main.findViewById(R.id.addFriendsButton).performClick();
        // The contacts button starts the app-invite intent. Returning RESULT_OK with two
        // invitation ids takes user 1's coins to 6 on the backend and in userInfo.
        main.findViewById(R.id.contactsFAB).performClick();
        Intent invite = shadowOf(main).getNextStartedActivity();
        assertEquals(AppInviteInvitation.ACTION_INVITE, invite.getAction());

        shadowOf(main).receiveResult(invite, Activity.RESULT_OK,
                new Intent().putExtra(AppInviteInvitation.EXTRA_INVITATION_IDS, new String[] {"inv-1", "inv-2"}));
        waitFor(() -> Backend.user("1").optInt("coins") == 6);
        assertEquals("6", pref("userInfo", "coins"));
    }

    @Test
    public void activitiesAreWordedByCountsAndJoinAndCancelChangeThePlans() throws Exception {
        MainActivity main = start("1", 5);
        // Four fixture rows. Counts and names word the name line, the type chooses "Going to" or
        // "Stopped by at", the stopped-by row hides join, and the featured row uses its
        // description.
        assertEquals(4, rows(main, R.id.packActivityLv));
        View trivia = row(main, R.id.packActivityLv, 0);
        assertEquals("WolfPack: Ben Cole, plus 1 guys and 1 girls you haven't met yet.", text(trivia, R.id.activityUserName));
        assertEquals("Going to The Tap Room for Trivia Night", text(trivia, R.id.activityInfo));
        // Date and time are formatted into a weekday and a 12-hour clock.
        assertEquals("On Friday at 05:30 PM", text(trivia, R.id.timing));
        assertEquals("Stopped by at Dock Street for Live Jazz", text(row(main, R.id.packActivityLv, 2), R.id.activityInfo));
        assertEquals(View.GONE, row(main, R.id.packActivityLv, 2).findViewById(R.id.activityJoin).getVisibility());
        assertEquals("Featured Event: New Year Warmup", text(row(main, R.id.packActivityLv, 3), R.id.activityUserName));

        // Joining hides the join button as INVISIBLE, which keeps its space, and puts "you, "
        // before the names.
        View join = trivia.findViewById(R.id.activityJoin);
        join.performClick();
        waitFor(() -> join.getVisibility() == View.INVISIBLE);
        assertEquals("you, WolfPack: Ben Cole, plus 1 guys and 1 girls you haven't met yet.", text(trivia, R.id.activityUserName));

        // Cancelling the row whose only member is you removes it at once, and the joined row keeps
        // its cancel button.
        View karaoke = row(main, R.id.packActivityLv, 1);
        assertEquals("WolfPack: you", text(karaoke, R.id.activityUserName));
        karaoke.findViewById(R.id.activityCancel).performClick();
        assertEquals(3, rows(main, R.id.packActivityLv));
        assertEquals("still joined", View.VISIBLE, row(main, R.id.packActivityLv, 0).findViewById(R.id.activityCancel).getVisibility());

        // After restart the server data agrees: three rows, with row 1 now led by the pack
        // member's name.
        Harness.settle();
        restart();
        waitFor(() -> rows(main, R.id.packActivityLv) == 3 && text(row(main, R.id.packActivityLv, 1), R.id.activityUserName)
                .startsWith("WolfPack: Ben Cole"));
    }
}
