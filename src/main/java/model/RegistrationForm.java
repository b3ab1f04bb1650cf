/*
 * A plain mutable holder for the registration security step that does no validation; every string
 * field stays null until its setter is called.
 */
package model;

/**
 * What the user typed on the registration security step: user id, password twice, and the chosen
 * security question (its code, -1 when none is chosen) with its answer.
 */
public class RegistrationForm {
    private String userName;
    private String password;
    /**
     * Kept apart from password, and this class never compares the two, so a mismatch passes
     * through unchanged.
     */
    private String confirmPassword;
    private String securityAnswer;
    private int securityQuestionCode = -1;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    public String getSecurityAnswer() {
        return securityAnswer;
    }

    public void setSecurityAnswer(String securityAnswer) {
        this.securityAnswer = securityAnswer;
    }

    public int getSecurityQuestionCode() {
        return securityQuestionCode;
    }

    public void setSecurityQuestionCode(int securityQuestionCode) {
        this.securityQuestionCode = securityQuestionCode;
    }
}
