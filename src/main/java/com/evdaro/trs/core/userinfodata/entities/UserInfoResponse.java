/*
 * Gson-mapped reply holding a user's profile under a "response" object, exposing each profile
 * value through a getter and adding status details to the base class's logging.
 */
package com.evdaro.trs.core.userinfodata.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evdaro.trs.core.base.BaseResponse;

import app.incomingcall.AppLogger;

public class UserInfoResponse extends BaseResponse {

    private static AppLogger log = AppLogger.forClass(UserInfoResponse.class);

    /**
     * Stays null when the JSON has no "response" member, and getResponse then returns null, so
     * check it before reading fields.
     */
    @SerializedName("response") @Expose private Response mResponse;

    /**
     * getter method retrieve {@link Response}
     * @return Response
     */
    public Response getResponse() {

        return mResponse;
    }

    /**
     * Non-static inner class with no setters; its values arrive through deserialization or, since
     * the fields are package-private, from code in the same package.
     */
    public class Response{

        /**
         * Each SerializedName gives the JSON key, which can differ from the field name; any key
         * missing from the reply leaves its field null.
         */
        @SerializedName("TDDPhoneNumber")      @Expose String tddPhoneNumber;
        @SerializedName("firstName")           @Expose String firstName;
        /**
         * The JSON key is middleInitial, but the field and its getter call it middleName.
         */
        @SerializedName("middleInitial")       @Expose String middleName;
        @SerializedName("lastName")            @Expose String lastName;
        @SerializedName("email")               @Expose String email;
        @SerializedName("addressLine1")        @Expose String addressLine1;
        @SerializedName("addressLine2")        @Expose String addressLine2;
        @SerializedName("city")                @Expose String city;
        @SerializedName("stateAbbrev")         @Expose String stateAbbrev;
        @SerializedName("zip")                 @Expose String zip;
        /**
         * zip and zip4 come from separate keys and are returned separately, never joined here.
         */
        @SerializedName("zip4")                @Expose String zip4;
        @SerializedName("securityQuestion")    @Expose String securityQuestion;
        @SerializedName("securityAnswer")      @Expose String securityAnswer;
        @SerializedName("optInSelection")      @Expose String optInSelection;

        public String getAddressLine1() {

            return addressLine1;
        }

        public String getAddressLine2() {

            return addressLine2;
        }

        public String getCity() {

            return city;
        }

        public String getEmail() {

            return email;
        }

        public String getFirstName() {

            return firstName;
        }

        public String getLastName() {

            return lastName;
        }

        public String getMiddleName() {

            return middleName;
        }

        public String getOptInSelection() {

            return optInSelection;
        }

        public String getSecurityAnswer() {

            return securityAnswer;
        }

        public String getSecurityQuestion() {

            return securityQuestion;
        }

        public String getStateAbbrev() {

            return stateAbbrev;
        }

        public String getTddPhoneNumber() {

            return tddPhoneNumber;
        }

        public String getZip() {

            return zip;
        }

        public String getZip4() {

            return zip4;
        }

    }

    @Override
    public void logResponse() {

        // Reads the status before calling the base logger, so this line logs first; it throws if
        // getStatus returns null.
        log.debug("Get User info response " + getStatus().getCode() + " " +
                getStatus().getDescription());

        super.logResponse();
    }
}
