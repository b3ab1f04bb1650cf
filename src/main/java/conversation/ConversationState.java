/*
 * Holds the mutable state of one relay call: the OnGoingCall that collects status, identity,
 * timing, errors and conversation, plus a FIFO queue of typed text waiting to be exchanged.
 * ConversationRepository writes to it, reads the queue head, sends it and removes it after a
 * successful exchange.
 */
package conversation;

import app.incomingcall.AppLogger;
import app.incomingcall.RelayTypes.CallStatus;

import com.evdaro.trs.core.base.BaseResponse;
import com.evdaro.trs.core.conversation.entities.CallRequest;
import com.evdaro.trs.core.conversation.entities.Conversation;
import com.evdaro.trs.core.conversation.entities.OnGoingCall;

import java.util.ArrayList;
import java.util.List;

public class ConversationState {

    private static AppLogger LOG = AppLogger.forClass(ConversationState.class);
    private OnGoingCall onGoingCall;
    /**
     * Texts in the order they were added. Index 0 is the next one to send.
     */
    private List<String> pendingMessages;

    public ConversationState() {
        pendingMessages = new ArrayList<>();
        onGoingCall = new OnGoingCall();
    }

    /**
     * Rejects an empty message and returns false. Otherwise it updates the call's conversation
     * list and returns true.
     */
    public boolean addToConversation(Conversation conversation) {
        if (conversation.getMessage().isEmpty()) {
            return false;
        }

        onGoingCall.updateConversationList(conversation);
        return true;
    }

    public boolean appendMessage(Conversation conversation) {
        LOG.debug("---Message Appended to Conversation List:\n" + "Message Type:" + conversation.messageFrom().name()
                + "\n" + "Text:" + conversation.getMessage() + "\n" + "TimeStamp:" + conversation.getFormattedTime());
        return onGoingCall.appendToConversationList(conversation);
    }

    public void removeFirstMessage() {
        // An empty queue is a no-op, so dequeuing with nothing queued does not throw.
        if (pendingMessages.size() > 0) {
            pendingMessages.remove(0);
        }
    }


    public OnGoingCall getOnGoingCall() {
        return onGoingCall;
    }

    public boolean isMessagesEmpty() {
        return !(null != pendingMessages && pendingMessages.size() > 0);
    }


    /**
     * Resets only the OnGoingCall. Pending messages stay queued.
     */
    public void resetCall() {
        onGoingCall.reset();
    }

    public void setError(BaseResponse response, Throwable exception) {
        onGoingCall.setErrorResponse(response, exception);
    }

    public void setIncomingCallData(String name, String phoneNumber, String ucid, long callStartTime) {
        // Call type 0 here and 1 in setDialRequest tell calls set up through this incoming path
        // from dialed ones.
        onGoingCall.setCallType(0);
        onGoingCall.setUCID(ucid);
        onGoingCall.setCalleePhoneNumber(phoneNumber);
        onGoingCall.setCalleeName(name);
        onGoingCall.setCallStartTime(callStartTime);
    }

    public String firstMessage() {
        // Returns "" for an empty queue and leaves the queue unchanged; removeFirstMessage does
        // the removal.
        return null != pendingMessages && pendingMessages.size() > 0 ? pendingMessages.get(0) : "";
    }

    public boolean addExchangeMessage(String message) {
        pendingMessages.add(message);
        return true;
    }

    public void setCallStartTime(long callStartTime) {
        onGoingCall.setCallStartTime(callStartTime);
    }

    public void setCallStatus(CallStatus callStatus) {
        onGoingCall.setCallStatus(callStatus);
    }

    public void setDialRequest(CallRequest callRequest) {
        onGoingCall.setCalleeName(callRequest.getCalleeName());
        onGoingCall.setCalleePhoneNumber(callRequest.getPhoneNumber());
        // The start time is the dial moment, and a successful setup later replaces it.
        setCallStartTime(System.currentTimeMillis());
        onGoingCall.setCallType(1);
    }

    public void setUCID(String ucid){
        onGoingCall.setUCID(ucid);
    }

}
