/*
 * Wraps android.util.Log with a tag prefix and minimum level that init sets once for the whole
 * process, plus per-class instances that add the class's simple name to the tag. Every logging
 * method asks isLoggable first; until init has run, each call logs a notice and the message is
 * dropped. Filtering compares the numeric Log priority constants, and info also requires
 * infoEnabled.
 */
package app.incomingcall;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

@SuppressWarnings("unused")
public class AppLogger
{
    private static boolean initialized = false;
    /**
     * -1 lies below every Log priority constant, so after the two-argument init every level
     * passes.
     */
    private static int logLevel = -1;
    private static String tagPrefix = null;

    @SuppressWarnings("CanBeFinal")
    private static boolean infoEnabled = true;

    String tagSuffix = null;

    private AppLogger(String tag)
    {
        if (tag == null)
        {
            throw new IllegalArgumentException("The tag suffix cannot be null");
        }

        this.tagSuffix = tag;
    }

    private String buildTag()
    {
        // A blank suffix yields only the prefix; otherwise they join with a dot, e.g. prefix
        // "Relay" and class CallTimer give "Relay.CallTimer".
        return tagSuffix.trim().length() == 0 ? tagPrefix : tagPrefix + "." + tagSuffix;
    }

    public static AppLogger forClass(Class loggerClass)
    {
        // The simple name is never null for a named class, so the constructor's null check does
        // not trip here.
        return new AppLogger(loggerClass.getSimpleName());
    }

    public static void init(Context appContext, String tagPrefixStr)
    {
        // Only the first call takes effect; later calls with another prefix are ignored.
        if (initialized)
        {
            return;
        }

        tagPrefix = tagPrefixStr;

        // Log tags longer than 23 bytes are cut down to 21 bytes
        byte[] tagBytes;
        try
        {
            tagBytes = tagPrefixStr.getBytes("UTF8");
            if (tagBytes.length > 23)
            {
                byte[] truncatedTag = new byte[21];
                // Example: a 30-byte prefix keeps bytes 0 to 20 only.
                for (int i = 0; i < truncatedTag.length; i++)
                {
                    truncatedTag[i] = tagBytes[i];
                }
                tagPrefix = new String(truncatedTag, "UTF8");
            }
        }
        catch (UnsupportedEncodingException e)
        {
            // On failure the untruncated prefix stays in place and the logger is still marked
            // initialized below.
            Log.e("AppLoggerInit", e.getMessage(), e);
        }

        initialized = true;
    }

    public static void init(Context appContext, String tagPrefix, @SuppressWarnings("SameParameterValue") int logLevel)
    {
        // The level is assigned before delegating, so it changes even on a repeat call, while the
        // prefix does not.
        AppLogger.logLevel = logLevel;
        AppLogger.init(appContext, tagPrefix);
    }

    @SuppressWarnings("unused")
    public void debug(String message)
    {
         if (isLoggable(Log.DEBUG))
         {
             Log.d(buildTag(), message);
         }
    }

    public void debug(String message, Throwable throwable)
    {
         if (isLoggable(Log.DEBUG))
         {
             Log.d(buildTag(), message, throwable);
         }
    }

    public void error(String errorMessage)
    {
         if (isLoggable(Log.ERROR))
         {
             Log.e(buildTag(), errorMessage);
         }
    }

    public void error(String errorMessage, Throwable throwable)
    {
         if (isLoggable(Log.ERROR))
         {
             // When Log renders no trace, printStackTrace writes the trace into the message text
             // instead, so the trace still reaches the log.
             if (Log.getStackTraceString(throwable).length() < 1)
             {
                 final StringWriter sw = new StringWriter();
                 final PrintWriter pw = new PrintWriter(sw);
                 throwable.printStackTrace(pw);
                 String stackTrace = sw.toString();

                 Log.e(buildTag(), errorMessage + "\n" + stackTrace, throwable);
             }
             else
             {
                 Log.e(buildTag(), errorMessage, throwable);
             }
         }
    }

    public void info(String message)
    {
         if (isLoggable(Log.INFO) && infoEnabled)
         {
             Log.i(buildTag(), message);
         }
    }

    @SuppressWarnings("unused")
    public boolean isLoggable(int logLevel)
    {
        if (!initialized)
        {
             Log.i(buildTag(), "No initial log");
             return false;
        }

         // Passes levels at or above the threshold: with WARN set, WARN and ERROR pass and DEBUG
         // does not.
         return logLevel >= AppLogger.logLevel;

    }

    public void verbose(String message)
    {
         if (isLoggable(Log.VERBOSE))
         {
             Log.v(buildTag(), message);
         }
    }

    @SuppressWarnings("unused")
    public void warn(String message)
    {
         if (isLoggable(Log.WARN))
         {
             Log.w(buildTag(), message);
         }
    }

    public void warn(String message, Throwable throwable)
    {
         if (isLoggable(Log.WARN))
         {
             Log.w(buildTag(), message, throwable);
         }
    }
}
