/*
 * Exercises the potential-buds list, a bud's profile, the user's own profile and pack members'
 * profiles against the seeded backend, signed in as user 1 throughout. buds() opens the list for a
 * place and waits for its rows, and tap() clicks a row and opens the profile that the list starts.
 * The menu arrays give the buttons that Harness.showing reports when visible, so each menu
 * assertion is the exact set of actions a relationship state allows. Beyond the screens, the tests
 * check the backend record, the needsReload flag, a log line and the activity started on sign-out.
 */
package com.dalririo.focs;

import static com.dalririo.focs.Harness.pref;
import static com.dalririo.focs.Harness.row;
import static com.dalririo.focs.Harness.rows;
import static com.dalririo.focs.Harness.showing;
import static com.dalririo.focs.Harness.text;
import static com.dalririo.focs.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import backend.Backend;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Potential buds, their profiles, my profile and a pack member's profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * showing() joins visible names in array order, so the expected strings follow this order and
     * not the order of the layout.
     */
    private static final int[] BUD_MENU = {R.id.manageWolfPackButton, R.id.acceptWolfButton, R.id.messageWolfButton, R.id.blockWolfButton};
    private static final int[] MEMBER_MENU = {R.id.unblockWolfButton, R.id.acceptWolfButton, R.id.denyWolfButton,
        R.id.removeWolfButton, R.id.messageWolfButton, R.id.blockWolfButton};

    private ActivityController<PotentialBuds> buds() throws Exception {
        Harness.signIn("1");
        Bundle bundle = new Bundle();
        // HHID "3" with CITYID "1" picks the seeded place that has four checked-in users.
        bundle.putString("HHID", "3");
        bundle.putString("CITYID", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PotentialBuds.class).putExtra(PotentialBuds.EXTRA_MESSAGE, bundle);
        ActivityController<PotentialBuds> controller = Robolectric.buildActivity(PotentialBuds.class, intent).setup();
        waitFor(() -> rows(controller.get(), R.id.potentialslv) == 4);
        return controller;
    }

    private static PotentialBudProfile tap(PotentialBuds buds, int position) throws Exception {
        ListView list = (ListView) buds.findViewById(R.id.potentialslv);
        list.performItemClick(row(buds, R.id.potentialslv, position), position, position);
        return Harness.next(buds, PotentialBudProfile.class);
    }

    @Test
    public void listsWhoIsCheckedInAndFetchesOnceAfterAProfileAction() throws Exception {
        ActivityController<PotentialBuds> controller = buds();
        PotentialBuds buds = controller.get();
        View eve = row(buds, R.id.potentialslv, 2);
        assertEquals("Eve Gray Karaoke queen.", text(eve, R.id.wolfUserName) + " " + text(eve, R.id.Bio));
        // Rows 0 and 2 are checked for their two different gender colours, which the row's
        // background carries.
        assertEquals(0xFFE81F64, ((ColorDrawable) eve.findViewById(R.id.genderLayout).getBackground()).getColor());
        assertEquals(0xFF38A4DD, ((ColorDrawable) row(buds, R.id.potentialslv, 0).findViewById(R.id.genderLayout).getBackground()).getColor());

        // Row 2 holds user 5. Blocking from the opened menu finishes the profile screen.
        PotentialBudProfile profile = tap(buds, 2);
        assertEquals("5", profile.wolf.getString("potentialId"));
        profile.findViewById(R.id.actionButton).performClick();
        profile.findViewById(R.id.blockWolfButton).performClick();
        waitFor(profile::isFinishing);

        // The first full restart cycle fetches the list again without the blocked user, 4 rows
        // down to 3. A second cycle with no new action must keep the same adapter, which proves no
        // fetch happened.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> rows(buds, R.id.potentialslv) == 3);
        Object shown = ((ListView) buds.findViewById(R.id.potentialslv)).getAdapter();
        controller.pause().stop().restart().start().resume();
        Harness.settle();
        assertSame(shown, ((ListView) buds.findViewById(R.id.potentialslv)).getAdapter());
    }

    @Test
    public void budProfileShowsItsStateAcceptsConnectsAndOpensTheChat() throws Exception {
        PotentialBuds buds = buds().get();
        PotentialBudProfile cara = tap(buds, 1);
        // Row 1 has already sent a request, so the status says so and the bio view is hidden.
        assertEquals("Cara Diaz wants to add you to their wolfpack", text(cara.getWindow().getDecorView(), R.id.status));
        assertEquals(View.GONE, cara.findViewById(R.id.budBio).getVisibility());
        // The action button toggles the menu. Once the accept goes through, the status reads
        // "Connected" and the menu keeps only message and block; a second press closes the menu
        // again.
        cara.findViewById(R.id.actionButton).performClick();
        assertEquals("acceptWolfButton,messageWolfButton,blockWolfButton", showing(cara, BUD_MENU));
        cara.findViewById(R.id.acceptWolfButton).performClick();
        waitFor(() -> text(cara.getWindow().getDecorView(), R.id.status).equals("Connected"));
        assertEquals(View.VISIBLE, cara.findViewById(R.id.status).getVisibility());
        cara.findViewById(R.id.actionButton).performClick();
        assertEquals("messageWolfButton,blockWolfButton", showing(cara, BUD_MENU));
        cara.findViewById(R.id.actionButton).performClick();
        assertEquals("", showing(cara, BUD_MENU));

        PotentialBudProfile eve = tap(buds, 2);
        assertEquals(View.GONE, eve.findViewById(R.id.status).getVisibility());
        eve.findViewById(R.id.actionButton).performClick();
        // Sending a request to row 2 changes the status to "Pending Approval". The photo shows up
        // later, as a BitmapDrawable, once the image loader has fetched it.
        eve.findViewById(R.id.manageWolfPackButton).performClick();
        waitFor(() -> text(eve.getWindow().getDecorView(), R.id.status).equals("Pending Approval"));
        waitFor(() -> ((ImageView) eve.findViewById(R.id.budImage)).getDrawable() instanceof BitmapDrawable);

        // The ice-break button opens the conversation with the other user's id and name as extras,
        // the same extras ConversationJobsTest.chat passes.
        eve.findViewById(R.id.breaktheice).performClick();
        Intent chat = Harness.started(eve, Conversation.class);
        assertEquals("5 Eve Gray", chat.getStringExtra("BETAWOLF") + " " + chat.getStringExtra("BETANAME"));
    }

    @Test
    public void myProfileShowsMyCoinsAndSavesMyBio() throws Exception {
        Harness.signIn("1");
        Bundle bundle = new Bundle();
        // A profileId equal to the signed-in id opens the user's own profile, where the wallet
        // shows "5 " with a trailing space and the coin image is visible.
        bundle.putString("profileId", "1");
        UserProfile me = Robolectric.buildActivity(UserProfile.class,
                new Intent(RuntimeEnvironment.getApplication(), UserProfile.class).putExtra(WolfPack.EXTRA_MESSAGE, bundle)).setup().get();
        View screen = me.getWindow().getDecorView();
        waitFor(() -> text(screen, R.id.wallet).equals("5 "));
        assertEquals("Ann Lee Always up for trivia.", text(screen, R.id.profileUserName) + " " + text(screen, R.id.userBio));
        assertEquals(View.VISIBLE, me.findViewById(R.id.coinImage).getVisibility());

        // Tapping the bio swaps it for the edit field and the save button. A successful save swaps
        // them back, dismisses the progress dialog and stores the bio on the backend.
        me.findViewById(R.id.userBio).performClick();
        assertEquals("editUserBio,editBio", showing(me, R.id.userBio, R.id.editUserBio, R.id.editBio));
        ((EditText) me.findViewById(R.id.editUserBio)).setText("Quiz captain.");
        me.findViewById(R.id.editBio).performClick();
        waitFor(() -> text(screen, R.id.userBio).equals("Quiz captain."));
        assertEquals("userBio", showing(me, R.id.userBio, R.id.editUserBio, R.id.editBio));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Quiz captain.", Backend.user("1").getString("bio"));

        me.findViewById(R.id.userBio).performClick();
        // When the save fails, the dialog is still dismissed but the edit field stays open, so the
        // text is not lost.
        Backend.down = true;
        me.findViewById(R.id.editBio).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("editUserBio,editBio", showing(me, R.id.userBio, R.id.editUserBio, R.id.editBio));
    }

    @Test
    public void memberProfileActsByStateAndSigningOutRestarts() throws Exception {
        Harness.signIn("1");
        // A current access token is set here so that clearing it at the end can show which open
        // profiles react to sign-out.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-ann", FacebookSdk.getApplicationId(), "1001",
                Arrays.asList("public_profile"), null, AccessTokenSource.WEB_VIEW, null, null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The pack list has five members. Row 4 is one the user blocked, so the only action
        // offered is unblock.
        waitFor(() -> rows(main, R.id.wolfpacklv) == 5);
        ListView pack = (ListView) main.findViewById(R.id.wolfpacklv);

        pack.performItemClick(row(main, R.id.wolfpacklv, 4), 4, 4);
        UserProfile hana = Harness.next(main, UserProfile.class);
        assertEquals("you blocked this user", text(hana.getWindow().getDecorView(), R.id.status));
        hana.findViewById(R.id.actionButton).performClick();
        assertEquals("unblockWolfButton", showing(hana, MEMBER_MENU));
        hana.findViewById(R.id.unblockWolfButton).performClick();
        // Unblocking hides the status and sets editedWolfPack needsReload for
        // MainActivity.onRestart; the menu then offers remove, message and block, and blocking
        // again brings the status back.
        waitFor(() -> hana.findViewById(R.id.status).getVisibility() == View.GONE);
        assertEquals("true", pref("editedWolfPack", "needsReload"));
        hana.findViewById(R.id.actionButton).performClick();
        assertEquals("removeWolfButton,messageWolfButton,blockWolfButton", showing(hana, MEMBER_MENU));
        hana.findViewById(R.id.blockWolfButton).performClick();
        waitFor(() -> text(hana.getWindow().getDecorView(), R.id.status).equals("you blocked this user"));

        pack.performItemClick(row(main, R.id.wolfpacklv, 1), 1, 1);
        UserProfile cara = Harness.next(main, UserProfile.class);
        // Row 1 has a pending request to the user, so accept and deny join message and block;
        // accepting hides the status.
        cara.findViewById(R.id.actionButton).performClick();
        assertEquals("acceptWolfButton,denyWolfButton,messageWolfButton,blockWolfButton", showing(cara, MEMBER_MENU));
        cara.findViewById(R.id.acceptWolfButton).performClick();
        waitFor(() -> cara.findViewById(R.id.status).getVisibility() == View.GONE);

        pack.performItemClick(row(main, R.id.wolfpacklv, 2), 2, 2);
        // This profile gets its own controller so that it can be destroyed later, for the final
        // check that a closed screen starts nothing.
        ActivityController<UserProfile> danScreen = Robolectric.buildActivity(UserProfile.class, Harness.started(main, UserProfile.class)).setup();
        UserProfile dan = danScreen.get();
        assertEquals("pending confirmation", text(dan.getWindow().getDecorView(), R.id.status));
        dan.findViewById(R.id.actionButton).performClick();
        dan.findViewById(R.id.messageWolfButton).performClick();
        assertEquals("4", Harness.started(dan, Conversation.class).getStringExtra("BETAWOLF"));
        dan.findViewById(R.id.actionButton).performClick();
        // Removing the member finishes the screen, and the first FirebaseMessaging log line ends
        // with "wolf4", the removed member's id after "wolf".
        dan.findViewById(R.id.removeWolfButton).performClick();
        waitFor(dan::isFinishing);
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg.endsWith("wolf4"));
        danScreen.pause().stop().destroy();

        // With the token cleared, a profile that is still open starts MainActivity with
        // FLAG_ACTIVITY_CLEAR_TASK and finishes, while the destroyed one starts nothing.
        AccessToken.setCurrentAccessToken(null);
        Intent restart = Harness.started(cara, MainActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertTrue(cara.isFinishing());
        assertNull("a closed profile restarts nothing", shadowOf(dan).getNextStartedActivity());
    }
}
