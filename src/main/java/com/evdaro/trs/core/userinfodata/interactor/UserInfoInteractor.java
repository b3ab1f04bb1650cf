/*
 * Passes each user-info request straight to one repository and returns that repository's Single or
 * Observable unchanged, adding no logic of its own. The repository is fetched once from the
 * application class when the interactor is built. The first four methods return RxJava 2 Singles
 * and the last three return RxJava 1 Observables, so each subscriber must use the library that
 * matches the method it calls.
 */
package com.evdaro.trs.core.userinfodata.interactor;

import com.evdaro.trs.SprintIPRelayApplication;
import com.evdaro.trs.core.userinfodata.IUserInfoProviderRepository;
import com.evdaro.trs.core.userinfodata.entities.UserInfoResponse;
import com.evdaro.trs.core.userinfodata.entities.UserPreferenceRequest;
import com.evdaro.trs.core.userinfodata.entities.UserPreferencesResponse;

import io.reactivex.Single;

import rx.Observable;

import userinfo.UserInfo;

public class UserInfoInteractor {

    private IUserInfoProviderRepository userInfoProviderRepository;

    /**
     * The repository is looked up only here, and the field is never reassigned, so an existing
     * interactor keeps the repository the application returned when it was built.
     */
    public UserInfoInteractor() {
        userInfoProviderRepository = SprintIPRelayApplication.getUserInfoProviderRepository();
    }

    public Single<UserInfo> getUserDetails() {
        return userInfoProviderRepository.getUserDetails();
    }

    public Single<UserPreferencesResponse> getUserPreference(UserPreferenceRequest request) {
        return userInfoProviderRepository.getUserPreferences(request);
    }

    public Single<Boolean> isUserAuthenticated() {
        return userInfoProviderRepository.isUserAuthenticated();
    }

    public Single<Boolean> updateUserSettingInDB(UserInfo userInfo) {
        return userInfoProviderRepository.updateUserSettingInDB(userInfo);
    }


    /**
     * Returns an RxJava 1 Observable rather than the RxJava 2 Single that getUserDetails returns;
     * both just call the repository method of the same name.
     */
    public Observable<UserInfo> getUserDetailsRx1() {
        return userInfoProviderRepository.getUserDetailsRx1();
    }

    /**
     * The username and password go to the repository exactly as given; nothing here checks them
     * for null or empty values.
     */
    public Observable<UserInfoResponse> getUserInfo(String userName,
                                                   String password) {
        return userInfoProviderRepository.getUserInfo(userName, password);
    }

    public Observable<Boolean> unregisterFcm() {
        return userInfoProviderRepository.unregisterFcm();
    }

}
