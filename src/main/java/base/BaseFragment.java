/*
 * Gives every fragment screen the whole BaseView contract by forwarding to the hosting
 * BaseActivity through host(), so progress, messages, error dialogs, calls and settings are
 * handled once, in the activity. Many methods are aliases: the progress names all end in the
 * host's showProgress or hideProgress, and every ApiError variant funnels into showErrorDialog.
 * The empty methods are the points subclasses override, and the number methods chain dialNumber to
 * onNumberSelected to onSearchQuery.
 */
package base;

import android.view.View;

import androidx.fragment.app.Fragment;

import api.ApiError;
import dialog.MessageDialog;

/**
 * A screen part hosted by a BaseActivity: the shared helpers and dialogs are the host's, and
 * the page hooks follow the fragment's life (onShown and onPageShown while it is visible,
 * refreshOnStart on each start).
 */
public abstract class BaseFragment extends Fragment implements BaseView {

    /**
     * requireActivity throws IllegalStateException when the fragment is not attached, and the cast
     * fails if the host is not a BaseActivity, so every forwarding method below must only run
     * while attached to one.
     */
    protected BaseActivity host() {
        return (BaseActivity) requireActivity();
    }

    /** The tag the registration host adds the fragment under. */
    public String getScreenName() {
        // Uses the runtime subclass's simple name, so each subclass gets its own tag without
        // overriding; two instances of one class share it.
        return getClass().getSimpleName();
    }

    // ---- page hooks

    @Override
    public void onStart() {
        super.onStart();
        refreshOnStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onShown needs the fragment both resumed and marked visible; this side covers a resume
        // after the hint was set, setUserVisibleHint covers a hint set after the resume, so
        // whichever comes last fires it.
        if (getUserVisibleHint()) {
            onShown();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Setting the hint to true again while resumed calls onShown again; a hint set while not
        // resumed waits for onResume.
        if (isVisibleToUser && isResumed()) {
            onShown();
        }
    }

    /**
     * Runs after super.onStart on every start, including a return from the background, whether or
     * not the page is visible.
     */
    protected void refreshOnStart() {
    }

    /**
     * An override that does not call super skips onPageShown.
     */
    protected void onShown() {
        onPageShown();
    }

    protected void onPageShown() {
    }

    /** The views are bound; nothing shared to do. */
    public void onViewsInitialized() {
    }

    public void onViewReady() {
    }

    /** The registration steps bind their own toolbar and support button. */
    public void initBaseViews(View view) {
    }

    /** Before the fragment goes: a loading dialog still showing is closed. */
    public void releaseResources() {
        // Unlike host(), this checks for a missing activity first, so releasing a detached
        // fragment does nothing instead of throwing.
        if (getActivity() != null) {
            hideProgress();
        }
    }

    // ---- numbers and calls

    /** A number to call from outside the page (the 911 image): the page routes it as if chosen. */
    public void dialNumber(String number) {
        // With no overrides the number ends in onSearchQuery, which is empty; a subclass can catch
        // it at any of the three steps.
        onNumberSelected(number);
    }

    public void onNumberSelected(String number) {
        onSearchQuery(number);
    }

    public void onSearchQuery(String query) {
    }

    public void placeCall(String number) {
        host().placeCall(number);
    }

    public void openLifeline(String name, String number) {
        host().openLifeline(name, number);
    }

    public void contactSupport() {
        host().contactSupport();
    }

    public void openAppSettings() {
        host().openAppSettings();
    }

    /** Asked by the fragment, so its own onRequestPermissionsResult hears the answer. */
    public void requestPermission(String permission, int requestCode) {
        requestPermissions(new String[]{permission}, requestCode);
    }

    public void onStatusChanged(int status) {
    }

    public void onStateChanged(int state) {
    }

    public void onErrorCleared(int code) {
    }

    public void onErrorCode(int code) {
    }

    // ---- progress

    public void showProgress(int titleRes, int messageRes) {
        // The two ints are handed to the host unchanged.
        host().showProgress(titleRes, messageRes);
    }

    public void hideProgress() {
        host().hideProgress();
    }

    public void dismissProgress() {
        hideProgress();
    }

    public void showLoadingDialog(int titleRes, int messageRes) {
        showProgress(titleRes, messageRes);
    }

    public void hideLoadingDialog() {
        hideProgress();
    }

    // ---- messages and errors

    public void showMessage(String message) {
        host().showMessage(message);
    }

    public void showError(String message) {
        host().showError(message);
    }

    /**
     * Always an INFO alert, whatever the title or message.
     */
    public void showAlertDialog(String title, String message, MessageDialog.AlertInfo alertInfo) {
        host().alert(MessageDialog.AlertType.INFO, title, message, alertInfo);
    }

    public void showNetworkError(MessageDialog.AlertInfo alertInfo) {
        host().showNoConnectionError(alertInfo);
    }

    public void onExitRequested(MessageDialog.AlertInfo alertInfo) {
        host().onExitRequested(alertInfo);
    }

    public void showErrorDialog(ApiError error, MessageDialog.AlertInfo alertInfo) {
        // Overriding this one method changes showError with an ApiError, showServerError,
        // handleServiceError, handleContactsResult and both showApiError forms at once.
        host().showErrorDialog(error, alertInfo);
    }

    public void showError(MessageDialog.AlertInfo alertInfo) {
        host().showError(alertInfo);
    }

    public void showError(ApiError error, MessageDialog.AlertInfo alertInfo) {
        showErrorDialog(error, alertInfo);
    }

    public void showServerError(ApiError error, MessageDialog.AlertInfo alertInfo) {
        showErrorDialog(error, alertInfo);
    }

    public void handleServiceError(ApiError error, MessageDialog.AlertInfo alertInfo) {
        showErrorDialog(error, alertInfo);
    }

    public void handleContactsResult(ApiError error, MessageDialog.AlertInfo alertInfo) {
        showErrorDialog(error, alertInfo);
    }

    public void showApiError(ApiError error) {
        // No AlertInfo is passed, so no listener of this screen hears the dialog's buttons.
        showErrorDialog(error, null);
    }

    public void showApiError(ApiError error, MessageDialog.AlertInfo alertInfo) {
        showErrorDialog(error, alertInfo);
    }
}
