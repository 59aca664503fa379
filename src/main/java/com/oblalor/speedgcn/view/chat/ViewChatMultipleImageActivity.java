/*
 * Turns the "images" or "medias" extra into one sized image URL per entry, builds the screen in
 * code, and marks the chat read in the database, all within onCreate. The URL list is filled
 * before the adapter takes it. The layout is a black FrameLayout with the pager filling it and a
 * translucent caption pinned to the bottom. On recreation onCreate returns the pager to the page
 * that onSaveInstanceState stored.
 */
package com.oblalor.speedgcn.view.chat;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.ChatSQL;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

/**
 * Swipeable, zoomable pages of the images of a page broadcast in a chat, with the broadcast's text
 * under them. "images" is the broadcast's JSON array of image ids; a forwarded page post sends
 * its feed's "medias" instead, a JSON array of objects with "mediaUrl". Opening the images marks
 * the chat row given by "chatId" as clicked.
 */
public class ViewChatMultipleImageActivity extends MyActivity {
    /**
     * Bundle key that onSaveInstanceState writes the current page under and onCreate reads back.
     */
    private static final String STATE_POSITION = "STATE_POSITION";

    GalleryViewPager pager;
    UrlPagerAdapter adapter;
    TextView mMsg;
    /**
     * Filled only in onCreate, before UrlPagerAdapter is built from it, so it is complete when the
     * pager first lays out.
     */
    List<String> imageUrlList = new ArrayList<String>();
    String msg, chatId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, and the color shows only while
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        try {
            // getSupportActionBar() returns null under a theme without an action bar; the empty
            // catch lets the screen open anyway.
            getSupportActionBar().hide();
        } catch (Exception e) {
        }

        msg = getIntent().getStringExtra("msg");
        chatId = getIntent().getStringExtra("chatId");

        // Image urls are sized to the screen width, as the chat rows size theirs to a fraction of it.
        String images = getIntent().getStringExtra("images");
        String medias = getIntent().getStringExtra("medias");
        try {
            // "images" wins when both extras are sent. A JSONException ends the loop at the bad
            // entry and keeps the URLs added before it, so a "medias" array of three whose second
            // entry has no "mediaUrl" yields one page.
            if (images != null) {
                JSONArray jsonArray = new JSONArray(images);
                for (int i = 0; i < jsonArray.length(); i++) {
                    imageUrlList.add(Service.getImageUrl(jsonArray.getString(i)) + "/" + getData.getScreenW());
                }
            } else if (medias != null) {
                JSONArray jsonArray = new JSONArray(medias);
                for (int i = 0; i < jsonArray.length(); i++) {
                    imageUrlList.add(Service.getImageUrl(jsonArray.getJSONObject(i).getString("mediaUrl")) + "/" + getData.getScreenW());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        pager = new GalleryViewPager(this);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mMsg = new TextView(this);
        mMsg.setTextColor(Color.WHITE);
        // ARGB black with alpha 0x99 (153 of 255, about 60% opaque), so the image stays visible
        // behind the text.
        mMsg.setBackgroundColor(0x99000000);
        // 12 dp in pixels for this display, e.g. 24 px at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        mMsg.setPadding(padding, padding, padding, padding);
        // Added after the pager, so it draws on top of it.
        root.addView(mMsg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        // A null, empty or whitespace-only message hides the caption instead of leaving an empty
        // dark strip over the image.
        if (msg != null && msg.trim().length() != 0) {
            mMsg.setText(msg);
        } else {
            mMsg.setVisibility(TextView.GONE);
        }

        adapter = new UrlPagerAdapter(this, imageUrlList);
        pager.setAdapter(adapter);
        // This runs after setAdapter because ViewPager ignores setCurrentItem while it has no
        // adapter.
        if (savedInstanceState != null) {
            pager.setCurrentItem(savedInstanceState.getInt(STATE_POSITION, 0));
        }

        if (chatId != null) {
            // Every row with this chatId is flagged and saved one by one. An empty result changes
            // nothing.
            List<ChatSQL> chatList = ChatSQL.getALLByChatId(chatId);
            for (int i = 0; i < chatList.size(); i++) {
                chatList.get(i).isClicked = 1;
                chatList.get(i).save();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by onCreate on recreation, so rotation keeps the page.
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
    }
}
