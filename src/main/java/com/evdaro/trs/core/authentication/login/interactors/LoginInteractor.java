/*
 * Signs a user in through the authentication repository held in a field. login turns the
 * repository's Single into an Observable and handles each response it emits. On every response it
 * stores the remember-me flag. On status 200 or 201 it also builds a UserInfo from the response
 * and the request, saves it in the CallHistoryStore singleton and starts a user-preference
 * request. validateApp makes the same repository login call without any of these side effects, and
 * the remaining methods hand back repository streams unchanged.
 */
package com.evdaro.trs.core.authentication.login.interactors;

import com.evdaro.trs.SprintIPRelayApplication;
import com.evdaro.trs.core.authentication.IAuthenticationRepository;
import com.evdaro.trs.core.authentication.login.entities.LoginRequest;
import com.evdaro.trs.core.authentication.login.entities.LoginResponse;
import com.evdaro.trs.core.userinfodata.entities.UserPreferenceRequest;

import data.history.CallHistoryStore;

import io.reactivex.Flowable;
import io.reactivex.Single;

import rx.Observable;

import userinfo.UserInfo;

public class LoginInteractor {

    /**
     * Read from the application class when each instance is created, so that repository must
     * already exist before a LoginInteractor is constructed.
     */
    private IAuthenticationRepository mAuthenticationRepository =
            SprintIPRelayApplication.getAuthenticationRepository();

    /**
     * Stored credentials are cleared first only when the store reports no logged-in session. The
     * new preferences are saved in both cases.
     */
    private void saveUserInformationToDatabase(final UserInfo userInfo) {
        boolean isLoggedIn = CallHistoryStore.getInstance().isLoggedIn();
        if(!isLoggedIn) {
            CallHistoryStore.getInstance().clearCredentials();
        }
        CallHistoryStore.getInstance().savePreferences(userInfo);
    }

    public Flowable<String> getNotificationRegistrationId() {
        return mAuthenticationRepository.getNotificationRegistrationId();
    }

    public io.reactivex.Observable login(final LoginRequest loginRequest,
                                                final boolean rememberMeFlag) {
        // The handler runs only when the stream emits, so a caller that never subscribes causes no
        // storing.
        return mAuthenticationRepository.performLogin(loginRequest).toObservable()
                .doOnNext(loginResponse -> {
                    onLoginResponse(loginRequest, loginResponse, rememberMeFlag);
                });
    }

    public Single<LoginResponse> validateApp(LoginRequest loginRequest) {
        return mAuthenticationRepository.performLogin(loginRequest);
    }

    private void onLoginResponse(final LoginRequest loginRequest,
                                 final LoginResponse loginResponse,
                                 final boolean rememberMeFlag) {

        loginResponse.logResponse();

        // Stored before the status is examined, so the flag is recorded even for a rejected login.
        CallHistoryStore.getInstance().setRememberMe(rememberMeFlag);

        LoginResponse.ResponseStatus responseStatus = loginResponse.getStatus();
        // Only codes 200 and 201 lead to storing; any other code leaves saved user data as it was.
        switch (responseStatus.getCode()) {
            case 200:
            case 201:
                // Example: first name "X" and last name "Y" give "X Y". A null part appears as the
                // text null, because Java string concatenation renders null that way.
                String name = loginResponse.getResponse().getFirstName() + " "
                                + loginResponse.getResponse().getLastName();

                UserInfo userInfo =new UserInfo();
                userInfo.setDisplayName(name);
                userInfo.setPhoneNumber(loginResponse.getResponse().getPhoneNumber());
                // The user name and password come from the request, not the response, so the
                // stored values are the ones that were submitted.
                userInfo.setUserName(loginRequest.getUserName());
                userInfo.setPassword(loginRequest.getPassword());

                saveUserInformationToDatabase(userInfo);

                UserPreferenceRequest useUserPreferenceRequest =
                        new UserPreferenceRequest(loginRequest.getUserName(), loginRequest.getPassword(),
                                "ANDROID-APP-PROD-2017");

                // Subscribed separately with empty handlers, so the login stream neither waits for
                // this request nor reports its result or error.
                SprintIPRelayApplication.getUserInfoProviderRepository().getUserPreferencesRx1(useUserPreferenceRequest)
                        .subscribe(userPreferenceResponse -> {
                                }, throwable -> {
                                });

                break;

        }
    }

    public Observable<UserInfo> checkForLoginOnAppUpgrade() {
        return mAuthenticationRepository.checkForLoginOnAppUpgrade();
    }

    public Observable<Boolean> checkRememberMe() {
        return SprintIPRelayApplication.getUserInfoProviderRepository().isRememberMeChecked();
    }

    public Observable<Boolean> clearOldLoginDatOnAppUpgrade() {
        return mAuthenticationRepository.clearOldLoginDatOnAppUpgrade();
    }

    public Observable<UserInfo> getLoginCredentials() {
        return mAuthenticationRepository.getLoginCredentials();
    }
}
