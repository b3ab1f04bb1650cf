/*
 * Callbacks a presenter uses to drive the identity-verification screen's navigation, errors and
 * next step.
 */
package alvalin;

import base.BaseView;

import api.ApiError;

public interface AlvaLinView extends BaseView {
    void showAreaCodeStep();
    void showValidationError(ApiError apiError);
    void showAddressError();
    void showServerError(ApiError apiError);
    void showNextSteps(String userName, String selfNumber);

}
