/*
 * Declares every operation the registration flow needs from its data source, and each one returns
 * an RxJava 1 Observable. Methods without a Context take plain strings or request objects for
 * remote checks and updates: email and user ID availability, address formatting, number
 * reservation, security questions, states, registration and the fraud score check. Methods that
 * take an Android Context come in getter and setter pairs for values such as credentials, NPA
 * number, address and the two verification flags, and a third group reads, sets or resets
 * registration progress.
 */
package com.evdaro.trs.core.userregistration;

import android.content.Context;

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

import app.address2.AddressForm;

import rx.Observable;

public interface IUserRegistrationRepository {
    /**
     * Emits an Integer; setRegistrationProgress is the only method here that takes an int progress
     * value, and resetRegistrationFlow takes the same kind of Context.
     */
    Observable<Integer> checkUserRegistrationFlow(Context context);

    Observable<EmailAvailableResponse> getEmailAvailable(String email);

    /**
     * Read side of setEmailVerified below; both take a Context and deal in a Boolean flag.
     */
    Observable<Boolean> getEmailVerified(Context context);

    Observable<FormattedAddressResponse> getFormattedAddress(FormattedAddressRequest request);

    /**
     * Takes the caller's credentials together with an NPA number; the reply wraps a single
     * phoneNumber string.
     */
    Observable<GetPhoneNumberResponse> getPhoneNumber(String userName, String password, String npaNumber);

    Observable<SecurityQuestionsResponse> getSecurityQuestion();

    Observable<StateListResponse> getStateList();

    /**
     * Returns the same AddressForm type that storeFormattedAddress accepts, so the two form a read
     * and write pair.
     */
    Observable<AddressForm> getUserAddress(Context context);

    /**
     * Both this and userEmailVerify take the credentials as a LoginCredentials object rather than
     * as separate strings.
     */
    Observable<EmailResendCodeResponse> emailCodeResend(LoginCredentials userCredentials);

    Observable<LoginCredentials> getUserCredentials(Context context);

    /**
     * No setter for the date of birth is declared in this interface.
     */
    Observable<String> getUserDOB(Context context);

    Observable<String> getUserNPANumber(Context context);

    Observable<UserNameResponse> getUserNameAvailable(String userName);

    /**
     * Read side of setIsUserVerified; kept apart from the email flag handled by getEmailVerified.
     */
    Observable<Boolean> isUserVerified(Context context);

    Observable<RegisterUserResponse> registerUser(RegisterUserRequest request);

    Observable<Boolean> resetRegistrationFlow(Context context);

    Observable<UpdateAddressResponse> updateUserAddress(UpdateAddressRequest request);

    Observable<Boolean> setEmailVerified(Context context, boolean isEmailVerified);

    Observable<Boolean> setIsUserVerified(Context context, boolean isUserVerified);

    Observable<Boolean> setRegistrationProgress(Context context, int currentProgress);

    /**
     * Counterpart of getUserCredentials, which reads the stored credentials back with the same
     * Context.
     */
    Observable<Boolean> setUserCredentials(Context context, LoginCredentials credentials);

    Observable<Boolean> setUserNPANumber(Context context, String npaNumber);

    Observable<Boolean> storeFormattedAddress(Context context, AddressForm addressForm);

    Observable<EmailVerificationResponse> userEmailVerify(String verificationCode, LoginCredentials credentials);

    /**
     * The phone number is passed as a raw string. Its format is whatever the implementation sends
     * on.
     */
    Observable<VerifyUserFraudScoreResponse> verifyUserFraudScore(String userId, String password,
                                                                  String phoneNumber);
}
