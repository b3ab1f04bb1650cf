/*
 * Reports a successful change, a change the server refused along with its error, and leaving the
 * screen.
 */
package password;

import api.ApiError;
import base.BaseView;

/**
 * The change-password screen (ChangePasswordActivity).
 */
public interface ChangePasswordView extends BaseView {

    void onPasswordChanged();

    void onPasswordChangeFailed(ApiError apiError);

    void navigateBack();
}
