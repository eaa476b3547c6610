/*
 * Handles incoming Firebase messages. It copies the notification's title and body into the message
 * data, then either broadcasts the data to the open app or posts a system notification. Topic
 * messages and "CONNECTIONS" messages are broadcast when MyApplication reports a visible activity;
 * otherwise they post a notification that opens MainActivity. "NEW_MESSAGE" messages are broadcast
 * when the messages screen shows the same sender, or when the app is visible with the messages
 * screen hidden; otherwise they post a notification that opens Conversation. Both notification
 * methods post with id 0, so a new one replaces the one showing.
 */
package com.dalririo.focs;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();

        // The title and body are added so that broadcast receivers get them in the "data" bundle.
        // The message must carry a notification payload, since getNotification() is used without a
        // check.
        Map data    =  message.getData();
        data.put("gcm.notification.title", message.getNotification().getTitle());
        data.put("gcm.notification.body", message.getNotification().getBody());

        Log.d("Notification", "here");

        if (from.startsWith("/topics/")) {
            if (MyApplication.isActivityVisible()){
                interuptConversation(this,  data);
            } else {
                sendHotSpotNotification(message);
            }
        } else {

            // Direct messages must carry "type". Types other than "NEW_MESSAGE" and "CONNECTIONS"
            // produce neither a broadcast nor a notification.
            if(data.get("type").equals("NEW_MESSAGE")) {
                if (MyMessages.isActivityVisible()) {
                    // For example, if the messages screen's whoIsBetaWolf value is "a", a message
                    // with BETAWOLF "a" is broadcast and one with "b" becomes a notification, even
                    // when the app is visible.
                    if (MyMessages.whoIsBetaWolf().equals(data.get("BETAWOLF"))) {
                        interuptConversation(this,  data);
                    } else {
                        sendNotification(message);
                    }
                } else if (MyApplication.isActivityVisible()) {
                    interuptConversation(this,  data);
                } else {
                    sendNotification(message);
                }

            } else if (data.get("type").equals("CONNECTIONS")) {
                if (MyApplication.isActivityVisible()){
                    interuptConversation(this,  data);
                } else {
                    sendHotSpotNotification(message);
                }
            }
        }
    }

    /**
     * Tapping the notification opens Conversation with BETAWOLF and BETANAME from the data, both
     * of which must be present. FLAG_UPDATE_CURRENT puts these extras into any existing pending
     * intent with request code 0.
     */
    private void sendNotification(RemoteMessage message) {

        Map data                = message.getData();

        Intent intent           = new Intent(this, Conversation.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("BETAWOLF", data.get("BETAWOLF").toString());
        intent.putExtra("BETANAME", data.get("BETANAME").toString());

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri         = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_focs_fox)
                        .setContentTitle(message.getNotification().getTitle())
                        .setContentText(message.getNotification().getBody())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Uses the same id 0 as sendHotSpotNotification, so this replaces whichever notification
        // is showing.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Same notification as sendNotification, but a tap opens MainActivity with no extras.
     */
    private void sendHotSpotNotification(RemoteMessage message){

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_focs_fox)
                .setContentTitle(message.getNotification().getTitle())
                .setContentText(message.getNotification().getBody())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Sends the "talking" broadcast with alertType set to the message type, the message's data as
     * the Bundle "data" and its BETAWOLF as "messageFrom". The data must contain "type".
     */
    static void interuptConversation(Context context,  Map data){

        Intent intent = new Intent("talking");
        intent.putExtra("alertType", data.get("type").toString());
        Bundle bundle = new Bundle();
        for (Object key : data.keySet()) {
            // Every value becomes a string through String.valueOf, so a null value arrives as
            // "null".
            bundle.putString(key.toString(), String.valueOf(data.get(key)));
        }
        intent.putExtra("data", bundle);
        intent.putExtra("messageFrom", String.valueOf(data.get("BETAWOLF")));
        context.sendBroadcast(intent);

    }
}
