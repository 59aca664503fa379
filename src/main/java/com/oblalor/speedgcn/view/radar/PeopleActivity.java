/*
 * Shows nearby users as a stack of swipeable cards, lets the user open a user's name card or drop
 * the top card, and offers a stored history of dropped users. onCreate binds the views, requests
 * one page of nearby users, installs the card and button listeners, then shows a progress
 * indicator that every outcome of the request dismisses. The list mResult is shared by the card
 * adapter, the fling listener and the buttons. When isleft is set, removing the top card records
 * that user in RadarPeopleSQL and drops it from mResult. A toolbar action view opens a popup over
 * that history, and each history row also opens a name card.
 */
package com.oblalor.speedgcn.view.radar;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.RadarPeopleSQL;
import com.oblalor.speedgcn.model.json.JUser;
import com.oblalor.speedgcn.model.json.JUserCover;
import com.oblalor.speedgcn.util.ShowProgressUtil;
import com.oblalor.speedgcn.view.profile.UserNameCardActivity;
import com.oblalor.speedgcn.view.radar.flingswipe.SwipeFlingAdapterView;
import com.oblalor.speedgcn.view.radar.swipecards.PeopleCardAdapter;
import com.oblalor.speedgcn.view.radar.swipecards.PeoplePopAdapter;

import java.util.List;

public class PeopleActivity extends MyActivity implements View.OnClickListener
{

	private OnClickJumpListener clickJumpListener;

	@Bind(R.id.right)
	TextView right;

	@Bind(R.id.left)
	TextView left;

	@Bind(R.id.people_frame)
	SwipeFlingAdapterView frame;

	@Bind(R.id.iv_people_non)
	ImageView ivPeopleNon;

	@Bind(R.id.tv_hint)
	TextView mTvHint;

	private PeopleCardAdapter mPeopleCardAdapter;
	private List<JUser> mResult;
	private ShowProgressUtil mShowProgressUtil;
	private int i = 1;
	private String mDisplayName;
	private String mUserID;
	private String mLoginID;
	/**
	 * Position of the last clicked card, used by the left button. It stays 0, the top card, until
	 * a card is clicked.
	 */
	private int mInt;
	/**
	 * Set to true by any drag of the top card and by the right button, and set to false by the
	 * history button. It decides whether a removed card is saved to history.
	 */
	private boolean isleft;
	private String mDate;
	private View mInflate;
    /**
     * The pop window.
     */
    private PopupWindow popupwindow;
	boolean isEmpty = false;
	Menu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		this.setTheme(R.style.Theme_Example_No_ActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radar_people);
        ButterKnife.bind(this);
        setToolBarsName(R.string.radar_title);

		// Requests page 1 with up to 30 users.
		searchNearBy(1,30);

		initData();
		initListener();
		mShowProgressUtil = new ShowProgressUtil(this);
		// Shown after the request is started. Each branch of the request callback dismisses it.
		mShowProgressUtil.showProgress(R.string.loading);
	}

	private void searchNearBy(int page,int length)
	{
		Service.searchNearBy(page,length,new DataHandler<JUserCover>(JUserCover.class) {
			@Override
			public void onSuccess(JUserCover data)
			{
				// Only code 0 updates the cards. Other codes show the empty image and hint. Both
				// dismiss the progress.
				if(data.code == 0 ) {
					mResult = data.results;
							System.out.println("data.result*******" + data.results);
					System.out.println("data.code************* " + data.code);
					// Code 0 with a null or empty result shows the empty image and hint, and no
					// adapter is created.
					if(mResult==null||mResult.size()==0){
						ivPeopleNon.setVisibility(View.VISIBLE);
						mTvHint.setVisibility(View.VISIBLE);
					}else{
					// The adapter gets the same list object that the fling listener later shrinks.
					mPeopleCardAdapter = new PeopleCardAdapter(PeopleActivity.this,mResult);
					frame.setAdapter(mPeopleCardAdapter);

					mPeopleCardAdapter.notifyDataSetChanged();
					ivPeopleNon.setVisibility(View.GONE);
					mTvHint.setVisibility(View.GONE);
					}
					mShowProgressUtil.dismissProgress();
				} else {
					ivPeopleNon.setVisibility(View.VISIBLE);
					mTvHint.setVisibility(View.VISIBLE);
					mShowProgressUtil.dismissProgress();
				}
			}

			@Override
			public void onFailure(Throwable t)
			{
				// A failed request shows the same empty state as an empty result.
				System.out.println("Fail login = " + t);
				ivPeopleNon.setVisibility(View.VISIBLE);
				mTvHint.setVisibility(View.VISIBLE);
				mShowProgressUtil.dismissProgress();
			}
		});
	}

	private void initData()
	{
		frame.setFlingListener(new SwipeFlingAdapterView.onFlingListener()
		{
			@Override
			public void removeFirstObjectInAdapter()
			{
				// Only when isleft is set is the top user saved and removed. Otherwise the list is
				// left as it is and only the adapter is notified.
				if(isleft){
					// Element 0 is saved before it is removed. For example, with 3 users the first
					// is recorded and the list drops to 2. When it reaches 0, the empty state
					// appears.
					RadarPeopleSQL.insertOrUpdate(PeopleActivity.this,mResult.get(0));
				if(mResult!=null&&mResult.size()!=0){
					mResult.remove(0);
				}

				if(mResult.size()==0){
					ivPeopleNon.setVisibility(View.VISIBLE);
					mTvHint.setVisibility(View.VISIBLE);
				}
				}else if(!isleft){

				}

				mPeopleCardAdapter.notifyDataSetChanged();
			}

			@Override
			public void onLeftCardExit(Object dataObject)
			{
			}

			@Override
			public void onRightCardExit(Object dataObject)
			{
			}

			@Override
			public void onAdapterAboutToEmpty(int itemsInAdapter)
			{


				if(isEmpty){
					ivPeopleNon.setVisibility(View.VISIBLE);
					mTvHint.setVisibility(View.VISIBLE);
					isEmpty = true;
					System.out.println(" mAddResults==null _isEmpty**" + isEmpty);
					mShowProgressUtil.dismissProgress();
				}
			}

			@Override
			public void onScroll(float scrollProgressPercent)
			{
				// Any scroll, in either direction, marks the next removal for saving.
				isleft = true;

			}
		});

		frame.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClicked(int itemPosition, Object dataObject)
			{
				// Stores the position so the left button later opens the same user.
				mInt = itemPosition;
				// The clicked position indexes mResult directly.
				mDisplayName = mResult.get(itemPosition).displayName;
				mUserID = mResult.get(itemPosition).userID;

				jump();

			}
		});
	}

	private void initListener()
	{
		left.setOnClickListener(this);
		right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

			case R.id.left:
				// With no cards, a centred toast is shown instead of a name card.
				if (mResult == null || mResult.size() == 0) {
					Toast toast = Toast.makeText(this,R.string.non_card,Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER,0,0);
					toast.show();
				} else {
					frame.setFocusable(true);
					// Uses mInt, the last clicked position, or 0 if no card has been clicked.
					mDisplayName = mResult.get(mInt).displayName;
					mUserID = mResult.get(mInt).userID;
					jump();
				}

				break;

			case R.id.right:
				// Set before left() so that the removal this triggers saves the top user to
				// history.
				isleft = true;
				if (mResult != null && mResult.size() != 0) {
					left();
				}
				System.out.println("没兴趣被点击了******");
				break;

			case R.id.bt_back:
				finish();
				break;
		}
	}

	static void makeToast(Context ctx, String s)
	{
		Toast.makeText(ctx, s, Toast.LENGTH_SHORT).show();
	}

	public void right()
	{

		frame.getTopCardListener().selectRight();
	}

	public void left()
	{

		// Acts on the top card through the view's current top-card listener.
		frame.getTopCardListener().selectLeft();
	}

	//跳转到用户名片
	private void jump()
	{
		// Only the user id is passed, under the key "userId", so callers must set mUserID first.
		Intent intent = new Intent(PeopleActivity.this, UserNameCardActivity.class);
		intent.putExtra("userId", mUserID);
		startActivity(intent);
	}

	public void setOnClickJumpListener(OnClickJumpListener listener)
	{
		this.clickJumpListener = listener;
	}

	private interface OnClickJumpListener
	{
		void clickJump(boolean v);
	}

	private PeoplePopAdapter popAdapter = null;

	/**
	 * Builds a new full-screen, focusable popup on each call. Touching its content dismisses it
	 * and clears the field.
	 */
	public void initmPopupWindowView()
	{
		View customView = getLayoutInflater().inflate(R.layout.popview_item,
				null, false);
		// 创建PopupWindow实例
		popupwindow = new PopupWindow(customView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		popupwindow.setOutsideTouchable(true);
		// 点击其他地方消失
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		customView.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				// Returning false leaves the touch event unconsumed.
				return false;
			}
		});
		ListView mListview = (ListView) customView
				.findViewById(R.id.listView_select);
		View view = LayoutInflater.from(this).inflate(
				R.layout.firstitemview, null);
		// radar people history of the current user
		final List<RadarPeopleSQL> al1 = RadarPeopleSQL
				.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
		popAdapter = new PeoplePopAdapter(this, al1);
		mListview.addHeaderView(view);
		mListview.setAdapter(popAdapter);
		popAdapter.notifyDataSetChanged();
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position 0 is the header view
				if (position != 0) {


					// The header takes position 0, so the history index is position minus one. For
					// example, position 3 reads al1 index 2.
					mDisplayName = al1.get(position - 1).name;
					mUserID = al1.get(position-1).userId;
					jump();
				}
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		this.menu = menu;
		View socialFeedView = getLayoutInflater().inflate(
				R.layout.menu_suggested_pages_layout, null);
		final ImageView socialFeedBtn = (ImageView) socialFeedView
				.findViewById(R.id.suggestpage_btn);
		socialFeedBtn.setImageResource(R.mipmap.radar_history_icon);
		socialFeedBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening history stops card removals from being saved until a new scroll or a
				// right-button press.
				isleft = false;
				final List<RadarPeopleSQL> al1 = RadarPeopleSQL
						.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
				// With no history, a centred toast is shown. Otherwise the popup is built and
				// dropped below the button, 5 pixels lower.
				if (al1.size() == 0) {
					Toast toast = Toast.makeText(PeopleActivity.this,R.string.non_history,Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER,0,0);
					toast.show();
				} else if (al1.size() != 0) {
					initmPopupWindowView();
					popupwindow.showAsDropDown(v, 0,5);
				}



			}
		});


		// Add Custom menu for social feed
		final MenuItem menuItem = menu.add(Menu.NONE, Menu.NONE,
				Menu.NONE, "more")
				.setIcon(R.mipmap.menu_radar);
		// The action view replaces the plain icon, so taps reach socialFeedBtn's listener.
		menuItem.setActionView(socialFeedView);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		// Matches the item added with Menu.NONE, whose id is 0. The popup is built here but is not
		// shown.
		case 0:
			initmPopupWindowView();
			break;
		// Home finishes the activity, and the call still falls through to the superclass.
		case android.R.id.home:
			this.finish();

		}

		return super.onOptionsItemSelected(item);
	}
}
