package com.evdaro.trs.core.userregistration.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evdaro.trs.core.base.BaseResponse;

import app.incomingcall.AppLogger;

import java.util.List;

public class SecurityQuestionsResponse extends BaseResponse {

    private static AppLogger log = AppLogger.forClass(SecurityQuestionsResponse.class);
    @Expose
    @SerializedName("response")
    private Response mResponse;

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public void logResponse() {
        log.debug(
                "Get Security Questions response received :" + getStatus().getCode() + " :"
                        + getStatus().getDescription());
        super.logResponse();
    }

    public void setResponse(Response mResponse) {
        this.mResponse = mResponse;
    }


    /**
     * This inner Response shadows the package-level Response class inside this file, so mResponse
     * refers to this type and not to the state list one.
     */
    public class Response {

        @SerializedName("securityQuestionList")
        @Expose
        List<Object> mSecurityQuestionList;

        public List<Object> getSecurityQuestionList() {
            return mSecurityQuestionList;
        }

        public void setSecurityQuestionList(List<Object> mSecurityQuestionList) {
            this.mSecurityQuestionList = mSecurityQuestionList;
        }
    }
}
