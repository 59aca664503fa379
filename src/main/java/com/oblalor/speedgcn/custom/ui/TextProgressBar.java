/*
 * Progress bar that paints a text string over its bar, white and sized by a dimension resource,
 * starting as "0/100". setText swaps the string and redraws. setTextColor changes the paint
 * colour, which appears on the next redraw.
 */
package com.oblalor.speedgcn.custom.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.oblalor.speedgcn.R;

public class TextProgressBar extends ProgressBar {

    private String text = "0/100";
    private Paint textPaint = new Paint();

    public TextProgressBar(Context context) {
            super(context);
            // All three constructors set the same size and colour, since inflation and code may
            // call any of them.
            textPaint.setTextSize(getResources().getDimension(R.dimen.hierachy_font_size));
            textPaint.setColor(Color.WHITE);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
            super(context, attrs);
            textPaint.setTextSize(getResources().getDimension(R.dimen.hierachy_font_size));
        	textPaint.setColor(Color.WHITE);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            textPaint.setTextSize(getResources().getDimension(R.dimen.hierachy_font_size));
            textPaint.setColor(Color.WHITE);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Rect bounds = new Rect();
            textPaint.setTextSize(getResources().getDimension(R.dimen.hierachy_font_size));
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            // The left inset reuses the font-size dimension, so the text starts one font size in
            // from the left edge.
            int x = (int)getResources().getDimension(R.dimen.hierachy_font_size);
            // bounds.centerY is negative for text above the baseline. With height 40, top -20 and
            // bottom 4, centerY is -8 and y = 28, so the glyphs span 8 to 32, centred on 20.
            int y = getHeight() / 2 - bounds.centerY();
            canvas.drawText(text, x, y, textPaint);
    }

    /**
     * Synchronized on the same monitor as onDraw, so the text cannot change while a draw is
     * measuring it.
     */
    public synchronized void setText(String text) {
            this.text = text;
            drawableStateChanged();
            invalidate();
    }

    public void setTextColor(int color) {
            textPaint.setColor(color);
            drawableStateChanged();
    }
    
}
