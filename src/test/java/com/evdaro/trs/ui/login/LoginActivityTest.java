/*
 * Drives LoginActivity under Robolectric against the relay server that the JUnit rule gives each
 * test. Each test seeds users or version limits on that server, works the screen, and then checks
 * three things: which activity was started, which dialog is showing, and what the server's User
 * record and CallHistoryStore hold afterwards. The sign-in answer arrives asynchronously, so every
 * check first polls with RelayServerRule.await. The wait uses peekNextStartedActivity because it
 * leaves the intent queued. The assertion that follows reads it with getNextStartedActivity, which
 * takes it off the queue.
 */
package com.evdaro.trs.ui.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evdaro.trs.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.evdaro.trs.core.authentication.login.entities.LoginCredentials;
import com.evdaro.trs.core.callloghistory.interactors.CallLogHistoryInteractor;
import com.evdaro.trs.ui.callloghistory.CallLogHistoryActivity;
import com.evdaro.trs.ui.common.WebViewActivity;
import com.evdaro.trs.ui.conversation.ConversationActivity;
import com.evdaro.trs.ui.userregistration.UserRegistrationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.incomingcall.AppPrefs;
import data.history.CallHistoryStore;
import relayserver.RelayServer;
import testsupport.RelayServerRule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * A new rule instance is made for every test, and tests reach its server through
     * relay.server().
     */
    @Rule
    public final RelayServerRule relay = new RelayServerRule();

    /**
     * Builds the screen with an empty Intent, so no NUMBER extra is present. It returns straight
     * after the click, before any answer from the server, so callers must wait for the outcome
     * themselves.
     */
    private LoginActivity signIn(String userid, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(userid);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.btnSignIn).performClick();
        return activity;
    }

    @Test
    public void signInOpensTheCallHistory() {
        // The seeded User is kept so that its loggedIn field can show afterwards that the server
        // recorded the session.
        RelayServer.User user = relay.server().seedUser("ann", "secret12345");
        LoginActivity activity = signIn("ann", "secret12345");
        // The wait peeks rather than gets, so the started intent is still there for the assertion
        // below.
        RelayServerRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(CallLogHistoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // On success the sign-in screen finishes itself after starting the call history.
        assertTrue(activity.isFinishing());
        assertTrue(user.loggedIn);
        // The server flag and the local store must both report the session.
        assertTrue(CallHistoryStore.getInstance().isLoggedIn());
    }

    @Test
    public void wrongPasswordIsRefused() {
        relay.server().seedUser("ann", "secret12345");
        LoginActivity activity = signIn("ann", "wrong123456");
        // The refusal comes back as an alert dialog, so the test waits for one to appear before
        // reading its message.
        RelayServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The user ID or password is not correct.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A refused sign-in starts no screen at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The server is asked again for the user by id, and the login was not recorded.
        assertFalse(relay.server().user("ann").loggedIn);
    }

    @Test
    public void signInWaitsForBothFields() {
        // Built without a server user, because this test never submits.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        Button signIn = activity.findViewById(R.id.btnSignIn);
        ((EditText) activity.findViewById(R.id.username)).setText("ann");
        ((EditText) activity.findViewById(R.id.password)).setText("   ");
        assertFalse(signIn.isEnabled());
        ((EditText) activity.findViewById(R.id.password)).setText("secret12345");
        // The button is enabled as soon as both fields hold non-blank text.
        assertTrue(signIn.isEnabled());
    }

    @Test
    public void signedInUserSkipsTheScreenAndDialsTheNumber() {
        relay.server().seedUser("ann", "secret12345");
        // The first sign-in leaves a stored session behind. The test waits until CallHistoryStore
        // reports it before building a second screen.
        signIn("ann", "secret12345");
        RelayServerRule.await(() -> CallHistoryStore.getInstance().isLoggedIn());

        // With a session already stored, a launch carrying NUMBER "5551230000" goes past the
        // sign-in form. The same value must arrive as the NUMBER extra of the ConversationActivity
        // intent.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("NUMBER", "5551230000")).setup().get();
        RelayServerRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5551230000", next.getStringExtra("NUMBER"));
    }

    @Test
    public void pendingRegistrationResumesFromTheSheet() {
        // Clearing emailVerified on the server makes sign-in offer the registration sheet instead
        // of opening the history.
        relay.server().seedUser("ann", "secret12345").emailVerified = false;
        // what the registration wizard stored on this device before the e-mail step
        AppPrefs.saveUserCredentials(org.robolectric.RuntimeEnvironment.getApplication(), new LoginCredentials("ann", "secret12345"));
        LoginActivity activity = signIn("ann", "secret12345");
        // The sheet is a BottomSheetDialog rather than an AlertDialog, so the wait tests the
        // latest dialog's type.
        RelayServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);

        Dialog sheet = ShadowDialog.getLatestDialog();
        ((RadioButton) sheet.findViewById(R.id.finish_registration)).setChecked(true);
        sheet.findViewById(R.id.bottom_sheet_button_ok).performClick();
        assertEquals(UserRegistrationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, AppPrefs.getRegistrationProgress(activity));
    }

    @Test
    public void supportAndPrivacyLinks() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        activity.findViewById(R.id.support_textView).performClick();
        // The started intent carries the mail intent inside EXTRA_INTENT, so the SENDTO action and
        // the recipient list are read from that inner intent.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{activity.getString(R.string.support_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        activity.findViewById(R.id.privacy_notice_textView).performClick();
        // The intent that the privacy link started is fed into a real WebViewActivity. That lets
        // the page's title and loaded URL be checked.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(activity.getString(R.string.setting_option_privacy_notice),
                ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(activity.getString(R.string.privacy_notice_url),
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // a mailto link on the page with a copy address: the e-mail app gets it as a list
        WebView web = page.findViewById(R.id.webview);
        // The page's WebViewClient takes mailto links itself (it returns true). The cc query
        // parameter becomes EXTRA_CC, apart from the main address in EXTRA_EMAIL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:privacy@example.com?cc=help@example.com"));
        Intent reply = shadowOf(page).getNextStartedActivity();
        assertArrayEquals(new String[]{"privacy@example.com"}, reply.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"help@example.com"}, reply.getStringArrayExtra(Intent.EXTRA_CC));
    }

    /**
     * Waits for any alert dialog and returns its message text. It is shared by the two version
     * tests.
     */
    private static String awaitAlertMessage() {
        RelayServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void anOlderVersionIsToldOfTheUpgradeThenGoesOn() {
        relay.server().seedUser("ann", "secret12345");
        // With only the second version value set, sign-in warns with older_app_version. The next
        // test sets only the first value and gets version_not_supported instead.
        relay.server().setVersions(null, "2");
        LoginActivity activity = signIn("ann", "secret12345");
        assertEquals(activity.getString(R.string.older_app_version), awaitAlertMessage());
        // The version check stores a positive timestamp in AppPrefs.
        assertTrue(AppPrefs.getVersionLastMillis(activity) > 0);

        // The negative button dismisses the warning, and sign-in then carries on to the call
        // history.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        RelayServerRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(CallLogHistoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnsupportedVersionMustUpgrade() {
        relay.server().seedUser("ann", "secret12345");
        relay.server().setVersions("2", null);
        LoginActivity activity = signIn("ann", "secret12345");
        assertEquals(activity.getString(R.string.version_not_supported), awaitAlertMessage());
        // The must-upgrade dialog cannot be cancelled. Sign-in stops before the server records a
        // login.
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
        assertFalse(relay.server().user("ann").loggedIn);
    }

    @Test
    public void rememberMeFillsTheFieldsAfterSignOut() {
        relay.server().seedUser("ann", "secret12345");
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        ((CheckBox) first.findViewById(R.id.chkbxRememberMe)).setChecked(true);
        ((EditText) first.findViewById(R.id.username)).setText("ann");
        ((EditText) first.findViewById(R.id.password)).setText("secret12345");
        // Remember me is checked before the click, so the credentials are kept for the next
        // screen.
        first.findViewById(R.id.btnSignIn).performClick();
        RelayServerRule.await(() -> CallHistoryStore.getInstance().isLoggedIn());
        // The sign-out result and any error are ignored. The wait below decides when the store
        // reports the session gone.
        new CallLogHistoryInteractor().signOut().subscribe(response -> { }, error -> { });
        RelayServerRule.await(() -> !CallHistoryStore.getInstance().isLoggedIn());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        // The checkbox and fields are restored asynchronously, so the test waits for the box
        // before reading the two fields.
        RelayServerRule.await(() -> ((CheckBox) again.findViewById(R.id.chkbxRememberMe)).isChecked());
        assertEquals("ann", ((EditText) again.findViewById(R.id.username)).getText().toString());
        assertEquals("secret12345", ((EditText) again.findViewById(R.id.password)).getText().toString());
    }
}
