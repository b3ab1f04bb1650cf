package com.evdaro.trs.ui.callloghistory;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdaro.trs.R;
import com.evdaro.trs.core.callloghistory.entities.CallLogHistory;
import com.evdaro.trs.core.callloghistory.interactors.CallLogHistoryInteractor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import testsupport.RelayServerRule;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CallLogHistoryActivityTest {

    @Rule
    public final RelayServerRule relay = new RelayServerRule();

    @Before
    public void signIn() {
        relay.server().seedUser("ann", "secret12345");
        RelayServerRule.signIn("ann", "secret12345");
    }

    private static void addCall(String number, int type, long when) {
        AtomicBoolean done = new AtomicBoolean();
        new CallLogHistoryInteractor().insertIntoCallLogHistory(new CallLogHistory(number, type, when))
                .subscribe(ok -> done.set(true));
        RelayServerRule.await(done::get);
    }

    private static String rowName(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.text_view_contact_name)).getText().toString();
    }

    private static CallLogHistoryActivity start() {
        return Robolectric.buildActivity(CallLogHistoryActivity.class).setup().visible().get();
    }

    @Test
    public void showsTheEmptyStateThenTheStoredCallsNewestFirstOnRefresh() {
        CallLogHistoryActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.recycler_view_call_history);
        View empty = activity.findViewById(R.id.text_view_empty_msg);
        RelayServerRule.await(() -> empty.getVisibility() == View.VISIBLE);

        addCall("5551230001", CallLogHistory.OUTGOING_CALL, 1000L);
        addCall("5551230002", CallLogHistory.MISSED_CALL, 2000L);
        activity.sendBroadcast(new Intent("com.evdaro.trs.ACTION_REFRESH_CALL_LOG"));
        RelayServerRule.await(() -> list.getChildCount() == 2);

        assertEquals(View.GONE, empty.getVisibility());

        assertEquals("(555) 123-0002", rowName(list, 0));
        assertEquals("(555) 123-0001", rowName(list, 1));
    }
}
