/*
 * Draws a vertical wheel by rebuilding its children whenever the adapter or the current item
 * changes: five rows centred on the current index, blank rows where the index runs past either
 * end, the current row fully opaque and the others faded. Touch moves turn drag distance into
 * whole-item steps that go through setCurrentItem, which clamps the index, notifies the listeners
 * and rebuilds the rows.
 */
package com.velvirex.common.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Wheel picker: shows the adapter's items around the current one, the current item in the middle.
 * Dragging up or down by one item height moves the current item by one.
 */
public class WheelView extends LinearLayout {
    /** Count of visible items, the current one in the middle */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Each row is this many dp tall, converted with the screen density, e.g. 120 px at density 3.
     */
    private static final int ITEM_HEIGHT_DP = 40;

    private WheelViewAdapter viewAdapter;
    /**
     * Not reset or clamped when a new adapter is set, so the old index carries over.
     */
    private int currentItem = 0;
    private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private float lastTouchY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        rebuildItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Moves to index (kept within the adapter's items) and notifies the changing listeners.
     */
    public void setCurrentItem(int index, boolean animated) {
        // With no adapter, or an empty one, the current item stays as it is and no listener is
        // told.
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // Clamps the index, e.g. 12 with 10 items becomes 9, and -3 becomes 0.
        index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        // Listeners are called only on a real change, after currentItem is updated and before the
        // rows are rebuilt.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            rebuildItems();
        }
    }

    private int itemHeight() {
        return (int) (ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    private void rebuildItems() {
        // Every change discards all rows and asks the adapter for fresh views, passing no cached
        // view to reuse.
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        // VISIBLE_ITEMS / 2 is 2, so with current item 0 the indices -2 to 2 are built and the
        // first two rows are blank.
        for (int i = currentItem - VISIBLE_ITEMS / 2; i <= currentItem + VISIBLE_ITEMS / 2; i++) {
            View item = i >= 0 && i < viewAdapter.getItemsCount()
                    ? viewAdapter.getItem(i, null, this) : viewAdapter.getEmptyItem(null, this);
            item.setAlpha(i == currentItem ? 1f : 0.4f);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight()));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                // Claiming ACTION_DOWN is needed to receive the move events that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging up (toward smaller y) gives positive steps and a later item; the cast
                // drops partial steps, e.g. 100 px up with 40 px rows is 2 steps.
                int steps = (int) ((lastTouchY - event.getY()) / itemHeight());
                if (steps != 0) {
                    // Only the distance used is subtracted, so the leftover 20 px carries into the
                    // next move instead of being lost.
                    lastTouchY -= steps * itemHeight();
                    setCurrentItem(currentItem + steps);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
