/*
 * Gson-mapped reply that carries the useHumanWare relay preference under a "response" object and
 * adds it to the base class's log output.
 */
package com.evdaro.trs.core.relaypreference.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evdaro.trs.core.base.BaseResponse;

import app.incomingcall.AppLogger;

public class RelayPreferenceResponse extends BaseResponse {
    private static AppLogger log = AppLogger.forClass(RelayPreferenceResponse.class);

    /**
     * Stays null when the JSON has no "response" member; logResponse checks for that and logs null
     * instead of throwing.
     */
    @SerializedName("response") @Expose private Response mResponse;


    public Response getResponse() {

        return mResponse;
    }

    public void setResponse(Response mResponse) {

        this.mResponse = mResponse;
    }

    @Override
    public void logResponse(){
        super.logResponse();
        log.debug("RelayPreferenceResponse Response: useHumanWare: " + (mResponse == null ? null : mResponse.useHumanWare));

    }



    public class Response {
        /**
         * Keeps its default of false when the JSON omits the key.
         */
        @SerializedName("useHumanWare") @Expose private boolean useHumanWare;

        public void setUseHumanWare(boolean useHumanWare) {
            this.useHumanWare = useHumanWare;
        }

        public boolean useHumanWare() {
            return useHumanWare;
        }

    }
}
