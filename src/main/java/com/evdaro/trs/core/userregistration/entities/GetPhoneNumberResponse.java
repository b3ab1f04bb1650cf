/*
 * Holds the reply to a number reservation for a given NPA. Gson reads response.phoneNumber into
 * the inner Response, and logResponse records the status under an NPA reservation label.
 */
package com.evdaro.trs.core.userregistration.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evdaro.trs.core.base.BaseResponse;

import app.incomingcall.AppLogger;

public class GetPhoneNumberResponse extends BaseResponse {

    private static AppLogger log = AppLogger.forClass(GetPhoneNumberResponse.class);
    @Expose
    @SerializedName("response")
    private Response mResponse;

    /**
     * Null when the reply has no "response" object, so check it before calling getPhoneNumber.
     */
    public Response getResponse() {
        return mResponse;
    }

    @Override
    public void logResponse() {
        log.debug(
                "Reserve NPA number response :" + getStatus().getCode() + " :" + getStatus()
                        .getDescription());
        super.logResponse();
    }

    public class Response {
        @SerializedName("phoneNumber")
        @Expose
        String phoneNumber;

        /**
         * Returns the number exactly as it appears in the reply; no formatting or validation is
         * applied.
         */
        public String getPhoneNumber() {
            return phoneNumber;
        }
    }

}
