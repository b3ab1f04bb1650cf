/*
 * Shows the call log history list, keeps an empty-state message in step with it, and hands row
 * actions to a presenter supplied by the host activity. The host must implement PresenterProvider:
 * onAttach takes the presenter from it, and onResume takes it again if it is still null.
 * onViewCreated builds the adapter with an empty list and single-open swipe mode. refreshData asks
 * the presenter to load, and showHistory, removeItem and showCallLogError are the entry points for
 * pushing results into the view. Touches on the list and resuming the fragment close any open
 * swipe menu.
 */
package com.evdaro.trs.ui.callloghistory;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.incomingcall.RelayUtils;

import com.evdaro.trs.R;
import com.evdaro.trs.core.callloghistory.entities.CallLogHistory;

import base.BaseFragment;

import com.daimajia.swipe.util.Attributes.Mode;

import api.ApiError;

import java.util.ArrayList;
import java.util.List;

public class CallLogHistoryFragment extends BaseFragment
        implements CallLogHistoryAdapter.OnItemActionListener, View.OnTouchListener {

    private CallLogHistoryPresenter presenter;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private PresenterProvider listener;
    private CallLogHistoryAdapter adapter;
    public static String TAG = "b";

    /**
     * Shows the message only when the adapter has no rows; called after each change to the list
     * and needs onViewCreated to have run.
     */
    private void updateEmptyView() {
        emptyView.setVisibility((adapter.getItemCount() > 0) ? View.GONE : View.VISIBLE);
    }

    public static CallLogHistoryFragment newInstance() {
        return new CallLogHistoryFragment();
    }
    @Override
    protected void onShown() {
        super.onShown();
        refreshData();
    }

    /**
     * Removes the row, then rechecks the empty state; e.g. deleting the last entry shows the
     * message.
     */
    public void removeItem(int position) {
        adapter.removeItem(position);
        updateEmptyView();
    }

    public void showCallLogError(ApiError error) {
        this.showError(error.getMessage());
    }

    public void refreshData() {
        // Does nothing until a presenter exists; the loading announcement goes out only while the
        // list is empty, so refreshing a filled list is silent.
        if( presenter != null) {
            if(null != adapter && adapter.getItemCount() <= 0) {
                RelayUtils.sendAccessibilityText(getActivity(), recyclerView, getString(R.string.cd_loading_calllog_history));
            }
            presenter.loadCallLogHistory();
        }
    }

    public void showHistory(List callLogs) {
        // Rows are replaced only once the adapter exists.
        if(null != adapter) {
            adapter.replaceItems(callLogs);
        }
        updateEmptyView();
    }

    public void closeOpenItems() {
        adapter.closeOpenItem();
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at once if the host does not implement PresenterProvider.
        if (context instanceof PresenterProvider) {
            listener = (PresenterProvider) context;
            presenter = listener.getPresenter();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call_history, container, false);
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // presenter is kept after detach; onResume only fetches a new one when it is null.
        listener = null;
    }

    @Override
    public void onItemAction(CallLogHistoryAdapter.ItemAction action,
                             CallLogHistory callLogHistory, int position) {
        // Maps each row action to exactly one presenter call; DELETE also passes the adapter
        // position along with the entry id.
        switch (action) {
            case DELETE:
                presenter.deleteCallLog(callLogHistory.getId(), position);
                break;
            case EDIT:
                presenter.lookupContactByNumber(callLogHistory);
                break;
            case ADD:
                presenter.addContactFromHistory(callLogHistory);
                break;
            case CALL:
                presenter.handleCallLogItemClick(callLogHistory);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(null != listener && null == presenter) {
            presenter = listener.getPresenter();
        }

        // Closes a menu left open before the pause, then reloads the list.
        if( adapter !=null ) {
            adapter.closeOpenItem();
        }

        refreshData();

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Consumes the touch only when it closed an open menu; otherwise the list handles it as
        // usual.
        if( adapter !=null) {
            return adapter.closeOpenItem();
        }
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view_call_history);
        emptyView = view.findViewById(R.id.text_view_empty_msg);

        final ListDividerDecoration decoration = new ListDividerDecoration(
                recyclerView.getContext(), R.drawable.list_divider);
        recyclerView.addItemDecoration(decoration);

        adapter = new CallLogHistoryAdapter(getActivity(), new ArrayList<>(), this);
        // Single mode keeps at most one row's menu open at a time.
        adapter.setMode(Mode.Single);
        recyclerView.setAdapter(adapter);
        updateEmptyView();
        recyclerView.setOnTouchListener(this);

        onViewReady();
    }

    /**
     * Draws a divider below each visible child, inset on both sides by the list padding plus a
     * 16dp margin.
     */
    private class ListDividerDecoration extends RecyclerView.ItemDecoration {

        private final int[] attrs = new int[]{android.R.attr.listDivider};
        private Drawable divider;
        private int margin;

        public ListDividerDecoration(Context context, int res) {
            divider = ContextCompat.getDrawable(context, res);
            margin = (int) context.getResources().getDimension(R.dimen.margin_16dp);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // The horizontal bounds are the same for every child; e.g. width 1080, no padding and
            // a 48 px margin give 48 to 1032.
            int left = parent.getPaddingLeft() + margin;
            int right = parent.getWidth() - parent.getPaddingRight() - margin;

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Starts at the child's bottom plus its bottom margin and is as tall as the
                // drawable's intrinsic height; drawing in onDrawOver paints it on top of the rows.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    /**
     * The host activity implements this so the fragment can obtain its presenter.
     */
    public interface PresenterProvider {
        CallLogHistoryPresenter getPresenter();
    }
}
