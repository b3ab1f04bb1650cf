/*
 * Thin pass-through from callers to the authentication repository for account recovery: fetching
 * the security question, recovering the username and resetting the password. Every method returns
 * the repository's Observable unchanged, so threading, errors and subscription are up to the
 * caller and the repository.
 */
package com.evdaro.trs.core.authentication.credentialrecovery.interactors;

import com.evdaro.trs.SprintIPRelayApplication;
import com.evdaro.trs.core.authentication.IAuthenticationRepository;
import com.evdaro.trs.core.authentication.credentialrecovery.entities.CredentialRecoveryRequest;
import com.evdaro.trs.core.authentication.credentialrecovery.entities.CredentialRecoveryResponse;
import com.evdaro.trs.core.authentication.credentialrecovery.entities.GetSecurityQuestionResponse;
import com.evdaro.trs.core.authentication.credentialrecovery.entities.ResetPasswordResponse;

import rx.Observable;

public class CredentialRecoveryInteractor {
    private IAuthenticationRepository mAuthenticationRepository;

    /**
     * Takes the Application's shared repository once at construction; the getter creates that
     * repository on the first call.
     */
    public CredentialRecoveryInteractor() {
        mAuthenticationRepository = SprintIPRelayApplication.getAuthenticationRepository();
    }

    public Observable<GetSecurityQuestionResponse> getSecurityQuestion(String emailId) {
        return mAuthenticationRepository.getSecurityQuestion(emailId);
    }

    public Observable<CredentialRecoveryResponse> recoverUserName(CredentialRecoveryRequest credentialRecoveryRequest) {
        return mAuthenticationRepository.recoverUserName(credentialRecoveryRequest);
    }

    public Observable<ResetPasswordResponse> resetPassword(String emailId, String securityAnswer, String newPassword) {
        return mAuthenticationRepository.resetPassword(emailId, securityAnswer, newPassword);
    }

    //Used by client to verify the security answer
    public Observable<ResetPasswordResponse> sendSecurityAnswer(String emailId, String securityAnswer) {
        // Passes the email id where the repository takes a user name, with a null new password, so
        // the repository decides what a check with no new password does.
        return mAuthenticationRepository.resetPassword(emailId, securityAnswer, null);
    }
}
