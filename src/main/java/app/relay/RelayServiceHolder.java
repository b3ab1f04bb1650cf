package app.relay;

import api.ApiClientBase;

/**
 * Exposes the relay endpoints through the inherited getService lookup.
 */
public class RelayServiceHolder extends ApiClientBase {

    public RelayPreferenceService getRelayService() {
        return getService(RelayPreferenceService.class);
    }


}
