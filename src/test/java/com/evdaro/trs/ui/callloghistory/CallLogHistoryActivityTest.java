/*
 * Exercises the call-history home screen against the rule's relay server. Calls are stored through
 * CallLogHistoryInteractor, and the screen lists them newest first with formatted numbers. Its row
 * buttons, drawer items, version checks and ongoing-call banner start other screens or show
 * dialogs. Each test signs in a seeded user first and waits with RelayServerRule.await, because
 * storage, server replies and list layout finish on later ticks. The helper started() takes the
 * intent it checks, so each expected start must be read once and in order.
 */
package com.evdaro.trs.ui.callloghistory;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import com.evdaro.trs.R;
import com.evdaro.trs.core.callloghistory.entities.CallLogHistory;
import com.evdaro.trs.core.callloghistory.interactors.CallLogHistoryInteractor;
import com.evdaro.trs.ui.conversation.ConversationActivity;
import com.evdaro.trs.ui.emergencyserviceinfo.EmergencyServiceInfoActivity;
import com.evdaro.trs.ui.setting.SettingsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import data.history.CallHistoryStore;
import relayserver.RelayServer;
import testsupport.RelayServerRule;
import testsupport.TestContacts;
import userinfo.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallLogHistoryActivityTest {

    @Rule
    public final RelayServerRule relay = new RelayServerRule();

    /**
     * The screen and the server calls it makes both need a signed-in account, so every test starts
     * from one.
     */
    @Before
    public void signIn() {
        relay.server().seedUser("ann", "secret12345");
        RelayServerRule.signIn("ann", "secret12345");
    }

    /**
     * Stores a call from a number, a type constant and a time in milliseconds; the time alone
     * decides its row in the list.
     */
    private static void addCall(String number, int type, long when) {
        addCall(new CallLogHistory(number, type, when));
    }

    private static void addCall(CallLogHistory call) {
        // The interactor reports success asynchronously; the helper blocks until the flag is set
        // so the next step sees the stored call.
        AtomicBoolean done = new AtomicBoolean();
        new CallLogHistoryInteractor().insertIntoCallLogHistory(call)
                .subscribe(ok -> done.set(true));
        RelayServerRule.await(done::get);
    }

    private static String rowName(RecyclerView list, int position) {
        // Only laid-out rows are children, so callers wait for the row count before reading a
        // position.
        return ((TextView) list.getChildAt(position).findViewById(R.id.text_view_contact_name)).getText().toString();
    }

    private static CallLogHistoryActivity start() {
        // visible() attaches the window so the RecyclerView lays out rows that getChildAt can
        // reach.
        return Robolectric.buildActivity(CallLogHistoryActivity.class).setup().visible().get();
    }

    @Test
    public void showsTheEmptyStateThenTheStoredCallsNewestFirstOnRefresh() {
        CallLogHistoryActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.recycler_view_call_history);
        View empty = activity.findViewById(R.id.text_view_empty_msg);
        // With nothing stored, the empty message shows once the first load returns.
        RelayServerRule.await(() -> empty.getVisibility() == View.VISIBLE);
        ArrayList<View> titles = new ArrayList<>();
        activity.findViewById(R.id.toolbar_calllog_history).findViewsWithText(titles, activity.getString(R.string.app_name), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, titles.size()); // the toolbar shows the title once

        addCall("5551230001", CallLogHistory.OUTGOING_CALL, 1000L);
        addCall("5551230002", CallLogHistory.MISSED_CALL, 2000L);
        // Stored calls do not show by themselves: the screen reloads on this broadcast action, so
        // rows appear only after it is sent.
        activity.sendBroadcast(new Intent("com.evdaro.trs.ACTION_REFRESH_CALL_LOG"));
        RelayServerRule.await(() -> list.getChildCount() == 2);

        assertEquals(View.GONE, empty.getVisibility());

        // Newest first: the 2000 ms call is row 0 and the 1000 ms call row 1; a number with no
        // name shows formatted, as in "(555) 123-0002" for 5551230002.
        assertEquals("(555) 123-0002", rowName(list, 0));
        assertEquals("(555) 123-0001", rowName(list, 1));
    }

    private static RecyclerView listOf(CallLogHistoryActivity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.recycler_view_call_history);
        // Waits for exactly the given number of rows; a list that settles at another count never
        // satisfies it.
        RelayServerRule.await(() -> list.getChildCount() == rows);
        return list;
    }

    private static AlertDialog dialog() {
        // ShadowAlertDialog keeps the latest shown dialog, so calling this again returns the same
        // dialog until another one is shown.
        RelayServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        // The message view holds the text the dialog was built with.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static ConversationActivity dial(String number) {
        // Opens the conversation screen directly with a number extra; tests then wait for the
        // server to see the call.
        return Robolectric.buildActivity(ConversationActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ConversationActivity.class).putExtra("NUMBER", number)).setup().get();
    }

    private static Intent started(Activity activity, Class<?> screen) {
        // Peeking does not consume the intent while waiting; taking it next removes it, so the
        // following call sees the next start.
        RelayServerRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void clearingASwipedRowDeletesTheCall() {
        addCall("5551230001", CallLogHistory.OUTGOING_CALL, 1000L);
        addCall("5551230002", CallLogHistory.MISSED_CALL, 2000L);
        RecyclerView list = listOf(start(), 2);
        // Tapping the row's foreground opens its swipe buttons.
        list.getChildAt(0).findViewById(R.id.layout_foreground_view).performClick();
        // Opening the row rebinds the list: the buttons are clicked once it is laid out again.
        RelayServerRule.await(() -> !list.isLayoutRequested());
        // Row 0 is the 2000 ms call; clearing it leaves the 1000 ms call as the only row and the
        // only stored entry.
        list.getChildAt(0).findViewById(R.id.swipe_button_clear).performClick();
        RelayServerRule.await(() -> list.getChildCount() == 1);

        assertEquals("(555) 123-0001", rowName(list, 0));
        assertEquals(1, CallHistoryStore.getInstance().getHistory().size());
        assertEquals("5551230001", CallHistoryStore.getInstance().getHistory().get(0).getPhoneNumber());
    }

    @Test
    public void callingBackOpensTheConversationAnd911AsksFirstAnd988OpensTheLifeline() {
        // This constructor takes type, time, number and name, so the row carries a stored name.
        addCall(new CallLogHistory(CallLogHistory.OUTGOING_CALL, 1000L, "5551230001", "Dan Day"));
        addCall("911", CallLogHistory.OUTGOING_CALL, 2000L);
        addCall("988", CallLogHistory.OUTGOING_CALL, 500L);
        CallLogHistoryActivity activity = start();
        // By time: 911 at 2000 ms is row 0, the named call at 1000 ms row 1 and 988 at 500 ms row
        // 2.
        RecyclerView list = listOf(activity, 3);

        list.getChildAt(1).findViewById(R.id.swipe_button_call).performClick();
        Intent call = started(activity, ConversationActivity.class);
        // A named row passes both its number and its stored name to the conversation.
        assertEquals("5551230001", call.getStringExtra("NUMBER"));
        assertEquals("Dan Day", call.getStringExtra("NAME"));

        list.getChildAt(0).findViewById(R.id.swipe_button_call).performClick();
        // The emergency number is not dialled directly: a warning formatted with the number must
        // be confirmed first.
        assertEquals(activity.getString(R.string.call_emergency_services_warning, "911"), message(dialog()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("911", started(activity, ConversationActivity.class).getStringExtra("NUMBER"));

        // The 988 row starts the conversation with no dialog in between.
        list.getChildAt(2).findViewById(R.id.swipe_button_call).performClick();
        assertEquals("988", started(activity, ConversationActivity.class).getStringExtra("NUMBER"));
    }

    @Test
    public void addingTheContactOfACallShowsItsNameOnReturn() {
        // The contacts permission and the test contact provider let the screen resolve names.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        TestContacts.install();
        addCall("5551230001", CallLogHistory.INCOMING_CALL, 1000L);
        CallLogHistoryActivity activity = start();
        RecyclerView list = listOf(activity, 1);

        list.getChildAt(0).findViewById(R.id.swipe_button_add_edit).performClick();
        // The add/edit button sends an insert-or-edit intent whose phone extra is the raw stored
        // number.
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, insert.getAction());
        assertEquals("5551230001", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        Uri contact = TestContacts.add("Eve Ellis", "5551230001", false);
        // A RESULT_OK answer carrying the new contact's URI makes the screen resolve the name,
        // redraw the row and write the name into the stored call.
        shadowOf(activity).receiveResult(insert, Activity.RESULT_OK, new Intent().setData(contact));
        RelayServerRule.await(() -> "Eve Ellis".equals(rowName(list, 0)));
        assertEquals("Eve Ellis", CallHistoryStore.getInstance().getHistory().get(0).getName());
    }

    @Test
    public void anOlderVersionIsToldOfTheUpgradeAndThePreferencesAreSynced() {
        // Only the second version is set here, giving the older-version notice; the next test sets
        // only the first and gets the unsupported dialog.
        relay.server().setVersions(null, "2");
        // The server-side display preferences pick Spanish; the sync copies that language into the
        // stored user.
        relay.server().user("ann").displayPrefs = "{\"language\":\"SPA\"}";
        CallLogHistoryActivity activity = start();

        assertEquals(activity.getString(R.string.older_app_version), message(dialog()));
        // The store drops its cached user while the sync rewrites it on another thread: read it once.
        RelayServerRule.await(() -> {
            UserInfo stored = CallHistoryStore.getInstance().getUserInfo();
            return stored != null && "SPA".equals(stored.getLanguage());
        });
        // The 911 information follows the synced language.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_911_info));
        // After the sync, the 911 item hands the info screen the Spanish page address.
        assertEquals(activity.getString(R.string.spanish_emergency_service_info_url),
                started(activity, EmergencyServiceInfoActivity.class).getStringExtra("emergency_service_info_url"));
    }

    @Test
    public void anUnsupportedVersionMustUpgradeOrSignOut() {
        relay.server().setVersions("2", null);
        start();

        AlertDialog dialog = dialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.version_not_supported), message(dialog));
        // A non-cancelable dialog cannot be dismissed with back, so the user has to act on it.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void theDrawerShowsTheUserAndOpensItsPages() {
        CallLogHistoryActivity activity = start();
        activity.invalidateOptionsMenu();
        // The header shows the relay number formatted for the US, so the expected text is
        // formatted the same way.
        String relayNumber = PhoneNumberUtils.formatNumber(relay.server().user("ann").tddNumber, "US");
        TextView phone = activity.findViewById(R.id.nav_drawer_header_user_phone_textview);
        RelayServerRule.await(() -> relayNumber.equals(phone.getText().toString()));
        assertEquals("First Last", ((TextView) activity.findViewById(R.id.nav_drawer_header_user_name_textview)).getText().toString());
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.nav_drawer_app_version_textview)).getText().toString());

        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_settings));
        // Settings receives the formatted relay number as SELF_NUMBER.
        assertEquals(relayNumber, started(activity, SettingsActivity.class).getStringExtra("SELF_NUMBER"));

        activity.onNavigationItemSelected(menu.findItem(R.id.nav_911_info));
        Intent info = started(activity, EmergencyServiceInfoActivity.class);
        assertEquals(activity.getString(R.string.english_emergency_service_info_url), info.getStringExtra("emergency_service_info_url"));
        // Building the info screen from the captured intent checks that its WebView loads exactly
        // the address passed in the extra.
        WebView page = Robolectric.buildActivity(EmergencyServiceInfoActivity.class, info).setup().get()
                .findViewById(R.id.web_view_emergency_service_info);
        assertEquals(activity.getString(R.string.english_emergency_service_info_url), shadowOf(page).getLastLoadedUrl());

        activity.onNavigationItemSelected(menu.findItem(R.id.nav_customer_service));
        // Customer service also asks first; confirming opens a conversation with the care number
        // and its name string.
        assertEquals(activity.getString(R.string.call_accessibility_care_warning), message(dialog()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent care = started(activity, ConversationActivity.class);
        assertEquals("8005550100", care.getStringExtra("NUMBER"));
        assertEquals(activity.getString(R.string.tmo_accessibility_care), care.getStringExtra("NAME"));
    }

    @Test
    public void aRunningCallShowsInTheBannerWhichReturnsToItAndEndsIt() {
        RelayServerRule.locateDevice();
        ConversationActivity conversation = dial("5551234567");
        RelayServer server = relay.server();
        // The server learns of the call later; latestCall stays null until then.
        RelayServerRule.await(() -> server.latestCall() != null);

        ActivityController<CallLogHistoryActivity> home = Robolectric.buildActivity(CallLogHistoryActivity.class).setup().visible();
        CallLogHistoryActivity activity = home.get();
        View header = activity.findViewById(R.id.layout_ongoing_call_header);
        TextView state = activity.findViewById(R.id.textview_call_time);
        // A home screen opened while the call is dialling shows the banner with the dialing text
        // and the formatted number, and hides the FAB.
        RelayServerRule.await(() -> header.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.dialing), state.getText().toString());
        assertEquals("(555) 123-4567", ((TextView) activity.findViewById(R.id.textview_phoneNumber)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());

        // Once answered, the banner switches to the ongoing label and the state text becomes an
        // elapsed timer; the pattern accepts 00:00 through 00:09.
        server.answer(server.latestCall().ucid);
        View ongoing = activity.findViewById(R.id.textview_ongoing_call);
        RelayServerRule.await(() -> ongoing.getVisibility() == View.VISIBLE && state.getText().toString().matches("00:0\\d"));
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Sign-out is disabled while a call runs.
        assertFalse(menu.findItem(R.id.nav_sign_out).isEnabled());

        // Back from the running call keeps it: the home screen it returns to shows the banner again.
        conversation.findViewById(R.id.btnBack).performClick();
        // After leaving the conversation with back, the first home screen is destroyed and a new
        // one built, so the banner below must come from the kept call, not from the old screen.
        home.pause().stop().destroy();
        home = Robolectric.buildActivity(CallLogHistoryActivity.class).setup().visible();
        activity = home.get();
        View banner = activity.findViewById(R.id.layout_ongoing_call_header);
        View newOngoing = activity.findViewById(R.id.textview_ongoing_call);
        RelayServerRule.await(() -> banner.getVisibility() == View.VISIBLE && newOngoing.getVisibility() == View.VISIBLE);
        // Tapping the banner returns to the conversation screen.
        banner.performClick();
        started(activity, ConversationActivity.class);
        // Ending from the banner reaches the server, which records the user as the side that ended
        // the call.
        activity.findViewById(R.id.btnEndCallOnGoing_layout).performClick();
        RelayServerRule.await(() -> "ended".equals(server.latestCall().state));
        assertEquals("user", server.latestCall().endedBy);
        // Ended from the banner: no running call shows, the FAB is back and the history lists the call.
        RelayServerRule.await(() -> banner.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        // The ended call is now the one row in the history.
        assertEquals("(555) 123-4567", rowName(listOf(activity, 1), 0));
        // Ending the call from the banner shows no dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // The far end hangs up a running call while the banner shows: the banner goes at once and the FAB is back.
        home.pause();
        // Dialling while the previous ended call is still kept opens a screen that clears it and
        // finishes; only the next dial places a new call.
        ConversationActivity kept = dial("5554025590");
        RelayServerRule.await(kept::isFinishing); // opened on the kept, ended call, it clears that call and goes home
        conversation = dial("5554025590");
        // Retried until a call to this number exists on the server and answering it succeeds,
        // since the call arrives later.
        RelayServerRule.await(() -> "5554025590".equals(server.latestCall().otherParty) && server.answer(server.latestCall().ucid));
        RelayServerRule.await(() -> "inCall".equals(server.latestCall().state));
        conversation.findViewById(R.id.btnBack).performClick();
        // The home screen paused before the dial resumes and shows the banner of the new running
        // call.
        home.resume();
        RelayServerRule.await(() -> banner.getVisibility() == View.VISIBLE && newOngoing.getVisibility() == View.VISIBLE);
        // A hang-up from the far end removes the banner with no user action.
        server.hangUp(server.latestCall().ucid);
        RelayServerRule.await(() -> banner.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
    }
}
