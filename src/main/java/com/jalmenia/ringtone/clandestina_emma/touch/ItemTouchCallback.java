/*
 * Lets list rows be reordered by long-press dragging. Each onMove is passed to the listener and
 * returns true, so ItemTouchHelper treats every move as accepted. The listener must reorder its
 * own data and notify the adapter.
 */
package com.jalmenia.ringtone.clandestina_emma.touch;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * Forwards drags and swipes to the listener, using getAdapterPosition() of each holder as the positions.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {
    private final ItemTouchListener listener;

    public interface ItemTouchListener {
        void onItemSwiped(int direction, int position);
        void onItemMoved(int fromPosition, int toPosition);
    }

    public ItemTouchCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    @Override public boolean onMove (RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        this.listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override public boolean isItemViewSwipeEnabled () {
        return false;
    }

    @Override public void onSwiped (RecyclerView.ViewHolder viewHolder, int direction) {
        // This is not reached while swiping is disabled, since a swipe can then never complete.
        this.listener.onItemSwiped(direction, viewHolder.getAdapterPosition());
    }

    @Override public int getMovementFlags (RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Dragging is allowed up and down. The START and END swipe flags have no effect while
        // isItemViewSwipeEnabled returns false.
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override public boolean isLongPressDragEnabled () {
        return true;
    }
}
