/*
 * Intercepts the outgoing-call broadcast. Unless a voice call was just handed back or Voice is
 * remembered, it cancels the dial and opens a screen with the number: the chooser, or, when IP
 * Relay is remembered, the conversation or the terms screen.
 */
package app.receiver;

import android.content.Context;
import android.content.Intent;

import com.evdaro.trs.ui.conversation.ConversationActivity;
import com.evdaro.trs.ui.dialchooser.AppChooserBottomSheet;
import com.evdaro.trs.ui.termsandcondition.TermsAndConditionActivity;

import app.incomingcall.AppLogger;
import app.incomingcall.AppPrefs;
import appchooser.AppChooserPresenter;
import data.history.CallHistoryStore;

/**
 * Holds back a call dialled in the phone app and offers the number to the app chooser. A voice
 * call the chooser hands back (BaseReceiver.setActive(true)) goes through once. A choice remembered
 * in the chooser (AppPrefs.getDialChoice) is taken without it: Voice lets the call through, IP Relay
 * takes the chooser's IP Relay route.
 */
public class OutgoingCallReceiver extends BaseReceiver {
    private static final AppLogger log = AppLogger.forClass(OutgoingCallReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        // One pass only: clearing the flag means the next dial is intercepted again.
        if (isActive()) {
            setActive(false);
            return;
        }
        String choice = AppPrefs.getDialChoice(context);
        if (AppChooserPresenter.VOICE.equals(choice)) {
            return;
        }
        // An earlier receiver in the ordered broadcast may have rewritten the number; the original
        // extra is the fallback.
        String number = getResultData();
        if (number == null) {
            number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        }
        log.debug("Outgoing call to " + number);
        // A null result cancels the call in the phone app.
        setResultData(null);
        Intent chooser = new Intent(context, AppChooserBottomSheet.class);
        if (AppChooserPresenter.IP_RELAY.equals(choice)) {
            boolean signedIn = CallHistoryStore.getInstance().isLoggedIn();
            chooser = new Intent(context, signedIn ? ConversationActivity.class : TermsAndConditionActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("number_from_devices_dialer", signedIn);
        }
        // Required to start an activity from a receiver's context.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        chooser.putExtra("NUMBER", number);
        context.startActivity(chooser);
    }
}
