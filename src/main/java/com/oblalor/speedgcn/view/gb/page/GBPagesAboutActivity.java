/*
 * Shows a page's about screen: icon, cover, name, category, description, member and like counts, a
 * static map and rows of contact and social links. All of it is read from getData, using
 * getData.pagesSQL when getData.isPagesSQL is true and getData.pages otherwise. onCreate sizes the
 * views from the screen width, fills them, and sends each URL-decoded contact entry to
 * addSocialView or addContactView. onResume registers a receiver for "ACTION_PAGES_EDIT_SUCCESS"
 * that repaints the screen from getData, and onDestroy unregisters it. Admins allowed to edit get
 * a menu item that opens EditPagesAboutActivity.
 */
package com.oblalor.speedgcn.view.gb.page;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.view.CustomBrowserActivity;
import com.oblalor.speedgcn.view.GoogleMapViewActivity;
import com.oblalor.speedgcn.view.MapViewActivity;
import com.oblalor.speedgcn.view.page.EditPagesAboutActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class GBPagesAboutActivity extends MyActivity {

    ImageView mPagesIcon, mCover;
    TextView mPageInfo, mPagesName, mCategory, mName, mDescription, mTotalMemberAndLike;
    ImageView mMapImage;
    LinearLayout mContactLayout, mSocialLayout;

    /**
     * Read once from the "isAdmin" intent extra, defaulting to false; together with
     * getData.canEditPage it decides whether the edit menu item is added.
     */
    boolean isAdmin;

    /**
     * Parallel resource arrays: a decoded contact label is matched against the code array, and the
     * text at the same index of the label array is what the row shows.
     */
    String[] contactLabelArray, contactLabelCodeArray;
    /**
     * Obtained in onCreate, so addContactView and addSocialView must not run before it.
     */
    LayoutInflater infalInflater;
    /**
     * Set to true on the first successful registration and never set back to false in this class,
     * so the receiver is registered at most once per activity instance even though onResume runs
     * many times.
     */
    boolean receiverRegistered;

    /**
     * Unregisters the edit receiver; an exception, such as the one thrown when the receiver was
     * never registered, is swallowed so teardown still completes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        System.out.println("ONDESTROY");

        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Registers the receiver on the first resume only, guarded by receiverRegistered, since
     * registering it again on each resume would stack registrations.
     */
    @Override
    public void onResume() {
        super.onResume();

        /*
        LISTEN FOR PAGE EDITS
         */
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_PAGES_EDIT_SUCCESS");

        try {
            if (broadcastReceiver != null && !receiverRegistered) {
                registerReceiver(broadcastReceiver, filter);
                receiverRegistered = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the screen in one pass: theme, toolbar, view lookup, sizing from screen width, then
     * filling the views from whichever page object getData.isPagesSQL selects.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views pick up
        // its attributes.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gb_pages_about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView mActionBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mActionBarTitle.setText(getString(R.string.about_us));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setActionBarTitle(null);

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

        // toUpperCase with no argument uses the device's default locale for the conversion.
        mPageInfo.setText(getString(R.string.page_info).toUpperCase());

        contactLabelArray = getResources().getStringArray(R.array.contact_label_array);
        contactLabelCodeArray = getResources().getStringArray(R.array.contact_label_array_code);

        // Kept in a field because every contact and social row is inflated later through it,
        // including rows rebuilt by the receiver.
        infalInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mMapImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mMapImage.setAdjustViewBounds(true);
        // The map is as wide as the screen and 2.5 times shorter; on a 1080 px wide screen that is
        // 1080 by 432.
        LoadResImage.resizeView(mMapImage, getData.getScreenW(), (int) (getData.getScreenW() / 2.5));

        isAdmin = getIntent().getBooleanExtra("isAdmin", false);

        // The icon is a square one fifth of the screen width, for example 216 by 216 on a 1080 px
        // screen.
        LoadResImage.resizeImageView(mPagesIcon, getData.getScreenW() / 5, getData.getScreenW() / 5);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Integer division runs first, so the height is (width / 5) * 2; width 1082 gives 216 * 2
        // = 432 rather than 432.8.
        params3.height = getData.getScreenW() / 5 * 2;
        mCover.setLayoutParams(params3);
        mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The pagesSQL branch sets no click listener on the map and adds no contact or social
        // rows.
        if (getData.isPagesSQL) {
            Glide.with(this)
                    .load(Service.getImageUrl(getData.pagesSQL.accountImage))
                    .placeholder(R.mipmap.place_holder_pages)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideRoundTransform(GBPagesAboutActivity.this, 10))
                    .into(mPagesIcon);

            mPagesName.setText(getData.pagesSQL.accountName);

            mName.setText(getData.pagesSQL.accountName);
            mCategory.setText(getData.pagesSQL.category);
            mDescription.setText(getData.pagesSQL.intro);
            // The format string takes the member count and the like count as its two arguments, in
            // that order.
            mTotalMemberAndLike.setText(getString(R.string.gb_fans_and_like, getData.pagesSQL.memberCount, getData.pagesSQL.likeCount));

            // A null or all-whitespace cover leaves the view as the layout set it, with no load
            // started.
            if (getData.pagesSQL.imageCover != null && getData.pagesSQL.imageCover.trim().length() != 0) {
                Glide.with(this)
                        .load(Service.getImageUrl(getData.pagesSQL.imageCover))
                        .placeholder(R.mipmap.chat_imageplaceholder_icon)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new GlideRoundTransform(GBPagesAboutActivity.this, 10))
                        .into(mCover);
            }

            // Both coordinates must be non-zero for the map to show; latitude 0.0 with longitude
            // 103.8, for instance, hides it.
            if (getData.pagesSQL.latitude != 0 && getData.pagesSQL.longitude != 0) {
                mMapImage.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .load(getData.getMapImageUrlWithSize(String.valueOf(getData.pagesSQL.latitude), String.valueOf(getData.pagesSQL.longitude), getData.getScreenW(), (int) (getData.getScreenW() / 2.5)))
                        .placeholder(android.R.color.transparent)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new GlideRoundTransform(GBPagesAboutActivity.this, 10))
                        .into(mMapImage);
            } else {
                mMapImage.setVisibility(View.GONE);
            }
        } else {
            // Unlike the pagesSQL branch, the icon URL here gets a "/" and the icon size appended;
            // on a 1080 px screen the suffix is "/216".
            Glide.with(this)
                    .load(Service.getImageUrl(getData.pages.accountImage) + "/" + getData.getScreenW() / 5)
                    .placeholder(R.mipmap.place_holder_pages)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideRoundTransform(GBPagesAboutActivity.this, 10))
                    .into(mPagesIcon);

            mPagesName.setText(getData.pages.accountName);

            mName.setText(getData.pages.accountName);
            mCategory.setText(getData.pages.category);

            mCategory.setText(getData.pages.selectedCategory.subCategory);

            mDescription.setText(getData.pages.intro);
            mTotalMemberAndLike.setText(getString(R.string.gb_fans_and_like, getData.pages.memberCount, getData.pages.likeCount));

            if (getData.pages.imageCover != null && getData.pages.imageCover.trim().length() != 0) {
                Glide.with(this)
                        .load(Service.getImageUrl(getData.pages.imageCover))
                        .placeholder(R.mipmap.placeholder_pages_cover)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new GlideRoundTransform(GBPagesAboutActivity.this, 10))
                        .into(mCover);
            }

            // In this branch the map is hidden for zero coordinates, as in the refresh in the
            // receiver. It is also hidden if building the URL or starting the load throws.
            try {
                if (getData.pages.latitude != 0 && getData.pages.longitude != 0) {
                    mMapImage.setVisibility(View.VISIBLE);
                    Glide.with(this)
                            .load(getData.getMapImageUrlWithSize(String.valueOf(getData.pages.latitude), String.valueOf(getData.pages.longitude), getData.getScreenW(), (int) (getData.getScreenW() / 2.5)))
                            .placeholder(android.R.color.transparent)
                            .centerCrop()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transform(new GlideRoundTransform(GBPagesAboutActivity.this, 10))
                            .into(mMapImage);
                } else {
                    mMapImage.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                mMapImage.setVisibility(View.GONE);
            }

            // The listener reads getData.pages when tapped, not when attached, so coordinates
            // changed by a later refresh are the ones sent to the map screen.
            mMapImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent mapIntent;

                        // APK_TYPE 0 picks MapViewActivity and any other value picks
                        // GoogleMapViewActivity; both get the same two extras.
                        if (MyApplication.APK_TYPE == 0) {
                            mapIntent = new Intent(GBPagesAboutActivity.this, MapViewActivity.class);
                        } else {
                            mapIntent = new Intent(GBPagesAboutActivity.this, GoogleMapViewActivity.class);
                        }

                        mapIntent.putExtra("longitude", getData.pages.longitude);
                        mapIntent.putExtra("latitude", getData.pages.latitude);
                        startActivity(mapIntent);
                    } catch (Exception e) {
                    }
                }
            });

            // The outer catch ends the whole loop if contactList is null. The inner catch skips a
            // single entry that cannot be decoded, for example a malformed "%" escape or a null
            // label or value, and the loop goes on with the next entry.
            try {
                // The size is re-read on every pass, and each entry's label and value go through
                // URLDecoder, where "+" becomes a space and "%xx" escapes are read as UTF-8;
                // "Linked%2Din" decodes to "Linked-in".
                for (int i = 0; i < getData.pages.contactList.size(); i++) {
                    try {
                        String label = URLDecoder.decode(getData.pages.contactList.get(i).label, "UTF-8");
                        String value = URLDecoder.decode(getData.pages.contactList.get(i).value, "UTF-8");

                        // Routing is by exact, case-sensitive match on six labels; "facebook" in
                        // lower case is not one of them and becomes a contact row. These six
                        // strings must stay in step with the cases in addSocialView's switch.
                        if (label.equals("Facebook") ||
                                label.equals("Twitter") ||
                                label.equals("Googleplus") ||
                                label.equals("Linked-in") ||
                                label.equals("Weibo") ||
                                label.equals("Youtube")) {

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
     * Each row added by addContactView or addSocialView appends its holder here, and the receiver
     * clears it when it rebuilds the rows.
     */
    List<ViewHolder> viewHolderArray = new ArrayList<>();

    /**
     * One holder type serves both row kinds: contact rows fill mLabel and mValue, social rows fill
     * only mSocialIcon.
     */
    class ViewHolder {
        TextView mLabel, mValue;
        ImageView mSocialIcon;
    }

    /**
     * Inflates one contact row, shows the display label for the given code and the value as linked
     * text, then appends the row to mContactLayout.
     */
    void addContactView(final String label, String value) {
        final ViewHolder holder = new ViewHolder();
        // With a null parent the root's layout_ attributes in the row layout are not applied;
        // addView later gives the row the container's default layout params.
        View v = infalInflater.inflate(R.layout.layout_about_contact_view, null);
        holder.mLabel = (TextView) v.findViewById(R.id.label);
        holder.mValue = (TextView) v.findViewById(R.id.value);

        // The loop does not break, so if a code appears twice the last match sets the text; with
        // no match the label keeps the layout's text.
        for (int i = 0; i < contactLabelCodeArray.length; i++) {
            if (contactLabelCodeArray[i].equals(label)) {
                holder.mLabel.setText(contactLabelArray[i]);
            }
        }

        holder.mValue.setFocusable(true);
        holder.mValue.setText(value);
        // Linkify.ALL makes web addresses, email addresses, phone numbers and map addresses in the
        // value tappable.
        Linkify.addLinks(holder.mValue, Linkify.ALL);
        mContactLayout.addView(v);
        viewHolderArray.add(holder);
    }

    /**
     * Inflates one icon-only social row whose tap opens the decoded value in
     * CustomBrowserActivity, then appends it to mSocialLayout.
     */
    void addSocialView(final String label, final String value) {
        final ViewHolder holder = new ViewHolder();
        View v = infalInflater.inflate(R.layout.layout_about_social_view, null);
        holder.mSocialIcon = (ImageView) v.findViewById(R.id.social_icon);

        // Cases mirror the six labels that routing checks; any other label hits default and keeps
        // the icon from the layout.
        switch (label) {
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
            default:
                break;
        }

        // value is captured at creation, so each row opens its own link; it is passed unchanged as
        // "url", with an empty "title".
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(GBPagesAboutActivity.this, CustomBrowserActivity.class);
                    i.putExtra("url", value);
                    i.putExtra("title", "");
                    startActivity(i);
                } catch (Exception e) {

                }
            }
        });

        mSocialLayout.addView(v);
        viewHolderArray.add(holder);
    }

    public String getUrl(String url) {
        if (url != null) {
            if (url.startsWith("https://")) {
                url = url.substring(0, url.length());
            } else if (url.startsWith("http://")) {
                url = url.substring(0, url.length());
            }
        }

        return url;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The return value of super is ignored, and true is always returned so the menu is shown.
        super.onCreateOptionsMenu(menu);

        // Both the intent extra and getData.canEditPage must be true; with either false the menu
        // gets no item.
        if (isAdmin && getData.canEditPage) {
            // Item id 0 is the id onOptionsItemSelected matches to start the editor.
            MenuItem item = menu.add(0, 0, 0, R.string.edit).setIcon(R.mipmap.ic_pages_about_edit);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        return true;
    }

    /**
     * Id 0 opens EditPagesAboutActivity, whose successful edit is expected to arrive back through
     * the receiver; every item, including id 0, is then passed on to super and its result
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                Intent intent = new Intent(GBPagesAboutActivity.this, EditPagesAboutActivity.class);
                startActivity(intent);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /*
    REFRESH THE PAGE INFO AFTER IT WAS EDITED
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        // Repaints from getData as it stands when the broadcast arrives, mirroring onCreate;
        // onResume registers only this one action.
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // A switch on a String throws NullPointerException if the action is null.
            switch (intent.getAction()) {
                case "ACTION_PAGES_EDIT_SUCCESS": {

                    // In this branch only the images and texts are refreshed; contact and social
                    // rows are not rebuilt.
                    if (getData.isPagesSQL) {
                        Glide.with(GBPagesAboutActivity.this)
                                .load(Service.getImageUrl(getData.pagesSQL.accountImage))
                                .placeholder(R.mipmap.place_holder_pages)
                                .centerCrop()
                                .crossFade()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .transform(new GlideRoundTransform(GBPagesAboutActivity.this, 10))
                                .into(mPagesIcon);

                        mPagesName.setText(getData.pagesSQL.accountName);

                        mName.setText(getData.pagesSQL.accountName);
                        mCategory.setText(getData.pagesSQL.category);
                        mDescription.setText(getData.pagesSQL.intro);
                        mTotalMemberAndLike.setText(getString(R.string.gb_fans_and_like, getData.pagesSQL.memberCount, getData.pagesSQL.likeCount));

                        if (getData.pagesSQL.imageCover != null && getData.pagesSQL.imageCover.trim().length() != 0) {
                            Glide.with(GBPagesAboutActivity.this)
                                    .load(Service.getImageUrl(getData.pagesSQL.imageCover))
                                    .placeholder(R.mipmap.placeholder_pages_cover)
                                    .centerCrop()
                                    .crossFade()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .transform(new GlideRoundTransform(GBPagesAboutActivity.this, 10))
                                    .into(mCover);
                        }

                        if (getData.pagesSQL.latitude != 0 && getData.pagesSQL.longitude != 0) {
                            mMapImage.setVisibility(View.VISIBLE);
                            Glide.with(GBPagesAboutActivity.this)
                                    .load(getData.getMapImageUrlWithSize(String.valueOf(getData.pagesSQL.latitude), String.valueOf(getData.pagesSQL.longitude), getData.getScreenW(), (int) (getData.getScreenW() / 2.5)))
                                    .placeholder(android.R.color.transparent)
                                    .centerCrop()
                                    .crossFade()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .transform(new GlideRoundTransform(GBPagesAboutActivity.this, 10))
                                    .into(mMapImage);
                        } else {
                            mMapImage.setVisibility(View.GONE);
                        }
                    } else {
                        // As in onCreate, the icon URL here carries the "/" plus
                        // one-fifth-screen-width suffix.
                        Glide.with(GBPagesAboutActivity.this)
                                .load(Service.getImageUrl(getData.pages.accountImage) + "/" + getData.getScreenW() / 5)
                                .placeholder(R.mipmap.place_holder_pages)
                                .centerCrop()
                                .crossFade()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .transform(new GlideRoundTransform(GBPagesAboutActivity.this, 10))
                                .into(mPagesIcon);

                        mPagesName.setText(getData.pages.accountName);

                        mName.setText(getData.pages.accountName);
                        mCategory.setText(getData.pages.category);

                        mCategory.setText(getData.pages.selectedCategory.subCategory);

                        mDescription.setText(getData.pages.intro);
                        mTotalMemberAndLike.setText(getString(R.string.gb_fans_and_like, getData.pages.memberCount, getData.pages.likeCount));

                        // A blank cover after an edit skips the load, so the previously loaded
                        // cover stays on screen.
                        if (getData.pages.imageCover != null && getData.pages.imageCover.trim().length() != 0) {
                            Glide.with(GBPagesAboutActivity.this)
                                    .load(Service.getImageUrl(getData.pages.imageCover))
                                    .placeholder(R.mipmap.placeholder_pages_cover)
                                    .centerCrop()
                                    .crossFade()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .transform(new GlideRoundTransform(GBPagesAboutActivity.this, 10))
                                    .into(mCover);
                        }

                        // No try block wraps this load, unlike the one in onCreate, so an
                        // exception from building the map URL escapes onReceive.
                        if (getData.pages.latitude != 0 && getData.pages.longitude != 0) {
                            mMapImage.setVisibility(View.VISIBLE);
                            Glide.with(GBPagesAboutActivity.this)
                                    .load(getData.getMapImageUrlWithSize(String.valueOf(getData.pages.latitude), String.valueOf(getData.pages.longitude), getData.getScreenW(), (int) (getData.getScreenW() / 2.5)))
                                    .placeholder(android.R.color.transparent)
                                    .centerCrop()
                                    .crossFade()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .transform(new GlideRoundTransform(GBPagesAboutActivity.this, 10))
                                    .into(mMapImage);
                        } else {
                            mMapImage.setVisibility(View.GONE);
                        }

                        // Old rows and holders are removed before the loop so the edited contact
                        // list replaces what onCreate added instead of being appended after it.
                        mContactLayout.removeAllViews();
                        mSocialLayout.removeAllViews();
                        viewHolderArray.clear();

                        // This loop has no outer catch, unlike the one in onCreate. An entry with
                        // a malformed escape such as "%zz" is skipped by the inner catch, and the
                        // loop goes on with the next entry.
                        for (int i = 0; i < getData.pages.contactList.size(); i++) {
                            try {
                                String label = URLDecoder.decode(getData.pages.contactList.get(i).label, "UTF-8");
                                String value = URLDecoder.decode(getData.pages.contactList.get(i).value, "UTF-8");

                                if (label.equals("Facebook") ||
                                        label.equals("Twitter") ||
                                        label.equals("Googleplus") ||
                                        label.equals("Linked-in") ||
                                        label.equals("Weibo") ||
                                        label.equals("Youtube")) {

                                    addSocialView(label, value);
                                } else {
                                    addContactView(label, value);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                }
            }
        }
    };
}
