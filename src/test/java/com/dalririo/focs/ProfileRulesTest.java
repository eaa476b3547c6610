/*
 * Robolectric tests for the two profile screens and the bud-row parser. open builds an activity
 * from a Bundle of string pairs placed under PotentialBuds.EXTRA_MESSAGE, and bud and member fill
 * that Bundle for PotentialBudProfile and UserProfile. budRow builds one complete JSON row for
 * PotentialBuds.fromJson. The first test removes keys from rows and expects only the complete row
 * back. The second sends requests through manageWolfPack and checks that each screen's wolf Bundle
 * and views stay as opened, until a deny request finishes the member screen.
 */
package com.dalririo.focs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the profiles rest on: which bud rows are read and what a reply changes. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {

    /**
     * pairs is read as alternating key and value, so ("a","1","b","2") puts a=1 and b=2; an odd
     * count throws at pairs[i + 1]. setup() drives the activity through create, start and resume,
     * so its views exist before the test touches them.
     */
    private static <T extends Activity> T open(Class<T> type, String... pairs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(PotentialBuds.EXTRA_MESSAGE, bundle);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Fixed fixture values for profile 5, with only the connection status, pending flag and user
     * type varying between calls.
     */
    private static PotentialBudProfile bud(String status, String pending, String type) {
        return open(PotentialBudProfile.class, "profileId", "5", "wolfName", "Eve Gray", "connectionStatus", status, "pendingFlag", pending,
                "connectionId", "0", "wolfPic", "http://www.app.example/pictures/5.png", "userType", type, "bio", "Karaoke queen.", "HHID", "3");
    }

    /**
     * Fixed fixture values for profile 2, with only the blocked flag, connection type and pending
     * flag varying between calls.
     */
    private static UserProfile member(String blocked, String type, String pending) {
        return open(UserProfile.class, "profileId", "2", "wolfName", "Ben Cole", "connectionType", type, "pendingFlag", pending,
                "connectionId", "1", "wolfPic", "http://www.app.example/pictures/2.png", "blocked", blocked, "bio", " ", "messageAlert", "0");
    }

    /**
     * Every key is filled, so removing any single key makes that key the only difference from a
     * row that parses.
     */
    private static JSONObject budRow(String name) throws Exception {
        return new JSONObject().put("blocked", "0").put("fbname", name).put("user_id", "5").put("bio", "").put("pending", "0")
                .put("profile_pic", "").put("user_wolf_type", "none").put("gender", "girl").put("happy_hour_id", "3")
                .put("connection_status", "0").put("connection_id", "0");
    }

    @Test
    public void aBudRowWithoutBlockedOrAnyKeyItReadsIsSkippedAndTheRestRead() throws Exception {
        // Dropping only pending shows that a row is skipped when any key it reads is absent, not
        // just blocked.
        JSONObject noPending = budRow("no pending key");
        noPending.remove("pending");
        // Rows in order: fbname only, no pending, complete. The skipped rows come first, so a skip
        // must not stop the later rows being read.
        JSONArray rows = new JSONArray().put(new JSONObject().put("fbname", "no blocked key")).put(noPending).put(budRow("kept"));
        ArrayList<PotentialBuds.potentialBuds> buds = new PotentialBuds().fromJson(rows);
        assertEquals(1, buds.size());
        assertEquals("kept", buds.get(0).userName);
    }

    /**
     * Same alternating-pair rule as open; a repeated key keeps the later value in the HashMap.
     */
    private static Map<String, String> params(String... pairs) {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return params;
    }

    @Test
    public void aFailedReplyOrAnUnknownTypeChangesNothingAndADenialCloses() throws Exception {
        Harness.signIn("1");
        PotentialBudProfile bud = bud("0", "0", "none");
        // Four requests whose replies, by the assertions below, must leave both screens exactly as
        // they were opened.
        bud.manageWolfPack(params("userId", "1", "wolfId", "2", "hHId", "3"), "https://www.wolfpack-app.example/queries/Connect.php");
        bud.manageWolfPack(params("alphaWolf", "1", "betaWolf", "8"), "https://www.wolfpack-app.example/queries/UnBlockUser.php");
        UserProfile member = member("0", "no_action", "0");
        member.manageWolfPack(params("alphaWolf", "1", "betaWolf", "2"), "https://www.app-server.example/queries/UnBlockUser.php");
        member.manageWolfPack(params("userId", "1", "wolfId", "5", "hHId", "3"), "https://www.app-server.example/queries/Connect.php");
        Harness.settle();

        // The three values are joined with spaces so that one assertion covers three keys; they
        // must equal what bud passed in.
        assertEquals("0 0 none", bud.wolf.getString("connectionStatus") + " " + bud.wolf.getString("pendingFlag") + " " + bud.wolf.getString("potentialType"));
        assertEquals("0 no_action 0", member.wolf.getString("blocked") + " " + member.wolf.getString("connectionType") + " " + member.wolf.getString("pendingFlag"));
        assertFalse(bud.isFinishing() || member.isFinishing());
        // The status view stays hidden because no reply changed the member's state.
        assertEquals(View.GONE, member.findViewById(R.id.status).getVisibility());

        // Deny is the one request here expected to close the screen; the test passes once
        // member.isFinishing() turns true.
        member.manageWolfPack(params("connectionId", "2"), "https://www.app-server.example/queries/DenyConnection.php");
        Harness.waitFor(member::isFinishing);
    }
}
