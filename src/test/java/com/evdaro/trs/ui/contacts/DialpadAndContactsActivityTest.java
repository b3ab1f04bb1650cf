package com.evdaro.trs.ui.contacts;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evdaro.trs.R;
import com.evdaro.trs.ui.callloghistory.CallLogHistoryActivity;
import com.evdaro.trs.ui.conversation.ConversationActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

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

    @Before
    public void signInWithContacts() {
        relay.server().seedUser("ann", "secret12345");
        RelayServerRule.signIn("ann", "secret12345");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        TestContacts.install();
        TestContacts.add("Bob Baker", "(555) 201-0001", false);
        TestContacts.add("Carol Cole", "555-201-0002", true);
    }

    /** The new-conversation screen as the home screen's FAB opens it. */
    private DialpadAndContactsActivity openFromHome() {
        CallLogHistoryActivity home = Robolectric.buildActivity(CallLogHistoryActivity.class).setup().get();
        home.findViewById(R.id.fab).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DialpadAndContactsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DialpadAndContactsActivity.class, next).setup().visible().get();
    }

    private static void dial(DialpadAndContactsActivity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            int id = activity.getResources().getIdentifier("button" + digit + "_dialpad", "id", activity.getPackageName());
            activity.findViewById(id).performClick();
        }
        activity.findViewById(R.id.button_dialpad_dial).performClick();
    }

    private static Intent conversation(DialpadAndContactsActivity activity) {
        RelayServerRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return intent;
    }

    private static RecyclerView contactsTab(DialpadAndContactsActivity activity) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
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
        assertEquals("Bob Baker", intent.getStringExtra("NAME"));
    }

    @Test
    public void anInvalidNumberIsRefused() {
        DialpadAndContactsActivity activity = openFromHome();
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
        assertEquals("5552010001", intent.getStringExtra("NUMBER"));
        assertEquals("Bob Baker", intent.getStringExtra("NAME"));
    }

    @Test
    public void theSearchBoxFiltersTheContacts() {
        DialpadAndContactsActivity activity = openFromHome();
        RecyclerView list = contactsTab(activity);
        ((EditText) activity.findViewById(R.id.search_view_contact)).setText("bak");
        RelayServerRule.await(() -> list.getChildCount() == 1);

        assertEquals("Bob Baker", name(list, 0));
    }
}
