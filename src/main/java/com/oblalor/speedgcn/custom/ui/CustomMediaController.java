/*
 * Adds a transparent full-screen button to the platform media controller. The button is pinned to
 * the right edge of the screen, using the screen width held by the application object.
 * setAnchorView builds the button. A click sends a broadcast with a fixed action string, and
 * whatever receives it handles the full-screen request.
 */
package com.oblalor.speedgcn.custom.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyApplication;

public class CustomMediaController extends MediaController {
	
	Context context;
	ImageButton mFullScreenView;
	MyApplication getData;
	int imageWidth;
	
	
	public CustomMediaController(Context context) {
		super(context);
		this.context = context;
		// The cast requires the app's Application class to be MyApplication, otherwise it throws
		// ClassCastException.
		getData = (MyApplication) context.getApplicationContext();
	}

	@Override
	public void setAnchorView(View view) {
		super.setAnchorView(view);
		mFullScreenView = new ImageButton(context);
		mFullScreenView.setBackgroundColor(Color.parseColor("#00000000"));
		mFullScreenView.setImageResource(R.mipmap.ic_media_fullscreen_stretch);


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        
        // Align the button to the right edge of the screen once it has been measured
        ViewTreeObserver vto = mFullScreenView.getViewTreeObserver(); 
        // On the first pre-draw where the button has a width, the listener stores that width and
        // moves the button so its right edge meets the screen width, e.g. 1080 - 96 = x 984. A
        // width of 0 leaves imageWidth at 0 so the next pre-draw tries again. Once the width is
        // stored, the following pre-draw removes the listener.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
             @Override
             public boolean onPreDraw()
             {
       	   if(imageWidth == 0) {
        		   imageWidth = mFullScreenView.getMeasuredWidth();
        		   mFullScreenView.setX(getData.getScreenW() - mFullScreenView.getMeasuredWidth());
       	   } else 
		    		mFullScreenView.getViewTreeObserver().removeOnPreDrawListener(this);    
		    // Returning true lets each frame draw, including the frame that moves the button.
		    return true;
             }
        });  
        // imageWidth survives across setAnchorView calls, so later buttons are placed at once
        // without waiting for measurement.
        if(imageWidth != 0) {
      	mFullScreenView.setX(getData.getScreenW() - imageWidth);
        }
        
        addView(mFullScreenView, params);
        mFullScreenView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Notify
				Log.e("media controller", "full screen onclick");
				Intent i = new Intent("ACTION_VIDEO_FULL_SCREEN_ACTION");
				context.sendBroadcast(i);

			}
		});

	}

}
