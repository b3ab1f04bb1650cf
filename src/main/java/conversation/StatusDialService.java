/*
 * Retrofit declarations for the status, dial and setup requests of a relay call, each posting form
 * fields and returning an RxJava 1 Observable. Dial yields the UCID that status and setup then
 * send alongside the vin.
 */
package conversation;

import com.evdaro.trs.core.conversation.entities.DialResponse;
import com.evdaro.trs.core.conversation.entities.SetupResponse;
import com.evdaro.trs.core.conversation.entities.StatusResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface StatusDialService {

    /**
     * ConversationRepository polls this about once a second, both while an incoming call rings and
     * while an outgoing call connects.
     */
    @FormUrlEncoded
    @POST("status")
    Observable<StatusResponse> status(@Field("ucid") String UCID,
                                      @Field("vin") String VIN);

    /**
     * phone receives the number with its non-digits stripped. lat and lon are passed as strings
     * unchanged.
     */
    @FormUrlEncoded
    @POST("dial")
    Observable<DialResponse> dial(@Field("userid") String userId,
                                  @Field("password") String password,
                                  @Field("phone") String phone,
                                  @Field("service") String service,
                                  @Field("language") String language,
                                  @Field("vin") String VIN,
                                  @Field("lat") String location_lat,
                                  @Field("lon") String location_lon);

    /**
     * yourName and callbackNumber come from the stored user info, and phone comes from the ongoing
     * call's callee number.
     */
    @FormUrlEncoded
    @POST("setup")
    Observable<SetupResponse> setup(@Field("userid") String userId,
                                    @Field("ucid") String UCID,
                                    @Field("phone") String phone,
                                    @Field("vin") String VIN,
                                    @Field("yourName") String yourName,
                                    @Field("callbackNumber") String yourPhoneNumber);

}
