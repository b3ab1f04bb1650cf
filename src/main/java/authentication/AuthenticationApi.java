/*
 * Declares the account requests for Retrofit to implement; each method maps its parameters one to
 * one onto the form fields of a POST.
 */
package authentication;

import com.evdaro.trs.core.authentication.changepaassword.entities.ChangePasswordResponse;
import com.evdaro.trs.core.authentication.credentialrecovery.entities.CredentialRecoveryResponse;
import com.evdaro.trs.core.authentication.credentialrecovery.entities.GetSecurityQuestionResponse;
import com.evdaro.trs.core.authentication.credentialrecovery.entities.ResetPasswordResponse;
import com.evdaro.trs.core.authentication.login.entities.LoginResponse;
import com.evdaro.trs.core.authentication.logout.entities.LogoutResponse;

import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Retrofit endpoints of the account: form-encoded POSTs to relative paths, with the field names of
 * the request entities (LoginRequest, LogoutRequest, CredentialRecoveryRequest). A null field is
 * left out of the form.
 */
public interface AuthenticationApi {

    @FormUrlEncoded
    @POST("login")
    Single<LoginResponse> login(@Field("userid") String userId, @Field("password") String password,
                                @Field("vin") String vin, @Field("notificationID") String notificationId,
                                @Field("notificationType") String notificationType,
                                @Field("version") String version,
                                @Field("devicephonenumber") String devicePhoneNumber);

    /**
     * Logout sends the password again along with the user id.
     */
    @FormUrlEncoded
    @POST("logout")
    Observable<LogoutResponse> logout(@Field("userid") String userId, @Field("password") String password,
                                      @Field("vin") String vin);

    /**
     * The old password travels in the same password field that login uses; newPassword carries the
     * replacement.
     */
    @FormUrlEncoded
    @POST("changePassword")
    Observable<ChangePasswordResponse> changePassword(@Field("userid") String userId,
                                                      @Field("password") String oldPassword,
                                                      @Field("newPassword") String newPassword,
                                                      @Field("vin") String vin);

    /**
     * First step of recovery: fetch the question the user must answer before resetPassword.
     */
    @FormUrlEncoded
    @POST("getSecurityQuestion")
    Observable<GetSecurityQuestionResponse> getSecurityQuestion(@Field("userid") String userId,
                                                                @Field("vin") String vin);

    /**
     * Identifies the account by e-mail alone, with no user id.
     */
    @FormUrlEncoded
    @POST("recoverUserName")
    Observable<CredentialRecoveryResponse> recoverUserName(@Field("vin") String vin, @Field("email") String email);

    /**
     * Without a new password only the security answer is checked.
     */
    @FormUrlEncoded
    @POST("resetPassword")
    Observable<ResetPasswordResponse> resetPassword(@Field("userid") String userId,
                                                    @Field("securityAnswer") String securityAnswer,
                                                    @Field("newPassword") String newPassword,
                                                    @Field("vin") String vin);
}
