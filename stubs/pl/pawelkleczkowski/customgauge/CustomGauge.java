// A small working replacement of the custom gauge library's CustomGauge:
// a plain arc gauge showing a value between 0 and 100.
package pl.pawelkleczkowski.customgauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a grey 270-degree track arc and, over it, a coloured arc whose sweep is proportional
 * to the value in the range 0..100 (values outside it are clamped when drawn).
 */
public class CustomGauge extends View {

    private static final int START_VALUE = 0;
    private static final int END_VALUE = 100;
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int value;

    public CustomGauge(Context context) {
        this(context, null);
    }

    public CustomGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    public int getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float stroke = Math.max(size / 12f, 1f);
        paint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        oval.set(left + stroke / 2f, top + stroke / 2f,
                left + size - stroke / 2f, top + size - stroke / 2f);

        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, paint);

        int clamped = Math.max(START_VALUE, Math.min(value, END_VALUE));
        float fraction = (clamped - START_VALUE) / (float) (END_VALUE - START_VALUE);
        if (fraction > 0f) {
            paint.setColor(Color.rgb(0xF9, 0x3F, 0x25));
            canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * fraction, false, paint);
        }
    }
}
