/*
 * Declares the registration web calls as a Retrofit interface: each method POSTs a form-encoded
 * body to its relative path and returns an RxJava Observable of the typed response. Every call
 * sends vin as its first field, and calls made for an account also send userid and password.
 * UserRegistrationRepositoryImpl calls these methods with a fixed vin, through either the default
 * or the long-timeout instance built by UserRegistrationClient.
 */
package userregistration;

import com.evdaro.trs.core.userregistration.entities.EmailAvailableResponse;
import com.evdaro.trs.core.userregistration.entities.EmailResendCodeResponse;
import com.evdaro.trs.core.userregistration.entities.EmailVerificationResponse;
import com.evdaro.trs.core.userregistration.entities.FormattedAddressResponse;
import com.evdaro.trs.core.userregistration.entities.GetPhoneNumberResponse;
import com.evdaro.trs.core.userregistration.entities.RegisterUserResponse;
import com.evdaro.trs.core.userregistration.entities.SecurityQuestionsResponse;
import com.evdaro.trs.core.userregistration.entities.StateListResponse;
import com.evdaro.trs.core.userregistration.entities.UpdateAddressResponse;
import com.evdaro.trs.core.userregistration.entities.UserNameResponse;
import com.evdaro.trs.core.userregistration.entities.VerifyUserFraudScoreResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface UserRegistrationApi {

    /**
     * Form field names come from the annotation strings, not the parameter names, so userName is
     * sent as userid.
     */
    @POST("resendVerifyEmail")
    @FormUrlEncoded
    Observable<EmailResendCodeResponse> resendEmailVerification(@Field("vin") String vin,
                                                                @Field("userid") String userName,
                                                                @Field("password") String password);

    /**
     * Sends phoneNumber alongside the account login, in the order vin, userid, password, phone.
     */
    @POST("verifyUserFraudScore")
    @FormUrlEncoded
    Observable<VerifyUserFraudScoreResponse> verifyFraudScore(@Field("vin") String vin,
                                                              @Field("userid") String userId,
                                                              @Field("password") String password,
                                                              @Field("phoneNumber") String phone);

    /**
     * Takes only the vin, the same single-field form as getSecurityQuestions.
     */
    @POST("getStates")
    @FormUrlEncoded
    Observable<StateListResponse> getStates(@Field("vin") String vin);

    /**
     * Availability checks send a single value besides the vin: email here, userid in the next
     * call.
     */
    @POST("getEmailAvailable")
    @FormUrlEncoded
    Observable<EmailAvailableResponse> checkEmailAvailable(@Field("vin") String vin,
                                                           @Field("email") String email);
    @POST("getUserIDAvailable")
    @FormUrlEncoded
    Observable<UserNameResponse> checkUserIdAvailable(@Field("vin") String vin,
                                                      @Field("userid") String userName);

    /**
     * The largest form, with fifteen fields. Retrofit leaves out any String field passed as null,
     * while questionCode is a primitive int and is always sent as its decimal text.
     */
    @POST("registerUser")
    @FormUrlEncoded
    Observable<RegisterUserResponse> submitRegistration(@Field("vin") String vin,
                                                        @Field("firstName") String firstName,
                                                        @Field("lastName") String lastName,
                                                        @Field("addressLine1") String addressLine1,
                                                        @Field("addressLine2") String addressLine2,
                                                        @Field("city") String city,
                                                        @Field("stateAbbrev") String stateAbbrev,
                                                        @Field("zip") String zip,
                                                        @Field("zip4") String zip4,
                                                        @Field("userid") String userName,
                                                        @Field("password") String password,
                                                        @Field("email") String email,
                                                        @Field("optInSelection") String optInSelection,
                                                        @Field("securityQuestion") int questionCode,
                                                        @Field("securityAnswer") String answer);

    /**
     * verifyCode is sent under the field name verifyEmailNumber.
     */
    @POST("verifyEmailManually")
    @FormUrlEncoded
    Observable<EmailVerificationResponse> verifyEmailManually(@Field("vin") String vin,
                                                              @Field("userid") String userName,
                                                              @Field("password") String password,
                                                              @Field("verifyEmailNumber") String verifyCode);
    /**
     * Fields follow parameter order, so NPA comes before userid and password, unlike the other
     * calls made for an account.
     */
    @POST("reserveNPAPhoneNumber")
    @FormUrlEncoded
    Observable<GetPhoneNumberResponse> reserveNpaPhoneNumber(@Field("vin") String vin,
                                                             @Field("NPA") String npa,
                                                             @Field("userid") String userId,
                                                             @Field("password") String password);

    @POST("getSecurityQuestions")
    @FormUrlEncoded
    Observable<SecurityQuestionsResponse> getSecurityQuestions(@Field("vin") String vin);

    /**
     * The same address fields as updateAddress without the account fields; a null addressLine2 is
     * dropped from the form entirely rather than sent blank.
     */
    @POST("getFormattedAddress")
    @FormUrlEncoded
    Observable<FormattedAddressResponse> getFormattedAddress(@Field("vin") String vin,
                                                             @Field("addressLine1") String addressLine1,
                                                             @Field("addressLine2") String addressLine2,
                                                             @Field("city") String city,
                                                             @Field("stateAbbrev") String stateAbbrev,
                                                             @Field("zip") String zip,
                                                             @Field("zip4") String zip4);

    /**
     * Address fields first, then userid and password at the end.
     */
    @POST("updateAddress")
    @FormUrlEncoded
    Observable<UpdateAddressResponse> updateAddress(@Field("vin") String vin,
                                                    @Field("addressLine1") String addressLine1,
                                                    @Field("addressLine2") String addressLine2,
                                                    @Field("city") String city,
                                                    @Field("stateAbbrev") String stateAbbrev,
                                                    @Field("zip") String zip,
                                                    @Field("zip4") String zip4,
                                                    @Field("userid") String userId,
                                                    @Field("password") String password);
}
