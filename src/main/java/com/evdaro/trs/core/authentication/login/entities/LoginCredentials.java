/*
 * Immutable user name and password pair with only getters; unlike LoginRequest, it carries no Gson
 * annotations.
 */
package com.evdaro.trs.core.authentication.login.entities;

public class LoginCredentials {

    private String mUserName;
    private String mPassword;

    public LoginCredentials(String userName, String password){
        mUserName = userName;
        mPassword = password;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getUserName() {
        return mUserName;
    }

}
