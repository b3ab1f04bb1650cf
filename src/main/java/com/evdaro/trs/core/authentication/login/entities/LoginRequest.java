/*
 * Login request body built in one constructor call. It holds the caller's user name, password,
 * phone number, notification id, VIN and app version, plus a fixed notification type and the
 * device's API level and OS release, read from Build when the request is built. Gson writes the
 * seven @Expose fields under their JSON keys. Setters can replace the caller-supplied fields after
 * construction.
 */
package com.evdaro.trs.core.authentication.login.entities;

import android.os.Build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginRequest {

    @Expose
    @SerializedName("userid")
    private String mUserName;

    @Expose
    @SerializedName("password")
    private String mPassword;

    @Expose
    @SerializedName("vin")
    private String mVin;

    @Expose
    @SerializedName("notificationID")
    private String mNotificationID;

    @Expose
    @SerializedName("notificationType")
    private String mNotificationType;

    @Expose
    @SerializedName("version")
    private String mAppVersion;

    @Expose
    @SerializedName("devicephonenumber")
    private String mPhoneNumber;

    private int mAndroidApiLevel;
    private String mAndroidOsVersion;


    public LoginRequest(String userName, String password, String phoneNumber, String notificationId, String vin, String appVersion){
        mUserName = userName;
        mPassword = password;
        mVin = vin;
        mNotificationID = notificationId;
        // Always FCM, and it has no setter, so of the notification fields only the id can change
        // later.
        mNotificationType = "FCM";
        mAppVersion = appVersion;
        mPhoneNumber = phoneNumber;
        // Captured once at construction with no setters, so a request always describes the device
        // that built it, for example an API level of 30 with its matching release string.
        mAndroidApiLevel = android.os.Build.VERSION.SDK_INT;
        mAndroidOsVersion = android.os.Build.VERSION.RELEASE;
    }

    public int getAndroidApiLevel() {
        return mAndroidApiLevel;
    }

    public String getAndroidOsVersion() {
        return mAndroidOsVersion;
    }

    public String getAppVersion() {return mAppVersion; }

    public String getNotificationID() {
        return mNotificationID;
    }

    public String getNotificationType() {
        return mNotificationType;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getPhoneNumber() {return mPhoneNumber; }

    public String getUserName() {
        return mUserName;
    }

    public String getVin() {
        return mVin;
    }

    public void setAppVersion(String mAppVersion) {
        this.mAppVersion = mAppVersion;
    }

    public void setNotificationID(String mNotificationID) {
        this.mNotificationID = mNotificationID;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public void setPhoneNumber(String mPhoneNumber) {
        this.mPhoneNumber = mPhoneNumber;
    }

    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public void setVin(String mVin) {
        this.mVin = mVin;
    }
}
