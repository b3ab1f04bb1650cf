/*
 * Navigation and error calls the registration presenter makes on the registration host.
 */
package w2;

import dialog.MessageDialog;
import api.ApiError;

/**
 * What UserRegistrationPresenter asks of the registration host: open the first step or the e-mail
 * step, or report an error.
 */
public interface RegistrationNavigator {
    void showAddressScreen();

    void showEmailVerification();

    void showMessageDialog(MessageDialog.AlertInfo alert);

    void showServerError(ApiError error, MessageDialog.AlertInfo info);
}
