/*
 * Holds the display preferences both as Gson JSON and as the settings screen's model. toUserInfo
 * converts them to the stored form, and UserInfo.getPreferences converts them back.
 */
package preferences;

import java.util.Objects;

import app.view.BubbleTheme;
import app.view.Language;
import userinfo.UserInfo;

/**
 * The display preferences: the getprefs/setprefs "displayPrefs" JSON (Gson reads the field names)
 * and the settings screen's choices. The contrast is a BubbleTheme ordinal.
 */
public class UserPreferences {

    /**
     * Stores the language code rather than the enum, so the JSON carries the code string, and a
     * fresh object defaults to English.
     */
    private String language = Language.ENGLISH.getCode();
    private int conversationContrast;
    private boolean useBraille;
    private boolean useStandardBrailleTextSpeed;
    private boolean lowercase;
    /**
     * transient keeps Gson from reading or writing this flag, but it still counts in equals and
     * hashCode.
     */
    private transient boolean deafBlind;

    public void setLanguage(Language language) {
        this.language = language.getCode();
    }

    public String getLanguageCode() {
        return language;
    }

    /** No theme chosen keeps the first one. */
    public void setTextContrast(BubbleTheme theme) {
        this.conversationContrast = theme == null ? 0 : theme.ordinal();
    }

    public int getBubbleThemeIndex() {
        return conversationContrast;
    }

    public void setBrailleEnabled(boolean enabled) {
        this.useBraille = enabled;
    }

    public boolean isBrailleEnabled() {
        return useBraille;
    }

    public void setStandardSpeed(boolean standardSpeed) {
        this.useStandardBrailleTextSpeed = standardSpeed;
    }

    public boolean isStandardSpeed() {
        return useStandardBrailleTextSpeed;
    }

    public void setDeafBlind(boolean deafBlind) {
        this.deafBlind = deafBlind;
    }

    public boolean isDeafBlind() {
        return deafBlind;
    }

    public boolean isLowercaseEnabled() {
        return lowercase;
    }

    /** The preferences as the local store keeps them. */
    public UserInfo toUserInfo() {
        // Copies only language, contrast and the two braille flags. The lowercase and deafBlind
        // flags are not copied, and the credentials stay unset for the caller to fill in.
        UserInfo info = new UserInfo();
        info.setLanguage(language);
        info.setContrast(conversationContrast);
        info.setBrailleDisplayEnabled(useBraille);
        info.setBrailleSpeedStandard(useStandardBrailleTextSpeed);
        return info;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UserPreferences)) {
            return false;
        }
        UserPreferences other = (UserPreferences) o;
        // Compares all six fields, including the transient one, so two preferences differing only
        // in deafBlind are unequal. hashCode hashes the same six fields to stay consistent with
        // equals.
        return conversationContrast == other.conversationContrast && useBraille == other.useBraille
                && useStandardBrailleTextSpeed == other.useStandardBrailleTextSpeed
                && lowercase == other.lowercase && deafBlind == other.deafBlind
                && Objects.equals(language, other.language);
    }

    @Override
    public int hashCode() {
        return Objects.hash(language, conversationContrast, useBraille, useStandardBrailleTextSpeed, lowercase, deafBlind);
    }
}
