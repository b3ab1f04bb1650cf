/*
 * Holds the result of a user ID availability check from response.useridAvailable. logResponse
 * records the status code and description at debug level, then hands on to the base class.
 */
package com.evdaro.trs.core.userregistration.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evdaro.trs.core.base.BaseResponse;

import app.incomingcall.AppLogger;

public class UserNameResponse extends BaseResponse {

    private static AppLogger log = AppLogger.forClass(UserNameResponse.class);
    @Expose
    @SerializedName("response")
    private Response mResponse;

    /**
     * Null when the reply has no "response" object; callers must check before reading
     * availability.
     */
    public Response getResponse() {
        return mResponse;
    }

    @Override
    public void logResponse() {
        log.debug(
                "Get UserId Available Response :" + getStatus().getCode() + ":" + getStatus()
                        .getDescription());
        super.logResponse();
    }

    public void setResponse(Response mResponse) {
        this.mResponse = mResponse;
    }

    public class Response {

        /**
         * The JSON key is "useridAvailable", spelled differently from the Java name. Because the
         * field is a primitive boolean, a missing key reads as false.
         */
        @SerializedName("useridAvailable")
        @Expose
        boolean isUserIDAvailable;

        public boolean isUserIDAvailable() {
            return isUserIDAvailable;
        }

        public void setUserIDAvailable(boolean userIDAvailable) {
            isUserIDAvailable = userIDAvailable;
        }
    }
}
