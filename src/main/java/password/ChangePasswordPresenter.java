/*
 * Sends the old and new passwords through the settings interactor and routes the outcome to the
 * screen. Every callback checks that the view is still attached and hides the progress before it
 * reports anything.
 */
package password;

import com.evdaro.trs.core.authentication.changepaassword.entities.ChangePasswordResponse;
import com.evdaro.trs.core.settings.interactors.SettingInteractor;

import api.ApiError;
import app.incomingcall.AppLogger;
import base.BasePresenter;

/**
 * Sends a password change the screen has checked locally; the server checks the old password.
 */
public class ChangePasswordPresenter extends BasePresenter {
    private static final AppLogger logger = AppLogger.forClass(ChangePasswordPresenter.class);

    private final SettingInteractor settingInteractor = new SettingInteractor();

    public void onBackClicked() {
        if (isViewAttached()) {
            ((ChangePasswordView) view).navigateBack();
        }
    }

    public void changePassword(String oldPassword, String newPassword) {
        // This method does not check that a view is attached; the response handlers do that check.
        addSubscription(settingInteractor.changePassword(oldPassword, newPassword)
                .subscribe(this::onResponse, this::onError));
    }

    private void onResponse(ChangePasswordResponse response) {
        // The response can arrive after the screen has detached, and returning here keeps the
        // handler from touching a missing view.
        if (!isViewAttached()) {
            return;
        }
        ((ChangePasswordView) view).hideProgress();
        int code = response.getStatus().getCode();
        // Only status 200 counts as success; any other code is mapped through ApiError.fromCode,
        // so 401, for example, becomes the error for that code.
        if (code == 200) {
            ((ChangePasswordView) view).onPasswordChanged();
        } else {
            ((ChangePasswordView) view).onPasswordChangeFailed(ApiError.fromCode(code));
        }
    }

    private void onError(Throwable error) {
        logger.error("changePassword()", error);
        if (isViewAttached()) {
            ((ChangePasswordView) view).hideProgress();
            ((ChangePasswordView) view).showApiError(ApiError.fromCode(700), null);
        }
    }
}
