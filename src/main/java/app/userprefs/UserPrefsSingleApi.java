package app.userprefs;

import com.evdaro.trs.core.userinfodata.entities.UserPreferencesResponse;

import result.ContactResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Uses the same getprefs endpoint as UserPrefsApi but returns a ContactResult instead of an RxJava
 * 1 Observable.
 */
public interface UserPrefsSingleApi {

    /* -- Get User Preferences -- */

    @FormUrlEncoded
    @POST("getprefs")
    ContactResult<UserPreferencesResponse> getPreferences(
        @Field("userid") String userid, @Field("password") String password, @Field("vin") String vin
    );
}
