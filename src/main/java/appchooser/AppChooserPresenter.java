package appchooser;

import base.BasePresenter;
import data.history.CallHistoryStore;

/**
 * IP Relay goes straight to the conversation for a signed-in user and through the terms screen
 * otherwise; Voice hands the number back to the phone app. The choice is made at once, as the sheet
 * closes the screen right after it.
 */
public class AppChooserPresenter extends BasePresenter {

    public void onViewReady() {
        if (isViewAttached()) {
            ((AppChooserView) view).showSheet();
        }
    }

    public void onIpRelaySelected(boolean remember) {
        if (isViewAttached()) {
            if (CallHistoryStore.getInstance().isLoggedIn()) {
                ((AppChooserView) view).openConversation();
            } else {
                ((AppChooserView) view).openIpRelay();
            }
        }
    }

    public void onVoiceCallSelected(boolean remember) {
        if (isViewAttached()) {
            ((AppChooserView) view).callDirectly();
        }
    }
}
