package com.evdaro.trs.core.userinfodata;

import com.evdaro.trs.core.userinfodata.entities.UserInfoResponse;
import com.evdaro.trs.core.userinfodata.entities.UserPreferenceRequest;
import com.evdaro.trs.core.userinfodata.entities.UserPreferencesResponse;

import h3.v_2;

import rx.Observable;

import userinfo.UserInfo;

import preferences.UserPreferences;

/**
 * Several reads and writes come in two forms, one returning v_2 and a matching Rx1 form returning
 * Observable, for example getUserDetails and getUserDetailsRx1.
 */
public interface IUserInfoProviderRepository {


    v_2<UserPreferencesResponse> getUserPreferences(UserPreferenceRequest userPreferenceRequest);

    v_2<UserInfo> getUserDetails();

    /**
     * This and updateUserSettingInDBRx1 take the same argument and differ only in return type.
     */
    v_2<Boolean> updateUserSettingInDB(UserInfo userInfoDomain);

    v_2<Boolean> isUserAuthenticated();

    Observable<UserInfo> getUserDetailsRx1();

    Observable<Boolean> updateUserSettingInDBRx1(UserInfo userInfoDomain);

    Observable<UserPreferencesResponse> getUserPreferencesRx1(UserPreferenceRequest userPreferenceRequest);

    Observable<Boolean> setUserPreferences(UserPreferences userPreferencesDomain);

    Observable<UserInfo> getUserSetting();

    Observable<Boolean> acceptTnC();

    Observable<Boolean> isTnCAccepted();

    Observable<Boolean> isRememberMeChecked();

    Observable<UserInfoResponse> getUserInfo(String vin, String phoneNumber);

    Observable<Boolean> unregisterFcm();


}
