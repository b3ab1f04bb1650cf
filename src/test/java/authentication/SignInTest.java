package authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evdaro.trs.core.authentication.login.entities.LoginResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import data.history.CallHistoryStore;
import relayserver.RelayServer;
import testsupport.RelayServerRule;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public RelayServerRule relay = new RelayServerRule();

    @Test
    public void aRegisteredUserSignsInWithThePushTokenAndIsStoredOnTheDevice() {
        // seedUser returns the server's live record, so its flags show what the sign-in changed on
        // the server.
        RelayServer.User user = relay.server().seedUser("alice.relay", "secret12345");

        LoginResponse response = RelayServerRule.signIn("alice.relay", "secret12345");

        assertEquals(200, response.getStatus().getCode());
        // The number the server returns must be the seeded user's tddNumber.
        assertEquals(user.tddNumber, response.getResponse().getPhoneNumber());
        assertTrue(user.loggedIn);
        // A non-null notificationID shows that the sign-in sent a push token.
        assertNotNull(user.notificationID);
        assertTrue(CallHistoryStore.getInstance().isLoggedIn());
        assertEquals("alice.relay", CallHistoryStore.getInstance().getUserInfo().getUsername());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheInlineErrorCode() {
        relay.server().seedUser("alice.relay", "secret12345");

        // The wrong password yields status 418, and neither the server record nor the local store
        // is marked signed in.
        assertEquals(418, RelayServerRule.signIn("alice.relay", "wrong12345x").getStatus().getCode());
        assertFalse(relay.server().user("alice.relay").loggedIn);
        assertFalse(CallHistoryStore.getInstance().isLoggedIn());
    }
}
