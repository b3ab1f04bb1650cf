/*
 * Holds the user name, password and vin sent with a sign-out request. Gson writes each field under
 * the JSON key given in its SerializedName annotation, and Expose marks the field for inclusion
 * when only exposed fields are serialized.
 */
package com.evdaro.trs.core.authentication.logout.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LogoutRequest {

    /**
     * Written under the key "userid", although the accessors call it the user name.
     */
    @SerializedName("userid")
    @Expose
    private String mUserName;

    @SerializedName("password")
    @Expose
    private String mPassword;

    @SerializedName("vin")
    @Expose
    private String mVin;

    public LogoutRequest(String userName, String password, String vin) {
        mUserName = userName;
        mPassword = password;
        mVin = vin;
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

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public void setVin(String vin) {
        mVin = vin;
    }
}
