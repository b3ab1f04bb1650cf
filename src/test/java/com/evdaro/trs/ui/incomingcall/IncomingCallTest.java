package com.evdaro.trs.ui.incomingcall;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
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
        await(() -> CallHistoryStore.getInstance().isLoggedIn());
        CallHistoryStore.getInstance().setDisclaimerAccepted();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
    }

    @Test
    public void pushOnALockedDeviceShowsTheIncomingCallScreenAndNotification() {
        Intent screen = push(true);

        assertEquals(CALLER, screen.getStringExtra("NUMBER"));
        assertEquals(ucid, screen.getStringExtra("UCID"));
        assertEquals(0, screen.getIntExtra("CALL_TYPE", -1));
        assertNotNull(notification(R.string.incoming_call));
        IncomingCallActivity activity = Robolectric.buildActivity(IncomingCallActivity.class, screen).setup().get();
        assertEquals("(555) 765-4321", ((android.widget.TextView) activity.findViewById(R.id.incoming_contact_name)).getText().toString());
    }

    @Test
    public void aPushOlderThanAMinuteIsDropped() {
        Map<String, String> stale = server.startIncomingCall("alice", "5550001111");
        stale.put("timestamp", String.valueOf(System.currentTimeMillis() - 61_000));
        Robolectric.buildService(TrsFcmListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("relay").setData(stale).build());

        Intent screen = push(true);
        assertEquals(ucid, screen.getStringExtra("UCID"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("ringing", server.call(stale.get("callid")).state);
    }

    @Test
    public void aPushForASignedOutUserUnregistersThePushTokenAndShowsNoCall() {
        String pushToken = FirebaseMessaging.getInstance().getToken().getResult();
        CallHistoryStore.getInstance().resetPreferences();  // signed out on this device
        Map<String, String> payload = server.startIncomingCall("alice", CALLER);
        Robolectric.buildService(TrsFcmListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("relay").setData(payload).build());

        await(() -> !pushToken.equals(FirebaseMessaging.getInstance().getToken().getResult()));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(notification(R.string.incoming_call));
        assertEquals("ringing", server.call(payload.get("callid")).state);
    }

    @Test
    public void answeringOpensTheConversationWhichAcceptsTheCall() {
        IncomingCallActivity incoming = Robolectric.buildActivity(IncomingCallActivity.class, push(true)).setup().visible().get();
        View accept = incoming.findViewById(R.id.iv_accept_call);
        int width = app.getResources().getDisplayMetrics().widthPixels;
        accept.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, width - 1, 10, 0));

        Intent terms = shadowOf(incoming).getNextStartedActivity();
        assertEquals(TermsAndConditionActivity.class.getName(), terms.getComponent().getClassName());
        TermsAndConditionActivity termsScreen = Robolectric.buildActivity(TermsAndConditionActivity.class, terms).setup().get();
        Intent[] conversation = new Intent[1];
        await(() -> (conversation[0] = shadowOf(termsScreen).getNextStartedActivity()) != null);
        assertEquals(ConversationActivity.class.getName(), conversation[0].getComponent().getClassName());
        assertEquals(ucid, conversation[0].getStringExtra("UCID"));

        Robolectric.buildActivity(ConversationActivity.class, conversation[0]).setup().visible();
        await(() -> "inCall".equals(server.call(ucid).state) && hasHistory(CallLogHistory.INCOMING_CALL));
    }

    @Test
    public void declineFromTheNotificationReachesTheServer() throws Exception {
        push(false);
        Notification incoming = notification(R.string.incoming_call);
        for (Notification.Action action : incoming.actions) {
            if (app.getString(R.string.call_decline).contentEquals(action.title)) {
                action.actionIntent.send();
            }
        }

        await(() -> "reject".equals(server.call(ucid).endedBy));
        assertNull(notification(R.string.incoming_call));
    }

    @Test
    public void anUnansweredCallIsMissedAfterSixtySeconds() {
        push(false);
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);

        await(() -> "busy".equals(server.call(ucid).endedBy) && hasHistory(CallLogHistory.MISSED_CALL)
                && notification(R.string.missed_call) != null);
    }

    /** The stand-in's push reaches the app's messaging service; returns the screen the app started, if any. */
    private Intent push(boolean locked) {
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(locked);
        Map<String, String> payload = server.startIncomingCall("alice", CALLER);
        ucid = payload.get("callid");
        Robolectric.buildService(TrsFcmListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("relay").setData(payload).build());
        await(() -> notification(R.string.incoming_call) != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private Notification notification(int title) {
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
