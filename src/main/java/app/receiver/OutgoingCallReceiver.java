package app.receiver;

import android.content.Context;
import android.content.Intent;

import com.evdaro.trs.ui.dialchooser.AppChooserBottomSheet;

import app.incomingcall.AppLogger;

/**
 * Holds back a call dialled in the phone app and offers the number to the app chooser. A voice
 * call the chooser hands back (BaseReceiver.setActive(true)) goes through once.
 */
public class OutgoingCallReceiver extends BaseReceiver {
    private static final AppLogger log = AppLogger.forClass(OutgoingCallReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isActive()) {
            setActive(false);
            return;
        }
        String number = getResultData();
        if (number == null) {
            number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        }
        log.debug("Outgoing call to " + number);
        setResultData(null);
        Intent chooser = new Intent(context, AppChooserBottomSheet.class);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        chooser.putExtra("NUMBER", number);
        context.startActivity(chooser);
    }
}
