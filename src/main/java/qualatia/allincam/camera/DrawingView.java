/*
 * Overlay view that draws an optional rule-of-thirds grid, corner brackets around a touched
 * rectangle, and a centered number. Setters such as enableGrid, setKare, setHaveTouch and
 * drawNumber only change fields. onDraw reads those fields together with the width and height
 * saved by onMeasure. None of the setters calls invalidate, so changes appear at the next redraw
 * the caller requests.
 */
package qualatia.allincam.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class DrawingView extends View {
    /*
     *  Custom View Class which plots lines over Surface View to make easier to take pictures.
    */
    private Rect touchArea;
    private boolean haveTouch = false;
    private boolean gridEnabled = false;
    private boolean kare = false;
    /**
     * Thick stroke used only for the touch brackets; setColor changes this paint alone.
     */
    private Paint paint = new Paint();
    /**
     * Thin stroke for the grid lines.
     */
    private Paint paint2;
    /**
     * Filled paint for the number text.
     */
    private Paint paint3;
    private int height;
    private int width;
    /**
     * Shown only while numberDrawn is true; clearNumber leaves the value in place.
     */
    private int number;
    private boolean numberDrawn;

    public DrawingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        paint.setColor(0xeed7d7d7);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint2 = new Paint();
        paint2.setColor(0xeed7d7d7);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth(2);
        paint3 = new Paint();
        paint3.setColor(0xeed7d7d7);
        paint3.setStyle(Paint.Style.FILL_AND_STROKE);
        paint3.setStrokeWidth(2);
        haveTouch = false;
    }

    /**
     * When val is true, rect must be non-null, because onDraw reads its edges without a check.
     */
    public void setHaveTouch(boolean val, Rect rect) {
        haveTouch = val;
        touchArea = rect;

    }

    public void drawNumber(int n) {
        number = n;
        numberDrawn = true;
    }

    public void clearNumber() {
        numberDrawn = false;
    }

    /**
     * Grows the text size one unit at a time from 1 and returns the first size at which str is at
     * least maxWidth wide. Because it is a do-while, a maxWidth of zero or less still returns 1.
     */
    private int determineMaxTextSize(String str, float maxWidth) {
        int size = 0;
        Paint paint = new Paint();
        do {
            paint.setTextSize(++size);
        } while (paint.measureText(str) < maxWidth);
        return size;
    }

    public void enableGrid(boolean gridEn) {
        gridEnabled = gridEn;
    }

    public void setColor(int c) {
        paint.setColor(c);
    }

    /**
     * Takes the spec size when it is exact, and otherwise the suggested minimum limited by any
     * at-most bound. The result is kept for onDraw.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void onDraw(Canvas canvas) {
        if (gridEnabled) {
            // Square mode puts the horizontal lines width/6 above and below the vertical centre,
            // so the middle cell is width/3 tall like the columns. For 1080x1920 the lines fall at
            // 780 and 1140 and the centre cell is 360x360.
            if (kare) {
                canvas.drawLine(0, height / 2 - width / 6, width, height
                        / 2 - width / 6, paint2);
                canvas.drawLine(0, height / 2 + width / 6, width, height
                        / 2 + width / 6, paint2);
            } else {
                // Otherwise the rows are plain thirds of the height, at 640 and 1280 for a height
                // of 1920.
                canvas.drawLine(0, height / 3, width, height / 3, paint2);
                canvas.drawLine(0, height * 2 / 3, width, height * 2 / 3,
                        paint2);
            }
            canvas.drawLine(width / 3, 0, width / 3, height, paint2);
            canvas.drawLine(width * 2 / 3, 0, width * 2 / 3, height, paint2);
        }
        if (haveTouch) {
            // Each edge is drawn only over its first and last third, leaving a middle gap, so the
            // rectangle shows as four corner brackets. With left 100 and right 400, the top edge
            // covers 100–200 and 300–400.
            canvas.drawLine(touchArea.left, touchArea.top, touchArea.left,
                    touchArea.top + (touchArea.bottom - touchArea.top) / 3,
                    paint);
            canvas.drawLine(touchArea.left, touchArea.bottom, touchArea.left,
                    touchArea.top + (touchArea.bottom - touchArea.top) * 2 / 3,
                    paint);
            canvas.drawLine(touchArea.right, touchArea.top, touchArea.right,
                    touchArea.top + (touchArea.bottom - touchArea.top) / 3,
                    paint);
            canvas.drawLine(touchArea.right, touchArea.bottom, touchArea.right,
                    touchArea.top + (touchArea.bottom - touchArea.top) * 2 / 3,
                    paint);
            canvas.drawLine(touchArea.left, touchArea.top, touchArea.left
                    + (touchArea.right - touchArea.left) / 3, touchArea.top,
                    paint);
            canvas.drawLine(touchArea.right, touchArea.top, touchArea.left
                            + (touchArea.right - touchArea.left) * 2 / 3, touchArea.top,
                    paint);
            canvas.drawLine(touchArea.left, touchArea.bottom, touchArea.left
                            + (touchArea.right - touchArea.left) / 3, touchArea.bottom,
                    paint);
            canvas.drawLine(touchArea.right, touchArea.bottom, touchArea.left
                            + (touchArea.right - touchArea.left) * 2 / 3, touchArea.bottom,
                    paint);
        }
        if (numberDrawn) {
            // The text size is a quarter of the size at which one digit spans the full view width,
            // so it scales with the view rather than with the digit count.
            paint3.setTextSize((determineMaxTextSize(String.valueOf(9), width)) / 4);
            int centerx = width / 2
                    - (int) paint3
                    .measureText(String.valueOf(number)) / 2;
            // The baseline is moved down by half the text width, which the code uses in place of a
            // measured text height.
            int centery = height / 2
                    + (int) paint3
                    .measureText(String.valueOf(number)) / 2;
            canvas.drawText(String.valueOf(number), centerx, centery,
                    paint3);
        }

    }

    public void setKare(boolean k) {
        kare = k;
    }
}
