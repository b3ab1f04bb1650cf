/*
 * Gson model of the login reply: the "response" object maps into the inner Response with first
 * name, last name and phone number, next to the fields BaseResponse holds. The @Expose marks
 * matter only when the Gson instance is built with excludeFieldsWithoutExposeAnnotation.
 */
package com.evdaro.trs.core.authentication.login.entities;

import com.evdaro.trs.core.base.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.incomingcall.AppLogger;

/**
 * The login answer: on 200 and 201 the user's name and relay number, which the app stores as the
 * signed-in user.
 */
public class LoginResponse extends BaseResponse {
    /**
     * Gson skips static fields, so the logger is never read from or written to the JSON.
     */
    private static AppLogger log = AppLogger.forClass(LoginResponse.class);

    @Expose
    @SerializedName("response")
    private Response mResponse;

    public Response getResponse() {
        // Stays null when the JSON has no "response" key.
        return mResponse;
    }

    @Override
    public void logResponse() {
        // Adds a label line before the base class's own logging.
        log.debug("Login Response");
        super.logResponse();
    }

    /**
     * Each getter returns null for a key missing from the JSON.
     */
    public class Response {
        @Expose
        @SerializedName("firstName")
        private String mFirstName;

        @Expose
        @SerializedName("lastName")
        private String mLastName;

        @Expose
        @SerializedName("phoneNumber")
        private String mPhoneNumber;

        public String getFirstName() {
            return mFirstName;
        }

        public String getLastName() {
            return mLastName;
        }

        public String getPhoneNumber() {
            return mPhoneNumber;
        }
    }
}
