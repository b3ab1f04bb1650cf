/*
 * Base for JSON responses read with Gson. It holds a nested status with a numeric code and a
 * description, which logResponse writes to the debug log.
 */
package com.evdaro.trs.core.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.incomingcall.AppLogger;

public class BaseResponse {

    private static AppLogger log = AppLogger.forClass(BaseResponse.class);

    @SerializedName("status")
    @Expose
    private ResponseStatus status;


    public ResponseStatus getStatus() {
        return status;
    }

    public void logResponse() {
        // When the JSON has no status object the field stays null, and nothing is logged.
        if (status != null) {
            log.debug("Status Code:" + status.getCode() +
                    " Description:" + status.getDescription());
        }
    }

    /**
     * A non-static inner class, so creating one outside deserialization needs an enclosing
     * BaseResponse instance.
     */
    public class ResponseStatus {

        @SerializedName("code")
        @Expose
        private int mResponseCode;

        @SerializedName("description")
        @Expose
        private String mDescription;

        public int getCode() {
            return mResponseCode;
        }

        public String getDescription() {
            return mDescription;
        }

        public void setCode(final int responseCode) {
            mResponseCode = responseCode;
        }

        public void setDescription(final String description) {
            mDescription = description;
        }
    }
}
