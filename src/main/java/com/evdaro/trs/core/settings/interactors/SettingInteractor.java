/*
 * Gathers settings operations behind one object, taking its repositories from the application when
 * constructed and forwarding each call to one of them. Preferences are written either through the
 * database update, after conversion to UserInfo, or through setUserPreferences as they are;
 * password changes go to the authentication repository, and stored settings are read back as
 * UserInfo.
 */
package com.evdaro.trs.core.settings.interactors;

import com.evdaro.trs.SprintIPRelayApplication;
import com.evdaro.trs.core.authentication.IAuthenticationRepository;
import com.evdaro.trs.core.authentication.changepaassword.entities.ChangePasswordResponse;
import com.evdaro.trs.core.conversation.ICallRepository;
import com.evdaro.trs.core.userinfodata.IUserInfoProviderRepository;

import rx.Observable;

import userinfo.UserInfo;

import preferences.UserPreferences;

public class SettingInteractor {

    private IUserInfoProviderRepository mUserPreferenceProviderRepository;
    private IAuthenticationRepository mAuthenticationRepository;
    private ICallRepository mCallRepository;

    public SettingInteractor() {
        mUserPreferenceProviderRepository = SprintIPRelayApplication.getUserInfoProviderRepository();
        mAuthenticationRepository = SprintIPRelayApplication.getAuthenticationRepository();
        mCallRepository = SprintIPRelayApplication.getCallRepository();
    }

    /**
     * Uses the Rx1 database update so the result is an rx.Observable like the rest of this class;
     * a null preferences argument throws before any repository call.
     */
    public Observable<Boolean> updateLocalUserPreference(UserPreferences preferences) {

        return mUserPreferenceProviderRepository.updateUserSettingInDBRx1(preferences.toUserInfo());
    }

    public Observable<Boolean> updateUserPreferenceSetting(UserPreferences preferences) {
        return mUserPreferenceProviderRepository.setUserPreferences(preferences);
    }

    public Observable<ChangePasswordResponse> changePassword(String oldPassword, String newPassword) {
        return mAuthenticationRepository.changePassword(oldPassword, newPassword);
    }

    public Observable<UserInfo> getUserSetting() {
        return mUserPreferenceProviderRepository.getUserSetting();
    }

}
