/*
 * Wraps the reply that lists states. Gson reads the "response" object into the package-level
 * Response class, whose statesList holds the States entries. logResponse writes the status at
 * debug level before the base class logs.
 */
package com.evdaro.trs.core.userregistration.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evdaro.trs.core.base.BaseResponse;

import app.incomingcall.AppLogger;

public class StateListResponse extends BaseResponse {

    private static AppLogger log = AppLogger.forClass(StateListResponse.class);
    @SerializedName("response")
    @Expose
    private Response mResponse;

    /**
     * Null when the reply has no response object; getStateList on a present response can still be
     * null if "statesList" is missing.
     */
    public Response getResponse() {
        return mResponse;
    }

    @Override
    public void logResponse() {
        log.debug(
                "Get State Response received " + getStatus().getCode() + " " + getStatus()
                        .getDescription());
        super.logResponse();
    }

    public void setResponse(Response mResponse) {
        this.mResponse = mResponse;
    }

}
