/*
 * Callbacks the presenter makes: bind the stored preferences, report a save to the server or only
 * to the device, open password change, and confirm and then report clearing the call log.
 */
package app.view;

import base.BaseView;
import preferences.UserPreferences;

/**
 * The settings screen (SettingsActivity) as SettingsPresenter drives it.
 */
public interface SettingsView extends BaseView {

    void bindSettings(UserPreferences preferences);

    void showUpdatingPreferences();

    void onPrefsUpdateSuccess();

    void onPrefsUpdatedLocally();

    void openChangePassword();

    void showClearLogConfirmation();

    void onCallLogCleared();

    void onCallLogClearFailed();

    void closeScreen();
}
