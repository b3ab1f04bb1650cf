/*
 * Base for every screen. It implements the BaseView callbacks that presenters call, so a presenter
 * can show dialogs and navigate without knowing the concrete activity. Progress goes through one
 * lazily created LoadingDialog. Messages and errors go through MessageDialog fragments, and the
 * many error entry points all end in alert or showErrorDialog. Navigation to the conversation and
 * web screens names those classes by string, and subclasses turn on the resume connectivity check
 * and override the empty status hooks they need.
 */
package base;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.evdaro.trs.R;

import api.ApiError;
import app.notify.LoadingDialog;
import dialog.MessageDialog;

/**
 * The app's screens: slide transitions, a call or the 911/988 line through the relay conversation,
 * web pages in WebViewActivity, contacting support by e-mail, permissions, and the loading and
 * error dialogs the presenters ask for (BaseView).
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseView {

    /**
     * These screens are named by string through setClassName, so renaming or moving those
     * activities means updating these constants; the compiler will not catch it.
     */
    private static final String CONVERSATION_ACTIVITY = "com.evdaro.trs.ui.conversation.ConversationActivity";
    private static final String WEB_VIEW_ACTIVITY = "com.evdaro.trs.ui.common.WebViewActivity";

    /**
     * Created on the first showProgress and reused for the activity's lifetime.
     */
    private LoadingDialog loadingDialog;
    /**
     * Off by default; while it is off, resuming never checks the network.
     */
    private boolean connectivityCheckEnabled;
    private boolean sessionCheckEnabled;

    /**
     * Lets presenters get a Context through BaseView by returning the activity itself.
     */
    public Context getContext() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the screen while offline shows the alert again
        // each time.
        if (connectivityCheckEnabled && !isNetworkConnected()) {
            showNoConnectionError(null);
        }
    }

    /** Screens that need the network say so: on each resume without it they show the no-connection alert. */
    public void setConnectivityCheckEnabled(boolean enabled) {
        connectivityCheckEnabled = enabled;
    }

    /** Screens that need a signed-in user say so; their presenter checks the session (checkAuthentication). */
    public void setSessionCheckEnabled(boolean enabled) {
        sessionCheckEnabled = enabled;
    }

    private boolean isNetworkConnected() {
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives null; a network that exists but is not connected also counts as
        // offline.
        return network != null && network.isConnected();
    }

    // ---- navigation

    /** After a start or finish: slide forward (from the right) or back, or no animation. */
    public void setTransition(boolean animate, boolean forward) {
        if (!animate) {
            // Zero resources suppress the default animation.
            overridePendingTransition(0, 0);
        } else if (forward) {
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } else {
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }

    /** Opens the screen and, when asked, closes this one; the caller sets the transition it wants. */
    public void startActivityWithTransition(Intent intent, boolean finishCurrent, boolean animate) {
        startActivity(intent);
        if (animate) {
            // overridePendingTransition applies to the start just requested, so it has to follow
            // startActivity.
            setTransition(true, true);
        }
        if (finishCurrent) {
            // Finishing after the start lets the new screen open over this one before it goes.
            finish();
        }
    }

    public void goBack() {
        // Takes the same path as the system back key, so any onBackPressed override applies.
        onBackPressed();
    }

    /**
     * The customer-care call its confirmation dialog leads to: every caller passes the name it
     * shows, and the conversation screen calls the care number under that name.
     */
    public void placeCall(String name) {
        // The number is fixed here; only the displayed name changes from caller to caller.
        startActivity(new Intent().setClassName(this, CONVERSATION_ACTIVITY)
                .putExtra("NUMBER", "8005550100").putExtra("NAME", name));
    }

    /** The 911 or 988 line: a relay call that names the service. */
    public void openLifeline(String name, String number) {
        // Same screen and extras as placeCall, with the caller's number.
        startActivity(new Intent().setClassName(this, CONVERSATION_ACTIVITY)
                .putExtra("NUMBER", number).putExtra("NAME", name));
    }

    public void openWebPage(String url, String title) {
        // These keys must match what the web screen looks up.
        startActivity(new Intent().setClassName(this, WEB_VIEW_ACTIVITY)
                .putExtra("destinationUrl", url).putExtra("webViewTitle", title));
    }

    /** An e-mail to customer support, through the user's choice of mail app. */
    public void contactSupport() {
        // SENDTO with a bare mailto: URI lets only mail apps answer; the address goes in
        // EXTRA_EMAIL as a one-element array.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_email)});
        // The chooser, titled from resources, sets aside any default mail app.
        startActivity(Intent.createChooser(intent, getString(R.string.email_accessibility_care_title)));
    }

    /** After an error dialog: the screen's own retry, if it has one. */
    public void handleRetry() {
    }

    public void openAppSettings() {
        // Opens this app's details page in system settings, identified by a package: URI.
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
    }

    public void setToolbarVisible(boolean visible) {
        ActionBar bar = getSupportActionBar();
        // A theme without an action bar gives null, and then both calls do nothing.
        if (bar != null) {
            if (visible) {
                bar.show();
            } else {
                bar.hide();
            }
        }
    }

    public void setBackButtonVisible(boolean visible) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(visible);
        }
    }

    // ---- permissions

    public void requestPermission(String permission, int requestCode) {
        // Asks for one permission; the result comes back in onRequestPermissionsResult with this
        // request code.
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }

    /** Location was refused for good: only the app's settings page can grant it now. */
    public void onLocationPermissionDenied() {
        openAppSettings();
    }

    // ---- status hooks: screens override the ones they follow

    public void onStatusChanged(int status) {
    }

    /**
     * Empty hooks: the base ignores every status event, so a screen that does not override one
     * drops it.
     */
    public void onStateChanged(int state) {
    }

    public void onErrorCleared(int code) {
    }

    public void onErrorCode(int code) {
    }

    public void onProgressChanged(int progress) {
    }

    public void onCallStateChanged(int state) {
    }

    /** Called after any button of a MessageDialog this screen shows. */
    public void onDialogAction(MessageDialog.AlertInfo alertInfo) {
    }

    // ---- progress

    public void showProgress(int titleRes, int messageRes) {
        // Lazy, so screens that never show progress never build the dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // Repeated calls while it shows do nothing; nothing is counted, so one hideProgress closes
        // it however many shows came before.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideProgress() {
        // Before any show, or once it is dismissed, this does nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * dismissProgress, showLoadingDialog and hideLoadingDialog are aliases for the progress pair
     * above.
     */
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

    void alert(MessageDialog.AlertType type, String title, String message, MessageDialog.AlertInfo alertInfo) {
        // Every alert built here has only the OK button, and alertInfo, possibly null, is handed
        // to the dialog as its listener.
        new MessageDialog.AlertBuilder(type).setTitle(title).setMessage(message)
                .setPositiveButton(getString(R.string.dialog_positive_OK)).setListener(alertInfo)
                .build().show(getSupportFragmentManager(), "");
    }

    public void showMessage(String message) {
        // Info alerts carry no title.
        alert(MessageDialog.AlertType.INFO, null, message, null);
    }

    public void showError(String message) {
        alert(MessageDialog.AlertType.ERROR, getString(R.string.dialog_title_error), message, null);
    }

    public void showToastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showErrorMessage(int messageRes) {
        // Shows an info alert, not an error one, whatever the name says.
        showMessage(getString(messageRes));
    }

    public void showNoConnectionError(MessageDialog.AlertInfo alertInfo) {
        // Fixed title and message; only the listener varies, and showNetworkError and showAlert
        // also end here.
        alert(MessageDialog.AlertType.ERROR, getString(R.string.dialog_title_error),
                getString(R.string.dialog_msg_network_unavailable), alertInfo);
    }

    public void showNetworkError(MessageDialog.AlertInfo alertInfo) {
        showNoConnectionError(alertInfo);
    }

    public void showAlert(MessageDialog.AlertInfo alertInfo) {
        showNoConnectionError(alertInfo);
    }

    /** The no-network alert; confirming it leaves the screen. */
    public void onExitRequested(final MessageDialog.AlertInfo alertInfo) {
        // The caller's positive action runs first, then the screen finishes whether or not the
        // caller gave one.
        showNoConnectionError(new MessageDialog.AlertListener() {
            @Override
            public void onPositiveClick() {
                if (alertInfo != null) {
                    alertInfo.onPositiveClick();
                }
                finish();
            }
        });
    }

    /**
     * The error's message with OK and, when the error says so, a contact-support button that
     * opens the support e-mail. The given AlertInfo hears both buttons.
     */
    public void showErrorDialog(ApiError error, final MessageDialog.AlertInfo alertInfo) {
        MessageDialog.AlertBuilder builder = new MessageDialog.AlertBuilder(MessageDialog.AlertType.ERROR)
                .setTitle(getString(R.string.dialog_title_error))
                .setMessage(error.getMessage())
                .setPositiveButton(getString(R.string.dialog_positive_OK))
                .setListener(new MessageDialog.AlertListener() {
                    @Override
                    public void onPositiveClick() {
                        // Each button forwards to the caller's AlertInfo when there is one.
                        if (alertInfo != null) {
                            alertInfo.onPositiveClick();
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        if (alertInfo != null) {
                            alertInfo.onNegativeClick();
                        }
                        // The support e-mail opens after the caller's own negative handling.
                        contactSupport();
                    }

                    @Override
                    public void onDismiss() {
                        if (alertInfo != null) {
                            alertInfo.onDismiss();
                        }
                    }
                });
        // The second button exists only for errors that ask for it, so onNegativeClick can only
        // fire then.
        if (error.showsContactCare()) {
            builder.setActionCode(14).setNegativeButton(getString(R.string.contact_support_label));
        }
        builder.build().show(getSupportFragmentManager(), "");
    }

    public void showError(MessageDialog.AlertInfo alertInfo) {
        // A generic error built from a fixed code, for callers with no ApiError of their own.
        showErrorDialog(new ApiError(700), alertInfo);
    }

    public void showError(ApiError error, MessageDialog.AlertInfo alertInfo) {
        // showError, showApiError, handleApiError, showServerError and handleServiceError all end
        // in showErrorDialog; showApiError without an AlertInfo passes null.
        showErrorDialog(error, alertInfo);
    }

    public void showApiError(ApiError error) {
        showErrorDialog(error, null);
    }

    public void showApiError(ApiError error, MessageDialog.AlertInfo alertInfo) {
        showErrorDialog(error, alertInfo);
    }

    public void handleApiError(ApiError error, MessageDialog.AlertInfo alertInfo) {
        showErrorDialog(error, alertInfo);
    }

    public void showServerError(ApiError error, MessageDialog.AlertInfo alertInfo) {
        showErrorDialog(error, alertInfo);
    }

    public void handleServiceError(ApiError error, MessageDialog.AlertInfo alertInfo) {
        showErrorDialog(error, alertInfo);
    }

    public void showMessageDialog(MessageDialog.AlertInfo alertInfo) {
        // Goes through showError(AlertInfo), so it shows the same generic error dialog.
        showError(alertInfo);
    }
}
