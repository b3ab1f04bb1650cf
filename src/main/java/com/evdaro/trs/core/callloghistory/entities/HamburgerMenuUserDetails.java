/*
 * A fixed pair of display name and phone number, set once in the constructor with no null checks
 * and no setters.
 */
package com.evdaro.trs.core.callloghistory.entities;

public class HamburgerMenuUserDetails {
    private String mDisplayName;
    private String mPhoneNumber;


    public HamburgerMenuUserDetails(final String displayName, final String phoneNumber) {
        mDisplayName = displayName;
        mPhoneNumber = phoneNumber;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }
}
