package app.incomingcall;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * Applies a locale to the app's resources and to the system resources.
 */
public abstract class LocaleUpdater  {

  private static AppLogger log = AppLogger.forClass(PropertiesLoader.class);

  /**
   * Updates locale "everywhere"
   *
   * @param context Application Context
   * @param locale  Locale that need to be default
   * @return Context recreated in a new locale
   */
  public static Context updateLocale(@NonNull Context context, @NonNull final Locale locale) {
    // On API 24 and later, only the returned context carries the locale, so callers must use it.
    // Older versions change the resources in place and return the same context.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
        updateLocaleApi24(context, locale) :
        updateLocaleLegacy(context, locale);
  }

  /**
   * Configuration.setLocale is available from API 17.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  private static void setConfigurationLocale(final Configuration configuration, final Locale locale) {
    configuration.setLocale(locale);
  }

  /**
   * Update locale for api level 24+
   *
   * @param context Application Context
   * @param locale  Locale that need to be default
   * @return Context recreated in a new locale
   */
  @TargetApi(Build.VERSION_CODES.N)
  private static Context updateLocaleApi24(@NonNull Context context, @NonNull final Locale locale) {
    // Changes the process-wide default locale, which RelayUtils date and phone formatting also
    // use.
    Locale.setDefault(locale);
    final Resources resources = context.getResources();
    final Configuration configuration = resources.getConfiguration();

    setConfigurationLocale(configuration, locale);
    updateSystemLocale(context, locale);
    // Resources from the returned context reflect the new locale.
    return context.createConfigurationContext(configuration);
  }

  /**
   * Update locale for old devices
   *
   * @param context Application Context
   * @param locale  Locale that need to be default
   * @return Context context with updated locale
   */
  @SuppressWarnings("deprecation")
  private static Context updateLocaleLegacy(@NonNull Context context, @NonNull final Locale locale) {
    Locale.setDefault(locale);
    final Resources resources = context.getResources();
    final Configuration configuration = resources.getConfiguration();

    setConfigurationLocale(configuration, locale);
    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    updateSystemLocale(context, locale);
    return context;
  }

  /**
   * Also applies the locale to the system Resources. Failures are logged and ignored, so the app's
   * own locale change still stands.
   */
  public static void updateSystemLocale(Context context, Locale locale) {
    //Update locale configuration at system level
    try {
      Configuration config = context.getResources().getConfiguration();
      setConfigurationLocale(config, locale);
      setConfigurationLocale(Resources.getSystem().getConfiguration(), locale);
      Resources.getSystem().updateConfiguration(config,
          context.getResources().getDisplayMetrics());
    } catch (Exception ex) {
      log.error(" updateResourcesSystemLocale - ", ex);
    }

  }

}
