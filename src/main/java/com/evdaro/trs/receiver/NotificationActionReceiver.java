/*
 * Handles the accept and reject actions of an incoming-call notification. It reads the number,
 * UCID and time extras and hands them to the application's incoming-call manager, which shows
 * terms and conditions on accept or rejects the call on reject.
 */
package com.evdaro.trs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.incomingcall.RelayUtils;

import com.evdaro.trs.SprintIPRelayApplication;

public class NotificationActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        String number = intent.getStringExtra("NUMBER");
        String ucid = intent.getStringExtra("UCID");
        long time = intent.getLongExtra("TIME", 0); // 0 if not available

        if ("com.evdaro.trs.ACTION_CALL_ACCEPT".equals(action)) {
            if (number != null && ucid != null) {
                SprintIPRelayApplication.getIncomingCallManager().showTermsAndCondition(number, ucid, time);
            }
        } else if ("com.evdaro.trs.ACTION_CALL_REJECT".equals(action)) {
            if (number != null && ucid != null) {
                SprintIPRelayApplication.getIncomingCallManager().rejectIncomingCall(number, ucid, time);
            }
        }

        // Runs for every broadcast, even unknown actions or missing extras; it is skipped from
        // Android 12 on, where apps may no longer send this broadcast.
        if (!RelayUtils.isAndroid12OrLater()) {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }
}
