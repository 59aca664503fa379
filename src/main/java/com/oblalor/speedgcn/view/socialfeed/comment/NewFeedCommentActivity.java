/*
 * Shows the comments of one feed item in a paged list, lets the user post, delete and like, and
 * keeps the calling screen in step through broadcasts. onCreate reads the item id and like state
 * from the launching intent, wires the views and calls loadAgain. loadAgain fetches the first
 * page, builds or refreshes the adapter and stores the pagination link, and scrolling to the
 * footer then calls loadMore with that link. Both loaders share loadingMore and loadGeneration:
 * the flag blocks new page requests while one runs or none remain, and the counter drops page
 * answers that started before a reload. A receiver registered in onResume reloads the list,
 * inserts emoticons or closes the screen.
 */
package com.oblalor.speedgcn.view.socialfeed.comment;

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

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.emo.EmoticonEngine;
import com.oblalor.speedgcn.model.json.JSocialFeedComment;
import com.oblalor.speedgcn.model.json.JSocialFeedCommentCovers;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.view.post.PostEmoticonDialog;
import com.oblalor.speedgcn.view.socialfeed.comment.adapter.SocialFeedCommentListAdapter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields are shared by the listeners set up in onCreate, the two loaders and the receiver, so
 * server callbacks read their values as they are when the answer arrives, not when the request was
 * made.
 */
public class NewFeedCommentActivity extends MyActivity {
    ListView list;
    EditText mCommentMessage;
    ImageView mPost;
    ImageView emoticon;
    /**
     * Id of the feed item whose comments are shown, read from the "commentId" extra and used for
     * listing, posting, liking and matching update broadcasts.
     */
    String commentId;
    Context context;
    EmoticonEngine emoEngine;
    List<JSocialFeedComment> listData = new ArrayList<>();
    SocialFeedCommentListAdapter adapter;
    View footerView;
    /**
     * When true, onScroll starts no page request. It starts true so nothing is paged before the
     * first load, is cleared once a page arrives with a next link, and is set again while a
     * request runs or when pagination is null.
     */
    boolean loadingMore = true;
    /**
     * Link to the next page from the last response; null means no more pages, and onScroll only
     * loads while it is non-null.
     */
    String pagination;
    /**
     * Incremented on each successful first-page load; loadMore captures it so that a page answer
     * started before a reload is ignored.
     */
    int loadGeneration;
    RelativeLayout loadingLayout;
    Button mTryAgain;
    ProgressBar mProgressBar;
    LinearLayout mTryAgainLayout;
    MyApplication getData;
    ProgressDialog progressDialog;
    ImageView mBlankIcon;
    ProgressDialog pd;
    /**
     * Position of the feed item in the calling list, echoed back in the broadcasts so the caller
     * can update that row.
     */
    int myPosition;
    boolean deleteFunction;
    /**
     * Like state is taken from the intent and then changed locally on each tap, before the server
     * answers.
     */
    int likeCount;
    boolean isLiked;
    LinearLayout mLikeIconFunction;
    ImageView mLikeIcon;
    TextView mLikeCount;
    RelativeLayout mGBCommentBtn;

    SaveData saveData;

	NotificationManager mNotificationManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_feed_comment);
        getWindow().setBackgroundDrawableResource(R.color.transparent);

        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loading));

        context = this;
        getData = (MyApplication)getApplicationContext();
        saveData = new SaveData(this);


        list = (ListView)findViewById(R.id.listView);
        emoticon = (ImageView)findViewById(R.id.emoticon);
        mCommentMessage = (EditText)findViewById(R.id.commentMessage);
        mPost = (ImageView)findViewById(R.id.commentPost);
        loadingLayout = (RelativeLayout)findViewById(R.id.loadingLayout);
        mTryAgain = (Button)findViewById(R.id.tryAgain);
        mProgressBar = (ProgressBar)findViewById(R.id.progressBar1);
        mTryAgainLayout = (LinearLayout)findViewById(R.id.tryAgainLayout);
        mBlankIcon = (ImageView)findViewById(R.id.blankIcon);
        mLikeIconFunction = (LinearLayout)findViewById(R.id.likeIconFunction);
        mLikeIcon = (ImageView)findViewById(R.id.likeIcon);
        mLikeCount = (TextView)findViewById(R.id.likeCount);
        mGBCommentBtn = (RelativeLayout)findViewById(R.id.gb_comment_btn);

        mGBCommentBtn.setVisibility(View.GONE);

        emoEngine = new EmoticonEngine(context);
        emoEngine.emoInit();

        Intent intent = getIntent();
        commentId = intent.getStringExtra("commentId");
        myPosition = intent.getIntExtra("position" , 0);
        deleteFunction = intent.getBooleanExtra("deleteFunction" , false);
        likeCount = intent.getIntExtra("likeCount" , 0);
        isLiked = intent.getBooleanExtra("isLiked" , false);


        // The like row is shown and wired only when the intent reported at least one like; with
        // zero likes it stays hidden for the life of this screen.
        if (likeCount != 0){

            mLikeIconFunction.setVisibility(View.VISIBLE);
            mLikeCount.setText(context.getString(R.string.total_like_without_comment,likeCount));
            if(isLiked) {
                mLikeIcon.setImageResource(R.mipmap.ic_action_love);
            }else {
                mLikeIcon.setImageResource(R.mipmap.ic_action_unlove);
            }
            mLikeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap toggles at once: count, icon and flag change before the request,
                    // and the broadcast sent on a code-0 answer carries likeCount and isLiked as
                    // they stand when the answer arrives.
                    if (isLiked) {

                        // Keeps the count from going below zero; a count of 1 becomes 0, while 0
                        // stays 0.
                        if (likeCount != 0){
                            likeCount = likeCount - 1;
                        }


                        mLikeCount.setText(getString(R.string.like_count, String.valueOf(likeCount)));

                        isLiked = false;
                        mLikeIcon.setImageResource(R.mipmap.ic_action_unlove);

                        // commentId is passed as the post id here, so the like applies to the feed
                        // item itself rather than to a single comment.
                        Service.undoLikePost(commentId, new DataHandler<Transporter>(Transporter.class) {
                            @Override
                            public void onSuccess(Transporter data) {

                                if (data.code == 0) {
                                    Intent intent = new Intent();
                                    intent.putExtra("position" , myPosition);
                                    // Lets the feed list refresh the row at myPosition with the
                                    // new count and like flag.
                                    intent.setAction("ACTION_NEW_FEED_LIKE_COUNT_UPDATE");
                                    intent.putExtra("likeCount" , likeCount);
                                    intent.putExtra("isLiked" , isLiked);
                                    context.sendBroadcast(intent);
                                }
                            }

                            @Override
                            public void onFailure(Throwable throwable) {

                                Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT).show();

                            }
                        });


                    } else {
                        likeCount = likeCount + 1;
                        mLikeCount.setText(getString(R.string.like_count, String.valueOf(likeCount)));
                        mLikeIcon.setImageResource(R.mipmap.ic_action_love);
                        isLiked = true;

                        Service.likePost(commentId, new DataHandler<Transporter>(Transporter.class) {
                            @Override
                            public void onSuccess(Transporter data) {

                                if (data.code == 0) {
                                    Intent intent = new Intent();
                                    intent.putExtra("position" , myPosition);
                                    intent.setAction("ACTION_NEW_FEED_LIKE_COUNT_UPDATE");
                                    intent.putExtra("likeCount" , likeCount);
                                    intent.putExtra("isLiked" , isLiked);
                                    context.sendBroadcast(intent);
                                }
                            }

                            @Override
                            public void onFailure(Throwable throwable) {

                                Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                }
            });

            mLikeCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the count opens the list of users who liked this feed item, keyed by
                    // the same id.
                    Intent intent = new Intent(context , LikedFeedUserListActivity.class);
                    intent.putExtra("feedId" , commentId);
                    context.startActivity(intent);
                }
            });

        }else {
            mLikeIconFunction.setVisibility(View.GONE);
        }

        // The footer row is added here, before any adapter is set; it stays at the end of the list
        // while more pages may load and is removed once pagination is null.
        footerView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listfooter, null, false);
        list.addFooterView(footerView);

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The size check skips the footer row, whose position equals listData.size(). Only
                // a comment whose author id string equals the stored PREF_USER_ID can be deleted.
                if (position < listData.size() && SaveData.getStringData("PREF_USER_ID").equals(listData.get(position).author.userID.toString())){
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.confirm_delete_comment))
                            .setCancelable(false)
                            .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    pd.show();
                                    // position is captured from the long click, so the entry
                                    // removed on success is whatever sits at that index when the
                                    // answer arrives.
                                    Service.hiddenComment(listData.get(position).id.toString() , new DataHandler<Transporter>(Transporter.class) {
                                        @Override
                                        public void onSuccess(Transporter data) {

                                            if (data.code == 0) {

                                                listData.remove(position);

                                                // The blank icon is the empty-state marker and is
                                                // shown only when no comment remains.
                                                if (listData.size() == 0){
                                                   mBlankIcon.setVisibility(View.VISIBLE);
                                                }else {
                                                   mBlankIcon.setVisibility(View.GONE);
                                                }

                                                Intent intent = new Intent();
                                                intent.setAction("ACTION_NEW_FEED_LIST_COMMENT_REMOVE_COUNT");
                                                intent.putExtra("position" , myPosition);
                                                // The application-wide socialFeedComment holds the
                                                // first remaining comment, or null when none is
                                                // left, for other screens that show the newest
                                                // comment.
                                                if (listData != null && listData.size() != 0)
                                                    getData.socialFeedComment = listData.get(0); //update to lest newest
                                                else
                                                    getData.socialFeedComment = null;

                                                sendBroadcast(intent);

                                                adapter.notifyDataSetChanged();


                                                pd.dismiss();
                                            } else {
                                                pd.dismiss();
                                                Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable throwable) {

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
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });

        // First load; its result creates the adapter and sets the initial paging state.
        loadAgain();

        emoticon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The chosen emoticon comes back through the ACTION_SEND_EMOTICON broadcast
                // handled by the receiver.
                Intent intent = new Intent(NewFeedCommentActivity.this, PostEmoticonDialog.class);
                startActivity(intent);

            }
        });

        mPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only non-empty text is sent; a message made only of spaces still passes this
                // check.
                if (!mCommentMessage.getText().toString().equals("")) {
                    progressDialog = ProgressDialog.show(context, "", getString(R.string.loading));
                    progressDialog.setCancelable(false);
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    // Hides the keyboard through the window token of the currently focused view.
                    inputManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // The text goes as typed; the third argument is passed as null.
                    Service.commentPost(commentId, mCommentMessage.getText().toString(), null, new DataHandler<Transporter>(Transporter.class) {
                        @Override
                        public void onSuccess(Transporter data) {

                            if (data.code == 0) {
                                // The list is reloaded from the first page so the new
                                // comment shows up at its server position.

                                progressDialog.dismiss();
                                mCommentMessage.setText("");

                                // The feed list is told which row changed, and loadAgain then
                                // refreshes this list and sends the new comment count.
                                Intent intent = new Intent();
                                intent.setAction("ACTION_NEW_FEED_LIST_UPDATE");
                                intent.putExtra("position" , myPosition);
                                context.sendBroadcast(intent);

                                loadAgain();
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(context, R.string.reconnect_msg, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            progressDialog.dismiss();

                            Toast.makeText(context, R.string.reconnect_msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        // Retry hides the error layout, shows the spinner again and repeats the first-page load.
        mTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                loadAgain();
            }
        });

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            @SuppressLint("NewApi")
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With firstVisibleItem 3, visibleItemCount 7 and totalItemCount 10 (footer
                // included), lastInScreen is 10, so the last row is on screen and a page may be
                // loaded.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // A page is requested only when the bottom is reached, no request is running and a
                // next link exists.
                if ((lastInScreen == totalItemCount) && !(loadingMore) && pagination != null) {
                    try {
                        // Set before the request so further scroll events during the fetch do not
                        // start a second one.
                        loadingMore = true;
                        loadMore(pagination);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

    }

    void loadMore(String url) throws UnsupportedEncodingException {

        // The first character of the link is dropped and spaces become %20; a link "/a b" turns
        // into "a%20b".
        String correctUrl = url.substring(1).replaceAll(" ", "%20");

        System.out.println("load more = " + correctUrl);

        // The generation is captured now so the answer can be compared with the value at arrival.
        final int generation = loadGeneration;
        Service.listComment(correctUrl, new DataHandler<JSocialFeedCommentCovers>(JSocialFeedCommentCovers.class) {
            @Override
            public void onSuccess(JSocialFeedCommentCovers data) {
                // A reload finished after this request started, so this page belongs to the old
                // list and is dropped.
                if (generation != loadGeneration) return;
                // An error code clears the flag so a later scroll can retry the same link.
                if (data.code != 0) loadingMore = false;

                if (data.code == 0) {

                    pagination = data.pagination;
                    listData.addAll(data.data);

                    adapter.notifyDataSetChanged();

                    // No next link: the flag stays set so onScroll never pages again, and the
                    // footer is removed.
                    if (pagination == null) {
                        try {
                            loadingMore = true;
                            list.removeFooterView(footerView);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        loadingMore = false;
                    }


                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A failure clears the flag only for the current generation, so a later scroll can
                // retry.
                if (generation == loadGeneration) loadingMore = false;
            }
        });
    }

    void loadAgain() {

        // Fetches the first page for this feed item; the two nulls are passed for the remaining
        // request arguments.
        Service.listComment(commentId, null, null, new DataHandler<JSocialFeedCommentCovers>(JSocialFeedCommentCovers.class) {
            @Override
            public void onSuccess(JSocialFeedCommentCovers data) {

                if (data.code == 0) {

                    // Reports the total comment count so the feed list can update the item with
                    // this feedId.
                    Intent intent = new Intent();
                    intent.setAction("ACTION_NEW_FEED_LIST_COMMENT_COUNT_UPDATE");
                    intent.putExtra("feedId" , commentId);
                    intent.putExtra("commentCount" , data.commentCount);
                    sendBroadcast(intent);
                    // Incremented before the list is replaced, so a loadMore still in flight sees
                    // a different generation and does not append its page to the fresh list.
                    loadGeneration++;

                    pagination = data.pagination;

                    // Puts the footer back if an earlier load removed it because there were no
                    // more pages.
                    if (list.getFooterViewsCount() == 0)
                        list.addFooterView(footerView);

                    System.out.println("data = "+data.data.size());
                    // The list is cleared and refilled in place, so the adapter, which was given
                    // this same list, sees the new contents.
                    listData.clear();
                    listData.addAll(data.data);

                    if (listData.size() == 0){
                        mBlankIcon.setVisibility(View.VISIBLE);
                    }else {
                        mBlankIcon.setVisibility(View.GONE);
                    }

                    // The adapter is built only once; later reloads just notify it.
                    if (adapter == null) {
                        adapter = new SocialFeedCommentListAdapter((Activity) context, listData,deleteFunction) {
                            @Override
                            public void select(int position) {

                            }

                            @Override
                            public void remove(int position) {
                                listData.remove(position);
                                if (listData.size() == 0){
                                    mBlankIcon.setVisibility(View.VISIBLE);
                                }else {
                                    mBlankIcon.setVisibility(View.GONE);
                                }

                                Intent intent = new Intent();
                                intent.setAction("ACTION_NEW_FEED_LIST_COMMENT_REMOVE_COUNT");
                                intent.putExtra("position" , myPosition);
                                if (listData != null && listData.size() != 0)
                                    getData.socialFeedComment = listData.get(0); //update to lest newest
                                else
                                    getData.socialFeedComment = null;

                                sendBroadcast(intent);

                                adapter.notifyDataSetChanged();
                            }
                        };
                        list.setAdapter(adapter);
                    } else {

                        // Sent only on reloads, not the first load. It carries position but no
                        // feedId, so this activity's own receiver ignores it and no reload loop
                        // starts.
                        Intent updateIntent = new Intent();
                        updateIntent.setAction("ACTION_NEW_FEED_LIST_COMMENT_UPDATE");
                        updateIntent.putExtra("position" , myPosition);
                        context.sendBroadcast(updateIntent);

                        if (listData != null && listData.size() != 0)
                            getData.socialFeedComment = listData.get(0); //update to lest newest
                        else
                            getData.socialFeedComment = null;

                        adapter.notifyDataSetChanged();
                    }

                    // The full-screen loading layout is hidden after any successful load.
                    loadingLayout.setVisibility(View.GONE);
                    // Paging state follows the link: a next link enables scroll loading, none
                    // disables it and removes the footer.
                    if (pagination != null) {
                        loadingMore = false;
                    } else {
                        loadingMore = true;
                        list.removeFooterView(footerView);
                    }
                } else {
                    // Both an error code and a failure show the retry layout and stop the spinner.
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Set on first registration so later onResume calls do not register the receiver again; it
     * stays registered until onDestroy.
     */
    private boolean receiverRegistered;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {

            // Inserts the chosen emoticon into the comment field.
            if (intent.getAction().equals("ACTION_SEND_EMOTICON")) {
                emoEngine.setEmoInPostEditText(mCommentMessage, intent.getStringExtra("icon"));
            }else if (intent.getAction().equals("ACTION_NEW_FEED_LIST_COMMENT_UPDATE")){

                String feedId = intent.getStringExtra("feedId");
                String status = intent.getStringExtra("status");
                String username = intent.getStringExtra("username");

                // Only broadcasts naming this feed item reload it; broadcasts without feedId, like
                // the one loadAgain sends, are skipped.
                if (feedId != null) {
                    if (commentId.equals(feedId)) {
                        // Pending notifications are cleared before reloading the feed item the
                        // update refers to.
                        if (getData.gcmNotification != null) {
                            getData.gcmNotification.cancelAll();
                            getData.gcmNotification = null;
                        }
                        loadAgain();
                    }
                }

            }else if (intent.getAction().equals("ACTION_NEW_FEED_LIST_FINISH")){
                System.out.println("HomeNewFeed broadCast1");
                // Another screen can close this one by sending ACTION_NEW_FEED_LIST_FINISH.
                finish();
            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for the three actions the receiver handles.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_SEND_EMOTICON");
        filter.addAction("ACTION_NEW_FEED_LIST_COMMENT_UPDATE");
        filter.addAction("ACTION_NEW_FEED_LIST_FINISH");
        // Any exception from registering is swallowed, leaving the flag unset.
        try {
            if (!receiverRegistered) {
                registerReceiver(broadcastReceiver, filter);
                receiverRegistered = true;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is swallowed.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

}
