/*
 * Base RecyclerView adapter for swipeable rows. Subclasses supply the adapter and swipe interface
 * methods, while swipe-mode changes go to the item manager this class creates.
 */
package i1;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface;
import com.daimajia.swipe.util.Attributes.Mode;

import swipe.adapter.SwipeRecyclerAdapter;

public abstract class RecyclerSwipeAdapter
        extends RecyclerView.Adapter
        implements SwipeItemMangerInterface, SwipeAdapterInterface {

    /**
     * Each instance owns its own SwipeRecyclerAdapter, built with this; setMode forwards to it.
     */
    public SwipeRecyclerAdapter itemManager = new SwipeRecyclerAdapter(this);

    /**
     * The mode lives only in itemManager; this class keeps no copy.
     */
    public void setMode(Mode mode) {
        itemManager.setMode(mode);
    }
}
