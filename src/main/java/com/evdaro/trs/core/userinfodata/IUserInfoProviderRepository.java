/*
 * Declares the user-info repository used by the interactors: user details, preferences and
 * settings reads, database writes of UserInfo, authentication and terms checks, a user-info fetch
 * by user ID and password, and FCM unregistration.
 */
package com.evdaro.trs.core.userinfodata;

import com.evdaro.trs.core.userinfodata.entities.UserInfoResponse;
import com.evdaro.trs.core.userinfodata.entities.UserPreferenceRequest;
import com.evdaro.trs.core.userinfodata.entities.UserPreferencesResponse;

import io.reactivex.Single;

import rx.Observable;

import userinfo.UserInfo;

import preferences.UserPreferences;

/**
 * Several reads and writes come in two forms, one returning Single and a matching Rx1 form returning
 * Observable, for example getUserDetails and getUserDetailsRx1.
 */
public interface IUserInfoProviderRepository {


    /**
     * The request bundles user name, password and VIN; getUserPreferencesRx1 takes the same
     * request.
     */
    Single<UserPreferencesResponse> getUserPreferences(UserPreferenceRequest userPreferenceRequest);

    Single<UserInfo> getUserDetails();

    Single<Boolean> updateUserSettingInDB(UserInfo userInfoDomain);

    Single<Boolean> isUserAuthenticated();

    Observable<UserInfo> getUserDetailsRx1();

    Observable<Boolean> updateUserSettingInDBRx1(UserInfo userInfoDomain);

    Observable<UserPreferencesResponse> getUserPreferencesRx1(UserPreferenceRequest userPreferenceRequest);

    /**
     * Takes the preferences object itself, while updateUserSettingInDB and its Rx1 form expect
     * UserInfo.
     */
    Observable<Boolean> setUserPreferences(UserPreferences userPreferencesDomain);

    Observable<UserInfo> getUserSetting();

    Observable<Boolean> acceptTnC();

    Observable<Boolean> isTnCAccepted();

    Observable<Boolean> isRememberMeChecked();

    /**
     * Takes credentials as two plain strings rather than a request object.
     */
    Observable<UserInfoResponse> getUserInfo(String userId, String password);

    Observable<Boolean> unregisterFcm();


}
