/*
 * Callbacks IncomingCallPresenter uses: call-state changes, unusable call details, closing the
 * screen and answering through the terms screen.
 */
package incomingcall;

/**
 * The incoming-call screen as its presenter sees it (not the swipe widget, ui.incomingcall.view.IncomingCallView).
 */
public interface IncomingCallScreen {

    void onStateChanged(int state);

    /**
     * The call details are unusable: the screen tells the user and ends the call.
     */
    void onCallError();

    void finishScreen();

    /**
     * Answers the call: the terms screen's routing opens the conversation with this call's details.
     */
    void openTermsAndCondition();
}
