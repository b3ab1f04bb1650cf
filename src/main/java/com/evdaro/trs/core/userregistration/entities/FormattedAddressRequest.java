/*
 * Mutable holder for an address that is to be formatted. Every field starts null and is set one at
 * a time. The getter names match those of FormattedAddressResponse.Response, so values can be
 * copied field by field.
 */
package com.evdaro.trs.core.userregistration.entities;

public class FormattedAddressRequest {

    /**
     * Carries no Gson annotations, unlike the response side, so nothing here ties a field to a
     * JSON key.
     */
    private String mAddressApartment;
    private String mAddressStreet;
    private String mCity;
    private String mStateAbbrev;
    /**
     * Zip values are held as strings, so a code such as 02134 keeps its leading zero; zip and zip4
     * stay separate and are never joined or checked here.
     */
    private String mZip;
    private String mZip4;

    public String getAddressApartment() {
        return mAddressApartment;
    }

    public String getAddressStreet() {
        return mAddressStreet;
    }

    public String getCity() {
        return mCity;
    }

    public String getStateAbbrev() {
        return mStateAbbrev;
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
}
