/*
 * Holds the reply to a fraud score check with one address-verified flag. Unlike the other
 * responses in this package, its logger is final and its Response is a static nested class holding
 * a boxed Boolean.
 */
package com.evdaro.trs.core.userregistration.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evdaro.trs.core.base.BaseResponse;

import app.incomingcall.AppLogger;

public class VerifyUserFraudScoreResponse extends BaseResponse {

    private static final AppLogger log = AppLogger
            .forClass(VerifyUserFraudScoreResponse.class);

    @Expose
    @SerializedName("response")
    private Response mResponse;

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public void logResponse() {
        log.debug(
                "Verify User Fraud Score Response : " + getStatus().getCode() + " " + getStatus()
                        .getDescription());
        super.logResponse();
    }

    /**
     * Static nested, so it can be created without an outer VerifyUserFraudScoreResponse instance.
     */
    public static class Response {

        /**
         * A boxed Boolean, so a reply without "userAddressVerified" leaves it null; unboxing the
         * result of isUserAddressVerified() into a boolean would then throw a
         * NullPointerException.
         */
        @SerializedName("userAddressVerified")
        @Expose
        private Boolean userAddressVerified;

        public Boolean isUserAddressVerified() {
            return userAddressVerified;
        }

        public void setUserAddressVerified(Boolean userAddressVerified) {
            this.userAddressVerified = userAddressVerified;
        }
    }
}
