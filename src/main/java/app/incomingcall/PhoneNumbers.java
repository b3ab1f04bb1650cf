/*
 * Normalizes and validates dial strings: every non-digit is removed, and an 11-digit result that
 * starts with 0 or 1 loses that digit. A number is valid if it is one of the emergency numbers,
 * equals the customer service number after trimming, or normalizes to exactly ten digits.
 */
package app.incomingcall;

import android.text.TextUtils;

import java.util.regex.Pattern;

public abstract class PhoneNumbers
{
    private static final Pattern NON_DIGIT_PATTERN = Pattern.compile("\\D+");

    private static String toTenDigitNumber(String phoneNumberString)
    {
        if (phoneNumberString == null)
        {
            return null;
        }

        // Example: "+1 (555) 123-4567" becomes "15551234567", an 11-digit string starting with 1,
        // so it is returned as "5551234567".
        String numberOnly = stripNonDigits(phoneNumberString);
        if (numberOnly.length() == 10)
        {
            return numberOnly;
        }

        return null;
    }

    public static boolean isCustomerServiceNumber(String number)
    {
        return "8005550100".equals(number);
    }

    public static boolean isEmergencyNumber(String number)
    {
        return "911".equals(number) || "988".equals(number);
    }

    public static boolean isValidNumber(String number)
    {
        if (TextUtils.isEmpty(number))
        {
            return false;
        }

        // Exact match on the trimmed input, so "9-1-1" is not caught here and, with only three
        // digits, fails the ten-digit test.
        if (isEmergencyNumber(number.trim()) || isCustomerServiceNumber(number.trim()))
        {
            return true;
        }

        // The untrimmed input is fine here because stripping removes spaces as well.
        return toTenDigitNumber(number) != null;
    }

    public static String stripNonDigits(String phoneNumberString)
    {
        if (phoneNumberString == null)
        {
            return null;
        }

        String numberOnly = NON_DIGIT_PATTERN.matcher(phoneNumberString).replaceAll("");
        // Only 11 digits trigger the trim; 12 or more digits come back whole and fail the
        // ten-digit test.
        if (numberOnly.length() == 11)
        {
            char firstChar = numberOnly.charAt(0);
            if (firstChar == '0' || firstChar == '1')
            {
                numberOnly = numberOnly.substring(1);
            }
        }
        return numberOnly;
    }
}
