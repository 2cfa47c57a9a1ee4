package com.lansaro.com.viewpagerindicator;

/**
 * Adapter for icon-based indicators; each page index maps to a drawable resource id.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
