package com.evdaro.trs.core.userinfodata.entities;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evdaro.trs.core.base.BaseResponse;

import app.incomingcall.AppLogger;

import preferences.UserPreferences;

/**
 * Gson fills mResponse from the "response" key of the body.
 */
public class UserPreferencesResponse extends BaseResponse {
    private static AppLogger log = AppLogger.forClass(UserPreferencesResponse.class);

    @SerializedName("response") @Expose private Response mResponse;

    /**
     * setter method set Response type {@link Response}
     *
     * @param mResponse
     */
    public void setResponse(Response mResponse) {
        this.mResponse = mResponse;
    }

    /**
     * getter method retrieve {@link Response}
     * @return Response
     */
    public Response getResponse() {
        return mResponse;
    }

    public class Response{

        /**
         * Holds display preferences as a raw JSON string inside the JSON body. It is parsed only
         * in getDisplayPreferences.
         */
        @SerializedName("displayPrefs") @Expose private String  mDisplayPrefs;
        /**
         * If the key is missing this stays false.
         */
        @SerializedName("deafBlind") @Expose private boolean isDeafBlind;

        /**
         * Setter method to set display preference in json string format
         * @param displayPrefs
         */
        public void setDisplayPrefs(String displayPrefs) {
            this.mDisplayPrefs = displayPrefs;
        }

        /**
         * getter method for DisplayPreferences
         *
         * @return {@link UserPreferences}
         *  null - json syntax exception or illegal state exception
         */
        public UserPreferences getDisplayPreferences(){
            try {

                // A fresh parse runs on every call, so each call returns a new UserPreferences
                // object. A null mDisplayPrefs gives null.
                return new Gson().fromJson(mDisplayPrefs, UserPreferences.class);

            }catch (IllegalStateException | JsonSyntaxException e){
                log.error("JsonSyntaxException or IllegalStateException Exception", e);
                return null;
            }
        }

        /**
         * getter method to check if the user is deafblind
         *
         * @return
         */
        public boolean isDeafBlind()        { return isDeafBlind;
        }

        /**
         * setter method set isDeafBlind
         *
         * @param deafBlind
         */
        public void setDeafBlind(boolean deafBlind) {
            isDeafBlind = deafBlind;
        }
    }

    @Override
    public void logResponse(){
        super.logResponse();

        // Logs the raw display string, not the parsed preferences.
        log.debug("UserPreferencesResponse Response: isDeafBlind: "
                + (mResponse == null ? null : mResponse.isDeafBlind) +
                "\nDisplay Preference" + (mResponse == null ? null : mResponse.mDisplayPrefs));
    }
}
