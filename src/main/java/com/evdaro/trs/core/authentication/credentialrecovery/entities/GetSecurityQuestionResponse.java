/*
 * Reply to a security-question lookup. Beyond the base fields, Gson fills a nested object from the
 * response key, whose questionText is the question; logResponse runs the base logging first and
 * then logs that question.
 */
package com.evdaro.trs.core.authentication.credentialrecovery.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evdaro.trs.core.base.BaseResponse;

import app.incomingcall.AppLogger;

public class GetSecurityQuestionResponse extends BaseResponse {

    @Expose
    @SerializedName("response")
    private Response mResponse;


    private static AppLogger log = AppLogger.forClass(GetSecurityQuestionResponse.class);

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public void logResponse()
    {
        super.logResponse();
        // An error reply carries no response object, so the question is logged only when present.
        log.debug("GetSecurityQuestionResponse Response: " +
                "Question:" + (mResponse != null ? mResponse.getSecurityQuestion() : null));
    }
    /**
     * Gson fills this from the JSON under the response key. getResponse returns null when the
     * reply has no such key, which is why logResponse checks it.
     */
    public class Response  {
        @Expose
        @SerializedName("questionText")
        private String mSecurityQuestion;

        public String getSecurityQuestion() {
            return mSecurityQuestion;
        }
    }

}
