/*
 * Mutable state of the current call: the conversation list, call id, callee details, start time,
 * status, VIN, call type and the last error. Incoming text goes through appendToConversationList,
 * which merges a received fragment into the previous message when that message was also received.
 * Otherwise the fragment is added through updateConversationList. reset returns the object to its
 * starting values so the same instance can be reused for the next call.
 */
package com.evdaro.trs.core.conversation.entities;

import com.evdaro.trs.core.base.BaseResponse;

import app.incomingcall.AppLogger;
import app.incomingcall.RelayTypes;

import java.util.ArrayList;
import java.util.List;

public class OnGoingCall {

    private static AppLogger log = AppLogger.forClass(OnGoingCall.class);

    /**
     * getConversation returns this live list, so callers that edit it change the call state
     * directly.
     */
    private List<Conversation> mConversation = new ArrayList<>();
    private String mUCID;
    private String mCalleeName;
    private String mCalleePhoneNumber;
    private long mCallStartTimeMS;
    private RelayTypes.CallStatus mCallStatus = RelayTypes.CallStatus.NO_STATUS;
    private String mVIN = "ANDROID-APP-PROD-2017";
    /**
     * -1 is the starting value that reset restores.
     */
    private int mCallType = -1;

    private BaseResponse mErrorResponse;
    private Throwable mThrowable;

    /**
     * Returns true only when the text was merged into the last entry. An empty list gets the
     * message added and the method returns false. Only the last entry's direction is checked,
     * never the new message's own direction.
     */
    public boolean appendToConversationList(Conversation conversation) {
        int size = mConversation.size();

        if (size > 0) {
            int index = mConversation.size() - 1;

            if (size == 1) {
                index = 0;
                String message = conversation.getMessage();
                if (message.contains("$$$") || message.contains("$$")) {
                    // The pattern is a character class, so every '$' and every space becomes a
                    // space, for example "HI$$YOU" turns into "HI  YOU".
                    message = message.replaceAll("[$$ $$$]", " ");
                    conversation.setMessage(message);
                }
            }

            Conversation lastConversation = mConversation.get(index);

            Conversation.MESSAGE_FROM receivedMessage = Conversation.MESSAGE_FROM.RECEIVE;

            // Consecutive received texts are joined with no separator.
            if (receivedMessage == lastConversation.messageFrom()) { // append to previous message
                String mergedMessage = lastConversation.getMessage().concat(conversation.getMessage());
                lastConversation.setMessage(mergedMessage);
                return true;
            } else if (Conversation.MESSAGE_FROM.SEND == lastConversation.messageFrom()) { // create new message
                // updateConversationList runs the same '$' replacement when the list holds one
                // entry; repeating it on already-cleaned text changes nothing.
                updateConversationList(conversation);
            }
            // When the last entry is SEND, the message has just been added. When its direction is
            // neither value, nothing is added. Both cases return false.
            return false;
        } else {
            updateConversationList(conversation);
            return false;
        }
    }

    public RelayTypes.CallStatus getCallStatus() {
        return mCallStatus;
    }

    public long getCallStartTime() {
        return mCallStartTimeMS;
    }

    public int getCallType() {
        return mCallType;
    }

    public String getCalleeName() {
        return mCalleeName;
    }

    public String getCalleePhoneNumber() {
        return mCalleePhoneNumber;
    }

    public List<Conversation> getConversation() {
        return mConversation;
    }

    public Throwable getError() {
        return mThrowable;
    }

    public BaseResponse getErrorResponse() {
        return mErrorResponse;
    }

    public String getUCID() {
        return mUCID;
    }

    public String getVIN() {
        return mVIN;
    }

    /**
     * Leaves mErrorResponse and mThrowable as they were. Everything else returns to its field
     * default.
     */
    public void reset() {
        log.debug("Ongoing call object has been reset.");

        mConversation.clear();
        mUCID = null;
        mCalleeName = null;
        mCalleePhoneNumber = null;
        mCallStatus = RelayTypes.CallStatus.NO_STATUS;
        mVIN = "ANDROID-APP-PROD-2017";
        mCallType = -1;
        mCallStartTimeMS = 0;
    }

    public void setCallStatus(RelayTypes.CallStatus callStatus) {
        mCallStatus = callStatus;
    }

    public void setCallStartTime(long callStartTimeMS) {
        mCallStartTimeMS = callStartTimeMS;
    }

    public void setCallType(int callType) {
        mCallType = callType;
    }

    public void setCalleeName(String calleeName) {
        mCalleeName = calleeName;
    }

    public void setCalleePhoneNumber(String calleePhoneNumber) {
        mCalleePhoneNumber = calleePhoneNumber;
    }

    /**
     * Replaces the list reference, so later appends go into the caller's list object.
     */
    public void setConversation(List<Conversation> conversation) {
        mConversation = conversation;
    }

    public void setErrorResponse(BaseResponse errorResponse, Throwable throwable) {
        mErrorResponse = errorResponse;
        mThrowable = throwable;
    }


    public void setUCID(String UCID) {
        mUCID = UCID;
    }

    public void updateConversationList(Conversation conversation) {

        int size = mConversation.size();

        // The cleanup applies only while exactly one message is stored, so only the second message
        // added has its '$' characters and spaces turned into spaces.
        if (size == 1) {
            String message = conversation.getMessage();
            if (message.contains("$$$") || message.contains("$$")) {
                message = message.replaceAll("[$$ $$$]", " ");
                conversation.setMessage(message);
            }
        }
        mConversation.add(conversation);
    }
}
