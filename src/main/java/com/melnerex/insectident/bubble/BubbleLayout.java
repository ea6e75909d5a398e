/*
 * Places children in index order, two per row. onMeasure takes whatever size the parent offers and
 * measures each child exactly as a square whose side is the smaller of column width and row
 * height. onLayout centres each square in its cell using the same diameter.
 */
package com.melnerex.insectident.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its bubbles out in a grid of two columns, each bubble a circle as large as its cell allows.
 */
public class BubbleLayout extends ViewGroup {

    private static final int COLUMNS = 2;

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addBubble(BubbleView bubble) {
        addView(bubble);
    }

    private int rows() {
        // Ceiling division, so five children make three rows; the minimum of 1 keeps an empty
        // layout from dividing by zero.
        return Math.max(1, (getChildCount() + COLUMNS - 1) / COLUMNS);
    }

    private int diameter(int width, int height) {
        // For example, 400 by 900 with five bubbles gives min(200, 300) = 200.
        return Math.max(0, Math.min(width / COLUMNS, height / rows()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int spec = MeasureSpec.makeMeasureSpec(diameter(width, height), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = (r - l) / COLUMNS;
        int cellHeight = (b - t) / rows();
        int d = diameter(r - l, b - t);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Index 3 lands in column 1, row 1: with 200 by 300 cells and d = 200 that gives left
            // = 200 and top = 300 + 50.
            int left = (i % COLUMNS) * cellWidth + (cellWidth - d) / 2;
            int top = (i / COLUMNS) * cellHeight + (cellHeight - d) / 2;
            child.layout(left, top, left + d, top + d);
        }
    }
}
