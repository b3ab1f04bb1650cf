/*
 * Mutable holder that bundles a user name, password and VIN into one argument for user-preference
 * lookups.
 */
package com.evdaro.trs.core.userinfodata.entities;

public class UserPreferenceRequest {

    private String mUserName;

    private String mPassword;

    private String mVin;



    /**
     * The third argument becomes the VIN; neither the constructor nor the setters check values, so
     * nulls pass through.
     */
    public UserPreferenceRequest(String mUserName, String mPassword, String mVinNumber) {
        this.mUserName = mUserName;
        this.mPassword = mPassword;
        this.mVin = mVinNumber;
    }

    public String getPassword() {

        return mPassword;
    }

    public String getUserName() {

        return mUserName;
    }

    public String getVin() {

        return mVin;
    }

    public void setPassword(String mPassword) {

        this.mPassword = mPassword;
    }

    public void setUserName(String mUserName) {

        this.mUserName = mUserName;
    }

    public void setVin(String mVin) {

        this.mVin = mVin;
    }


}
