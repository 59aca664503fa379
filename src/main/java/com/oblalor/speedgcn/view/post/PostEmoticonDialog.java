/*
 * Opens a transparent, untitled, dialog-styled activity holding a tabbed ViewPager of emoticon
 * grids. The pager height is a fraction of the screen height that depends on the screen size
 * class. The pager's sticker callback is left empty, and the tab strip is configured with icon
 * tabs and then bound to the pager.
 */
package com.oblalor.speedgcn.view.post;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.Window;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.PagerSlidingTabStrip;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.emo.AdapterGridViewInViewPager;

public class PostEmoticonDialog extends Activity{
    PagerSlidingTabStrip tabs;
    MyApplication getData;
    ViewPager viewPager;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setTheme(android.R.style.Theme_Dialog);
        setContentView(R.layout.dialog_emoticon);
        getData = (MyApplication) getApplicationContext();
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // Small screens get a third of the screen height and others get height divided by 2.5. For
        // a 1200-pixel screen that is 400 versus 480, with the fraction truncated by the int cast.
        if ((getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            params.height = getData.getScreenH()/3;
        }else {
            params.height = (int) (getData.getScreenH()/2.5);
        }
        viewPager.setLayoutParams(params);
        // The empty sendSticker override means picking a sticker in this activity triggers
        // nothing.
        viewPager.setAdapter(new AdapterGridViewInViewPager(PostEmoticonDialog.this,null,1){
            @Override
            public void sendSticker( String pos) {
            }
        });

        viewPager.setCurrentItem(0);
        tabs.setTabSwitch(true);
        tabs.setTextWithIcon(true);
        tabs.setTypeface(null, Typeface.NORMAL);
        tabs.setTextWithIconPosition(1);
        tabs.setIndicatorColor(getResources().getColor(R.color.indicator_color));
        // A zero height leaves no visible indicator line, whatever its color.
        tabs.setIndicatorHeight(0);
        tabs.setAllCaps(true);
        tabs.setTabBackgroundSelector(getResources().getColor(R.color.tab_bg_selector));
        tabs.setTabBackgroundUnselector(getResources().getColor(R.color.tab_bg_unselector));
        // The strip is bound to the pager last, once the adapter and all styling are in place.
        tabs.setViewPager(viewPager);
    }
}
