/*
 * Serves as the app's entry screen and either routes the user onward or shows a six-page intro
 * pager. When the PREF_INTRO_PAGE flag is set, share intents go to ForwardChatActivity, and
 * logged-in users go to AutoLoginActivity with the extras for their action copied over. In every
 * other case initViews builds the intro. initViews loads six background bitmaps on a background
 * thread, and only afterwards builds the pages, the indicator lines and the pager listener that
 * fades the current page's image while swiping. A broadcast receiver registered in onResume can
 * close the screen or rebuild it after a language change, and the language popup rebuilds it the
 * same way.
 */
package com.oblalor.speedgcn.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.view.chat.ForwardChatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

public class IntroActivity extends MyActivity implements View.OnClickListener{
    /**
     * Number of intro pages. It has to agree with the six background ImageViews, the size of
     * theBitmap and the 6 - 1 - position index in onPageScrolled. introTitle and introDescription
     * need at least this many entries.
     */
    private static final int ALL = 6;
    private ImageView mIcon;
    private ViewPager mViewPager;
    private LinearLayout mIndicator;
    /**
     * Page views inflated in onPostExecute and served by MyAdapter. The list is replaced on every
     * initViews call.
     */
    private List<View> mViewLists;
    /**
     * Background views in the order intro1 to intro6, so index i holds mIntroBg(i+1).
     */
    private List<ImageView> mDrawableLists;
    ImageView mIntroBg1;
    ImageView mIntroBg2;
    ImageView mIntroBg3;
    ImageView mIntroBg4;
    ImageView mIntroBg5;
    ImageView mIntroBg6;
    ImageView mNext;
    /**
     * Position from the previous onPageScrolled call, compared with the new one to detect a page
     * change.
     */
    private int mPrePosition = 0;
    String[] introTitle;
    String[] introDescription;
    /**
     * One indicator line per page. Being static, it is shared by all instances of the activity and
     * replaced each time the intro is rebuilt.
     */
    static View[] dotImage;
    public String imei;
    MyApplication getData;
    SaveData saveData;
    PopupMenu popup;
    String[] stringArray;
    SimpleDateFormat currentDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Filled on the background thread: index 0 comes from intro_1_min, through index 5 from
     * intro_6_min. onPostExecute applies them in reverse view order.
     */
    Bitmap[] theBitmap = new Bitmap[6];

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, otherwise the
        // window throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.printLog("startApp");

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_intro);
        // Formats made with this object render times in UTC rather than the device zone.
        currentDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Labels for the language popup. setUpPopOutMenu reads the first three, so the array needs
        // at least three entries.
        stringArray = getResources().getStringArray(R.array.change_language_array);

        boolean introPage = SaveData.getBooleanData("PREF_INTRO_PAGE");
        boolean isLogin = SaveData.getBooleanData("PREF_ISLOGIN");

        // When the intro flag is false, the else branch shows the intro regardless of login state
        // or share intents.
        if(introPage == true){

            Intent pendingIntent = null;

            if(Intent.ACTION_SEND.equals(getIntent().getAction()) &&  getIntent().getType() != null){
                pendingIntent = new Intent(this, ForwardChatActivity.class);

                if("text/plain".equals(getIntent().getType()))
                    handleSendText(pendingIntent);
                else if (getIntent().getType().startsWith("image/"))
                    handleSendImage(pendingIntent);

                startActivity(pendingIntent);
                // Finishing removes this screen so it is not left beneath the forward screen.
                finish();
            }else {

                // Name of the screen the caller wants opened. It is only honoured for logged-in
                // users, because it needs pendingIntent.
                String action = getIntent().getStringExtra("action");


                // Not logged in: pendingIntent stays null, so every switch case skips its extras,
                // nothing is started, and the action is dropped while the intro shows.
                if(isLogin == false){
                    initViews();
                }else {
                    pendingIntent = new Intent(this, AutoLoginActivity.class);
                }

                // Copies the action name plus only the extras that action uses. For example,
                // action openTimeLineFeed with feedId "42" gives an AutoLoginActivity intent
                // carrying both. Unknown actions add nothing, but auto-login still starts.
                if(action != null){

                    switch (action){

                        case "openFriendList":
                            if (pendingIntent != null)
                                pendingIntent.putExtra("action", "openFriendList");
                            break;
                        case "friendAccept":
                            if (pendingIntent != null) {
                                pendingIntent.putExtra("action", "friendAccept");
                                pendingIntent.putExtra("userName", getIntent().getStringExtra("userName"));
                                pendingIntent.putExtra("userId", getIntent().getStringExtra("userId"));
                            }
                            break;
                        case "receiveChat":
                            if (pendingIntent != null) {
                                pendingIntent.putExtra("action", "receiveChat");
                                pendingIntent.putExtra("roomId", getIntent().getStringExtra("roomId"));
                                pendingIntent.putExtra("userId", getIntent().getStringExtra("userId"));
                                pendingIntent.putExtra("userName", getIntent().getStringExtra("userName"));
                                pendingIntent.putExtra("roomType", getIntent().getStringExtra("roomType"));

                                // These three optional extras are copied only when present, so
                                // missing ones stay absent instead of being stored as null.
                                if (getIntent().getStringExtra("cID") != null)
                                    pendingIntent.putExtra("cID", getIntent().getStringExtra("cID"));
                                if (getIntent().getStringExtra("EXTRA_PAGE_ID") != null)
                                    pendingIntent.putExtra("EXTRA_PAGE_ID", getIntent().getStringExtra("EXTRA_PAGE_ID"));
                                if (getIntent().getStringExtra("EXTRA_PAGE_NAME") != null)
                                    pendingIntent.putExtra("EXTRA_PAGE_NAME", getIntent().getStringExtra("EXTRA_PAGE_NAME"));
                                // A missing isPageOwners extra arrives as false.
                                pendingIntent.putExtra("isPageOwners", getIntent().getBooleanExtra("isPageOwners", false));

                            }
                            break;
                        case "receiveChatMoreThanOneRoom":
                            if (pendingIntent != null) {
                                pendingIntent.putExtra("action", "receiveChatMoreThanOneRoom");

                            }
                            break;

                        case "FromNotice":
                            if (pendingIntent != null) {
                                pendingIntent.putExtra("action", "FromNotice");
                                pendingIntent.putExtra("roomName", getIntent().getStringExtra("roomName"));
                                pendingIntent.putExtra("buddyId", getIntent().getStringExtra("buddyId"));
                                // A missing accountID arrives as 0.
                                pendingIntent.putExtra("accountID", getIntent().getLongExtra("accountID", 0));
                                System.out.println("lemon 1 accountID = " + getIntent().getLongExtra("accountID", 0));
                                pendingIntent.putExtra("Image", getIntent().getStringExtra("Image"));
                                pendingIntent.putExtra("withQuickMenu", getIntent().getStringExtra("withQuickMenu"));
                                pendingIntent.putExtra("accountType", getIntent().getStringExtra("accountType"));
                            }


                            break;

                        case "openTimeLineFeed":
                            if (pendingIntent != null) {
                                pendingIntent.putExtra("action", "openTimeLineFeed");
                                pendingIntent.putExtra("feedId", getIntent().getStringExtra("feedId"));
                            }
                            break;

                        case "openNotificationMsgPage":
                            if (pendingIntent != null) {
                                pendingIntent.putExtra("action", "openNotificationMsgPage");
                            }

                            break;

                        case "openPageGroupNewJoinRequestPage":
                            if (pendingIntent != null) {
                                pendingIntent.putExtra("action", "openPageGroupNewJoinRequestPage");
                                pendingIntent.putExtra("EXTRA_PAGE_ID", getIntent().getStringExtra("EXTRA_PAGE_ID"));
                                pendingIntent.putExtra("isGroup", getIntent().getBooleanExtra("isGroup", false));
                            }
                            break;

                        case "openPageInvitePage":
                            if (pendingIntent != null) {
                                pendingIntent.putExtra("action", "openPageInvitePage");
                                pendingIntent.putExtra("EXTRA_PAGE_ID", getIntent().getStringExtra("EXTRA_PAGE_ID"));
                                pendingIntent.putExtra("EXTRA_PAGE_NAME", getIntent().getStringExtra("EXTRA_PAGE_NAME"));
                                pendingIntent.putExtra("pageType", getIntent().getStringExtra("pageType"));
                            }
                            break;
                        case "openJoinLikeListPage":
                            if (pendingIntent != null) {
                                pendingIntent.putExtra("action", "openJoinLikeListPage");
                            }
                            break;

                        case "openPagesPage":
                            if (pendingIntent != null) {
                                pendingIntent.putExtra("action", "openPagesPage");
                                pendingIntent.putExtra("EXTRA_PAGE_ID", getIntent().getStringExtra("EXTRA_PAGE_ID"));
                                pendingIntent.putExtra("EXTRA_PAGE_NAME", getIntent().getStringExtra("EXTRA_PAGE_NAME"));
                                pendingIntent.putExtra("pageType", getIntent().getStringExtra("pageType"));
                            }
                            break;

                        case "openPageGroupPage":
                            if (pendingIntent != null) {
                                pendingIntent.putExtra("action", "openPageGroupPage");
                                pendingIntent.putExtra("EXTRA_PAGE_ID", getIntent().getStringExtra("EXTRA_PAGE_ID"));
                                pendingIntent.putExtra("isGroup", getIntent().getBooleanExtra("isGroup", false));
                            }
                            break;

                        case "openPageRequestJoinPage":
                            if (pendingIntent != null) {
                                pendingIntent.putExtra("action", "openPageRequestJoinPage");
                                pendingIntent.putExtra("EXTRA_PAGE_ID", getIntent().getStringExtra("EXTRA_PAGE_ID"));
                                pendingIntent.putExtra("EXTRA_PAGE_NAME", getIntent().getStringExtra("EXTRA_PAGE_NAME"));
                                pendingIntent.putExtra("pageType", getIntent().getStringExtra("pageType"));
                            }
                            break;

                        case "openGBMyArtWorkPage":
                            if (pendingIntent != null) {
                                pendingIntent.putExtra("action", "openGBMyArtWorkPage");
                                pendingIntent.putExtra("EXTRA_PAGE_ID", getIntent().getStringExtra("EXTRA_PAGE_ID"));
                            }
                            break;
                        case "openUserNameCard":
                            if (pendingIntent != null) {
                                pendingIntent.putExtra("action", "openUserNameCard");
                                pendingIntent.putExtra("userId", getIntent().getStringExtra("userId"));
                            }
                            break;
                    }
                }

                // Only the logged-in path reaches here with a non-null intent.
                if(pendingIntent != null){

                    startActivity(pendingIntent);
                    finish();
                }
            }

            // Replaces the launch intent with an empty one, so later getIntent calls no longer see
            // the share or action extras.
            Intent intent = new Intent();
            setIntent(intent);

        }else {
            initViews();
        }
    }

    /**
     * Copies the shared text onto the forward intent. With no EXTRA_TEXT the intent gets no
     * extras, but the caller still starts it.
     */
    void handleSendText(Intent intent){
        String sharedText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            System.out.println("sharedText = " + sharedText);
            intent.putExtra("action", "sendTextFromOtherApp");
            intent.putExtra("shareText", sharedText);
            intent.putExtra("type", "text");
        }
    }

    /**
     * Same as handleSendText for a shared image. The URI is stored as its string form.
     */
    void handleSendImage(Intent intent){
        Uri imageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            System.out.println("imageUri 2= " + imageUri);
            intent.putExtra("action", "sendImageFromOtherApp");
            intent.putExtra("shareImageUri", imageUri.toString());
            intent.putExtra("type", "img");
        }
    }

    /**
     * onCreate does not run again, so a new intent only replaces what getIntent returns. No
     * routing happens here.
     */
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        System.out.println("NEW INTENT");
        setIntent(intent);
    }

    /**
     * Binds the views and buttons, then starts the bitmap task. The pages, indicators and pager
     * adapter are only created in onPostExecute, so the pager stays empty until the images load.
     * It is called again after a language change to rebuild everything.
     */
    private void initViews() {

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mIndicator = (LinearLayout) findViewById(R.id.image_count);
        mIcon = (ImageView) findViewById(R.id.icon);

        mIntroBg1 = (ImageView) findViewById(R.id.intro1);
        mIntroBg2 = (ImageView) findViewById(R.id.intro2);
        mIntroBg3 = (ImageView) findViewById(R.id.intro3);
        mIntroBg4 = (ImageView) findViewById(R.id.intro4);
        mIntroBg5 = (ImageView) findViewById(R.id.intro5);
        mIntroBg6 = (ImageView) findViewById(R.id.intro6);

        introTitle = getResources().getStringArray(R.array.introTitle);
        introDescription = getResources().getStringArray(R.array.introDescription);

        // Detaching the adapter before replacing mViewLists keeps the pager from reading the new,
        // still empty list.
        mViewPager.setAdapter(null);
        mViewLists = new ArrayList<>();
        ((TextView)findViewById(R.id.createAccountButton)).setText(R.string.new_user);
        ((TextView) findViewById(R.id.login_button)).setText(R.string.login_button);

        // Both buttons are routed to onClick below.
        findViewById(R.id.createAccountButton).setOnClickListener(this);
        findViewById(R.id.login_button).setOnClickListener(this);

        // doInBackground runs off the main thread and blocks on each image, and onPostExecute then
        // touches views on the main thread.
        AsyncTask<Void, Void, Void> doCreateBitmap = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                try {
                    // Looper.prepare throws if the thread already has a looper. Pooled AsyncTask
                    // threads are reused, so that exception is swallowed.
                    Looper.prepare();
                }catch (Exception e){}

                // A single try covers all six loads. If one fails, the rest are skipped and their
                // slots keep whatever they held before, which is null on the first run.
                try {

                    // The time-based signature gives each request a new cache key, so Glide
                    // decodes afresh rather than reusing a cached bitmap. get() blocks this thread
                    // until the bitmap is ready or fails.
                    theBitmap[0] = Glide.with(IntroActivity.this)
                            .load(R.mipmap.intro_1_min)
                            .asBitmap()
                            .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                            .into(-1, -1)
                            .get();


                    theBitmap[1] = Glide.with(IntroActivity.this)
                            .load(R.mipmap.intro_2_min)
                            .asBitmap()
                            .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                            .into(-1, -1)
                            .get();



                    theBitmap[2] = Glide.with(IntroActivity.this)
                            .load(R.mipmap.intro_3_min)
                            .asBitmap()
                            .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                            .into(-1, -1)
                            .get();


                    theBitmap[3] = Glide.with(IntroActivity.this)
                            .load(R.mipmap.intro_4_min)
                            .asBitmap()
                            .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                            .into(-1, -1)
                            .get();


                    theBitmap[4] = Glide.with(IntroActivity.this)
                            .load(R.mipmap.intro_5_min)
                            .asBitmap()
                            .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                            .into(-1, -1)
                            .get();


                    theBitmap[5] = Glide.with(IntroActivity.this)
                            .load(R.mipmap.intro_6_min)
                            .asBitmap()
                            .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                            .into(-1, -1)
                            .get();


                } catch (InterruptedException e) {
                    MyApplication.printLog(e.getMessage());
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    MyApplication.printLog(e.getMessage());
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {

                // Reverse mapping: mIntroBg1 gets intro_6_min and mIntroBg6 gets intro_1_min. A
                // null slot leaves that view with whatever image it already had.
                if(theBitmap[5] != null)
                    mIntroBg1.setImageBitmap(theBitmap[5]);
                if(theBitmap[4] != null)
                    mIntroBg2.setImageBitmap(theBitmap[4]);
                if(theBitmap[3] != null)
                    mIntroBg3.setImageBitmap(theBitmap[3]);
                if(theBitmap[2] != null)
                    mIntroBg4.setImageBitmap(theBitmap[2]);
                if(theBitmap[1] != null)
                    mIntroBg5.setImageBitmap(theBitmap[1]);
                if(theBitmap[0] != null)
                    mIntroBg6.setImageBitmap(theBitmap[0]);



                //add imageView to the list
                mDrawableLists = new ArrayList<>();
                mDrawableLists.add(mIntroBg1);
                mDrawableLists.add(mIntroBg2);
                mDrawableLists.add(mIntroBg3);
                mDrawableLists.add(mIntroBg4);
                mDrawableLists.add(mIntroBg5);
                mDrawableLists.add(mIntroBg6);

                // Starts at the view after the first one; onPageScrolled moves it along as the
                // position changes.
                mNext = mDrawableLists.get(1);

                //one page view per intro image
                for (int i = 0; i < ALL; i++) {
                    // Six copies of the same page layout. Their texts are filled in when MyAdapter
                    // attaches them.
                    View vp = getLayoutInflater().inflate(R.layout.vp, null);
                    mViewLists.add(vp);
                }
                //add indicators and corresponding onclick event
                dotImage = new View[mViewLists.size()];

                getResources().getDimension(R.dimen.indicator_width);
                getResources().getDimension(R.dimen.indicator_height);


                // Clearing first stops a rebuild from appending a second set of indicator lines.
                mIndicator.removeAllViews();
                for (int i = 0; i < mViewLists.size(); i++) {
                    LayoutInflater inflater1 = (LayoutInflater) IntroActivity.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dotview = inflater1.inflate(R.layout.item_intro_lines, null);
                    mIndicator.addView(dotview);
                }

                // Every line starts dim and gets a tap target that jumps to its page. position is
                // a final copy of num for the listener.
                for(int num=0;num<mViewLists.size();num++)
                {

                    final int position = num;

                    dotImage[num] = new View(IntroActivity.this);
                    dotImage[num] = (View) mIndicator.getChildAt(num).findViewById(R.id.viewLine);
                    dotImage[num].setBackgroundColor(Color.parseColor("#4A4F57"));
                    mIndicator.getChildAt(num).findViewById(R.id.click).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            mViewPager.setCurrentItem(position);
                        }
                    });

                }

                // The pager opens on page 0, so the first line is highlighted.
                dotImage[0] = (View) mIndicator.getChildAt(0).findViewById(R.id.viewLine);
                dotImage[0].setBackgroundColor(Color.parseColor("#F0F3F7"));

                mIndicator.getChildAt(0).findViewById(R.id.click).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        mViewPager.setCurrentItem(0);
                    }
                });


                // Drops page views left from a previous build before the new adapter attaches
                // fresh ones.
                mViewPager.removeAllViews();
                mViewPager.setAdapter(new MyAdapter());

                mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // Fades from opaque to clear as the swipe progresses. For example,
                        // positionOffset 0.25 gives 255 - 63.75 = 191.25, cast to 191.
                        int alpha = (int) (255 - positionOffset * 255);
                        // The index is 5 - position, so page 0 uses mIntroBg6, which holds
                        // intro_1_min. That pairs each page with its own image through the
                        // reversed assignment above.
                        ImageView fore = mDrawableLists.get(6 - 1 - (position));
                        if (mPrePosition != position) {

                            // On the last page there is no following image, so it stays on itself
                            // instead of reading index 6.
                            if (position != mDrawableLists.size() - 1) {
                                mNext = mDrawableLists.get(position + 1);
                            } else {
                                mNext = mDrawableLists.get(position);
                            }
                        }
                        // fade the image over the current page as the pager scrolls
                        fore.setImageAlpha(alpha);
                        mPrePosition = position;
                    }

                    @Override
                    public void onPageSelected(int position) {

                        //cancel all points's background
                        for (int i = 0; i < mViewLists.size(); i++) {
                            // Dims every line, then highlights the selected one. This relies on
                            // dotImage having one entry per page.
                            dotImage[i].setBackgroundColor(Color.parseColor("#4A4F57"));
                        }
                        //highlight the selected one
                        dotImage[position].setBackgroundColor(Color.parseColor("#F0F3F7"));
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });


            }




        };

        doCreateBitmap.execute();



    }

    /**
     * Serves the pre-inflated page views. Each view is also its own key, so isViewFromObject
     * compares identity.
     */
    class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {

            return mViewLists.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {

            return view == o;
        }

        /**
         * Detaches the view but keeps it in mViewLists, so instantiateItem can attach the same
         * object again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            ((ViewPager) container).removeView(mViewLists.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Texts are reset every time a page is attached, indexed by position into the intro
            // string arrays.
            View v = mViewLists.get(position);
            TextView mTitle = (TextView) v.findViewById(R.id.title);
            TextView mDescription = (TextView) v.findViewById(R.id.description);
            mTitle.setTextColor(Color.parseColor("#f1a551"));
            mTitle.setText(introTitle[position]);

            // The first page hides its title and shows a bold description instead.
            if(position  == 0){
                mTitle.setVisibility(View.GONE);
                mDescription.setTypeface(null, Typeface.BOLD);
                mTitle.setTextAppearance(IntroActivity.this, android.R.style.TextAppearance_Large);
            }

            mDescription.setTextColor(Color.parseColor("#75797f"));
            mDescription.setText(introDescription[position]);
            ((ViewPager) container).addView(v);
            return v;
        }
    }


    /**
     * Builds the language menu anchored at v. Item titles come from stringArray rather than the
     * menu resource, which must have at least three items.
     */
    void setUpPopOutMenu(View v){

        if(popup != null){
            popup = null;
        }
        popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_language, popup.getMenu());
        popup.getMenu().getItem(0).setTitle(stringArray[0]);
        popup.getMenu().getItem(1).setTitle(stringArray[1]);
        popup.getMenu().getItem(2).setTitle(stringArray[2]);

        popup.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The three items store the codes system, zh-cn and zh-rTW. Any other id saves
                // nothing but still rebuilds the screen.
                switch (item.getItemId()) {
                    case R.id.action_one:

                        SaveData.saveStringData("PREF_LANGUAGE", "system");
                        break;
                    case R.id.action_two:

                        SaveData.saveStringData("PREF_LANGUAGE", "zh-cn");
                        break;

                    case R.id.action_three:
                        SaveData.saveStringData("PREF_LANGUAGE", "zh-rTW");
                        break;

                    default:
                        break;
                }

                Configuration conf = new Configuration(getResources().getConfiguration());

                Intent intent = getIntent();
                getData.getLanguageByLocal();
                // Re-reads the intro strings and reloads images and pages so the new labels
                // appear.
                initViews();
                return true;
            }
        });
        popup.show();
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that was never registered throws, and any such exception is
        // ignored here.
        super.onDestroy();
        try {
            if (broadcastReceiver != null)
                unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * The receiver is not unregistered in onPause, so this flag keeps repeated onResume calls from
     * registering it twice.
     */
    private boolean receiverRegistered;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The filter in onResume only passes these three actions. A finished registration
            // closes this screen, a finished login is ignored, and a language change rebuilds the
            // intro.
            switch (intent.getAction()) {

                case "ACTION_FINISH_REGISTER":

                    finish();
                    break;
                case "ACTION_FINISH_LOGIN":

                    break;

                case "ACTION_CHANGED_LANGUAGE":
                    initViews();
                    break;
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The filter lists the three actions that onReceive handles.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_FINISH_REGISTER");
        intentFilter.addAction("ACTION_FINISH_LOGIN");
        intentFilter.addAction("ACTION_CHANGED_LANGUAGE");

        try {
            if (broadcastReceiver != null && !receiverRegistered) {
                registerReceiver(broadcastReceiver, intentFilter);
                receiverRegistered = true;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View view){
        // The buttons open registration or login on top of this screen, which stays in the back
        // stack.
        switch (view.getId()){

            case R.id.createAccountButton:
                Intent i = new Intent(this, RegisterActivity.class);
                startActivity(i);
                break;

            case R.id.login_button:
                Intent j = new Intent(this, LoginActivity.class);
                startActivity(j);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and then ends the whole process with System.exit(0).
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            System.exit(0);
        }
        // No other key is passed to the superclass, so this method handles none of them.
        return false;
    }
}
