/*
 * Gson-mapped dial reply. Its nested "response" object carries the call's unique id under "ucid",
 * and that id is logged after the base response's logging.
 */
package com.evdaro.trs.core.conversation.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evdaro.trs.core.base.BaseResponse;

import app.incomingcall.AppLogger;

public class DialResponse extends BaseResponse {

    private static AppLogger log = AppLogger.forClass(DialResponse.class);

    @SerializedName("response")
    @Expose
    private Response response;

    public Response getResponse() {
        return response;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing DialResponse.
     */
    public class Response {

        @SerializedName("ucid")
        @Expose
        private String mCallUniqueID;

        public String getUCID() {
            return mCallUniqueID;
        }
    }

    @Override
    public void logResponse() {
        super.logResponse();
        // Reads response directly, so a reply parsed without a "response" object throws
        // NullPointerException here.
        log.debug("Dial Response: \nUCID:" + response.getUCID());
    }
}
