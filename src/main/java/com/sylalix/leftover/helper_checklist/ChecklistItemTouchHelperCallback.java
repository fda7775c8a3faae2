/*
 * Turns ItemTouchHelper gestures into adapter calls: a long press starts a vertical drag, and a
 * swipe toward the end edge removes the row. Each drag step and swipe is passed on, with the
 * holders' current adapter positions, to the ItemTouchHelperAdapter given to the constructor.
 */
package com.sylalix.leftover.helper_checklist;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ChecklistItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;

    public ChecklistItemTouchHelperCallback(ItemTouchHelperAdapter adapter){
        this.mAdapter = adapter;
    }

    /**
     * Allows only up and down drags and END swipes; END is right in left-to-right layouts and left
     * in right-to-left ones.
     */
    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        //Drag Direction -> UP DOWN
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        //Swipe Direction
        final int swipeFlags = ItemTouchHelper.END;

        return makeMovementFlags(dragFlags,swipeFlags);
    }

    @Override

    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // A drag step counts as a completed move only when the adapter made it.
        return mAdapter.onItemMove(viewHolder.getAdapterPosition(),target.getAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        //Swipe to delete current position of the item
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }
}
