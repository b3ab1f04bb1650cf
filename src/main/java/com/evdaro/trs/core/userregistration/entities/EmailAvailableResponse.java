package com.evdaro.trs.core.userregistration.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evdaro.trs.core.base.BaseResponse;

import app.incomingcall.AppLogger;

/**
 * Parsed reply to an email-availability check. The flag is under the JSON "response" object.
 */
public class EmailAvailableResponse extends BaseResponse {
    private static AppLogger log = AppLogger.forClass(EmailAvailableResponse.class);
    @Expose
    @SerializedName("response")
    private Response mResponse;

    public Response getResponse() {
        return mResponse;
    }

    /**
     * Assumes "response" was present. A body without it makes this throw before the base logging
     * runs.
     */
    @Override
    public void logResponse() {
        log.debug(
                "Get Available Email Response : " + getStatus().getCode() + "Email available : " + getResponse()
                        .isEmailAvailable());
        super.logResponse();
    }

    public class Response {

        @SerializedName("emailAvailable")
        @Expose
        boolean isEmailAvailable;

        public boolean isEmailAvailable() {
            return isEmailAvailable;
        }
    }
}
