/*
 * Shows an about screen for one page: its icon, cover, name, keyword, category, description,
 * member and like counts, a static map image, and lists of contact and social links. The data
 * comes from getData, which holds either a pagesSQL record or a pages record, chosen by
 * isPagesSQL. onCreate binds the views and fills them from whichever record is active. onResume
 * registers a receiver for ACTION_PAGES_EDIT_SUCCESS that reloads the cover and refills the
 * fields, and onDestroy unregisters it. Contact entries are URL-decoded and sorted by label into
 * social icons, which open CustomBrowserActivity, or linkified contact rows.
 */
package com.oblalor.speedgcn.view.page;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.view.CustomBrowserActivity;
import com.oblalor.speedgcn.view.GoogleMapViewActivity;
import com.oblalor.speedgcn.view.MapViewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * getData and setToolBarsName are not declared here, so they come from MyActivity.
 */
public class PagesAboutActivity extends MyActivity {

    /**
     * Read from the "isAdmin" intent extra in onCreate, defaulting to false; together with
     * getData.canEditPage it decides whether the edit menu item is added.
     */
    boolean isAdmin;

    ImageView mPagesIcon;
    TextView mPageInfo;
    ImageView mCover;
    TextView mPagesName;
    TextView mKeyword;
    TextView mCategory;
    TextView mName;
    TextView mDescription;
    TextView mTotalMemberAndLike;
    ImageView mMapImage;
    LinearLayout mContactLayout, mSocialLayout;
    /**
     * One holder per inflated contact or social row, in the order the rows were added; the
     * receiver clears it together with both layouts before rebuilding, so it always matches the
     * rows on screen.
     */
    List<ViewHolder> viewHolderArray = new ArrayList<>();

    /**
     * Parallel arrays loaded from resources: the code at index i maps to the display text at index
     * i, and addContactView matches a decoded label against the codes to pick the text.
     */
    String[] contactLabelArray, contactLabelCodeArray;

    LayoutInflater mLayoutInflater;


    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only ACTION_PAGES_EDIT_SUCCESS is added to the filter in onResume, so this is the
            // only case that can arrive.
            switch (intent.getAction()) {
                case "ACTION_PAGES_EDIT_SUCCESS":
                    // The new cover path is taken from the broadcast extra rather than from
                    // getData, so it shows even when the stored record still holds the old cover.
                    String cover = intent.getStringExtra("EXTRA_PAGE_COVER");
                    Log.i("kiat5",   "7." +Service.getImageUrl(cover));
                    // The timestamp signature gives every load a new cache key, so the edited
                    // cover is fetched fresh instead of being served from the disk cache that
                    // DiskCacheStrategy.ALL keeps under the old key.
                    Glide.with(PagesAboutActivity.this).load(Service.getImageUrl(cover)).
                            placeholder(R.mipmap.placeholder_pages_cover).
                            centerCrop().crossFade().
                            diskCacheStrategy(DiskCacheStrategy.ALL).
                            signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                            .into(mCover);

                    // In the pagesSQL branch only the header, text fields and map are refreshed;
                    // the contact and social rows built in onCreate stay as they are.
                    if(getData.isPagesSQL) {
                        Glide.with(PagesAboutActivity.this).load(Service.getImageUrl(getData.pagesSQL.accountImage)).placeholder(R.mipmap.place_holder_pages).
                                centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).
                                transform(new GlideRoundTransform(PagesAboutActivity.this, 10))
                                .into(mPagesIcon);

                        mPagesName.setText(getData.pagesSQL.accountName);
                        mKeyword.setText(getData.pagesSQL.keyword);
                        mName.setText(getData.pagesSQL.accountName);
                        mCategory.setText(getData.pagesSQL.category);
                        mDescription.setText(getData.pagesSQL.intro);

                        // The member_and_like format string receives memberCount and then
                        // likeCount as its arguments, in that order.
                        mTotalMemberAndLike.setText(getString(R.string.member_and_like, getData.pagesSQL.memberCount, getData.pagesSQL.likeCount));

                        // The map shows only when both coordinates are nonzero, so latitude 0.0
                        // with longitude 100.5 hides it. The requested image height is screenW /
                        // 2.5, for example 1080 / 2.5 = 432, the same size onCreate gives the
                        // view.
                        if(getData.pagesSQL.latitude != 0 && getData.pagesSQL.longitude!= 0) {
                            mMapImage.setVisibility(View.VISIBLE);
                            Glide.with(PagesAboutActivity.this).load(getData.getMapImageUrlWithSize(String.valueOf(getData.pagesSQL.latitude), String.valueOf(getData.pagesSQL.longitude), getData.getScreenW(), (int) (getData.getScreenW() / 2.5))).
                                    placeholder(android.R.color.transparent).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(mMapImage);

                        }else{
                            mMapImage.setVisibility(View.GONE);
                        }
                    }else {

                        // The pages branch refreshes the same fields as onCreate and then rebuilds
                        // the contact and social lists from contactList.
                        Glide.with(PagesAboutActivity.this).load(Service.getImageUrl(getData.pages.accountImage)).placeholder(R.mipmap.place_holder_pages).
                                centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).
                                transform(new GlideRoundTransform(PagesAboutActivity.this, 10))
                                .into(mPagesIcon);

                        mPagesName.setText(getData.pages.accountName);
                        mKeyword.setText(getData.pages.keyword);
                        mName.setText(getData.pages.accountName);
                        mCategory.setText(getData.pages.category);
                        mCategory.setText(getData.pages.selectedCategory.subCategory);
                        mDescription.setText(getData.pages.intro);
                        mTotalMemberAndLike.setText(getString(R.string.member_and_like, getData.pages.memberCount, getData.pages.likeCount));

                        if(getData.pages.latitude != 0 && getData.pages.longitude!= 0) {
                            mMapImage.setVisibility(View.VISIBLE);
                            Glide.with(PagesAboutActivity.this).load(getData.getMapImageUrlWithSize(String.valueOf(getData.pages.latitude), String.valueOf(getData.pages.longitude), getData.getScreenW(), (int) (getData.getScreenW() / 2.5))).
                                    placeholder(android.R.color.transparent).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(mMapImage);

                        }else{
                            mMapImage.setVisibility(View.GONE);
                        }

                        // add contact
                        mContactLayout.removeAllViews();
                        // Both layouts are emptied before re-adding, so repeated edit broadcasts
                        // do not stack duplicate rows.
                        mSocialLayout.removeAllViews();
                        viewHolderArray.clear();
                        // The outer catch ends the rebuild silently if reading contactList itself
                        // throws, for example when it is null. Any rows added before that point
                        // stay on screen.
                        try {
                        for (int i = 0; i < getData.pages.contactList.size(); i++) {
                            try {

                                // Labels and values arrive URL-encoded and are decoded before
                                // matching, so "+" becomes a space. An entry that cannot be
                                // decoded, such as a malformed "%" escape, is skipped by the catch
                                // below and the loop goes on.
                                String label = URLDecoder.decode(getData.pages.contactList.get(i).label, "UTF-8");
                                String value = URLDecoder.decode(getData.pages.contactList.get(i).value, "UTF-8");

                                // The comparison is exact and case-sensitive: only these six
                                // labels go to the social strip, so "facebook" in lower case
                                // becomes a plain contact row.
                                if (label.equals("Facebook") || label.equals("Twitter") || label.equals("Googleplus")
                                        || label.equals("Linked-in") || label.equals("Weibo") || label.equals("Youtube")) {
                                    addSocialView(label, value);
                                } else {
                                    addContactView(label, value);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        } catch (Exception e) {
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Set after the first successful registration and never reset, so later resumes skip
     * registerReceiver and the receiver is registered at most once.
     */
    boolean receiverRegistered;
    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("ONDESTROY");
        // The call sits in a try because unregistering a receiver that was never registered throws
        // IllegalArgumentException, for example when the activity is destroyed before its first
        // onResume.
        try{
            if(broadcastReceiver != null){
                unregisterReceiver(broadcastReceiver);
            }
        }catch(Exception ex){

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_PAGES_EDIT_SUCCESS");
        try{
            if(broadcastReceiver != null && !receiverRegistered){
                // The receiver is registered on the first resume and only unregistered in
                // onDestroy, so edit broadcasts are received while the activity is in the
                // background too.
                registerReceiver(broadcastReceiver, filter);
                receiverRegistered = true;
            }
        }catch(Exception e){

        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it is in effect when the window and
        // content view are created.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pages_about);
        setToolBarsName(R.string.about_us);

        mPagesIcon = (ImageView) findViewById(R.id.pages_icon);
        mPageInfo = (TextView) findViewById(R.id.page_info);
        mCover = (ImageView) findViewById(R.id.cover);
        mPagesName = (TextView) findViewById(R.id.pagesName);
        mCategory = (TextView) findViewById(R.id.category);
        mName = (TextView) findViewById(R.id.name);
        mDescription = (TextView) findViewById(R.id.description);
        mTotalMemberAndLike = (TextView) findViewById(R.id.total_member_and_like);
        mMapImage = (ImageView) findViewById(R.id.map_image);
        mContactLayout = (LinearLayout) findViewById(R.id.contact_layout);
        mSocialLayout = (LinearLayout) findViewById(R.id.social_layout);
        mKeyword = (TextView) findViewById(R.id.keyword);


        // The page info header is shown upper-cased whatever the case of the string resource.
        mPageInfo.setText(getString(R.string.page_info).toUpperCase());

        // Both arrays and the inflater must be ready before the contact loop at the end of this
        // method calls addContactView or addSocialView.
        contactLabelArray = getResources().getStringArray(R.array.contact_label_array);
        contactLabelCodeArray = getResources().getStringArray(R.array.contact_label_array_code);
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        mMapImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mMapImage.setAdjustViewBounds(true);

        // The map view is sized to the full screen width and a height of width / 2.5; the
        // fractional part is dropped by the int cast, so 1081 gives 432.
        LoadResImage.resizeView(mMapImage, getData.getScreenW(), (int) (getData.getScreenW() / 2.5));


        isAdmin = getIntent().getBooleanExtra("isAdmin", false);

        // The icon becomes a square one fifth of the screen width, for example 216 by 216 on a
        // 1080 wide screen.
        LoadResImage.resizeImageView(mPagesIcon, getData.getScreenW() / 5, getData.getScreenW() / 5);

        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The integer division happens before the doubling, so a 1081 wide screen gives 216 * 2 =
        // 432 for the cover height.
        params3.height = (getData.getScreenW() / 5) * 2;
        mCover.setLayoutParams(params3);

        mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);

        if(getData.isPagesSQL){

            // Cancels any pending Glide request on the icon and clears it before the new load
            // starts.
            Glide.clear(mPagesIcon);

            Glide.with(this).load(Service.getImageUrl(getData.pagesSQL.accountImage)).placeholder(R.mipmap.placeholder_user).
                    centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).
                    transform(new GlideRoundTransform(this, 10))
                    .into(mPagesIcon);

            mPagesName.setText(getData.pagesSQL.accountName);
            mKeyword.setText(getData.pagesSQL.keyword);
            mName.setText(getData.pagesSQL.accountName);
            mCategory.setText(getData.pagesSQL.category);
            mDescription.setText(getData.pagesSQL.intro);
            mTotalMemberAndLike.setText(getString(R.string.member_and_like, getData.pagesSQL.memberCount, getData.pagesSQL.likeCount));

            // A cover load is started only for a non-null, non-blank path; otherwise mCover is not
            // loaded here.
            if(getData.pagesSQL.imageCover != null && getData.pagesSQL.imageCover.trim().length() != 0) {
                Glide.with(this).load(Service.getImageUrl(getData.pagesSQL.imageCover)).
                        placeholder(android.R.color.transparent).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mCover);
            }

            if(getData.pagesSQL.latitude != 0 && getData.pagesSQL.longitude!= 0) {
                mMapImage.setVisibility(View.VISIBLE);
                Glide.with(this).load(getData.getMapImageUrlWithSize(String.valueOf(getData.pagesSQL.latitude), String.valueOf(getData.pagesSQL.longitude), getData.getScreenW(), (int) (getData.getScreenW() / 2.5))).
                        placeholder(android.R.color.transparent).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mMapImage);

            }else{
                mMapImage.setVisibility(View.GONE);
            }
        }
        else {

            Glide.with(this).load(Service.getImageUrl(getData.pages.accountImage)).placeholder(R.mipmap.place_holder_pages).
                    centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).
                    transform(new GlideRoundTransform(this, 10))
                    .into(mPagesIcon);

            mPagesName.setText(getData.pages.accountName);
            mKeyword.setText(getData.pages.keyword);
            mName.setText(getData.pages.accountName);
            mCategory.setText(getData.pages.category);
            mCategory.setText(getData.pages.selectedCategory.subCategory);
            mDescription.setText(getData.pages.intro);
            mTotalMemberAndLike.setText(getString(R.string.member_and_like, getData.pages.memberCount, getData.pages.likeCount));

            if(getData.pages.imageCover != null && getData.pages.imageCover.trim().length() != 0) {
                Glide.with(this).load(Service.getImageUrl(getData.pages.imageCover)).
                        placeholder(android.R.color.transparent).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mCover);
            }

            if(getData.pages.latitude != 0 && getData.pages.longitude!= 0) {

                // If building the map URL or starting the load throws, the map is hidden instead
                // of left visible and empty.
                try{
                    mMapImage.setVisibility(View.VISIBLE);
                    Glide.with(this).load(getData.getMapImageUrlWithSize(String.valueOf(getData.pages.latitude), String.valueOf(getData.pages.longitude), getData.getScreenW(), (int) (getData.getScreenW() / 2.5))).
                            placeholder(android.R.color.transparent).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(mMapImage);
                }catch (Exception e){
                    mMapImage.setVisibility(View.GONE);
                }


            }else{
                mMapImage.setVisibility(View.GONE);
            }

            // The tap handler is set only in the pages branch and always reads getData.pages
            // coordinates; exceptions while starting the map screen are swallowed.
            mMapImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        Intent i;
                        // APK_TYPE 0 opens MapViewActivity; any other value opens
                        // GoogleMapViewActivity. Both receive the same longitude and latitude
                        // extras.
                        if(MyApplication.APK_TYPE == 0){
                            i = new Intent(PagesAboutActivity.this, MapViewActivity.class);
                        }else{
                            i = new Intent(PagesAboutActivity.this, GoogleMapViewActivity.class);
                        }

                        i.putExtra("longitude", getData.pages.longitude);
                        i.putExtra("latitude", getData.pages.latitude);
                        startActivity(i);
                    }catch(Exception e){}
                }
            });
            // This is the same decode and split as in the receiver. No clearing is needed here
            // because the layouts start empty on create.
            try {
                for (int i = 0; i < getData.pages.contactList.size(); i++) {
                    try {

                        String label = URLDecoder.decode(getData.pages.contactList.get(i).label, "UTF-8");
                        String value = URLDecoder.decode(getData.pages.contactList.get(i).value, "UTF-8");

                        if (label.equals("Facebook") || label.equals("Twitter") || label.equals("Googleplus")
                                || label.equals("Linked-in") || label.equals("Weibo") || label.equals("Youtube")) {
                            addSocialView(label, value);
                        } else {
                            addContactView(label, value);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Inflates one contact row, sets its display label and its linkified value, appends it to
     * mContactLayout and records its holder.
     */
    void addContactView(String label, String value){
        ViewHolder holder = new ViewHolder();

        View v = null;
        // No parent is passed, so the row root's layout_ attributes are not applied and addView
        // gives it default LinearLayout params.
        v = mLayoutInflater.inflate(R.layout.layout_about_contact_view, null);
        holder.mLabel = (TextView) v.findViewById(R.id.label);
        holder.mValue = (TextView) v.findViewById(R.id.value);

        // The loop checks every code, so if a code appears twice the later display text wins. A
        // label with no matching code leaves the label text as inflated.
        for(int i = 0; i < contactLabelCodeArray.length; i++){
            if(contactLabelCodeArray[i].equals(label)){
                holder.mLabel.setText(contactLabelArray[i]);
            }
        }

        holder.mValue.setFocusable(true);
        holder.mValue.setText(value);

        // Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in the
        // value into links. It runs after setText because it scans the text already set.
        Linkify.addLinks(holder.mValue, Linkify.ALL);
        mContactLayout.addView(v);
        viewHolderArray.add(holder);
    }

    /**
     * Inflates one social icon row for one of the six social labels; tapping it opens the decoded
     * value as a URL. value is final because the click listener captures it.
     */
    void addSocialView(String label, final String value){
        ViewHolder holder = new ViewHolder();

        View v = null;
        v = mLayoutInflater.inflate(R.layout.layout_about_social_view, null);
        holder.mSocialIcon = (ImageView) v.findViewById(R.id.social_icon);

        // A label outside these six cases leaves the icon without an image; both callers pass only
        // these six.
        switch (label){
            case "Facebook":
                holder.mSocialIcon.setImageResource(R.mipmap.ic_social_facebook);
                break;
            case "Twitter":
                holder.mSocialIcon.setImageResource(R.mipmap.ic_social_twitter);
                break;
            case "Googleplus":
                holder.mSocialIcon.setImageResource(R.mipmap.ic_social_google_plus);
                break;
            case "Linked-in":
                holder.mSocialIcon.setImageResource(R.mipmap.ic_social_linked_in);
                break;
            case "Weibo":
                holder.mSocialIcon.setImageResource(R.mipmap.ic_social_weibo);
                break;
            case "Youtube":
                holder.mSocialIcon.setImageResource(R.mipmap.ic_social_youtube);
                break;
        }

        // The whole row is clickable. It opens CustomBrowserActivity with the value as "url" and
        // an empty "title", and any exception from startActivity is swallowed.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent i = new Intent(PagesAboutActivity.this, CustomBrowserActivity.class);
                    i.putExtra("url", value);
                    i.putExtra("title","");
                    startActivity(i);
                }catch(Exception e){}
                }
        });

        mSocialLayout.addView(v);
        viewHolderArray.add(holder);
    }

    /**
     * Returns url as given, including null: both prefix branches take substring(0, length), which
     * is the whole string.
     */
    public String getUrl(String url){
        if(url != null) {
            if (url.startsWith("https://")) {
                url = url.substring(0, url.length());
            } else if (url.startsWith("http://")) {
                url = url.substring(0, url.length());
            }
        }
        return url;
    }

    /**
     * Contact rows fill mLabel and mValue; social rows fill only mSocialIcon.
     */
    class ViewHolder{
        TextView mLabel;
        TextView mValue;
        ImageView mSocialIcon;
    }

    @SuppressLint("NewApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Menu item id 0 is added only when both isAdmin and getData.canEditPage are true, and it
        // shows in the action bar if there is room.
        if(isAdmin && getData.canEditPage) {
            MenuItem menuItem = menu.add(Menu.NONE, 0, Menu.NONE, R.string.edit).setIcon(R.mipmap.ic_pages_about_edit);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        // Returning true shows the menu even when no edit item was added.
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Id 0 is the edit item from onCreateOptionsMenu.
            case 0:
                startActivity(new Intent(this, EditPagesAboutActivity.class));
                break;
        }
        // After launching the editor, control still falls through to super, and its result is
        // returned for every item, including the edit item.
        return super.onOptionsItemSelected(item);
    }

}
