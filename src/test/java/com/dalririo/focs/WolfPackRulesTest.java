package com.dalririo.focs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the wolf pack and its activities rest on. */
@RunWith(RobolectricTestRunner.class)
public class WolfPackRulesTest {

    private static JSONObject member(String name, String blocked, String blocker) throws Exception {
        return new JSONObject().put("fbname", name).put("user_id", name).put("gender", "guy").put("type", "no_action")
                .put("connection_id", "1").put("pending", "0").put("profile_pic", "").put("blocked", blocked)
                .put("blocker", blocker).put("bio", "").put("inbox", "0");
    }

    @Test
    public void aPackRowWithoutBlockedIsSkippedAndTheRestRead() throws Exception {
        JSONArray rows = new JSONArray().put(new JSONObject().put("fbname", "no blocked key")).put(member("kept", "0", ""));
        ArrayList<WolfPack.myWolfPack> pack = new WolfPack().fromJson(rows);
        assertEquals(1, pack.size());
        assertEquals("kept", pack.get(0).userName);
    }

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
        assertEquals("Ann, Ben and Cara", activities.new PackActivity(plan("1", "0", "0", "Ann", "Ben", "Cara")).userName);
        WolfPackActivities.PackActivity going = activities.new PackActivity(plan("1", "0", "0", "you", "Ben"));
        assertEquals("you and Ben", going.userName);
        assertEquals("yes", going.going);

        activities.cancelledPlans.add("1");
        WolfPackActivities.PackActivity cancelled = activities.new PackActivity(plan("1", "0", "0", "you", "Ben"));
        assertEquals("Ben", cancelled.userName);
        assertEquals("no", cancelled.going);
        assertEquals("Ann, Ben", activities.new PackActivity(plan("1", "0", "0", "Ann", "Ben", "you")).userName);
        assertNull(activities.new PackActivity(plan("1", "0", "0", "you")).userName);

        JSONArray rows = new JSONArray().put(plan("1", "0", "0", "you")).put(plan("1", "0", "0", "you", "Ben")).put(plan("2", "0", "0", "you"));
        assertEquals(2, activities.fromJson(rows).size());
    }

    @Test
    public void rowsAreWordedByTheirCounts() throws Exception {
        WolfPackActivities activities = new WolfPackActivities();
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
        assertEquals("Friday", activities.FormatDay("2026-12-18"));
        assertEquals("Tonight", activities.FormatDay("Tonight"));
        assertEquals("05:30 PM", activities.FormatTime("17:30:00"));
        assertEquals("17:30", activities.FormatTime("17:30"));
    }
}
