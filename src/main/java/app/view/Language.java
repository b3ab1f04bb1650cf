/*
 * Two languages, each carrying the code it is stored and sent as: ENGLISH is ENG and ESPANOL is
 * SPA.
 */
package app.view;

/**
 * The user's language as stored (UserInfo.getLanguage, UserPreferences.getLanguageCode); the codes
 * are the relay's labels (RelayTypes.Language).
 */
public enum Language {
    ENGLISH("ENG"),
    ESPANOL("SPA");

    private final String code;

    Language(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
