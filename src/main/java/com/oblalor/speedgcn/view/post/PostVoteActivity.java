/*
 * Builds a poll post with a question, two to five answer rows, a single or multiple choice mode
 * and a business switch, and sends it either as the signed-in user or as a page aimed at a chosen
 * audience. onCreate reads the intent extras and resets the shared audience selection in getData
 * (removePostUserList, postLevelList, postSelected). onResume reads postSelected back into the
 * status label, so changes made while this screen is paused show when it returns. The menu item
 * with id 0 validates the form and fills answerList, then calls postVote or pagePostVote. Both
 * calls arm a timeout, show a loading dialog and call Service. On result code 0 they finish and
 * broadcast ACTION_NEW_FEED_LIST_REFRESH, which this activity's own receiver also handles by
 * finishing.
 */
package com.oblalor.speedgcn.view.post;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.google.common.base.Functions;
import com.google.common.collect.Lists;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.constant.AppConstant;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.view.post.event.CustomUserLevelPostActivity;

import java.util.ArrayList;
import java.util.List;

public class PostVoteActivity extends MyActivity implements View.OnClickListener {

    ImageView mUserAvatar,mBusinessBtn;

    TextView mUserName, mVoteSelector, mPostStatus;

    TextView mVoteAddOnBtn;

    EditText mVoteQuestion;

    LinearLayout mAnswerLayout;

    /**
     * Page identity and icon from the intent extras; they matter only when isPages is true, for
     * the header and for pagePostVote.
     */
    String pagesId;
    String pagesName;
    String imageIconUrl;
    /**
     * These counts come from the intent and are passed unchanged to CustomUserLevelPostActivity
     * when the audience chooser is tapped; nothing else here reads them.
     */
    int pageJoinedCount;
    int pageLikeCount;
    int joinedAndLikeCount;
    /**
     * Guards registration in onResume so the receiver is registered once even though onResume runs
     * on every return to the screen.
     */
    private boolean receiverRegistered;
    /**
     * A feed refresh broadcast closes this screen, whether it comes from another screen or from
     * this activity after a successful post. The other two actions are in the filter but are
     * ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_NEW_FEED_LIST_REFRESH":
                    finish();
                    break;
                case "ACTION_SEND_EMOTICON":
                case "ACTION_CUSTOM_GALLERY_SELECTED":
                    break;
            }
        }
    };
    /**
     * Rebuilt every time the vote selector is tapped, so no menu state carries over between taps.
     */
    PopupMenu popup;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, for example when registration failed in onResume, so the exception is caught
        // here.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_SEND_EMOTICON");
        filter.addAction("ACTION_NEW_FEED_LIST_REFRESH");
        filter.addAction("ACTION_CUSTOM_GALLERY_SELECTED");
        try {
            if (!receiverRegistered) {
                // Because a broadcaster permission is given, only senders holding
                // AppConstant.BROADCAST_PERMISSION reach this receiver. The flag is set only after
                // the call returns without throwing.
                registerReceiver(broadcastReceiver, filter, AppConstant.BROADCAST_PERMISSION, null);
                receiverRegistered = true;
            }
        } catch (Exception ex) {
        }
        // Codes 0 to 4 are the same audience codes that onOptionsItemSelected dispatches on. Any
        // other value leaves the label unchanged.
        switch (getData.postSelected) {
            case 0:
                mPostStatus.setText(getString(R.string.all_join_and_like));
                break;
            case 1:
                mPostStatus.setText(getString(R.string.people_who_like));
                break;
            case 2:
                mPostStatus.setText(getString(R.string.people_who_join));
                break;
            case 3:
                mPostStatus.setText(getString(R.string.joined_member_except));
                break;
            case 4:
                mPostStatus.setText(getString(R.string.member_by_level));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, or the inflated views
        // would not use it.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_vote);
        setToolBarsName(getString(R.string.post_vote));
        // Replaces the field's default of false; the choice between personal and page mode is
        // fixed for the life of this screen.
        isPages = getIntent().getBooleanExtra("isPages", false);
        pagesId = getIntent().getStringExtra("EXTRA_PAGE_ID");
        pagesName = getIntent().getStringExtra("EXTRA_PAGE_NAME");
        imageIconUrl = getIntent().getStringExtra("imageIconUrl");
        pageJoinedCount = getIntent().getIntExtra("pageJoinedCount", 0);
        pageLikeCount = getIntent().getIntExtra("pageLikeCount", 0);
        joinedAndLikeCount = getIntent().getIntExtra("joinedAndLikeCount", 0);
        mUserAvatar = (ImageView) findViewById(R.id.userAvatar);
        mUserName = (TextView) findViewById(R.id.user_name);
        mVoteSelector = (TextView) findViewById(R.id.vote_selector);
        mVoteQuestion = (EditText) findViewById(R.id.vote_question);
        mVoteAddOnBtn = (TextView) findViewById(R.id.vote_add_on_btn);
        mBusinessBtn = (ImageView) findViewById(R.id.business_btn);
        mAnswerLayout = (LinearLayout) findViewById(R.id.answer_layout);
        mPostStatus = (TextView)findViewById(R.id.postStatus);
        findViewById(R.id.layoutButtom).setVisibility(View.GONE);
        // Clears any audience picked in an earlier compose session. Code 0 means everyone who
        // joined or liked the page, matching the first case in onResume.
        getData.removePostUserList.clear();
        getData.postLevelList.clear();
        getData.postSelected = 0;

        // Makes the avatar a square one seventh of the screen width, for example 1080 / 7 = 154
        // pixels a side, using integer division.
        LoadResImage.resizeImageView(mUserAvatar, getData.getScreenW() / 7, getData.getScreenW() / 7);
        //user data
        if (!isPages) {
            // Only page posts can choose an audience, so personal posts hide the chooser and never
            // attach its click listener.
            findViewById(R.id.chooseUser).setVisibility(View.GONE);
            mUserName.setText(SaveData.getStringData("PREF_USERNAME"));
            // A signature taken from the current time gives each load a new cache key, so the
            // user's avatar is fetched again instead of coming from Glide's cache.
            Glide.with(PostVoteActivity.this).load(Service.getUserIconAbsoluteUrl(SaveData.getStringData("PREF_USER_ID")) + "/" + getData.getAvatarSize())
                    .placeholder(R.mipmap.placeholder_user).signature(new StringSignature(String.valueOf(System.currentTimeMillis()))).centerCrop().crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideRoundTransform(PostVoteActivity.this, 10))
                    .into(mUserAvatar);
        } else {
            findViewById(R.id.chooseUser).setOnClickListener(this);
            mUserName.setText(pagesName);
            //page data
            Glide.with(PostVoteActivity.this).load(Service.getImageUrl(imageIconUrl) + "/" + getData.getAvatarSize())
                    .placeholder(R.mipmap.place_holder_pages).centerCrop().crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideRoundTransform(PostVoteActivity.this, 10))
                    .into(mUserAvatar);
        }
        //business
        mBusinessBtn.setOnClickListener(this);
        //vote
        mVoteSelector.setOnClickListener(this);
        //vote answer
        mVoteAddOnBtn.setOnClickListener(this);

    }

    /**
     * Reuses the menu_socialfeed layout and renames its first two items. Picking one sets
     * voteStatus to 8 for single choice or 9 for multiple choice, and that value is sent with the
     * post.
     */
    void voteSelectorPopOutMenu(View v) {
        if (popup != null) {
            popup = null;
        }
        popup = new PopupMenu(this, v);
        popup.getMenuInflater().inflate(R.menu.menu_socialfeed, popup.getMenu());
        popup.getMenu().getItem(0).setTitle(R.string.vote_status_single);
        popup.getMenu().getItem(1).setTitle(R.string.vote_status_multiple);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_one:
                        voteStatus = 8;
                        mVoteSelector.setText(R.string.vote_status_single);
                        break;

                    case R.id.action_two:
                        voteStatus = 9;
                        mVoteSelector.setText(R.string.vote_status_multiple);
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    boolean edit = false;
    /**
     * Flipped by the business button and sent with both kinds of post.
     */
    boolean isBusiness = false;
    boolean isPages = false;
    /**
     * Starts at 8, the code the single choice menu item sets, so a poll is single choice unless
     * the user changes it.
     */
    int voteStatus = 8;
    /**
     * Filled only when the post button is tapped and cleared before each fill, so it never holds
     * answers from an earlier attempt.
     */
    ArrayList<String> answerList = new ArrayList<>();

    /**
     * Every answer row is its own inflated view. Its remove button removes that exact view, so
     * mAnswerLayout's child count is always the number of rows, which onClick (maximum 5) and
     * onOptionsItemSelected (minimum 2) depend on.
     */
    void generateAnswer() {
        final View mAnswerView = getLayoutInflater().inflate(R.layout.item_answer, null);
        final EditText mAnswer = (EditText) mAnswerView.findViewById(R.id.answer);
        ImageView mRemoveBtn = (ImageView) mAnswerView.findViewById(R.id.remove_btn);
        //remove view
        mRemoveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAnswerLayout.removeView(mAnswerView);
            }
        });
        mAnswer.requestFocus();
        mAnswerLayout.addView(mAnswerView);
    }

    void postVote() {
        // Without a network connection, only the no-internet dialog is shown and nothing is sent.
        if (!InternetChecking.isNetworkAvailable(this)) {
            getData.noInternetDialog.show();
        } else {
            // When this action fires it dismisses the loading dialog and reports a connection
            // problem. Both response handlers call stopAPICountDownTimer so the message does not
            // also appear after an answer has arrived.
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.loadingDismiss();
                    DialogValidation.showOneButtonDialog(PostVoteActivity.this, R.string.unable_to_connect);
                }
            });
            DialogValidation.loadingShow(this);

            // The question is sent as typed, untrimmed, together with the filtered answers, the
            // choice mode and the business flag.
            Service.postVote(mVoteQuestion.getText().toString(), answerList, voteStatus, isBusiness, new DataHandler<Transporter>(Transporter.class) {

                @Override
                public void onSuccess(Transporter data) {
                    // Code 0 counts as success: the screen closes and a feed refresh is broadcast.
                    // Any other code gets the same generic connection dialog as a network failure.
                    if (data.code == 0) {
                        finish();
                        Intent intent = new Intent();
                        intent.setAction("ACTION_NEW_FEED_LIST_REFRESH");
                        sendBroadcast(intent);
                    } else {
                        DialogValidation.showOneButtonDialog(PostVoteActivity.this, R.string.unable_to_connect);
                    }
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                    DialogValidation.showOneButtonDialog(PostVoteActivity.this, R.string.unable_to_connect);
                }
            });
        }
    }
    /**
     * Follows the same flow as postVote, but for a page. toMemberType is one of "public", "liked",
     * "joined" or "both". userIDs is non-null only for the excluded-members case, and
     * memberTypeIDs only for the by-level case.
     */
    void pagePostVote(String toMemberType, ArrayList<String> userIDs, ArrayList<String> memberTypeIDs) {
        if (!InternetChecking.isNetworkAvailable(this)) {
            getData.noInternetDialog.show();
        } else {
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.loadingDismiss();
                    DialogValidation.showOneButtonDialog(PostVoteActivity.this, R.string.unable_to_connect);
                }
            });
            DialogValidation.loadingShow(this);

            Service.pagePostVote(pagesId, mVoteQuestion.getText().toString(), answerList,
                    voteStatus, isBusiness, toMemberType, userIDs, memberTypeIDs,
                    new DataHandler<Transporter>(Transporter.class) {

                        @Override
                        public void onSuccess(Transporter data) {
                            if (data.code == 0) {
                                finish();
                                Intent intent = new Intent();
                                intent.setAction("ACTION_NEW_FEED_LIST_REFRESH");
                                sendBroadcast(intent);
                            } else {
                                DialogValidation.showOneButtonDialog(PostVoteActivity.this, R.string.unable_to_connect);
                            }
                            getData.stopAPICountDownTimer();
                            DialogValidation.loadingDismiss();
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            getData.stopAPICountDownTimer();
                            DialogValidation.loadingDismiss();
                            DialogValidation.showOneButtonDialog(PostVoteActivity.this, R.string.unable_to_connect);
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // This id only gets a click listener in page mode, so this case is reached only when
            // posting as a page.
            case R.id.chooseUser:
                intent = new Intent();
                intent.putExtra("EXTRA_PAGE_ID", pagesId);
                intent.putExtra("pageLikeCount", pageLikeCount);
                intent.putExtra("pageJoinedCount", pageJoinedCount);
                intent.putExtra("joinedAndLikeCount", joinedAndLikeCount);
                intent.setClass(getBaseContext(), CustomUserLevelPostActivity.class);
                startActivity(intent);
                break;
            case R.id.business_btn:
                // Each tap flips the flag, and the switch icon is updated to match.
                isBusiness = !isBusiness;
                if (isBusiness) {
                    mBusinessBtn.setImageResource(R.mipmap.ic_switch_on);
                } else {
                    mBusinessBtn.setImageResource(R.mipmap.ic_switch_off);
                }
                break;
            case R.id.vote_selector:
                voteSelectorPopOutMenu(v);
                break;
            case R.id.vote_add_on_btn:
                // Allows at most five rows: with four rows a fifth is added, with five the warning
                // is shown instead.
                if (mAnswerLayout.getChildCount() < 5) {
                    generateAnswer();
                } else {
                    DialogValidation.showOneButtonDialog(this, R.string.warning_vote_post_1);
                }
                break;
        }
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The item id 0 given here is the id that onOptionsItemSelected switches on to send the
        // poll.
        MenuItem mi = menu.add(0, 0, 0, getString(R.string.post)).setIcon(R.mipmap.send_action_icon);
        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                // The checks run in order: the question must not be blank, there must be at least
                // two rows, and then at least two rows must hold non-blank text. For example,
                // three rows with one blank give two answers and pass, while two rows with one
                // blank give one answer and fail.
                if (mVoteQuestion.getText().toString().trim().length() == 0) {
                    DialogValidation.showOneButtonDialog(this, R.string.warning_vote_post_3);
                } else if (mAnswerLayout.getChildCount() < 2) {
                    DialogValidation.showOneButtonDialog(this, R.string.warning_vote_post_4);
                } else {
                    //for answer
                    answerList.clear();
                    for (int i = 0; i < mAnswerLayout.getChildCount(); i++) {
                        if (((EditText) mAnswerLayout.getChildAt(i).findViewById(R.id.answer)).getText().toString().trim().length() != 0) {
                            // A row counts as blank if its trimmed text is empty, but a non-blank
                            // row's text is stored untrimmed.
                            answerList.add(((EditText) mAnswerLayout.getChildAt(i).findViewById(R.id.answer)).getText().toString());
                        }
                    }
                    if (answerList.size() < 2) {
                        DialogValidation.showOneButtonDialog(this, R.string.warning_vote_post_4);
                    } else if (!isPages) {
                        postVote();
                    } else {
                        // Turns the audience code set up in onCreate, and possibly changed on
                        // another screen, into the member type and lists for pagePostVote.
                        switch (getData.postSelected) {
                            case 0:
                                //all join and like
                                System.out.println("All join and like");
                                pagePostVote("public", null, null);
                                break;
                            case 1:
                                //all like
                                System.out.println("All like");
                                pagePostVote("liked", null, null);
                                break;
                            case 2:
                                //all join
                                System.out.println("All join ");
                                pagePostVote("joined", null, null);
                                break;
                            case 3:
                                //except
                                if (getData.removePostUserList.size() != 0) {
                                    System.out.println("getData.removePostUserList = " + getData.removePostUserList);
                                    pagePostVote("both", getData.removePostUserList, null);
                                } else {
                                    Toast.makeText(this, getString(R.string.please_select_except_member), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 4:
                                //by level
                                if (getData.postLevelList.size() != 0) {
                                    System.out.println("getData.removePostLevelList = " + getData.postLevelList);
                                    // Lists.transform returns a lazy view that applies toString to
                                    // each level entry. Copying it into a new ArrayList gives
                                    // pagePostVote the ArrayList its signature needs.
                                    List<String> postLevelList = Lists.transform( getData.postLevelList, Functions.toStringFunction());
                                    // A post limited by level goes to joined members, narrowed by
                                    // the level ids.
                                    pagePostVote("joined", null,new ArrayList<>(postLevelList));
                                } else {
                                    Toast.makeText(this, getString(R.string.you_havent_select_level), Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    }
                }
                break;
        }
        // Whatever was handled above, the call falls through to the superclass, so its handling of
        // other items such as the toolbar's still runs.
        return super.onOptionsItemSelected(item);
    }
}
