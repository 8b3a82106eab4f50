/*
 * Wraps a ViewPager so that user swiping can be switched off. While disabled, both touch methods
 * return false without calling the pager. The pager then neither intercepts its children's touches
 * nor handles drags itself.
 */
package nl.daldevio.android.lite.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

	/*
	 * Custom wrapper class to replace ViewPager.
	 * Set setPagingEnabled to false in order to disable swiping
	 */
	
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
