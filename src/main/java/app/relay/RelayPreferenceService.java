/*
 * Retrofit interface for the two relay preference endpoints. Both POST form-encoded user id,
 * password and vin; the update call also sends a boolean flag.
 */
package app.relay;

import com.evdaro.trs.core.relaypreference.entities.RelayPreferenceResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface RelayPreferenceService {

    /**
     * The boolean is sent under the form field useHumanWare as the text true or false.
     */
    @FormUrlEncoded
    @POST("updateRelayPrefs")
    Observable<RelayPreferenceResponse> updatePreferences(@Field("userid")String userId, @Field("password") String password, @Field("vin") String vin,
                                                          @Field("useHumanWare") boolean enabled);

    @FormUrlEncoded
    @POST("getRelayPrefs")
    Observable<RelayPreferenceResponse> fetchPreferences(@Field("userid")String userId, @Field("password") String password, @Field("vin") String vin);
}
