/*
 * One chat message in a call: its text, a timestamp in epoch milliseconds, whether it was sent or
 * received, and a flag recording whether it has been announced. The text can be replaced later,
 * which is how consecutive received fragments are merged into one message.
 */
package com.evdaro.trs.core.conversation.entities;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Conversation {

    public enum MESSAGE_FROM{
        SEND,RECEIVE
    }
    private long mTime;
    private String mMessage;
    private MESSAGE_FROM mMessageFrom;
    /**
     * Starts false and changes only through setIsAnnounced.
     */
    private boolean mIsAnnounced;

    public Conversation(String mMessage, long mTime, MESSAGE_FROM mMessageFrom) {
        this.mMessage = mMessage;
        this.mTime = mTime;
        this.mMessageFrom = mMessageFrom;
    }

    public String getFormattedTime() {
       // Builds a new formatter on every call. The output uses the default locale and time zone
       // and shows the abbreviated weekday, full month name, two-digit day, year, 12-hour time and
       // an AM/PM marker.
       return new SimpleDateFormat("E, MMMM dd, yyyy h:mmaa").format(new Date(mTime));
    }

    public String getMessage() {
        return mMessage;
    }

    public long getTime() {
        return mTime;
    }

    public boolean isAnnounced() {
        return mIsAnnounced;
    }

    public MESSAGE_FROM messageFrom() {
        return mMessageFrom;
    }

    public void setIsAnnounced(boolean mIsAnnounced) {
        this.mIsAnnounced = mIsAnnounced;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }
}
