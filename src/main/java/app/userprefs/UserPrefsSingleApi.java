package app.userprefs;

import com.evdaro.trs.core.userinfodata.entities.UserPreferencesResponse;

import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Uses the same getprefs endpoint as UserPrefsApi but returns a Single instead of an RxJava
 * 1 Observable.
 */
public interface UserPrefsSingleApi {

    /* -- Get User Preferences -- */

    @FormUrlEncoded
    @POST("getprefs")
    Single<UserPreferencesResponse> getPreferences(
        @Field("userid") String userid, @Field("password") String password, @Field("vin") String vin
    );
}
