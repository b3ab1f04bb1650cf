/*
 * Holds a formatted address returned by the service. Gson maps the reply's "response" object onto
 * the inner Response, whose fields use JSON keys that differ from the Java names. The getter and
 * setter names match FormattedAddressRequest, so a formatted result can be copied back into a
 * request or a form. logResponse adds a debug line with the status code and description before the
 * base class logs.
 */
package com.evdaro.trs.core.userregistration.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evdaro.trs.core.base.BaseResponse;

import app.incomingcall.AppLogger;

public class FormattedAddressResponse extends BaseResponse {

    private static AppLogger log = AppLogger.forClass(FormattedAddressResponse.class);
    @Expose
    @SerializedName("response")
    private Response response;

    /**
     * Null when the reply carries no "response" object, so callers must check before reading any
     * address part.
     */
    public Response getResponse() {
        return response;
    }

    @Override
    public void logResponse() {
        log.debug(
                "Get Formatted Address Response : " + getStatus().getCode() + " " + getStatus()
                        .getDescription());
        super.logResponse();
    }

    /**
     * Lets code build or replace the address without going through Gson.
     */
    public void setResponse(Response response) {
        this.response = response;
    }

    /**
     * A non-static inner class, so every instance belongs to an outer FormattedAddressResponse.
     */
    public class Response {

        /**
         * The street comes from the "addressLine1" key and the apartment from "addressLine2".
         * Renaming a Java field leaves the JSON mapping intact, but editing a SerializedName value
         * changes which key is read.
         */
        @SerializedName("addressLine1")
        @Expose
        String addressStreet;
        @SerializedName("addressLine2")
        @Expose
        String addressApartment;
        @SerializedName("city")
        @Expose
        String city;
        /**
         * The key is "stateAbbr" while the Java name is stateAbbrev; a missing key leaves the
         * field null.
         */
        @SerializedName("stateAbbr")
        @Expose
        String stateAbbrev;
        @SerializedName("zip")
        @Expose
        String zip;
        /**
         * Zip codes stay strings, which keeps leading zeros; zip4 is read separately and is never
         * joined to zip.
         */
        @SerializedName("zip4")
        @Expose
        String zip4;

        public String getAddressApartment() {
            return addressApartment;
        }

        public String getAddressStreet() {
            return addressStreet;
        }

        public String getCity() {
            return city;
        }

        public String getStateAbbrev() {
            return stateAbbrev;
        }

        public String getZip() {
            return zip;
        }

        public String getZip4() {
            return zip4;
        }

        public void setAddressApartment(String addressApartment) {
            this.addressApartment = addressApartment;
        }

        public void setAddressStreet(String addressStreet) {
            this.addressStreet = addressStreet;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setStateAbbrev(String stateAbbrev) {
            this.stateAbbrev = stateAbbrev;
        }

        public void setZip(String zip) {
            this.zip = zip;
        }

        public void setZip4(String zip4) {
            this.zip4 = zip4;
        }
    }
}
