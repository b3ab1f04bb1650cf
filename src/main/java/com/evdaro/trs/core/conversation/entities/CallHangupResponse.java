/*
 * Hangup reply that writes a fixed debug label and then runs the base response's logging.
 */
package com.evdaro.trs.core.conversation.entities;

import com.evdaro.trs.core.base.BaseResponse;

import app.incomingcall.AppLogger;

public class CallHangupResponse extends BaseResponse {

    private static AppLogger log = AppLogger.forClass(CallHangupResponse.class);

    @Override
    public void logResponse() {
        log.debug("Call Hangup Response");

        super.logResponse();
    }
}
