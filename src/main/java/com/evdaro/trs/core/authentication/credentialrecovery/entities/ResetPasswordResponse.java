/*
 * Response whose logResponse writes a fixed debug line and then the base logging; unlike the
 * change-password response, it logs no status code.
 */
package com.evdaro.trs.core.authentication.credentialrecovery.entities;

import com.evdaro.trs.core.base.BaseResponse;

import app.incomingcall.AppLogger;

public class ResetPasswordResponse extends BaseResponse {

    private static AppLogger log = AppLogger.forClass(ResetPasswordResponse.class);

    @Override
    public void logResponse()
    {
        log.debug("ResetPasswordResponse Response");
        super.logResponse();
    }
}
