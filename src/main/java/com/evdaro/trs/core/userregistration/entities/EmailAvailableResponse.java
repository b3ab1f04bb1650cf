/*
 * Holds the reply to an email availability check, with Gson filling the inner Response from the
 * reply's "response" object. logResponse writes the status code and the availability flag before
 * the base class logs.
 */
package com.evdaro.trs.core.userregistration.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evdaro.trs.core.base.BaseResponse;

import app.incomingcall.AppLogger;

public class EmailAvailableResponse extends BaseResponse {
    private static AppLogger log = AppLogger.forClass(EmailAvailableResponse.class);
    @Expose
    @SerializedName("response")
    private Response mResponse;

    public Response getResponse() {
        return mResponse;
    }

    /**
     * An error reply carries no "response" object; the flag is then logged as null.
     */
    @Override
    public void logResponse() {
        log.debug(
                "Get Available Email Response : " + getStatus().getCode() + "Email available : "
                        + (getResponse() != null ? getResponse().isEmailAvailable() : null));
        super.logResponse();
    }

    /**
     * The flag is a primitive boolean, so a reply without "emailAvailable" reads as false, the
     * same as an explicit false.
     */
    public class Response {

        @SerializedName("emailAvailable")
        @Expose
        boolean isEmailAvailable;

        public boolean isEmailAvailable() {
            return isEmailAvailable;
        }
    }
}
