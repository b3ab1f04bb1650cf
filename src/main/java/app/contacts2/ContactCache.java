/*
 * Reads the device's visible contacts through the Android contacts provider, turns each stored
 * phone number into a Contact, and keeps the result as a list with favorites first and each group
 * sorted by name. getContacts loads the list lazily under a lock and announces it with a local
 * broadcast; refreshContacts replaces its contents in place. searchContacts and getContactByNumber
 * read only what is already cached, and getContactByNumber falls back to a provider phone lookup
 * and then to fixed emergency and care entries, so it never returns null.
 */
package app.contacts2;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.evdaro.trs.R;
import com.evdaro.trs.SprintIPRelayApplication;
import com.evdaro.trs.core.contacts.entities.Contact;

import app.incomingcall.AppLogger;
import app.incomingcall.PhoneNumberType;
import app.incomingcall.PhoneNumbers;
import app.incomingcall.Permissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactCache {
    private static AppLogger logger = AppLogger.forClass(ContactCache.class);
    /**
     * Guards the lazy load in getContacts; fetchNativeContacts is also synchronized on the
     * instance, so two fetches never run at once.
     */
    final private Object lock = new Object();
    private Context context;
    /**
     * Null until the first load in getContacts; an empty list counts as not loaded, so getContacts
     * fetches again.
     */
    private List<Contact> contacts;

    public ContactCache(Context context) {
        this.context = context;
    }

    /**
     * Splits the input by isFavorite, sorts each group by name ignoring case and puts favorites
     * first. When no contact has the fixed care number, the care contact is added to the favorites
     * before sorting. For example, Zoe (favorite), bob, Al (favorite), Cy gives Al, Zoe, bob, Cy,
     * with the care contact sorted among the favorites if it was added.
     */
    private List<Contact> buildSortedList(List<Contact> contacts) {
        final List<Contact> sortedContactList = new ArrayList<>();
        final List<Contact> favorites = new ArrayList<>();
        final List<Contact> nonFavorites = new ArrayList<>();

        boolean defaultCareContactFound = false;

        for (Contact contact : contacts) {
            if (contact.isFavorite()) {
                favorites.add(contact);
            }

            // Compared against the number as stored, which readPhoneNumbers has already stripped
            // of parentheses, spaces and hyphens.
            if ("8005550199".equals(contact.getNumber())) {
                defaultCareContactFound = true;
            }
        }

        // Add the default care contact if it is missing from the native contacts list
        if (!defaultCareContactFound) {
            favorites.add(getCareContact(SprintIPRelayApplication.getAppContext()));
        }

        Collections.sort(favorites, new ContactNameComparator());

        for (Contact contact : contacts) {
            if (!contact.isFavorite()) {
                nonFavorites.add(contact);
            }
        }
        Collections.sort(nonFavorites, new ContactNameComparator());

        sortedContactList.addAll(favorites);
        sortedContactList.addAll(nonFavorites);

        return sortedContactList;
    }


    /**
     * Walks the contacts cursor and, for each contact reporting a phone number, queries its phone
     * rows and adds one Contact per phone type returned by readPhoneNumbers, all sharing the
     * contact's id, name, photo URI and starred flag. Any exception is logged and the contacts
     * gathered so far are returned. The contacts cursor is closed here, so the caller cannot read
     * it afterwards.
     */
    private List<Contact> readContactsFromCursor(ContentResolver cr, Cursor cursorContacts) {
        final List<Contact> contacts = new ArrayList<>();

        Map<String, String> phoneNumbers = new HashMap<>();
        Cursor cursorPhone = null;
        try {
            if (cursorContacts != null && cursorContacts.getCount() > 0) {
                String contactNameFromContactsProvider;
                String contactPhoto = "";
                long contactId;
                boolean isFavorite = false;

                while (cursorContacts.moveToNext()) {
                    contactId = cursorContacts.getLong(cursorContacts.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    contactNameFromContactsProvider = cursorContacts.getString(cursorContacts.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                    // getContactPhotoUri builds a URI from the id without querying, so each
                    // contact gets its photo directory URI whether or not a photo exists.
                    Uri photoUri = getContactPhotoUri(contactId);

                    if (photoUri != null) {
                        contactPhoto = photoUri.toString();
                    }

                    // STARRED is "1" for contacts the user has starred, and those become
                    // favorites.
                    isFavorite = cursorContacts.getString(cursorContacts.getColumnIndex((ContactsContract.Contacts.STARRED))).equals("1");

                    if (Integer.parseInt(cursorContacts.getString(cursorContacts.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        cursorPhone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{String.valueOf(contactId)},
                                null);

                        // readPhoneNumbers closes each phone cursor itself once it has read it.
                        phoneNumbers = readPhoneNumbers(cursorPhone);
                        if (phoneNumbers.size() > 0) {
                            for (Map.Entry<String, String> phoneNumber : phoneNumbers.entrySet()) {
                                String phoneType = phoneNumber.getKey();
                                String contactNumberFromContactsProvider = phoneNumber.getValue();

                                contacts.add(new Contact(String.valueOf(contactId), contactNameFromContactsProvider, phoneType, contactNumberFromContactsProvider, contactPhoto, isFavorite));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Exception occurred in createContactList(...)", e);
        } finally {
            if (cursorContacts != null) {
                cursorContacts.close();
            }

            if (cursorPhone != null) {
                cursorPhone.close();
            }
        }

        return contacts;
    }

    /**
     * Builds the care entry from string resources with id "-1", an empty photo and the favorite
     * flag set, so buildSortedList places it among the favorites.
     */
    private static Contact getCareContact(Context context) {
        String name = context.getString(R.string.tmo_accessibility_care);
        String phoneType = context.getString(R.string.mobile);
        String number = context.getString(R.string.tmo_accessibility_care_phone_number);

        return new Contact("-1", name, phoneType, number, "", true);
    }

    /**
     * Same shape as the care entry, named from the emergency services resource and carrying
     * whatever number was passed in.
     */
    private static Contact getEmergencyContact(String number, Context context) {
        String name = context.getString(R.string.emergency_services);
        String phoneType = context.getString(R.string.mobile);

        return new Contact("-1", name, phoneType, number, "", true);
    }

    /**
     * Queries only contacts in visible groups, ordered by display name with localized collation,
     * then converts and sorts them; synchronized on the instance so getContacts and
     * refreshContacts cannot fetch concurrently.
     */
    private synchronized List<Contact> fetchNativeContacts() {
        logger.debug("Fetching native contacts");
        Uri uri =
                ContactsContract.Contacts.CONTENT_URI;

        Cursor cursor =
                context.getContentResolver().
                        query(uri, null, ContactsContract.Contacts.IN_VISIBLE_GROUP + " = '" + ("1") + "'", null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

        List<Contact> fetchedContacts = readContactsFromCursor(context.getContentResolver(), cursor);

        if (cursor != null) {
            cursor.close();
        }

        logger.debug("Native contacts fetching finished");
        return buildSortedList(fetchedContacts);
    }

    /**
     * Returns the live cached list, not a copy, when it has entries, and a new empty list
     * otherwise; it never triggers a load.
     */
    private List<Contact> getCachedContacts() {
        List<Contact> contacts = new ArrayList<>();
        if ((this.contacts != null) && (this.contacts.size() > 0)) {
            contacts = this.contacts;
        }
        return contacts;
    }

    /**
     * Without contacts permission it returns null without querying. Otherwise the phone lookup
     * filter URI matches the encoded number and only the first row is used, giving a Contact with
     * that id and name, the number as passed, null type and photo, and no favorite flag; no row
     * also gives null.
     */
    private Contact lookupContactByNumber(String phoneNumber) {
        Contact result = null;
        if (Permissions.hasContactsPermission()) {
            Uri lookupUri;
            Cursor cursor = null;
            try {
                lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
                cursor = SprintIPRelayApplication.getAppContext().getContentResolver().query(lookupUri, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
                if ((cursor != null) && (cursor.getCount() > 0)) {
                    cursor.moveToNext();
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                    String contactID = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    result = new Contact(contactID, displayName, null, phoneNumber, null, false);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Builds a map from phone type name to normalized number. Because the map is keyed by type, a
     * later number of the same type replaces an earlier one, so a contact with two HOME numbers
     * keeps only the last one read. A row whose type is not listed in the switch keeps the type of
     * the previous row, or the empty string on the first row. A null cursor yields an empty map; a
     * non-null one is closed before returning.
     */
    private static Map<String, String> readPhoneNumbers(Cursor phoneCursor) {
        String phoneType = "";
        Map<String, String> phoneNumbers = new HashMap<>();

        while (phoneCursor != null && phoneCursor.moveToNext()) {
            int phoneNumberType = phoneCursor.getInt(phoneCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));

            String contactNumberFromContactsProvider = phoneCursor.getString(phoneCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));

            switch (phoneNumberType) {
                case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:
                    phoneType = PhoneNumberType.ASSISTANT.name();
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
                    phoneType = PhoneNumberType.CALLBACK.name();
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:
                    phoneType = PhoneNumberType.CAR.name();
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
                    phoneType = PhoneNumberType.COMPANY_MAIN.name();
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                    phoneType = PhoneNumberType.CUSTOM.name();
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                    phoneType = PhoneNumberType.FAX_HOME.name();
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                    phoneType = PhoneNumberType.FAX_WORK.name();
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                    phoneType = PhoneNumberType.HOME.name();
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN:
                    phoneType = PhoneNumberType.ISDN.name();
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                    phoneType = PhoneNumberType.MAIN.name();
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:
                    phoneType = PhoneNumberType.MMS.name();
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                    phoneType = PhoneNumberType.MOBILE.name();
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                    phoneType = PhoneNumberType.OTHER.name();
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
                    phoneType = PhoneNumberType.OTHER_FAX.name();
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                    phoneType = PhoneNumberType.PAGER.name();
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO:
                    phoneType = PhoneNumberType.RADIO.name();
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX:
                    phoneType = PhoneNumberType.TELEX.name();
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD:
                    phoneType = PhoneNumberType.TTY_TDD.name();
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                    phoneType = PhoneNumberType.WORK.name();
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                    phoneType = PhoneNumberType.WORK_MOBILE.name();
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
                    phoneType = PhoneNumberType.WORK_PAGER.name();
                    break;
            }

            // Only non-empty numbers that PhoneNumbers.isValidNumber accepts are kept;
            // parentheses, whitespace and hyphens are removed, so "(555) 123-4567" is stored as
            // "5551234567".
            if (!TextUtils.isEmpty(contactNumberFromContactsProvider) && PhoneNumbers.isValidNumber(contactNumberFromContactsProvider)) {
                phoneNumbers.put(phoneType, contactNumberFromContactsProvider.replaceAll("[()\\s-]+", ""));
            }
        }

        if (phoneCursor != null) {
            phoneCursor.close();
        }

        return phoneNumbers;
    }

    private static Uri getContactPhotoUri(long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        return Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    /**
     * An empty or null search string returns the cached list itself. With useName true, a contact
     * matches when its lowercased name or its number contains the lowercased search text; with
     * false, the number must equal it exactly, so "5551234567" does not match a stored
     * "+15551234567". useName is unboxed, so it must not be null.
     */
    public List<Contact> searchContacts(String searchString, Boolean useName) {
        String caseInvariantSearchString;
        final List<Contact> searchedContacts = new ArrayList<>();

        List<Contact> contacts = getCachedContacts();
        if (TextUtils.isEmpty(searchString)) {
            return contacts;
        }

        caseInvariantSearchString = searchString.toLowerCase();

        if ((contacts != null) && (contacts.size() > 0)) {
            for (Contact contact : contacts) {
                String contactName;
                String number = contact.getNumber();
                if (useName) {
                    contactName = contact.getName();
                    contactName = contactName.toLowerCase();
                    if (contactName.contains(caseInvariantSearchString) || (number.contains(caseInvariantSearchString))) {
                        searchedContacts.add(contact);
                    }
                } else {
                    if (number.equals(caseInvariantSearchString)) {
                        searchedContacts.add(contact);
                    }
                }
            }
        }
        return searchedContacts;
    }

    public List<Contact> getContacts() {
        // Double-checked lazy load: the check is repeated under lock, so a caller that waited for
        // the lock does not fetch a second time. After loading, threads waiting on lock are woken
        // and a contacts-updated action is broadcast through LocalBroadcastManager.
        if ((contacts == null) || (contacts.size() <= 0)) {
            synchronized (lock) {
                if ((contacts == null) || (contacts.size() <= 0)) {
                    contacts = fetchNativeContacts();
                    lock.notifyAll();
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.evdaro.trs.ACTION_CONTACTS_UPDATED"));
                }
            }
        }

        return contacts;
    }

    /**
     * Tries an exact cached match first, then the provider lookup. A missing result, or one with
     * an empty name, is replaced: "911" gives the emergency contact, the fixed care number gives
     * the care contact, and any other number gives an empty Contact.
     */
    public Contact getContactByNumber(String number) {
        List<Contact> searchResult = searchContacts(number, false);
        Contact contact = null;

        if (searchResult.size() > 0) {
            contact = searchResult.get(0);
        }

        if (contact == null) {
            // Try looking through the native contacts database for it (as a safe fallback)
            contact = lookupContactByNumber(number);
        }

        if ((contact == null) || TextUtils.isEmpty(contact.getName())) {
            if ("911".equals(number)) {
                contact = getEmergencyContact(number, SprintIPRelayApplication.getAppContext());
            } else if ("8005550199".equals(number)) {
                contact = getCareContact(SprintIPRelayApplication.getAppContext());
            } else {
                contact = new Contact();
            }
        }
        return contact;
    }

    /**
     * Fetches a fresh list and copies it into the existing cached list in place, so holders of
     * that list see the update. When nothing has been cached yet, the fetched list is not kept and
     * getContacts loads on its next call. The result is always true.
     */
    public boolean refreshContacts(Uri contactSourceURI) {
        List<Contact> updatedNativeContacts = fetchNativeContacts();

        if (contacts != null) {
            contacts.clear();
            contacts.addAll(updatedNativeContacts);
        }

        return true;
    }

    /**
     * Compares by name ignoring case; if either contact is null the pair is treated as equal.
     */
    private class ContactNameComparator implements Comparator<Contact> {

        public int compareByName(Contact contact1, Contact contact2) {
            return (contact1 != null && contact2 != null) ? (contact1.getName().compareToIgnoreCase(contact2.getName())) : 0;
        }

        @Override
        public int compare(final Contact contact1, final Contact contact2) {
            return compareByName(contact1, contact2);
        }
    }
}
