/*
 * setMax and setProgress store their value and request a redraw, which postInvalidate also allows
 * from a non-UI thread. onDraw paints a grey full ring, then a blue arc for the filled part.
 */
package com.lanvavik.weishi.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top as progress goes from 0 to max.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side, and the oval is inset by half of it so the
        // stroke stays inside the view. Example: 200x100 gives a 10 px stroke and an oval from 5,5
        // to 195,95.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        // With max 0 or less only the grey ring shows, which also avoids dividing by zero.
        // Example: progress 25 of 100 sweeps 90 degrees from -90, from the top round to the right.
        if (max > 0) {
            paint.setColor(Color.rgb(0x33, 0x99, 0xFF));
            canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
        }
    }
}
