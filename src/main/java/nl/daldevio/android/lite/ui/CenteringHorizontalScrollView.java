/*
 * Keeps an index into the children of the single LinearLayout it wraps, which must all be
 * ImageViews. Each finger release moves that index at most one step left or right. The index is
 * then clamped, the chosen image is sized 300×300 and its neighbours 250×250 with a top margin,
 * and the view smooth-scrolls so the chosen image sits centered. The same index is shared by touch
 * handling and by the public setter.
 */
package nl.daldevio.android.lite.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/*
 * Horizontal scroll view which centers the current item on screen
 */

public class CenteringHorizontalScrollView extends HorizontalScrollView implements View.OnTouchListener {

	private Context context;
	private int currentItem;
	/**
	 * Divided by ten in onTouch, so the 40 set in the constructor means a pull of more than 4
	 * pixels.
	 */
	private int swipeThreshold;
	private float touchStartX;
	/**
	 * Set on each release so that the next move event resets the swipe start point.
	 */
	private boolean swipePending;
	
	View previousView;
	ImageView previousImageView;
	View nextView;
	ImageView nextImageView;
	
	public CenteringHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.swipeThreshold = 40;
		this.setOnTouchListener(this);
	}

	@Override
    public boolean onTouch(View view, MotionEvent event)
    {
		boolean consumed = false;
		// Raw screen X is used, so the distance is not affected by the view's own scrolling.
		int touchX = (int) event.getRawX();
		
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				this.touchStartX = touchX;
				break;
			case MotionEvent.ACTION_MOVE:     
				if (this.swipePending)
				{
					// After a release the start point is taken again from the first move, so a
					// swipe is measured from its first move event; a tap keeps its ACTION_DOWN.
					this.touchStartX = touchX;
       				this.swipePending = false;
				}
        		break;
			case MotionEvent.ACTION_UP:
				this.swipePending = true;
				
				// With start 200 and release 190, the difference is 10, which is above 40/10 = 4,
				// so the next item is chosen; a 4-pixel move or less keeps the current item.
				if ((this.touchStartX - touchX) > (this.swipeThreshold / 10))
				{
					//left swipe
					if (this.currentItem < this.getMaxItemCount() - 1)
						this.currentItem++;
				}
				else if ((touchX - this.touchStartX) > (this.swipeThreshold / 10))
				{
					//right swipe
					if (this.currentItem > 0)
						this.currentItem--;
				}
				this.centerCurrentItem();
				// Returning true on release stops the normal scroll handling from keeping its own
				// end position over the centering scroll.
				consumed = true;
				break;
		}
		
        return consumed;
    }
	private int getMaxItemCount()
	{
		return this.getLinearLayout().getChildCount();
	}
	private LinearLayout getLinearLayout()
	{
		return (LinearLayout) this.getChildAt(0);
	}
	private void centerCurrentItem()
	{
		int maxItemCount = this.getMaxItemCount();
    	
    	//corner cases
    	if (0 == maxItemCount) return;
    	// Also covers values from setCurrentItemAndCenter, for example -3 becomes 0 and 99 with
    	// five items becomes 4.
    	this.currentItem = Math.max(0, Math.min(maxItemCount - 1, this.currentItem));
    	
    	int index = this.currentItem;
    	
    	View theView = this.getLinearLayout().getChildAt(index);
    	ImageView imageView = (ImageView) theView;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(300, 300);	
		imageView.setLayoutParams(lp);
 
    	
		//previous
		if(index-1 >= 0){
	    	previousView = this.getLinearLayout().getChildAt(index-1);
	    	previousImageView = (ImageView) previousView;
		lp = new LinearLayout.LayoutParams(250, 250);
		lp.setMargins(0, 30, 0, 0);
		previousImageView.setLayoutParams(lp);	
		}
		
		//next
		if(index+1 < maxItemCount){
	    	nextView = this.getLinearLayout().getChildAt(index+1);
	    	nextImageView = (ImageView) nextView;
		lp = new LinearLayout.LayoutParams(250, 250);
		lp.setMargins(0, 30, 0, 0);
		nextImageView.setLayoutParams(lp);	
		}
		

    	int viewWidth = theView.getRight() - theView.getLeft();
    	
    	// With left 600, content width 1080 and an item width of 300, this gives 600 - 390 = 210,
    	// which leaves 390 pixels on each side of the item.
    	int scrollX = theView.getLeft() - (this.getWidth() - this.getPaddingLeft() - this.getPaddingRight() - viewWidth)/2;
    	super.smoothScrollTo(scrollX, 0);
	}

	/**
	 * Any int is accepted here; centerCurrentItem clamps it.
	 */
	public void setCurrentItemAndCenter(int currentItem)
	{
		this.currentItem = currentItem;
		this.centerCurrentItem();
	}
}
