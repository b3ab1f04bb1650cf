package app.relay;

import api.ApiClientBase;

/**
 * Exposes the relay endpoints through the inherited create.
 */
public class RelayServiceHolder extends ApiClientBase {

    public RelayPreferenceService getRelayService() {
        return create(RelayPreferenceService.class);
    }


}
