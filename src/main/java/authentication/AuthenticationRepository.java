/*
 * Wraps the account endpoints, fills in the signed-in user's name and password from
 * CallHistoryStore, and keeps the device state in step with each answer: sign-out clears the
 * stored user, and a successful password change stores the new password. The credentials left by
 * an upgrade come from AppPrefs, and the push token comes from Firebase. Login uses RxJava 2 with
 * a shared scheduler transformer; the other methods use RxJava 1, subscribing on io and delivering
 * on the main thread.
 */
package authentication;

import com.evdaro.trs.SprintIPRelayApplication;
import com.evdaro.trs.core.authentication.IAuthenticationRepository;
import com.evdaro.trs.core.authentication.changepaassword.entities.ChangePasswordResponse;
import com.evdaro.trs.core.authentication.credentialrecovery.entities.CredentialRecoveryRequest;
import com.evdaro.trs.core.authentication.credentialrecovery.entities.CredentialRecoveryResponse;
import com.evdaro.trs.core.authentication.credentialrecovery.entities.GetSecurityQuestionResponse;
import com.evdaro.trs.core.authentication.credentialrecovery.entities.ResetPasswordResponse;
import com.evdaro.trs.core.authentication.login.entities.LoginRequest;
import com.evdaro.trs.core.authentication.login.entities.LoginResponse;
import com.evdaro.trs.core.authentication.logout.entities.LogoutResponse;
import com.google.firebase.messaging.FirebaseMessaging;

import api.ApiClientBase;
import app.incomingcall.AppPrefs;
import app.incomingcall.RxSchedulers;
import data.history.CallHistoryStore;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Single;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import userinfo.UserInfo;

/**
 * The account on the relay server, with the signed-in user's credentials from CallHistoryStore.
 * Network and store work runs on the io scheduler; results are delivered on the main thread.
 */
public class AuthenticationRepository implements IAuthenticationRepository {

    /**
     * A fixed vin for calls that take none from a request; login and user-name recovery send the
     * request's own.
     */
    private static final String VIN = "ANDROID-APP-PROD-2017";

    /**
     * One API proxy per repository, created along with it.
     */
    private final AuthenticationApi api = new ApiClientBase().create(AuthenticationApi.class);

    @Override
    public Single<LoginResponse> performLogin(LoginRequest request) {
        // Scheduling comes from RxSchedulers.singleSchedulers rather than the explicit io and
        // main-thread pair used below.
        return api.login(request.getUserName(), request.getPassword(), request.getVin(),
                request.getNotificationID(), request.getNotificationType(), request.getAppVersion(),
                request.getPhoneNumber())
                .compose(RxSchedulers.singleSchedulers());
    }

    /**
     * The stored user is signed out on the device whatever the server answers, before the answer
     * reaches the screen.
     */
    @Override
    public Observable<LogoutResponse> performSignOut() {
        // Deferred so the stored user is read at subscription time, on the io thread, not when the
        // Observable is built.
        return Observable.defer(() -> {
            UserInfo user = CallHistoryStore.getInstance().getUserInfo();
            // The credentials come from the store, not from the caller.
            return api.logout(user.getUsername(), user.getPassword(), VIN);
        }).doOnNext(response -> CallHistoryStore.getInstance().resetPreferences())
                .doOnError(error -> CallHistoryStore.getInstance().resetPreferences())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A changed password is stored, so the next calls sign in with it.
     */
    @Override
    public Observable<ChangePasswordResponse> changePassword(String oldPassword, String newPassword) {
        // Deferred for the same reason: the username is read on the io thread at subscription.
        return Observable.defer(() -> api.changePassword(
                CallHistoryStore.getInstance().getUserInfo().getUsername(), oldPassword, newPassword, VIN))
                .doOnNext(response -> {
                    // Only a status object with code 200 counts as success; a missing status or
                    // any other code leaves the stored password unchanged.
                    if (response.getStatus() != null && response.getStatus().getCode() == 200) {
                        CallHistoryStore.getInstance().updatePassword(newPassword);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<GetSecurityQuestionResponse> getSecurityQuestion(String userName) {
        // Passed through with scheduling only; no stored state is read or changed.
        return api.getSecurityQuestion(userName, VIN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<CredentialRecoveryResponse> recoverUserName(CredentialRecoveryRequest request) {
        return api.recoverUserName(request.getVin(), request.getEmailId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ResetPasswordResponse> resetPassword(String userName, String securityAnswer, String newPassword) {
        // The new password is not stored here, unlike in changePassword.
        return api.resetPassword(userName, securityAnswer, newPassword, VIN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The credentials an app upgrade left for signing in again, or null.
     */
    @Override
    public Observable<UserInfo> checkForLoginOnAppUpgrade() {
        // fromCallable defers the preferences read to subscription, on the io thread.
        return Observable.fromCallable(() -> AppPrefs.getLoginCredentials(SprintIPRelayApplication.getAppContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Boolean> clearOldLoginDatOnAppUpgrade() {
        // Saves the upgrade login as off, with no user or password; subscribers receive the
        // Boolean this returns.
        return Observable.fromCallable(() -> AppPrefs.saveLoginAfterUpgrade(false, null, null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The stored user, whose credentials remain after sign-out when remember me is set.
     */
    @Override
    public Observable<UserInfo> getLoginCredentials() {
        return Observable.fromCallable(() -> CallHistoryStore.getInstance().getUserInfo())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The push token the login sends, once it is known.
     */
    @Override
    public Flowable<String> getNotificationRegistrationId() {
        // Cold: each subscription asks Firebase for the token again, then emits it once and
        // completes, or fails with Firebase's error.
        return Flowable.create(emitter -> FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(token -> {
                    emitter.onNext(token);
                    emitter.onComplete();
                })
                .addOnFailureListener(emitter::onError), BackpressureStrategy.LATEST);
    }
}
