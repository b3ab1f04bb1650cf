/*
 * Request body for username recovery, serialized by Gson under the keys vin and email. The
 * constructor is its only setter, so both values are fixed once it is built.
 */
package com.evdaro.trs.core.authentication.credentialrecovery.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CredentialRecoveryRequest {

    @SerializedName("vin")
    @Expose
    private String mVin;
    @SerializedName("email")
    @Expose
    private String mEmailId;

    public CredentialRecoveryRequest(String vin, String emailId){
        mVin = vin;
        mEmailId = emailId;
    }

    public String getEmailId() {
        return mEmailId;
    }

    public String getVin() {
        return mVin;
    }

}
