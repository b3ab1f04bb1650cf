/*
 * Shows elapsed call time in a TextView by posting itself on the given Handler every 10 ms. The
 * constructor posts the first run, and every run posts the next one, so updates repeat until stop
 * removes the pending post. Times under an hour show as MM:SS and longer ones as HH:MM:SS.
 */
package callui;

import android.os.Handler;
import android.widget.TextView;

public class CallTimer implements Runnable {
    private Handler handler;
    private TextView textView;
    private long startTimeMillis;

    public CallTimer(Handler handler, TextView textView, long startTimeMillis) {
        this.handler = handler;
        this.textView = textView;
        this.startTimeMillis = startTimeMillis;
        // The timer starts on construction; there is no separate start call.
        scheduleNextUpdate();
    }

    private void scheduleNextUpdate() {
        // Posts this same Runnable again; with one-second display resolution most updates rewrite
        // the same text.
        handler.postDelayed(this, 10);
    }

    public void stop() {
        handler.removeCallbacks(this);
    }
    @Override
    public void run() {
        long millis = System.currentTimeMillis() - startTimeMillis;
        // Example: 3,725,000 ms is 3725 s, so seconds 5, minutes 2, hours 1 and the text
        // "01:02:05"; hours are taken modulo 24.
        long seconds = (millis / 1000) % 60;
        long minutes = (millis / (1000 * 60)) % 60;
        long hours = (millis / (1000 * 60 * 60)) % 24;

        if (hours > 0) {
            textView.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
        } else {
            textView.setText(String.format("%02d:%02d", minutes, seconds));
        }
        scheduleNextUpdate();
    }
}
