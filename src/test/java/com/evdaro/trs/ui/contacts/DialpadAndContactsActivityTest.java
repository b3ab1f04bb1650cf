/*
 * Opens the dialpad-and-contacts screen as the home FAB does and checks how typed digits,
 * emergency lines, contact search and picked contacts lead to a started conversation. Before each
 * test a seeded user signs in and two test contacts are installed, one of them starred. The
 * screen's controller is kept in a field so tests can pause and resume it, which makes the
 * contacts tab query the app's contact cache again. Every started conversation also finishes this
 * screen, which conversation() asserts.
 */
package com.evdaro.trs.ui.contacts;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evdaro.trs.R;
import com.evdaro.trs.core.contacts.entities.Contact;
import com.evdaro.trs.core.contacts.interactors.ContactInteractor;
import com.evdaro.trs.ui.callloghistory.CallLogHistoryActivity;
import com.evdaro.trs.ui.conversation.ConversationActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import testsupport.RelayServerRule;
import testsupport.TestContacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialpadAndContactsActivityTest {

    @Rule
    public final RelayServerRule relay = new RelayServerRule();

    /**
     * Set by the open helpers; contactsTab and the permission test pause and resume it, so the
     * screen must be opened through a helper first.
     */
    private ActivityController<DialpadAndContactsActivity> screen;

    @Before
    public void signInWithContacts() {
        relay.server().seedUser("ann", "secret12345");
        RelayServerRule.signIn("ann", "secret12345");
        TestContacts.install();
        TestContacts.add("Bob Baker", "(555) 201-0001", false);
        // The two numbers are stored in different formats; matching and the dialled number both
        // use plain digits.
        TestContacts.add("Carol Cole", "555-201-0002", true);
    }

    /** The new-conversation screen as the home screen's FAB opens it (contacts permission held). */
    private DialpadAndContactsActivity openFromHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        return openFromHomeWithoutGrant();
    }

    private DialpadAndContactsActivity openFromHomeWithoutGrant() {
        // The screen is built from the intent the home FAB started, so any extras home sets reach
        // it.
        CallLogHistoryActivity home = Robolectric.buildActivity(CallLogHistoryActivity.class).setup().get();
        home.findViewById(R.id.fab).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DialpadAndContactsActivity.class.getName(), next.getComponent().getClassName());
        screen = Robolectric.buildActivity(DialpadAndContactsActivity.class, next).setup().visible();
        return screen.get();
    }

    private static void type(DialpadAndContactsActivity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            // Dial-pad buttons follow the id pattern button<digit>_dialpad and are looked up by
            // name; a character with no such button makes the lookup fail.
            int id = activity.getResources().getIdentifier("button" + digit + "_dialpad", "id", activity.getPackageName());
            activity.findViewById(id).performClick();
        }
    }

    private static void dial(DialpadAndContactsActivity activity, String digits) {
        type(activity, digits);
        activity.findViewById(R.id.button_dialpad_dial).performClick();
    }

    private static Intent conversation(DialpadAndContactsActivity activity) {
        // Waits for a start, then checks it is the conversation and that this screen is finishing.
        RelayServerRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return intent;
    }

    private RecyclerView contactsTab(DialpadAndContactsActivity activity) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The screen's first query of the cache can finish after the device's contacts are loaded and hide
        // the list again (the code as written); once the cache holds them, returning to the screen shows them.
        RelayServerRule.await(() -> cached("").size() == 3);
        // Pausing and resuming makes the tab read the now-filled cache.
        screen.pause().resume();
        RecyclerView list = activity.findViewById(R.id.contacts_recycler_view_contact_fragment);
        RelayServerRule.await(() -> list.getChildCount() > 0);
        return list;
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.user_name_textview)).getText().toString();
    }

    @Test
    public void aTypedNumberOpensTheConversationWithThatNumber() {
        DialpadAndContactsActivity activity = openFromHome();
        dial(activity, "5552010001");

        Intent intent = conversation(activity);
        assertEquals("5552010001", intent.getStringExtra("NUMBER"));
        // Ten digits matching a contact's number carry that contact's name along.
        assertEquals("Bob Baker", intent.getStringExtra("NAME"));
    }

    @Test
    public void typedDigitsShowTheMatchingContactsElseOfferToAddTheNumber() {
        DialpadAndContactsActivity activity = openFromHome();
        RecyclerView list = activity.findViewById(R.id.contacts_recycler_view_dial_fragment);
        View add = activity.findViewById(R.id.add_to_contacts_layout_dialfragment);
        // Six digits that begin both contacts' numbers when read as plain digits.
        type(activity, "555201");
        // The results show above the keys; the user slides the keys away to see them all.
        activity.findViewById(R.id.button_hide_dial_pad).performClick();
        RelayServerRule.await(() -> list.getChildCount() == 2);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The starred contact lists before the other one.
        assertEquals("Carol Cole", name(list, 0));
        assertEquals("Bob Baker", name(list, 1));
        assertEquals(View.GONE, add.getVisibility());

        activity.findViewById(R.id.button_show_dial_pad).performClick();
        // Appending 0009 gives 5552010009, which no contact has, so the add-to-contacts row
        // appears and the list is hidden.
        type(activity, "0009");
        RelayServerRule.await(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, insert.getAction());
        // Non-digits are stripped because the extra may carry a formatted number.
        assertEquals("5552010009", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE).replaceAll("\\D", ""));
    }

    @Test
    public void the988LineOpensAtOnceAndThe911ImageAsksFirst() {
        DialpadAndContactsActivity activity = openFromHome();
        dial(activity, "988");
        // conversation() asserts the screen is finishing, yet the test can still click its 911
        // image afterwards.
        assertEquals("988", conversation(activity).getStringExtra("NUMBER"));

        activity.findViewById(R.id.image_view_call_911).performClick();
        RelayServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.call_emergency_services_warning, "911"),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("911", conversation(activity).getStringExtra("NUMBER"));
    }

    @Test
    public void anInvalidNumberIsRefused() {
        DialpadAndContactsActivity activity = openFromHome();
        // Three digits are refused with the no-number dialog and nothing is started.
        dial(activity, "555");
        RelayServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_number),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPickedContactOpensTheConversationWithItsNumber() {
        DialpadAndContactsActivity activity = openFromHome();
        RecyclerView list = contactsTab(activity);
        // Favourites first (the care contact and the starred one), then the others, each by name.
        assertEquals("Accessibility Care", name(list, 0));
        assertEquals("Carol Cole", name(list, 1));
        assertEquals("Bob Baker", name(list, 2));
        list.getChildAt(2).performClick();

        Intent intent = conversation(activity);
        // The contact was stored formatted but its number is passed as plain digits.
        assertEquals("5552010001", intent.getStringExtra("NUMBER"));
        assertEquals("Bob Baker", intent.getStringExtra("NAME"));
    }

    @Test
    public void theSearchBoxFiltersTheContacts() {
        DialpadAndContactsActivity activity = openFromHome();
        RecyclerView list = contactsTab(activity);
        ((EditText) activity.findViewById(R.id.search_view_contact)).setText("bak");
        // The search matches part of a name regardless of case: "bak" finds one contact.
        RelayServerRule.await(() -> list.getChildCount() == 1);

        assertEquals("Bob Baker", name(list, 0));
    }

    /** What the app's contact cache answers to a search. */
    private static List<Contact> cached(String query) {
        // The cache answers asynchronously; the reference stays null until a result arrives, so
        // even an empty list ends the wait.
        AtomicReference<List<Contact>> found = new AtomicReference<>();
        new ContactInteractor().getCachedContact(query).subscribe(found::set);
        RelayServerRule.await(() -> found.get() != null);
        return found.get();
    }

    @Test
    public void contactsAppearOnceAllowedAndFollowTheDevicesChanges() {
        DialpadAndContactsActivity activity = openFromHomeWithoutGrant();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Without the permission the contacts tab shows an alert instead of the list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_contact_permission_alert).getVisibility());

        // The system's permission dialog pauses the screen; it resumes with the answer.
        screen.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Robolectric shows no system dialog, so the result is handed to every fragment with the
        // request code the tab asked with.
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            tab.onRequestPermissionsResult(5002, new String[]{Manifest.permission.READ_CONTACTS},
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        screen.resume();
        RecyclerView list = activity.findViewById(R.id.contacts_recycler_view_contact_fragment);
        // The adapter's count is checked because the rows may not be laid out yet; three includes
        // the care entry.
        RelayServerRule.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_contact_permission_alert).getVisibility());

        // A contact added on the device reaches the app's cache through its contacts observer.
        TestContacts.add("Dave Dunn", "5552010003", false);
        // Adding a contact fires the observer on the contacts URI, and the cache then finds the
        // new contact by surname.
        RelayServerRule.await(() -> cached("dunn").size() == 1);
        ((EditText) activity.findViewById(R.id.search_view_contact)).setText("dunn");
        // Typing the surname filters the visible list down to the new contact.
        RelayServerRule.await(() -> list.getChildCount() == 1 && "Dave Dunn".equals(name(list, 0)));
    }
}
