/*
 * Opens the two credential recovery screens as a user would, by clicking labels on LoginActivity
 * and following the started intent, then drives them against the relay server from
 * RelayServerRule. openFromLogin checks that the click started the expected class before building
 * it from that same intent. awaitAlert polls until ShadowAlertDialog reports a dialog other than
 * the one given, then returns that dialog's message text. The password test runs in order through
 * user id, security question, answer and new password, each step waiting for its section to become
 * visible.
 */
package com.evdaro.trs.ui.credentialrecovery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdaro.trs.R;
import com.evdaro.trs.ui.credentialrecovery.password.ForgotPasswordActivity;
import com.evdaro.trs.ui.credentialrecovery.username.ForgotUsernameActivity;
import com.evdaro.trs.ui.login.LoginActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import relayserver.RelayServer;
import testsupport.RelayServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forgot user id and forgot password, opened from the sign-in screen's labels. */
@RunWith(RobolectricTestRunner.class)
public class CredentialRecoveryTest {

    @Rule
    public final RelayServerRule relay = new RelayServerRule();

    /**
     * Fails if the label starts a different screen; the screen is built from the very intent the
     * login screen sent, so any extras reach it.
     */
    private <T extends Activity> T openFromLogin(int label, Class<T> screen) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        login.findViewById(label).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for a new alert and gives its message. */
    private static String awaitAlert(AlertDialog previous) {
        // Passing the alert already showing makes a later step wait past it; null waits for the
        // first alert.
        RelayServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    @Test
    public void forgotUserIdSendsItToTheEmail() {
        relay.server().seedUser("ann", "secret12345");
        ForgotUsernameActivity screen = openFromLogin(R.id.username_textView_login, ForgotUsernameActivity.class);
        // The address is typed with spaces around it, while the mail the server records has none.
        type(screen, R.id.edit_text_email, " ann@example.com ");
        screen.findViewById(R.id.button_ok).performClick();

        // The alert names the address it sent to, and the server's mail carries the user id for
        // that address.
        assertTrue(awaitAlert(null).contains("ann@example.com"));
        RelayServer.Mail mail = relay.server().mails().get(0);
        assertEquals("ann@example.com", mail.to);
        assertEquals("ann", mail.userid);
    }

    @Test
    public void forgotPasswordAsksTheQuestionAndSetsTheNewPassword() {
        relay.server().seedUser("ann", "secret12345");
        ForgotPasswordActivity screen = openFromLogin(R.id.password_textView_login, ForgotPasswordActivity.class);
        type(screen, R.id.et_forgot_pass_user_id, "ann");
        screen.findViewById(R.id.btn_reset_next).performClick();
        // Next asks the server for the question; the section becomes visible only after the reply.
        RelayServerRule.await(() -> screen.findViewById(R.id.layout_security_question).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) screen.findViewById(R.id.tv_security_question)).length() > 0);

        type(screen, R.id.et_forgot_pass_security_answer, "wrong");
        screen.findViewById(R.id.btn_reset_ok).performClick();
        // A wrong answer gives an alert with this message.
        assertEquals("Wrong answer", awaitAlert(null));

        type(screen, R.id.et_forgot_pass_security_answer, "answer");
        screen.findViewById(R.id.btn_reset_ok).performClick();
        RelayServerRule.await(() -> screen.findViewById(R.id.layout_change_password_setting).getVisibility() == View.VISIBLE);

        // The password fields are TextInputLayouts, so text goes into their inner EditText.
        EditText newPassword = ((TextInputLayout) screen.findViewById(R.id.reset_new_pass)).getEditText();
        EditText confirm = ((TextInputLayout) screen.findViewById(R.id.reset_confirm_pass)).getEditText();
        newPassword.setText("newsecret123");
        confirm.setText("newsecret123");
        // Keeps the wrong-answer alert so awaitAlert waits for a new one instead of returning it
        // at once.
        AlertDialog wrongAnswer = ShadowAlertDialog.getLatestAlertDialog();
        screen.findViewById(R.id.btn_change_password).performClick();
        assertEquals(screen.getString(R.string.logged_in_message), awaitAlert(wrongAnswer));
        // The server must now hold the new password for the user.
        assertEquals("newsecret123", relay.server().user("ann").password);
    }
}
