/*
 * Gives registration screens one entry point to the registration repository. Each method but the
 * last passes its arguments unchanged to one repository call and hands back the rx Observable that
 * call returns, adding no threading, caching or error handling of its own. The repository is
 * fetched once, when the object is built. resetRegistration instead goes straight to AppPrefs and
 * returns its Boolean at once, outside any Observable.
 */
package com.evdaro.trs.core.userregistration.interactor;

import android.content.Context;

import app.address2.AddressForm;

import app.incomingcall.AppPrefs;

import com.evdaro.trs.SprintIPRelayApplication;
import com.evdaro.trs.core.userregistration.IUserRegistrationRepository;
import com.evdaro.trs.core.userregistration.entities.EmailAvailableResponse;
import com.evdaro.trs.core.userregistration.entities.EmailResendCodeResponse;
import com.evdaro.trs.core.userregistration.entities.EmailVerificationResponse;
import com.evdaro.trs.core.userregistration.entities.FormattedAddressRequest;
import com.evdaro.trs.core.userregistration.entities.FormattedAddressResponse;
import com.evdaro.trs.core.userregistration.entities.GetPhoneNumberResponse;
import com.evdaro.trs.core.userregistration.entities.RegisterUserRequest;
import com.evdaro.trs.core.userregistration.entities.RegisterUserResponse;
import com.evdaro.trs.core.userregistration.entities.SecurityQuestionsResponse;
import com.evdaro.trs.core.userregistration.entities.StateListResponse;
import com.evdaro.trs.core.userregistration.entities.UpdateAddressRequest;
import com.evdaro.trs.core.userregistration.entities.UpdateAddressResponse;
import com.evdaro.trs.core.userregistration.entities.UserNameResponse;
import com.evdaro.trs.core.userregistration.entities.VerifyUserFraudScoreResponse;

import com.evdaro.trs.core.authentication.login.entities.LoginCredentials;

import rx.Observable;

public class UserRegistrationInteractor {

    /**
     * Final, so an interactor keeps the repository the application held when it was built and
     * never sees a later one.
     */
    private final IUserRegistrationRepository mUserRegistrationRepository;

    /**
     * Reads the application's static repository, so build the interactor only once that is in
     * place; if the getter returned null, the first call of any repository-backed method would
     * throw NullPointerException.
     */
    public UserRegistrationInteractor() {
        mUserRegistrationRepository = SprintIPRelayApplication.getUserRegistrationRepository();
    }

    public Observable<Boolean> setUserCredentials(Context context, LoginCredentials credentials) {
        return mUserRegistrationRepository.setUserCredentials(context, credentials);
    }

    public Observable<UpdateAddressResponse> updateUserAddress(UpdateAddressRequest updateAddressRequest) {
        return mUserRegistrationRepository.updateUserAddress(updateAddressRequest);
    }

    public Observable<Boolean> isUserVerified(Context context) {
        return mUserRegistrationRepository.isUserVerified(context);
    }

    public Observable<String> getUserDOB(Context context) {
        return mUserRegistrationRepository.getUserDOB(context);
    }

    public Observable<String> getUserNPANumber(Context context) {
        return mUserRegistrationRepository.getUserNPANumber(context);
    }

    public Observable<AddressForm> getUserAddress(Context context) {
        return mUserRegistrationRepository.getUserAddress(context);
    }

    public Observable<Boolean> setUserNPANumber(Context context, String npaNumber) {
        return mUserRegistrationRepository.setUserNPANumber(context, npaNumber);
    }

    /**
     * Wraps a repository call with a different name, checkUserRegistrationFlow; progress written
     * through setRegistrationProgress is read back here.
     */
    public Observable<Integer> checkRegistrationProgress(Context context) {
        return mUserRegistrationRepository.checkUserRegistrationFlow(context);
    }

    /**
     * status is passed as a plain int with no range check here, so any value reaches the
     * repository.
     */
    public Observable<Boolean> setRegistrationProgress(Context context, int status) {
        return mUserRegistrationRepository.setRegistrationProgress(context, status);
    }

    public Observable<Boolean> setIsUserVerified(Context context, boolean isUserVerified) {
        return mUserRegistrationRepository.setIsUserVerified(context, isUserVerified);
    }

    /**
     * User name and password travel as separate strings here and in verifyUserFraudScore, but as
     * one LoginCredentials object in the email methods below.
     */
    public Observable<GetPhoneNumberResponse> getPhoneNumber(String userName, String password, String npaNumber) {
        return mUserRegistrationRepository.getPhoneNumber(userName, password, npaNumber);
    }

    public Observable<StateListResponse> getStateList() {
        return mUserRegistrationRepository.getStateList();
    }

    public Observable<RegisterUserResponse> registerUser(RegisterUserRequest registerUserRequest) {
        return mUserRegistrationRepository.registerUser(registerUserRequest);
    }

    public Observable<VerifyUserFraudScoreResponse> verifyUserFraudScore(String userId, String password, String phoneNumber) {
        return mUserRegistrationRepository.verifyUserFraudScore(userId, password, phoneNumber);
    }

    /**
     * Despite the is-prefix, this wraps getEmailAvailable and yields an EmailAvailableResponse
     * rather than a Boolean, so callers must read the answer from that object; isUserNameAvailable
     * works the same way.
     */
    public Observable<EmailAvailableResponse> isEmailAvailable(String email) {
        return mUserRegistrationRepository.getEmailAvailable(email);
    }

    public Observable<UserNameResponse> isUserNameAvailable(String username) {
        return mUserRegistrationRepository.getUserNameAvailable(username);
    }

    public Observable<FormattedAddressResponse> getFormattedAddress(FormattedAddressRequest request) {
        return mUserRegistrationRepository.getFormattedAddress(request);
    }

    /**
     * Wraps the repository's singular getSecurityQuestion and takes no arguments.
     */
    public Observable<SecurityQuestionsResponse> getSecurityQuestions() {
        return mUserRegistrationRepository.getSecurityQuestion();
    }

    /**
     * getFormattedAddress only returns a response and stores nothing itself, so callers pass the
     * address they accept here.
     */
    public Observable<Boolean> storeFormattedAddress(Context context, AddressForm formattedAddress) {
        return mUserRegistrationRepository.storeFormattedAddress(context, formattedAddress);
    }

    public Observable<Boolean> setEmailVerified(Context context, boolean isEmailVerified) {
        return mUserRegistrationRepository.setEmailVerified(context, isEmailVerified);
    }

    public Observable<Boolean> getEmailVerified(Context context) {
        return mUserRegistrationRepository.getEmailVerified(context);
    }

    /**
     * Forwards to emailCodeResend and yields the resend response.
     */
    public Observable<EmailResendCodeResponse> resendEmailCode(LoginCredentials credentials) {
        return mUserRegistrationRepository.emailCodeResend(credentials);
    }

    public Observable<LoginCredentials> getUserCredentials(Context context) {
        return mUserRegistrationRepository.getUserCredentials(context);
    }

    /**
     * The response is returned as is; this method does not call setEmailVerified, so recording
     * success is left to the caller.
     */
    public Observable<EmailVerificationResponse> userEmailVerify(String verificationCode, LoginCredentials credentials) {
        return mUserRegistrationRepository.userEmailVerify(verificationCode, credentials);
    }

    /**
     * The only synchronous method and the only one that bypasses the repository: it runs
     * AppPrefs.clearRegistration on the calling thread as soon as it is invoked.
     */
    public Boolean resetRegistration(Context context) {
        return AppPrefs.clearRegistration(context);
    }
}
