/*
 * Presenter for the dial chooser: each choice can save itself to AppPrefs and then routes the
 * view.
 */
package appchooser;

import app.incomingcall.AppPrefs;
import base.BasePresenter;
import data.history.CallHistoryStore;

/**
 * IP Relay goes straight to the conversation for a signed-in user and through the terms screen
 * otherwise; Voice hands the number back to the phone app. The choice is made at once, as the sheet
 * closes the screen right after it. With "Remember my choice" ticked, the choice is kept on the device
 * (AppPrefs) and OutgoingCallReceiver takes later numbers that way without the chooser.
 */
public class AppChooserPresenter extends BasePresenter<AppChooserView> {

    /**
     * The values saveDialChoice stores and OutgoingCallReceiver compares; changing them orphans
     * choices already saved.
     */
    public static final String VOICE = "voice";
    public static final String IP_RELAY = "ip_relay";

    public void onViewReady() {
        // Every handler does nothing once the view is detached, and that includes skipping the
        // save.
        if (isViewAttached()) {
            view.showSheet();
        }
    }

    public void onIpRelaySelected(boolean remember) {
        if (isViewAttached()) {
            if (remember) {
                // Saved first, so the next dial is routed this way whichever screen opens now.
                AppPrefs.saveDialChoice(view.getContext(), IP_RELAY);
            }
            if (CallHistoryStore.getInstance().isLoggedIn()) {
                view.openConversation();
            } else {
                view.openIpRelay();
            }
        }
    }

    public void onVoiceCallSelected(boolean remember) {
        if (isViewAttached()) {
            if (remember) {
                AppPrefs.saveDialChoice(view.getContext(), VOICE);
            }
            view.callDirectly();
        }
    }
}
