// Stand-in for Google Play services' app invites (not served): builds the intent that asks the
// invite screen to send invitations, and reads the ids of those sent from its result.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

public final class AppInviteInvitation {

    public static final String ACTION_INVITE = "appinvite.INVITE";
    public static final String EXTRA_INVITATION_IDS = "appinvite.INVITATION_IDS";

    private AppInviteInvitation() {
    }

    /** The ids of the invitations sent; none unless the invite screen answered OK. */
    public static String[] getInvitationIds(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringArrayExtra(EXTRA_INVITATION_IDS) == null) {
            return new String[0];
        }
        return data.getStringArrayExtra(EXTRA_INVITATION_IDS);
    }

    public static final class IntentBuilder {
        private final Intent intent = new Intent(ACTION_INVITE);

        public IntentBuilder(CharSequence title) {
            intent.putExtra("title", title);
        }

        public IntentBuilder setMessage(CharSequence message) {
            intent.putExtra("message", message);
            return this;
        }

        public IntentBuilder setCallToActionText(CharSequence callToActionText) {
            intent.putExtra("callToActionText", callToActionText);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
