/*
 * Gson-mapped reply to an exchange request. Its nested response exposes the received text from the
 * "text" field, and the message time is taken from the device clock. A separate flag records
 * whether a message went out with the request.
 */
package com.evdaro.trs.core.conversation.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evdaro.trs.core.base.BaseResponse;

public class ExchangeResponse extends BaseResponse {

    public class Response {

        @SerializedName("text")
        @Expose
        private String mReceivedMessage;

        public String getMessage() {
            return mReceivedMessage;
        }

        // hard coding user message time
        public long getMessageTime() {
            // Takes the local clock at the moment of the call, not a server value, so two calls
            // for the same message can return different times.
            return System.currentTimeMillis();
        }

    }

    @SerializedName("response")
    @Expose
    private Response response;

    @Override
    public void logResponse() {
        super.logResponse();
    }

    public Response getResponse() {
        return response;
    }

    /**
     * Not annotated for Gson; it stays false until a caller sets it.
     */
    private boolean isMessageSentWithExchangeRequest;

    public boolean isMessageSentWithExchangeRequest() {
        return isMessageSentWithExchangeRequest;
    }

    public void setMessageSentWithExchangeRequest(boolean messageSentWithExchangeRequest) {
        this.isMessageSentWithExchangeRequest = messageSentWithExchangeRequest;
    }

}
