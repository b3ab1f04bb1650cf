/*
 * Builds UserRegistrationApi implementations through ApiClientBase: a default one, and one created
 * with a 60000L timeout argument.
 */
package userregistration;

import api.ApiClientBase;

public class UserRegistrationClient extends ApiClientBase {
    public UserRegistrationApi getRegistrationApi() {
        return create(UserRegistrationApi.class);
    }

    public UserRegistrationApi getLongTimeoutApi() {
        return createApiWithTimeout(UserRegistrationApi.class, 60000L);
    }
}
