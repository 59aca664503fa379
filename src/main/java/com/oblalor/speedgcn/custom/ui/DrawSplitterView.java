/*
 * Draws two filled shapes along the top edge with rounded corners: an orange one from the left and
 * a dark one from the right, meeting near the horizontal centre. onSizeChanged stores the width
 * that onDraw uses to place them, and that width is 0 until the first layout.
 */
package com.oblalor.speedgcn.custom.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class DrawSplitterView extends View {
	
	int viewHeight, viewWidth;
	Paint mPaint = new Paint();

	public DrawSplitterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	    mPaint.setDither(true);
	    mPaint.setStrokeJoin(Paint.Join.ROUND);
	    // A corner radius of 10 rounds every vertex of both paths.
	    mPaint.setPathEffect(new CornerPathEffect(10));
	    
        mPaint.setAntiAlias(true);
        int setW1 = 45;
        int setW2 = 25;
        int setW = 3;
        
        int setW3 = setW1 - setW2;
        
        // Left part
        Path path1 = new Path();
        // Starting 3 px left of the view pushes that corner outside the visible area.
        path1.moveTo(-setW, 0);
        // With a width of 400, the left shape's top runs from -3 to 242 and its lower inner corner
        // is at (222, 20). The right shape runs from 403 back to 248, with its inner corner at
        // (228, 20), leaving a 6 px gap at the top.
        path1.lineTo((viewWidth >> 1) + setW1 - setW, 0);
        path1.lineTo((viewWidth >> 1) + setW2 - setW, 20);
        path1.lineTo(8, 15);
        path1.close();
        
        mPaint.setColor(Color.parseColor("#FEAC54"));
        canvas.drawPath(path1, mPaint);
        
        // Right part
        Path path2 = new Path();
        path2.moveTo(viewWidth + setW, 0);
        path2.lineTo((viewWidth >> 1) + setW1 + setW, 0);
        path2.lineTo((viewWidth >> 1) + setW1 - 20 + setW, 20);
        path2.lineTo(viewWidth - 8, 15);  
        path2.close();
        
        mPaint.setColor(Color.parseColor("#403839"));
        canvas.drawPath(path2, mPaint);
	}

	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		super.onSizeChanged(xNew, yNew, xOld, yOld);
		viewWidth = xNew;
		viewHeight = yNew;
	}
}
