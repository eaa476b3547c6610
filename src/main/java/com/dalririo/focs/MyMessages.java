/*
 * A visibility flag and the other user's id sit in static fields shared by the whole process.
 * unsetBetaWolf puts the id back to the empty string, and the tests see both values cleared once a
 * conversation pauses.
 */
package com.dalririo.focs;

/**
 * Which conversation is open: Conversation sets it while resumed, MyFcmListenerService reads it.
 */
public class MyMessages {

    private static boolean activityVisible;
    private static String betaWolf = "";

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static void setBetaWolf(String wolf) {
        betaWolf = wolf;
    }

    public static void unsetBetaWolf() {
        betaWolf = "";
    }

    public static String whoIsBetaWolf() {
        return betaWolf;
    }
}
