/*
 * Mutable set of the values a new account needs: name, username, password, date of birth, email,
 * address and a chosen security question with its answer. It is filled through setters and then
 * passed to registerUser. Every String field starts null except mOptIn, which starts as "Y", and
 * the question code starts at 0.
 */
package com.evdaro.trs.core.userregistration.entities;

public class RegisterUserRequest {

    private String mApartment;
    private String mCity;
    /**
     * A plain string with no format enforced here; whatever the caller sets is sent on.
     */
    private String mDateOfBirth;
    private String mEmail;
    private String mFirstName;
    private String mLastName;
    /**
     * getOptIn returns "Y" until setOptIn is called, and the setter accepts any string, including
     * null, without checking it.
     */
    private String mOptIn = "Y";
    private String mPassword;
    private String mSecurityAnswer;
    /**
     * A primitive int, so an unset question reads as 0; this field alone cannot tell "not chosen"
     * apart from a real code of 0.
     */
    private int mSelectedSecurityQuestionCode;
    private String mState;
    private String mStreet;
    private String mUserName;
    /**
     * Zip and zip4 are kept as two separate strings that nothing here joins or validates; strings
     * also keep leading zeros, such as in 02134.
     */
    private String mZip4;
    private String mZipCode;

    public String getApartment() {
        return mApartment;
    }

    public String getCity() {
        return mCity;
    }

    public String getDateOfBirth() {
        return mDateOfBirth;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getOptIn() {
        return mOptIn;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getSecurityAnswer() {
        return mSecurityAnswer;
    }

    public int getSelectedSecurityQuestionCode() {
        return mSelectedSecurityQuestionCode;
    }

    public String getState() {
        return mState;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getZip4() {
        return mZip4;
    }

    public String getZipCode() {
        return mZipCode;
    }

    public void setApartment(String mApartment) {
        this.mApartment = mApartment;
    }

    public void setCity(String mCity) {
        this.mCity = mCity;
    }

    public void setDateOfBirth(String mDateOfBirth) {
        this.mDateOfBirth = mDateOfBirth;
    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public void setFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    public void setLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    /**
     * Overwrites the "Y" default; no value is checked or normalised.
     */
    public void setOptIn(String mOptIn) {
        this.mOptIn = mOptIn;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public void setSecurityAnswer(String mSecurityAnswer) {
        this.mSecurityAnswer = mSecurityAnswer;
    }

    /**
     * Takes a numeric code instead of question text, so it must match a code from the security
     * question list.
     */
    public void setSelectedSecurityQuestionCode(int mSelectedSecurityQuestionCode) {
        this.mSelectedSecurityQuestionCode = mSelectedSecurityQuestionCode;
    }

    public void setState(String mState) {
        this.mState = mState;
    }

    public void setStreet(String mStreet) {
        this.mStreet = mStreet;
    }

    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public void setZip4(String mZip4) {
        this.mZip4 = mZip4;
    }

    public void setZipCode(String mZipCode) {
        this.mZipCode = mZipCode;
    }
}
