/*
 * Abstract adapter that hands the swipe-layout bookkeeping to a SwipeRecyclerAdapter delegate;
 * subclasses still supply the view holders and the SwipeAdapterInterface methods.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.util.Attributes.Mode;

import swipe.adapter.SwipeRecyclerAdapter;

/**
 * Base of a RecyclerView adapter whose rows are daimajia SwipeLayouts: delegate keeps which rows
 * are open, and each row is handed to delegate.bindView when it binds. It stands for daimajia's
 * RecyclerSwipeAdapter, whose support-library RecyclerView this androidx app cannot use.
 */
public abstract class RecyclerSwipeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements SwipeAdapterInterface {

    /**
     * Built with this adapter when the adapter is constructed, so it is ready before any row
     * binds; setMode only forwards to it.
     */
    protected SwipeRecyclerAdapter delegate = new SwipeRecyclerAdapter(this);

    public void setMode(Mode mode) {
        delegate.setMode(mode);
    }
}
