/*
 * Turns single taps on RecyclerView rows into onItemClick calls that carry the tapped child view
 * and its adapter position. The GestureDetector built in the constructor reports only a finished
 * single tap. onInterceptTouchEvent finds the child under each touch, passes the event to that
 * detector, and fires the callback when the detector reports a tap-up.
 */
package com.belteria.online.radio.pro.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener itemClickListener;
    GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
        View childView = rv.findChildViewUnder(event.getX(), event.getY());
        // The && chain short-circuits, so the detector only sees events that land on a child while
        // a listener is set.
        if (childView != null && itemClickListener != null && gestureDetector.onTouchEvent(event)) {
            // The position can be RecyclerView.NO_POSITION (-1) when the child has no adapter
            // position yet.
            itemClickListener.onItemClick(childView, rv.getChildAdapterPosition(childView));
        }
        // Returning false never claims the gesture, so the RecyclerView keeps scrolling normally
        // and onTouchEvent below is not called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
}
