/*
 * A progress spinner dialog built in code, with no title bar, that back presses and outside taps
 * cannot close.
 */
package app.notify;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner in a plain dialog that cannot be cancelled: shown while a request runs, dismissed
 * when it ends.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // Must come before setContentView, which fixes the window's features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }
}
