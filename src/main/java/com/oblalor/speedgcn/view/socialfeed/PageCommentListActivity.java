/*
 * Shows the comment thread of one feed post, identified by the "commentId" extra, and lets the
 * user like or unlike that post, post comments and delete comments by long press. Comments come
 * from Service.listComment into listData, which SocialFeedCommentListAdapter renders. loadAgain
 * replaces the list with the first page, and loadMore appends the next page when scrolling reaches
 * the footer row. The pagination, loadingMore and loadGeneration fields, shared by these
 * callbacks, decide whether a scroll starts a fetch and whether a late page result is dropped. For
 * the GOLDENBELL page type, the text box is replaced by a picker of server-supplied default
 * comments, cached in SaveData. Each change is announced by broadcast with the caller's
 * "position", and the first remaining comment is copied into MyApplication.socialFeedComment.
 */
package com.oblalor.speedgcn.view.socialfeed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.emo.EmoticonEngine;
import com.oblalor.speedgcn.model.json.JDefaultReviewsCover;
import com.oblalor.speedgcn.model.json.JSocialFeedComment;
import com.oblalor.speedgcn.model.json.JSocialFeedCommentCovers;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.view.post.PostEmoticonDialog;
import com.oblalor.speedgcn.view.socialfeed.comment.LikedFeedUserListActivity;
import com.oblalor.speedgcn.view.socialfeed.comment.adapter.SocialFeedCommentListAdapter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads everything it needs from the launching intent's extras, so it must be started with at
 * least "commentId" for list, like and comment calls to target a post.
 */
public class PageCommentListActivity extends Activity {
	
	Context context;
	ListView list;
	View footerView;
	EditText mCommentMessage;
	SocialFeedCommentListAdapter adapter;
	/**
	 * Backing list handed to the adapter by reference, so every add, remove or clear here must be
	 * followed by notifyDataSetChanged.
	 */
	List<JSocialFeedComment> listData = new ArrayList<JSocialFeedComment>();
	ProgressDialog pd;
	/**
	 * Starts true so the scroll listener cannot fetch a page before the first loadAgain result has
	 * set pagination; it is also left true once the last page is reached.
	 */
	boolean loadingMore = true;
	/**
	 * pagination is the server's cursor for the next page, and null means the last page is already
	 * loaded; groupId feeds the default-comment request and pageId selects page comments.
	 */
	String pagination, groupId,pageId;
	/**
	 * Incremented on each successful loadAgain; loadMore captures it so that a page answer
	 * arriving after a reload is discarded instead of appended to the new list.
	 */
	int loadGeneration;
	/**
	 * Id of the post being shown, passed as the post id to the like, list and comment calls and
	 * compared with the "feedId" of incoming broadcasts.
	 */
	String commentId;
	boolean deleteFunction;
	NotificationManager mNotificationManager;
	ImageView mPost,emoticon,mBlankIcon;
	ProgressDialog progressDialog;
	RelativeLayout loadingLayout,mGBCommentBtn;
	Button mTryAgain;
	ProgressBar mProgressBar;
	LinearLayout mTryAgainLayout,mLikeIconFunction;
	TextView mLikeCount;
	ImageView mLikeIcon;
	/**
	 * myPosition is the post's position in the caller's list, sent back in every broadcast;
	 * likeCount and isLiked start from the intent and are updated optimistically on each tap.
	 */
	int myPosition,likeCount;
	boolean isLiked;
	EmoticonEngine emoEngine;
	MyApplication getData;
	/**
	 * The default is overwritten by getStringExtra in onCreate, which returns null when the extra
	 * is absent, hence the null check before comparing.
	 */
	String pageType="";
	/**
	 * Texts shown in the default-comment picker, refilled from the cached JSON or from the server
	 * response before each dialog is built.
	 */
	ArrayList<String> commentList = new ArrayList<String>();
    SaveData saveData;
    /**
     * True when SaveData holds a default-comment list; when true, goldenBellGetDefaultCommentList
     * refreshes without a loading dialog, countdown timer or error dialogs.
     */
    boolean isCachedData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_page_comment_list);
		
		getWindow().setBackgroundDrawableResource(R.color.transparent);

		pd=new ProgressDialog(this);
		pd.setMessage(getString(R.string.loading));
		context=this;
		getData = (MyApplication)getApplicationContext();
        saveData = new SaveData(this);
        // The list is a fresh field here, so the clear only matters if onCreate runs again on the
        // same instance.
        commentList.clear();

		list= (ListView) findViewById(R.id.listView);
		emoticon= (ImageView) findViewById(R.id.emoticon);
		mCommentMessage= (EditText) findViewById(R.id.commentMessage);
		mPost= (ImageView) findViewById(R.id.commentPost);
		loadingLayout = (RelativeLayout)findViewById(R.id.loadingLayout);
		mTryAgain = (Button) findViewById(R.id.tryAgain);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
		mBlankIcon = (ImageView) findViewById(R.id.blankIcon);
		mLikeIconFunction = (LinearLayout) findViewById(R.id.likeIconFunction);
		mLikeIcon = (ImageView) findViewById(R.id.likeIcon);
		mLikeCount= (TextView)findViewById(R.id.likeCount);
        mGBCommentBtn = (RelativeLayout) findViewById(R.id.gb_comment_btn);
		
		// emoInit runs before the receiver can deliver ACTION_SEND_EMOTICON, which uses the engine
		// to insert icons.
		emoEngine=new EmoticonEngine(context);
	    emoEngine.emoInit();
		
		// Missing extras come back as null, 0 or false, so an absent likeCount hides the like bar
		// and an absent pageId makes postComment use the plain comment call.
		Intent i=getIntent();
		groupId=i.getStringExtra("EXTRA_GROUP_ID");
		commentId=i.getStringExtra("commentId");
		myPosition=i.getIntExtra("position", 0);		
		deleteFunction=i.getBooleanExtra("deleteFunction", false);
		likeCount=i.getIntExtra("likeCount",0);
		isLiked=i.getBooleanExtra("isLiked", false);
        pageId=i.getStringExtra("EXTRA_PAGE_ID");
        pageType=i.getStringExtra("pageType");


		// GOLDENBELL posts take no free text: the text box is hidden and a button opens a list of
		// default comments instead.
		if(pageType!=null&&pageType.equals("GOLDENBELL")) {
            mCommentMessage.setVisibility(View.GONE);
            mGBCommentBtn.setVisibility(View.VISIBLE);
            mGBCommentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The string "null" marks an empty cache. With a cached list, the picker opens
                    // at once from it, and the refresh below still runs quietly in the background.
                    if (!SaveData.getStringData("PREF_SERVER_JSON_COMMENT_LIST").equals("null")) {
                        try {
                            commentList.clear();
                            String json = SaveData.getStringData("PREF_SERVER_JSON_COMMENT_LIST");
                            JSONObject jsnobject = new JSONObject(json);
                            // Expects the shape written by Gson from JDefaultReviewsCover: a
                            // "jDefaultReviews" array whose objects carry a "comment" string.
                            JSONArray jsonArray = jsnobject.getJSONArray("jDefaultReviews");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject explrObject = jsonArray.getJSONObject(i);
                                commentList.add(explrObject.getString("comment"));
                            }

                            commentListDialogBox();

                        } catch (Exception e) {
                            e.printStackTrace();
                            // On a parse failure the cache is reset to "null", so the refresh that
                            // follows treats it as uncached and shows its loading and timeout
                            // dialogs.
                            saveData.saveStringData("PREF_SERVER_JSON_COMMENT_LIST", "null");


                        }
                    }

                    // Runs whether or not the cache was used; if the picker from the cache is
                    // still showing, the refreshed list does not open a second one.
                    goldenBellGetDefaultCommentList();
                }
            });
        }else{
            mCommentMessage.setVisibility(View.VISIBLE);
            mGBCommentBtn.setVisibility(View.GONE);
        }

		// The like bar and its handlers exist only when the intent supplied a non-zero count; with
		// 0 no like toggle is offered on this screen.
		if(likeCount!=0){
			mLikeIconFunction.setVisibility(View.VISIBLE);
			// For example, likeCount 3 fills the total_like_without_comment format with 3, while
			// taps later switch to the like_count format.
			mLikeCount.setText(context.getString(R.string.total_like_without_comment,likeCount));
			if(isLiked){
				mLikeIcon.setImageResource(R.mipmap.ic_action_love);
			}else{
				mLikeIcon.setImageResource(R.mipmap.ic_action_unlove);
			}
			mLikeIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Updates the count and icon before the server answers; the guard keeps the
					// count from going below 0, so 0 stays 0 when unliking.
					if(isLiked){
						if(likeCount!=0){
							likeCount-=1;
						}
						mLikeCount.setText(getString(R.string.like_count,String.valueOf(likeCount)));
						isLiked=false;
						mLikeIcon.setImageResource(R.mipmap.ic_action_unlove);
						
						// onFailure only shows a toast, leaving the optimistic count and icon as
						// already set; success broadcasts the values held when the answer arrives.
						Service.undoLikePost(commentId, new DataHandler<Transporter>(Transporter.class) {
							
							@Override
							public void onSuccess(Transporter data) {
								// A non-zero code sends no broadcast and shows no message.
								if(data.code==0){
 									Intent i=new Intent();
									i.putExtra("position", myPosition);
									i.setAction("ACTION_NEW_FEED_LIKE_COUNT_UPDATE");
									i.putExtra("likeCount",likeCount);
									i.putExtra("isLiked", isLiked);									
									context.sendBroadcast(i);
								} 
							}
							
							@Override
							public void onFailure(Throwable error) {
								Toast.makeText(context,context.getString( R.string.server_error), Toast.LENGTH_SHORT).show();
							}
						});
						
					}else{
						// Liking adds one, so 3 becomes 4 on screen before the request is sent.
						likeCount+=1;
						mLikeCount.setText(getString(R.string.like_count,String.valueOf(likeCount)));
						
						mLikeIcon.setImageResource(R.mipmap.ic_action_love);
						isLiked=true;
						
						Service.likePost(commentId, new DataHandler<Transporter>(Transporter.class) {
							
							@Override
							public void onSuccess(Transporter data) {
								if(data.code==0){
									Intent i=new Intent();
									i.putExtra("position", myPosition);
									i.setAction("ACTION_NEW_FEED_LIKE_COUNT_UPDATE");
									i.putExtra("likeCount",likeCount);
									i.putExtra("isLiked", isLiked);									
									context.sendBroadcast(i);
								} 
							}
							
							@Override
							public void onFailure(Throwable error) {
								Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
			
			// Tapping the count opens the list of users who liked this post, keyed by the same
			// post id.
			mLikeCount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i=new Intent(context, LikedFeedUserListActivity.class);
					i.putExtra("feedId", commentId);
					context.startActivity(i);
				}
			});
		}else{
			mLikeIconFunction.setVisibility(View.GONE);
		}
		
		// The footer is attached before loadAgain sets the adapter; older ListView versions accept
		// addFooterView only before setAdapter.
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    footerView=inflater.inflate(R.layout.listfooter,null ,false);
	    list.addFooterView(footerView);

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Positions at or beyond listData.size() belong to the footer row, so long presses
                // there do nothing.
                if (position >= listData.size()) {
                    return false;
                }
                // A comment with an author can be deleted only by that author, matched by
                // PREF_USER_ID; a comment without an author is treated as a page comment and needs
                // the page rule below.
                if (listData.get(position).author != null) {
                    if(SaveData.getStringData("PREF_USER_ID").equals(listData.get(position).author.userID.toString())){

                        // The dialog is not cancelable, so it closes only through Yes or Cancel.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(getString(R.string.confirm_delete_comment))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The progress dialog stays up until either callback
                                        // dismisses it.
                                        pd.show();
                                        // Asks the server to hide the comment by its id; the local
                                        // row is removed only after a success code.
                                        Service.hiddenComment(listData.get(position).id.toString(), new DataHandler<Transporter>(Transporter.class) {

                                            @Override
                                            public void onSuccess(Transporter data) {
                                                pd.dismiss();
                                                if (data.code == 0) {
                                                    listData.remove(position);
                                                    if (listData.size() == 0) {
                                                        mBlankIcon.setVisibility(View.VISIBLE);
                                                    } else {
                                                        mBlankIcon.setVisibility(View.GONE);
                                                    }
                                                    Intent i = new Intent();
                                                    // Reports the removal for the caller's row and
                                                    // mirrors the new first comment, or null when none
                                                    // remain, into the shared application object.
                                                    i.setAction("ACTION_NEW_FEED_LIST_COMMENT_REMOVE_COUNT");
                                                    i.putExtra("position", myPosition);
                                                    if (listData == null || listData.size() == 0) {
                                                        getData.socialFeedComment = null;
                                                    } else {
                                                        getData.socialFeedComment = listData.get(0);
                                                    }
                                                    sendBroadcast(i);
                                                    adapter.notifyDataSetChanged();
                                                    pd.dismiss();
                                                }
                                            }

                                            @Override
                                            public void onFailure(Throwable error) {
                                                Toast.makeText(context, context.getString( R.string.server_error), Toast.LENGTH_SHORT).show();
                                                pd.dismiss();
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();

                    }
                } else {
                    // A page comment is deletable only when it belongs to the page this screen was
                    // opened for and the current user is that page's user.
                    if(pageId != null && pageId.equals(listData.get(position).page.id.toString())){
                        if(SaveData.getStringData("PREF_USER_ID").equals(listData.get(position).page.users.userID)){
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(getString(R.string.confirm_delete_comment))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            pd.show();
                                            // Same success handling as the author branch above:
                                            // remove the row, update the blank icon, broadcast the
                                            // removal and mirror the first comment.
                                            Service.hiddenComment(listData.get(position).id.toString(), new DataHandler<Transporter>(Transporter.class) {

                                                @Override
                                                public void onSuccess(Transporter data) {
                                                    pd.dismiss();
                                                    if (data.code == 0) {
                                                        listData.remove(position);
                                                        if (listData.size() == 0) {
                                                            mBlankIcon.setVisibility(View.VISIBLE);
                                                        } else {
                                                            mBlankIcon.setVisibility(View.GONE);
                                                        }
                                                        Intent i = new Intent();
                                                        i.setAction("ACTION_NEW_FEED_LIST_COMMENT_REMOVE_COUNT");
                                                        i.putExtra("position", myPosition);
                                                        if (listData == null || listData.size() == 0) {
                                                            getData.socialFeedComment = null;
                                                        } else {
                                                            getData.socialFeedComment = listData.get(0);
                                                        }
                                                        sendBroadcast(i);
                                                        adapter.notifyDataSetChanged();
                                                        pd.dismiss();
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Throwable error) {
                                                    Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                                    pd.dismiss();
                                                }
                                            });
                                        }
                                    })
                                    .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                }
                // Returns false in every case, including after showing a dialog.
                return false;
            }
        });

		// First load happens after the footer is attached and before the scroll listener exists;
		// only its success can clear loadingMore.
		loadAgain();
		emoticon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent callEmoticon = new Intent(PageCommentListActivity.this, PostEmoticonDialog.class);
                startActivity(callEmoticon);
            }
        });

		
		mPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Only an empty string is rejected, so text made of spaces is still posted.
            	if(!mCommentMessage.getText().toString().equals("")){
            		postComment(mCommentMessage.getText().toString());
            	}
            }
        });
		
		
		mTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
				// Swaps the retry view for the progress bar before reloading, since loadAgain
				// shows retry again only if this attempt also fails.
				mTryAgainLayout.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				loadAgain();
            }
        });
		
		
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@SuppressLint("NewApi") @Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Example: first visible 10 and 5 visible gives 15; with 14 comments plus the
				// footer, totalItemCount is 15, so the bottom is reached and the next page is
				// requested.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				// end of the list reached: fetch the next page if there is one
				if(lastInScreen == totalItemCount && !loadingMore && pagination != null) {
					try {
						// Set before the request so the many onScroll calls fired while it is in
						// flight do not start duplicate fetches.
						loadingMore=true;
						loadMore(pagination);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}	
			}

		});
		
		
	}

    /**
     * Fetches the default comments for groupId, caches the whole response as JSON and opens the
     * picker. Without a cache it needs network and shows a loading dialog guarded by the
     * application's API countdown timer; with a cache it refreshes silently.
     */
    void goldenBellGetDefaultCommentList() {
        if (SaveData.getStringData("PREF_SERVER_JSON_COMMENT_LIST").equals("null")) {
            isCachedData = false;
        } else {
            isCachedData = true;
        }

        // With no cache and no network, only the no-internet dialog is shown and no request is
        // made.
        if (!isCachedData && !InternetChecking.isNetworkAvailable(PageCommentListActivity.this)) {
            getData.noInternetDialog.show();
        } else {
            if (!isCachedData) {
                // The callback given to the countdown timer shows the unable-to-connect dialog and
                // removes the loading dialog.
                getData.startAPICountDownTimer(new MyAction() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        DialogValidation.showOneButtonDialog(PageCommentListActivity.this, R.string.unable_to_connect);
                        DialogValidation.loadingDismiss();
                    }
                });

                DialogValidation.loadingShow(PageCommentListActivity.this);
            }

            Service.goldenBellGetDefaultCommentList(groupId, new DataHandler<JDefaultReviewsCover>(JDefaultReviewsCover.class) {
                @Override
                public void onSuccess(JDefaultReviewsCover data) {
                    if (data.code == 0) {
                        commentList.clear();

                        // Stores the Gson form of the whole response, which is exactly what the
                        // button handler parses back via jDefaultReviews and comment.
                        SaveData.saveStringData("PREF_SERVER_JSON_COMMENT_LIST", new Gson().toJson(data));

                        System.out.println("data.jDefaultReviews.toString() = " + new Gson().toJson(data));
                        for (int i = 0; i < data.jDefaultReviews.size(); i++) {
                            commentList.add(data.jDefaultReviews.get(i).comment);
                        }
                        System.out.println("json 5= " + SaveData.getStringData("PREF_SERVER_JSON_COMMENT_LIST"));

                        // With cached data the picker may already be showing from the button tap,
                        // and then commentListDialogBox leaves it as is.
                        commentListDialogBox();
                    } else {
                        if (!isCachedData) {
                            DialogValidation.showOneButtonDialog(PageCommentListActivity.this, R.string.unable_to_connect);
                        }
                    }
                    // The loading dialog and timer were only started when nothing was cached, so
                    // only then are they stopped.
                    if (!isCachedData) {
                        DialogValidation.loadingDismiss();
                        getData.stopAPICountDownTimer();
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    System.out.println("data error= " + throwable);
                    // Failures during a cached refresh are only printed; the user keeps the cached
                    // list.
                    if (!isCachedData) {
                        getData.stopAPICountDownTimer();
                        DialogValidation.showOneButtonDialog(PageCommentListActivity.this, R.string.unable_to_connect);
                        DialogValidation.loadingDismiss();
                    }
                }
            });
        }
    }

    /**
     * The picker dialog currently or last shown, kept so that a second call does not stack another
     * picker on top.
     */
    AlertDialog alert;

    /**
     * Copies commentList into an array when the dialog is built, so a later refill of commentList
     * does not change which text an index maps to.
     */
    void commentListDialogBox() {
        try {

            // Builds a new picker only when none exists or the previous one is no longer showing.
            if (alert == null || (alert != null && !alert.isShowing())) {
                AlertDialog.Builder ab = new AlertDialog.Builder(PageCommentListActivity.this);
                final String[] mStringArray = new String[commentList.size()];
                for (int i = 0; i < commentList.size(); i++) {
                    mStringArray[i] = commentList.get(i);
                }
                ab.setItems(mStringArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (alert != null) {
                            alert.dismiss();
                        }
                        // The chosen default text is posted as is, with no chance to edit it.
                        postComment(mStringArray[item]);
                    }
                });
                alert = ab.create();
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

	/**
	 * Shows a non-cancelable progress dialog, hides the keyboard and posts the message as a page
	 * comment or a plain comment. On a success code it clears the input, broadcasts an update for
	 * the caller's row and reloads the list from page one.
	 */
	void postComment(String message){
		progressDialog = ProgressDialog.show(context, "", context.getString(R.string.loading));
		progressDialog.setCancelable(false);
		
		// getCurrentFocus returns null when no view has focus; the resulting exception is caught,
		// so the keyboard step is simply skipped.
		try{ 
		    ((InputMethodManager) getSystemService ( INPUT_METHOD_SERVICE ))
		    .hideSoftInputFromWindow ( ((Activity)context).getCurrentFocus ().getWindowToken (),
		            InputMethodManager.HIDE_NOT_ALWAYS);} catch (Exception e){}
		
		// A non-blank pageId sends the comment through the page call; null or whitespace-only uses
		// the plain comment call.
		if(pageId != null && pageId.trim().length()!=0){
			Service.commentPagePost(commentId, message, null,pageId, new DataHandler<JSocialFeedCommentCovers>(JSocialFeedCommentCovers.class) {

				@Override
				public void onSuccess(JSocialFeedCommentCovers data) {
					if (data.code == 0) {
						// Reloads so the list restarts from page one with the new comment included.
						mCommentMessage.setText("");
						Intent i = new Intent();
						i.setAction("ACTION_NEW_FEED_LIST_UPDATE");
						i.putExtra("position", myPosition);
						context.sendBroadcast(i);
						loadAgain();
					}
					// The progress dialog is dismissed whether or not the code was 0; only a
					// non-zero code leaves the text in the box.
					progressDialog.dismiss();
				}

				@Override
				public void onFailure(Throwable error) {
					progressDialog.dismiss();
					Toast.makeText(context, R.string.reconnect_msg, Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			// Same flow as the page branch, but the response is a plain Transporter.
			Service.commentPost(commentId, message, null, new DataHandler<Transporter>(Transporter.class) {
				
				@Override
				public void onSuccess(Transporter data) {
					if(data.code==0){
						mCommentMessage.setText("");
						Intent i=new Intent();
						i.setAction("ACTION_NEW_FEED_LIST_UPDATE");
						i.putExtra("position", myPosition);
						context.sendBroadcast(i);
						loadAgain();
					}
					progressDialog.dismiss();
				}
				
				@Override
				public void onFailure(Throwable error) {
					progressDialog.dismiss();
					Toast.makeText(context, R.string.reconnect_msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * The cursor's first character is dropped and spaces become %20; for example "Xp=2&q=a b" is
	 * sent as "p=2&q=a%20b". An empty cursor would make substring throw.
	 */
	void loadMore(String pagination) throws UnsupportedEncodingException{
        String temp=pagination.substring(1);
        temp = temp.replaceAll(" ", "%20");
		System.out.println("load more = "+temp);
		// Snapshot of the generation at request time, compared in both callbacks.
		final int generation = loadGeneration;
		Service.listComment(temp, new DataHandler<JSocialFeedCommentCovers>(JSocialFeedCommentCovers.class) {
			
			@Override
			public void onSuccess(JSocialFeedCommentCovers data) {
				// A reload finished while this page was in flight, so the result is dropped and
				// loadingMore is left as loadAgain set it.
				if (generation != loadGeneration) return;
				loadingMore=false;
				if(data.code==0){
					// Writes the field, not the parameter of the same name, so the next scroll
					// uses the new cursor.
					PageCommentListActivity.this.pagination = data.pagination;
					listData.addAll(data.data);	
		    		adapter.notifyDataSetChanged();
					// A null cursor means this was the last page: loadingMore stays true so
					// scrolling stops fetching, and the footer row is removed.
					if(PageCommentListActivity.this.pagination==null){
						try{
							loadingMore=true;
							list.removeFooterView(footerView);
							adapter.notifyDataSetChanged();
						}catch(Exception e){
							e.printStackTrace();
						} 
					}else{
						loadingMore=false;
					} 
				} 
			}
			
			@Override
			public void onFailure(Throwable error) {
				// Re-enables fetching only for the current generation, so reaching the bottom
				// again retries the same cursor.
				if (generation == loadGeneration) loadingMore=false;
			}
		});
	}
	
	/**
	 * Loads the first page for the post and replaces listData entirely. It also broadcasts the
	 * comment count, invalidates pending loadMore calls, restores the footer and decides whether
	 * more pages can be fetched.
	 */
	void loadAgain(){
		Service.listComment(commentId ,null,null,new DataHandler<JSocialFeedCommentCovers>(JSocialFeedCommentCovers.class) {
			
			@Override
			public void onSuccess(JSocialFeedCommentCovers data) {
				if(data.code==0){

					// The server's comment count is broadcast with the post id on every successful
					// load, including reloads after posting.
					Intent i = new Intent();
		    		i.setAction("ACTION_NEW_FEED_LIST_COMMENT_COUNT_UPDATE");
		    		i.putExtra("feedId", commentId);
		    		i.putExtra("commentCount", data.commentCount);
		    		sendBroadcast(i);
		    		// Any loadMore started before this point now sees a different generation and
		    		// drops its result.
		    		loadGeneration++;
		    		
					pagination = data.pagination;
					// A previous last page may have removed the footer; it is added back because
					// this first page may have more pages after it.
					if(list.getFooterViewsCount()==0){
						list.addFooterView(footerView);
					}
					System.out.println("data = "+data.data.size());
			    	listData.clear();
		    		listData.addAll(data.data);
		    		if(listData.size()==0){
		    			mBlankIcon.setVisibility(View.VISIBLE);
		    		}else{
		    			mBlankIcon.setVisibility(View.GONE);
		    		}

					// The adapter is created on the first successful load and then reused, with
					// the same listData instance.
					if(adapter==null){
						adapter=new SocialFeedCommentListAdapter((Activity) context,listData,deleteFunction){
                            @Override
                            public void select(int position) {
                            }

                            // Removals made through the adapter do the same bookkeeping as
                            // long-press deletion: blank icon, removal broadcast and mirrored
                            // first comment.
                            @Override
                            public void remove(int position) {
                                listData.remove(position);
                                if(listData.size()==0){
                                    mBlankIcon.setVisibility(View.VISIBLE);
                                }else{
                                    mBlankIcon.setVisibility(View.GONE);
                                }
                                Intent i=new Intent();
                                i.setAction("ACTION_NEW_FEED_LIST_COMMENT_REMOVE_COUNT");
                                i.putExtra("position", myPosition);
                                if(listData==null || listData.size()==0){
                                    getData.socialFeedComment=null;
                                }else{
                                    getData.socialFeedComment=listData.get(0);
                                }
                                sendBroadcast(i);
                                adapter.notifyDataSetChanged();
                            }

                        };
						list.setAdapter(adapter);
					} else {
                        // This activity's receiver also listens for this action, but this intent
                        // carries no "feedId", so the receiver ignores it and no reload loop
                        // results.
                        Intent commentUpdateIntent=new Intent();
                        commentUpdateIntent.setAction("ACTION_NEW_FEED_LIST_COMMENT_UPDATE");
                        commentUpdateIntent.putExtra("position", myPosition);
                        context.sendBroadcast(commentUpdateIntent);
                        adapter.notifyDataSetChanged();
                    }
					// Keeps the shared first-comment copy in step with the reloaded list, or null
					// when it is empty.
					if(listData==null || listData.size()==0){
						getData.socialFeedComment=null;
					}else{
						getData.socialFeedComment=listData.get(0);
					}

					// The loading layout is hidden only on success; failures keep it and show the
					// retry view inside it.
					loadingLayout.setVisibility(View.GONE);
					if(pagination!=null){
						loadingMore=false;
					}else{
						// No cursor means everything fits on one page, so fetching stays off and
						// the footer is removed.
						loadingMore=true;
						list.removeFooterView(footerView);
					} 
				} else {
					// A non-zero code is handled like a network failure: retry button shown,
					// spinner hidden.
					mTryAgainLayout.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				mTryAgainLayout.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Registers for emoticon inserts and comment-update broadcasts; the flag keeps repeated
	 * resumes from registering the same receiver twice.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_SEND_EMOTICON");
        filter.addAction("ACTION_NEW_FEED_LIST_COMMENT_UPDATE");
		if (!receiverRegistered) {
			registerReceiver(broadcastReceiver, filter);
			receiverRegistered = true;
		}
	}
	/**
	 * The receiver stays registered across pauses and is released only here; the exception from
	 * unregistering a receiver that was never registered is ignored.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{unregisterReceiver(broadcastReceiver);}catch(Exception e){}
	}
	
	
	/**
	 * Set once the receiver is registered and never cleared, because unregistering happens only
	 * when the activity is destroyed.
	 */
	private boolean receiverRegistered;
	/**
	 * Handles broadcasts for both actions registered in onResume.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context arg0, Intent intent) {
           // ACTION_SEND_EMOTICON inserts the "icon" extra into the comment box through the
           // emoticon engine.
           if (intent.getAction().equals("ACTION_SEND_EMOTICON")){

                emoEngine.setEmoInPostEditText(mCommentMessage, intent.getStringExtra("icon"));

           }else if(intent.getAction().equals("ACTION_NEW_FEED_LIST_COMMENT_UPDATE")){
        	   // Reacts only when the broadcast names this screen's post; any other feedId, or
        	   // none, is ignored.
        	   String objId=intent.getStringExtra("feedId");
        	   intent.getStringExtra("status");
        	   intent.getStringExtra("username");
        	   	
	        	if(objId!=null){
		           	 if(commentId.equals(objId)){
		           		
	           			// Cancels every notification held by the shared notification manager and
	           			// drops it before reloading the thread.
	           			if(getData.gcmNotification!=null){
		                	getData.gcmNotification.cancelAll();
		                	getData.gcmNotification=null;
		                }
		           		
			           	loadAgain();
		           	 } 
	        	}
        	   
        	   
           } 
       } 
    }; 
}
