/*
 * Runs short animations on views: fades in or out with an optional listener, a dim-and-return
 * blink, and a tint that blends between two colors as a color filter. The alpha effects use view
 * animations, so they change how the view is drawn, not its alpha property.
 */
package nl.daldevio.android.ui.util;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;

public class FadeAnimations {

	public static void fadeIn(View v) {
		// The default fade-in lasts 500 ms.
		fadeIn(v, 500);
	}
	 
	public static void fadeIn(final View v, int duration) {
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(duration);
        alpha.setFillAfter(true);
        // This listener does nothing. Callers who need end callbacks use fadeInWithListener.
        alpha.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
        v.startAnimation(alpha);
	}
	
	
    public static void fadeInWithListener(View v, int duration, AnimationListener listener) {
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(duration);
        alpha.setAnimationListener(listener);
        alpha.setFillAfter(true);
        v.startAnimation(alpha);
    }
    
    public static void fadeOutWithListener(View v, int duration, AnimationListener listener) {
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(duration);
        // Fill-after keeps the faded-out view invisible after the animation ends, instead of
        // letting it snap back to full opacity.
        alpha.setFillAfter(true);
        alpha.setAnimationListener(listener);
        v.startAnimation(alpha);
    }
    
    public static void blink(final View v, final int fadeInDuration, final int fadeOutDuration) {
	    // The blink has two steps. First the view fades from full to 10% opacity over
	    // fadeOutDuration, then the end listener starts the return to full over fadeInDuration.
	    // Neither step fills after, so the view finally shows its own state.
	    AlphaAnimation alpha = new AlphaAnimation(1, 0.1f);
	    alpha.setDuration(fadeOutDuration);
	    
	    final AlphaAnimation fadeIn = new AlphaAnimation(0.1f, 1);
	    fadeIn.setDuration(fadeInDuration);
	    
	    alpha.setAnimationListener(new AnimationListener() {

	        @Override
	        public void onAnimationStart(Animation animation) {
	        }

	        @Override
	        public void onAnimationRepeat(Animation animation) {
	        }

	        @Override
	        public void onAnimationEnd(Animation animation) {
	            v.startAnimation(fadeIn);
	        }
	    });
	    
	    v.startAnimation(alpha);
	}


    public static void animateTint(final ImageView imageView,
                                   final int startColor,
                                   final int endColor){
        // The fraction runs from 0 to 1 over 500 ms. On each frame the two colors are blended at
        // that fraction and set as the image's color filter.
        ValueAnimator tintAnim = ValueAnimator.ofFloat(0, 1);
        tintAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float fraction = animation.getAnimatedFraction();

                int newColor = blendColors(startColor,endColor,fraction);

                imageView.setColorFilter(newColor);
            }
        });
        tintAnim.setDuration(500).start();
    }

    private static int blendColors(int startColor, int endColor, float ratio){
        // Each channel is a linear mix. With ratio 0.25, a start red of 200 and an end red of 100
        // give 100*0.25 + 200*0.75 = 175. The casts truncate, and both inputs' alpha is dropped,
        // so the result is always opaque.
        float inverseRatio = 1.0f - ratio;
        // Decompose the two colors to their RGB components
        int r = (int)(Color.red(endColor) * ratio + Color.red(startColor) * inverseRatio);
        int g = (int)(Color.green(endColor) * ratio + Color.green(startColor) * inverseRatio);
        int b = (int)(Color.blue(endColor) * ratio + Color.blue(startColor) * inverseRatio);

        return Color.rgb(r, g, b);
    }
    
}
