/*
 * Draws a filled triangle badge in the view's top-left corner and writes a relation label over it.
 * The relation type picks both the badge colour and the label, and setRelationType redraws the
 * view when the type changes.
 */
package com.oblalor.speedgcn.custom.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.oblalor.speedgcn.R;

public class BuddyRelationShipBgView extends View {
	
	int relationType;
	Paint mPaint;
	Context context;
	int viewHeight, viewWidth;
	
	
	public BuddyRelationShipBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	
			this.context = context;
			// Both sizes read the same dimension resource, so the badge is sized by that resource
			// rather than by the view's laid-out size.
			viewHeight = (int)getResources().getDimension(R.dimen.buddy_relation_ship_text_bg);
			viewWidth = (int)getResources().getDimension(R.dimen.buddy_relation_ship_text_bg);
	
	}

	public int getRelationType() {
		return relationType;
	}


	public void setRelationType(int relationType) {
		this.relationType = relationType;
		// Invalidating makes onDraw run again, so the new colour and label show.
		invalidate();
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	    Paint mPaint = new Paint();
	    if(getRelationType() == 1)
	    	mPaint.setColor(Color.parseColor("#3396e4"));
	    else
	    	mPaint.setColor(Color.parseColor("#404040"));
	    
        mPaint.setAntiAlias(true);
                
        // Triangle in the top-left corner
        Path path1 = new Path();
        path1.moveTo(0, 0);
        // The two triangle legs are 1.5 times the dimension, so a 40 px dimension gives legs of 60
        // px.
        path1.lineTo((float) (viewWidth * 1.5), 0);
        path1.lineTo(0, (float) (viewWidth * 1.5));
        path1.close();
        canvas.drawPath(path1, mPaint);
        
        mPaint.setColor(Color.parseColor("#ffffff"));        	
        mPaint.setTextSize(getResources().getDimension(R.dimen.buddy_relation_ship_text_size));
	    // Types 1 and 2 each get their own string. Any other value, including the default 0, gets
	    // the third string, while the colour step makes every type except 1 dark.
	    switch(getRelationType()) {
	    case 1:
	    	// The baseline sits 5 px below half the dimension, so a 40 px dimension puts the text
	    	// at y = 25, 5 px from the left.
	    	canvas.drawText(context.getString(R.string.buddy_relation_ship_type_1), 5, viewWidth / 2 + 5, mPaint);
	    	break;
	    case 2:
	    	canvas.drawText(context.getString(R.string.buddy_relation_ship_type_2), 5, viewWidth / 2 + 5, mPaint);
	    	break;
	    default:
	    	canvas.drawText(context.getString(R.string.buddy_relation_ship_type_3), 5, viewWidth / 2 + 5, mPaint);
	    	break;
	    }
	}

}
