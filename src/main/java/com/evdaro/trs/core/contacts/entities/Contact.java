/*
 * A serializable contact whose identity is its id alone: equals and hashCode look only at mId and
 * treat null and empty ids alike. Depending on the constructor, it holds either one number with
 * its type or a map of phone numbers. toString returns the name, so text views of a contact show
 * that name.
 */
package com.evdaro.trs.core.contacts.entities;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Map;

public class Contact implements Serializable {
    private String mId;
    private String mName;
    private String mNumberType;
    private String mNumber;
    private String mPhotoUri;

    private boolean isFavorite;

    /**
     * Set only by the map constructor and null otherwise; no method shown here reads it.
     */
    private Map<String, String> mPhoneNumbers;

    /**
     * Uses empty strings rather than null, so the getters of a default contact return empty text.
     */
    public Contact() {
        mId = "";
        mName = "";
        mNumberType = "";
        mNumber = "";
        mPhotoUri = "";
        isFavorite = false;
    }

    public Contact(String id, String name, String numberType, String number, String photoUri,
                   boolean isFavorite) {

        mId = id;
        mName = name;
        mNumberType = numberType;
        mNumber = number;
        mPhotoUri = photoUri;
        this.isFavorite = isFavorite;
    }

    public Contact(String id, String name, String photoUri,
                   boolean isFavorite, Map<String, String> phoneNumbers) {

        mId = id;
        mName = name;
        mNumberType = "";
        mNumber = "";
        mPhotoUri = photoUri;
        this.isFavorite = isFavorite;

        mPhoneNumbers = phoneNumbers;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getNumberType() {
        return mNumberType;
    }

    public String getPhotoUri() {
        return mPhotoUri;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    @Override
    public String toString() {
        return mName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Contact)) {
            return false;
        }

        Contact otherContact = (Contact) obj;

        // Example: ids "7" and "7" match. An empty or null id matches only another empty or null
        // id, so "7" never equals a contact without an id, whatever the names.
        return !TextUtils.isEmpty(mId) ? mId.equals(otherContact.mId)
                : TextUtils.isEmpty(otherContact.mId);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: every contact with a null or empty id hashes to 0, since all
        // such contacts are equal.
        return TextUtils.isEmpty(mId) ? 0 : mId.hashCode();
    }
}
