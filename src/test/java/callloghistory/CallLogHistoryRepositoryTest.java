/*
 * Signs in, then checks the call history repository: two inserts read back newest first, each
 * tagged with the signed-in user, followed by single and full deletes.
 */
package callloghistory;

import static org.junit.Assert.assertEquals;

import com.evdaro.trs.SprintIPRelayApplication;
import com.evdaro.trs.core.callloghistory.ICallLogHistoryRepository;
import com.evdaro.trs.core.callloghistory.entities.CallLogHistory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import testsupport.RelayServerRule;

@RunWith(RobolectricTestRunner.class)
public class CallLogHistoryRepositoryTest {

    @Rule
    public RelayServerRule relay = new RelayServerRule();

    /**
     * Subscribes, then waits through RelayServerRule.await until a value has been set. It relies
     * on a non-null emission, because a null result looks the same as none arriving.
     */
    private static <T> T result(Observable<T> observable) {
        AtomicReference<T> value = new AtomicReference<>();
        observable.subscribe(value::set);
        RelayServerRule.await(() -> value.get() != null);
        return value.get();
    }

    @Test
    public void theSignedInUsersCallsAreKeptNewestFirstAndCanBeDeleted() {
        relay.server().seedUser("alice.relay", "secret12345");
        RelayServerRule.signIn("alice.relay", "secret12345");
        ICallLogHistoryRepository history = SprintIPRelayApplication.getCallLogHistoryRepository();

        result(history.insertCallLogHistory(new CallLogHistory("5551230001", CallLogHistory.OUTGOING_CALL, 1000L)));
        result(history.insertCallLogHistory(new CallLogHistory("5551230002", CallLogHistory.MISSED_CALL, 2000L)));
        // Inserts made at 1000 and 2000 read back with the 2000 call first, so 5551230002 is at
        // index 0.
        List<CallLogHistory> calls = result(history.getCallLogHistory(false));
        assertEquals(2, calls.size());
        assertEquals("5551230002", calls.get(0).getPhoneNumber());
        // Rows take their user id from the signed-in account, not from the insert.
        assertEquals("alice.relay", calls.get(0).getUserId());

        result(history.deleteCallLogHistory(calls.get(0).getId()));
        // Deleting the newest row leaves 5551230001 at the front.
        assertEquals("5551230001", result(history.getCallLogHistory(true)).get(0).getPhoneNumber());
        result(history.deleteAllCallLogHistory());
        assertEquals(0, result(history.getCallLogHistory(true)).size());
    }
}
