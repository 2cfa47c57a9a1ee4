/*
 * Draws a row of circles, one for each adapter page, centred both ways in the view, with the
 * circle at currentPage filled. setViewPager registers this view as a page-change listener, and
 * onPageSelected updates currentPage and redraws. Every callback is passed on to the optional
 * listener from setOnPageChangeListener. setViewPager must come before setCurrentItem, which uses
 * the pager directly.
 */
package com.lansaro.com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle a page of the pager, the current page's filled. It listens to the pager beside the
 * pager's own listener, and reads the page count each time it draws.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * stroke outlines the other pages' circles, and fill paints the current one.
     */
    private final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        stroke.setStyle(Paint.Style.STROKE);
        // A 2dp outline, converted to pixels with the display density.
        stroke.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        stroke.setColor(Color.GRAY);
        fill.setColor(Color.DKGRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pager or adapter the count is 0 and nothing is drawn.
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        // Radius is a quarter of the height, capped at 8dp; for example, a height of 40px at
        // density 2 gives min(10, 16) = 10.
        float radius = Math.min(getHeight() / 4f, 8 * getResources().getDisplayMetrics().density);
        // Centres sit four radii apart; for example, width 400, 5 pages and radius 10 give gap 40,
        // a 160px row and left = (400 - 160) / 2 = 120, so the centres fall at 120 to 280.
        float gap = 4 * radius;
        float left = (getWidth() - gap * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * gap, getHeight() / 2f, radius, i == currentPage ? fill : stroke);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Unhooks the previous pager so that its page changes no longer move this indicator.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        // No onPageSelected arrives for the pager's starting page, so it is copied here.
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // The pager fires no onPageSelected when the item is unchanged, so currentPage is also set
        // here.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only a redraw is needed, because onDraw reads the page count afresh each time.
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scrolling is only forwarded; the filled circle jumps on selection rather than following
        // the drag.
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
