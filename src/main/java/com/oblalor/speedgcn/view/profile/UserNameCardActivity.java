/*
 * Shows another user's name card: onCreate reads the user ID and display name from the launching
 * intent and calls viewProfile, which fetches the profile from Service and hands a successful
 * result to initView to fill the text views, load the avatar and video thumbnail, and wire the
 * exchange and chat buttons. The exchange button's label, icon and action follow the user's
 * friendStatus, and each press goes through contactAdd or contactRemove, which post the change and
 * then rewire both buttons from the returned status. Each request is paired with getData's API
 * countdown timer, started before the call and stopped in every response path. Users with
 * friendStatus 2 or 3, and also 4 after an add or remove, are stored with BuddySQL, and chat reads
 * that record for the room ID.
 */
package com.oblalor.speedgcn.view.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.json.JUserCover;
import com.oblalor.speedgcn.model.json.JUserProfileCover;
import com.oblalor.speedgcn.view.chat.ChatActivity;
import com.oblalor.speedgcn.view.socialfeed.VideoSteamingActivity;
import com.oblalor.speedgcn.view.socialfeed.home.HomeNewFeedActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SwipeRefreshLayout.OnRefreshListener so a pull to refresh reloads the profile through
 * viewProfile.
 */
public class UserNameCardActivity extends MyActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set to this in onCreate and used by Glide and GlideRoundTransform in initView.
     */
    Context context;
    @Bind(R.id.industry)
    TextView industryString;
    @Bind(R.id.workLocation)
    TextView workLocation;
    @Bind(R.id.myCompany)
    TextView company;
    @Bind(R.id.myPosition)
    TextView position;
    @Bind(R.id.short_video)
    ImageView shortVideo;
    @Bind(R.id.short_video_layout)
    RelativeLayout shortVideoLayout;
    @Bind(R.id.phoneNumber)
    TextView phoneNumber;
    @Bind(R.id.address)
    TextView homeAddress;
    @Bind(R.id.name)
    TextView userName;
    @Bind(R.id.companyNamePosition)
    TextView companyNameAndPosition;
    @Bind(R.id.avatarImage)
    ImageView avatar;
    @Bind(R.id.tryAgain)
    Button mTryAgain;
    @Bind(R.id.progressBar1)
    ProgressBar mProgressBar;
    @Bind(R.id.loadingLayout)
    RelativeLayout loadingLayout;
    @Bind(R.id.tryAgainLayout)
    LinearLayout mTryAgainLayout;
    @Bind(R.id.speedgId)TextView  mSpeedGId;
    @Bind(R.id.exchange_btn)
    TextView exchangeBtn;
    @Bind(R.id.chat_btn)
    TextView chatBtn;

    /**
     * userId and userDisplayName come from the intent extras "userId" and "userName";
     * tempPhoneNumber, tempHomeAddress and tempIndustry hold the values built in initView, with
     * "-" standing in for empty input.
     */
    String userId,tempPhoneNumber,tempHomeAddress,tempIndustry,userDisplayName,videoPath;
    @Bind(R.id.fav_feed_btn)TextView  favFeedBtn;

    List<String> imagePath;
    View headerView;
    /**
     * Sets the theme before super.onCreate and setContentView so the layout inflates with it,
     * binds the views, then starts the first profile load at once; a null userId extra is passed
     * on to Service.viewProfile unchecked.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //for only user name card page
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_name_card);
        // ButterKnife.bind must follow setContentView, because binding looks up views by id in the
        // inflated layout, and every later method touches these fields.
        ButterKnife.bind(this);
        context = this;

        userId = getIntent().getStringExtra("userId");
        userDisplayName = getIntent().getStringExtra("userName");
        setToolBarsName(R.string.my_card_info);
        // favFeedBtn is made visible here regardless of the profile data.
        favFeedBtn.setVisibility(View.VISIBLE);
        imagePath = new ArrayList<>();
        // viewProfile needs the bound views and userId, so it comes last.
        viewProfile();
    }
    /**
     * Fills the card from a successful profile response and installs click listeners that close
     * over data, so later clicks use this response until contactAdd or contactRemove replace the
     * exchange and chat listeners. It expects data.result, data.result.user and the string fields
     * to be non-null, and loginIDs to have at least one entry.
     */
    void initView(final JUserProfileCover data){
        // Glide.clear cancels any earlier request on the avatar view before the new load, so a
        // retry does not leave an older image loading into it. The avatar date is the cache
        // signature: with DiskCacheStrategy.ALL the cached source and transformed images are
        // reused until that date string changes.
        Glide.clear(avatar);
        Glide.with(context).load(Service.getUserIconAbsoluteUrl(data.result.user.userID))
                .placeholder(R.mipmap.placeholder_user).centerCrop()
                .signature(new StringSignature(data.result.user.avatar.date))
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideRoundTransform(context,10)).into(avatar);


        // Only the first login ID is checked: a phone number is shown, with "-" for an empty
        // value, and any other login type shows " - ". For example loginType "PHONENUMBER" with
        // loginID "" gives the label followed by " -".
        if (data.result.user.loginIDs.get(0).loginType.equals("PHONENUMBER")){
            tempPhoneNumber = data.result.user.loginIDs.get(0).loginID.equals("") ? "-":data.result.user.loginIDs.get(0).loginID;
        }else{
            tempPhoneNumber = " - ";
        }
        // The verified icon is set to the right of the name, or all compound drawables are
        // cleared, so the view never keeps an icon from an earlier response.
        if (data.result.user.isVerify){
            userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_verify, 0);

        }else{
            userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        }
        // Every empty text becomes "-" so no line on the card is left blank.
        tempHomeAddress = data.result.address.equals("") ? "-":data.result.address;
        tempIndustry = data.result.professionJson.equals("") ? "-":data.result.professionJson;

        phoneNumber.setText(getString(R.string.my_phone_number) +" "+tempPhoneNumber);
        homeAddress.setText(getString(R.string.my_address) +" "+ tempHomeAddress);
        userName.setText(data.result.user.displayName.equals("") ? "-":data.result.user.displayName);
        workLocation.setText(data.result.workAddress.equals("") ? "-":data.result.workAddress);
        company.setText(data.result.companyName.equals("") ? "-":data.result.companyName);
        position.setText(data.result.position.equals("") ? "-":data.result.position);
        industryString.setText(tempIndustry);

        // Joins company and position with the same "-" rule; for companyName "" and position
        // "Manager" it reads "- / Manager".
        String tempName = (data.result.companyName.equals("") ? "-":data.result.companyName) + " / " + (data.result.position.equals("") ? "-":data.result.position);

        companyNameAndPosition.setText(tempName);
        // speedg_id is a format string filled with the user's speedGNumber.
        mSpeedGId.setText(getString(R.string.speedg_id,data.result.user.speedGNumber));
        // friendStatus picks the exchange button's label, icon and action: 2 and 3 offer removal
        // through contactRemove, while 4 and any other value offer contactAdd. Statuses 2 and 4
        // share the type_2 label and differ only in their icon.
        switch (data.result.user.friendStatus){
            case 2:

                exchangeBtn.setText(R.string.exchange_name_card_type_2);
                exchangeBtn.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_user_name_card_exchanged_by_me, 0, 0, 0);
                exchangeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contactRemove(data.result.user.userID);
                    }
                });
                break;
            case 3:

                exchangeBtn.setText(R.string.exchange_name_card_type_3);
                exchangeBtn.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_user_name_card_both_exchanged, 0, 0, 0);
                exchangeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contactRemove(data.result.user.userID);
                    }
                });
                break;
            case 4:

                exchangeBtn.setText(R.string.exchange_name_card_type_2);
                exchangeBtn.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_user_name_card_exchanged_by_friend, 0, 0, 0);
                exchangeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contactAdd(data.result.user.userID);
                    }
                });
                break;
            default:

                exchangeBtn.setText(R.string.exchange_name_card_type_1);
                exchangeBtn.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_user_name_card_exchange, 0, 0, 0);
                exchangeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contactAdd(data.result.user.userID);
                    }
                });
                break;
        }
        // The thumbnail is loaded only when defaultVideo has a non-blank video URL; the image
        // itself comes from mediaUrl, not the video URL, and the video date serves as its cache
        // signature. Otherwise shortVideo keeps whatever the layout gives it.
        if (data.result.defaultVideo != null && data.result.defaultVideo.mediaVideoUrl!=null && data.result.defaultVideo.mediaVideoUrl.trim().length() != 0) {

            Glide.clear(shortVideo);
            Glide.with(context).load(Service.getImageUrl(data.result.defaultVideo.mediaUrl))
                    .signature(new StringSignature(data.result.defaultVideo.date))
                    .placeholder(android.R.color.darker_gray)
                    .centerCrop().crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(shortVideo);

        }

        // Chat opens only for friendStatus above 1. The static MyActivity.users list is cleared
        // and set to just this user before ChatActivity starts, and a room ID is added only if
        // BuddySQL holds one for this user under the logged-in ID from PREF_USER_ID. Unlike the
        // chat listeners set by contactAdd and contactRemove, this one finishes the card
        // afterwards.
        chatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(data.result.user.friendStatus>1) {
                    // getUserById is expected to return a record, since roomID is read from it
                    // without a null check.
                    BuddySQL buddy = BuddySQL.getUserById(data.result.user.userID, saveData.getStringData("PREF_USER_ID"));
                    MyActivity.users.clear();
                    MyActivity.users.add(data.result.user.userID);
                    Intent intent = new Intent(UserNameCardActivity.this, ChatActivity.class);
                    intent.putExtra("roomType", "personal");

                    intent.putExtra("userId", data.result.user.userID);
                    if (buddy.roomID != null) {
                        intent.putExtra("roomId", buddy.roomID);
                    }

                    intent.putExtra("userName", data.result.user.displayName);
                    startActivity(intent);
                    finish();
                } else{
                    DialogValidation.showOneButtonDialog(UserNameCardActivity.this, R.string.warning_must_exchanged_name_card);
                }
            }
        });

        // The same non-blank check as for the thumbnail keeps a tap on an empty video area from
        // opening the player.
        shortVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.result.defaultVideo != null && data.result.defaultVideo.mediaVideoUrl!=null && data.result.defaultVideo.mediaVideoUrl.trim().length() != 0) {

                    Intent startIntent = new Intent(UserNameCardActivity.this, VideoSteamingActivity.class);
                    startIntent.putExtra("videoUrl", data.result.defaultVideo.mediaVideoUrl);
                    startActivity(startIntent);
                }

            }
        });
    }
    /**
     * Requests the profile for userId; it runs at start, on a tryAgain click and on refresh. The
     * action passed to getData's timer restores the retry layout and hides the progress bar, the
     * same state left by an error code or a failure, and every response path stops that timer.
     */
    @OnClick(R.id.tryAgain)
    public void viewProfile(){
        mTryAgainLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        getData.startAPICountDownTimer(new MyAction(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
        Service.viewProfile(userId, new DataHandler<JUserProfileCover>(JUserProfileCover.class) {
            @Override
            public void onSuccess(final JUserProfileCover data) {
                // Code 0 is success: users in status 2 or 3 are saved to BuddySQL before the view
                // is filled, so the chat button can later find their record; status 4 and others
                // are not saved here.
                if (data.code == 0) {

                    switch (data.result.user.friendStatus){
                        case 2:

                            BuddySQL.insertOrUpdate(UserNameCardActivity.this, data.result.user);

                            break;
                        case 3:

                            BuddySQL.insertOrUpdate(UserNameCardActivity.this, data.result.user);

                            break;
                        default:
                            break;
                    }
                    initView(data);
                    // loadingLayout is hidden only after a successful fill; on an error code it
                    // stays, showing the retry layout in place of the progress bar.
                    loadingLayout.setVisibility(View.GONE);
                }else{
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }
                // The timer is stopped whether or not the code was 0.
                getData.stopAPICountDownTimer();
            }
            @Override
            public void onFailure(Throwable throwable) {
                // A transport failure leaves the same retry state as an error code.
                System.out.println("ERROR = "+throwable);
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                getData.stopAPICountDownTimer();
            }
        });
    }

    /**
     * Opens HomeNewFeedActivity for this card's user, passing the ID and display name from the
     * launching intent rather than from the loaded profile.
     */
    @OnClick(R.id.myShortVideoLayout)
    void onClickMyPostBtn(){
        Intent intent = new Intent();
        intent.setClass(this, HomeNewFeedActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("userName", userDisplayName);
        startActivity(intent);

    }

    /**
     * Opens MyFavoriteBusinessActivity for the same userId.
     */
    @OnClick(R.id.fav_feed_btn)
    void onClickFavFeedBtn(){
        Intent intent = new Intent(this, MyFavoriteBusinessActivity.class);
        intent.putExtra("userId", userId);
        startActivity(intent);

    }

    /**
     * A pull to refresh reruns the whole load, including its timer.
     */
    @Override
    public void onRefresh() {
        viewProfile();
    }
    /**
     * Sends a name card exchange request for userId, a parameter that shadows the field of the
     * same name. The network check comes first, so no timer or loading dialog is started while the
     * device is offline.
     */
    void contactAdd(final String userId){
        if(!InternetChecking.isNetworkAvailable(this)){
            DialogValidation.noInternetDialog(this,new MyAction(){
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    // SDK_INT above 13 opens the general settings screen; older releases open the
                    // wireless settings screen.
                    if (Build.VERSION.SDK_INT > 13) {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    } else {
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }
            });
        }else {
            // The timer's action reports unable_to_connect and dismisses loading, the same outcome
            // as a failed request. The timer starts before loadingShow, and every response path
            // stops it and then dismisses loading.
            getData.startAPICountDownTimer(new MyAction(){
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(UserNameCardActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();

                }
            });
            DialogValidation.loadingShow(this);

            Service.contactAdd(userId, new DataHandler<JUserCover>(JUserCover.class) {
                @Override
                public void onSuccess(final JUserCover data) {

                    // On code 0 the returned juser, not the initView data, drives the button:
                    // statuses 2, 3 and 4 update the label and icon and save the user to BuddySQL,
                    // while any other status resets to the plain exchange state without saving.
                    // Here status 4 shows the exchanged_by_me icon.
                    if (data.code == 0) {

                        switch (data.juser.friendStatus){
                            case 2:

                                exchangeBtn.setText(R.string.exchange_name_card_type_2);
                                exchangeBtn.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_user_name_card_exchanged_by_me, 0, 0, 0);
                                BuddySQL.insertOrUpdate(UserNameCardActivity.this, data.juser);

                                break;
                            case 3:

                                exchangeBtn.setText(R.string.exchange_name_card_type_3);
                                exchangeBtn.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_user_name_card_both_exchanged, 0, 0, 0);
                                BuddySQL.insertOrUpdate(UserNameCardActivity.this, data.juser);

                                break;
                            case 4:

                                exchangeBtn.setText(R.string.exchange_name_card_type_2);
                                exchangeBtn.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_user_name_card_exchanged_by_me, 0, 0, 0);
                                BuddySQL.insertOrUpdate(UserNameCardActivity.this, data.juser);

                                break;
                            default:

                                exchangeBtn.setText(R.string.exchange_name_card_type_1);
                                exchangeBtn.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_user_name_card_exchange, 0, 0, 0);

                                break;
                        }

                        // A second switch on the same status rewires the exchange button so its
                        // next press matches the new state: 2 and 3 lead to contactRemove, 4 and
                        // others to contactAdd, each with the ID from the response.
                        switch (data.juser.friendStatus){
                            case 2:

                                exchangeBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        contactRemove(data.juser.userID);
                                    }
                                });
                                break;
                            case 3:

                                exchangeBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        contactRemove(data.juser.userID);
                                    }
                                });
                                break;
                            case 4:



                                exchangeBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        contactAdd(data.juser.userID);
                                    }
                                });
                                break;
                            default:



                                exchangeBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        contactAdd(data.juser.userID);
                                    }
                                });
                                break;
                        }
                        // The chat listener is replaced so it closes over the new response; it
                        // allows any status other than -1 and, unlike initView's listener, does
                        // not finish this activity.
                        chatBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(data.juser.friendStatus!=-1) {
                                    BuddySQL buddy = BuddySQL.getUserById(data.juser.userID, saveData.getStringData("PREF_USER_ID"));
                                    MyActivity.users.clear();
                                    MyActivity.users.add(data.juser.userID);
                                    Intent intent = new Intent(UserNameCardActivity.this, ChatActivity.class);
                                    intent.putExtra("roomType", "personal");

                                    intent.putExtra("userId", data.juser.userID);
                                    if (buddy.roomID != null) {
                                        intent.putExtra("roomId", buddy.roomID);
                                    }

                                    intent.putExtra("userName", data.juser.displayName);
                                    startActivity(intent);
                                } else{
                                    DialogValidation.showOneButtonDialog(UserNameCardActivity.this, R.string.warning_must_exchanged_name_card);
                                }
                            }
                        });

                        // Only after a successful add, ACTION_REFRESH_USER_LIST is broadcast
                        // carrying the runtime class's simple name, which is
                        // "UserNameCardActivity" unless a subclass is running.
                        Intent intent = new Intent();
                        intent.setAction("ACTION_REFRESH_USER_LIST");
                        intent.putExtra("className",UserNameCardActivity.this.getClass().getSimpleName());
                        UserNameCardActivity.this.sendBroadcast(intent);

                    } else {
                        // A non-zero code only shows unable_to_connect; the button keeps its
                        // previous state and listener.
                        DialogValidation.showOneButtonDialog(UserNameCardActivity.this, R.string.unable_to_connect);

                    }
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // A failure shows the same message as a non-zero code.
                    System.out.println("data error= " + throwable);
                    getData.stopAPICountDownTimer();
                    DialogValidation.showOneButtonDialog(UserNameCardActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

    /**
     * Removes the name card exchange with userId by the same steps as contactAdd: the offline
     * check and settings dialog, then the timer and loading dialog, then the request to
     * Service.contactRemove. Its response handling differs in two ways: status 4 shows the
     * exchanged_by_friend icon, and no refresh broadcast is sent.
     */
    void contactRemove(final String userId){
        if(!InternetChecking.isNetworkAvailable(this)){
            DialogValidation.noInternetDialog(this,new MyAction(){
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    // Same SDK_INT cutoff as in contactAdd.
                    if (Build.VERSION.SDK_INT > 13) {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    } else {
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }
            });
        }else {
            // As in contactAdd, the timer's action ends the wait with unable_to_connect.
            getData.startAPICountDownTimer(new MyAction(){
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(UserNameCardActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();

                }
            });
            DialogValidation.loadingShow(this);
            Service.contactRemove(userId, new DataHandler<JUserCover>(JUserCover.class) {
                @Override
                public void onSuccess(final JUserCover data) {

                    // Statuses 2, 3 and 4 update the button and save the returned user to
                    // BuddySQL; other statuses only reset the label and icon, and no stored record
                    // is removed here.
                    if (data.code == 0) {

                        switch (data.juser.friendStatus){
                            case 2:

                                exchangeBtn.setText(R.string.exchange_name_card_type_2);
                                exchangeBtn.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_user_name_card_exchanged_by_me, 0, 0, 0);
                                BuddySQL.insertOrUpdate(UserNameCardActivity.this, data.juser);

                                break;
                            case 3:

                                exchangeBtn.setText(R.string.exchange_name_card_type_3);
                                exchangeBtn.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_user_name_card_both_exchanged, 0, 0, 0);
                                BuddySQL.insertOrUpdate(UserNameCardActivity.this, data.juser);

                                break;
                            case 4:

                                exchangeBtn.setText(R.string.exchange_name_card_type_2);
                                exchangeBtn.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_user_name_card_exchanged_by_friend, 0, 0, 0);
                                BuddySQL.insertOrUpdate(UserNameCardActivity.this, data.juser);

                                break;
                            default:

                                exchangeBtn.setText(R.string.exchange_name_card_type_1);
                                exchangeBtn.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_user_name_card_exchange, 0, 0, 0);

                                break;
                        }

                        // Rewiring follows the same rule as elsewhere: 2 and 3 lead to remove, 4
                        // and others to add.
                        switch (data.juser.friendStatus){
                            case 2:

                                exchangeBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        contactRemove(data.juser.userID);
                                    }
                                });
                                break;
                            case 3:

                                exchangeBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        contactRemove(data.juser.userID);
                                    }
                                });
                                break;
                            case 4:



                                exchangeBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        contactAdd(data.juser.userID);
                                    }
                                });
                                break;
                            default:



                                exchangeBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        contactAdd(data.juser.userID);
                                    }
                                });
                                break;
                        }
                        // Chat stays allowed for every status except -1.
                        chatBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(data.juser.friendStatus!=-1) {
                                    BuddySQL buddy = BuddySQL.getUserById(data.juser.userID, saveData.getStringData("PREF_USER_ID"));


                                    MyActivity.users.clear();
                                    MyActivity.users.add(data.juser.userID);
                                    Intent intent = new Intent(UserNameCardActivity.this, ChatActivity.class);
                                    intent.putExtra("roomType", "personal");

                                    intent.putExtra("userId", data.juser.userID);
                                    if (buddy.roomID != null) {
                                        intent.putExtra("roomId", buddy.roomID);
                                    }

                                    intent.putExtra("userName", data.juser.displayName);
                                    startActivity(intent);
                                } else{
                                    DialogValidation.showOneButtonDialog(UserNameCardActivity.this, R.string.warning_must_exchanged_name_card);
                                }
                            }
                        });

                    } else {
                        // A non-zero code leaves the button unchanged and only reports
                        // unable_to_connect.
                        DialogValidation.showOneButtonDialog(UserNameCardActivity.this, R.string.unable_to_connect);
                    }
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    System.out.println("data error= " + throwable);
                    // Failure handling matches contactAdd: stop the timer, report the error, then
                    // dismiss loading.
                    getData.stopAPICountDownTimer();
                    DialogValidation.showOneButtonDialog(UserNameCardActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }
}
