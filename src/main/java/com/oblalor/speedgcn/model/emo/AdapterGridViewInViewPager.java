/*
 * Pages a tab strip of emoticon and sticker grids. Page 0 is a 7-column grid of emoticons; in the
 * ALL state, pages 1 to 4 are 4-column grids of sticker names read from string-array resources.
 * The tab icons come from ICON, chosen in the constructor by state, and its length sets the page
 * count. A tapped emoticon goes into editText when one was given; otherwise it is broadcast and
 * the activity closed. A tapped sticker name is handed to the subclass through sendSticker.
 */
package com.oblalor.speedgcn.model.emo;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AdapterGridViewInViewPager extends PagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

    private LayoutInflater inflater;
    Activity context;

    EditText editText;
    public EmoticonEngine emoEngine;

    // For Indicator
    public static final int ALL = 0;
    public static final int EMO = 1;
    public int state;
    private int[] ICON;
    private final int[] ICONALL = {R.mipmap.tab_emo_select, R.mipmap.tab_sticket1_select, R.mipmap.tab_sticket_halloween,
            R.mipmap.tab_sticket_christmas, R.mipmap.tab_sticket_cny};

    private final int[] ICONEMO = {R.mipmap.tab_emo_select};

    /**
     * Page n (n >= 1) reads STICKERARRAY[n - 1], e.g. page 2 loads sticker_halloween and shows
     * ICONALL[2] as its tab icon.
     */
    private final int[] STICKERARRAY = {R.array.sticker_file_name, R.array.sticker_halloween,
            R.array.sticker_christmas, R.array.sticker_cny};

    // Grid View
    GridView gridview;
    AdapterEmoGridView emoAdapter;
    AdapterStickerGridView stickerAdapter;

    public AdapterGridViewInViewPager(Activity context, EditText editText, int state) {
        this.context = context;
        this.editText = editText;
        this.state = state;
        // state must be ALL or EMO; any other value leaves ICON unset, and getCount and
        // getPageIconResId would then dereference null.
        switch (state) {
            case ALL:
                ICON = ICONALL;
                break;
            case EMO:
                ICON = ICONEMO;
                break;
            default:
                break;
        }
        inflater = context.getLayoutInflater();
    }


    @Override
    public int getCount() {
        return ICON.length;
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        View imageLayout = inflater.inflate(R.layout.item_gridview, view, false);
        gridview = (GridView) imageLayout.findViewById(R.id.gridview);
        if (position == 0) {
            gridview.setNumColumns(7);
            // A new engine is built and initialised each time page 0 is created, and its emoList
            // and emoArray feed the grid adapter, so the two have the same length.
            emoEngine = null;
            emoEngine = new EmoticonEngine(context);
            emoEngine.emoInit();
            System.out.println("position = " + position);
            if (emoAdapter != null) {
                emoAdapter = null;
            }
            emoAdapter = new AdapterEmoGridView(context, emoEngine.emoList, emoEngine.emoArray, position) {
                @Override
                public void selectIcon(String pathImg) {
                            /* set the emoticons*/
                    if (editText != null) {
                        emoEngine.setEmoInEditText(editText, pathImg);
                    } else {
                        // Without an EditText, the chosen code goes out as an ACTION_SEND_EMOTICON
                        // broadcast with the extra "icon", and the hosting activity is finished.
                        Intent intent = new Intent();
                        intent.setAction("ACTION_SEND_EMOTICON");
                        intent.putExtra("icon", pathImg);
                        getContext().sendBroadcast(intent);
                        context.finish();
                    }
                }

                @Override
                public void deleteText() {
                    if (editText != null) {
                        // Moves the cursor to the end and sends one DEL key press, so it removes
                        // the last character of the text; any exception is ignored.
                        try {
                            editText.setFocusable(true);
                            editText.requestFocus();
                            editText.setSelection(editText.length());
                            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        } catch (Exception ex) {
            /* Do nothing */
                        }

                    }
                }
            };
            gridview.setAdapter(emoAdapter);
        } else {
            gridview.setNumColumns(4);
            String[] stickerPath = context.getResources().getStringArray(STICKERARRAY[position - 1]);
            List<String> sitckerList = new ArrayList<String>(Arrays.asList(stickerPath));
            stickerAdapter = new AdapterStickerGridView(context, sitckerList) {
                @Override
                public void selectIcon(String resourceName) {
                    sendSticker(resourceName);
                }
            };
            gridview.setAdapter(stickerAdapter);
        }
        ((ViewPager) view).addView(imageLayout, 0);
        // The page view itself is the key object returned, which is why isViewFromObject compares
        // by identity and destroyItem removes that same view from the pager.
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }
    @Override
    public int getPageIconResId(int position) {
        return ICON[position];
    }

    public abstract void sendSticker(String resourceName);

}
