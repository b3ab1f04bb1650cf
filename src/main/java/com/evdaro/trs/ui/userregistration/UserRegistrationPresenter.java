/*
 * Loads the stored login credentials through the interactor and tells the attached
 * RegistrationNavigator which step comes first. Found credentials lead to e-mail verification and
 * a null profile leads to the address screen. A network failure shows a message dialog, and any
 * other failure shows the server error for code 700. Each callback checks isViewAttached because
 * the result can arrive after the activity has detached.
 */
package com.evdaro.trs.ui.userregistration;

import android.content.Context;

import com.evdaro.trs.SprintIPRelayApplication;
import com.evdaro.trs.core.userregistration.interactor.UserRegistrationInteractor;

import com.evdaro.trs.core.authentication.login.entities.LoginCredentials;

import base.BasePresenter;

import app.incomingcall.RelayUtils;

import api.ApiError;

import w2.RegistrationNavigator;

class UserRegistrationPresenter extends BasePresenter {
  private UserRegistrationInteractor interactor = new UserRegistrationInteractor();
  /**
   * The application context is used, so the presenter holds no reference to the activity.
   */
  private Context context = SprintIPRelayApplication.getAppContext();

  UserRegistrationPresenter() {
    super();
  }

  void loadCredentials() {
    interactor.getUserCredentials(context)
        .subscribe(profile -> onCredentialsLoaded(profile),
            error -> onCredentialsError(error));
  }

  private void onCredentialsLoaded(LoginCredentials profile) {
    if (profile != null) {
      if (isViewAttached()) {
        ((RegistrationNavigator) view).showEmailVerification();
      }
    } else { //show the registration screen
      if (isViewAttached()) {
        ((RegistrationNavigator) view).showAddressScreen();
      }
    }
  }

  /**
   * RelayUtils.isNetworkError decides between the plain message dialog and the server error
   * dialog.
   */
  private void onCredentialsError(Throwable error) {
    if (isViewAttached()) {
      if (RelayUtils.isNetworkError(error)) {
        ((RegistrationNavigator) view).showMessageDialog(null);
      } else {
        ((RegistrationNavigator) view).showServerError(ApiError.fromCode(700), null);
      }
    }
  }
}
