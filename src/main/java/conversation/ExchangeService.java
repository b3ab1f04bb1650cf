/*
 * Retrofit declaration of the exchange request. It posts one text with the call's ucid and vin and
 * returns the response as an Observable.
 */
package conversation;

import com.evdaro.trs.core.conversation.entities.ExchangeResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface ExchangeService {

    @FormUrlEncoded
    @POST("exchange")
    Observable<ExchangeResponse> exchange(@Field("text") String message,
                                          @Field("ucid") String UCID,
                                          @Field("vin") String VIN);
}
