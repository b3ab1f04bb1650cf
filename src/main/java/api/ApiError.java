/*
 * A value object pairing a status code with a user-facing message and a contact-support flag. The
 * two ways of building one from a code differ only in that flag: the int constructor gives false
 * and fromCode gives true, and both take the message from the same switch. After construction only
 * the message can be replaced; the code and flag stay fixed.
 */
package api;

/**
 * An error to show the user: a status code (the server's, or 700 for a generic client-side
 * failure and 703 for a failed sign-in or sign-out), its message, and whether the error dialog
 * offers to contact support (the last argument of RelayUtils.showErrorDialog).
 */
public class ApiError {

    private int code;
    private String message;
    private boolean showContactCare;

    /**
     * Leaves the code 0, the message null and the contact-support flag false.
     */
    public ApiError() {
    }

    /** A client-side error: its message, without the contact-support button. */
    public ApiError(int code) {
        this(code, messageFor(code), false);
    }

    public ApiError(int code, String message, boolean showContactCare) {
        this.code = code;
        this.message = message;
        this.showContactCare = showContactCare;
    }

    /** A status code the server answered: its message, with the contact-support button. */
    public static ApiError fromCode(int code) {
        return new ApiError(code, messageFor(code), true);
    }

    private static String messageFor(int code) {
        // Codes that share a message fall through together; any unlisted code, including 700, gets
        // the generic text with its number, e.g. 700 gives "Something went wrong (error 700).
        // Please try again later."
        switch (code) {
            case 401:
            case 418:
                return "The user ID or password is not correct.";
            case 410:
                return "This version of the app is no longer supported. Please upgrade.";
            case 405:
            case 420:
                return "The call has ended.";
            case 425:
                return "No number is available for this area code.";
            case 703:
                return "Could not reach the relay service. Please try again.";
            default:
                return "Something went wrong (error " + code + "). Please try again later.";
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean showsContactCare() {
        return showContactCare;
    }
}
