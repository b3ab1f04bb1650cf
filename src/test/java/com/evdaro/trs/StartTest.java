/*
 * Drives the app's first screens under Robolectric with the relay-server rule applied. The splash
 * posts a delayed hand-off to the terms screen. The terms screen stores the disclaimer acceptance
 * and asks for permissions in two rounds, then finishes into login once location is granted. Tests
 * move the main looper by virtual time or poll with RelayServerRule.await rather than sleeping, so
 * the screens' delays must fit inside the idled durations. A stored acceptance and held
 * permissions change where a later start leads, and the static AppState flag follows whether an
 * activity is in front.
 */
package com.evdaro.trs;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;

import com.evdaro.trs.ui.login.LoginActivity;
import com.evdaro.trs.ui.splash.SplashActivity;
import com.evdaro.trs.ui.termsandcondition.TermsAndConditionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import data.history.CallHistoryStore;
import lifecycle.AppState;
import testsupport.RelayServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** The app's start: process start, splash, terms, permissions and where the start leads. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public RelayServerRule relay = new RelayServerRule();

    /**
     * The Robolectric application; its shadow records the activities started and the permissions
     * granted across all screens of a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartShowsTheTermsThenAsksForPermissionsThenOpensLogin() {
        // setup() runs create, start and resume; the splash's hand-off is posted on the main
        // looper and only runs when virtual time moves.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Three virtual seconds let the splash's delayed hand-off run; the second test shows that
        // one second is not enough.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent toTerms = shadowOf(app).getNextStartedActivity();
        assertEquals(TermsAndConditionActivity.class.getName(), toTerms.getComponent().getClassName());
        // Stopping the splash mirrors the system leaving it once the terms screen is in front.
        splash.pause().stop();

        // The terms screen is built from the splash's own intent, so any extras the splash set
        // reach it.
        ActivityController<TermsAndConditionActivity> terms =
                Robolectric.buildActivity(TermsAndConditionActivity.class, toTerms).setup();
        ShadowActivity shadow = shadowOf(terms.get());
        // Polled because the accept button may not be in the layout yet when setup returns.
        RelayServerRule.await(() -> terms.get().findViewById(R.id.btn_accept) != null);
        terms.get().findViewById(R.id.btn_accept).performClick();
        // Accepting stores the disclaimer flag and then requests the first permission round; the
        // request is polled for since it may come on a later tick.
        RelayServerRule.await(() -> shadow.getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        // The request code of the first round; the result delivered below must carry the same code
        // or the screen will not match it.
        assertEquals(5000, asked.requestCode);
        assertTrue(CallHistoryStore.getInstance().isDisclaimerAccepted());

        // Grants are made before the result is delivered so any permission check the screen runs
        // in its callback sees them; a new int array is all zeros, which is PERMISSION_GRANTED for
        // each entry.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        terms.get().onRequestPermissionsResult(5000, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        // With contacts allowed, exactly one observer is registered on the contacts URI; a
        // duplicate registration would count two.
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(ContactsContract.Contacts.CONTENT_URI).size());
        // The second button starts the location round, which is recorded under its own request
        // code.
        terms.get().findViewById(R.id.set_permission_btn).performClick();
        assertEquals(5006, shadow.getLastRequestedPermission().requestCode);

        // Location is granted on the shadow with no result callback, so the screen can only notice
        // it when it resumes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Pausing and resuming runs the resume-time check that finishes the screen and starts
        // login.
        terms.pause().resume();
        RelayServerRule.await(() -> terms.get().isFinishing());
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSplashLeftDuringItsDelayOpensTheTermsWhenTheUserReturns() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Leaving the splash one second into its delay must hold back the hand-off: three more
        // idle seconds start nothing.
        splash.pause().stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Coming back restarts the wait, so three more seconds bring the terms screen; the
        // null-safe check turns a missing start into a plain mismatch instead of a
        // NullPointerException.
        splash.restart().resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent toTerms = shadowOf(app).getNextStartedActivity();
        assertEquals(TermsAndConditionActivity.class.getName(), toTerms == null ? null : toTerms.getComponent().getClassName());
    }

    @Test
    public void aLaterStartGoesStraightToLogin() {
        // A stored acceptance plus fine location lets the terms screen skip its own interface.
        CallHistoryStore.getInstance().setDisclaimerAccepted();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // Built without an intent, as a later start reaches the screen.
        TermsAndConditionActivity terms = Robolectric.buildActivity(TermsAndConditionActivity.class).setup().get();
        RelayServerRule.await(terms::isFinishing);
        // No accept button exists, so the screen finished without ever showing its terms layout.
        assertNull(terms.findViewById(R.id.btn_accept));
        Intent next = shadowOf(terms).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Only one activity is started; a second start of login would be returned here.
        assertNull(shadowOf(terms).getNextStartedActivity());
    }

    @Test
    public void theExitActionClosesTheTermsScreen() {
        // The screen matches on the action string; the class is set so Robolectric builds the
        // terms screen with this intent.
        Intent exit = new Intent("com.evdaro.trs.ACTION_EXIT_APPLICATION").setClass(app, TermsAndConditionActivity.class);
        TermsAndConditionActivity terms = Robolectric.buildActivity(TermsAndConditionActivity.class, exit).setup().get();
        // The screen finishes during setup itself, so no polling is needed, and it starts nothing.
        assertTrue(terms.isFinishing());
        assertNull(shadowOf(terms).getNextStartedActivity());
    }

    @Test
    public void theProcessTracksWhetherTheAppIsInTheForeground() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // True while the splash is resumed.
        assertTrue(AppState.isForeground());
        splash.pause().stop();
        // False once the only activity has stopped.
        assertFalse(AppState.isForeground());
    }
}
