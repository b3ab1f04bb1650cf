/*
 * Enumerates the kinds a phone number can be, such as mobile, work, fax or pager.
 */
package app.incomingcall;

public enum PhoneNumberType {
    MOBILE, HOME, WORK, OTHER, FAX_HOME, FAX_WORK, OTHER_FAX, CUSTOM, ASSISTANT, CALLBACK, CAR, COMPANY_MAIN,
    ISDN, MAIN, MMS, PAGER, RADIO, TELEX, TTY_TDD, WORK_MOBILE, WORK_PAGER
}
