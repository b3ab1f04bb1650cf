/*
 * Feeds push payloads built by RelayServer.startIncomingCall into TrsFcmListenerService and
 * follows what the app does: the incoming call screen, notifications with accept and decline
 * actions, the terms and conversation screens, and call history. signIn logs a user in, accepts
 * the disclaimer and grants fine location before any push. push sets the keyguard state, starts
 * the call on the server, keeps its id in ucid and waits for the incoming call notification; later
 * helpers and assertions look up that call. Timing tests either let real time pass with ringFor or
 * move the main looper forward.
 */
package com.evdaro.trs.ui.incomingcall;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.RelayServerRule.await;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdaro.trs.R;
import com.evdaro.trs.core.authentication.login.entities.LoginRequest;
import com.evdaro.trs.core.authentication.login.interactors.LoginInteractor;
import com.evdaro.trs.core.callloghistory.entities.CallLogHistory;
import com.evdaro.trs.service.fcm.TrsFcmListenerService;
import com.evdaro.trs.ui.conversation.ConversationActivity;
import com.evdaro.trs.ui.termsandcondition.TermsAndConditionActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import data.history.CallHistoryStore;
import relayserver.RelayServer;
import testsupport.RelayServerRule;

/** Incoming relay calls, each from a push payload the relay server stand-in made. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    /**
     * Number every pushed call comes from; hasHistory counts only entries for it.
     */
    private static final String CALLER = "5557654321";

    @Rule
    public final RelayServerRule rule = new RelayServerRule();

    private RelayServer server;
    private Application app;
    private String ucid;

    @Before
    public void signIn() {
        server = rule.server();
        app = RuntimeEnvironment.getApplication();
        server.seedUser("alice", "secret");
        new LoginInteractor().login(new LoginRequest("alice", "secret", "", "token", "ANDROID-APP-PROD-2017", "1.0"), true)
                .subscribe(response -> { }, error -> { });
        // Polled because the login completes on another thread.
        await(() -> CallHistoryStore.getInstance().isLoggedIn());
        // Disclaimer accepted and location granted here, so the answer path meets neither step.
        CallHistoryStore.getInstance().setDisclaimerAccepted();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
    }

    @Test
    public void pushOnALockedDeviceShowsTheIncomingCallScreenAndNotification() {
        // On a locked device the app starts the incoming call screen itself.
        Intent screen = push(true);

        assertEquals(CALLER, screen.getStringExtra("NUMBER"));
        assertEquals(ucid, screen.getStringExtra("UCID"));
        // CALL_TYPE must be 0, with -1 standing for a missing extra.
        assertEquals(0, screen.getIntExtra("CALL_TYPE", -1));
        assertNotNull(notification(R.string.incoming_call));
        IncomingCallActivity activity = Robolectric.buildActivity(IncomingCallActivity.class, screen).setup().get();
        // The caller's number is shown formatted.
        assertEquals("(555) 765-4321", ((android.widget.TextView) activity.findViewById(R.id.incoming_contact_name)).getText().toString());
    }

    @Test
    public void aPushOlderThanAMinuteIsDropped() {
        Map<String, String> stale = server.startIncomingCall("alice", "5550001111");
        // Sets this payload's timestamp 61 seconds in the past.
        stale.put("timestamp", String.valueOf(System.currentTimeMillis() - 61_000));
        Robolectric.buildService(TrsFcmListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("relay").setData(stale).build());

        // A fresh push after the stale one; the only started screen is the fresh call's, and the
        // stale call stays ringing on the server.
        Intent screen = push(true);
        assertEquals(ucid, screen.getStringExtra("UCID"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("ringing", server.call(stale.get("callid")).state);
    }

    @Test
    public void aPushForASignedOutUserUnregistersThePushTokenAndShowsNoCall() {
        // Token before sign-out, compared after the push to see that it was replaced.
        String pushToken = FirebaseMessaging.getInstance().getToken().getResult();
        CallHistoryStore.getInstance().resetPreferences();  // signed out on this device
        Map<String, String> payload = server.startIncomingCall("alice", CALLER);
        Robolectric.buildService(TrsFcmListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("relay").setData(payload).build());

        // Polled until the token differs from the one read before the push.
        await(() -> !pushToken.equals(FirebaseMessaging.getInstance().getToken().getResult()));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(notification(R.string.incoming_call));
        // The call is left ringing on the server, not declined.
        assertEquals("ringing", server.call(payload.get("callid")).state);
    }

    @Test
    public void answeringOpensTheConversationWhichAcceptsTheCall() {
        IncomingCallActivity incoming = Robolectric.buildActivity(IncomingCallActivity.class, push(true)).setup().visible().get();
        View accept = incoming.findViewById(R.id.iv_accept_call);
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // Sends only an ACTION_UP, one pixel in from the screen's right edge, to the accept view.
        accept.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, width - 1, 10, 0));

        answerThroughTerms(shadowOf(incoming).getNextStartedActivity());
    }

    /** The terms screen routes the answered call to the conversation, which accepts it. */
    private ConversationActivity answerThroughTerms(Intent terms) {
        assertEquals(TermsAndConditionActivity.class.getName(), terms.getComponent().getClassName());
        TermsAndConditionActivity termsScreen = Robolectric.buildActivity(TermsAndConditionActivity.class, terms).setup().get();
        Intent[] conversation = new Intent[1];
        // Polled because the terms screen may start the conversation after setup returns.
        await(() -> (conversation[0] = shadowOf(termsScreen).getNextStartedActivity()) != null);
        assertEquals(ConversationActivity.class.getName(), conversation[0].getComponent().getClassName());
        // The conversation receives the ucid of the pushed call.
        assertEquals(ucid, conversation[0].getStringExtra("UCID"));

        ConversationActivity screen = Robolectric.buildActivity(ConversationActivity.class, conversation[0]).setup().visible().get();
        // Answering is confirmed by the server's inCall state and an incoming history entry for
        // the caller.
        await(() -> "inCall".equals(server.call(ucid).state) && hasHistory(CallLogHistory.INCOMING_CALL));
        return screen;
    }

    @Test
    public void acceptFromTheNotificationOnAnUnlockedDeviceAnswersTheCall() throws Exception {
        push(false);
        ringFor(1500);  // the status poll sees the call ringing
        tap(R.string.call_accept);
        Intent[] terms = new Intent[1];
        // The notification action starts the terms screen outside any activity, so it is read from
        // the application's shadow.
        await(() -> (terms[0] = shadowOf(app).getNextStartedActivity()) != null);
        ConversationActivity conversation = answerThroughTerms(terms[0]);

        ((EditText) conversation.findViewById(R.id.edit_senderMessage)).setText("hello");
        conversation.findViewById(R.id.btn_sendMessage).performClick();
        server.say(ucid, "hi there");
        RecyclerView list = conversation.findViewById(R.id.conversation_listview);
        // Checks the last bubble, so the reply must be the newest line shown.
        await(() -> server.heard(ucid).contains("hello") && ((TextView) list.getChildAt(list.getChildCount() - 1)
                .findViewById(R.id.message_text)).getText().toString().trim().equalsIgnoreCase("hi there"));
    }

    @Test
    public void declineFromTheNotificationReachesTheServerAndEndsTheRing() throws Exception {
        push(false);
        tap(R.string.call_decline);

        // Decline must reach the server, which records reject as who ended the call.
        await(() -> "reject".equals(server.call(ucid).endedBy));
        assertNull(notification(R.string.incoming_call));
        ringFor(2500);  // the status poll, were it still running, would log the call as missed
        // No missed entry means the decline also stopped the status poll.
        assertFalse(hasHistory(CallLogHistory.MISSED_CALL));
    }

    /** Taps the incoming call notification's action of this title. */
    private void tap(int title) throws Exception {
        // Sends the pending intent of each action whose title matches the string resource.
        for (Notification.Action action : notification(R.string.incoming_call).actions) {
            if (app.getString(title).contentEquals(action.title)) {
                action.actionIntent.send();
            }
        }
    }

    private static void ringFor(long millis) {
        // Waits on System.currentTimeMillis, so real time passes instead of the looper being
        // advanced.
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void anUnansweredCallIsMissedAfterSixtySeconds() {
        push(false);
        // Runs the main looper 61 seconds ahead, past the sixty-second ring.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);

        // Missed means the server records busy as who ended the call, history holds a missed
        // entry, and a missed-call notification shows.
        await(() -> "busy".equals(server.call(ucid).endedBy) && hasHistory(CallLogHistory.MISSED_CALL)
                && notification(R.string.missed_call) != null);
    }

    /** The stand-in's push reaches the app's messaging service; returns the screen the app started, if any. */
    private Intent push(boolean locked) {
        // The keyguard state set here is what the app sees when the push arrives.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(locked);
        Map<String, String> payload = server.startIncomingCall("alice", CALLER);
        ucid = payload.get("callid");
        // A new service instance per push, created and handed the payload directly.
        Robolectric.buildService(TrsFcmListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("relay").setData(payload).build());
        await(() -> notification(R.string.incoming_call) != null);
        // May be null when the app starts no screen.
        return shadowOf(app).getNextStartedActivity();
    }

    private Notification notification(int title) {
        // Matches each shown notification's title against the string resource; null if none
        // matches.
        for (Notification shown : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (app.getString(title).contentEquals(shown.extras.getCharSequence(Notification.EXTRA_TITLE))) {
                return shown;
            }
        }
        return null;
    }

    private static boolean hasHistory(int type) {
        for (CallLogHistory entry : CallHistoryStore.getInstance().getHistory()) {
            if (entry.getType() == type && CALLER.equals(entry.getPhoneNumber())) {
                return true;
            }
        }
        return false;
    }
}
