package com.oblalor.speedgcn.view.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.google.common.base.Functions;
import com.google.common.collect.Lists;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.view.post.event.CustomUserLevelPostActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The status screen for posting as a page. It is PostStatusActivity with the page's icon, the
 * audience chooser shown (everyone, likers, members, members except some, members by level) and
 * the post sent to the page. Editing a page post ("edit" extra) goes through the same edit call
 * as a personal post.
 *
 * Extras: EXTRA_PAGE_ID, imageIconUrl, pageLikeCount, pageJoinedCount, joinedAndLikeCount, and
 * EXTRA_SELECT (1 opens the photo picker, 2 the video picker, as "select" does for personal
 * posts), plus the edit extras PostStatusActivity reads.
 */
public class PagePostStatusActivity extends PostStatusActivity {

    String pagesId;
    int pageLikeCount;
    int pageJoinedCount;
    int joinedAndLikeCount;
    TextView mPostStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // PostStatusActivity opens the picker from "select"; page callers send EXTRA_SELECT.
        if (getIntent().hasExtra("EXTRA_SELECT")) {
            getIntent().putExtra("select", getIntent().getIntExtra("EXTRA_SELECT", 0));
        }
        super.onCreate(savedInstanceState);

        pagesId = getIntent().getStringExtra("EXTRA_PAGE_ID");
        pageLikeCount = getIntent().getIntExtra("pageLikeCount", 0);
        pageJoinedCount = getIntent().getIntExtra("pageJoinedCount", 0);
        joinedAndLikeCount = getIntent().getIntExtra("joinedAndLikeCount", 0);

        // The audience left by an earlier post must not carry over.
        getData.removePostUserList.clear();
        getData.postLevelList.clear();
        getData.postSelected = 0;

        mPostStatus = (TextView) findViewById(R.id.postStatus);

        // An edit keeps the audience the post already has, so the chooser is only for new posts.
        if (!edit) {
            View chooseUser = findViewById(R.id.chooseUser);
            chooseUser.setVisibility(View.VISIBLE);
            chooseUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_PAGE_ID", pagesId);
                    intent.putExtra("pageLikeCount", pageLikeCount);
                    intent.putExtra("pageJoinedCount", pageJoinedCount);
                    intent.putExtra("joinedAndLikeCount", joinedAndLikeCount);
                    intent.setClass(getBaseContext(), CustomUserLevelPostActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPostStatus == null) return;
        // The same audience codes the chooser sets and postCustom sends.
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

    /**
     * A new post goes to the page with the chosen audience: 0 "public", 1 "liked", 2 "joined",
     * 3 "both" minus the excluded users, 4 "joined" limited to the chosen levels. An edit is sent
     * as in PostStatusActivity.
     */
    @Override
    void postCustom() {
        if (edit) {
            super.postCustom();
            return;
        }
        switch (getData.postSelected) {
            case 0:
                pagePost("public", null, null);
                break;
            case 1:
                pagePost("liked", null, null);
                break;
            case 2:
                pagePost("joined", null, null);
                break;
            case 3:
                if (getData.removePostUserList.size() != 0) {
                    pagePost("both", getData.removePostUserList, null);
                } else {
                    Toast.makeText(this, getString(R.string.please_select_except_member), Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                if (getData.postLevelList.size() != 0) {
                    List<String> postLevelList = Lists.transform(getData.postLevelList, Functions.toStringFunction());
                    pagePost("joined", null, new ArrayList<>(postLevelList));
                } else {
                    Toast.makeText(this, getString(R.string.you_havent_select_level), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    void pagePost(String toMemberType, ArrayList<String> userIDs, ArrayList<String> memberTypeIDs) {
        file = new File[imagePath.size()];
        for (int i = 0; i < imagePath.size(); i++) {
            file[i] = new File(imagePath.get(i));
        }
        if (file.length == 0 && mMessage.getText().toString().trim().length() == 0 && videoFile == null) {
            Toast.makeText(context, R.string.pls_write_or_upload_picture, Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog = ProgressDialog.show(context, "", getString(R.string.loading));
        progressDialog.setCancelable(false);
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }

        Service.postCustom(pagesId, mMessage.getText().toString(), toMemberType, userIDs, memberTypeIDs,
                file, videoFile, isBusiness, new DataHandler<Transporter>(Transporter.class) {
                    @Override
                    public void onSuccess(Transporter data) {
                        progressDialog.dismiss();
                        if (data.code == 0) {
                            File compressed = new File(videoCompressPath);
                            if (compressed.exists()) {
                                compressed.delete();
                            }
                            mMessage.setText("");
                            finish();

                            Intent intent = new Intent();
                            intent.setAction("ACTION_NEW_FEED_LIST_REFRESH");
                            context.sendBroadcast(intent);
                        } else {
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
