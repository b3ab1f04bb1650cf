/*
 * Carries only the base status for an email code check; logResponse writes the code and
 * description at debug level before the base class logs.
 */
package com.evdaro.trs.core.userregistration.entities;

import com.evdaro.trs.core.base.BaseResponse;

import app.incomingcall.AppLogger;

public class EmailVerificationResponse extends BaseResponse {
    private static AppLogger log = AppLogger.forClass(EmailVerificationResponse.class);

    @Override
    public void logResponse() {
        log.debug(
                "Email code resend response : " + getStatus().getCode() + " : " + getStatus()
                        .getDescription());
        super.logResponse();
    }
}
