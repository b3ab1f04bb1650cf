/*
 * Adds loading a page by URL, closing the screen and an error dialog whose buttons reach an
 * AlertInfo to the BaseView calls.
 */
package emergencyinfo;

import api.ApiError;
import base.BaseView;
import dialog.MessageDialog.AlertInfo;

/**
 * The 911 information screen as its presenter drives it.
 */
public interface EmergencyServiceInfoView extends BaseView {

    void loadUrl(String url);

    void close();

    void showErrorDialog(ApiError error, AlertInfo alertInfo);
}
