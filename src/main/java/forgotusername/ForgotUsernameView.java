/*
 * Callbacks the forgot-user-id presenter drives: field errors, submission of a valid address,
 * success naming the address, and API error dialogs.
 */
package forgotusername;

import api.ApiError;
import base.BaseView;
import dialog.MessageDialog;

/**
 * The forgot-user-id screen (ForgotUsernameActivity).
 */
public interface ForgotUsernameView extends BaseView {

    void showEmptyFieldError();

    void showInvalidEmail();

    void onSubmit();

    void showSuccess(String email);

    void showErrorDialog(ApiError error, MessageDialog.AlertInfo alertInfo);
}
