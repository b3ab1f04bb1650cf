/*
 * A serializable call-log entry with a call type code, id, contact name, photo URI, phone number,
 * time in epoch milliseconds and user id. Entries sort by time, and the time can be shown relative
 * to now. Only the six-argument constructor sets the id and user id. The other two constructors
 * store -1 as the id and leave the user id null, and the three-argument one also sets an empty
 * name.
 */
package com.evdaro.trs.core.callloghistory.entities;

import android.text.format.DateUtils;

import java.io.Serializable;
import java.sql.Timestamp;

public class CallLogHistory implements Serializable, Comparable<CallLogHistory> {

	private static final long serialVersionUID = 1L;

	/**
	 * The accepted values for mType. No constructor checks the given type against them.
	 */
	public static final int INCOMING_CALL = 0;
	public static final int OUTGOING_CALL = 1;
    public static final int MISSED_CALL = 2;

	private int mType;
	private int _id;
	private String mContactName;
	private String mPhotoURI;
	private String mPhoneNbr;
	private long mWhen;
	private String mUserId;


    public CallLogHistory(int id, int type, long timestamp, String phoneNbr, String sname, String userId) {
        _id=id;
        mType = type;
        mWhen = timestamp;
        mPhoneNbr = phoneNbr;
        mContactName = sname;
        mUserId = userId;
    }

	/**
	 * Orders by time, oldest first. For example, an entry at 1000 ms sorts before one at 2000 ms,
	 * and equal times compare as 0.
	 */
	@Override
	public int compareTo(CallLogHistory another) {
		Timestamp thisTimeStamp = getTimestamp();
		Timestamp otherTimeStamp = another.getTimestamp();
		return thisTimeStamp.compareTo(otherTimeStamp);
	}

    public CallLogHistory(final int type, final long timestamp, final String phoneNbr, final String sname) {
        _id = -1;
        mType = type;
        mWhen = timestamp;
        mPhoneNbr = phoneNbr;
        mContactName = sname;
    }
    public CallLogHistory(final String phoneNumber, final int callType, long timestamp){
        _id = -1;
        mContactName = "";
        mType = callType;
        mWhen = timestamp;
        mPhoneNbr = phoneNumber;
    }

    public int getId() {
        return _id;
    }
    public String getName() {
        return mContactName;
    }

    public String getPhoneNumber() {
        return mPhoneNbr;
    }

    public String getPhotoURI() {
        return mPhotoURI;
    }

    public Timestamp getTimestamp() {
        return new Timestamp(mWhen);
    }

    public String getTimestampFormatted() {

        // With minute resolution, the result counts in minutes rather than seconds. For example,
        // an entry from 90 seconds ago is shown as one minute ago.
        return (String) DateUtils.getRelativeTimeSpanString(mWhen, System.currentTimeMillis(),
        		DateUtils.MINUTE_IN_MILLIS);
        
    }
    
    public int getType() {
    	return mType;
    }
    
    public String getUserId() {
        
        return mUserId;
    }

	public void setName(String mName) {
		this.mContactName = mName;
	}

    public void setPhotoURI(String mPhotoURI) {
        this.mPhotoURI = mPhotoURI;
    }
}
