/*
 * Callbacks a call-log screen implements so its controller can show the history list, report a
 * load error with an ApiError, remove a row by position, and route to starting a conversation,
 * editing or adding a contact, selecting an entry, or opening settings.
 */
package callui;

import com.evdaro.trs.core.callloghistory.entities.CallLogHistory;

import java.util.List;

import api.ApiError;

public interface CallLogView {
    void startConversation(CallLogHistory call);

    void editContact(int contactId, CallLogHistory callLogHistory);

    void addContact(CallLogHistory callLogHistory);

    void selectCallLog(CallLogHistory callLogHistory);

    void openSettings(boolean isOnCall);

    void showCallLogError(ApiError errorInfo);

    void removeCallLogAt(int position);

    void showCallLogs(List<CallLogHistory> callLogs);

}
