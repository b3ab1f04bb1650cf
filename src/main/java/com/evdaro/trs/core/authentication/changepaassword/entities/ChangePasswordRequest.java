/*
 * Gson request body holding an email and a vin under those keys; it has no constructor arguments,
 * getters or setters.
 */
package com.evdaro.trs.core.authentication.changepaassword.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChangePasswordRequest {

    @Expose
    @SerializedName("email")
    private String mEmailId;

    @Expose
    @SerializedName("vin")
    private String mVin;
}
