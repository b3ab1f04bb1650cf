package app.signup;

import base.BaseView;

/**
 * Sign up failed fragment view interface
 */
public interface SignUpFailedView extends BaseView {
    void showAreaCodeNotAllowed();

    void submitAreaCode();

    void showNoNumberDialog();

    /**
     * Passes the username first and the reserved number second.
     */
    void showNextSteps(String userName, String userNumber);
}
