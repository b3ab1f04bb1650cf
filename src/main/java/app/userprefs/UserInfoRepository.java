/*
 * Gives callers user settings and login state, reading them from the CallHistoryStore singleton
 * and from remote preference endpoints reached through two Retrofit interfaces. Most operations
 * come in two forms: an RxJava 2 Single that uses RxSchedulers.singleSchedulers, and an RxJava 1
 * Observable that subscribes on the io scheduler and delivers on the Android main thread. The
 * RxJava 1 preference fetch and the preference update both write their results back to the local
 * store through updateUserSettingInDBRx1. The class can also delete the Firebase messaging token.
 */
package app.userprefs;

import app.incomingcall.AppLogger;
import app.incomingcall.RxSchedulers;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.evdaro.trs.core.userinfodata.IUserInfoProviderRepository;
import com.evdaro.trs.core.userinfodata.entities.UserPreferenceRequest;
import com.evdaro.trs.core.userinfodata.entities.UserPreferencesResponse;

import data.history.CallHistoryStore;

import java.net.HttpURLConnection;
import java.util.concurrent.Callable;

import io.reactivex.Single;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import api.ApiClientBase;
import userinfo.UserInfo;

import preferences.UserPreferences;

public class UserInfoRepository implements IUserInfoProviderRepository {

    private static AppLogger LOG = AppLogger.forClass(UserInfoRepository.class);

    /**
     * Both clients come from separate ApiClientBase instances; one returns RxJava 1 Observables
     * and the other returns RxJava 2 Singles for the getprefs call.
     */
    private UserPrefsApi userPrefsApi;
    private UserPrefsSingleApi userPrefsSingleApi;

    public UserInfoRepository() {
        userPrefsApi = new ApiClientBase().create(UserPrefsApi.class);
        userPrefsSingleApi = new ApiClientBase().create(UserPrefsSingleApi.class);
    }

    @Override
    public Single getUserDetails() {
        // fromCallable delays the store read until subscription, so it runs on the scheduler that
        // singleSchedulers picks rather than on the caller's thread.
        Callable<UserInfo> callable = () -> getUserDetailsValue();
        return Single.fromCallable(
            callable).compose(RxSchedulers.singleSchedulers()
        );
    }

    private static UserInfo getUserDetailsValue() {
        return CallHistoryStore.getInstance().getUserInfo();
    }

    @Override
    public Single getUserPreferences(UserPreferenceRequest request) {
        // Unlike getUserPreferencesRx1, this version does not save the received preferences
        // locally.
        return userPrefsSingleApi.getPreferences(
            request.getUserName(), request.getPassword(), request.getVin()
        ).compose(RxSchedulers.singleSchedulers());
    }

    @Override
    public Observable getUserSetting() {
        // Observable.just reads the store at once on the calling thread; subscribeOn only moves
        // the emission, not this read.
        return Observable.just(CallHistoryStore.getInstance().getUserInfo())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single isUserAuthenticated() {
        Callable<Boolean> callable = () -> getAuthenticated();
        return Single.fromCallable(callable).compose(RxSchedulers.singleSchedulers());
    }

    @Override
    public Single updateUserSettingInDB(UserInfo userInfo) {
        return Single.fromCallable(
            () -> saveSettingValue(
                userInfo
            )
        ).compose(
            RxSchedulers.singleSchedulers()
        );
    }

    /* -- RxJava 1 Methods -- */

    @Override
    public Observable acceptTnC() {
        return Observable.fromCallable(() -> getTnCAccepted())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    private static Boolean getTnCAccepted() {
        return CallHistoryStore.getInstance().setDisclaimerAccepted();
    }

    @Override
    public Observable getUserDetailsRx1() {
        Callable<UserInfo> callable = () -> getUserDetailsValue();
        return Observable.fromCallable(callable)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable getUserInfo(String userId, String password) {
        // A fixed literal fills the vin field of this request, followed by the user id and the
        // password.
        return userPrefsApi
            .getUserInfo("ANDROID-APP-PROD-2017", userId, password)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable getUserPreferencesRx1(UserPreferenceRequest request) {
        // doOnNext runs the local save on the io thread before the response reaches the
        // main-thread subscriber.
        return userPrefsApi.getPreferences(
            request.getUserName(), request.getPassword(), request.getVin()
        ).doOnNext(this::onPreferencesReceived)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Stores the received display preferences locally when the response succeeded.
     */
    private void onPreferencesReceived(UserPreferencesResponse response) {
        if (response != null) {
            response.logResponse();
            // Only a status code of 200 stores anything; a null response or any other code leaves
            // the local settings unchanged.
            if (response.getStatus().getCode() == HttpURLConnection.HTTP_OK) {
                final boolean deafBlind = response.getResponse().isDeafBlind();
                final UserPreferences displayPreferences = response.getResponse()
                    .getDisplayPreferences();
                LOG.debug("onUserPreferenceReceived received settings : " + displayPreferences);
                if (displayPreferences != null) {
                    // The deafBlind flag sits outside the display preferences in the response, so
                    // it is copied in before toUserInfo to keep it in the saved settings.
                    displayPreferences.setDeafBlind(deafBlind);
                    // The save is fired and forgotten; its Boolean result and any error are not
                    // observed here.
                    updateUserSettingInDBRx1(displayPreferences.toUserInfo()).subscribe();
                }
            }
        }
    }

    @Override
    public Observable isRememberMeChecked() {
        return Observable.just(CallHistoryStore.getInstance().isRememberMe())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable isTnCAccepted() {
        return Observable.just(CallHistoryStore.getInstance().isDisclaimerAccepted())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    private static Boolean getAuthenticated() {
        return CallHistoryStore.getInstance().isLoggedIn();
    }

    /**
     * Because setUserPreferences wraps this in defer, the stored user info is read at each
     * subscription, not when the chain is built.
     */
    private static Observable<UserInfo> currentSettingObservable() {
        return Observable.just(
            CallHistoryStore.getInstance().getUserInfo()
        );
    }

    /**
     * The deafBlind flag travels as its own form field, while the display settings go as one JSON
     * string.
     */
    private Observable<UserPreferencesResponse> requestSetPreferences(
        UserPreferences preferences, JSONObject displayObj, UserPreferenceRequest request
    ) {
        return userPrefsApi.setPreferences(
            request.getUserName(),
            request.getPassword(),
            request.getVin(),
            preferences.isDeafBlind(),
            displayObj.toString()
        );
    }

    /**
     * There are three outcomes: status 200 returns the local save's own result; any other status
     * starts a save and emits false; a null response emits false without saving.
     */
    private Observable handlePreferencesResponse(UserPreferencesResponse response, UserPreferences u) {
        if (response != null) {
            if (response.getStatus().getCode() == HttpURLConnection.HTTP_OK) {
                return updateUserSettingInDBRx1(u.toUserInfo());
            }
            updateUserSettingInDBRx1(u.toUserInfo()).subscribe();
        }
        return Observable.fromCallable(() -> falseValue());
    }

    private static Boolean falseValue() {
        return false;
    }

    /**
     * Sends the preferences to the server and stores them locally, on failure as well.
     */
    @Override
    public Observable setUserPreferences(UserPreferences preferences) {

        // The JSON keys here are the field names the setprefs display payload is built from.
        final JSONObject displayObj = new JSONObject();
        try {
            displayObj.put("language", preferences.getLanguageCode());
            displayObj.put("conversationContrast", preferences.getBubbleThemeIndex());
            displayObj.put("useBraille", preferences.isBrailleEnabled());
            displayObj.put("useStandardBrailleTextSpeed", preferences.isStandardSpeed());
        } catch (JSONException e) {
            // After a failure, the request is still sent with whichever keys were added before the
            // exception.
            LOG.error("setUserPreferences() Exception ", e);
        }

        // toRequest turns the stored user info into the credentials and vin that
        // requestSetPreferences needs. On an error, doOnError saves the preferences locally, and
        // the error still reaches the subscriber.
        return Observable.defer(() -> currentSettingObservable())
            .map(UserInfo::toRequest)
            .flatMap(request -> requestSetPreferences(preferences, displayObj, request))
            .flatMap(response -> handleSetResponse(preferences, response))
            .doOnError(e -> onSetPreferencesError(preferences, e))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Narrows the raw Observable from handlePreferencesResponse to Observable<Boolean> for the
     * flatMap chain.
     */
    private Observable<Boolean> handleSetResponse(UserPreferences u, UserPreferencesResponse response) {
        return handlePreferencesResponse(response, u);
    }

    /**
     * The throwable is ignored; only the local save is started.
     */
    private void onSetPreferencesError(UserPreferences u, Throwable e) {
        updateUserSettingInDBRx1(u.toUserInfo()).subscribe();
    }

    @Override
    public Observable updateUserSettingInDBRx1(UserInfo userInfo) {
        // saveSettingValue is also what updateUserSettingInDB uses, so both Rx versions write to
        // the store the same way.
        Callable<Boolean> callable = () -> saveSettingValue(userInfo);
        return Observable.fromCallable(callable)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    private static Boolean saveSettingValue(UserInfo userInfo) {
        return CallHistoryStore.getInstance().savePreferences(userInfo);
    }

    @Override
    public Observable unregisterFcm() {
        return Observable.fromCallable(() -> deleteFcmToken())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns true as soon as deletion is requested, without waiting for the task; its outcome is
     * only logged by onFcmTokenDeleted.
     */
    private static Boolean deleteFcmToken() {
        final FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();

        firebaseMessaging.deleteToken().addOnCompleteListener(task -> onFcmTokenDeleted(task));

        return true;
    }

    private static void onFcmTokenDeleted(Task<Void> task) {
        if (task.isSuccessful()) {
            LOG.debug("unregisterFcm deleteToken() success.");
        } else {
            LOG.warn("unregisterFcm deleteToken() failed.");
        }
    }
}
