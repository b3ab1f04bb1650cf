/*
 * Connects the swipe state from SwipeAdapterBase to RecyclerView rows. Each bind finds the row's
 * SwipeLayout, then either attaches listeners once or points the existing ones at the new
 * position.
 */
package swipe.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;

public class SwipeRecyclerAdapter extends SwipeAdapterBase {

    protected RecyclerView.Adapter recyclerAdapter;


    public SwipeRecyclerAdapter(RecyclerView.Adapter adapter) {
        super(adapter);
        this.recyclerAdapter = adapter;
    }

    /**
     * Must run on every bind, so that a reused row's listeners follow its current position.
     */
    public void bindView(View targetView, int position) {
        int resId = getSwipeLayoutResourceId(position);


        ShowHideListener showHideListener = new ShowHideListener(position);
        SwipeLayout swipeLayout = (SwipeLayout)targetView.findViewById(resId);
        if(swipeLayout == null) throw new IllegalStateException("can not find SwipeLayout in target view");

        // A missing tag marks a layout seen for the first time; registering it here puts it in
        // openLayouts for closeOthers and closeAllItems.
        if(swipeLayout.getTag(resId) == null){
            SwipeListener swipeListener = new SwipeListener(position);
            swipeLayout.addSwipeListener(swipeListener);
            swipeLayout.addOnLayoutListener(showHideListener);
            swipeLayout.setTag(resId, new ViewHolderTag(position, swipeListener, showHideListener));
            openLayouts.add(swipeLayout);
        }else{
            // A tagged layout is being reused, so only the positions change and no duplicate
            // listeners are added.
            ViewHolderTag tag = (ViewHolderTag)swipeLayout.getTag(resId);
            tag.listener.setPosition(position);
            tag.showHideListener.setPosition(position);
            tag.position = position;
        }
    }

}
