/*
 * Carries an address update together with the username and password it is sent under. The
 * credentials are fixed by the constructor and have no setters. The address parts are set
 * afterwards and stay null until then.
 */
package com.evdaro.trs.core.userregistration.entities;

public class UpdateAddressRequest {

    private String mUserName;
    private String mPassword;
    private String mAddressStreet;
    private String mAddressApartment;
    private String mCity;
    private String mStateAbbrev;
    private String mZip;
    private String mZip4;

    /**
     * No no-arg constructor is declared, so credentials must be supplied when the request is
     * created.
     */
    public UpdateAddressRequest(String userName, String password) {
        this.mUserName = userName;
        this.mPassword = password;
    }


    public String getAddressApartment() {
        return mAddressApartment;
    }

    public String getAddressStreet() {
        return mAddressStreet;
    }

    public String getCity() {
        return mCity;
    }

    /**
     * The only way to read the password back, since toString leaves it out.
     */
    public String getPassword() {
        return mPassword;
    }

    public String getStateAbbrev() {
        return mStateAbbrev;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getZip() {
        return mZip;
    }

    public String getZip4() {
        return mZip4;
    }

    public void setAddressApartment(String mAddressApartment) {
        this.mAddressApartment = mAddressApartment;
    }

    public void setAddressStreet(String mAddressStreet) {
        this.mAddressStreet = mAddressStreet;
    }

    public void setCity(String mCity) {
        this.mCity = mCity;
    }

    public void setStateAbbrev(String mStateAbbrev) {
        this.mStateAbbrev = mStateAbbrev;
    }

    public void setZip(String mZip) {
        this.mZip = mZip;
    }

    public void setZip4(String mZip4) {
        this.mZip4 = mZip4;
    }

    /**
     * Omits mPassword and prints unset fields as null. For example, user "ann" with only the city
     * "Reno" set gives UpdateAddressRequest{mUserName='ann', mAddressStreet='null', ...,
     * mCity='Reno', ..., mZip4='null'}.
     */
    @Override
    public String toString() {
        return "UpdateAddressRequest{"
                + "mUserName='" + mUserName + '\''
                + ", mAddressStreet='" + mAddressStreet + '\''
                + ", mAddressApartment='" + mAddressApartment + '\'' + ", mCity='" + mCity + '\''
                + ", mStateAbbrev='" + mStateAbbrev + '\''
                + ", mZip='" + mZip + '\'' + ", mZip4='" + mZip4 + '\'' + '}';
    }
}
