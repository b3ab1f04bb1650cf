package com.evdaro.trs.ui.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdaro.trs.R;
import com.evdaro.trs.ui.callloghistory.CallLogHistoryActivity;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final RelayServerRule relay = new RelayServerRule();

    private LoginActivity signIn(String userid, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(userid);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.btnSignIn).performClick();
        return activity;
    }

    @Test
    public void signInOpensTheCallHistory() {
        RelayServer.User user = relay.server().seedUser("ann", "secret12345");
        LoginActivity activity = signIn("ann", "secret12345");
        RelayServerRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(CallLogHistoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(user.loggedIn);
        assertTrue(CallHistoryStore.getInstance().isLoggedIn());
    }

    @Test
    public void wrongPasswordIsRefused() {
        relay.server().seedUser("ann", "secret12345");
        LoginActivity activity = signIn("ann", "wrong123456");
        RelayServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The user ID or password is not correct.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(relay.server().user("ann").loggedIn);
    }

    @Test
    public void signInWaitsForBothFields() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        Button signIn = activity.findViewById(R.id.btnSignIn);
        ((EditText) activity.findViewById(R.id.username)).setText("ann");
        ((EditText) activity.findViewById(R.id.password)).setText("   ");
        assertFalse(signIn.isEnabled());
        ((EditText) activity.findViewById(R.id.password)).setText("secret12345");
        assertTrue(signIn.isEnabled());
    }
}
