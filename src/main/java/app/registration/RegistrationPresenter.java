/*
 * Drives the registration step that collects the user ID, password and security question. It keeps
 * validation state between view events and calls the interactor for all network work. On focus
 * changes, validateUserId asks the server whether the ID is available, and validatePassword and
 * validatePasswords judge the password. Their results land in userIdAvailable and passwordValid,
 * which isFormValid combines with the form fields to enable Next. Submitting checks the answer
 * length, loads the saved address and sends one merged register request. On a 200 or 205 status it
 * then saves the credentials, stores registration progress, sends an analytics event and shows the
 * success dialog.
 */
package app.registration;

import android.content.Context;
import android.text.TextUtils;

import app.incomingcall.AppLogger;
import app.incomingcall.RelayUtils;

import com.evdaro.trs.SprintIPRelayApplication;
import com.evdaro.trs.core.userregistration.entities.RegisterUserRequest;
import com.evdaro.trs.core.userregistration.entities.RegisterUserResponse;
import com.evdaro.trs.core.userregistration.entities.SecurityQuestionsResponse;
import com.evdaro.trs.core.userregistration.entities.UserNameResponse;
import com.evdaro.trs.core.userregistration.interactor.UserRegistrationInteractor;

import app.address2.AddressForm;

import com.evdaro.trs.core.authentication.login.entities.LoginCredentials;
import model.RegistrationForm;

import base.BasePresenter;

import analytics.AnalyticsEvent;

import api.ApiError;

/**
 * Presenter for the registration security step.
 */

public class RegistrationPresenter extends BasePresenter {

    private static AppLogger LOG = AppLogger.forClass(RegistrationPresenter.class);

    /**
     * Every server and storage call in this presenter goes through this interactor, and each one
     * is subscribed with a result handler and an error handler.
     */
    private UserRegistrationInteractor interactor = new UserRegistrationInteractor();

    /**
     * The application context, passed to the interactor's storage calls and to the app version
     * lookup.
     */
    private Context context = SprintIPRelayApplication.getAppContext();
    /**
     * Set only after the registration, credential save and progress save have all succeeded.
     */
    private boolean registered;
    /**
     * Only a 200 availability response sets this, and focus returning to the user ID field clears
     * it. Until then, isFormValid keeps Next disabled.
     */
    private boolean userIdAvailable = false;
    /**
     * Shared by validatePassword and validatePasswords, so whichever ran last decides; a matching
     * confirmation keeps it false for a password that breaks the rules.
     */
    private boolean passwordValid;

    RegistrationPresenter() {

    }

    /**
     * Hides the question-list spinner first, because the shared error path only dismisses the
     * stored dialog.
     */
    private void onSecurityQuestionsError(Throwable throwable) {
        if (isViewAttached()) {
            ((RegistrationView) view).hideSecurityQuestionsProgress();
        }
        this.onError(throwable);

    }

    public void goBack() {
        if (this.isViewAttached()) {
            ((RegistrationView) this.view).navigateBack();
        }
    }

    /**
     * Success callback of registerUser; it keeps the form so the credentials can later be built
     * from what the user typed.
     */
    private void onRegisterUser(RegistrationForm request, RegisterUserResponse result) {
        onRegisterResponse(request, result);
    }

    /**
     * Runs with the address saved by the earlier step. A null or empty address ends the flow
     * silently: no request is sent, no progress dialog opens and no error is shown.
     */
    private void onAddressLoaded(RegistrationForm request, AddressForm form) {
        if (form != null && !form.isEmpty()) {
            RegisterUserRequest registerRequest = buildRegisterRequest(form, request);

            // Connectivity is checked before anything is sent. When offline, an attached view gets
            // the network error and a detached one gets nothing.
            if (RelayUtils.isNetworkConnected()) {
                if (isViewAttached()) {
                    ((RegistrationView) view).showProgress(-1, -1);
                    interactor.registerUser(registerRequest)
                            .subscribe(result -> onRegisterUser(request, result), error -> onError(error));

                }

            } else if (isViewAttached()) {
                ((RegistrationView) view).showError(null);
            }
        }
    }

    /**
     * Called from the Continue button of the success dialog to move on to the next registration
     * screen.
     */
    void proceed() {
        if (isViewAttached()) {
            ((RegistrationView) view).navigateNext();
        }
    }

    void submitSecurityAnswer(RegistrationForm form) {
        if (isViewAttached()) {
            // The answer must be 4 to 30 characters long, inclusive. For example, "blue" passes,
            // while "red" shows the answer error and nothing is sent.
            if (form.getSecurityAnswer().length() >= 4 && form.getSecurityAnswer().length() <= 30) {
                // The address from the previous step is loaded first, because the register request
                // needs its name, address, email and birth date.
                interactor.getUserAddress(context)
                        .subscribe(address -> onAddressLoaded(form, address), error -> onError(error));
            } else {
                ((RegistrationView) view).showSecurityAnswerError();
            }
        }
    }

    /**
     * The last link of the success chain; a false result from saving progress stops here and
     * nothing is shown. The analytics event is sent even when the view is detached, and only the
     * success dialog needs the view.
     */
    private void trackRegistrationSuccess(RegistrationForm form, Boolean result) {
        if (result) {
            registered = true;
            SprintIPRelayApplication app = (SprintIPRelayApplication) SprintIPRelayApplication.getAppContext();
            app.getComponent().trackEvent("ExampleRelayApp : Registration : Security", new AnalyticsEvent.Builder()
                    .put("app.siteSection", "ExampleRelayApp")
                    .put("app.siteSubSection", "Registration")
                    .put("app.releaseVersionInformation", RelayUtils.getAppVersion(context))
                    .build());
            if (isViewAttached()) {
                ((RegistrationView) view).showRegistrationSuccess(form.getUserName());
            }
        }
    }

    /**
     * Logs a failed progress save; unlike a failed credential save, this failure is never shown to
     * the user.
     */
    private static void logProgressError(Throwable throwable) {
        LOG.debug("onRegisterUserResponse() : setRegistrationProgress", throwable);
    }

    private static void logCredentialsError(Throwable throwable) {
        LOG.debug("onRegisterUserResponse() : setUserCredentials", throwable);
    }

    /**
     * The common failure path. It closes the stored dialog, then shows the plain network error for
     * a network failure, or otherwise a server error built from code 700.
     */
    private void onError(Throwable throwable) {
        LOG.debug("onError :: ", throwable);
        if (isViewAttached()) {
            ((RegistrationView) view).dismissProgress();
            if (RelayUtils.isNetworkError(throwable)) {
                ((RegistrationView) view).showError(null);
            } else {
                ((RegistrationView) view).showServerError(ApiError.fromCode(700), null);
            }
        }

    }

    /**
     * A null response does nothing, so the progress dialog stays open. Statuses 200 and 205 both
     * count as success; any other status is shown through ApiError for that code.
     */
    private void onRegisterResponse(RegistrationForm registrationForm, RegisterUserResponse response) {
        if (response != null) {
            response.logResponse();
            if (isViewAttached()) {
                ((RegistrationView) view).dismissProgress();
            }
            if (response.getStatus().getCode() == 200 || response.getStatus().getCode() == 205) {
                // The credentials come from the typed user ID and password, not from the server
                // response.
                LoginCredentials credentials = new LoginCredentials(registrationForm.getUserName(), registrationForm.getPassword());
                // A failure here is logged and shown as an error, and the chain stops.
                interactor.setUserCredentials(context, credentials)
                        .subscribe(result -> onCredentialsSaved(registrationForm, result), error -> {
                            logCredentialsError(error);
                            onError(error);
                        });
            } else {
                if (isViewAttached()) {
                    ((RegistrationView) view).dismissProgress();
                    ((RegistrationView) view).showServerError(ApiError.fromCode(response.getStatus().getCode()), null);
                }
            }
        }
    }

    /**
     * A false result ends the chain without any message. Otherwise, registration progress is
     * stored as 1 before success is reported.
     */
    private void onCredentialsSaved(RegistrationForm form, Boolean result) {
        if (result) {
            interactor.setRegistrationProgress(context, 1)
                    .subscribe(saved -> trackRegistrationSuccess(form, saved), error -> logProgressError(error));
        }
    }

    /**
     * When detached, returns before touching passwordValid. Matching fields set passwordValid only
     * when the password also passes the rules, so two empty fields leave it false.
     */
    void validatePasswords(RegistrationForm form) {
        String password = form.getPassword();
        String confirm = form.getConfirmPassword();
        // Branch order matters. A filled password with an empty confirmation reports a missing
        // field rather than a mismatch. An empty password with a filled confirmation falls through
        // to the mismatch branch.
        if (!TextUtils.isEmpty(password) && TextUtils.isEmpty(confirm)) {

            if (isViewAttached()) {
                ((RegistrationView) view).showConfirmFieldRequired();
            } else {
                return;
            }
            passwordValid = false;
        } else  if (!form.getPassword().equals(form.getConfirmPassword())) {
            if (isViewAttached()) {
                ((RegistrationView) view).showPasswordMismatch();
            } else {
                return;
            }
            passwordValid = false;
        } else if (form.getPassword().equals(form.getConfirmPassword())) {
            if (isViewAttached()) {
                ((RegistrationView) view).clearConfirmError();
                passwordValid = RelayUtils.isValidPassword(form.getPassword());
            } else {
                return;
            }
        }
    }

    /**
     * Checks the password field on its own when it loses focus: first for blank, then against the
     * RelayUtils rules, each with its own message. It calls the view with no attachment check, so
     * it must only be called while the fragment is attached.
     */
    void validatePassword(String password) {
        if (TextUtils.isEmpty(password)) {
            ((RegistrationView) view).showPasswordRequired();
            passwordValid = false;
        } else if (!RelayUtils.isValidPassword(password)) {
            ((RegistrationView) view).showIncorrectPassword();
            passwordValid = false;
        } else {
            ((RegistrationView) view).clearPasswordError();
            passwordValid = true;
        }
    }

    void showPasswordRules() {
        if (isViewAttached()) {
            ((RegistrationView) view).showPasswordRules();
        }
    }

    /**
     * Called on every focus change of the user ID field. On focus loss the checks run in order:
     * empty, shorter than 8, longer than 50, then the format rules. Only an ID that passes all of
     * them is sent to the server, so a 7-character ID stops at the too-short message. A failed
     * local check does not touch userIdAvailable.
     */
    void validateUserId(String userID, boolean focus) {
        if (isViewAttached()) {
            if (!focus) {
                if (TextUtils.isEmpty(userID)) {
                    ((RegistrationView) view).showUserIdRequired();
                } else if (userID.length() < 8) {
                    ((RegistrationView) view).showUserNameTooShort();
                } else if (userID.length() > 50) {
                    ((RegistrationView) view).showUserNameTooLarge();
                } else if (!RelayUtils.isValidUsername(userID)) {
                    ((RegistrationView) view).showUserIdError(userID);
                } else {
                    // When offline, no availability request is made, so the ID cannot become
                    // marked as available.
                    if (RelayUtils.isNetworkConnected()) {
                        ((RegistrationView) view).showUserIdProgress();
                        interactor.isUserNameAvailable(userID)
                                .subscribe(result -> onUserNameAvailability(result), error -> onError(error));
                    } else {
                        ((RegistrationView) view).showError(null);
                    }

                }
            } else {
                // The ID is being edited: the earlier availability result no longer holds.
                userIdAvailable = false;
                ((RegistrationView) view).hideUserIdAvailable();
            }
        }
    }

    /**
     * Only status 200 updates userIdAvailable, using the server's answer. Status 402 shows a user
     * ID error carrying the status description, which the fragment only tests for emptiness. Any
     * other status, or a null response, shows a server error.
     */
    private void onUserNameAvailability(UserNameResponse response) {
        if (isViewAttached()) {
            ((RegistrationView) view).hideUserIdProgress();
            if (response == null) {
                ((RegistrationView) view).showServerError(ApiError.fromCode(700), null);
            } else {
                response.logResponse();
                if (response.getStatus().getCode() == 200) {
                    // Set before the view call below, because showUserIdAvailable recomputes Next
                    // and reads this flag.
                    userIdAvailable = response.getResponse().isUserIDAvailable();
                    if (userIdAvailable) {
                        ((RegistrationView) view).showUserIdAvailable();
                    } else {
                        ((RegistrationView) view).showUserNameUnavailable();
                    }
                } else if (response.getStatus().getCode() == 402) {
                    ((RegistrationView) view).showUserIdError(response.getStatus().getDescription());
                } else {
                    ((RegistrationView) view).showServerError(ApiError.fromCode(response.getStatus().getCode()), null);
                }
            }
        }
    }

    void showUserNameRules() {
        if (isViewAttached()) {
            ((RegistrationView) view).showUserNameRules();
        }
    }

    /**
     * Validity is computed even when no view is attached; only the enable call needs the view.
     */
    void updateNextButton(RegistrationForm request) {
        boolean valid = isFormValid(request);
        if (isViewAttached()) {
            ((RegistrationView) view).setNextEnabled(valid);
        }

    }

    /**
     * The list spinner is shown before connectivity is checked, so the offline branch has to hide
     * it again; that branch also closes any stored dialog and shows the network error.
     */
    void loadSecurityQuestions() {
        if (isViewAttached()) {
            ((RegistrationView) view).showSecurityQuestionsProgress();
        }
        if (RelayUtils.isNetworkConnected()) {
            interactor.getSecurityQuestions()
                    .subscribe(response -> onSecurityQuestions(response), error -> onSecurityQuestionsError(error));
        } else {
            if (isViewAttached()) {
                ((RegistrationView) view).hideSecurityQuestionsProgress();
                ((RegistrationView) view).dismissProgress();
                ((RegistrationView) view).showError(null);
            }
        }
    }

    /**
     * A null response leaves the list spinner visible, because it is hidden only inside this
     * check. A 200 status passes the question list to the fragment, which fills its spinner from
     * it.
     */
    private void onSecurityQuestions(SecurityQuestionsResponse response) {
        if (response != null) {
            response.logResponse();
            if (isViewAttached()) {
                ((RegistrationView) view).hideSecurityQuestionsProgress();
                if (response.getStatus().getCode() == 200) {

                    ((RegistrationView) view).showSecurityQuestions(response.getResponse().getSecurityQuestionList());
                } else {
                    ((RegistrationView) view).showServerError(ApiError.fromCode(response.getStatus().getCode()), null);
                }
            }
        }
    }

    /**
     * Merges the profile from the address step (name, street, apartment, state abbreviation, city,
     * email, ZIP, ZIP+4 and birth date) with the user ID, password, question code and answer
     * entered on this screen.
     */
    private RegisterUserRequest buildRegisterRequest(AddressForm addressForm, RegistrationForm formData) {
        RegisterUserRequest request = new RegisterUserRequest();
        request.setFirstName(addressForm.getFirstName());
        request.setLastName(addressForm.getLastName());
        request.setStreet(addressForm.getAddressStreet());
        request.setApartment(addressForm.getAddressApartment());
        request.setState(addressForm.getStateAbbrev());
        request.setCity(addressForm.getCity());
        request.setEmail(addressForm.getEmail());
        request.setZipCode(addressForm.getZip());
        request.setZip4(addressForm.getZip4());
        request.setUserName(formData.getUserName());
        request.setPassword(formData.getPassword());
        request.setSelectedSecurityQuestionCode(formData.getSecurityQuestionCode());
        request.setDateOfBirth(addressForm.getDateOfBirth());
        request.setSecurityAnswer(formData.getSecurityAnswer());
        return request;
    }

    /**
     * Needs the user ID, password, confirmation and answer to be non-empty, a question code above
     * -1 (buildRequest uses -1 for no choice), and both flags to be true. For example, a fully
     * filled form whose ID was never confirmed as available still returns false.
     */
    boolean isFormValid(RegistrationForm formData) {
        boolean valid = false;
        if (!TextUtils.isEmpty(formData.getUserName())
            && !TextUtils.isEmpty(formData.getPassword())
            && !TextUtils.isEmpty(formData.getConfirmPassword())
                && formData.getSecurityQuestionCode() > -1
                && !TextUtils.isEmpty(formData.getSecurityAnswer())
                && userIdAvailable && passwordValid) {
                valid = true;
        }

        return valid;
    }
}
