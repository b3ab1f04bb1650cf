package conversation;

import api.ApiClientBase;

/**
 * Each getter goes through createService; nothing is stored here.
 */
public class CallServiceProvider extends ApiClientBase {

    public CallActionService getCallActionService() {
        return createService(CallActionService.class);
    }

    public ExchangeService getExchangeService() {
        return createService(ExchangeService.class);
    }

    public StatusDialService getStatusDialService() {
        return createService(StatusDialService.class);
    }

}
