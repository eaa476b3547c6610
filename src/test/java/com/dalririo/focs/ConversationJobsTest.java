/*
 * Drives the conversation screen, the ice-breaker list and the coin shop under Robolectric against
 * the seeded backend. Every test starts through chat(), which signs in with Harness (resetting the
 * backend) and opens the conversation with the other user's id and name as extras. Assertions then
 * check three places: the screen, the userInfo and editedWolfPack preferences, and the backend's
 * user record. Replies come in on request threads, so each check that depends on one is wrapped in
 * waitFor, which idles the main looper until the condition holds.
 */
package com.dalririo.focs;

import static com.dalririo.focs.Harness.pref;
import static com.dalririo.focs.Harness.row;
import static com.dalririo.focs.Harness.rows;
import static com.dalririo.focs.Harness.text;
import static com.dalririo.focs.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import billing.Billing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The conversation, ice breakers and buying coins. */
@RunWith(RobolectricTestRunner.class)
public class ConversationJobsTest {

    /**
     * Returns only after messageStatus is filled in, which means the first server reply has been
     * handled and the screen's mode is known.
     */
    static ActivityController<Conversation> chat(String userId, String betaWolf, String betaName) throws Exception {
        Harness.signIn(userId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Conversation.class)
                .putExtra("BETAWOLF", betaWolf).putExtra("BETANAME", betaName);
        ActivityController<Conversation> controller = Robolectric.buildActivity(Conversation.class, intent).setup();
        waitFor(() -> !controller.get().messageStatus.isEmpty());
        return controller;
    }

    /** Colour, text colour and gravity of a bubble. */
    static String bubble(View row) {
        TextView message = (TextView) row.findViewById(R.id.message);
        // Gives a string such as "ffed1459 ff000000 1": the bubble's background colour and text
        // colour in ARGB hex, then the container's horizontal gravity. The mask drops vertical
        // bits, so CENTER_HORIZONTAL compares as 1, LEFT as 3 and RIGHT as 5.
        return Integer.toHexString(((GradientDrawable) message.getBackground()).getColor().getDefaultColor()) + " "
                + Integer.toHexString(message.getCurrentTextColor()) + " "
                + (((LinearLayout) row.findViewById(R.id.textViewContainer)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void showsTheChatAsBubblesSendsAMessageAndRefreshesWhenTalkedTo() throws Exception {
        ActivityController<Conversation> controller = chat("1", "2", "Ben Cole");
        Conversation chat = controller.get();
        assertEquals("Ben Cole", text(chat.getWindow().getDecorView(), R.id.targetName));
        // Opening a conversation marks the pack for reload, and MainActivity.onRestart reads that
        // flag; the seeded chat between users 1 and 2 holds three messages.
        assertEquals("true", pref("editedWolfPack", "needsReload"));
        assertEquals("2", MyMessages.whoIsBetaWolf());
        assertEquals("Send Message", chat.messageText.getHint().toString());
        waitFor(() -> rows(chat, R.id.messageslv) == 3);

        View pending = chat.findViewById(R.id.sendingLayout);
        // A message of only spaces is not sent, so the pending row never appears.
        chat.messageText.setText("   ");
        chat.sendButton.performClick();
        assertEquals(View.GONE, pending.getVisibility());
        chat.messageText.setText("On my way!");
        chat.sendButton.performClick();
        // A real message shows at once in the pending row. When the reply arrives the list grows
        // to four rows and the pending row hides again.
        assertEquals(View.VISIBLE, pending.getVisibility());
        assertEquals("On my way!", text(pending, R.id.pendingMessage));
        waitFor(() -> rows(chat, R.id.messageslv) == 4);
        assertEquals(View.GONE, pending.getVisibility());

        // Row 0 is the ice breaker, centred; row 1 was received and sits on the left; row 3 is the
        // user's own message, on the right with light text.
        View[] bubbles = {row(chat, R.id.messageslv, 0), row(chat, R.id.messageslv, 1), row(chat, R.id.messageslv, 3)};
        assertEquals("ffed1459 ff000000 " + Gravity.CENTER_HORIZONTAL, bubble(bubbles[0]));
        assertEquals("ffffffff ff000000 " + Gravity.LEFT, bubble(bubbles[1]));
        assertEquals("ff00579b ffffffff " + Gravity.RIGHT, bubble(bubbles[2]));
        assertEquals("On my way!", text(bubbles[2], R.id.message));

        // With the backend down, the pending row hides but the text stays in the box so it can be
        // sent again; the flag is turned off before the next step.
        Backend.down = true;
        chat.messageText.setText("Running late");
        chat.sendButton.performClick();
        waitFor(() -> pending.getVisibility() == View.GONE);
        assertEquals("Running late", chat.messageText.getText().toString());
        Backend.down = false;

        // The "talking" broadcast makes the screen fetch again, which shows up as a new adapter.
        // The thread count proves the shared request queue was reused.
        Object shown = ((ListView) chat.findViewById(R.id.messageslv)).getAdapter();
        long threads = Harness.requestThreads();
        chat.sendBroadcast(new Intent("talking"));
        waitFor(() -> ((ListView) chat.findViewById(R.id.messageslv)).getAdapter() != shown);
        assertEquals("a refresh starts no threads", threads, Harness.requestThreads());
        // Pausing clears both MyMessages values, so the message service no longer treats this chat
        // as open.
        controller.pause();
        assertFalse(MyMessages.isActivityVisible());
        assertEquals("", MyMessages.whoIsBetaWolf());
    }

    /**
     * User 1 with user 4 has a question waiting, so the hint asks for an answer. Confirming pays
     * one coin, taking the seeded 5 down to 4 both in the preferences and on the backend, and the
     * input box then hides.
     */
    @Test
    public void answeringCostsACoinHereAndOnTheServer() throws Exception {
        Conversation chat = chat("1", "4", "Dan Fox").get();
        assertEquals("Your Answer", chat.messageText.getHint().toString());
        chat.messageText.setText("The Tap Room.");
        chat.sendButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", pref("userInfo", "coins"));
        waitFor(() -> chat.messageText.getVisibility() == View.GONE);
        assertEquals(4, Backend.user("1").getInt("coins"));
        assertEquals("The Tap Room.", text(row(chat, R.id.messageslv, 1), R.id.message));
    }

    /**
     * The conversation between users 1 and 5 has no messages, so the text box stays hidden until
     * an ice breaker is chosen. The list opens with three questions and starts no new request
     * threads.
     */
    @Test
    public void anIceBreakerChosenIsAskedAndTheOtherSideMustAnswer() throws Exception {
        Conversation chat = chat("1", "5", "Eve Gray").get();
        assertEquals(View.GONE, chat.messageText.getVisibility());
        chat.breakTheIce.performClick();
        Intent request = Harness.started(chat, IceBreakers.class);
        long threads = Harness.requestThreads();
        IceBreakers iceBreakers = Robolectric.buildActivity(IceBreakers.class, request).setup().get();
        waitFor(() -> rows(iceBreakers, R.id.iceBreakerslv) == 3);
        assertEquals("opening starts no threads", threads, Harness.requestThreads());
        assertEquals("Karaoke or darts?", text(row(iceBreakers, R.id.iceBreakerslv, 2), R.id.question));
        ListView questions = (ListView) iceBreakers.findViewById(R.id.iceBreakerslv);
        questions.performItemClick(row(iceBreakers, R.id.iceBreakerslv, 2), 2, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(iceBreakers).getResultCode());

        // Feeding the list's result back by hand stands in for the system; the chosen question
        // shows as the only row, centred.
        shadowOf(chat).receiveResult(request, Activity.RESULT_OK, shadowOf(iceBreakers).getResultIntent());
        waitFor(() -> rows(chat, R.id.messageslv) == 1);
        assertEquals("ffed1459 ff000000 " + Gravity.CENTER_HORIZONTAL, bubble(row(chat, R.id.messageslv, 0)));

        // The stored user id is switched directly instead of through signIn, because signIn would
        // reset the backend and lose the question just asked.
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putString("userID", "5").commit();
        Intent asEve = new Intent(RuntimeEnvironment.getApplication(), Conversation.class).putExtra("BETAWOLF", "1").putExtra("BETANAME", "Ann Lee");
        Conversation eve = Robolectric.buildActivity(Conversation.class, asEve).setup().get();
        waitFor(() -> eve.messageStatus.equals("needs to answer"));
    }

    /**
     * User 3 has no coins, so confirming opens BuyCoins. An unpaid click leaves it open with its
     * status text.
     */
    @Test
    public void coinsRunShortBuyCoinsHandsBackOnlyPaidCoins() throws Exception {
        Conversation chat = chat("3", "2", "Ben Cole").get();
        chat.messageText.setText("Darts!");
        chat.sendButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent request = Harness.started(chat, BuyCoins.class);
        BuyCoins buy = Robolectric.buildActivity(BuyCoins.class, request).setup().get();

        buy.findViewById(R.id.buyFiveCoins).performClick();
        assertEquals("The purchase was not paid: no coins were bought.", text(buy.getWindow().getDecorView(), R.id.purchaseStatus));
        assertFalse(buy.isFinishing());
        try {
            // Billing is set back to unpaid in finally, so the tests that follow always start
            // unpaid.
            Billing.setPaid(true);
            buy.findViewById(R.id.buyFiveCoins).performClick();
        } finally {
            Billing.setPaid(false);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
        Intent result = shadowOf(buy).getResultIntent();
        assertEquals("BuyCoins 5", result.getStringExtra("activity") + " " + result.getStringExtra("result"));

        // The five coins arrive in the preferences as soon as the result is handed over, but reach
        // the backend only after a request, hence the wait.
        shadowOf(chat).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("5", pref("userInfo", "coins"));
        waitFor(() -> Backend.user("3").optInt("coins") == 5);
    }
}
