package com.evdaro.trs.ui.login;

import android.content.DialogInterface;
import android.content.Intent;

import com.evdaro.trs.ui.callloghistory.CallLogHistoryActivity;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import data.history.CallHistoryStore;
import relayserver.RelayServer;
import testsupport.RelayServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-out, here from the forced-upgrade dialog: push token deleted, logout call, back to sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @Rule
    public final RelayServerRule relay = new RelayServerRule();

    @Test
    public void signOutFromTheForcedUpgradeDialog() {
        RelayServer.User user = relay.server().seedUser("ann", "secret12345");
        RelayServerRule.signIn("ann", "secret12345");
        String pushToken = user.notificationID;
        relay.server().setVersions("2", null);
        CallLogHistoryActivity home = Robolectric.buildActivity(CallLogHistoryActivity.class).setup().get();
        RelayServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        RelayServerRule.await(() -> shadowOf(home).peekNextStartedActivity() != null);

        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(home.isFinishing());
        assertFalse(user.loggedIn);
        assertNull(user.notificationID);
        assertFalse(CallHistoryStore.getInstance().isLoggedIn());
        assertNotEquals(pushToken, FirebaseMessaging.getInstance().getToken().getResult());
    }
}
