/*
 * Checks the coin rules for answering a waiting question and the parsing of a message array,
 * reusing ConversationJobsTest.chat for setup. Each rules test sets answerCount directly to pick
 * its case. The unlock price works out as three less the answers already given: one answer gives a
 * price of 2, leaving 5 − 2 = 3 coins, while three answers bring no dialog and no charge.
 */
package com.dalririo.focs;

import static com.dalririo.focs.Harness.pref;
import static com.dalririo.focs.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The coin rules of answering and unlocking, and reading the messages. */
@RunWith(RobolectricTestRunner.class)
public class ConversationRulesTest {

    /**
     * Returns the latest dialog the send opened, or null if none was shown since the last reset.
     */
    private static AlertDialog send(Conversation chat, String message) {
        chat.messageText.setText(message);
        chat.sendButton.performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The click handler posts work to the main looper, so idling it lets that work run before
        // anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unlockingCostsThreeLessTheAnswersGiven() throws Exception {
        Conversation chat = ConversationJobsTest.chat("1", "4", "Dan Fox").get();
        // Picks the case where the question has one answer, giving the 2-coin price that the
        // dialog text is checked against.
        chat.answerCount = 1;
        AlertDialog dialog = send(chat, "The Tap Room.");
        assertTrue(shadowOf(dialog).getMessage().toString().contains("unlock chat with this user for 2 coins. You currently have 5 coins."));
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("3", pref("userInfo", "coins"));
        waitFor(() -> chat.messageStatus.equals("open chat"));
        assertEquals(3, Backend.user("1").getInt("coins"));
    }

    @Test
    public void fromThreeAnswersOnAnAnswerIsFree() throws Exception {
        Conversation chat = ConversationJobsTest.chat("1", "4", "Dan Fox").get();
        chat.answerCount = 3;
        // Reset first, so that a dialog left over from earlier cannot make the null check pass or
        // fail by mistake.
        ShadowAlertDialog.reset();
        assertNull(send(chat, "The Tap Room."));
        waitFor(() -> chat.messageStatus.equals("break the ice"));
        assertEquals("5", pref("userInfo", "coins"));
        assertEquals(5, Backend.user("1").getInt("coins"));
    }

    @Test
    public void tooFewCoinsToUnlockOpensBuyCoinsAndTakesNothing() throws Exception {
        Conversation chat = ConversationJobsTest.chat("3", "2", "Ben Cole").get();
        // The negative button is the unlock choice. With 0 coins it opens BuyCoins and takes
        // nothing, and the status stays at "needs to answer".
        press(send(chat, "Darts!"), DialogInterface.BUTTON_NEGATIVE);
        Harness.started(chat, BuyCoins.class);
        assertEquals("0", pref("userInfo", "coins"));
        assertEquals("needs to answer", chat.messageStatus);
    }

    @Test
    public void aMessageThatIsNotAnObjectIsSkipped() throws Exception {
        JSONObject message = new JSONObject().put("sender", "2").put("receiver", "1").put("message", "Hi").put("ice_breaker", "0");
        JSONArray rows = new JSONArray().put(message).put("not a message").put(new JSONObject(message.toString()).put("ice_breaker", "1"));
        // fromJson runs on a Conversation that was never started, so parsing needs no lifecycle.
        // The plain string entry is dropped, and an entry with ice_breaker "1" gets the sender
        // "iceBreaker".
        java.util.ArrayList<Conversation.message> messages = new Conversation().fromJson(rows);
        assertEquals(2, messages.size());
        assertEquals("iceBreaker", messages.get(1).sender);
    }
}
