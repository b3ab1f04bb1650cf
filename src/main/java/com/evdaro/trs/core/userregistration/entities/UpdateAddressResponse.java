/*
 * Holds the reply to an address update. The reply's "response" object carries one
 * verifyUserIdentity flag, and logResponse writes the status code and description before the base
 * class logs.
 */
package com.evdaro.trs.core.userregistration.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evdaro.trs.core.base.BaseResponse;

import app.incomingcall.AppLogger;

public class UpdateAddressResponse extends BaseResponse {

    private static AppLogger log = AppLogger.forClass(UpdateAddressResponse.class);
    @Expose
    @SerializedName("response")
    private Response response;

    /**
     * Null when the reply has no response object, so check it before reading the flag.
     */
    public Response getResponse() {
        return response;
    }

    @Override
    public void logResponse() {
        log.debug(
                "Update Address Response : " + getStatus().getCode() + " " + getStatus()
                        .getDescription());
        super.logResponse();
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public class Response {

        @SerializedName("verifyUserIdentity")
        @Expose
        boolean isVerifyUserIdentity;

        /**
         * A primitive boolean, so a reply without "verifyUserIdentity" reads as false, exactly
         * like an explicit false.
         */
        public boolean isVerifyUserIdentity() {
            return isVerifyUserIdentity;
        }

        /**
         * Setter for building a response without Gson; note that its name keeps the "is" prefix,
         * unlike the getter.
         */
        public void setIsVerifyUserIdentity(boolean isVerifyUserIdentity) {
            this.isVerifyUserIdentity = isVerifyUserIdentity;
        }
    }
}
