/*
 * Turns a horizontal SeekBar on its side by swapping width and height in measuring and sizing and
 * by rotating the canvas before the superclass draws. Touches are handled here instead of by
 * SeekBar: the vertical position becomes progress, and the saved listener gets start and stop
 * tracking calls around the drag.
 */
package qualatia.allincam.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar laid out, drawn and dragged vertically: the bottom is 0 and the top is getMax().
 */
public class VerticalSeekBar extends SeekBar {

    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass lays out its track along what it takes as the width, so it gets the
        // swapped size.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Measured as horizontal, then the two sides are reported swapped.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        // A quarter turn counterclockwise makes the track run bottom to top; the shift by
        // -getHeight() brings it back into view.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // Kept here because the start and stop tracking calls in onTouchEvent need it.
        listener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                moveTo(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getY());
                break;
            case MotionEvent.ACTION_UP:
                moveTo(event.getY());
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
            // A cancelled drag ends tracking without moving the thumb.
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }

    // setProgress clamps to 0..max and reports onProgressChanged when the value changes
    private void moveTo(float y) {
        // Example: height 400, max 100, touch at y = 100 gives 100 - 25 = 75. Touches above the
        // top give more than max, and touches below the bottom give less than 0.
        setProgress(getMax() - (int) (getMax() * y / getHeight()));
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
