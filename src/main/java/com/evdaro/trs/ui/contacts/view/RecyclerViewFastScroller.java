/*
 * Links the strip and a RecyclerView both ways. The scroll listener turns the list's scroll offset
 * into a fraction from 0 to 1 and moves the handle; a touch turns the finger's y into a fraction,
 * moves the handle and scrolls the list to the matching item. The handle's selected state is the
 * shared flag between the two paths: while set, list scrolls leave the handle alone so the drag is
 * not fought. setupViews must run first, since both paths do nothing while handle is null.
 */
package com.evdaro.trs.ui.contacts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical strip beside a RecyclerView: its handle follows the list's scroll position, dragging
 * it scrolls the list, and while dragging the bubble shows the section name of the row reached
 * (when the adapter is a SectionNameProvider).
 */
public class RecyclerViewFastScroller extends LinearLayout {

    public interface SectionNameProvider {
        String getSectionName(int position);
    }

    private RecyclerView recyclerView;
    private TextView bubble;
    private View handle;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            // While dragging, the touch path places the handle, so list-driven moves are skipped
            // to stop it jumping back.
            if (handle == null || handle.isSelected()) {
                return;
            }
            int offset = rv.computeVerticalScrollOffset();
            // range is the largest offset the list can reach: offset 500 of range 2000 gives 0.25;
            // content that fits gives a range of 0 or less and the handle stays at the top instead
            // of dividing by zero.
            int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
            setHandlePosition(range <= 0 ? 0f : (float) offset / range);
        }
    };

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Lets children draw beyond their own bounds once moved with setY.
        setClipChildren(false);
    }

    public void setupViews(int layoutRes, int bubbleId, int handleId) {
        // attachToRoot true adds the inflated views as children, so the ids are found inside this
        // strip; the bubble stays hidden until a drag.
        LayoutInflater.from(getContext()).inflate(layoutRes, this, true);
        bubble = findViewById(bubbleId);
        handle = findViewById(handleId);
        if (bubble != null) {
            bubble.setVisibility(INVISIBLE);
        }
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // The old list stops driving this strip; the new one must not be null.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (handle == null || recyclerView == null) {
            // Before setup, touches go to LinearLayout as usual.
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                handle.setSelected(true);
                // y is relative to this view and clamped: height 1000 and y 250 give 0.25, a
                // finger dragged above the top gives 0, below the bottom 1, and a zero height 0.
                float proportion = getHeight() <= 0 ? 0f : Math.max(0f, Math.min(1f, event.getY() / getHeight()));
                setHandlePosition(proportion);
                scrollListTo(proportion);
                // Returning true on ACTION_DOWN claims the gesture, so the following moves and the
                // lift come here.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the flag lets list scrolls move the handle again.
                handle.setSelected(false);
                if (bubble != null) {
                    bubble.setVisibility(INVISIBLE);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void scrollListTo(float proportion) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count == 0) {
            return;
        }
        // 0.25 of 40 items is position 10; a proportion of 1 gives 40, clamped to the last index
        // 39.
        int position = Math.min(count - 1, (int) (proportion * count));
        recyclerView.scrollToPosition(position);
        // Without a SectionNameProvider adapter the bubble stays hidden.
        if (bubble != null && adapter instanceof SectionNameProvider) {
            bubble.setText(((SectionNameProvider) adapter).getSectionName(position));
            bubble.setVisibility(VISIBLE);
        }
    }

    private void setHandlePosition(float proportion) {
        // room keeps the handle inside: strip 1000 and handle 100 leave 900, so 0.25 puts it at
        // 225 and 1 puts its bottom on the strip's bottom; the max keeps it at 0 when the handle
        // is taller than the strip.
        int room = getHeight() - handle.getHeight();
        handle.setY(Math.max(0, proportion * room));
        if (bubble != null) {
            // Aligns the bubble's bottom with the handle's: handle at 225 of height 100 and a
            // bubble of 60 put the bubble at 265, never above the top.
            bubble.setY(Math.max(0, handle.getY() + handle.getHeight() - bubble.getHeight()));
        }
    }
}
