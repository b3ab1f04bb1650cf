/*
 * Gson-mapped reply to a status poll. The nested response holds the "status" string, and the
 * helpers compare it case-insensitively with "connected" and "connecting". A separate flag, not
 * mapped from JSON, tells pollers whether to stop once time has elapsed. toString appends both the
 * flag and the raw status for logging.
 */
package com.evdaro.trs.core.conversation.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evdaro.trs.core.base.BaseResponse;

import app.incomingcall.AppLogger;

public class StatusResponse extends BaseResponse {

    private static AppLogger log = AppLogger.forClass(StatusResponse.class);


    public class Response {
        public static final String STATUS_CONNECTED = "connected";
        public static final String STATUS_CONNECTING = "connecting";
        public static final String STATUS_INCOMING_CALL = "INCOMING CALL";

        @SerializedName("status")
        @Expose
        private String mConnectionStatus = "";

        public String getConnectionStatus() {
            return mConnectionStatus;
        }

        public boolean isCallConnected() {
            // Calling equalsIgnoreCase on the constant keeps this false rather than throwing if
            // the status was set to null.
            return STATUS_CONNECTED.equalsIgnoreCase(mConnectionStatus);
        }

        public boolean isCallConnecting() {
            return STATUS_CONNECTING.equalsIgnoreCase(mConnectionStatus);
        }
    }

    @SerializedName("response")
    @Expose
    private Response response;
    /**
     * No Gson annotations; it stays false until setStopRequestOnTimeElapsed is called.
     */
    private boolean mIsToStopOnTimeElapsed;

    /**
     * Creates a Response up front so getResponse and toString have an object to read even when
     * this instance is built in code rather than parsed.
     */
    public StatusResponse(){
        response = new Response();
    }
    public Response getResponse() {
        return response;
    }

    public boolean isToStopOnTimeElapsed() {
        return mIsToStopOnTimeElapsed;
    }

    public void setStopRequestOnTimeElapsed(boolean stopRequestOnTimeElapsed) {
        this.mIsToStopOnTimeElapsed = stopRequestOnTimeElapsed;
    }

    @Override
    public String toString() {
        // Calls getConnectionStatus on response, so this throws if response has been set to null.
        return super.toString()+" isToStopOnTimeElapsed:"+isToStopOnTimeElapsed()+" response:"+response.getConnectionStatus();
    }
}
