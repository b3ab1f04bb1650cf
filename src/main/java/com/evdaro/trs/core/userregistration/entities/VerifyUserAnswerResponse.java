/*
 * Holds the server's reply to an answer check: the status inherited from BaseResponse plus a
 * nested Response whose one flag, read from the JSON key userAddressVerified, reports whether the
 * answers were accepted.
 */
package com.evdaro.trs.core.userregistration.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evdaro.trs.core.base.BaseResponse;

import app.incomingcall.AppLogger;

public class VerifyUserAnswerResponse extends BaseResponse {
	private static AppLogger log = AppLogger.forClass(VerifyUserAnswerResponse.class);


	@SerializedName("response")
	@Expose
	private Response mResponse;



	/**
	 * Null when the JSON has no response object.
	 */
	public Response getResponse() {
		return mResponse;
	}

	public class Response {
        @Expose
        @SerializedName("userAddressVerified")
		boolean wasUserAnswerCorrect;

		public boolean isUserAnswerCorrect() {
			return wasUserAnswerCorrect;
		}
	}

	/**
	 * Log the response content
	 */
	@Override
	public void logResponse() {
		// getStatus() must not be null here.
		log.debug("VerifyUserAnswerResponse : " + super.getStatus().getCode() + " " + super.getStatus().getDescription());
		super.logResponse();
	}

}
