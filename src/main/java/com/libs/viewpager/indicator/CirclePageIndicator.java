/*
 * Draws one dot per page of a bound ViewPager, filling the current page's dot and outlining the
 * rest. The page count is read from the pager's adapter on every measure and draw, so
 * notifyDataSetChanged must be called when it changes for the width to follow. setViewPager
 * registers this view as the pager's page-change listener. onPageSelected keeps the highlighted
 * page in step, and all three page callbacks are passed on to an optional listener set through
 * setOnPageChangeListener.
 */
package com.libs.viewpager.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one for each page of the bound ViewPager, with the current page's dot filled and
 * the others drawn as outlines. Each dot sits centred in a cell four radii wide.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private static final int FILL_COLOR = 0xFF1565C0;
    private static final int STROKE_COLOR = 0xFF9E9E9E;

    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The radius is 4dp in pixels, so each dot's cell is 16dp wide.
     */
    private final float mRadius;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        // At density 2 this gives an 8px radius, a 32px cell and a 2px outline.
        mRadius = 4 * density;
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(FILL_COLOR);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(density);
        mPaintStroke.setColor(STROKE_COLOR);
    }

    private int getPageCount() {
        // Without a pager or adapter the count is 0. The view then measures to its padding only
        // and draws nothing.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float cell = 4 * mRadius;
        // Five pages at density 2 need 160px plus padding. resolveSize still lets an exact or
        // smaller parent spec win.
        int width = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(getPageCount() * cell);
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(cell);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float cell = 4 * mRadius;
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The row is centred in the padded area. If the view is narrower than the dots, left goes
        // negative and the row overflows both sides equally.
        float left = getPaddingLeft() + (innerWidth - count * cell) / 2;
        float centerY = getPaddingTop() + innerHeight / 2f;
        for (int i = 0; i < count; i++) {
            // Dot i is centred halfway across its cell. With a 32px cell and left at 0, the
            // centres fall at 16, 48, 80 and so on.
            float centerX = left + (i + 0.5f) * cell;
            canvas.drawCircle(centerX, centerY, mRadius, i == mCurrentPage ? mPaintFill : mPaintStroke);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again returns early, so this view is never added to one pager's
        // listeners twice.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            // The old pager's listener is removed, so pages turned there no longer move these
            // dots.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        if (mViewPager != null) {
            mViewPager.addOnPageChangeListener(this);
            mCurrentPage = mViewPager.getCurrentItem();
        }
        // A new pager may have a different page count, so the view re-measures as well as redraws.
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // A pager must already be bound, because mViewPager is used here without a null check.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // The width depends on the page count, so a layout pass is requested as well as a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The selected page becomes the filled dot on the next draw, before the event is passed
        // on.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
