/*
 * Loads and saves a user's relay preference through the remote relay service. When subscribed,
 * both public methods read the stored user info from CallHistoryStore, turn it into a request
 * holding user name, password and vin, and call the service with it. The work runs on the io
 * scheduler, and results come back on the Android main thread. updateRelayPreferences also reduces
 * the service response to a Boolean success flag.
 */
package app.relay;

import com.evdaro.trs.core.relaypreference.IRelayPreferenceProviderRepository;
import com.evdaro.trs.core.relaypreference.entities.RelayPreferenceResponse;
import com.evdaro.trs.core.userinfodata.entities.UserPreferenceRequest;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import userinfo.UserInfo;

import data.history.CallHistoryStore;

public class RelayPreferenceRepository implements IRelayPreferenceProviderRepository {

    /**
     * Each service call asks this holder for the service again through getRelayService.
     */
    private RelayServiceHolder service = new RelayServiceHolder();

    /**
     * Emits the service response as it is, with no status check, unlike updateRelayPreferences.
     */
    @Override
    public Observable getRelayPreferences() {
        // defer puts off reading the user info until subscription, so each subscription sees the
        // store's current value and the read happens on the io scheduler.
        return Observable.defer(() -> {
            return loadUserInfo();
        })
                .map(UserInfo::toRequest)
                .flatMap((UserPreferenceRequest request) -> {
                    return fetchPreferences(request);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable updateRelayPreferences(boolean preferenceConfiguration) {
        return Observable.defer(() -> {
            return loadUserInfo();
        })
                .map(UserInfo::toRequest)
                .flatMap((UserPreferenceRequest request) -> {
                    return sendPreferences(preferenceConfiguration, request);
                })
                .flatMap((RelayPreferenceResponse response) -> {
                    return checkResponse(response);
                })
                .doOnError((Throwable error) -> {
                    logError(error);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<Boolean> checkResponse(RelayPreferenceResponse response) {
        // A null response gives false. Otherwise the result is true only for status code exactly
        // 200, so 201 or 204 also count as failure.
        if (response != null) {
            response.logResponse();
            // The status code is read right away, before the returned Observable is subscribed.
            int statusCode = response.getStatus().getCode();
            return Observable.fromCallable(() -> {
                return isSuccessStatus(statusCode);
            });


        }

        return Observable.fromCallable(() -> {
            return failureFlag();
        });

    }

    private static Boolean failureFlag() {
        return false;
    }

    private static Boolean isSuccessStatus(int statusCode) {
        return statusCode == 200;
    }

    private static void logError(Throwable error) {
        Observable.fromCallable(() -> {
            return noopFlag();
        });
    }

    private static Boolean noopFlag() {
        return false;
    }

    /**
     * The preference flag goes through unchanged as the enabled argument of the service call.
     */
    private Observable<RelayPreferenceResponse> sendPreferences(boolean preferenceConfiguration, UserPreferenceRequest request) {
        return service.getRelayService().updatePreferences(request.getUserName(), request.getPassword(), request.getVin(),
                preferenceConfiguration);
    }

    private static Observable<UserInfo> loadUserInfo() {
        // Observable.just takes a value that has already been read, so the store is read when this
        // method runs; the callers call it inside defer to put that off until subscription.
        return Observable.just(CallHistoryStore.getInstance().getUserInfo());
    }

    private Observable<RelayPreferenceResponse> fetchPreferences(UserPreferenceRequest request) {
        return service
                .getRelayService()
                .fetchPreferences(request.getUserName(), request.getPassword(), request.getVin());

    }


}
