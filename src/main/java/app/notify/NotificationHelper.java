/*
 * Builds the three call notifications on one high-importance channel and tracks whether a call
 * runs in a single int field. markCallConnected and markExchangeStarted set that field and post
 * the ongoing notification; resetCallState and clearCallState set it to idle, and only the first
 * also cancels the notification. flush and refresh bring the notification in line with the field,
 * so after clearCallState one of them must run before the notification goes. Each notification has
 * a fixed id, so posting again replaces it and cancel removes it.
 */
package app.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.evdaro.trs.R;
import com.evdaro.trs.receiver.NotificationActionReceiver;
import com.evdaro.trs.ui.conversation.ConversationActivity;
import com.evdaro.trs.ui.incomingcall.IncomingCallActivity;
import com.evdaro.trs.ui.termsandcondition.TermsAndConditionActivity;

/**
 * Keeps the state of the relay call and shows the call notifications: the incoming call (with accept and
 * decline actions handled by NotificationActionReceiver), the missed call, and the ongoing call that leads
 * back to the conversation while the call runs. The application hands out one instance
 * (SprintIPRelayApplication.getNotificationHelper()).
 */
public class NotificationHelper {

    /**
     * Only idle versus non-idle matters below: connected and exchange both show the same ongoing
     * notification.
     */
    private static final int CALL_IDLE = 0;
    private static final int CALL_CONNECTED = 1;
    private static final int CALL_EXCHANGE = 2;

    /**
     * Channel id passed to every builder; the constructor creates the channel on Android 8 and
     * later.
     */
    static final String CHANNEL_CALLS = "calls";
    /**
     * Each id is both the notification id and the request code of its content PendingIntent, so
     * the three content intents never overwrite one another.
     */
    static final int ID_INCOMING_CALL = 1;
    static final int ID_MISSED_CALL = 2;
    static final int ID_ONGOING_CALL = 3;

    private final Context context;
    private final NotificationManager notificationManager;
    /**
     * Starts idle; only the mark, reset and clear methods change it.
     */
    private int callState = CALL_IDLE;

    public NotificationHelper(Context context) {
        // The application context, so holding it for the helper's lifetime keeps no activity
        // alive.
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; on older devices NotificationCompat ignores the channel
        // id and setPriority decides the rank.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_CALLS,
                    this.context.getString(R.string.notification_channel_calls), NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /** Shows the incoming call (caller's name, or the number) with its accept and decline actions. */
    public void saveIncomingCall(String number, String name, String ucid, long time) {
        // NEW_TASK with CLEAR_TASK starts the call screen as a fresh task, dropping whatever that
        // task held.
        Intent screen = new Intent(context, IncomingCallActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra("NAME", name).putExtra("NUMBER", number).putExtra("UCID", ucid)
                .putExtra("TIME", time).putExtra("CALL_TYPE", 0);
        // The same PendingIntent serves the tap and the full-screen launch, which the system uses
        // in place of a heads-up when the device is locked or the screen is off.
        PendingIntent screenIntent = PendingIntent.getActivity(context, ID_INCOMING_CALL, screen, flags());
        // An empty or null name falls back to the number in the text; ongoing keeps the user from
        // swiping it away, so only clearIncomingCall removes it.
        notificationManager.notify(ID_INCOMING_CALL, builder(android.R.drawable.sym_call_incoming)
                .setContentTitle(context.getString(R.string.incoming_call))
                .setContentText(TextUtils.isEmpty(name) ? number : name)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setOngoing(true)
                .setContentIntent(screenIntent)
                .setFullScreenIntent(screenIntent, true)
                .addAction(0, context.getString(R.string.call_decline),
                        callAction("com.evdaro.trs.ACTION_CALL_REJECT", number, ucid, time))
                .addAction(0, context.getString(R.string.call_accept),
                        callAction("com.evdaro.trs.ACTION_CALL_ACCEPT", number, ucid, time))
                .build());
    }

    public void clearIncomingCall() {
        notificationManager.cancel(ID_INCOMING_CALL);
    }

    /** Shows the missed call; opening it starts the app as the launcher does. */
    public void setMissedCaller(String caller) {
        Intent open = new Intent(context, TermsAndConditionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Auto-cancel removes it once tapped; refresh also cancels it.
        notificationManager.notify(ID_MISSED_CALL, builder(android.R.drawable.stat_notify_missed_call)
                .setContentTitle(context.getString(R.string.missed_call))
                .setContentText(caller)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, ID_MISSED_CALL, open, flags()))
                .build());
    }

    public void markCallConnected() {
        callState = CALL_CONNECTED;
        // Reposting under the same id replaces the notification, and setOnlyAlertOnce keeps a
        // repost from sounding again.
        showOngoingCall();
    }

    public void markExchangeStarted() {
        callState = CALL_EXCHANGE;
        showOngoingCall();
    }

    /** No call runs (a new conversation starts): the state is idle and no ongoing call is shown. */
    public void resetCallState() {
        // Unlike clearCallState, this cancels the ongoing notification at once.
        callState = CALL_IDLE;
        stopCallService();
    }

    /** The call ended or failed; the ongoing-call notification goes with stopCallService or the next refresh. */
    public void clearCallState() {
        callState = CALL_IDLE;
    }

    public void stopCallService() {
        // Only cancels the ongoing-call notification; nothing else is stopped here.
        notificationManager.cancel(ID_ONGOING_CALL);
    }

    /** The call history is on screen: the missed call is seen there, the ongoing call matches the state. */
    public void refresh() {
        // The missed call is cancelled before the state sync, so a refresh always clears it, even
        // with no call running.
        notificationManager.cancel(ID_MISSED_CALL);
        flush();
    }

    /** Brings the ongoing-call notification in line with the call state. */
    public void flush() {
        // After clearCallState the field is idle and this cancels; after markExchangeStarted it
        // reposts the same notification.
        if (callState == CALL_IDLE) {
            stopCallService();
        } else {
            showOngoingCall();
        }
    }

    private void showOngoingCall() {
        // SINGLE_TOP reuses a conversation screen already on top instead of stacking a second one.
        Intent conversation = new Intent(context, ConversationActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The text is the same for connected and exchange; the state only decides whether the
        // notification shows.
        notificationManager.notify(ID_ONGOING_CALL, builder(android.R.drawable.sym_action_call)
                .setContentTitle(context.getString(R.string.ongoing_call))
                .setContentText(context.getString(R.string.call_connected))
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(PendingIntent.getActivity(context, ID_ONGOING_CALL, conversation, flags()))
                .build());
    }

    private NotificationCompat.Builder builder(int icon) {
        // Every notification goes on the calls channel with high priority, which sets its rank
        // below API 26.
        return new NotificationCompat.Builder(context, CHANNEL_CALLS)
                .setSmallIcon(icon)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
    }

    private PendingIntent callAction(String action, String number, String ucid, long time) {
        Intent intent = new Intent(context, NotificationActionReceiver.class).setAction(action)
                .putExtra("NUMBER", number).putExtra("UCID", ucid).putExtra("TIME", time);
        // Request codes from the action's hash keep the accept and decline PendingIntents apart;
        // FLAG_UPDATE_CURRENT lets a later call's number, UCID and time replace the extras of an
        // existing one.
        return PendingIntent.getBroadcast(context, action.hashCode(), intent, flags());
    }

    private static int flags() {
        // Immutable, so whoever sends them cannot alter the extras; Android 12 and later require
        // every PendingIntent to state its mutability.
        return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    }
}
