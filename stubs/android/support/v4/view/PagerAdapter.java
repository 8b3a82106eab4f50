package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's PagerAdapter (not served): the pages that a ViewPager asks
 * for by position.
 */
public abstract class PagerAdapter {

    public abstract int getCount();

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    /**
     * The older form of destroyItem, taking the container as a View; the pager calls the
     * ViewGroup form, so an override of this one is never reached.
     */
    public void destroyItem(View container, int position, Object object) {
    }

    public abstract boolean isViewFromObject(View view, Object object);

    public CharSequence getPageTitle(int position) {
        return null;
    }
}
