/*
 * Drives the login screen by checking the entered fields, building a login request that carries
 * the device's notification token, sending it through the login interactor, and routing the
 * server's status code either to a view action or to a chain of registration-state writes. Each
 * interactor returns an Rx stream that the presenter subscribes to, and results come back through
 * private handlers, many of which check isViewAttached before touching the view. The constructor
 * starts loading user settings, which fill userPreferences later. Most failures end in
 * handleError, which hides progress and shows either a network message or a generic error.
 */
package com.evdaro.trs.ui.login;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.evdaro.trs.R;
import com.evdaro.trs.SprintIPRelayApplication;
import com.evdaro.trs.core.authentication.login.entities.LoginRequest;
import com.evdaro.trs.core.authentication.login.entities.LoginResponse;
import com.evdaro.trs.core.authentication.login.interactors.LoginInteractor;
import com.evdaro.trs.core.relaypreference.interactor.RelayPreferenceInteractor;
import com.evdaro.trs.core.settings.interactors.SettingInteractor;
import com.evdaro.trs.core.userinfodata.interactor.UserInfoInteractor;
import com.evdaro.trs.core.userregistration.interactor.UserRegistrationInteractor;

import com.evdaro.trs.core.authentication.login.entities.LoginCredentials;

import base.BasePresenter;

import app.incomingcall.AppLogger;
import app.incomingcall.AppPrefs;
import app.incomingcall.RelayUtils;

import lifecycle.AppState;

import analytics.AnalyticsEvent;

import api.ApiError;
import userinfo.UserInfo;

import login.LoginView;

import preferences.UserPreferences;

public class LoginPresenter extends BasePresenter {
	private static AppLogger logger = AppLogger.forClass(LoginPresenter.class);
	private LoginInteractor loginInteractor = new LoginInteractor();
	private UserRegistrationInteractor registrationInteractor = new UserRegistrationInteractor();
	private UserInfoInteractor userInfoInteractor = new UserInfoInteractor();
	private SettingInteractor settingInteractor = new SettingInteractor();
	private RelayPreferenceInteractor relayPreferenceInteractor = new RelayPreferenceInteractor();
	private UserPreferences userPreferences;
	/**
	 * Set to true once the login-screen analytics event has been sent; nothing in this class
	 * resets it, so each presenter instance sends that event at most once.
	 */
	private boolean authTracked;

	/**
	 * Both recognised menu items end in openRegistration, but create_new_profile first wipes the
	 * saved registration so the flow starts over, while finish_registration keeps it so the flow
	 * can resume. Unknown ids and a detached view return before anything opens.
	 */
	public void handleMenuAction(final int menuId) {
		switch (menuId) {
		case R.id.finish_registration:
			if (!isViewAttached()) {
				return;
			}
			break;
		case R.id.create_new_profile:
			if (!isViewAttached()) {
				return;
			}
			registrationInteractor.resetRegistration(((LoginView) view).getContext());
			break;
		default:
			return;
		}
		((LoginView) view).openRegistration();
	}

	public void clearOldLoginData() {
		// Fire-and-forget: success and failure are only logged, and the subscription is not handed
		// to addSubscription or addDisposable.
		loginInteractor.clearOldLoginDatOnAppUpgrade().subscribe(LoginPresenter::onOldLoginCleared, LoginPresenter::onOldLoginClearError);

	}

	void checkLoginOnUpgrade() {

		logger.debug("checkForLoginOnAppUpgrade");
		// Any user info returned goes to applyCredentials, which fills the form only when the user
		// info is present and its email and phone number are both non-empty.
		loginInteractor.checkForLoginOnAppUpgrade().subscribe(this::applyCredentials, LoginPresenter::onUpgradeCheckError);
	}

	void checkAuthentication() {
		logger.debug("checkAuthentication: ");
		// A true result goes straight to onLoginSuccess, while false leaves the form showing and
		// may send the one-off analytics event.
		userInfoInteractor.isUserAuthenticated().subscribe(this::onAuthenticationChecked, LoginPresenter::onAuthenticationError);

	}

	public void dialPhoneNumber(String phoneNumber) {
		logger.debug(" hasPhoneNumberToDial" + phoneNumber);
		if (isViewAttached()) {
			// A null or empty number opens the call log instead of a conversation.
			if (!TextUtils.isEmpty(phoneNumber)) {
				((LoginView) view).openConversation(phoneNumber);
			} else {
				((LoginView) view).openCallLog();
			}
		}

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 5001 is acted on, and resultCode and data are ignored; the view just
		// drops its progress indicator.
		if (5001 == requestCode) {
			if (isViewAttached()) {
				((LoginView) view).hideProgress();
			}
		}
	}

	public void onRegistrationChoiceConfirmed() {

		if (isViewAttached()) {
			((LoginView) view).onRegistrationSelected();
		}

	}

	public void onForgotPasswordClicked() {

		if (isViewAttached()) {
			((LoginView) view).openPasswordRecovery();
		}

	}

	public void onForgotUsernameClicked() {

		if (isViewAttached()) {
			((LoginView) view).openUsernameRecovery();
		}

	}

	public void checkRegistrationProgress() {

		if (isViewAttached()) {
			// The emitted status goes to onRegistrationProgressChecked, where any nonzero value
			// counts as a registration already under way.
			registrationInteractor.checkRegistrationProgress(((LoginView) view).getContext())
					.subscribe(this::onRegistrationProgressChecked, this::handleError);
		}

	}

	public void onLoginClicked(final String userName, final String password, final boolean isRemembered) {

		// The username is checked first, so when both fields are empty only the username message
		// is shown.
		if (TextUtils.isEmpty(userName)) {
			((LoginView) view).showUsernameRequired();
		} else if (TextUtils.isEmpty(password)) {
			((LoginView) view).showPasswordRequired();
		} else {
			attemptLogin(userName, password, isRemembered);
		}

	}

	public void checkRememberMe() {
		// A true result starts a second stream that loads the saved credentials into the form.
		addSubscription(loginInteractor.checkRememberMe().subscribe(this::onRememberMeChecked, this::handleError));
	}

	/**
	 * The user setting loads as soon as the presenter is built. userPreferences stays null until it
	 * arrives.
	 */
	public LoginPresenter() {

		loadUserSetting();
	}

	private LoginRequest createLoginRequest(final String userName, final String password, final String fcmToken) {
		String phoneNumber = RelayUtils.getDevicePhoneNumber(SprintIPRelayApplication.getAppContext());
		String versionPrefix = RelayUtils.getAppVersionPrefix(SprintIPRelayApplication.getAppContext());
		// Besides the typed credentials, the request carries the device phone number and app
		// version prefix, both read from the application context, the notification token, and a
		// fixed client identifier string.
		return new LoginRequest(userName, password, phoneNumber, fcmToken, "ANDROID-APP-PROD-2017", versionPrefix);
	}

	private void performLogin(final String userName, final String password, final boolean isRememberMeChecked) {
		// Progress is shown before the token lookup, so it covers both the token fetch and the
		// login call.
		if (isViewAttached()) {
			((LoginView) view).showProgress(-1, -1);
		}

		// Pair each request with its response so the handler sees both
		addDisposable(loginInteractor.getNotificationRegistrationId().map(fcmToken -> createLoginRequestWithToken(userName, password, fcmToken))
				.flatMap(loginRequest -> loginFlowable(isRememberMeChecked, loginRequest), (loginRequest, loginResponse) -> new Pair<>(loginRequest, loginResponse))
				.subscribe(loginPair -> handleLoginPair((Pair) loginPair), error -> onNotificationRegistrationError((Throwable) error)));
	}

	private LoginRequest createLoginRequestWithToken(String userName, String password, String fcmToken) {
		logger.verbose("getNotificationRegistrationId() fcmToken:" + fcmToken);
		return createLoginRequest(userName, password, fcmToken);
	}

	private org.reactivestreams.Publisher loginFlowable(boolean isRememberMeChecked, LoginRequest loginRequest) {
		// The login stream is adapted to a Flowable so it can sit inside the flatMap over the
		// token stream; with DROP, items that arrive while downstream has no demand are discarded
		// instead of buffered.
		return loginInteractor.login(loginRequest, isRememberMeChecked).toFlowable(io.reactivex.BackpressureStrategy.DROP);
	}

	/**
	 * The Pair is raw, so both members are cast back: first is the request and second the
	 * response, matching the combiner in performLogin.
	 */
	private void handleLoginPair(Pair loginPair) {
		LoginRequest loginRequest = (LoginRequest) loginPair.first;
		handleLoginResponse((LoginResponse) loginPair.second, loginRequest);
	}

	private void handleLoginResponse(final LoginResponse loginResponse, final LoginRequest loginRequest) {

		if (isViewAttached()) {
			((LoginView) view).hideProgress();
		}
		// Foreground state is read once, before the switch, so the 200 and 201 branches both act
		// on the same reading.
		boolean isApplicationForeground = AppState.isForeground();
		final int statusCode = loginResponse.getStatus().getCode();

		// 410 and 418 go straight to the view, 200 and 201 clear the registration before any UI
		// step, 430, 415 and 408 load saved credentials to compare with the attempted username,
		// and any other code goes to onError.
		switch (statusCode) {
		case 410:
			if (isViewAttached()) {
				((LoginView) view).onOldVersion();
			}
			break;
		case 201:
			// The reset happens even when the view is detached or the app is in the background;
			// only the UI steps are skipped.
			registrationInteractor.resetRegistration(SprintIPRelayApplication.getAppContext());
			if (!isViewAttached()) {
				return;
			}
			if (!isApplicationForeground) {
				return;
			}
			// The registration screen is shown again only once the saved time has expired
			if (RelayUtils.isOlderThanWeek(AppPrefs.getVersionLastMillis(((LoginView) view).getContext()))) {
				((LoginView) view).showOldVersionDialog();
				// Storing the current time means the next check is measured from this showing of
				// the dialog, so a 201 soon after goes to onLoginSuccess.
				AppPrefs.saveVersionLastMillis(((LoginView) view).getContext(), System.currentTimeMillis());
			} else {
				((LoginView) view).onLoginSuccess();
			}
			break;
		case 200:
			registrationInteractor.resetRegistration(SprintIPRelayApplication.getAppContext());
			if (!isViewAttached()) {
				return;
			}
			if (!isApplicationForeground) {
				return;
			}
			((LoginView) view).onLoginSuccess();
			// After a normal login the saved time is set back to 0, so a later 201 check is
			// measured from 0 rather than from the last dialog.
			AppPrefs.saveVersionLastMillis(((LoginView) view).getContext(), 0L);
			break;
		case 430:
			if (!isViewAttached()) {
				return;
			}
			// statusCode is passed along so that, when the saved username does not match, the
			// error shown is the one for this code.
			registrationInteractor.getUserCredentials(((LoginView) view).getContext()).subscribe(credentials -> resumeRegistration(loginRequest, statusCode, credentials),
					this::handleError);
			break;
		case 415:
			if (!isViewAttached()) {
				return;
			}
			// On a username match, the email is marked verified and then progress is set to 1,
			// each step running only if the one before emitted true.
			registrationInteractor.getUserCredentials(((LoginView) view).getContext()).subscribe(credentials -> handleEmailVerification(loginRequest, statusCode, credentials),
					this::handleError);
			break;
		case 408:
			if (!isViewAttached()) {
				return;
			}
			// On a match this runs three writes in turn, marking the email verified, then the user
			// verified, then progress 1, and the in-progress screen appears only if all three emit
			// true.
			registrationInteractor.getUserCredentials(((LoginView) view).getContext()).subscribe(credentials -> handleEmailVerificationRetry(loginRequest, statusCode, credentials),
					this::handleError);
			break;
		case 418:
			if (isViewAttached()) {
				((LoginView) view).onLoginError(ApiError.fromCode(statusCode));
			}
			break;
		default:
			if (isViewAttached()) {
				((LoginView) view).onError(ApiError.fromCode(statusCode));
			}
			break;
		}
	}

	private void attemptLogin(final String userName, final String password, final boolean isRememberMeChecked) {
		// Connectivity is checked before any stream starts, so offline no progress is shown and
		// only the network message appears.
		if (RelayUtils.isNetworkConnected()) {
			performLogin(userName, password, isRememberMeChecked);
		} else {
			if (isViewAttached()) {
				((LoginView) view).showNetworkError(null);
			}
		}
	}

	private void handleError(final Throwable throwable) {
		logger.error("onError() - Exception ", throwable);

		if (isViewAttached()) {
			((LoginView) view).hideProgress();
			// Network failures get the network message, and any other throwable is mapped to the
			// fixed code 703.
			if (RelayUtils.isNetworkError(throwable)) {
				((LoginView) view).showNetworkError(null);
			} else {
				((LoginView) view).showErrorDialog(ApiError.fromCode(703), null);
			}
		}

	}

	private void onRegistrationProgressChecked(Integer status) {
		// Any nonzero status counts as in progress, not only 1; zero opens registration from the
		// start.
		if (status != 0) {
			((LoginView) view).showRegistrationInProgress();
		} else {
			((LoginView) view).openRegistration();
		}

	}

	private void onLoginCredentialsLoaded(final UserInfo userInfo) {
		if (isViewAttached()) {
			((LoginView) view).onRememberedCredentials(new LoginCredentials(userInfo.getUserName(), userInfo.getPassword()));
		}

	}

	private void onUserSettingLoaded(final UserInfo info) {
		userPreferences = info.getPreferences();
	}

	private void loadUserSetting() {

		settingInteractor.getUserSetting().subscribe(this::onUserSettingLoaded, this::handleError);

	}

	private void onRememberMeChecked(Boolean isRemembered) {
		// Only a true result loads the stored credentials; false leaves the form unchanged.
		if (isRemembered) {
			addSubscription(loginInteractor.getLoginCredentials().subscribe(this::onLoginCredentialsLoaded, this::handleError));
		}

	}

	private void applyCredentials(UserInfo userInfo) {
		// Email and phone number must both be non-empty; if either is missing, the username and
		// password are not filled in either.
		if (userInfo == null || !isViewAttached() || TextUtils.isEmpty(userInfo.getEmail()) || TextUtils.isEmpty(userInfo.getPhoneNumber())) {
			return;
		}
		((LoginView) view).fillCredentials(new LoginCredentials(userInfo.getUserName(), userInfo.getPassword()));

	}

	private void onProgressSaved(final Boolean status) {
		if (status) {
			((LoginView) view).showRegistrationInProgress();
		}
	}

	private void resumeRegistration(final LoginRequest loginRequest, final int statusCode, LoginCredentials credentials) {
		// The saved username must equal the attempted one exactly, by case-sensitive
		// String.equals; a null or non-matching record clears the saved registration and shows the
		// login error for this code.
		if (credentials == null || !credentials.getUserName().equals(loginRequest.getUserName())) {
			registrationInteractor.resetRegistration(SprintIPRelayApplication.getAppContext());
			((LoginView) view).onLoginError(ApiError.fromCode(statusCode));
			return;
		}
		// Progress 1 is written, and onProgressSaved shows the in-progress screen only if the
		// store reports true.
		registrationInteractor.setRegistrationProgress(((LoginView) view).getContext(), 1).subscribe(this::onProgressSaved, this::handleError);
	}

	private void handleEmailVerification(final LoginRequest loginRequest, final int statusCode, LoginCredentials credentials) {
		if (credentials == null || !credentials.getUserName().equals(loginRequest.getUserName())) {
			registrationInteractor.resetRegistration(SprintIPRelayApplication.getAppContext());
			((LoginView) view).onLoginError(ApiError.fromCode(statusCode));
			return;
		}
		registrationInteractor.setEmailVerified(((LoginView) view).getContext(), true).subscribe(this::onEmailVerifiedStatus, this::handleError);
	}

	private void onEmailVerifiedStatus(final Boolean status) {
		if (status) {
			// Runs only once the email flag was stored; the in-progress screen then waits on this
			// second write.
			registrationInteractor.setRegistrationProgress(((LoginView) view).getContext(), 1).subscribe(this::onEmailProgressSaved, this::handleError);
		}

	}

	private void onEmailProgressSaved(Boolean progressSaved) {
		if (progressSaved) {
			((LoginView) view).showRegistrationInProgress();
		}
	}

	private void handleEmailVerificationRetry(final LoginRequest loginRequest, final int statusCode, LoginCredentials credentials) {
		if (credentials == null || !credentials.getUserName().equals(loginRequest.getUserName())) {
			registrationInteractor.resetRegistration(SprintIPRelayApplication.getAppContext());
			((LoginView) view).onLoginError(ApiError.fromCode(statusCode));
			return;
		}
		// Unlike handleEmailVerification, success here leads to onEmailVerifiedSaved, which adds
		// the user-verified write before progress is saved.
		registrationInteractor.setEmailVerified(((LoginView) view).getContext(), true).subscribe(this::onEmailVerifiedSaved, this::handleError);
	}

	private void onEmailVerifiedSaved(Boolean emailVerifiedSaved) {
		if (emailVerifiedSaved) {
			// Second step of the 408 chain; a false result stops the chain with nothing shown.
			registrationInteractor.setIsUserVerified(((LoginView) view).getContext(), true).subscribe(this::onUserVerificationSaved, this::handleError);
		}

	}

	private void onUserVerificationSaved(Boolean progressSaved) {
		if (progressSaved) {
			// Last write of the 408 chain, after which the in-progress screen can appear.
			registrationInteractor.setRegistrationProgress(((LoginView) view).getContext(), 1).subscribe(this::onRegistrationProgressSaved, this::handleError);
		}
	}

	private void onRegistrationProgressSaved(Boolean progressSaved) {
		if (progressSaved) {
			((LoginView) view).showRegistrationInProgress();
		}
	}

	/**
	 * Only logs; the view is not updated, so a failed upgrade check leaves the form as it was.
	 */
	private static void onUpgradeCheckError(Throwable throwable) {
		logger.warn("Error : checkForLoginOnAppUpgrade", throwable);

	}

	private static void onOldLoginClearError(Throwable throwable) {
		// The throwable itself is not logged, only a fixed message.
		logger.debug("Error : clearOldLoginDatOnAppUpgrade");

	}

	private static void onOldLoginCleared(Boolean aBoolean) {
		logger.debug("clearOldLoginDatOnAppUpgrade");

	}

	/**
	 * Only logs; the login form stays available when the check fails.
	 */
	private static void onAuthenticationError(Throwable throwable) {
		logger.warn("checkAuthentication: ", throwable);

	}

	private void onAuthenticationChecked(Boolean aBoolean) {
		logger.debug("checkAuthentication: " + aBoolean);
		if (isViewAttached()) {
			if (aBoolean) {
				((LoginView) view).hideProgress();
				((LoginView) view).onLoginSuccess();
				logger.debug("checkAuthentication: " + aBoolean);
			} else {

				// Track the login screen only once per presenter
				if (!authTracked) {
					SprintIPRelayApplication app = (SprintIPRelayApplication) SprintIPRelayApplication.getAppContext();
					app.getComponent().trackEvent("SprintIpRelayApp : Login : Login",
							new AnalyticsEvent.Builder().put("app.siteSection", "SprintIpRelayApp")
									.put("app.siteSubSection", "Login")
									.put("app.releaseVersionInformation", RelayUtils.getAppVersion(((LoginView) view).getContext())).build());
					// Set only after the event is sent, and the authenticated branch never sets
					// it.
					authTracked = true;
				}

			}
		}

	}

	/**
	 * Handles failures from either the token fetch or the login call; progress is hidden here and
	 * again inside handleError, which also picks the message to show.
	 */
	private void onNotificationRegistrationError(Throwable error) {
		logger.error("getNotificationRegistrationId() error", error);
		if (isViewAttached()) {
			((LoginView) view).hideProgress();
			handleError(error);
		}
	}
}
