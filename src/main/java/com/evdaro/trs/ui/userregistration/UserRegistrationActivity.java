/*
 * Hosts the registration steps as fragments in one container and gives them navigation and error
 * dialogs. On a fresh start the presenter loads stored credentials and calls back to pick the
 * first step: e-mail verification or the address screen. Steps come in three ways: add stacks a
 * fragment over the ones already there, replace swaps out the container's contents, and
 * addFragmentToBackStack adds one that the back key can pop. Pressing the action on either error
 * dialog finishes the activity.
 */
package com.evdaro.trs.ui.userregistration;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.evdaro.trs.R;

import email.verification.EmailVerificationFragment;
import base.BaseActivity;
import base.BaseFragment;
import app.incomingcall.RelayUtils;
import dialog.MessageDialog;
import api.ApiError;
import activity.ActivityCallbacks;
import w2.RegistrationNavigator;
import app.address.RegistrationAddressFragment;

public class UserRegistrationActivity extends BaseActivity implements RegistrationNavigator,
    ActivityCallbacks {
  private UserRegistrationPresenter presenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_registration);
    initPresenter();
  }

  private void initPresenter() {
    presenter = new UserRegistrationPresenter();
    presenter.attachView(this);
    // After a recreation the restored fragments already fill the container.
    if (getSupportFragmentManager().findFragmentById(R.id.registration_fragment_container) == null) {
      presenter.loadCredentials();
    }

  }

  @Override
  protected void onDestroy() {
    presenter.detachView(true);
    super.onDestroy();
  }

  @Override
  public void showAddressScreen() {
    addFragment(new RegistrationAddressFragment());
  }

  @Override
  public void replaceFragment(BaseFragment fragment, boolean slideRight) {
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    // slideRight true enters from the right and exits to the left; false mirrors both directions.
    int enterAnim = slideRight? R.anim.slide_from_right: R.anim.slide_from_left;
    int exitAnim = slideRight? R.anim.slide_to_left: R.anim.slide_to_right;
    transaction.setCustomAnimations(enterAnim, exitAnim);
    // Each fragment is tagged with its screen name so it can be found again by tag.
    transaction.replace(R.id.registration_fragment_container, fragment, fragment.getScreenName());
    transaction.commit();
  }

  public void addFragment(BaseFragment fragment) {
    // Defaults to the slide-from-right direction.
    addFragment(fragment, true);
  }

  /**
   * addFragment with the slide direction of replaceFragment.
   */
  @Override
  public void addFragment(BaseFragment fragment, boolean slideRight) {
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.setCustomAnimations(slideRight? R.anim.slide_from_right: R.anim.slide_from_left,
        slideRight? R.anim.slide_to_left: R.anim.slide_to_right);
    // Add leaves the earlier fragments in the container and records no back stack entry, so back
    // does not pop this step.
    transaction.add(R.id.registration_fragment_container, fragment, fragment.getScreenName());
    transaction.commit();
  }

  /**
   * The steps after e-mail verification take the whole container, as replaceFragment does.
   */
  @Override
  public void showFragment(BaseFragment fragment, boolean slideRight) {
    replaceFragment(fragment, slideRight);
  }

  @Override
  public void showFragment(DialogFragment dialog) {
    // The dialog is tagged with its class's simple name.
    dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
  }

  @Override
  public void showMessageDialog(MessageDialog.AlertInfo alert) {
    // Pressing the dialog's action finishes the registration activity before the base listener
    // runs.
    super.showMessageDialog(new MessageDialog.AlertListener() {
      @Override
      public void onAction() {
        UserRegistrationActivity.this.finish();
        super.onAction();
      }
    });
  }

  @Override
  public void onStatusChanged(int status) {
  }

  @Override
  public void showServerError(ApiError error, MessageDialog.AlertInfo info) {
    // OK finishes the activity; the contact-support button, added only when
    // error.showsContactCare() is true, goes back one step.
    RelayUtils.showErrorDialog(this, error.getMessage(), getSupportFragmentManager(),
        new MessageDialog.AlertListener() {
          @Override
          public void onAction() {
            UserRegistrationActivity.this.finish();
            super.onAction();
          }

          @Override
          public void onCancel() {
            super.onCancel();
            UserRegistrationActivity.this.goBack();
          }
        }, error.showsContactCare());
  }

  @Override
  public void showEmailVerification() {
    addFragment(new EmailVerificationFragment());
  }

  @Override
  public void addFragmentToBackStack(BaseFragment fragment) {
    // Unlike addFragment this uses no custom animation and records a back stack entry named by the
    // screen name, so back removes this fragment.
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.add(R.id.registration_fragment_container, fragment, fragment.getScreenName());
    transaction.addToBackStack(fragment.getScreenName());
    transaction.commit();
  }
}
