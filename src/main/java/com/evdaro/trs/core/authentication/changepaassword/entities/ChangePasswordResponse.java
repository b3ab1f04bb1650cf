/*
 * Response whose logResponse logs the status code at debug level and then runs the base logging;
 * getStatus must be non-null there.
 */
package com.evdaro.trs.core.authentication.changepaassword.entities;

import com.evdaro.trs.core.base.BaseResponse;

import app.incomingcall.AppLogger;

public class ChangePasswordResponse extends BaseResponse {
    private static AppLogger log = AppLogger.forClass(ChangePasswordResponse.class);

    @Override
    public void logResponse()
    {
        log.debug("Change Password Response Code :" + getStatus().getCode());
        super.logResponse();
    }
}
