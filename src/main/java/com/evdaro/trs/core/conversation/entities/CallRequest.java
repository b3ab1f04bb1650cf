/*
 * Serializable request describing an outgoing relay call: callee name, phone number, optional
 * latitude and longitude, a fixed VIN string and a language set afterwards. The service type is
 * derived from the phone number during construction and cannot change later, because no setter
 * exists for either the number or the type.
 */
package com.evdaro.trs.core.conversation.entities;

import app.incomingcall.RelayTypes;

import java.io.Serializable;

public class CallRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mCalleeName;
    private String mLat;
    private String mLon;
    private String mVin;
    private String mPhoneNumber;
    private RelayTypes.ServiceType mCallServiceType;
    private RelayTypes.Language mLanguage;

    public CallRequest(String calleeName, String phoneNumber, String lat, String lon) {
        mCalleeName = calleeName;
        mPhoneNumber = phoneNumber;
        mLat = lat;
        mLon = lon;
        // Computed once from the number passed in, so the type always matches the phone number
        // this request was created with.
        mCallServiceType = RelayTypes.toServiceType(mPhoneNumber);
        mVin = "ANDROID-APP-PROD-2017";
    }

    /**
     * Leaves latitude and longitude null, so getLat and getLon return null for requests built with
     * this constructor.
     */
    public CallRequest(String calleeName, String phoneNumber) {
        mCalleeName = calleeName;
        mPhoneNumber = phoneNumber;
        mCallServiceType = RelayTypes.toServiceType(mPhoneNumber);
        mVin = "ANDROID-APP-PROD-2017";
    }

    public String getCalleeName() {
        return mCalleeName;
    }

    public String getLat() {
        return mLat;
    }

    public String getLon() {
        return mLon;
    }

    public String getVin() {
        return mVin;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * mLanguage is assigned only through setLanguage, so calling this before setLanguage throws
     * NullPointerException.
     */
    public String getLanguage() {
        return mLanguage.getLabel();
    }

    public RelayTypes.ServiceType getCallServiceType() {
        return mCallServiceType;
    }

    public void setLanguage(RelayTypes.Language language) {
        this.mLanguage = language;
    }
}
