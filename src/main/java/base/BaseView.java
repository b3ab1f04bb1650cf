/*
 * Every screen's presenter-facing calls in one interface: progress with a title and message id,
 * messages, error dialogs that take an ApiError and an AlertInfo for the buttons, a permission
 * request and four int notifications.
 */
package base;

import android.content.Context;

import api.ApiError;
import dialog.MessageDialog;

/**
 * What every presenter may ask of its screen. BaseActivity and BaseFragment implement it, so each
 * view interface that extends it is met by the screen's base class.
 */
public interface BaseView {

    Context getContext();

    void showProgress(int titleRes, int messageRes);

    void hideProgress();

    void dismissProgress();

    void showLoadingDialog(int titleRes, int messageRes);

    void hideLoadingDialog();

    void showMessage(String message);

    void showError(MessageDialog.AlertInfo alertInfo);

    void showError(ApiError error, MessageDialog.AlertInfo alertInfo);

    void showServerError(ApiError error, MessageDialog.AlertInfo alertInfo);

    void handleServiceError(ApiError error, MessageDialog.AlertInfo alertInfo);

    void onExitRequested(MessageDialog.AlertInfo alertInfo);

    void showApiError(ApiError error);

    void showApiError(ApiError error, MessageDialog.AlertInfo alertInfo);

    void showNetworkError(MessageDialog.AlertInfo alertInfo);

    void requestPermission(String permission, int requestCode);

    /** The app came to the foreground (1) or went to the background (0). */
    void onStatusChanged(int status);

    /**
     * State and error codes are plain ints; BaseFragment leaves all four of these notifications
     * empty, so a screen reacts only by overriding them.
     */
    void onStateChanged(int state);

    void onErrorCleared(int code);

    void onErrorCode(int code);
}
