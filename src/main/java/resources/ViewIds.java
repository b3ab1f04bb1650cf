/*
 * Re-exports three generated R.id values as constants under camel-case names, so other code can
 * use these view ids without importing R.
 */
package resources;

import com.evdaro.trs.R;

public abstract class ViewIds {
    public static final int bottomNavBarId = R.id.bottom_nav_bar_id;
    public static final int textMsgChatId = R.id.text_msg_chat_id;
    public static final int welcomeSignInBtnId = R.id.welcome_sign_in_btn_id;
}
