/*
 * A SeekBar that registers itself as its own platform listener. It forwards each event to one
 * ProgressListener, passing itself as the bar. When touch stops, it also reports
 * onProgressCommitted. onDraw writes the transformed value above the thumb. A whole value goes
 * through the format string, any other number through String.valueOf. The transformer and format
 * setters redraw at once, so the label follows them.
 */
package nl.daldevio.android.lite.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar of whole steps between a minimum and a maximum, whose value is shown above the thumb
 * after passing through a transformer (e.g. halves for a thermostat).
 */
public class LiteDiscreteSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    /**
     * The default passes the progress unchanged as an Integer, so the format string applies.
     */
    private NumericTransformer numericTransformer = new IntegerTransformer();
    /**
     * Used only for Integer values.
     */
    private String indicatorFormatter = "%d";
    private ProgressListener progressListener;
    /**
     * Centre alignment puts the label's middle at the thumb's x in onDraw.
     */
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LiteDiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorPaint.setTextAlign(Paint.Align.CENTER);
        // 14 sp turned into pixels with scaledDensity, so the label follows the user's font size.
        indicatorPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        // The only route by which the bar's events reach the ProgressListener.
        super.setOnSeekBarChangeListener(this);
    }

    public void setOnProgressChangeListener(ProgressListener listener) {
        // One listener at a time; a new one replaces the old, and null stops the events.
        progressListener = listener;
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        numericTransformer = transformer;
        invalidate();
    }

    public void setIndicatorFormatter(String formatter) {
        indicatorFormatter = formatter;
        invalidate();
    }

    public Number getTransformedProgress() {
        // E.g. a transformer that halves gives 21.5 for progress 43.
        return numericTransformer.transform(getProgress());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Number value = getTransformedProgress();
        // The format is for whole numbers; a fractional value is shown as it is.
        String label = value instanceof Integer ? String.format(indicatorFormatter, value) : String.valueOf(value);
        // The thumb's x between the paddings: width 300, paddings 20 and 20, min 0, max 10 and
        // progress 5 give 20 + 260 * 5 / 10 = 150. Math.max keeps max equal to min from dividing
        // by zero; the label then sits at the left padding.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight())
                * (getProgress() - getMin()) / (float) Math.max(1, getMax() - getMin());
        // The baseline is one text size below the top, so the label is drawn at the top of the
        // view.
        canvas.drawText(label, x, indicatorPaint.getTextSize(), indicatorPaint);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (progressListener != null) {
            progressListener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (progressListener != null) {
            progressListener.onStartTrackingTouch(this);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (progressListener != null) {
            progressListener.onStopTrackingTouch(this);
            // Comes right after onStopTrackingTouch; the committed value is getProgress at
            // release.
            progressListener.onProgressCommitted(this);
        }
    }

    /**
     * Told of the changes of the bar; a listener implements the events it needs.
     */
    public interface ProgressListener {
        default void onProgressChanged(LiteDiscreteSeekBar seekBar, int progress, boolean fromUser) {
        }

        default void onStartTrackingTouch(LiteDiscreteSeekBar seekBar) {
        }

        default void onStopTrackingTouch(LiteDiscreteSeekBar seekBar) {
        }

        /**
         * The value that the user let go at.
         */
        default void onProgressCommitted(LiteDiscreteSeekBar seekBar) {
        }
    }

    /**
     * Maps the bar's whole progress to the number shown and returned by getTransformedProgress.
     */
    public static abstract class NumericTransformer {
        public abstract Number transform(int value);
    }

    public static class IntegerTransformer extends NumericTransformer {
        @Override
        public Number transform(int value) {
            // Boxed as an Integer, so onDraw formats it with the format string.
            return value;
        }
    }
}
