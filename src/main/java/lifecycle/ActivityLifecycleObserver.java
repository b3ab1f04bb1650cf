/*
 * Only the started and stopped callbacks act; the rest are empty. startedActivities only changes
 * state when it crosses between zero and one. At each crossing it sets AppState and notifies the
 * activity whose event caused the change. Switching from one screen to another therefore never
 * toggles the state.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.incomingcall.AppLogger;
import base.BaseActivity;

/**
 * Counts the started activities to tell when the app goes to the foreground or the background, keeps
 * AppState up to date and tells the screen concerned through BaseActivity.onStatusChanged
 * (STATUS_FOREGROUND = 1 when the app comes back, STATUS_BACKGROUND = 0 when it leaves).
 */
public class ActivityLifecycleObserver implements Application.ActivityLifecycleCallbacks {

    public static final int STATUS_BACKGROUND = 0;
    public static final int STATUS_FOREGROUND = 1;

    private static final AppLogger logger = AppLogger.forClass(ActivityLifecycleObserver.class);

    private final Context context;
    /**
     * Count of activities started but not yet stopped; never negative.
     */
    private int startedActivities;

    public ActivityLifecycleObserver(Context context) {
        this.context = context;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The old value is compared before incrementing, so only 0 to 1 counts. Example: A starts
        // (0 to 1, foreground), B starts (1 to 2), A stops (2 to 1), and nothing toggles.
        if (startedActivities++ == 0) {
            logger.debug("onActivityStarted() " + context.getPackageName() + " came to the foreground");
            AppState.setForeground(true);
            notifyStatus(activity, STATUS_FOREGROUND);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The positive check keeps a stop without a counted start from driving the count below
        // zero; only the step from 1 to 0 counts as going to the background.
        if (startedActivities > 0 && --startedActivities == 0) {
            logger.debug("onActivityStopped() " + context.getPackageName() + " went to the background");
            AppState.setForeground(false);
            notifyStatus(activity, STATUS_BACKGROUND);
        }
    }

    private static void notifyStatus(Activity activity, int status) {
        // Activities not extending BaseActivity still change AppState but are not told.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).onStatusChanged(status);
        }
    }

    /**
     * The remaining callbacks are required by the interface and do nothing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
