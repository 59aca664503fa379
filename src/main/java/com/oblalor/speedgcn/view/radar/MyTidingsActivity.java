/*
 * Opens a screen that only sets the activity_radar_my_tidings layout as its content, with no data
 * or listeners.
 */
package com.oblalor.speedgcn.view.radar;

import android.app.Activity;
import android.os.Bundle;

import com.oblalor.speedgcn.R;

public class MyTidingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_my_tidings);
    }

}
