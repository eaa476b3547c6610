/*
 * Robolectric tests for the parsers and row wording of WolfPack, FacebookFriends and
 * WolfPackActivities. member and plan build JSON rows for the pack and activity parsers, and
 * friend builds a Facebook friend whose gender may be left out. The activity tests create inner
 * PackActivity and WolfPackAdapter instances on one WolfPackActivities; adding an id to its
 * cancelledPlans set changes how rows built after that are read. FormatDay and FormatTime are
 * called directly.
 */
package com.dalririo.focs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the wolf pack and its activities rest on. */
@RunWith(RobolectricTestRunner.class)
public class WolfPackRulesTest {

    /**
     * user_id is set to the name, which keeps rows distinct without a separate id argument.
     */
    private static JSONObject member(String name, String blocked, String blocker) throws Exception {
        return new JSONObject().put("fbname", name).put("user_id", name).put("gender", "guy").put("type", "no_action")
                .put("connection_id", "1").put("pending", "0").put("profile_pic", "").put("blocked", blocked)
                .put("blocker", blocker).put("bio", "").put("inbox", "0");
    }

    @Test
    public void aPackRowWithoutBlockedIsSkippedAndTheRestRead() throws Exception {
        // A row with only fbname is skipped, and the complete row after it is still read.
        JSONArray rows = new JSONArray().put(new JSONObject().put("fbname", "no blocked key")).put(member("kept", "0", ""));
        ArrayList<WolfPack.myWolfPack> pack = new WolfPack().fromJson(rows);
        assertEquals(1, pack.size());
        assertEquals("kept", pack.get(0).userName);
    }

    private static JSONObject friend(String id, String name, String gender) throws Exception {
        // putOpt with a null gender leaves the key out entirely, which is the case under test.
        return new JSONObject().put("id", id).put("name", name).putOpt("gender", gender)
                .put("picture", new JSONObject().put("data", new JSONObject().put("url", "http://www.app.example/pictures/5.png")));
    }

    @Test
    public void aFriendWithoutGenderIsListedAndARecycledRowShowsItsOwnFriend() throws Exception {
        Harness.signIn("1");
        Bundle message = new Bundle();
        // Friends arrive as a JSON string in the FACEBOOKFRIENDS extra; the first friend has no
        // gender.
        message.putString("FACEBOOKFRIENDS", new JSONArray().put(friend("2001", "Zoe Moss", null)).put(friend("1005", "Eve Gray", "girl")).toString());
        FacebookFriends screen = Robolectric.buildActivity(FacebookFriends.class, new Intent(RuntimeEnvironment.getApplication(),
                FacebookFriends.class).putExtra(WolfPack.EXTRA_MESSAGE, message)).setup().get();
        Harness.waitFor(() -> Harness.rows(screen, R.id.friendslv) == 2);
        ListView list = (ListView) screen.findViewById(R.id.friendslv);
        // Row 0 is built with no convertView; the friend without gender still gets the colour
        // 0xFF38A4DD.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Zoe Moss", Harness.text(row, R.id.wolfUserName));
        assertEquals(0xFF38A4DD, ((ColorDrawable) row.findViewById(R.id.genderLayout).getBackground()).getColor());
        row.findViewById(R.id.connectButton).performClick();

        // Rebinding the same view to friend 1 must reset the connect and connected views, and
        // rebinding to friend 0 restores connected. A flag left over on a recycled view would fail
        // here.
        list.getAdapter().getView(1, row, list);
        assertEquals("Eve Gray", Harness.text(row, R.id.wolfUserName));
        assertEquals(View.VISIBLE, row.findViewById(R.id.connectButton).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.connected).getVisibility());
        list.getAdapter().getView(0, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.connected).getVisibility());
    }

    /**
     * Holds the plan itself under key "0" (names, id, type, start time, description, date), plus
     * bar_name and counts. goingTotal and goneTotal both take total; guys are 2 and girls 3.
     */
    private static JSONObject plan(String hhId, String total, String type, String... names) throws Exception {
        JSONArray objects = new JSONArray();
        for (String name : names) {
            objects.put(new JSONObject().put("user_name", name));
        }
        return new JSONObject().put("0", new JSONObject().put("user_name_objects", objects).put("happy_hour_id", hhId)
                        .put("type", type).put("happy_hour_start", "21:00:00").put("description", "Karaoke").put("date", "2026-12-19"))
                .put("bar_name", "Blue Bar").put("goingTotal", total).put("goingGuys", "2").put("goingGirls", "3")
                .put("goneTotal", total).put("goneGuys", "2").put("goneGirls", "3");
    }

    @Test
    public void namesAreJoinedAndALocallyCancelledYouIsDropped() throws Exception {
        WolfPackActivities activities = new WolfPackActivities();
        // Three names are joined with commas and a final "and". A list containing you gives "you
        // and ..." and sets going to "yes".
        assertEquals("Ann, Ben and Cara", activities.new PackActivity(plan("1", "0", "0", "Ann", "Ben", "Cara")).userName);
        WolfPackActivities.PackActivity going = activities.new PackActivity(plan("1", "0", "0", "you", "Ben"));
        assertEquals("you and Ben", going.userName);
        assertEquals("yes", going.going);

        // Once plan id 1 is in cancelledPlans, you is dropped from its names and going becomes
        // "no". The remaining two names join with a comma and no "and", and a list of only you
        // gives null.
        activities.cancelledPlans.add("1");
        WolfPackActivities.PackActivity cancelled = activities.new PackActivity(plan("1", "0", "0", "you", "Ben"));
        assertEquals("Ben", cancelled.userName);
        assertEquals("no", cancelled.going);
        assertEquals("Ann, Ben", activities.new PackActivity(plan("1", "0", "0", "Ann", "Ben", "you")).userName);
        assertNull(activities.new PackActivity(plan("1", "0", "0", "you")).userName);

        JSONObject noBar = plan("3", "0", "0", "Ann");
        noBar.remove("bar_name");
        // Five rows: plan 1 with only you, plan 1 with you and another, plan 2 with only you, plan
        // 1 with you and an empty name, and one without bar_name. fromJson keeps two.
        JSONArray rows = new JSONArray().put(plan("1", "0", "0", "you")).put(plan("1", "0", "0", "you", "Ben")).put(plan("2", "0", "0", "you"))
                .put(plan("1", "0", "0", "you", "")).put(noBar);
        assertEquals(2, activities.fromJson(rows).size());
    }

    @Test
    public void rowsAreWordedByTheirCounts() throws Exception {
        WolfPackActivities activities = new WolfPackActivities();
        // Columns are the row JSON, the expected name line and the expected info line. With a
        // blank name, total 0 gives a featured event "At" the bar, total 5 gives featured counts
        // and total 10 gives Hot Spot. A real name gives WolfPack wording with ", plus" counts
        // once the total is nonzero. Type 1 turns "Going to" into "Stopped by at".
        Object[][] cases = {
            {plan("1", "0", "0", " "), "Featured Event: Karaoke", "At Blue Bar"},
            {plan("1", "0", "0", "Ben"), "WolfPack: Ben", "Going to Blue Bar for Karaoke"},
            {plan("1", "5", "0", " "), "Featured Event: 2 guys and 3 girls you haven't met yet.", "Going to Blue Bar for Karaoke"},
            {plan("1", "10", "0", " "), "Hot Spot: 2 guys and 3 girls you haven't met yet.", "Going to Blue Bar for Karaoke"},
            {plan("1", "10", "0", "Ben"), "WolfPack: Ben, plus 2 guys and 3 girls you haven't met yet.", "Going to Blue Bar for Karaoke"},
            {plan("1", "5", "1", "Ben"), "WolfPack: Ben, plus 2 guys and 3 girls you haven't met yet.", "Stopped by at Blue Bar for Karaoke"},
            {plan("1", "10", "1", " "), "Hot Spot: 2 guys and 3 girls you haven't met yet.", "Stopped by at Blue Bar for Karaoke"},
        };
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        for (Object[] c : cases) {
            // A new one-row adapter for each case, so that getView(0) renders exactly that case.
            WolfPackActivities.WolfPackAdapter adapter = activities.new WolfPackAdapter(RuntimeEnvironment.getApplication(),
                    new ArrayList<>(Arrays.asList(activities.new PackActivity((JSONObject) c[0]))));
            View row = adapter.getView(0, null, parent);
            assertEquals(c[1], ((TextView) row.findViewById(R.id.activityUserName)).getText().toString());
            assertEquals(c[2], ((TextView) row.findViewById(R.id.activityInfo)).getText().toString());
        }
    }

    @Test
    public void dayAndTimeThatDoNotParseStayAsTheyAre() {
        WolfPackActivities activities = new WolfPackActivities();
        // A parsable yyyy-MM-dd date becomes its weekday name, and text that does not parse passes
        // through. HH:mm:ss becomes a 12-hour time with AM or PM, while HH:mm without seconds
        // stays as it is.
        assertEquals("Friday", activities.FormatDay("2026-12-18"));
        assertEquals("Tonight", activities.FormatDay("Tonight"));
        assertEquals("05:30 PM", activities.FormatTime("17:30:00"));
        assertEquals("17:30", activities.FormatTime("17:30"));
    }
}
