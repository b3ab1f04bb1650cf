/*
 * Decides how the activity's page request is handled and routes close requests back to it, acting
 * only while a view is attached.
 */
package com.evdaro.trs.ui.emergencyserviceinfo;

import android.text.TextUtils;

import com.evdaro.trs.R;

import base.BasePresenter;
import emergencyinfo.EmergencyServiceInfoView;
import api.ApiError;
import app.incomingcall.RelayUtils;

/**
 * Presents emergency service info base URL and allow to get details from info page
 */

class EmergencyServiceInfoPresenter extends BasePresenter {

    void loadPage(String serviceInfoUrl) {
        if (isViewAttached()) {

            // An empty or null URL gives an error dialog with code 700 and a message from
            // resources. A non-empty URL with no network gives showError(null). Otherwise the page
            // is loaded.
            if (!TextUtils.isEmpty(serviceInfoUrl)) {
                if (RelayUtils.isNetworkConnected()) {
                    ((EmergencyServiceInfoView) view).loadUrl(serviceInfoUrl);
                } else {
                    ((EmergencyServiceInfoView) view).showError(null);
                }
            } else {
                String message = ((EmergencyServiceInfoView) view).getContext().getString(R.string.error_emergency_service_empty_url);
                ((EmergencyServiceInfoView) view).showErrorDialog(new ApiError(700, message,
                        false), null);
            }
        }
    }

    public void close() {
        if (isViewAttached()) {
            ((EmergencyServiceInfoView) view).close();
        }
    }
}
