/*
 * A sign-out response that writes a fixed debug line before the status line logged by
 * BaseResponse.
 */
package com.evdaro.trs.core.authentication.logout.entities;

import com.evdaro.trs.core.base.BaseResponse;

import app.incomingcall.AppLogger;

public class LogoutResponse extends BaseResponse {
    private static AppLogger log = AppLogger.forClass(LogoutResponse.class);

    @Override
    public void logResponse() {
        log.debug("LogOut Response");
        super.logResponse();
    }
}
