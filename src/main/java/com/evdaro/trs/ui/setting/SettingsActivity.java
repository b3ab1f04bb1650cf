/*
 * Settings screen that shows the user's language, text contrast and braille options, lets them
 * change them, and hands saving, call-log clearing and call monitoring to a SettingsPresenter.
 * initViews finds the views, reads the caller's intent extras, creates and attaches the presenter,
 * then asks it to load settings. The presenter answers through bindSettings, which checks the
 * matching radio buttons and wires the braille and language listeners. Back or the toolbar back
 * button turns the current selections into a UserPreferences for saveSettings, and the presenter's
 * callbacks then close the screen. onDestroy stops the call monitor and detaches the view before
 * the activity goes away.
 */
package com.evdaro.trs.ui.setting;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import base.BaseActivity;
import com.evdaro.trs.ui.font.FontManager;
import app.incomingcall.LocaleUpdater;
import app.incomingcall.RelayUtils;
import api.ApiError;
import dialog.MessageDialog;
import app.notify.LoadingDialog;
import preferences.UserPreferences;
import app.view.BubbleTheme;
import app.view.Language;
import app.view.SettingsView;

import com.evdaro.trs.R;
import com.evdaro.trs.ui.changepassword.ChangePasswordActivity;

import java.util.Locale;

/**
 * This class provides various settings to the user
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, SettingsView {

    private TextView toolbarTitle;

    private View backButton;
    private SwitchCompat notificationSwitch;
    private RadioGroup languageGroup;
    private RadioGroup textContrastGroup;
    private RelativeLayout changePasswordLayout;
    private RelativeLayout privacyNoticeLayout;
    private RelativeLayout privacyCenterLayout;
    private RelativeLayout doNotSellLayout;
    private LinearLayout clearCallHistoryLayout;

    private TextView relayNumberText;

    private RadioGroup brailleSpeedGroup;
    private RadioGroup brailleGroup;

    /**
     * Taken from the calling intent's "DATA" extra, false when the extra is absent; when true, the
     * change-password row is greyed out and disabled on every resume.
     */
    private boolean isDataEnabled;
    private Typeface typeface;

    private SettingsPresenter presenter;

    private LoadingDialog progressDialog;

    private View conversationTextLayout;

    /**
     * Casts every child of the language group to RadioButton, so any other child type in that
     * group would throw ClassCastException here.
     */
    private void applyTypefaceToLanguageButtons() {
        RadioButton rdButton;
        for (int i = 0, count = languageGroup.getChildCount(); i < count; i++) {
            rdButton = (RadioButton)languageGroup.getChildAt(i);
            rdButton.setTypeface(typeface);
        }
    }

    /**
     * Same rule as the language buttons: every child of the contrast group must be a RadioButton.
     */
    private void applyTypefaceToContrastButtons() {
        RadioButton rdButton;
        for (int i = 0, count = textContrastGroup.getChildCount(); i < count; i++) {
            rdButton = (RadioButton)textContrastGroup.getChildAt(i);
            rdButton.setTypeface(typeface);
        }
    }

    private void setClickListeners() {
        changePasswordLayout.setOnClickListener(this);
        clearCallHistoryLayout.setOnClickListener(this);
        privacyNoticeLayout.setOnClickListener(this);
        privacyCenterLayout.setOnClickListener(this);
        doNotSellLayout.setOnClickListener(this);
    }

    /**
     * With no contrast button checked, getCheckedRadioButtonId returns -1, the default branch
     * runs, and null is stored as the contrast in the built preferences.
     */
    private BubbleTheme getSelectedTextContrast() {
        BubbleTheme contrast;
        switch (this.textContrastGroup.getCheckedRadioButtonId()) {
            case R.id.text_contrast_black:
                contrast = BubbleTheme.BLACK_WHITE;
                break;

            case R.id.text_contrast_black_yellow:
                contrast = BubbleTheme.BLACK_YELLOW;
                break;

            case R.id.text_contrast_white:
                contrast = BubbleTheme.WHITE_GRAY;
                break;

            default:
                contrast = null;
        };
        return contrast;
    }

    /**
     * Only the English button yields ENGLISH; any other id, including -1 for no selection, yields
     * ESPANOL.
     */
    private Language getSelectedLanguage() {
        return (this.languageGroup.getCheckedRadioButtonId() == R.id.radioButton_english) ? Language.ENGLISH : Language.ESPANOL;
    }

    /**
     * Built from the current radio selections rather than the loaded values, so saveSettings can
     * compare the two. The braille groups are assigned in setupBrailleOptions, so this depends on
     * bindSettings having run. If braille is on but no speed is checked, or neither braille button
     * is checked, the matching setters are skipped and those fields stay as a new UserPreferences
     * has them.
     */
    private UserPreferences buildUserPreferences() {
        UserPreferences result = new UserPreferences();
        result.setLanguage(getSelectedLanguage());
        result.setTextContrast(getSelectedTextContrast());
        int brailleRadioBtnId = this.brailleGroup.getCheckedRadioButtonId();
        int brailleSpeedRadioBtnId = this.brailleSpeedGroup.getCheckedRadioButtonId();
        if (R.id.radio_button_use_braille_yes == brailleRadioBtnId) {//Use Braille Yes
            result.setBrailleEnabled(true);
            if (R.id.braille_text_speed_standard == brailleSpeedRadioBtnId) {
                result.setStandardSpeed(true);//Standard Speed radio button option
            } else if (R.id.braille_text_speed_slow == brailleSpeedRadioBtnId) {
                result.setStandardSpeed(false);//Slow Speed radio button option
            }
        } else if (R.id.radio_button_use_braille_no == brailleRadioBtnId) {//Use Braille No
            result.setBrailleEnabled(false);
            result.setStandardSpeed(false);
        }
        return result;
    }


    /**
     * Called from bindSettings. The listener is registered before the initial check() calls, so
     * checking the loaded choice also runs it. brailleSpeedGroup is found before those calls
     * because both the listener and setBrailleSpeedEnabled use it.
     */
    private void setupBrailleOptions(boolean isBraillePreference, boolean isStandardSpeedPreference) {
        this.brailleGroup = findViewById(R.id.radio_group_use_braille);
        this.brailleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_button_use_braille_yes:
                        setBrailleSpeedEnabled(true);
                        break;
                    case R.id.radio_button_use_braille_no:
                        setBrailleSpeedEnabled(false);
                        // Choosing No also resets the speed to standard, so turning braille back
                        // on starts from standard speed.
                        brailleSpeedGroup.check(R.id.braille_text_speed_standard);
                        break;
                }
            }
        });
        this.brailleSpeedGroup = findViewById(R.id.braille_text_speed_radio_group);
        int brailleButtonId;
        int speedButtonId;
        // Example: braille on with slow speed checks Yes and Slow and enables the speed buttons;
        // braille off checks No and Standard and disables them, whatever speed was stored.
        if (isBraillePreference) {
            brailleButtonId = R.id.radio_button_use_braille_yes;
            setBrailleSpeedEnabled(true);
            if (isStandardSpeedPreference) {
                speedButtonId = R.id.braille_text_speed_standard;
            } else {
                speedButtonId = R.id.braille_text_speed_slow;
            }
        } else {
            brailleButtonId = R.id.radio_button_use_braille_no;
            setBrailleSpeedEnabled(false);
            speedButtonId = R.id.braille_text_speed_standard;
        }
        this.brailleGroup.check(brailleButtonId);
        this.brailleSpeedGroup.check(speedButtonId);
    }

    /**
     * Update the color if data is enabled
     * and disable the clicking
     */
    private void updateChangePasswordColor() {
        // Clickability and text colour always change together, so a disabled row also looks
        // disabled.
        TextView changePasswordText = findViewById(R.id.txtChange_password);
        if (isDataEnabled) {
            changePasswordLayout.setEnabled(false);
            changePasswordText.setTextColor(getResources().getColor(R.color.text_gray_set));
        } else {
            changePasswordLayout.setEnabled(true);
            changePasswordText.setTextColor(getResources().getColor(R.color.text_black_gray_set));
        }
    }

    private void initViews() {
        // The presenter is attached before loadSettings and startCallMonitor, because its
        // callbacks reach the view only while it is attached.
        this.presenter = new SettingsPresenter();
        this.presenter.attachView(this);

        toolbarTitle = findViewById(R.id.toolbar_title);
        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
        // The setTitle override below also fills toolbarTitle, so this call has to come after
        // toolbarTitle is found.
        setTitle(getString(R.string.label_settings));

        conversationTextLayout = findViewById(R.id.conversation_text_setting_layout);
        notificationSwitch = findViewById(R.id.switchApp_notification);
        this.languageGroup = findViewById(R.id.language_radio_group);
        this.textContrastGroup = findViewById(R.id.text_contrast_radio_group);
        changePasswordLayout = findViewById(R.id.layout_change_password_setting);
        privacyNoticeLayout = findViewById(R.id.layout_privacy_notice);
        privacyCenterLayout = findViewById(R.id.layout_privacy_center);
        doNotSellLayout = findViewById(R.id.layout_do_not_sell);
        clearCallHistoryLayout = findViewById(R.id.layout_clear_call_history);
        relayNumberText = findViewById(R.id.txtSprint_number_content);

        Intent callingIntent = this.getIntent();
        // Extras are read only when an intent exists. The formatted SELF_NUMBER is also set as the
        // row's content description, as the option label, a space, then the number.
        if (null != callingIntent) {
            this.isDataEnabled = callingIntent.getBooleanExtra("DATA", false);
            String number = RelayUtils.formatPhoneNumber(callingIntent.getStringExtra("SELF_NUMBER"));
            relayNumberText.setText(number);
            LinearLayout numberLayout = findViewById(R.id.layout_sprint_ip_relay_number);
            numberLayout.setContentDescription(getResources().getString(R.string.setting_option_iprelay_number) + " " + number);
        }

        // Set the font
        this.typeface = FontManager.getInstance().getTypeface(this, FontManager.FontWeight.Light);
        applyTypefaceToLanguageButtons();
        applyTypefaceToContrastButtons();

        setClickListeners();
        this.presenter.loadSettings();

        progressDialog = new LoadingDialog(this);

        this.presenter.startCallMonitor();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        initViews();
    }

    @Override
    protected void onDestroy() {
        // The call subscription is disposed and the view detached before super.onDestroy, so later
        // presenter results do not reach this activity; hideProgress dismisses a dialog that is
        // still showing.
        this.presenter.stopCallMonitor();
        this.presenter.detachView(true);
        hideProgress();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        updateChangePasswordColor();
        super.onResume();
    }

    /**
     * Only enabled state changes; the checked speed button stays as it is.
     */
    public void setBrailleSpeedEnabled(boolean enabled) {
        int count = this.brailleSpeedGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = this.brailleSpeedGroup.getChildAt(i);
            view.setEnabled(enabled);
        }
    }

    @Override
    public void onPrefsUpdatedLocally() {
        RelayUtils.showToast(this, getString(R.string.prefs_updated_local));
        finish();
    }

    @Override
    public void bindSettings(final UserPreferences preferences) {
        // Set text Contrast
        int contrastIndex = preferences.getBubbleThemeIndex();
        RadioButton rdButton = (RadioButton) this.textContrastGroup.getChildAt(contrastIndex);
        rdButton.setChecked(true);
        // Set Language
        RadioButton lanButton = null;
        if (Language.ENGLISH.getCode().equals(preferences.getLanguageCode())) {
            lanButton = (RadioButton) this.languageGroup.getChildAt(0);
        } else {
            lanButton = (RadioButton) this.languageGroup.getChildAt(1);
        }
        lanButton.setChecked(true);
        // Added after setChecked, so binding itself does not fire it. The locale follows the new
        // choice: this is the loaded language's button, so unchecked means the other language;
        // Locale.US for English, otherwise es-US.
        lanButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (Language.ENGLISH.getCode().equals(preferences.getLanguageCode()) == isChecked) {
                    LocaleUpdater.updateLocale(SettingsActivity.this.getContext(), Locale.US);
                } else {
                    Locale locale = new Locale("es","US");
                    LocaleUpdater.updateLocale(SettingsActivity.this.getContext(), locale);
                }
            }
        });
        // Set Braille preferences
        setupBrailleOptions(preferences.isBrailleEnabled(), preferences.isStandardSpeed());
    }

    @Override
    public void onBackPressed() {
        // Back does not finish here: saveSettings either closes the screen at once when nothing
        // changed, or saves, after which onPrefsUpdateSuccess or onPrefsUpdatedLocally calls
        // finish.
        presenter.saveSettings(buildUserPreferences());
    }

    @Override
    public void onClick(View view) {

        // The three web rows pass a URL string resource and a title to openWebPage; the password
        // and call-history rows go through the presenter, which calls back only while the view is
        // attached.
        switch (view.getId()) {
            case R.id.btnBack:
                presenter.saveSettings(buildUserPreferences());
                break;

            case R.id.layout_privacy_notice:
                openWebPage(getString(R.string.privacy_notice_url), getString(R.string.setting_option_privacy_notice));
                break;

            case R.id.layout_privacy_center:
                openWebPage(getString(R.string.privacy_center_url), getString(R.string.setting_option_privacy_center));
                break;

            case R.id.layout_do_not_sell:
                openWebPage(getString(R.string.dnss_url), getString(R.string.personal_information));
                break;

            case R.id.layout_change_password_setting:
                presenter.openChangePassword();
                break;

            case R.id.layout_clear_call_history:
                presenter.clearCallHistory();
                break;
        }

    }

    /**
     * Opens the change password screen
     */
    @Override
    public void openChangePassword() {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    /**
     * Show the progress loader.
     */
    @Override
    public void showProgress(int titleRes, int messageRes) {
        // The isShowing check stops repeated requests, such as a save followed by the relay
        // update, from showing the dialog again; the null check covers calls made before initViews
        // creates the dialog, as loadSettings does.
        if (null != progressDialog && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onCallLogCleared() {
        // Success is reported through showError, the same dialog path used for the failure
        // message.
        showError(getString(R.string.call_log_history_cleared));
    }

    @Override
    public void onCallLogClearFailed() {
        showError(getString(R.string.error_delete_call_log_history));
    }

    @Override
    public void onStatusChanged(int status) {

    }

    @Override
    public void showClearLogConfirmation() {
        String positiveText = getString(R.string.yes);
        String negativeText = getString(R.string.no);

        // Only the positive button has an action, and it starts clearCallLogHistory; the presenter
        // then reports the result through onCallLogCleared or onCallLogClearFailed.
        new MessageDialog.AlertBuilder(MessageDialog.AlertType.ERROR)
                .setTitle(getString(R.string.confirm_clear_log_title))
                .setMessage(getString(R.string.confirm_clear_log_message))
                .setPositiveButton(positiveText)
                .setNegativeButton(negativeText)
                .setListener(new MessageDialog.AlertListener() {
                    @Override
                    public void onPositiveClick() {
                        // The base listener's positive handling runs before the deletion starts.
                        super.onPositiveClick();
                        presenter.clearCallLogHistory();
                    }
                })
                .build()
                .show(getSupportFragmentManager(), "");
    }

    /**
     * Hide the progress loader.
     */
    @Override
    public void hideProgress() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Show success message and close the screen
     */
    @Override
    public void onPrefsUpdateSuccess() {
        RelayUtils.showToast(this, getString(R.string.prefs_update_successful));
        finish();
    }

    @Override
    public void showError(ApiError apiError, MessageDialog.AlertInfo popupMessage) {
        super.showError(apiError, popupMessage);
    }

    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    public void showUpdatingPreferences() {
        // Sent as an accessibility announcement anchored on the conversation text layout, so
        // screen-reader users hear that the save has begun.
        RelayUtils.sendAccessibilityText(this, conversationTextLayout, getString(R.string.cd_updating_preferences));
    }

    @Override
    public void setTitle(CharSequence title) {
        // toolbarTitle is null until initViews finds it, so an earlier call sets only the activity
        // title.
        super.setTitle(title);
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }


}
