/*
 * Notify reply that writes a fixed debug label and then runs the base response's logging.
 */
package com.evdaro.trs.core.conversation.entities;

import com.evdaro.trs.core.base.BaseResponse;

import app.incomingcall.AppLogger;

public class NotifyResponse extends BaseResponse {

    private static AppLogger log = AppLogger.forClass(NotifyResponse.class);

    @Override
    public void logResponse() {
        log.debug("Call Notify Response");

        super.logResponse();
    }
}
