/*
 * Tracks which rows of a list of swipeable rows are open. Single mode, the default, keeps one
 * position, and Multiple mode keeps a set of positions. Subclasses register each row's SwipeLayout
 * in openLayouts and attach two inner listeners. SwipeListener updates the open state as the user
 * swipes, and ShowHideListener snaps a laid-out row open or closed from that state, so reused
 * views show the state of the position they now hold. openItem changes the state and asks the
 * adapter to rebind, while closeOthers and closeAllItems act on the registered layouts directly.
 */
package swipe.adapter;

import android.widget.BaseAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.daimajia.swipe.interfaces.SwipeAdapterInterface;

import com.daimajia.swipe.util.Attributes.Mode;

public abstract class SwipeAdapterBase implements SwipeAdapterInterface{

    protected BaseAdapter listAdapter;

    protected RecyclerView.Adapter adapter;

    private Mode mode = Mode.Single;

    /**
     * The position of no open row.
     */
    public final int INVALID_POSITION = -1;

    /**
     * Used only in Single mode; holds the open row or INVALID_POSITION.
     */
    protected int selectedPosition = INVALID_POSITION;

    /**
     * Used only in Multiple mode.
     */
    protected Set<Integer> selectedPositions = new HashSet<Integer>();

    /**
     * Holds every SwipeLayout registered by bindView, open or not. Only setMode clears it.
     */
    protected Set<SwipeLayout> openLayouts = new HashSet<SwipeLayout>();

    /**
     * The adapter must also implement SwipeAdapterInterface, because getSwipeLayoutResourceId casts
     * it to that type.
     */
    public SwipeAdapterBase(RecyclerView.Adapter adapter){
        if(adapter == null){
            throw new IllegalArgumentException("Adapter can not be null");
        }

        // Checked here so that the cast in getSwipeLayoutResourceId cannot fail for this adapter.
        if(!(adapter instanceof SwipeAdapterInterface)){
            throw new IllegalArgumentException("adapter should implement the SwipeAdapterInterface");
        }
        this.adapter = adapter;
    }

    /**
     * Compares by identity and calls close() on every other registered layout, whether it is open
     * or not.
     */
    public void closeOthers(SwipeLayout justThis){
        for(SwipeLayout s : openLayouts){
            if(s != justThis) s.close();
        }
    }


    /**
     * Clears only the state of the current mode, then calls close() on every registered layout.
     */
    public void closeAllItems(){
        if(this.mode == Mode.Multiple){
            selectedPositions.clear();
        }else{
            selectedPosition = INVALID_POSITION;
        }
        for(SwipeLayout s: openLayouts){
            s.close();
        }
    }

    /**
     * Returns a copy in Multiple mode. In Single mode it returns a one-element list, which is [-1]
     * when no row is open.
     */
    public List<Integer> getOpenItems() {
        if (mode == Mode.Multiple) {
            return new ArrayList<Integer>(selectedPositions);
        }else{
            return Arrays.asList(selectedPosition);
        }
    }

    /**
     * listAdapter takes priority when both are set, and the result is -1 when neither is.
     */
    public int getSwipeLayoutResourceId(int position){
        if(listAdapter != null){
            return ((SwipeAdapterInterface)listAdapter).getSwipeLayoutResourceId(position);
        }else if(adapter != null){
            return ((SwipeAdapterInterface)adapter).getSwipeLayoutResourceId(position);
        }
        return -1;
    }

    public boolean isOpen(int position) {
        if (mode == Mode.Multiple) {
            return selectedPositions.contains(position);
        }else{
            return selectedPosition == position;
        }
    }

    /**
     * Notifying the adapter makes the rows rebind, which lets ShowHideListener open this
     * position's row on its next layout. In Single mode the stored position is simply replaced.
     */
    public void openItem(int position){
        if (mode == Mode.Multiple) {
            if(!selectedPositions.contains(position))
                selectedPositions.add(position);
        }else{
            selectedPosition = position;
        }

        if(listAdapter != null){
            listAdapter.notifyDataSetChanged();
        } else if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Switching modes drops all open state and every registered layout.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
        selectedPositions.clear();
        openLayouts.clear();
        selectedPosition = INVALID_POSITION;
    }

    /**
     * Stored on the SwipeLayout under its resource id, so a rebound layout keeps its one pair of
     * listeners and has their positions updated instead of gaining new ones.
     */
    class ViewHolderTag{
        SwipeListener listener;
        ShowHideListener showHideListener;
        int position;

        ViewHolderTag(int position, SwipeListener listener, ShowHideListener showHideListener){
            this.listener = listener;
            this.showHideListener = showHideListener;
            this.position = position;
        }
    }

    /**
     * Its position is mutable because one layout is reused for different rows.
     */
    class SwipeListener extends SimpleSwipeListener{

        private int position;

        SwipeListener(int position){
            this.position = position;
        }

        /**
         * In Single mode the other rows close as soon as this one starts opening, not only once it
         * is fully open.
         */
        @Override
        public void onStartOpen(SwipeLayout layout) {
            if (mode == Mode.Single) {
                closeOthers(layout);
            }
        }

        /**
         * In Single mode the other layouts get close() through closeOthers before the position is
         * stored.
         */
        @Override
        public void onOpen(SwipeLayout layout) {
            if (mode == Mode.Multiple) {
                selectedPositions.add(position);
            }else{
                closeOthers(layout);
                selectedPosition = position;
            }
        }

        @Override
        public void onClose(SwipeLayout layout) {
            if (mode == Mode.Multiple) {
                selectedPositions.remove(position);
            } else {
                selectedPosition = INVALID_POSITION;
            }
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Its callback picks open or close from isOpen for the current position.
     */
    class ShowHideListener implements SwipeLayout.OnLayout{

        private int position;

        ShowHideListener(int position){
            this.position = position;
        }

        /**
         * open(false, false) and close(false, false) change the layout without animation and
         * without notifying swipe listeners, so restoring a row's look here does not feed back
         * into the open state.
         */
        @Override
        public void onLayout(SwipeLayout layout) {
            if(isOpen(position)){
                layout.open(false, false);
            }else{
                layout.close(false, false);
            }
        }

        public void setPosition(int position){
            this.position = position;
        }
    }
}
