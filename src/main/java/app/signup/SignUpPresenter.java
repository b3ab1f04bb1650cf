/*
 * Runs the retry of number reservation behind the sign-up failed screen. onAreaCodeEntered checks
 * the code, loads the saved login credentials and, when online, requests a number for that area
 * code. The reply status picks the outcome: 200 stores the number and opens next steps, 203 stores
 * it and raises the address alert, 425 shows the no-number dialog, and anything else shows an
 * error. Each view call is guarded by isViewAttached, since answers can arrive after the
 * fragment's view is gone.
 */
package app.signup;

import android.content.Context;
import android.text.TextUtils;

import com.evdaro.trs.R;
import com.evdaro.trs.SprintIPRelayApplication;
import com.evdaro.trs.core.userregistration.entities.GetPhoneNumberResponse;
import com.evdaro.trs.core.userregistration.interactor.UserRegistrationInteractor;

import app.incomingcall.RelayUtils;

import com.evdaro.trs.core.authentication.login.entities.LoginCredentials;

import base.BasePresenter;

import analytics.AnalyticsEvent;

import api.ApiError;

public class SignUpPresenter extends BasePresenter {
    private UserRegistrationInteractor interactor;
    /**
     * Set by onCredentialsLoaded; the later number callbacks take the user name from it, so they
     * rely on that load having run first.
     */
    private LoginCredentials credentials;
    private Context context;

    public SignUpPresenter() {
        this.interactor = new UserRegistrationInteractor();
        this.context = SprintIPRelayApplication.getAppContext();
    }

    /**
     * TextUtils.isEmpty also covers null, so a missing stored number ends in the generic error.
     */
    private void onNpaNumberLoaded(String userNumber) {
        if (!TextUtils.isEmpty(userNumber)) {
            if (isViewAttached()) {
                ((SignUpFailedView) view).showNextSteps(credentials.getUserName(), userNumber);
            }
        } else {
            showGenericError(null);
        }
    }

    private void onNpaError(Throwable throwable) {
        showGenericError(throwable);
    }

    /**
     * On a false result nothing is shown; the loading dialog is already hidden, so the screen
     * stays ready for another retry.
     */
    private void onNumberSetResult(final String userNumber, Boolean isNumberUpdated) {
        if (isNumberUpdated && isViewAttached()) {
            ((SignUpFailedView) view).showNextSteps(credentials.getUserName(), userNumber);
        }
    }

    /**
     * The alert is raised only once the number is stored, so confirming it can read the number
     * back via loadNpaNumber.
     */
    private void onNumberStoredForAddressAlert(int code, Boolean isSetNumber) {
        if (isSetNumber && isViewAttached()) {
            ((SignUpFailedView) view).showError(ApiError.fromCode(code), null);
        }
    }

    private void onCredentialsLoaded(String areaCode, final LoginCredentials credentials) {
        this.credentials = credentials;
        // Connectivity is checked first; when offline, the view shows its network error and no
        // request is made.
        if (RelayUtils.isNetworkConnected()) {
            if (isViewAttached()) {
                ((SignUpFailedView) view).showLoadingDialog(R.string.reserve_number_title, R.string.reserve_number_message);
                ((SprintIPRelayApplication) SprintIPRelayApplication.getAppContext()).getComponent().trackEvent("ExampleApp : Registration : Reserving Number", new AnalyticsEvent.Builder()
                                .put("app.siteSection", "ExampleApp")
                                .put("app.siteSubSection", "Registration")
                                .build()
                );
                addSubscription(interactor.getPhoneNumber(credentials.getUserName(), credentials.getPassword(), areaCode)
                        .subscribe(getPhoneNumberResponse -> onPhoneNumberReceived(getPhoneNumberResponse),
                                throwable -> showGenericError(throwable)));
            }
        } else {
            if (isViewAttached()) {
                ((SignUpFailedView) view).showNetworkError(null);
            }
        }
    }

    private void showGenericError(Throwable throwable) {
        if (isViewAttached()) {
            ((SignUpFailedView) view).hideLoadingDialog();
            // Code 700 sends the fragment's showError down its non-203 branch, so confirming the
            // dialog finishes the activity.
            ApiError error = new ApiError(700);
            error.setMessage(context.getString(R.string.reg_unexpected_error_msg));
            ((SignUpFailedView) view).showError(error, null);
        }
    }

    private void onPhoneNumberReceived(GetPhoneNumberResponse getPhoneNumberResponse) {
        if (isViewAttached()) {
            ((SignUpFailedView) view).hideLoadingDialog();
            if (null != getPhoneNumberResponse) {
                getPhoneNumberResponse.logResponse();
                int errorCode = getPhoneNumberResponse.getStatus().getCode();
                if (errorCode == 200) {
                    final String phoneNumber = getPhoneNumberResponse.getResponse().getPhoneNumber();
                    interactor.setUserNPANumber(context, phoneNumber).subscribe(isNumberUpdated -> onNumberSetResult(phoneNumber, isNumberUpdated), throwable -> showGenericError(throwable));
                } else if (203 == errorCode) {
                    final String phoneNumber = getPhoneNumberResponse.getResponse().getPhoneNumber();
                    interactor.setUserNPANumber(context, phoneNumber).subscribe(isSetNumber -> onNumberStoredForAddressAlert(errorCode, isSetNumber), throwable -> showGenericError(throwable));
                } else if (errorCode == 425) {
                    ((SignUpFailedView) view).showNoNumberDialog();
                } else {
                    ((SignUpFailedView) view).showError(ApiError.fromCode(errorCode), null);
                }
            }
        }
    }

    /**
     * Called when the address alert is confirmed, to read back the number stored after the 203
     * reply.
     */
    void loadNpaNumber() {
        interactor.getUserNPANumber(context)
                .subscribe(userNumber -> onNpaNumberLoaded(userNumber), throwable -> onNpaError(throwable));
    }

    /**
     * The view is asked for its input and answers through onAreaCodeEntered, so the presenter
     * never reads the EditText itself.
     */
    public void onRetry() {
        if (isViewAttached()) {
            ((SignUpFailedView) view).submitAreaCode();
        }
    }

    public void onAreaCodeEntered(String areaCode) {
        // Only the length is checked: "913" proceeds, while "91" or "9134" shows the not-allowed
        // error.
        if (areaCode.length() != 3) {
            if (isViewAttached()) {
                ((SignUpFailedView) view).showAreaCodeNotAllowed();
            }
        } else {
            interactor.getUserCredentials(context)
                    .subscribe(credentials -> onCredentialsLoaded(areaCode, credentials),
                            throwable -> showGenericError(throwable));
        }
    }
}
