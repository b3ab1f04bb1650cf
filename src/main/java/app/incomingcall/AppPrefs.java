/*
 * Static getters and setters over three SharedPreferences files: registration data, login details
 * saved for after an upgrade, and a version-check timestamp. Each method fetches the handle for
 * its file on first use and caches it in a static field, so the Context of the first caller
 * supplies the instance shared by all later calls. Objects are stored as Gson JSON strings and
 * read back with the same class. Every write uses commit, which writes synchronously and returns
 * whether it succeeded.
 */
package app.incomingcall;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.evdaro.trs.SprintIPRelayApplication;

import app.address2.AddressForm;
import com.evdaro.trs.core.authentication.login.entities.LoginCredentials;
import userinfo.UserInfo;

public abstract class AppPrefs
{
    // One instance per preferences file
    private static SharedPreferences userRegPrefs = null;
    /**
     * Holds the login flag, id and password written together by saveLoginAfterUpgrade.
     */
    private static SharedPreferences appUpgradePrefs = null;
    /**
     * Holds only the last version-check time in milliseconds.
     */
    private static SharedPreferences versionPrefs = null;

    public static int getRegistrationProgress(Context context)
    {
        if (userRegPrefs == null)
        {
            userRegPrefs = getPrefs(context, "iprelay_prefs_user_reg");
        }

        // 0 when nothing was saved or after clearRegistration.
        return userRegPrefs.getInt("iprelay_prefs_user_reg_progress", 0);
    }

    /**
     * Removes the six registration keys in one commit; the dial choice lives in the same file but
     * is not removed, so it survives.
     */
    public static boolean clearRegistration(Context context)
    {
        if (userRegPrefs == null)
        {
            userRegPrefs = getPrefs(context, "iprelay_prefs_user_reg");
        }

        SharedPreferences.Editor editor = userRegPrefs.edit();

        editor.remove("iprelay_prefs_user_reg_progress");
        editor.remove("iprelay_prefs_user_reg_user_address");
        editor.remove("iprelay_prefs_user_reg_user_credentials");
        editor.remove("iprelay_prefs_user_reg_npa_number");
        editor.remove("iprelay_prefs_user_reg_isUserVerified");
        editor.remove("iprelay_prefs_user_reg_emailVerified");

        return editor.commit();
    }

    public static Boolean isEmailVerified(Context context )
    {
        if (userRegPrefs == null)
        {
            userRegPrefs = getPrefs(context, "iprelay_prefs_user_reg");
        }

        return userRegPrefs.getBoolean("iprelay_prefs_user_reg_emailVerified", false );
    }

    public static Boolean setEmailVerified(Context context, boolean emailVerified )
    {
        if (userRegPrefs == null)
        {
            userRegPrefs = getPrefs(context, "iprelay_prefs_user_reg");
        }

        SharedPreferences.Editor editor = userRegPrefs.edit();
        editor.putBoolean("iprelay_prefs_user_reg_emailVerified", emailVerified );

        return editor.commit();
    }

    public static UserInfo getLoginCredentials(Context context)
    {
        if (appUpgradePrefs == null)
        {
            appUpgradePrefs = getPrefs(context, "ip_relay_prefs_app_upgrade");
        }

        // Credentials come back only while the flag is true; with the flag false this returns null
        // even if an id and password are stored.
        boolean login = appUpgradePrefs.getBoolean("ip_relay_prefs_user_login_after_upgrade", false);
        if (login)
        {
            UserInfo info = new UserInfo();
            // A missing id or password leaves that field null in the returned object.
            info.setUserId(appUpgradePrefs.getString("ip_relay_prefs_user_login_id", null));
            info.setPassword(appUpgradePrefs.getString("ip_relay_prefs_user_login_pass", null));
            return info;
        }

        return null;
    }

    private static SharedPreferences getPrefs(Context context, String prefsName)
    {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences(prefsName, 0);
    }

    public static AddressForm getUserAddress(Context context)
    {
        if (userRegPrefs == null)
        {
            userRegPrefs = getPrefs(context, "iprelay_prefs_user_reg");
        }

        // Null when no address was ever saved; otherwise the JSON written by saveUserAddress.
        String addressJson = userRegPrefs.getString("iprelay_prefs_user_reg_user_address", null);
        if (addressJson != null)
        {
            return new Gson().fromJson(addressJson, AddressForm.class);
        }

        return null;
    }

    public static LoginCredentials getUserCredentials(Context context)
    {
        if (userRegPrefs == null)
        {
            userRegPrefs = getPrefs(context, "iprelay_prefs_user_reg");
        }

        String userCredentials = userRegPrefs.getString("iprelay_prefs_user_reg_user_credentials", null);

        if (userCredentials != null)
        {
            return new Gson().fromJson(userCredentials, LoginCredentials.class);
        }

        return null;
    }

    public static String getUserKey(Context context)
    {
        if (userRegPrefs == null)
        {
            userRegPrefs = getPrefs(context, "iprelay_prefs_user_reg");
        }

        // Stays empty when no address is saved.
        String userKey = "";

        AddressForm userAddress = getUserAddress(context);

        if (userAddress != null)
        {
            // Reads the date of birth as three slash-separated parts and reorders them last,
            // first, middle: "ab/cd/efgh" becomes "efghabcd".
            String[] ar = userAddress.getDateOfBirth().split("/");

            userKey = ar[2] + ar[0] + ar[1];
        }

        return userKey;
    }


    public static String getNpaNumber(Context context)
    {
        if (userRegPrefs == null)
        {
            userRegPrefs = getPrefs(context, "iprelay_prefs_user_reg");
        }

        // Defaults to an empty string, unlike the null defaults of the JSON getters.
        return userRegPrefs.getString("iprelay_prefs_user_reg_npa_number", "");
    }

    /** The choice remembered in the dial chooser (AppChooserPresenter.VOICE or IP_RELAY); null: none. */
    public static String getDialChoice(Context context)
    {
        if (userRegPrefs == null)
        {
            userRegPrefs = getPrefs(context, "iprelay_prefs_user_reg");
        }

        return userRegPrefs.getString("iprelay_prefs_dial_choice", null);
    }

    public static boolean saveDialChoice(Context context, String choice)
    {
        if (userRegPrefs == null)
        {
            userRegPrefs = getPrefs(context, "iprelay_prefs_user_reg");
        }

        SharedPreferences.Editor editor = userRegPrefs.edit();
        editor.putString("iprelay_prefs_dial_choice", choice);

        return editor.commit();
    }

    public static Long getVersionLastMillis(Context context)
    {
        if (versionPrefs == null)
        {
            versionPrefs = getPrefs(context, "ip_relay_prefs_version_validation");
        }

        // 0 when never saved, so the stored time then reads as far in the past.
        return versionPrefs.getLong("ip_relay_prefs_version_last_millis", 0);
    }

    public static Boolean isUserVerified(Context context)
    {
        if (userRegPrefs == null)
        {
            userRegPrefs = getPrefs(context, "iprelay_prefs_user_reg");
        }

        return userRegPrefs.getBoolean("iprelay_prefs_user_reg_isUserVerified", false);
    }

    public static Boolean setUserVerified(Context context, boolean verified)
    {
        if (userRegPrefs == null)
        {
            userRegPrefs = getPrefs(context, "iprelay_prefs_user_reg");
        }

        SharedPreferences.Editor editor = userRegPrefs.edit();
        editor.putBoolean("iprelay_prefs_user_reg_isUserVerified", verified);

        return editor.commit();
    }

    /**
     * Takes no Context and uses the application context from the application class; all three
     * fields go into one commit.
     */
    public static boolean saveLoginAfterUpgrade(boolean login, String loginId, String pass)
    {
        if (appUpgradePrefs == null)
        {
            appUpgradePrefs = getPrefs(SprintIPRelayApplication.getAppContext(), "ip_relay_prefs_app_upgrade");
        }

        SharedPreferences.Editor editor = appUpgradePrefs.edit();

        editor.putBoolean("ip_relay_prefs_user_login_after_upgrade", login);
        editor.putString("ip_relay_prefs_user_login_id", loginId);
        editor.putString("ip_relay_prefs_user_login_pass", pass);

        return editor.commit();
    }

    public static boolean saveUserAddress(Context context, AddressForm addressForm)
    {
        if (userRegPrefs == null)
        {
            userRegPrefs = getPrefs(context, "iprelay_prefs_user_reg");
        }

        // Same Gson mapping that getUserAddress uses to read it back.
        String addressStr = new Gson().toJson(addressForm);
        SharedPreferences.Editor editor = userRegPrefs.edit();
        editor.putString("iprelay_prefs_user_reg_user_address", addressStr);

        return editor.commit();
    }

    public static boolean saveUserCredentials(Context context, LoginCredentials credentials)
    {
        if (userRegPrefs == null)
        {
            userRegPrefs = getPrefs(context, "iprelay_prefs_user_reg");
        }

        String credentialsStr = new Gson().toJson(credentials);
        SharedPreferences.Editor editor = userRegPrefs.edit();
        editor.putString("iprelay_prefs_user_reg_user_credentials", credentialsStr);

        return editor.commit();
    }

    public static Boolean saveNpaNumber(Context context, String npaNumber)
    {
        if (userRegPrefs == null)
        {
            userRegPrefs = getPrefs(context, "iprelay_prefs_user_reg");
        }

        SharedPreferences.Editor editor = userRegPrefs.edit();
        editor.putString("iprelay_prefs_user_reg_npa_number", npaNumber);

        return editor.commit();
    }

    public static boolean saveRegistrationProgress(Context context, int regProgress)
    {
        if (userRegPrefs == null)
        {
            userRegPrefs = getPrefs(context, "iprelay_prefs_user_reg");
        }

        SharedPreferences.Editor editor = userRegPrefs.edit();
        editor.putInt("iprelay_prefs_user_reg_progress", regProgress);

        return editor.commit();
    }

    public static boolean saveVersionLastMillis(Context context, long currentTimeMillis)
    {
        if (versionPrefs == null)
        {
            versionPrefs = getPrefs(context, "ip_relay_prefs_version_validation");
        }

        SharedPreferences.Editor editor = versionPrefs.edit();
        editor.putLong("ip_relay_prefs_version_last_millis", currentTimeMillis);

        return editor.commit();
    }
}
