/*
 * Subclasses the support library SwipeRefreshLayout with only the two constructors, so it behaves
 * like its parent; the AttributeSet constructor is the one layout inflation calls.
 */
package com.belteria.online.radio.pro.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Обновление списка жестом вниз.
 */
public class SwipyRefreshLayout extends SwipeRefreshLayout {

    public SwipyRefreshLayout(Context context) {
        super(context);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
