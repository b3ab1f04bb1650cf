/*
 * Callbacks for a side-menu screen, on top of BaseView: showing the menu, reflecting sign-out,
 * filling in the user's details and handing over an ApiError.
 */
package callui;

import com.evdaro.trs.core.callloghistory.entities.HamburgerMenuUserDetails;

import base.BaseView;
import api.ApiError;

public interface HamburgerMenuView extends BaseView {

    /**
     * show users menu
     */
    void showMenu();

    /**
     * the user is signed out
     */
    void showSignedOut();

    /**
     * show hamburger information for user details
     */
    void showMenuUserDetails(HamburgerMenuUserDetails hamburgerMenuUserDetails);

    /**
     * Receives an ApiError, not contact data.
     */
    void showMenuContact(ApiError errorInfo);

}
