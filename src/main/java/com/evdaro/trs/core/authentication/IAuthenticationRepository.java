/*
 * Contract for authentication: login, sign-out, password change, security-question and username
 * recovery, password reset, stored-login handling, and the notification registration id. The
 * results mix RxJava 2 Single and Flowable with RxJava 1 Observable, so a caller combining them
 * needs both libraries or an adapter between them.
 */
package com.evdaro.trs.core.authentication;

import com.evdaro.trs.core.authentication.changepaassword.entities.ChangePasswordResponse;
import com.evdaro.trs.core.authentication.credentialrecovery.entities.CredentialRecoveryRequest;
import com.evdaro.trs.core.authentication.credentialrecovery.entities.CredentialRecoveryResponse;
import com.evdaro.trs.core.authentication.credentialrecovery.entities.GetSecurityQuestionResponse;
import com.evdaro.trs.core.authentication.credentialrecovery.entities.ResetPasswordResponse;
import com.evdaro.trs.core.authentication.login.entities.LoginRequest;
import com.evdaro.trs.core.authentication.login.entities.LoginResponse;
import com.evdaro.trs.core.authentication.logout.entities.LogoutResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

import rx.Observable;

import userinfo.UserInfo;

public interface IAuthenticationRepository {
   /**
    * Unlike the other calls, login hands its Single straight back instead of wrapping it in
    * an Observable.
    */
   Single<LoginResponse> performLogin(LoginRequest loginRequest);

    Observable<LogoutResponse> performSignOut();

    Observable<ChangePasswordResponse> changePassword(String oldPassword, String newPassword);

    Observable<GetSecurityQuestionResponse> getSecurityQuestion(String userName);

    Observable<CredentialRecoveryResponse> recoverUserName(CredentialRecoveryRequest credentialRecoveryRequest);

    /**
     * CredentialRecoveryInteractor calls this with a null newPassword to verify only the security
     * answer, so implementations receive that case.
     */
    Observable<ResetPasswordResponse> resetPassword(String userName, String securityAnswer, String newPassword);


    // Handling of stored login data across app upgrades.
    Observable<UserInfo> checkForLoginOnAppUpgrade();

    Observable<Boolean> clearOldLoginDatOnAppUpgrade();

    /**
     * Returns a UserInfo stream, not the LoginCredentials entity.
     */
    Observable<UserInfo> getLoginCredentials();

    Flowable<String> getNotificationRegistrationId();
}
