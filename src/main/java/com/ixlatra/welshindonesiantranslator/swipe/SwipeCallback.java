/*
 * Handles ItemTouchHelper swipe gestures for a RecyclerView whose holders are HistoryViewHolder.
 * Selection, drawing and reset are applied to the holder's container layout through the default UI
 * util, so only that layer follows the finger. When a swipe completes, the holder, the direction
 * and the adapter position go to the SwipeAction given to the constructor. The drag and swipe
 * directions passed to the constructor decide which gestures start at all.
 */
package com.ixlatra.welshindonesiantranslator.swipe;

import android.graphics.Canvas;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlatra.welshindonesiantranslator.HistoryAdapter.HistoryViewHolder;

public class SwipeCallback extends ItemTouchHelper.SimpleCallback{
    private SwipeAction listener;

    public SwipeCallback(int dragDirs, int swipeDirs, SwipeAction listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper passes a null holder when a gesture goes idle, so the cast is skipped
        // then and clearView resets the view instead.
        if (viewHolder != null) {
            // This cast, like the ones below, requires every holder in the list to be a
            // HistoryViewHolder, or it throws ClassCastException.
            final LinearLayout foregroundView = ((HistoryViewHolder) viewHolder).container;
            ItemTouchHelper.Callback.getDefaultUIUtil().onSelected(foregroundView);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the adapter changed during
        // the swipe, so the listener must accept that value.
        int position = viewHolder.getAdapterPosition();
        listener.onItemSwiped(viewHolder, direction, position);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final LinearLayout foregroundView = ((HistoryViewHolder) viewHolder).container;
        ItemTouchHelper.Callback.getDefaultUIUtil().clearView(foregroundView);
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final LinearLayout foregroundView = ((HistoryViewHolder) viewHolder).container;
        ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final LinearLayout foregroundView = ((HistoryViewHolder) viewHolder).container;
        ItemTouchHelper.Callback.getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    // receives the swiped holder, the swipe direction and the holder's position
    public interface SwipeAction {
        /**
         * position is the adapter position read when the swipe completed.
         */
        public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
