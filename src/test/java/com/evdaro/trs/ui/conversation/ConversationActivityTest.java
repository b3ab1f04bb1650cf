/*
 * Drives ConversationActivity under Robolectric against the in-process RelayServer from
 * RelayServerRule, checking outgoing relay calls end to end. Every test starts from signIn, which
 * logs a seeded user in through LoginInteractor, waits until CallHistoryStore holds that user and
 * language, and gets a location fix. Most tests then call placeCall to dial, have the server
 * answer, and wait for the connected bubble. The ucid field carries the current call id between
 * helpers, so server lookups always refer to the call placed last. Because the app works on other
 * threads, checks poll with await rather than asserting once, and shows scans the laid-out bubbles
 * of the conversation list.
 */
package com.evdaro.trs.ui.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.RelayServerRule.await;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdaro.trs.R;
import com.evdaro.trs.core.authentication.login.entities.LoginRequest;
import com.evdaro.trs.core.authentication.login.interactors.LoginInteractor;
import com.evdaro.trs.ui.callloghistory.CallLogHistoryActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import data.history.CallHistoryStore;
import relayserver.RelayServer;
import testsupport.RelayServerRule;
import userinfo.UserInfo;

/** Relay calls placed from the conversation screen, against the relay server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

    /**
     * The rule supplies the relay server that every helper below reaches through the server field.
     */
    @Rule
    public final RelayServerRule rule = new RelayServerRule();

    private RelayServer server;
    private ConversationActivity activity;
    /**
     * Id of the call placed most recently; placeCall replaces it, and the helpers and assertions
     * look calls up by it.
     */
    private String ucid;

    /**
     * Location service from locateDevice; one test switches it off through its shadow so that the
     * screen refuses to dial.
     */
    private LocationManager locations;

    /** Signed in, with location on and a fix. */
    @Before
    public void signIn() {
        server = rule.server();
        // Display preferences carry the language the await below waits for and that the placed
        // call must report as ENG.
        server.seedUser("alice", "secret").displayPrefs = "{\"language\":\"ENG\"}";
        // Both callbacks are empty because success is judged only by polling the store below.
        new LoginInteractor().login(new LoginRequest("alice", "secret", "", "token", "ANDROID-APP-PROD-2017", "1.0"), true)
                .subscribe(response -> { }, error -> { });
        // The store drops its cached user while the sign-in rewrites it on another thread: read it once.
        await(() -> {
            // Both the login flag and the cached user's language must be set before a call can
            // carry ENG.
            UserInfo stored = CallHistoryStore.getInstance().getUserInfo();
            return CallHistoryStore.getInstance().isLoggedIn() && stored != null && "ENG".equals(stored.getLanguage());
        });
        // The fix here is what placesTheCallWithTheDeviceLocation expects as 38.5 and -77.25.
        locations = RelayServerRule.locateDevice();
    }

    /** The screen dials the number, the far end answers, the call connects. */
    private void placeCall() {
        // Keeps the previous id so a second placeCall in one test waits for a new call instead of
        // matching the earlier one.
        String earlier = ucid;
        activity = open("5551234567");
        // Null is checked first because latestCall stays null until the screen has dialled.
        await(() -> server.latestCall() != null && !server.latestCall().ucid.equals(earlier));
        ucid = server.latestCall().ucid;
        // Answering is the far end's step; the screen shows the connected message only after the
        // server reports inCall.
        server.answer(ucid);
        await(() -> "inCall".equals(server.call(ucid).state) && shows(activity.getString(R.string.call_connected)));
    }

    /**
     * Runs the screen through setup and visible so its views are laid out for clicks and for
     * shows.
     */
    private ConversationActivity open(String number) {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("NUMBER", number)).setup().visible().get();
    }

    @Test
    public void placesTheCallWithTheDeviceLocation() {
        placeCall();
        RelayServer.Call call = server.call(ucid);
        assertEquals("5551234567", call.otherParty);
        assertEquals("RELAY", call.service);
        assertEquals("38.5", call.lat);
        assertEquals("-77.25", call.lon);
        assertEquals("ENG", call.language);
        // The first call history entry must record type 1.
        assertEquals(1, CallHistoryStore.getInstance().getHistory().get(0).getType());
    }

    @Test
    public void aRunningCallReattachesToANewScreen() {
        placeCall();
        // A second screen opened with NAME and no NUMBER must pick up the running call rather than
        // dial again; the final assertion checks no new ucid appeared.
        activity = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(activity, ConversationActivity.class).putExtra("NAME", "Bob")).setup().visible().get();
        // A line spoken after reattaching proves the new screen receives the call's text.
        server.say(ucid, "still here");

        await(() -> shows(activity.getString(R.string.call_connected)) && shows("still here"));
        assertEquals(ucid, server.latestCall().ucid);
    }

    @Test
    public void typedTextReachesTheCallAndTheOtherPartysWordsShowAsBubbles() {
        placeCall();
        type("hello there");
        activity.findViewById(R.id.btn_sendMessage).performClick();
        // Requires both that the server heard the text and that a bubble echoes it.
        await(() -> server.heard(ucid).contains("hello there") && shows("hello there"));

        server.say(ucid, "hi how are you");
        await(() -> shows("hi how are you"));
    }

    @Test
    public void sendingAnEmptyMessageSendsNothing() {
        placeCall();
        // Only spaces: the send must be skipped and the box left as typed.
        type("   ");
        activity.findViewById(R.id.btn_sendMessage).performClick();
        // The other party's line acts as a barrier, so once it shows, any send from the click
        // would have reached the server.
        server.say(ucid, "anyone there");
        await(() -> shows("anyone there"));

        assertTrue(server.heard(ucid).isEmpty());
        assertEquals("   ", ((EditText) activity.findViewById(R.id.edit_senderMessage)).getText().toString());
    }

    @Test
    public void endButtonHangsUpAndShowsTheTranscriptOptions() {
        placeCall();
        activity.findViewById(R.id.btnEndCall).performClick();
        // findViewById returns null until the transcript options are inflated, so their presence
        // marks the ended state on screen.
        await(() -> "ended".equals(server.call(ucid).state) && activity.findViewById(R.id.layout_transcript_options) != null);

        assertEquals("user", server.call(ucid).endedBy);
        // The message box is hidden once the call ends, so no more text can be typed.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_message_box).getVisibility());

        activity.findViewById(R.id.button_done).performClick();
        // A one-slot array lets the lambda hand back the intent it found, since lambdas capture
        // only effectively final locals.
        Intent[] parent = new Intent[1];
        await(() -> (parent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(CallLogHistoryActivity.class.getName(), parent[0].getComponent().getClassName());
    }

    @Test
    public void theOtherSideHangingUpEndsTheCall() {
        placeCall();
        // A hang-up from the server side alone must bring up the transcript options.
        server.hangUp(ucid);
        await(() -> activity.findViewById(R.id.layout_transcript_options) != null);
    }

    @Test
    public void withLocationOffNoCallIsPlacedAndTheErrorShows() {
        // Location is off before the screen opens, so it must show the no-GPS dialog and never
        // reach the server.
        shadowOf(locations).setLocationEnabled(false);
        activity = open("5551234567");
        await(() -> ShadowDialog.getLatestDialog() != null);

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.location_no_gps_msg), message.getText().toString());
        assertNull(server.latestCall());
    }

    @Test
    public void copyPutsTheTranscriptOnTheClipboard() {
        placeCall();
        // Puts a line in the transcript so both the copy and the email can be checked for it.
        server.say(ucid, "see you soon");
        await(() -> shows("see you soon"));
        activity.findViewById(R.id.btnEndCall).performClick();
        await(() -> activity.findViewById(R.id.button_copy_transcript) != null);

        activity.findViewById(R.id.button_copy_transcript).performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        activity.findViewById(R.id.button_email_transcript).performClick();
        Intent[] chooser = new Intent[1];
        await(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // The started intent is a chooser; the send intent itself sits in its EXTRA_INTENT extra.
        Intent mail = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The extra is lower-cased before the search, so the match ignores the transcript's case.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).toLowerCase().contains("see you soon"));
        // The clipboard is checked last and polled, as the copy may land after the click returns.
        await(() -> clipboard.hasPrimaryClip()
                && clipboard.getPrimaryClip().getItemAt(0).getText().toString().toLowerCase().contains("see you soon"));
    }

    @Test
    public void leavingTheScreenHidesTheKeyboard() {
        // Built through a controller instead of open so the test can drive pause, stop and destroy
        // itself.
        ActivityController<ConversationActivity> screen = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class).putExtra("NUMBER", "5551234567"))
                .setup().visible();
        EditText box = screen.get().findViewById(R.id.edit_senderMessage);
        box.requestFocus();
        InputMethodManager keyboard = screen.get().getSystemService(InputMethodManager.class);
        // Shows the keyboard on the focused box and confirms it is up, so the later check after
        // destroy means something.
        keyboard.showSoftInput(box, 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        screen.pause().stop().destroy();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    /** With TalkBack on, the other party's words are held and shown in batches. */
    private void talkBackOn() {
        // Both the enabled and the touch-exploration flags are set on the accessibility shadow.
        AccessibilityManager accessibility = RuntimeEnvironment.getApplication().getSystemService(AccessibilityManager.class);
        shadowOf(accessibility).setEnabled(true);
        shadowOf(accessibility).setTouchExplorationEnabled(true);
    }

    @Test
    public void withTalkBackALongTurnShowsInBatchesWhileItGoesOn() {
        talkBackOn();
        placeCall();
        // Advances one exchange at a time so each wait sees progress, until seven exchanges have
        // passed with nothing said.
        while (server.call(ucid).exchanges < 7) {  // a quiet start
            int before = server.call(ucid).exchanges;
            await(() -> server.call(ucid).exchanges > before);
        }
        // Sends one word per exchange and stops once the first five show as one bubble; ten words
        // bound the loop so a screen that never batches fails the assertion instead of looping
        // forever.
        for (int word = 1; word <= 10 && !shows("w1 w2 w3 w4 w5"); word++) {
            int before = server.call(ucid).exchanges;
            server.say(ucid, "w" + word);
            // Waiting for one more exchange gives the screen a turn with each word before the next
            // is sent.
            await(() -> server.call(ucid).exchanges > before);
        }
        assertTrue(shows("w1 w2 w3 w4 w5"));
    }

    @Test
    public void withTalkBackWordsHeldWhenTheOtherSideHangsUpStillShow() {
        talkBackOn();
        placeCall();
        // Text from the other side is said, then the user sends a message and the call is hung up
        // while that text may still be held.
        server.say(ucid, "are you there");
        type("hi");
        activity.findViewById(R.id.btn_sendMessage).performClick();
        await(() -> server.heard(ucid).contains("hi"));

        server.hangUp(ucid);
        // The held text must still appear once the call has ended.
        await(() -> activity.findViewById(R.id.layout_transcript_options) != null && shows("are you there"));
    }

    /** A failed exchange that an ended call left behind does not count against the next call. */
    @Test
    public void aFailedExchangeOfAnEarlierCallDoesNotEndTheNextOne() {
        placeCall();
        failOneExchange();
        server.hangUp(ucid);
        await(() -> activity.findViewById(R.id.layout_transcript_options) != null);
        activity.findViewById(R.id.button_done).performClick();
        await(() -> shadowOf(activity).getNextStartedActivity() != null);

        // Advances the clock 61 seconds between the two calls.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        RelayServerRule.locateDevice();  // a fresh fix for the next call
        // The second call has a new ucid; placeCall waits for it because it remembered the first
        // one's.
        placeCall();
        failOneExchange();
        server.say(ucid, "still with you");
        await(() -> shows("still with you"));
        // The call must still be inCall after its own failed exchange and a later line.
        assertEquals("inCall", server.call(ucid).state);
    }

    private void failOneExchange() {
        // Arms one failed exchange with the value 500; the await waits until the field reads 0
        // again.
        server.call(ucid).failNextExchange = 500;
        await(() -> server.call(ucid).failNextExchange == 0);
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.edit_senderMessage)).setText(text);
    }

    /** Whether a bubble of the conversation shows this text. */
    private boolean shows(String text) {
        // Only children the RecyclerView has laid out are checked, so a bubble scrolled out of
        // view is not found.
        RecyclerView list = activity.findViewById(R.id.conversation_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView message = list.getChildAt(i).findViewById(R.id.message_text);
            // Trimmed and compared ignoring case; children without a message_text view are
            // skipped.
            if (message != null && message.getText().toString().trim().equalsIgnoreCase(text)) {
                return true;
            }
        }
        return false;
    }
}
