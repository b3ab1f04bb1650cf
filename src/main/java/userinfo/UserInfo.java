/*
 * The signed-in user's credentials, contact fields and stored display settings. getPreferences
 * turns the stored settings into the display model and clamps any invalid values. toRequest wraps
 * the credentials for the preference calls.
 */
package userinfo;

import com.evdaro.trs.core.userinfodata.entities.UserPreferenceRequest;

import app.view.BubbleTheme;
import app.view.Language;
import preferences.UserPreferences;

/**
 * The signed-in user as the local store (CallHistoryStore's preferences table) keeps it. The login
 * id is the user name; the contrast is the conversation's BubbleTheme ordinal.
 */
public class UserInfo {

    /**
     * A fixed constant sent as the third field of every UserPreferenceRequest.
     */
    private static final String VIN = "ANDROID-APP-PROD-2017";

    private String userName;
    private String password;
    private String displayName;
    private String phoneNumber;
    private String email;
    private String language;
    private int contrast;
    private boolean brailleDisplayEnabled;
    private boolean brailleSpeedStandard;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * getUsername, setUsername, getUserId and setUserId are aliases of userName, so setting any
     * one of them changes what all three getters return.
     */
    public String getUsername() {
        return userName;
    }

    public void setUsername(String username) {
        this.userName = username;
    }

    public String getUserId() {
        return userName;
    }

    public void setUserId(String userId) {
        this.userName = userId;
    }

    /**
     * Holds the password as given; toRequest sends it unchanged.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getContrast() {
        return contrast;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public boolean isBrailleDisplayEnabled() {
        return brailleDisplayEnabled;
    }

    public void setBrailleDisplayEnabled(boolean brailleDisplayEnabled) {
        this.brailleDisplayEnabled = brailleDisplayEnabled;
    }

    public boolean isBrailleSpeedStandard() {
        return brailleSpeedStandard;
    }

    public void setBrailleSpeedStandard(boolean brailleSpeedStandard) {
        this.brailleSpeedStandard = brailleSpeedStandard;
    }

    /** The stored display preferences. */
    public UserPreferences getPreferences() {
        UserPreferences preferences = new UserPreferences();
        // Only an exact match with the Spanish code gives Spanish. null, "fr" or any other value
        // falls back to English.
        preferences.setLanguage(Language.ESPANOL.getCode().equals(language) ? Language.ESPANOL : Language.ENGLISH);
        BubbleTheme[] themes = BubbleTheme.values();
        // An out-of-range ordinal falls back to theme 0. For example, -1 or themes.length gives
        // the first theme instead of throwing ArrayIndexOutOfBoundsException.
        preferences.setTextContrast(themes[contrast >= 0 && contrast < themes.length ? contrast : 0]);
        preferences.setBrailleEnabled(brailleDisplayEnabled);
        // deafBlind and lowercase are not stored here, so the result keeps them false.
        preferences.setStandardSpeed(brailleSpeedStandard);
        return preferences;
    }

    /** The credentials and vin of the getprefs/setprefs/relay preference calls. */
    public UserPreferenceRequest toRequest() {
        return new UserPreferenceRequest(userName, password, VIN);
    }

}
