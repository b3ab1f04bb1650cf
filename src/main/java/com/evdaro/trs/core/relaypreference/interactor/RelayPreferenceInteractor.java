/*
 * Forwards relay-preference reads and updates to the repository the application supplies at
 * construction, returning its RxJava 1 streams unchanged.
 */
package com.evdaro.trs.core.relaypreference.interactor;

import com.evdaro.trs.SprintIPRelayApplication;
import com.evdaro.trs.core.relaypreference.IRelayPreferenceProviderRepository;
import com.evdaro.trs.core.relaypreference.entities.RelayPreferenceResponse;

import rx.Observable;

public class RelayPreferenceInteractor {

    /**
     * Set once in the constructor and never reassigned in this class.
     */
    private IRelayPreferenceProviderRepository mRelayPreferenceProviderRepository;

    public RelayPreferenceInteractor() {
        mRelayPreferenceProviderRepository = SprintIPRelayApplication.getRelayPreferenceProviderRepository();

    }

    public Observable<RelayPreferenceResponse> getRelayPreferences() {

        return mRelayPreferenceProviderRepository.getRelayPreferences();

    }

    /**
     * Only the useHumanWare flag is sent; the Boolean emitted is whatever the repository reports.
     */
    public Observable<Boolean> updateRelayPreferences(boolean useHumanWare) {

        return mRelayPreferenceProviderRepository.updateRelayPreferences(useHumanWare);

    }
}
