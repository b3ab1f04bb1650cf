/*
 * Declares form-encoded POST endpoints for fetching and storing user preferences and for fetching
 * user info, each returning an RxJava 1 Observable. UserInfoRepository fills in the credentials
 * and vin, and also sends the deafBlind flag and a JSON display payload when storing.
 */
package app.userprefs;

import com.evdaro.trs.core.userinfodata.entities.UserInfoResponse;
import com.evdaro.trs.core.userinfodata.entities.UserPreferencesResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Retrofit REST endpoints for user preference methods.
 */
public interface UserPrefsApi {

    /* -- Get User Preferences -- */
    @FormUrlEncoded
    @POST("getprefs")
    Observable<UserPreferencesResponse> getPreferences(
        @Field("userid") String userid, @Field("password") String password, @Field("vin") String vin
    );

    /* -- Set User Preferences -- */
    @FormUrlEncoded @POST("setprefs")
    Observable<UserPreferencesResponse> setPreferences(@Field("userid") String userId, @Field(
        "password") String password, @Field("vin") String vin, @Field(
        "deafBlind") boolean deafBlind, @Field("displayPrefs") String displayPrefs
    );

    /**
     * Here vin comes first in the parameters, unlike the other two calls; the repository passes a
     * fixed literal in that position.
     */
    @FormUrlEncoded @POST("getUserInfo")
    Observable<UserInfoResponse> getUserInfo(@Field(
        "vin") String vin, @Field("userid") String userId, @Field("password") String password
    );
}
