/*
 * Each test starts signed in through the @Before method and then opens SettingsActivity through
 * open(). The extras are the own number "5551234567" and DATA, which marks a call in progress. The
 * tests then check where each row's effect lands: preference changes reach the server only when
 * the screen is left with Back, a history clear empties CallHistoryStore, and the remaining rows
 * start other screens. The server's User record, kept in the user field, is read afterwards to see
 * what was sent.
 */
package com.evdaro.trs.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evdaro.trs.R;
import com.evdaro.trs.core.callloghistory.entities.CallLogHistory;
import com.evdaro.trs.core.callloghistory.interactors.CallLogHistoryInteractor;
import com.evdaro.trs.ui.changepassword.ChangePasswordActivity;
import com.evdaro.trs.ui.common.WebViewActivity;
import com.evdaro.trs.ui.conversation.ConversationActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import data.history.CallHistoryStore;
import relayserver.RelayServer;
import testsupport.RelayServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public final RelayServerRule relay = new RelayServerRule();

    private RelayServer.User user;

    @Before
    public void signIn() {
        user = relay.server().seedUser("ann", "secret12345");
        RelayServerRule.signIn("ann", "secret12345");
    }

    /**
     * The DATA extra carries the call-in-progress flag. The method returns only once the stored
     * contrast choice has been applied, so clicks that follow are not overwritten by a late load.
     */
    private static SettingsActivity open(boolean callOngoing) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, new Intent()
                .putExtra("SELF_NUMBER", "5551234567").putExtra("DATA", callOngoing)).setup().get();
        RadioGroup contrast = activity.findViewById(R.id.text_contrast_radio_group);
        // -1 is RadioGroup's id for no checked button.
        RelayServerRule.await(() -> contrast.getCheckedRadioButtonId() != -1);
        return activity;
    }

    private static void check(SettingsActivity activity, int radio) {
        ((RadioButton) activity.findViewById(radio)).performClick();
    }

    @Test
    public void changedPreferencesReachTheServerWhenLeaving() throws Exception {
        SettingsActivity activity = open(false);
        check(activity, R.id.text_contrast_black_yellow);
        check(activity, R.id.radioButton_spanish);
        // The language change takes effect in the default Locale at once, before anything is sent.
        assertEquals("es", Locale.getDefault().getLanguage());
        check(activity, R.id.radio_button_use_braille_yes);
        check(activity, R.id.braille_text_speed_standard);
        // Preferences are sent only when leaving. The wait needs both the finishing screen and the
        // server's useHumanWare flag, which only the update sets.
        activity.findViewById(R.id.btnBack).performClick();
        RelayServerRule.await(() -> activity.isFinishing() && user.useHumanWare);

        // displayPrefs is held on the server as a JSON string. In it Spanish is stored as "SPA"
        // and the black-and-yellow contrast as 2.
        JSONObject prefs = new JSONObject(user.displayPrefs);
        assertEquals("SPA", prefs.getString("language"));
        assertEquals(2, prefs.getInt("conversationContrast"));
        assertTrue(prefs.getBoolean("useBraille"));
        assertEquals(activity.getString(R.string.prefs_update_successful), ShadowToast.getTextOfLatestToast());
        // The local store's user info follows the same language value after the update.
        assertEquals("SPA", CallHistoryStore.getInstance().getUserInfo().getLanguage());

        // the conversation screen's input takes the chosen contrast: yellow on black
        TextView input = Robolectric.buildActivity(ConversationActivity.class,
                new Intent().putExtra("NUMBER", "5551230000")).setup().get().findViewById(R.id.edit_senderMessage);
        // Contrast 2 appears on the conversation input as yellow text. The colour is applied
        // asynchronously, hence the wait.
        RelayServerRule.await(() -> input.getCurrentTextColor() == Color.YELLOW);
    }

    @Test
    public void clearAllCallHistory() {
        // A one-element array lets the lambda record that the insert finished.
        boolean[] added = new boolean[1];
        // One outgoing record is inserted first, so there is history for the clear to remove.
        new CallLogHistoryInteractor().insertIntoCallLogHistory(new CallLogHistory("5551230001", CallLogHistory.OUTGOING_CALL, 1000L))
                .subscribe(ok -> added[0] = true);
        RelayServerRule.await(() -> added[0]);
        SettingsActivity activity = open(false);
        activity.findViewById(R.id.layout_clear_call_history).performClick();
        RelayServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The result message is a second alert, so the wait is for any dialog other than the
        // confirmation.
        RelayServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        assertEquals(activity.getString(R.string.call_log_history_cleared),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(CallHistoryStore.getInstance().getHistory().isEmpty());
    }

    @Test
    public void ownNumberChangePasswordAndPrivacyRows() {
        SettingsActivity activity = open(false);
        // The raw SELF_NUMBER "5551234567" is shown formatted as "(555) 123-4567".
        assertEquals("(555) 123-4567", ((TextView) activity.findViewById(R.id.txtSprint_number_content)).getText().toString());
        activity.findViewById(R.id.layout_change_password_setting).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.layout_do_not_sell).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The do-not-sell row opens WebViewActivity with the page address in the destinationUrl
        // extra.
        assertEquals(activity.getString(R.string.dnss_url), page.getStringExtra("destinationUrl"));

        // With a call in progress (DATA true), the change-password row is disabled.
        assertFalse(open(true).findViewById(R.id.layout_change_password_setting).isEnabled());
    }
}
