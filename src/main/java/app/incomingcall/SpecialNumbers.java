/*
 * A fixed table of three-digit service codes and a customer service number, with an exact
 * membership test on the string.
 */
package app.incomingcall;

import java.util.Arrays;

public abstract class SpecialNumbers
{
    public static final String[] SPECIAL_NUMBERS
            = new String[] {
            "211",           // Local Community Information and Referral Services
            "311",           // Local Non-Emergency
            "411",           // Directory Assistance
            "511",           // General Transportation Information
            "611",           // Telephone Repair Service
            "811",           // Underground Utility Marking
            "911",           // Local Emergency Services (Police, Fire, Ambulance, etc.)
            "988",           // National Suicide Prevention Lifeline
            "8005550100" };  // Customer service

    public static boolean isSpecialNumber(String phoneNumberWithoutSpaces)
    {
        // Exact string comparison, so the argument must already be bare digits: "911" matches, "9
        // 1 1" does not.
        return Arrays.asList(SPECIAL_NUMBERS).contains(phoneNumberWithoutSpaces);
    }
}
