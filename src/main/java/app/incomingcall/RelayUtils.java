/*
 * Static helpers for the relay app: accessibility announcements, app and device details, date and
 * phone formatting, Rx retry with delay, email and store intents, dialogs and keyboard control,
 * device state checks, input validation, message rewriting, and bitmap loading and cropping. Most
 * take a Context or read the application context from the app class, and no helper keeps state
 * beyond the logger and the email pattern. The retry helpers form a chain: retryTransformer wraps
 * retryWithDelay, which numbers each error and hands the count to retryDelayOrError.
 */
package app.incomingcall;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.location.LocationManagerCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.evdaro.trs.R;
import com.evdaro.trs.SprintIPRelayApplication;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import accessibility.EventHelper;
import dialog.MessageDialog;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public abstract class RelayUtils {

    /** Pattern for recognizing a valid email address. */
    public static final Pattern EMAIL_PATTERN =
        Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9]"
            +"[a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{1,25})+");

    private static final AppLogger log = AppLogger.forClass(RelayUtils.class);

    /**
     * Sends the event only while accessibility is enabled; any exception from the lookup or the
     * send is logged and swallowed.
     */
    public static void announceEvent(AccessibilityEvent event) {
        try {
            AccessibilityManager accessibilityManager = (AccessibilityManager) SprintIPRelayApplication
                .getAppContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (!accessibilityManager.isEnabled()) {
                return;
            }
            accessibilityManager.sendAccessibilityEvent(event);
        }
        catch (Exception e) {
            log.error(" announceEvent() ", e);
        }
    }

    public static String getAnalyticsId() {
            return "App:Prod:Example:Postpaid:IPRelay:Android";
    }

    public static String getAppVersion(Context context) {
        String appVersion = null;
        try {
            appVersion = context.getPackageManager().getPackageInfo(
                context.getPackageName(), 0).versionName;
            log.debug("getAppVersion() - appVersion [" + appVersion + "]");
        } catch (PackageManager.NameNotFoundException e) {
            log.error("getAppVersion() - PackageManager.NameNotFoundException", e);
        }
        // Falls back to a fixed version string when the lookup fails or yields no name, so callers
        // such as getAppVersionPrefix never see null.
        if (appVersion == null) appVersion = "70.7.0.00351";
        return appVersion;
    }

    public static String getAppVersionPrefix(Context context) {
        String appVersion = getAppVersion(context);
        // Drops the last dot-separated segment, so 70.7.0.00351 becomes 70.7.0.
        return appVersion.substring(0, appVersion.lastIndexOf("."));
    }

    public static int getColorValue(Context context, int colorId) {
        // Resolves the color without a theme; this two-argument form needs API 23 or later.
        return context.getResources().getColor(colorId, null);
    }

    public static AccessibilityEvent createRecyclerEvent(String title) {
        AccessibilityManager accessibilityManager =
                (AccessibilityManager) SprintIPRelayApplication.getAppContext()
                        .getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Returns null without building anything when accessibility is off, so callers must check
        // before sending; otherwise the event is built but not sent.
        if (!accessibilityManager.isEnabled()) {
            return null;
        }
        AccessibilityEvent event = AccessibilityEvent
                .obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        EventHelper.prepare(event);
        event.setClassName("RecyclerView");
        event.setPackageName(SprintIPRelayApplication.getAppContext().getPackageName());
        event.getText().clear();
        event.getText().add(title);
        return event;
    }

    public static String getDevicePhoneNumber(Context context) {
        String number = "";
        if (Permissions.hasPhonePermission()) {
            TelephonyManager tMgr =(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String mPhoneNumber = null;
            if (null != tMgr) {
                mPhoneNumber = tMgr.getLine1Number();
            }
            // Keeps the last ten characters, which drops a leading country code such as +1; a
            // number shorter than ten characters, a missing one or no phone permission leaves the
            // result empty.
            if (mPhoneNumber != null && mPhoneNumber.length() >= 10) {
                number = mPhoneNumber.substring(mPhoneNumber.length() - 10);
                log.info("Device Phone Number is " + number);
            }
            else {
                log.info("Device does not have a phone number");
            }
        }
        return number;
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " +Build.MODEL;
    }

    public static int dpToPx(int dp) {
        // Uses the system display density and truncates, so 10 dp at density 2.75 gives 27 px.
        int px = (int)(dp * Resources.getSystem().getDisplayMetrics().density);
        return px;
    }

    public static String formatDate(long datetime) {
        // Prints weekday, full month name, two-digit day, year and 12-hour time with an AM/PM
        // marker, in the default locale.
        SimpleDateFormat format = new SimpleDateFormat("E, MMMM dd, yyyy h:mmaa");
        Date date = new Date(datetime);
        return format.format(date);
    }

    public static String formatDateTime(long timestamp) {
        String onLabel = SprintIPRelayApplication.getAppContext().getString(R.string.label_on);
        // The localized "on" label sits in single quotes so SimpleDateFormat prints it literally
        // between the time and the date.
        String DateTimeFormat = "hh:mm aa '" + onLabel + "' MM/dd/yyyy";

        SimpleDateFormat sdf = new SimpleDateFormat(DateTimeFormat, Locale.getDefault());
        return sdf.format(timestamp);
    }

    public static String formatPhoneNumber(String phoneNumber) {
        String formattedPhone = phoneNumber;
        if (!TextUtils.isEmpty(phoneNumber)) {
            // The default locale's country is used as the formatting region; null or empty input
            // is returned unchanged.
            String countryCode = Locale.getDefault().getCountry();
            formattedPhone = android.telephony.PhoneNumberUtils.formatNumber(phoneNumber, countryCode);
        }
        return formattedPhone;
    }

    /**
     * The returned function has the shape Observable.retryWhen takes: it receives the stream of
     * errors and returns a stream whose items trigger resubscription.
     */
    public static Func1<Observable<? extends Throwable>, Observable<?>> retryTransformer(final int retryCount, final long retryDelay,
                                         final TimeUnit scale) {
        return o -> retryWithDelay(retryCount, retryDelay, scale, o);
    }

    private static Observable retryWithDelay(final int maxRetries, final long retryDelay, final TimeUnit scale,
                                             final Observable observable) {
        // zipWith pairs the n-th error with n from 1 to maxRetries, keeping only the count; once
        // the range is used up the zipped stream completes.
        return observable
                .zipWith(Observable.range(1, maxRetries),
                        (Func2<Throwable, Integer, Integer>) RelayUtils::toRetryCount)
                .flatMap((Func1<Integer, Observable>) count ->
                        retryDelayOrError(maxRetries, retryDelay, scale, observable, count));
    }

    private static Integer toRetryCount(Throwable ignoredError, Integer count) {
        return count;
    }

    /** If there are retries left, delay the retry.
     * Else there are no retries left: fail and notify of error.
     */
    private static Observable retryDelayOrError(final int maxRetries, final long retryDelay, final TimeUnit scale,
                                                Observable observable, Integer count) {
        // Below the limit, a timer of retryDelay in scale units delays the next attempt; at count
        // equal to maxRetries the errors are mapped into Observable.error, so a failure reaches
        // the subscriber instead of another retry. With maxRetries 3, errors 1 and 2 are retried
        // after the delay.
        if (count < maxRetries) {
            return Observable.timer(retryDelay, scale);
        } else {
            return observable.flatMap((Func1<Throwable, Observable>) Observable::error);
        }
    }

    public static boolean sendEmail(Context context, String emailAddress) {
        boolean success = true;
        try {
            // Use ACTION_SENDTO such that only Email-focused apps respond
            // to the intent.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // The bare mailto: URI is what matches mail apps; the recipient goes in EXTRA_EMAIL as
            // a one-element array, and any exception while starting the chooser makes the method
            // return false.
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ emailAddress });
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.email_accessibility_care_title)));
        } catch (Exception e) {
            log.error("Open email chooser Failed: Error = " + e);
            success = false;
        }
        return success;
    }

    public static void openPlayStore(Context context) {
        final String appPackageName = context.getPackageName();
        // The market: scheme opens a store app; if no activity handles it, the same details page
        // is opened over https instead.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public static void showErrorDialog(Context context, String alertText, FragmentManager fragmentManager,
                                       MessageDialog.AlertInfo alertListener, boolean showContactCare) {
        MessageDialog.AlertBuilder builder = new MessageDialog.AlertBuilder(MessageDialog.AlertType.ERROR)
                .setMessage(alertText)
                .setTitle(context.getResources().getString(R.string.dialog_title_error))
                .setPositiveButton(context.getResources().getString(R.string.dialog_positive_OK))
                .setListener(alertListener);
        // The contact-support button and action code 14 are set only when showContactCare is true;
        // otherwise only the OK button is set.
        if (showContactCare) {
            builder.setActionCode(14);
            builder.setNegativeButton(context.getResources().getString(R.string.contact_support_label));
        }
        builder.build().show(fragmentManager, "");
    }

    public static void showKeyboard(EditText editText) {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) editText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        }
    }

    public static void showSnackbar(View view, String message) {
        if (view != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
        }
    }

    public static void hideInputMethod(EditText editText) {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED on screen, unlike
            // hideKeyboard below, which passes 0.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        if (context != null && view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void toggleKeyboard(Context context) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Shows the keyboard if hidden and hides it if shown; when shown this way, the
            // SHOW_FORCED flag keeps it up against hideInputMethod's HIDE_NOT_ALWAYS.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Strictly above Q (API 29) means API 30, Android 11, or newer.
     */
    public static Boolean isAndroid11OrLater() { return (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.Q); }

    /**
     * Strictly above R (API 30) means API 31, Android 12, or newer.
     */
    public static Boolean isAndroid12OrLater() { return (Build.VERSION.SDK_INT > Build.VERSION_CODES.R); }

    public static boolean isDeviceLocked(Context context) {
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        PowerManager pm = (PowerManager) SprintIPRelayApplication.getAppContext()
            .getSystemService(Context.POWER_SERVICE);
        // A showing keyguard or a non-interactive screen both count as locked, so a screen that is
        // off counts even with no lock set.
        return (myKM.isKeyguardLocked() || !pm.isInteractive());
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
    }

    public static boolean isNetworkConnected() {
        Context context = SprintIPRelayApplication.getAppContext();
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected());
    }

    /** Util to determine if this throwable (error) is network related.
     * NETWORK related errors are
     * - UnknownHostException
     * - SocketTimeoutException
     * - ConnectException
     */
    public static boolean isNetworkError(Throwable error) {
        // Only these three types and their subclasses count; a network exception wrapped as
        // another throwable's cause is not unwrapped, and null gives false.
        if (error == null) return false;
        if (error instanceof UnknownHostException) {
            log.error("isNetworkError() UnknownHostException");
            return true;
        }
        if (error instanceof SocketTimeoutException) {
            log.error("isNetworkError() SocketTimeoutException");
            return true;
        }
        if (error instanceof ConnectException) {
            log.error("isNetworkError() ConnectException");
            return true;
        }
        return false;
    }

    public static boolean isOlderThanWeek(long timestamp) {
        // Zero means never set and counts as old; a negative timestamp gives false. The limit is
        // 604,800,000 ms, seven days, and it must be exceeded, so exactly seven days old gives
        // false.
        if (timestamp == 0) return true;
        return (timestamp > 0) && ((System.currentTimeMillis() - timestamp) > 86400 * 7 * 1000);
    }

    public static boolean isTalkBackEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Inferred from accessibility being on with touch exploration enabled, which any
        // touch-exploring service satisfies.
        return ((manager != null) &&
            manager.isEnabled() &&
            manager.isTouchExplorationEnabled());
    }

    public static boolean isValidEmail(String email) {
        if (email == null) return false;
        // matches() needs the whole string to fit EMAIL_PATTERN, so leading or trailing spaces
        // fail.
        return RelayUtils.EMAIL_PATTERN.matcher(email).matches();
    }

    public static boolean isValidPassword(String password) {
        //- Minimum of 10 characters in length
        //- Must include at least one (1) number
        //- Must include at least one (1) letter (upper or lowercase)
        //- Cannot include spaces
        Pattern PasswordTest = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)(?!.*\\s).{10,64}$");
        return PasswordTest.matcher(password).matches();
    }

    public static boolean isValidUsername(String username) {
        //- Can contain letters (upper & lowercase), numbers (0-9)
        //- Special characters allowed are @, ., - and _
        //- Cannot be all numeric
        Pattern UsernameTest = Pattern.compile("^[0-9A-Za-z@_.-]*[A-Za-z@_.-]+[0-9A-Za-z]*$");
        return UsernameTest.matcher(username).matches();
    }

    /**
     * Spell out "GA" (Go Ahead) in a Relay message: the text from " ga "
     * (first) or " GA " (last) to the end is replaced with " G A ".
     */
    public static String spellOutGa(String message) {
        // Only a space-bounded, all-lowercase or all-uppercase GA is matched, and the lowercase
        // form wins if both occur. Everything from the match on is replaced, so "ok ga then"
        // becomes "ok G A ", while a final "ga" with no space after it is left alone.
        if (message.contains(" ga ")) {
            StringBuffer sb = new StringBuffer(message);
            int pos = sb.indexOf(" ga ");
            sb.replace(pos, sb.length(), " G A ");
            message = sb.toString();
        } else if (message.contains(" GA ")) {
            StringBuffer sb = new StringBuffer(message);
            int pos = sb.lastIndexOf(" GA ");
            sb.replace(pos, sb.length(), " G A ");
            message = sb.toString();
        }
        return message;
    }

    public static void setNotImportantForAccessibility(View view) {
        if (view != null) {
            // IMPORTANT_FOR_ACCESSIBILITY_NO hides this view from accessibility services but not
            // its children.
            ViewCompat.setImportantForAccessibility(view, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showUpgradeDialog(final Activity activity, FragmentManager fragmentManager) {
        // The dialog is built non-cancelable; Upgrade opens the store listing, and Cancel moves
        // the task to the background rather than finishing the activity.
        new MessageDialog.AlertBuilder(MessageDialog.AlertType.ERROR)
                .setTitle(activity.getString(R.string.title_version_not_supported))
                .setMessage(activity.getString(R.string.version_not_supported))
                .setPositiveButton(activity.getString(R.string.dialog_positive_upgrade))
                .setNegativeButton(activity.getString(R.string.label_cancel))
                .setCancelable(false)
                .setListener(new MessageDialog.AlertListener() {
                    @Override
                    public void onPositiveClick() {
                        openPlayStore(activity);
                    }

                    @Override
                    public void onNegativeClick() {
                        activity.moveTaskToBack(true);
                    }
                }).build().show(fragmentManager, "");
    }

    public static void sendAccessibilityText(Context context, View view, String message) {
        if ((context != null) && (view != null)) {
            AccessibilityManager accessibilityManager = (AccessibilityManager)
                    context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            // Nothing is sent when accessibility is off; otherwise the announcement is attributed
            // to the view's class and package.
            if (!accessibilityManager.isEnabled()) return;
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            EventHelper.prepare(event);
            event.setClassName(view.getClass().getName());
            event.setPackageName(view.getContext().getPackageName());
            event.getText().clear();
            event.getText().add(message);
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }

    public static Bitmap loadScaledBitmap(Context context, Uri imageUri, int maxDim) {
        Bitmap rtnValue = null;
        try {
            ContentResolver res = context.getContentResolver();
            InputStream inputStream = res.openInputStream(imageUri);
            // Determine image size of bitmap
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions without allocating pixels; it consumes the
            // stream, so the stream is closed here and reopened for the real decode.
            options.inJustDecodeBounds = true;
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeStream(inputStream, null, options);
            if (inputStream != null) inputStream.close();
            int width = options.outWidth;
            int height = options.outHeight;
            // The decoder leaves outWidth and outHeight at -1 when it cannot read the bounds, and
            // then null is returned.
            if (width != -1 && height != -1) {
                // Find the required inSampleSize to scale down the bitmap
                int maxImageDim = Math.max(width, height);
                double scaleValue = 1;
                // The ratio of the longer side to maxDim: 3000 px against maxDim 800 gives 3.75,
                // which toSampleSize turns into 2, so the decoded side is 1500 px, still above
                // maxDim.
                if (maxImageDim > maxDim) scaleValue = (double) maxImageDim / (double) maxDim;
                options = new BitmapFactory.Options();
                options.inSampleSize = toSampleSize(scaleValue);
                options.inDither = true;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                inputStream = res.openInputStream(imageUri);
                rtnValue = BitmapFactory.decodeStream(inputStream, null, options);
                if (inputStream != null) inputStream.close();
            }
        } catch (Exception e) {
        }

        // Null when the URI cannot be opened, the bounds are unknown or decoding fails, since
        // exceptions are swallowed without logging.
        return rtnValue;
    }

    public static String getInitial(String name) {
        // Null, empty and whitespace-only names give an empty string; otherwise the first
        // character after trimming is uppercased in the default locale.
        if(TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
            return "";
        } else {
            name = name.trim();
            return name.substring(0, 1).toUpperCase();
        }
    }

    /**
     * Linear scan in the map's iteration order; with duplicate values the first key met wins, and
     * null means no match.
     */
    public static Object findKeyByValue(Map<?, ?> map, Object value){
      Set<?> keys = map.keySet();
      for(Object key: keys){
        if(map.get(key).equals(value)){
          return key;
        }
      }
      return null;
    }

    private static int toSampleSize(double scaleValue) {
        // Rounds down to the largest power of two not above the ratio, since the decoder works in
        // powers of two: 1.0 to 1.99 give 1 and 5.9 gives 4, while a ratio below 1 floors to 0 and
        // is mapped to 1.
        double bounded = Math.floor(scaleValue);
        int sampleSize = Integer.highestOneBit((int) bounded);
        if (sampleSize == 0) return 1;
        return sampleSize;
    }

    public static Bitmap toCircularBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color =  Color.parseColor("#9B9B9B");
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Starting from transparent, the gray oval only serves as a mask: SRC_IN keeps bitmap
        // pixels where the oval has alpha, so corners stay transparent and a non-square bitmap
        // yields an ellipse.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // The input bitmap is recycled, so callers must use only the returned copy afterwards.
        bitmap.recycle();
        return output;
    }

}
