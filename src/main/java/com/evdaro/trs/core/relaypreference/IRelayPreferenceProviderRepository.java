/*
 * Declares the repository contract for reading relay preferences and writing the single
 * useHumanWare flag, both as RxJava 1 Observables.
 */
package com.evdaro.trs.core.relaypreference;

import com.evdaro.trs.core.relaypreference.entities.RelayPreferenceResponse;

import rx.Observable;

public interface IRelayPreferenceProviderRepository {
    Observable<RelayPreferenceResponse> getRelayPreferences();

    Observable<Boolean> updateRelayPreferences(boolean useHumanWare);
}
