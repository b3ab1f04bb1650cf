package com.evdaro.trs.ui.conversation;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.RelayServerRule.await;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdaro.trs.R;
import com.evdaro.trs.core.authentication.login.entities.LoginRequest;
import com.evdaro.trs.core.authentication.login.interactors.LoginInteractor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import data.history.CallHistoryStore;
import relayserver.RelayServer;
import testsupport.RelayServerRule;

/** A relay call placed from the conversation screen, against the relay server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

    @Rule
    public final RelayServerRule rule = new RelayServerRule();

    private RelayServer server;
    private ConversationActivity activity;
    private String ucid;

    /** Signed in, with a location fix: the screen dials, the far end answers, the call connects. */
    @Before
    public void placeCall() {
        server = rule.server();
        Application app = RuntimeEnvironment.getApplication();
        server.seedUser("alice", "secret");
        new LoginInteractor().login(new LoginRequest("alice", "secret", "", "token", "ANDROID-APP-PROD-2017", "1.0"), true)
                .subscribe(response -> { }, error -> { });
        await(() -> CallHistoryStore.getInstance().isLoggedIn());
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setLocationEnabled(true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(38.5);
        here.setLongitude(-77.25);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        activity = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("NUMBER", "5551234567")).setup().visible().get();
        await(() -> server.latestCall() != null);
        ucid = server.latestCall().ucid;
        server.answer(ucid);
        await(() -> "inCall".equals(server.call(ucid).state) && shows(activity.getString(R.string.call_connected)));
    }

    @Test
    public void placesTheCallWithTheDeviceLocation() {
        RelayServer.Call call = server.call(ucid);
        assertEquals("5551234567", call.otherParty);
        assertEquals("RELAY", call.service);
        assertEquals("38.5", call.lat);
        assertEquals("-77.25", call.lon);
        assertEquals(1, CallHistoryStore.getInstance().getHistory().get(0).getType());
    }

    @Test
    public void typedTextReachesTheCallAndTheOtherPartysWordsShowAsBubbles() {
        type("hello there");
        activity.findViewById(R.id.btn_sendMessage).performClick();
        await(() -> server.heard(ucid).contains("hello there") && shows("hello there"));

        server.say(ucid, "hi how are you");
        await(() -> shows("hi how are you"));
    }

    @Test
    public void sendingAnEmptyMessageSendsNothing() {
        type("   ");
        activity.findViewById(R.id.btn_sendMessage).performClick();
        server.say(ucid, "anyone there");
        await(() -> shows("anyone there"));

        assertTrue(server.heard(ucid).isEmpty());
        assertEquals("   ", ((EditText) activity.findViewById(R.id.edit_senderMessage)).getText().toString());
    }

    @Test
    public void endButtonHangsUpAndShowsTheTranscriptOptions() {
        activity.findViewById(R.id.btnEndCall).performClick();
        await(() -> "ended".equals(server.call(ucid).state) && activity.findViewById(R.id.layout_transcript_options) != null);

        assertEquals("user", server.call(ucid).endedBy);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_message_box).getVisibility());
    }

    @Test
    public void copyPutsTheTranscriptOnTheClipboard() {
        server.say(ucid, "see you soon");
        await(() -> shows("see you soon"));
        activity.findViewById(R.id.btnEndCall).performClick();
        await(() -> activity.findViewById(R.id.button_copy_transcript) != null);

        activity.findViewById(R.id.button_copy_transcript).performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        await(() -> clipboard.hasPrimaryClip()
                && clipboard.getPrimaryClip().getItemAt(0).getText().toString().toLowerCase().contains("see you soon"));
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.edit_senderMessage)).setText(text);
    }

    /** Whether a bubble of the conversation shows this text. */
    private boolean shows(String text) {
        RecyclerView list = activity.findViewById(R.id.conversation_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView message = list.getChildAt(i).findViewById(R.id.message_text);
            if (message != null && message.getText().toString().trim().equalsIgnoreCase(text)) {
                return true;
            }
        }
        return false;
    }
}
