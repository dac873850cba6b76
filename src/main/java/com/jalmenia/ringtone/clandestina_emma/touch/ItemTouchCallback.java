package com.jalmenia.ringtone.clandestina_emma.touch;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.f;

/**
 * Forwards drags and swipes to the listener, using n() of each holder as the positions.
 */
public class ItemTouchCallback extends f.f_2 {
    private final ItemTouchListener listener;

    public interface ItemTouchListener {
        void onItemSwiped(int direction, int position);
        void onItemMoved(int fromPosition, int toPosition);
    }

    public ItemTouchCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    @Override public boolean b (RecyclerView recyclerView, RecyclerView.d0 viewHolder, RecyclerView.d0 target) {
        this.listener.onItemMoved(viewHolder.n(), target.n());
        // Always returns true once the listener has been told about the move.
        return true;
    }

    @Override public boolean b () {
        return false;
    }

    @Override public void b (RecyclerView.d0 viewHolder, int direction) {
        this.listener.onItemSwiped(direction, viewHolder.n());
    }

    @Override public int c (RecyclerView recyclerView, RecyclerView.d0 viewHolder) {
        // drag: up | down (3), swipe: start | end (48)
        return f.f_2.d(3, 48);
    }

    @Override public boolean c () {
        return true;
    }
}
