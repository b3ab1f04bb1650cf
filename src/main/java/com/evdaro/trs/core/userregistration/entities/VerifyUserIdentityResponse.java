/*
 * Holds the server's reply to an identity check: the inherited status plus a nested Response with
 * a token, a list of identity questions and an address flag, each filled from the JSON key named
 * on its field. The token's field name matches the identityResponseToken field of
 * VerifyUserAnswerRequest.
 */
package com.evdaro.trs.core.userregistration.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evdaro.trs.core.base.BaseResponse;

import app.incomingcall.AppLogger;

import java.util.List;

public class VerifyUserIdentityResponse extends BaseResponse{
	
private static AppLogger log = AppLogger.forClass(VerifyUserIdentityResponse.class);
	
	

    @SerializedName("response")
    @Expose
    private Response mResponse;

    public Response getResponse() {
        return mResponse;
    }
    
	public class Response {
	
		@Expose
		@SerializedName("identityResponseToken")
		private String identityResponseToken;
	    @Expose
	    @SerializedName("identityQuestions")
	    private List<a3.a_2> identityQuestions = null; 
	    @SerializedName("userAddressVerified")
		@Expose
		private Boolean userAddressVerified;

	    public List<a3.a_2> getIdentityQuestions(){

		  return identityQuestions;

	    }
		public String getIdentityResponseToken() {
			return identityResponseToken;
		}



		public Boolean isUserAddressVerified() {
			return userAddressVerified;
		}



		public void setIdentityQuestions(List<a3.a_2> identityQuestions) {
			this.identityQuestions = identityQuestions;
		}
		public void setIdentityResponseToken(String identityResponseToken) {
			this.identityResponseToken = identityResponseToken;
		}

		public void setUserAddressVerified(Boolean userAddressVerified) {
			this.userAddressVerified = userAddressVerified;
		}
	}
		/**
	     * Log the response content
	     */
	    @Override
	    public void logResponse(){
	    	// Reads the code and description from the inherited status before the base class logs
	    	// the rest.
	    	log.debug("Verify User Identity Response : " + super.getStatus().getCode() + " " + super.getStatus().getDescription());
	    	super.logResponse();
	    }
	


}
