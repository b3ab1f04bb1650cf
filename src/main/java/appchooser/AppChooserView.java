/*
 * Navigation the chooser presenter asks for: show the sheet, open the relay or the conversation,
 * or call by voice.
 */
package appchooser;

import base.BaseView;

/**
 * The IP Relay / voice chooser shown for a number dialled in the phone app (AppChooserBottomSheet).
 */
public interface AppChooserView extends BaseView {

    void showSheet();

    void openIpRelay();

    void openConversation();

    void callDirectly();
}
