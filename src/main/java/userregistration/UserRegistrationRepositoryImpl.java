/*
 * Implements the registration repository by wrapping either a UserRegistrationApi request or an
 * AppPrefs value in an Observable. Network methods take their fields from request objects or
 * credentials and add API_VIN, and some of them resubscribe on error through
 * RelayUtils.retryTransformer. All methods except resetRegistrationFlow subscribe on the io
 * scheduler and deliver on the Android main thread, so subscribers can update views directly.
 * Local methods call AppPrefs at the moment the method is invoked, and only that already-computed
 * result passes through the schedulers.
 */
package userregistration;

import android.content.Context;

import com.evdaro.trs.core.userregistration.IUserRegistrationRepository;
import com.evdaro.trs.core.userregistration.entities.FormattedAddressRequest;
import com.evdaro.trs.core.userregistration.entities.RegisterUserRequest;
import com.evdaro.trs.core.userregistration.entities.UpdateAddressRequest;

import com.evdaro.trs.core.authentication.login.entities.LoginCredentials;

import app.address2.AddressForm;

import app.incomingcall.AppLogger;
import app.incomingcall.AppPrefs;
import app.incomingcall.RelayUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserRegistrationRepositoryImpl implements IUserRegistrationRepository {

    // Client identifier sent as the "vin" field with every request
    private static final String API_VIN = "YOUR_APP_VIN";

    /**
     * One client per repository instance; each request method asks it for an API proxy at call
     * time.
     */
    private UserRegistrationClient client;
    private static AppLogger LOG = AppLogger.forClass(UserRegistrationRepositoryImpl.class);


    public UserRegistrationRepositoryImpl() {
        client = new UserRegistrationClient();
    }


    @Override
    public Observable checkUserRegistrationFlow(Context context) {
        // Observable.just evaluates its argument immediately, so AppPrefs is read on the caller's
        // thread when this method runs; subscribeOn(io) only moves the emission of the stored
        // value. The same holds for every AppPrefs-backed method below.
        return Observable.just(AppPrefs.getRegistrationProgress(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable emailCodeResend(LoginCredentials credentials) {
        // No retry here, so a failed resend reaches the subscriber on its first error.
        return client.getRegistrationApi().resendEmailVerification(API_VIN, credentials.getUserName(), credentials.getPassword())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable getEmailAvailable(String email) {
        // retryWhen resubscribes, which sends the POST again, each time the observable built by
        // retryTransformer(3, 2L, SECONDS) emits after an error; how many attempts are made and
        // how far apart is decided there.
        return client.getRegistrationApi().checkEmailAvailable(API_VIN, email )
                .retryWhen(RelayUtils.retryTransformer(3, 2L, TimeUnit.SECONDS))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable getEmailVerified(Context context) {
        return Observable.just(AppPrefs.isEmailVerified(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable getFormattedAddress(FormattedAddressRequest request) {
        // Request getters map to form fields: getAddressStreet becomes addressLine1 and
        // getAddressApartment becomes addressLine2.
        return client.getRegistrationApi().getFormattedAddress(API_VIN, request.getAddressStreet(), request.getAddressApartment(), request.getCity(), request.getStateAbbrev(), request.getZip(), request.getZip4())
                .retryWhen(RelayUtils.retryTransformer(3, 2L, TimeUnit.SECONDS))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable getPhoneNumber(String userName, String password, String npaNumber) {
        // The only call that uses the long-timeout proxy. Arguments are reordered to match the
        // API: npaNumber goes second, ahead of userName and password.
        return client.getLongTimeoutApi().reserveNpaPhoneNumber(API_VIN, npaNumber, userName, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable getSecurityQuestion() {
        return client.getRegistrationApi().getSecurityQuestions(API_VIN)
                .retryWhen(RelayUtils.retryTransformer(3, 2L, TimeUnit.SECONDS))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable getStateList() {
        return client.getRegistrationApi().getStates(API_VIN)
                .retryWhen(RelayUtils.retryTransformer(3, 2L, TimeUnit.SECONDS))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable getUserAddress(Context context) {
        return Observable.just(AppPrefs.getUserAddress(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable getUserCredentials(Context context) {
        return Observable.just(AppPrefs.getUserCredentials(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable getUserDOB(Context context) {
        // Emits the value returned by AppPrefs.getUserKey.
        return Observable.just(AppPrefs.getUserKey(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable getUserNPANumber(Context context) {
        return Observable.just(AppPrefs.getNpaNumber(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable getUserNameAvailable(String userName) {
        return client.getRegistrationApi().checkUserIdAvailable(API_VIN, userName).retryWhen(RelayUtils.retryTransformer(3, 2L, TimeUnit.SECONDS))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable isUserVerified(Context context) {
        return Observable.just(AppPrefs.isUserVerified(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable registerUser(RegisterUserRequest request) {
        // Sent once with no retry, unlike the availability and lookup calls, so a single error
        // ends the stream; getSelectedSecurityQuestionCode fills the int securityQuestion field.
        return client.getRegistrationApi().submitRegistration(API_VIN, request.getFirstName(),
                request.getLastName(),
                request.getStreet(),
                request.getApartment(),
                request.getCity(),
                request.getState(),
                request.getZipCode(),
                request.getZip4(),
                request.getUserName(),
                request.getPassword(),
                request.getEmail(),
                request.getOptIn(),
                request.getSelectedSecurityQuestionCode(),
                request.getSecurityAnswer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable resetRegistrationFlow(Context context) {
        // Has no subscribeOn or observeOn, so the value is emitted on whichever thread subscribes;
        // clearRegistration itself already ran when this method was called.
        return Observable.just(AppPrefs.clearRegistration(context));
    }

    @Override
    public Observable setEmailVerified(Context context, boolean verified) {
        // The flag is written as soon as this method runs; the Observable only carries the
        // AppPrefs return value.
        return Observable.just(AppPrefs.setEmailVerified(context, verified))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable setIsUserVerified(Context context, boolean verified) {
        return Observable.just(AppPrefs.setUserVerified(context, verified))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable setRegistrationProgress(Context context, int progress) {
        return Observable.just(AppPrefs.saveRegistrationProgress(context, progress))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable setUserCredentials(Context context, LoginCredentials credentials) {
        return Observable.just(AppPrefs.saveUserCredentials(context, credentials))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable setUserNPANumber(Context context, String npaNumber) {
        return Observable.just(AppPrefs.saveNpaNumber(context, npaNumber))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable storeFormattedAddress(Context context, AddressForm addressForm) {
        // Stores the AddressForm locally; nothing is sent to the server here.
        return Observable.just(AppPrefs.saveUserAddress(context, addressForm))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable updateUserAddress(UpdateAddressRequest request) {
        LOG.debug("updateUserAddress : " + request.toString());
        // Retried like the lookup calls; userName and password come last, matching the API's field
        // order.
        return client.getRegistrationApi().updateAddress(API_VIN, request.getAddressStreet(), request.getAddressApartment(),request.getCity(), request.getStateAbbrev(), request.getZip(), request.getZip4(), request.getUserName(), request.getPassword())
                .retryWhen(RelayUtils.retryTransformer(3, 2L, TimeUnit.SECONDS))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable userEmailVerify(final String verificationCode, final LoginCredentials credentials) {
        // verificationCode is passed last, after the credentials, to match the API's field order.
        return client.getRegistrationApi().verifyEmailManually(API_VIN, credentials.getUserName(),credentials.getPassword(), verificationCode )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable verifyUserFraudScore(String userId, String password, String phone) {
        // Parameters pass straight through in API order, with no retry.
        return client.getRegistrationApi().verifyFraudScore(API_VIN, userId, password, phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
