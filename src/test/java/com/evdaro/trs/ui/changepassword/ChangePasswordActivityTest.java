/*
 * Signs in a seeded user, fills the change-password form and checks the dialog the screen shows,
 * along with the password the server and the local store hold afterwards. A successful change
 * updates both. A wrong old password leaves the server's copy as it was and moves focus to the
 * old-password field.
 */
package com.evdaro.trs.ui.changepassword;

import android.widget.TextView;

import com.evdaro.trs.R;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import data.history.CallHistoryStore;
import testsupport.RelayServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    @Rule
    public final RelayServerRule relay = new RelayServerRule();

    @Before
    public void signIn() {
        relay.server().seedUser("ann", "secret12345");
        RelayServerRule.signIn("ann", "secret12345");
    }

    private static TextInputLayout field(ChangePasswordActivity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * New and confirmation fields get the same value so only the old password can make the change
     * fail; the helper then waits for the resulting dialog and returns its message.
     */
    private static String submit(ChangePasswordActivity activity, String old, String newPassword) {
        field(activity, R.id.ti_layout_old_pass).getEditText().setText(old);
        field(activity, R.id.ti_layout_new_pass).getEditText().setText(newPassword);
        field(activity, R.id.ti_layout_new_pass_retry).getEditText().setText(newPassword);
        activity.findViewById(R.id.btn_save_password).performClick();
        RelayServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void newPasswordIsSetOnTheServerAndTheDevice() {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        assertEquals(activity.getString(R.string.message_password_change_success), submit(activity, "secret12345", "newsecret123"));
        // The server now holds the new password for the user.
        assertEquals("newsecret123", relay.server().user("ann").password);
        // The stored user on the device is rewritten with the new password too.
        assertEquals("newsecret123", CallHistoryStore.getInstance().getUserInfo().getPassword());
    }

    @Test
    public void wrongOldPasswordIsRefusedAndFocused() {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // The refusal is this literal text rather than a string resource.
        assertEquals("The user ID or password is not correct.", submit(activity, "notmine12345", "newsecret123"));
        // Focus returns to the old-password field so the user can retype it.
        assertTrue(field(activity, R.id.ti_layout_old_pass).getEditText().hasFocus());
        // The server's password is unchanged after a refusal.
        assertEquals("secret12345", relay.server().user("ann").password);
    }
}
