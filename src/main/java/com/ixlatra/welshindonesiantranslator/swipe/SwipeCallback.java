package com.ixlatra.welshindonesiantranslator.swipe;

import android.graphics.Canvas;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlatra.welshindonesiantranslator.HistoryViewHolder;

public class SwipeCallback extends ItemTouchHelper.SimpleCallback{
    private SwipeAction listener;

    public SwipeCallback(int dragDirs, int swipeDirs, SwipeAction listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean z(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public void B(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (viewHolder != null) {
            final LinearLayout foregroundView = ((HistoryViewHolder) viewHolder).container;
            ItemTouchHelper.Callback.getDefaultUIUtil().b(foregroundView);
        }
    }

    @Override
    public void C(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.j();
        listener.onItemSwiped(viewHolder, direction, position);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final LinearLayout foregroundView = ((HistoryViewHolder) viewHolder).container;
        ItemTouchHelper.Callback.getDefaultUIUtil().a(foregroundView);
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void v(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final LinearLayout foregroundView = ((HistoryViewHolder) viewHolder).container;
        ItemTouchHelper.Callback.getDefaultUIUtil().d(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void w(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final LinearLayout foregroundView = ((HistoryViewHolder) viewHolder).container;
        ItemTouchHelper.Callback.getDefaultUIUtil().c(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    // receives the swiped holder, the swipe direction and the holder's position
    public interface SwipeAction {
        public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
