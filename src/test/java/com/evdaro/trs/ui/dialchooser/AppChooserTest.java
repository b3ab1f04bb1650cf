/*
 * Checks how the app handles a number dialled in the phone app: it sends ACTION_NEW_OUTGOING_CALL
 * as an ordered broadcast and reads the result data the app's receivers leave, where null means
 * the app held the call back and started AppChooserBottomSheet. chooser asserts that hold-back and
 * builds the sheet from the started intent. choose clicks an item in the sheet's dialog, runs the
 * main looper and returns what the finished sheet started. The tests cover handing the call back
 * to voice, relay routing through terms or the conversation depending on sign-in, and remembered
 * choices that skip the sheet for later numbers.
 */
package com.evdaro.trs.ui.dialchooser;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evdaro.trs.R;
import com.evdaro.trs.ui.conversation.ConversationActivity;
import com.evdaro.trs.ui.termsandcondition.TermsAndConditionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.RelayServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A number dialled in the phone app: the outgoing-call broadcast offers IP Relay or a voice call. */
@RunWith(RobolectricTestRunner.class)
public class AppChooserTest {

    @Rule
    public final RelayServerRule relay = new RelayServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone app's outgoing-call broadcast; gives the number the call goes on with (null: held back). */
    private String dialInPhoneApp(String number) {
        // Starts with a marker, so a final receiver that never ran is told apart from a null
        // result.
        String[] result = {"unset"};
        // Sent ordered with the number as initial result data; the app's receivers may replace it,
        // and the final receiver reads what is left.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
                null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        result[0] = getResultData();
                    }
                }, null, Activity.RESULT_OK, number, null);
        // Ordered broadcasts are delivered on the main looper, which must be idled before the
        // result is read.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    private AppChooserBottomSheet chooser(String number) {
        // A null result means the app cancelled the dial; it must then have started the sheet with
        // the number as NUMBER.
        assertNull(dialInPhoneApp(number));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AppChooserBottomSheet.class.getName(), intent.getComponent().getClassName());
        assertEquals(number, intent.getStringExtra("NUMBER"));
        return Robolectric.buildActivity(AppChooserBottomSheet.class, intent).setup().get();
    }

    private static Intent choose(AppChooserBottomSheet sheet, int item) {
        // The sheet's items live in its dialog, reached through the latest dialog rather than the
        // activity.
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Every choice must finish the sheet.
        assertTrue(sheet.isFinishing());
        return shadowOf(sheet).getNextStartedActivity();
    }

    @Test
    public void voiceHandsTheCallBackToThePhoneApp() {
        Intent call = choose(chooser("5551230000"), R.id.layout_item_voice_call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551230000", call.getDataString());
        // the phone app's own call now goes through, once
        assertEquals("5551230000", dialInPhoneApp("5551230000"));
        // A call passed through starts no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Dialling the same number again is held back again.
        assertNull(dialInPhoneApp("5551230000"));
    }

    @Test
    public void ipRelayGoesThroughTheTermsOrStraightToTheConversation() {
        // Signed out, the relay choice goes to the terms screen carrying the number.
        Intent signedOut = choose(chooser("5551230000"), R.id.layout_item_ip_relay);
        assertEquals(TermsAndConditionActivity.class.getName(), signedOut.getComponent().getClassName());
        assertEquals("5551230000", signedOut.getStringExtra("NUMBER"));

        relay.server().seedUser("ann", "secret12345");
        RelayServerRule.signIn("ann", "secret12345");
        // Signed in, the same choice opens the conversation directly.
        Intent signedIn = choose(chooser("5551230000"), R.id.layout_item_ip_relay);
        assertEquals(ConversationActivity.class.getName(), signedIn.getComponent().getClassName());
        // The conversation intent is marked as coming from the device dialer.
        assertTrue(signedIn.getBooleanExtra("number_from_devices_dialer", false));
    }

    @Test
    public void aRememberedChoiceTakesLaterNumbersThatWayWithoutTheChooser() {
        AppChooserBottomSheet voice = chooser("5035550126");
        // Ticks remember before choosing voice.
        ShadowDialog.getLatestDialog().findViewById(R.id.checkbox_remember_choice).performClick();
        choose(voice, R.id.layout_item_voice_call);
        assertEquals("5035550126", dialInPhoneApp("5035550126"));
        // a later number goes through untouched
        assertEquals("5035550127", dialInPhoneApp("5035550127"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // A sheet opened directly, without a broadcast, so the remembered choice can be switched
        // to relay.
        AppChooserBottomSheet relay = Robolectric.buildActivity(AppChooserBottomSheet.class,
                new Intent(app, AppChooserBottomSheet.class).putExtra("NUMBER", "5035550126")).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.checkbox_remember_choice).performClick();
        choose(relay, R.id.layout_item_ip_relay);
        // With relay remembered, a new number is held back and the terms screen opens for it
        // without any sheet.
        assertNull(dialInPhoneApp("5035550128"));
        Intent later = shadowOf(app).getNextStartedActivity();
        assertEquals(TermsAndConditionActivity.class.getName(), later.getComponent().getClassName());
        assertEquals("5035550128", later.getStringExtra("NUMBER"));
    }
}
