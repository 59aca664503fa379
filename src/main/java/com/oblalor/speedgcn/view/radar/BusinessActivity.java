/*
 * Shows nearby business opportunities as a deck of swipeable cards and lets the user keep one as a
 * favourite. onCreate binds the views, requests the first page into mResult and registers the
 * fling, tap and button listeners. mResult is the shared list that the card adapter, the fling
 * callbacks and jump all read and shrink. Cards that leave the deck while isleft is set are saved
 * to the local RadarBuinessSQL history, which the toolbar history icon lists in a popup. Picking a
 * card or a history entry goes through jump, which posts the favourite and removes the matching
 * card on success.
 */
package com.oblalor.speedgcn.view.radar;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.RadarBuinessSQL;
import com.oblalor.speedgcn.model.json.JSocialFeed;
import com.oblalor.speedgcn.model.json.SocialFeedCovers;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.util.ShowProgressUtil;
import com.oblalor.speedgcn.view.radar.flingswipe.SwipeFlingAdapterView;
import com.oblalor.speedgcn.view.radar.swipecards.BusinessCardAdapter;
import com.oblalor.speedgcn.view.radar.swipecards.BusinessPopAdapter;

import java.util.ArrayList;
import java.util.List;

public class BusinessActivity extends MyActivity implements View.OnClickListener{
    @Bind(R.id.tv_hint)
    TextView mTvHint;
    Menu menu;
    @Bind(R.id.right)
    TextView right;
    @Bind(R.id.left)
    TextView left;
    /**
     * Counter that is only printed in the about-to-empty log; nothing here changes it from 1.
     */
    private int i = 1;
    /**
     * Rebuilt on every history tap by initmPopupWindowView and set to null when a touch dismisses
     * it.
     */
    private PopupWindow popupwindow;//pop view
    private BusinessCardAdapter mBusinessCardAdapter;
    // Datas that fill Adapter
    private List<JSocialFeed> mResult = new ArrayList<>();
    @Bind(R.id.business_frame)
    SwipeFlingAdapterView businessFrame;
    private String mLoginID;
    private String mUserID;
    /**
     * Position of the last tapped card. The left button sends that card's id to jump, so it points
     * at position 0 until a card is tapped.
     */
    private int mInt;
    /**
     * True after any card scroll or a right-button press, and false after the history icon is
     * tapped. While it is true, a card removed from the deck is saved to history.
     */
    private boolean isleft;
    private View mInflate;
    private int digital = 0;
    @Bind(R.id.iv_business_non)
    ImageView ivBusinessNon;
    boolean isEmpty = false;//Marked whether the cardAdapter has data
    private ShowProgressUtil mShowProgressUtil;
    private String mDisplayName;
    /**
     * The adapter that fill popview
     */
    private BusinessPopAdapter popAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies when the content view is
        // inflated.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_radar_business);
        // Binding must follow setContentView, because the required views are looked up in that
        // layout.
        ButterKnife.bind(this);
        setToolBarsName(R.string.radar_title);
        // Requests page 1 with 30 items per page. The reply arrives in the handler inside
        // searchNearBy, which also dismisses the progress dialog shown below.
        searchNearBy(1,30);
        initData();
        initListener();
        mShowProgressUtil = new ShowProgressUtil(this);
        mShowProgressUtil.showProgress(R.string.loading);

    }

    private void searchNearBy(int page ,int length) {
        // Page and length are sent as strings, so this call sends "1" and "30".
        Service.getAllOpportunity(String.valueOf(page),String.valueOf(length), new DataHandler<SocialFeedCovers>(SocialFeedCovers.class) {
            @Override
            public void onSuccess(SocialFeedCovers data) {
                // Only code 0 touches the deck. Any other code leaves mResult as it is and shows
                // the empty placeholder.
                if (data.code==0){
                  // Results are appended, not replaced, and each reply sets a fresh
                  // BusinessCardAdapter over the whole list.
                  mResult.addAll(data.data);

                    System.out.println("data.result*******" + data.data);
                    System.out.println("data.code*************" + " " + data.code);

                    // A code-0 reply with an empty data list still shows the placeholder image and
                    // hint.
                    if (mResult == null || mResult.size() == 0) {
                        ivBusinessNon.setVisibility(View.VISIBLE);
                        mTvHint.setVisibility(View.VISIBLE);
                    }else {
                        mBusinessCardAdapter = new BusinessCardAdapter(BusinessActivity.this, mResult);
                        businessFrame.setAdapter(mBusinessCardAdapter);
                        mBusinessCardAdapter.notifyDataSetChanged();
                        ivBusinessNon.setVisibility(View.GONE);
                        mTvHint.setVisibility(View.GONE);
                    }
                    mShowProgressUtil.dismissProgress();
                }else {
                    ivBusinessNon.setVisibility(View.VISIBLE);
                    mTvHint.setVisibility(View.VISIBLE);
                    mShowProgressUtil.dismissProgress();
                }

            }

            @Override
            public void onFailure(Throwable err) {
                // A transport failure shows the empty placeholder and closes the progress dialog,
                // leaving the deck unchanged.
                System.out.println("Fail login = "+err);
                ivBusinessNon.setVisibility(View.VISIBLE);
                mTvHint.setVisibility(View.VISIBLE);
                mShowProgressUtil.dismissProgress();
            }

        });
    }

    private void initData() {
        businessFrame.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
            @Override
            public void removeFirstObjectInAdapter() {
                if (isleft) {
                    RadarBuinessSQL.insertOrUpdate(BusinessActivity.this,mResult.get(0));
                    if (mResult!=null&&mResult.size()!=0) {
                        mResult.remove(0);
                    }
                    // When the last card is gone, the placeholder and hint take its place.
                    if (mResult.size()==0) {
                        ivBusinessNon.setVisibility(View.VISIBLE);
                        mTvHint.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (!isleft) {
                    }
                }
                mBusinessCardAdapter.notifyDataSetChanged();
            }
            @Override
            public void onLeftCardExit(Object dataObject) { }
            @Override
            public void onRightCardExit(Object dataObject) {  }
            @Override
            public void onAdapterAboutToEmpty(int itemsInAdapter) {
                // With isEmpty false this only logs. With it true, the placeholder and hint are
                // shown and the progress dialog is dismissed.
                if (!isEmpty) {
                    System.out.println("i******" + i);
                } else {
                    ivBusinessNon.setVisibility(View.VISIBLE);
                    mTvHint.setVisibility(View.VISIBLE);
                    isEmpty=true;
                    System.out.println(" mAddResults==null _isEmpty**"+isEmpty);
                    mShowProgressUtil.dismissProgress();
                }
            }
            @Override
            public void onScroll(float scrollProgressPercent) {
                // Any drag, in either direction, marks the next removed card for saving to
                // history.
                isleft=true;
            }
        });

        businessFrame.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
            @Override
            public void onItemClicked(int itemPosition, Object dataObject) {
                // The position is remembered so that the left button later acts on this same card.
                mInt=itemPosition;
                mUserID = mResult.get(itemPosition).id.toString();
                jump(mUserID);
            }
        });
    }

    private void initListener() {
        right.setOnClickListener(this);
        left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                // The left button sends the card at mInt to jump, or shows a centred toast when
                // the deck is empty.
                if(mResult==null||mResult.size()==0){
                    Toast toast=Toast.makeText(this,R.string.non_card, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                }else {
                    businessFrame.setFocusable(true);
                    mUserID = mResult.get(mInt).id.toString();
                    jump(mUserID);
                }
                break;
            case R.id.right:
                // The right button flings the top card left through left(). Because isleft is set,
                // removeFirstObjectInAdapter then saves that card to history.
                isleft =true;
                if (mResult!=null&&mResult.size()!=0){
                    left();
                }
                System.out.println("没兴趣被点击了******" );

                break;
            case R.id.bt_back:
                finish();
                break;

        }

    }
    static void makeToast(Context ctx, String s){
        Toast.makeText(ctx, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Triggers the top card's right selection as if it had been swiped.
     */
    public void right() {
        businessFrame.getTopCardListener().selectRight();
    }
    public void left() {
        businessFrame.getTopCardListener().selectLeft();
    }

    /**
     * Adds the business with the given id to favourites. Without a network it shows a dialog whose
     * action opens system settings. Otherwise it starts the application's API timer, shows a
     * loading dialog and posts the request, and both reply paths stop the timer and close the
     * dialog.
     */
    private void jump(final String id) {
        if (!InternetChecking.isNetworkAvailable(this)){
            DialogValidation.noInternetDialog(BusinessActivity.this,new MyAction(){
                @Override
                public void onSuccess(){
                    super.onSuccess();
                    // API levels above 13 open the general settings screen; older ones open the
                    // wireless settings.
                    if(Build.VERSION.SDK_INT>13){
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }else{
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }
            });
        }else{
            // If this timer's action runs, it shows the connection error and closes the loading
            // dialog shown below.
            getData.startAPICountDownTimer(new MyAction(){
                @Override
                public void onSuccess(){
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(BusinessActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
            DialogValidation.loadingShow(this);

            Service.addFavFeed(id, new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    // On success the deck card with the sent id is dropped, if it is in the deck.
                    if (data.code == 0) {

                        if (mResult!=null&&mResult.size()!=0) {
                            for (int k = 0; k < mResult.size(); k++) {
                                // Ids are compared as strings, so a card whose id prints as 42
                                // matches id "42". Only the first match is removed, and no card is
                                // removed if the id came from history and is not in the deck.
                                if (String.valueOf(mResult.get(k).id).equals(id)) {
                                    mResult.remove(k);
                                    break;
                                }
                            }
                            mBusinessCardAdapter.notifyDataSetChanged();
                        }
                        if (mResult.size()==0) {
                            ivBusinessNon.setVisibility(View.VISIBLE);
                            mTvHint.setVisibility(View.VISIBLE);
                        }
                        DialogValidation.showOneButtonDialog(BusinessActivity.this, R.string.keeped_business);
                    }else if(data.code==1007){
                        DialogValidation.showOneButtonDialog(BusinessActivity.this,R.string.error_1007_business_has_been_added);
                    }else {
                        DialogValidation.showOneButtonDialog(BusinessActivity.this, R.string.unable_to_connect);
                    }
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable errString) {
                    System.out.println("data error= "+errString);
                    getData.stopAPICountDownTimer();
                    DialogValidation.showOneButtonDialog(BusinessActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }

            });
        }
    }

    /**
     * popview
     */
    public void initmPopupWindowView() {

        // draw popview interface
        View customView = getLayoutInflater().inflate(R.layout.popview_item, null, false);
        // create popupwindow
        popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The popup is focusable and fills the screen, and touches outside it are allowed to close
        // it.
        popupwindow.setOutsideTouchable(true);
        popupwindow.setBackgroundDrawable(new BitmapDrawable());
        // dismiss the popup on touch
        customView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the popup content closes it and drops the reference. Returning
                // false lets the touch go on to the list, so a row tap still reaches the item
                // listener.
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                }
                return false;
            }
        });
        //fill data in popcontent
        ListView mListview = (ListView) customView.findViewById(R.id.listView_select);
        View view = LayoutInflater.from(this).inflate(R.layout.firstitemview, null);
        // History rows are those owned by the user id stored under PREF_USER_ID in SaveData.
        final List<RadarBuinessSQL> al1 = RadarBuinessSQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));

        popAdapter = new BusinessPopAdapter(this, al1);
        // The header is added before setAdapter and takes list position 0.
        mListview.addHeaderView(view);
        mListview.setAdapter(popAdapter);
        popAdapter.notifyDataSetChanged();
        //mListview listener
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Because of the header, rows are shifted by one: tapping position 3 uses
                // al1.get(2), and tapping the header does nothing.
                if (position != 0) {
                    mDisplayName = al1.get(position-1).name;
                   jump(String.valueOf(al1.get(position-1).feedId));
                }
            }
        });

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.menu = menu;

        // The menu item uses this custom view as its action view, so taps on the history icon are
        // handled by the listener set below.
        View socialFeedView = getLayoutInflater().inflate(R.layout.menu_suggested_pages_layout, null);
        final ImageView socialFeedBtn = (ImageView) socialFeedView.findViewById(R.id.suggestpage_btn);
        socialFeedBtn.setImageResource(R.mipmap.radar_history_icon);
        socialFeedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening history clears isleft, so a card removed afterwards is not saved until
                // the next scroll or right-button press.
                isleft =false;
                final List<RadarBuinessSQL> al1 = RadarBuinessSQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
	            if (al1.size()==0) {
		            Toast toast = Toast.makeText(BusinessActivity.this, R.string.non_history, Toast.LENGTH_LONG);
		            toast.setGravity(Gravity.CENTER, 0, 0);
		            toast.show();
	            }else if (al1.size()!=0) {
                    initmPopupWindowView();
                    // A new popup is built for each tap and shown below the icon, offset 5 pixels
                    // down.
                    popupwindow.showAsDropDown(v, 0, 5);
                }

            }
        });
        MenuItem item = menu.add(0, 0, 0, "more").setIcon(R.mipmap.menu_radar);
        item.setActionView(socialFeedView);
        // The item appears in the action bar only when there is room; returning true lets the menu
        // be displayed.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button closes the activity, and the item is still passed to super
                // afterwards.
                finish();

                break;
        }

        return super.onOptionsItemSelected(item);
    }


}
