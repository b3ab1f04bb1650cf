/*
 * Adds no body to the base response; its only addition is a debug line with the registration
 * status code and description, written before the base class logs.
 */
package com.evdaro.trs.core.userregistration.entities;

import com.evdaro.trs.core.base.BaseResponse;

import app.incomingcall.AppLogger;

public class RegisterUserResponse extends BaseResponse {

    private static AppLogger log = AppLogger.forClass(RegisterUserResponse.class);

    @Override
    public void logResponse() {
        log.debug(
                "Register user response : " + getStatus().getCode() + " : " + getStatus()
                        .getDescription());
        super.logResponse();

    }
}
