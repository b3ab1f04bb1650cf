/*
 * Answers the app's contacts queries for a test: install() registers this provider under the
 * contacts authority, add() inserts through the app's ContentResolver, and query() answers by the
 * URI's first path segment. Rows live in a static list, so every instance shares them until the
 * next install(); update and delete change nothing.
 */
package testsupport;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's contacts for a test: a small contacts provider under ContactsContract's authority
 * answering the queries the app makes (contacts, their phone numbers, lookup by number, one
 * contact). A test puts contacts there with add, as the contacts app would.
 */
public class TestContacts extends ContentProvider {

    /**
     * Row layout: id from 1 in insert order, name, number as given, and starred as "1" or "0".
     */
    private static final List<String[]> contacts = new ArrayList<>(); // id, name, number, starred

    /** Registers the provider (contacts of an earlier test are gone). */
    public static void install() {
        // Cleared first, since the static list would otherwise carry an earlier test's contacts.
        contacts.clear();
        Robolectric.setupContentProvider(TestContacts.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact with one mobile number; returns its contact URI. */
    public static Uri add(String name, String number, boolean starred) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        values.put(ContactsContract.Contacts.STARRED, starred ? 1 : 0);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Id is the list size plus one, so the third contact gets 3; with no delete, ids never
        // repeat.
        String id = String.valueOf(contacts.size() + 1);
        contacts.add(new String[]{id, values.getAsString(ContactsContract.Contacts.DISPLAY_NAME),
                values.getAsString(Phone.NUMBER), values.getAsString(ContactsContract.Contacts.STARRED)});
        // Observers of the contacts URI are told whatever URI was inserted into.
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.get(0).equals("data")) {
            MatrixCursor phones = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.TYPE, Phone.NUMBER});
            for (String[] c : contacts) {
                // The selection text is never read: no args returns every number, else args[0] is
                // a contact id, e.g. {"2"} gives contact 2's number only.
                if (args == null || c[0].equals(args[0])) {
                    phones.addRow(new Object[]{c[0], Phone.TYPE_MOBILE, c[2]});
                }
            }
            return phones;
        }
        MatrixCursor rows = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.STARRED,
                ContactsContract.Contacts.HAS_PHONE_NUMBER});
        for (String[] c : contacts) {
            // A one-segment path lists everyone; phone_lookup compares digits only, so "(555)
            // 010-2000" matches "5550102000"; contacts/<id> matches one id. Projection and sort
            // order are ignored.
            boolean match = path.size() == 1
                    || (path.get(0).equals("phone_lookup") && c[2].replaceAll("\\D", "").equals(path.get(1).replaceAll("\\D", "")))
                    || (path.get(0).equals("contacts") && c[0].equals(path.get(1)));
            if (match) {
                rows.addRow(new Object[]{c[0], c[1], c[3], "1"});
            }
        }
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
