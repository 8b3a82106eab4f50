/*
 * Image view that reads a color state list from its "tint" XML attribute and applies the color for
 * its current drawable state as a color filter. When the list is stateful, every drawable state
 * change, such as pressed or focused, reapplies the matching color.
 */
package nl.daldevio.android.ui.widget;

import nl.daldevio.android.lite.plus.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TintableImageView extends ImageView {

    private ColorStateList tintList;

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readTintAttributes(context, attrs, 0);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readTintAttributes(context, attrs, defStyle);
    }

    private void readTintAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.TintableImageView, defStyle, 0);
        // Null when the attribute is absent. No filter is then set, and drawableStateChanged skips
        // tinting.
        tintList = a.getColorStateList(R.styleable.TintableImageView_tint);
        a.recycle(); // Very important
        if (tintList != null) {
            applyTint();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Stateless lists need no re-applying here: readTintAttributes set them at construction.
        if (tintList != null && tintList.isStateful()) {
            applyTint();
        }
    }

    public void setColorFilter(ColorStateList tintList) {
        this.tintList = tintList;
        // Replaces the stored list, so later state changes follow the new one. The list must be
        // non-null.
        super.setColorFilter(tintList.getColorForState(getDrawableState(), 0));
    }

    private void applyTint() {
        // Uses 0 when no entry matches the current state. The int argument selects ImageView's own
        // setColorFilter, not the overload above.
        setColorFilter(tintList.getColorForState(getDrawableState(), 0));
    }
}
