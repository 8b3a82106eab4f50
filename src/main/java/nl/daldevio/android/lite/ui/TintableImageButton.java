/*
 * Reads a color list from the TintableImageView attributes and, at each change of the drawable
 * state, sets the image's color filter to that state's color. Without the attribute, or when the
 * list does not vary by state, no filter is set here.
 */
package nl.daldevio.android.lite.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

import nl.daldevio.android.lite.plus.R;

/**
 * The ImageButton twin of TintableImageView: re-applies a state-dependent tint whenever the
 * drawable state changes, e.g. pressed.
 */
public class TintableImageButton extends ImageButton {

    private ColorStateList tintList;

    public TintableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Shares the TintableImageView styleable, so both views take the same tint attribute; the
        // array is recycled once the list is read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintableImageView, 0, 0);
        tintList = a.getColorStateList(R.styleable.TintableImageView_tint);
        a.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (tintList != null && tintList.isStateful()) {
            // A state that the list has no color for gives 0 here.
            setColorFilter(tintList.getColorForState(getDrawableState(), 0));
        }
    }
}
