/*
 * Drives the incoming-call screen. init attaches the screen, and loadCallDetails rejects calls
 * without a UCID. acceptCall, declineCall and endCall act on the ringtone, the notification and
 * the call manager, then tell the screen what to do. The call actions run even with no screen
 * attached; only the screen calls are skipped.
 */
package incomingcall;

import android.text.TextUtils;

import com.evdaro.trs.SprintIPRelayApplication;

import app.incomingcall.IncomingCallManager;
import app.incomingcall.RingtonePlayer;
import base.BasePresenter;

/**
 * Answers or declines the call shown by IncomingCallActivity, through the app's IncomingCallManager.
 */
public class IncomingCallPresenter extends BasePresenter<IncomingCallScreen> {

    /**
     * Taken once from the application class when the presenter is built.
     */
    private final IncomingCallManager callManager = SprintIPRelayApplication.getIncomingCallManager();

    public void init(IncomingCallScreen view) {
        attachView(view);
    }

    /**
     * A call without a UCID cannot be answered or declined.
     */
    public void loadCallDetails(String ucid, String number, long time, String name) {
        if (TextUtils.isEmpty(ucid) && isViewAttached()) {
            view.onCallError();
        }
    }

    /**
     * The ringing stops and the conversation, opened through the terms screen, accepts the call.
     */
    public void acceptCall() {
        // These steps run before the screen check, so accepting always silences the ringtone and
        // clears the notification, even with no screen attached.
        callManager.removeCurrentSubscription();
        RingtonePlayer.getInstance().stop();
        SprintIPRelayApplication.getNotificationHelper().clearIncomingCall();
        if (isViewAttached()) {
            view.openTermsAndCondition();
        }
    }

    public void declineCall(String ucid, String number, String name, long time) {
        // name is unused; the manager takes number, ucid and time in that order, unlike this
        // method's parameters.
        callManager.rejectIncomingCall(number, ucid, time);
        if (isViewAttached()) {
            view.finishScreen();
        }
    }

    public void endCall() {
        // Only the ringtone stops; the call is neither rejected nor the screen closed here.
        RingtonePlayer.getInstance().stop();
    }
}
