/*
 * Delegates the authentication check and the terms-and-conditions read and accept calls to the
 * user-info repository, returning its streams unchanged.
 */
package com.evdaro.trs.core.termsandcondition.interactors;

import com.evdaro.trs.SprintIPRelayApplication;
import com.evdaro.trs.core.userinfodata.IUserInfoProviderRepository;

import io.reactivex.Single;

import rx.Observable;

public class TermsConditionInteractor {


    /**
     * Looked up from the application as each instance is created, through a field initializer
     * rather than a constructor.
     */
    private final IUserInfoProviderRepository userInfoProviderRepository =
            SprintIPRelayApplication.getUserInfoProviderRepository();

    /**
     * Returns Single rather than an rx Observable, unlike the two methods below.
     */
    public Single<Boolean> isUserAuthenticated(){
       return userInfoProviderRepository.isUserAuthenticated();
    }

    public Observable<Boolean> acceptTnC(){
       return userInfoProviderRepository.acceptTnC();
    }

    public Observable<Boolean> isTnCAccepted(){
       return userInfoProviderRepository.isTnCAccepted();
    }
}
