/*
 * What the terms presenter calls: show the terms, report an error, run the permission step, then
 * one destination call followed by closeScreen.
 */
package v2;

/**
 * The terms screen (TermsAndConditionActivity) as its presenter drives it: the terms to accept, the
 * permission step, and the screen the start leads to.
 */
public interface TermsAndConditionView {

    /**
     * Shown only while the stored acceptance is false.
     */
    void showTermsScreen();

    void closeScreen();

    void onDismiss();

    /** Terms accepted earlier, no user signed in: the login screen. */
    void onUserNotAuthenticated();

    /** Terms accepted just now, no user signed in: the login screen. */
    void onTermsAcceptedSuccessfully();

    /** Terms accepted, user signed in: the call history. */
    void onTermsAccepted();

    void onTermsError();

    void onProgressChanged(int value, int max);

    /** An accepted incoming call: the conversation with the launching intent's call extras. */
    void launchConversationFromIntent();

    /** Location permission held (true) or not (false, the required permissions are asked for). */
    void onLocationPermissionChecked(Boolean granted);

    void launchConversationWithNumber(String number);
}
