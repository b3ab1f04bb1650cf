/*
 * Adds no body to the base response; its logResponse writes the status code and description at
 * debug level, then hands on to the base class.
 */
package com.evdaro.trs.core.userregistration.entities;

import com.evdaro.trs.core.base.BaseResponse;

import app.incomingcall.AppLogger;

public class EmailResendCodeResponse extends BaseResponse {
    private static AppLogger log = AppLogger.forClass(EmailResendCodeResponse.class);

    @Override
    public void logResponse() {
        log.debug(
                "Email code resend response : " + getStatus().getCode() + " : " + getStatus()
                        .getDescription());
        super.logResponse();
    }
}
