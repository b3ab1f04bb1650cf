/*
 * Signs a user in through the rule's signIn helper and then starts sign-out from three places: the
 * navigation drawer of CallLogHistoryActivity, the forced-upgrade dialog that screen shows, and a
 * ConversationActivity whose stored session the server refuses. Before sign-out each test records
 * the User's notificationID. Every case then ends in assertSignedOut, which checks the started
 * sign-in intent, the finishing screen, the local store and the Firebase token. The drawer and
 * upgrade tests also check that the server marked the user logged out and cleared its
 * notificationID.
 */
package com.evdaro.trs.ui.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import com.evdaro.trs.R;

import com.evdaro.trs.ui.callloghistory.CallLogHistoryActivity;
import com.evdaro.trs.ui.conversation.ConversationActivity;
import com.google.android.material.navigation.NavigationView;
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

/** Sign-out, from the drawer, from the forced-upgrade dialog and on a refused session during a call: push token deleted, logout call, back to sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    /**
     * A new rule for each test, so users seeded in one test never reach another.
     */
    @Rule
    public final RelayServerRule relay = new RelayServerRule();

    @Test
    public void signOutFromTheDrawerAfterConfirming() {
        RelayServer.User user = relay.server().seedUser("ann", "secret12345");
        RelayServerRule.signIn("ann", "secret12345");
        // The push token the server holds for the session is saved before sign-out. Afterwards the
        // device's token must differ from it.
        String pushToken = user.notificationID;
        CallLogHistoryActivity home = Robolectric.buildActivity(CallLogHistoryActivity.class).setup().visible().get();
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // The menu item is passed straight to onNavigationItemSelected, so the drawer never has to
        // be opened.
        home.onNavigationItemSelected(menu.findItem(R.id.nav_sign_out));
        RelayServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.confirm_sign_out_message),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // While the confirmation is showing, the server still counts the user as logged in.
        // Nothing is signed out until the button is pressed.
        assertTrue(user.loggedIn);

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RelayServerRule.await(() -> shadowOf(home).peekNextStartedActivity() != null);

        assertSignedOut(home, pushToken);
        assertFalse(user.loggedIn);
        // Signing out also clears the push token held on the server.
        assertNull(user.notificationID);
    }

    @Test
    public void signOutFromTheForcedUpgradeDialog() {
        RelayServer.User user = relay.server().seedUser("ann", "secret12345");
        RelayServerRule.signIn("ann", "secret12345");
        String pushToken = user.notificationID;
        // The version limit is raised after sign-in. The home screen's own version check then
        // shows the forced-upgrade dialog, whose negative button signs out.
        relay.server().setVersions("2", null);
        CallLogHistoryActivity home = Robolectric.buildActivity(CallLogHistoryActivity.class).setup().get();
        RelayServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        RelayServerRule.await(() -> shadowOf(home).peekNextStartedActivity() != null);

        assertSignedOut(home, pushToken);
        assertFalse(user.loggedIn);
        assertNull(user.notificationID);
    }

    @Test
    public void aRefusedSessionDuringACallSignsOut() {
        RelayServer.User user = relay.server().seedUser("ann", "secret12345");
        RelayServerRule.signIn("ann", "secret12345");
        String pushToken = user.notificationID;
        // The device location is set up before the call screen is built.
        RelayServerRule.locateDevice();
        user.password = "changedElsewhere1";  // the stored session is no longer valid

        ConversationActivity call = Robolectric.buildActivity(ConversationActivity.class,
                new Intent().putExtra("NUMBER", "5551230000")).setup().get();
        // No dialog is involved: the call screen goes straight to sign-in once the server refuses
        // the session.
        RelayServerRule.await(() -> shadowOf(call).peekNextStartedActivity() != null);

        assertSignedOut(call, pushToken);
    }

    /** The screen opened sign-in with the stack cleared and closed; the device is signed out with a new push token. */
    private static void assertSignedOut(Activity screen, String pushToken) {
        // Reads the intent with getNextStartedActivity, so each screen's intent can be checked
        // once only.
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // CLEAR_TOP is tested as one bit of the flags, so other flags on the intent do not affect
        // the check.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen.isFinishing());
        assertFalse(CallHistoryStore.getInstance().isLoggedIn());
        // Reads the current token's result directly, without waiting on the Task.
        assertNotEquals(pushToken, FirebaseMessaging.getInstance().getToken().getResult());
    }
}
