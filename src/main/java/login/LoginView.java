/*
 * Declares what the sign-in presenter can ask of the screen: fill in or report stored credentials,
 * flag an empty user name or password, open the screens reached from sign-in, and report
 * old-version, login and general errors, the last of these with dialog details.
 */
package login;

import com.evdaro.trs.core.authentication.login.entities.LoginCredentials;

import api.ApiError;
import base.BaseView;
import dialog.MessageDialog;

/**
 * The sign-in screen as LoginPresenter drives it (LoginActivity implements it).
 */
public interface LoginView extends BaseView {

    void fillCredentials(LoginCredentials credentials);

    void onRememberedCredentials(LoginCredentials credentials);

    void showUsernameRequired();

    void showPasswordRequired();

    void onLoginSuccess();

    void openConversation(String number);

    void openCallLog();

    void onOldVersion();

    void showOldVersionDialog();

    void showRegistrationInProgress();

    void onRegistrationSelected();

    void openRegistration();

    void openUsernameRecovery();

    void openPasswordRecovery();

    void onLoginError(ApiError error);

    void onError(ApiError error);

    void showErrorDialog(ApiError error, MessageDialog.AlertInfo info);
}
