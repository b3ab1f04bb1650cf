package conversation;

import api.ApiClientBase;

/**
 * Each getter goes through create; nothing is stored here.
 */
public class CallServiceProvider extends ApiClientBase {

    public CallActionService getCallActionService() {
        return create(CallActionService.class);
    }

    public ExchangeService getExchangeService() {
        return create(ExchangeService.class);
    }

    public StatusDialService getStatusDialService() {
        return create(StatusDialService.class);
    }

}
