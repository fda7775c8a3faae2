package com.sylalix.leftover.helper_checklist;

/**
 * Positions are adapter indexes. onItemMove returns whether the move was made.
 */
public interface ItemTouchHelperAdapter {

    //Called when an item is swiped away
    void onItemDismiss(int position);
    //Called when an item is dragged to another position
    boolean onItemMove(int fromPosition, int toPosition);
}
