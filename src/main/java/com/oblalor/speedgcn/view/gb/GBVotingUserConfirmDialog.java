/*
 * Shows a dialog-styled confirmation for a single vote. It reads a vote id, account name, account
 * image and list position from the launching intent, shows the account's avatar and name, and
 * waits for a tap on cancel or confirm. Confirm checks connectivity, starts the application's API
 * timer with a fallback error action, shows a loading indicator and calls
 * Service.goldenBellVoteContestants. A response with code 0 stores the returned vote pages on the
 * application object, broadcasts ACTION_GB_VOTE_SUCCESS with the position and closes the screen.
 * Other outcomes show the connection error dialog.
 */
package com.oblalor.speedgcn.view.gb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JPagesCover;

public class GBVotingUserConfirmDialog extends Activity implements View.OnTouchListener{
    ImageView mPageIcon;
    TextView mPageName, mConfirmBtn,mCancelBtn;

    MyApplication getData;
    SaveData saveData;

    String accountImage;
    String accountName;
    String voteId;
    /**
     * Index of the voted item as sent by the caller, echoed back in the success broadcast; it is 0
     * when the intent carries no "position" extra.
     */
    int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set on the window, so
        // this call comes before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // A transparent background, plus the full-width, wrap-content layout set after the
        // content, makes the activity appear as a dialog sized to its content.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_gb_voting_user_confirm);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        saveData = new SaveData(this);
        getData = (MyApplication) getApplication();
        getData.setUpNoInternetDialog();

        position = getIntent().getIntExtra("position",0);
        accountImage = getIntent().getStringExtra("accountImage");
        accountName = getIntent().getStringExtra("accountName");
        voteId = getIntent().getStringExtra("voteId");

        init();

    }

    private void init() {
        mPageIcon = (ImageView)findViewById( R.id.page_icon );
        mPageName = (TextView)findViewById( R.id.page_name );
        mCancelBtn = (TextView)findViewById( R.id.cancel_btn );
        mConfirmBtn = (TextView)findViewById( R.id.confirm_btn );

        // The ImageView is first resized to the same square size that is appended to the image
        // URL, so the requested image fits the view.
        LoadResImage.resizeImageView(mPageIcon, getData.getAvatarSize(), getData.getAvatarSize());

        // The URL is the service image URL plus "/" plus the avatar size; for example, size 120
        // gives ".../120". The placeholder shows until the load finishes, and 10 is passed to
        // GlideRoundTransform.
        Glide.with(this).load(Service.getImageUrl(accountImage)+"/"+ getData.getAvatarSize()).placeholder(R.mipmap.placeholder_user).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(this,10)).into(mPageIcon);
        mPageName.setText(accountName);

        mCancelBtn.setOnTouchListener( this );
        mConfirmBtn.setOnTouchListener( this );

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning true on ACTION_DOWN keeps this view receiving the rest of the gesture, so the
        // matching ACTION_UP arrives. Down only tints the touched button; up restores black and
        // then performs its action. Any other action returns false.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            switch (v.getId()){
                case R.id.cancel_btn:
                    mCancelBtn.setTextColor(Color.parseColor("#47a2f7"));
                    break;
                case R.id.confirm_btn:
                    mConfirmBtn.setTextColor(Color.parseColor("#47a2f7"));
                    break;
            }
        }
        else if(event.getAction() == MotionEvent.ACTION_UP){

            switch (v.getId()){
                case R.id.cancel_btn:
                    mCancelBtn.setTextColor(Color.parseColor("#000000"));
                    finish();
                    break;
                case R.id.confirm_btn:
                    mConfirmBtn.setTextColor(Color.parseColor("#000000"));
                    goldenBellVoteContestants();
                    break;
            }
        }
        else
            return false;

        return true;
    }

    void goldenBellVoteContestants() {

        // When offline, only the no-internet dialog is shown, and no timer or request is started.
        if (!InternetChecking.isNetworkAvailable(this)) {
            getData.noInternetDialog.show();
        } else {
            // This action shows the connection error and dismisses the loading indicator. Both
            // response callbacks below call stopAPICountDownTimer.
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(GBVotingUserConfirmDialog.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });

            DialogValidation.loadingShow(this);
            Service.goldenBellVoteContestants(voteId, new DataHandler<JPagesCover>(JPagesCover.class) {
                @Override
                public void onSuccess(JPagesCover data) {
                    // Only code 0 counts as success; any other code gets the same error dialog as
                    // a failed request.
                    if (data.code == 0) {

                        getData.pages = data.jVotePage;

                        Intent intent = new Intent();
                        // Receivers registered for this action get the position so they can update
                        // the voted item.
                        intent.setAction("ACTION_GB_VOTE_SUCCESS");
                        intent.putExtra("position",position);
                        sendBroadcast(intent);

                        finish();
                    } else {
                        DialogValidation.showOneButtonDialog(GBVotingUserConfirmDialog.this, R.string.unable_to_connect);
                    }
                    // The timer is stopped and the loading indicator dismissed for every code; on
                    // success the screen is already finishing.
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    System.out.println("data error= " + throwable);
                    getData.stopAPICountDownTimer();
                    DialogValidation.showOneButtonDialog(GBVotingUserConfirmDialog.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }
}
