package callui;

import com.evdaro.trs.core.callloghistory.entities.CallLogHistory;

import java.util.List;

import api.ApiError;

public interface CallLogView {
    void showCallLog(CallLogHistory call);

    void updateCallLog(int position, CallLogHistory callLogHistory);

    void addCallLog(CallLogHistory callLogHistory);

    void removeCallLog(CallLogHistory callLogHistory);

    void setCallLogEmpty(boolean isEmpty);

    void showCallInfo(ApiError errorInfo);

    void showCallCount(int callCount);

    void showCallLogs(List<CallLogHistory> chatElements);

}
