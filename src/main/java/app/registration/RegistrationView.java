/*
 * Declares the screen operations that RegistrationPresenter calls on its attached view: field
 * errors and their clearing, progress indicators, rule and success dialogs, the question list, the
 * Next button state and navigation.
 */
package app.registration;

import base.BaseView;

import java.util.List;

/**
 * Registration view API for user interactions.
 */

public interface RegistrationView extends BaseView {

    void hideUserIdAvailable();

    void showUserNameRules();

    void showPasswordRequired();

    void setNextEnabled(boolean enabled);

    void navigateBack();

    void showPasswordMismatch();

    void clearPasswordError();

    void showIncorrectPassword();

    void showUserNameTooShort();

    void showUserNameUnavailable();

    /**
     * The fragment only tests this value for emptiness; the presenter passes the typed ID or a
     * server description.
     */
    void showUserIdError(String errorCode);

    void clearConfirmError();

    void showPasswordRules();

    void hideSecurityQuestionsProgress();

    void showConfirmFieldRequired();

    void showUserNameTooLarge();

    void showUserIdRequired();

    void showUserIdProgress();

    void hideUserIdProgress();

    void showUserIdAvailable();

    void showSecurityQuestions(List questions);

    void showSecurityAnswerError();

    void showRegistrationSuccess(String userId);

    void navigateNext();

    void showSecurityQuestionsProgress();

}
