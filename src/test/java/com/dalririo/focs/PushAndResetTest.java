/*
 * Robolectric tests for the password-reset screen, the push-message listener service and the
 * push-token listener. reset opens the reset screen with an email extra, clicks the reset button
 * and waits for a status text, which the reset tests then read. push builds a RemoteMessage, and
 * route feeds it to a new MyFcmListenerService and classifies what follows as a broadcast, the
 * activity a notification opens, or nothing. The push tests flip the static foreground flags of
 * MyApplication and MyMessages, and nothingOpen clears those flags before every test.
 */
package com.dalririo.focs;

import static com.dalririo.focs.Harness.pref;
import static com.dalririo.focs.Harness.text;
import static com.dalririo.focs.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import backend.Backend;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reset password, push messages and the push token. */
@RunWith(RobolectricTestRunner.class)
public class PushAndResetTest {

    /**
     * The flags are static rather than tied to an activity instance, so they are cleared before
     * every test. Otherwise one test's activityResumed calls could change the routing seen by the
     * next.
     */
    @Before
    public void nothingOpen() {
        MyApplication.activityPaused();
        MyMessages.activityPaused();
        MyMessages.unsetBetaWolf();
    }

    /**
     * Checks that the email extra reached the email field before clicking. It then waits for a
     * non-empty status, because the reply arrives after the click returns.
     */
    private static resetPassword reset(String email) throws Exception {
        Harness.signIn("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), resetPassword.class).putExtra(WolfPack.EXTRA_MESSAGE, email);
        resetPassword screen = Robolectric.buildActivity(resetPassword.class, intent).setup().get();
        assertEquals(email, text(screen.getWindow().getDecorView(), R.id.email));
        screen.findViewById(R.id.resetPasswordButton).performClick();
        waitFor(() -> text(screen.getWindow().getDecorView(), R.id.sendEmailStatus).length() > 0);
        return screen;
    }

    @Test
    public void resetSendsTheEmailAndGoesToMain() throws Exception {
        // On success the reset button is hidden, and the go-to-main button starts MainActivity.
        resetPassword screen = reset("ann@example.com");
        assertEquals("Follow the link in the email sent to ann@example.com", text(screen.getWindow().getDecorView(), R.id.sendEmailStatus));
        assertEquals(View.GONE, screen.findViewById(R.id.resetPasswordButton).getVisibility());
        screen.findViewById(R.id.goToMainButton).performClick();
        Harness.started(screen, MainActivity.class);
    }

    @Test
    public void resetShowsTheServersErrorOrTheRequestError() throws Exception {
        // For an unknown email the server's message is shown, and the button stays visible for
        // another try.
        resetPassword unknown = reset("nobody@example.com");
        assertEquals("No account uses the email nobody@example.com", text(unknown.getWindow().getDecorView(), R.id.sendEmailStatus));
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.resetPasswordButton).getVisibility());
        // A blank email makes the request itself fail, so the status shows the Volley error class
        // instead of a server message.
        resetPassword blank = reset(" ");
        assertEquals("Error: com.android.volley.ClientError", text(blank.getWindow().getDecorView(), R.id.sendEmailStatus));
    }

    /**
     * Title, body and sender name are the same for every push; only from, type and BETAWOLF vary,
     * and those pick the route.
     */
    private static RemoteMessage push(String from, String type, String betaWolf) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("type", type);
        data.put("BETAWOLF", betaWolf);
        data.put("BETANAME", "Dan Fox");
        return new RemoteMessage(from, data, "New message", "Best bar in town?");
    }

    /** What the push became: "broadcast", the activity its notification opens, or "nothing". */
    private static String route(RemoteMessage message) {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Broadcasts are counted before the call, so that only a broadcast sent for this message
        // counts; the shadow's list also holds earlier broadcasts.
        int broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(message);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        if (sent.size() > broadcasts) {
            // A broadcast must carry the push's type as its alertType extra.
            assertEquals(message.getData().get("type"), sent.get(sent.size() - 1).getStringExtra("alertType"));
            return "broadcast";
        }
        // No new broadcast and no notification means the message was dropped.
        if (shadowOf(notifications).getAllNotifications().isEmpty()) {
            return "nothing";
        }
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // cancelAll clears the posted notification, so the next route call finds its own
        // notification at index 0.
        notifications.cancelAll();
        assertEquals("New message Best bar in town?", shadowOf(notification).getContentTitle() + " " + shadowOf(notification).getContentText());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        // A notification opening Conversation with BETAWOLF 4 yields ".Conversation 4"; one
        // opening MainActivity without that extra yields ".MainActivity".
        return opens.getComponent().getShortClassName() + (opens.hasExtra("BETAWOLF") ? " " + opens.getStringExtra("BETAWOLF") : "");
    }

    @Test
    public void pushesAreRoutedByTypeAndWhatIsOpen() {
        // With nothing open, a new message notifies into that sender's conversation. Connections
        // and a topic hot spot open the main screen, and an unknown type produces nothing.
        assertEquals(".Conversation 4", route(push("sender", "NEW_MESSAGE", "4")));
        assertEquals(".MainActivity", route(push("sender", "CONNECTIONS", "4")));
        assertEquals(".MainActivity", route(push("/topics/wolf4", "HOT_SPOT", "4")));
        assertEquals("nothing", route(push("sender", "OTHER", "4")));

        // With the app in the foreground, each of the three known types becomes a broadcast
        // instead of a notification.
        MyApplication.activityResumed();
        assertEquals("broadcast", route(push("sender", "NEW_MESSAGE", "4")));
        assertEquals("broadcast", route(push("sender", "CONNECTIONS", "4")));
        assertEquals("broadcast", route(push("/topics/wolf4", "HOT_SPOT", "4")));

        // With the messages screen open on wolf 2, a push from wolf 5 still notifies. Once the
        // open wolf is 4, a push from 4 is broadcast.
        MyMessages.activityResumed();
        MyMessages.setBetaWolf("2");
        assertEquals(".Conversation 5", route(push("sender", "NEW_MESSAGE", "5")));
        MyMessages.setBetaWolf("4");
        assertEquals("broadcast", route(push("sender", "NEW_MESSAGE", "4")));
    }

    @Test
    public void aPushReloadsTheOpenConversation() throws Exception {
        // The list adapter's identity marks a reload: the adapter is captured once the first one
        // is set.
        Conversation chat = ConversationJobsTest.chat("1", "4", "Dan Fox").get();
        waitFor(() -> ((ListView) chat.findViewById(R.id.messageslv)).getAdapter() != null);
        Object shown = ((ListView) chat.findViewById(R.id.messageslv)).getAdapter();
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(push("sender", "NEW_MESSAGE", "4"));
        // A NEW_MESSAGE push from the open chat's wolf must replace the adapter, that is, reload
        // the list.
        waitFor(() -> ((ListView) chat.findViewById(R.id.messageslv)).getAdapter() != shown);
    }

    @Test
    public void aPushWhileAProfileIsOpenMarksItsChatOrNotifies() throws Exception {
        Harness.signIn("1");
        Bundle bundle = new Bundle();
        for (String[] pair : new String[][] {{"profileId", "2"}, {"wolfName", "Ben Cole"}, {"connectionType", "no_action"},
                {"pendingFlag", "0"}, {"connectionId", "1"}, {"wolfPic", ""}, {"blocked", "0"}, {"bio", " "}, {"messageAlert", "0"}}) {
            bundle.putString(pair[0], pair[1]);
        }
        UserProfile ben = Robolectric.buildActivity(UserProfile.class,
                new Intent(RuntimeEnvironment.getApplication(), UserProfile.class).putExtra(WolfPack.EXTRA_MESSAGE, bundle)).setup().get();
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();

        // A CONNECTIONS push from another wolf while a profile is open leaves editedWolfPack
        // needsReload reading "null".
        service.onMessageReceived(push("sender", "CONNECTIONS", "4"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("null", pref("editedWolfPack", "needsReload"));
        // A message from the profile's own wolf, 2, bumps the chat label to "Chat (1)" and still
        // asks for no pack reload.
        service.onMessageReceived(push("sender", "NEW_MESSAGE", "2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Chat (1)", text(ben.getWindow().getDecorView(), R.id.messageLable));
        assertEquals("null", pref("editedWolfPack", "needsReload"));

        // Messages from other wolves, 4 then 5, set needsReload to "true" and notify. The first
        // listed notification carries wolf 5's id and name.
        service.onMessageReceived(push("sender", "NEW_MESSAGE", "4"));
        service.onMessageReceived(push("sender", "NEW_MESSAGE", "5"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true", pref("editedWolfPack", "needsReload"));
        NotificationManager notifications = (NotificationManager) ben.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("5 Dan Fox", opens.getStringExtra("BETAWOLF") + " " + opens.getStringExtra("BETANAME"));
        assertEquals("New message Best bar in town?", shadowOf(notification).getContentTitle() + " " + shadowOf(notification).getContentText());
    }

    @Test
    public void aRefreshedTokenIsPostedForTheStoredUserOnly() throws Exception {
        Harness.signIn("1");
        String token = FirebaseInstanceId.getInstance().getToken();
        // With userID removed from userInfo, a refresh must not post the token to any of users 1
        // to 9.
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().remove("userID").commit();
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        Harness.settle();
        for (int id = 1; id <= 9; id++) {
            assertNotEquals(token, Backend.user(String.valueOf(id)).optString("token"));
        }

        // Once userID is 2, the refresh posts the current token, and backend user 2's token field
        // comes to equal it.
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putString("userID", "2").commit();
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        waitFor(() -> token.equals(Backend.user("2").optString("token")));
    }
}
