/*
 * Retrofit declarations for the two call-control requests. Each one posts form-encoded fields and
 * yields an RxJava 1 Observable of the parsed response.
 */
package conversation;

import com.evdaro.trs.core.conversation.entities.CallHangupResponse;
import com.evdaro.trs.core.conversation.entities.NotifyResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface CallActionService {

    /**
     * ConversationRepository.hangup ends the call locally whether this request succeeds or fails.
     */
    @FormUrlEncoded
    @POST("hangup")
    Observable<CallHangupResponse> hangupCall(@Field("ucid") String UCID,
                                              @Field("vin") String VIN);

    /**
     * The repository passes a CallAction enum's name() as action. vin comes before ucid here, the
     * reverse of hangupCall.
     */
    @FormUrlEncoded
    @POST("notify")
    Observable<NotifyResponse> notifyCall(@Field("vin") String VIN,
                                          @Field("ucid") String UCID,
                                          @Field("action") String action);


}
