/*
 * Renders notification messages in an ExpandableListView: each group is a
 * NotificationMsgHeaderInfo shown as a date header, and each child is a NotificationMsgDetailInfo
 * whose NotificationMsgSQL record holds the content. getChildType maps the sender side and msgType
 * to one of 15 view types so that recycled rows match their layout. getChildView repeats that
 * mapping, inflates and wires a ViewHolder the first time a row is built, then binds the date,
 * send status, selection radio and the content for that type. Taps and long presses open images,
 * video, maps, a browser page or action dialogs, and each chosen action goes to an abstract hook
 * that a subclass implements. Audio playback shares one MediaPlayer, and audioPosition and
 * audioGroup mark the playing row, with -2 meaning no row.
 */
package com.oblalor.speedgcn.view.chat.official.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.BoundedRelativeLayout;
import com.oblalor.speedgcn.custom.ui.CircleImageView;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SDService;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.chat.NotificationMsgDetailInfo;
import com.oblalor.speedgcn.model.chat.NotificationMsgHeaderInfo;
import com.oblalor.speedgcn.model.db.NotificationMsgSQL;
import com.oblalor.speedgcn.model.emo.EmoticonEngine;
import com.oblalor.speedgcn.view.CustomBrowserActivity;
import com.oblalor.speedgcn.view.chat.ActivityShowImage;
import com.oblalor.speedgcn.view.chat.ActivityVideoWatch;
import com.oblalor.speedgcn.view.chat.official.NotificationMsgActivity;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * ExpandableListview Adapter for a expandable chat
 */
public abstract class NotificationMsgAdapter extends BaseExpandableListAdapter {
    /**
     * Becomes true just before onVideoFrame is called for a video row that has no frame image on
     * disk. While it stays true, no other row makes that call. Nothing in this class sets it back
     * to false, so further frame requests go out only after it is cleared elsewhere.
     */
    public boolean onDownload;
    /**
     * Scratch fields that each bind or click overwrites, so they never hold per-row state. file is
     * reused for every existence check, and audio holds the path last handed to audioPlayer.
     */
    File audio, file, videoFrame;
    AlertDialog.Builder builder;
    /**
     * type is shared by every getChildView call and is only meaningful during the current call.
     * audioPosition is the child index of the row marked as playing, and -2 means none.
     */
    int type, audioPosition;
    /**
     * The one player shared by all audio rows. audioPlayer stops and releases it before creating a
     * new one, getAudioDuration also assigns it, and the playing row's bind passes it to
     * audioTimerCountDown.
     */
    MediaPlayer mp;
    ClipData clip;
    ClipboardManager clipboard;
    MyApplication getData;
    EmoticonEngine emoEngine;
    SaveData saveData;
    String target;
    boolean checkRun = false;
    /**
     * Group index of the row marked as playing. The click handlers and onCompletion only ever
     * reset audioPosition, so a row counts as playing only when both indexes match it.
     */
    private int audioGroup = -2;
    private Activity context;
    /**
     * The caller's list, read live by every count and getter, so the caller must call
     * notifyDataSetChanged after changing it for the list to redraw.
     */
    private ArrayList<NotificationMsgHeaderInfo> deptList;
    private LayoutInflater mInflater;
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public NotificationMsgAdapter(Activity context,
                                  ArrayList<NotificationMsgHeaderInfo> deptList) {
        this.context = context;
        this.deptList = deptList;
        // -2 never equals a real child index (0 or more), so no row starts out looking like it is
        // playing.
        audioPosition = -2;
        //Get Context inflater for inflate resource xml
        mInflater = context.getLayoutInflater();
        // The application object supplies the screen width and avatar size used to size every
        // bubble, plus the map thumbnail URLs.
        getData = (MyApplication) context.getApplicationContext();
        saveData = new SaveData(context);
        // The emoticon engine is built and initialised once per adapter. Text rows need it to turn
        // emoticon codes into image spans through addSmileySpans.
        if (emoEngine == null) {
            emoEngine = new EmoticonEngine(context);
            emoEngine.emoInit();
        }
        //Set clipboard for copy text message
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Looks up the child in the group's chat detail list. A child index outside that list returns
     * the Integer 0 instead of a detail object, so a caller's cast to NotificationMsgDetailInfo
     * fails and lands in that caller's catch block. A bad group index still throws, because
     * deptList.get runs outside the try.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ArrayList<NotificationMsgDetailInfo> productList = deptList.get(groupPosition).getChatDetailList();
        try {
            return productList.get(childPosition);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Caches the view lookups for one inflated row, stored as the row's tag. Which fields are
     * filled depends on the row type: owner rows fill statusImg, buddy rows fill userName and
     * avatar, the create-app card fills the m fields and the three buttons, and system rows fill
     * only systemMsg. Every other field stays null, so binding code may touch only the fields its
     * type filled.
     */
    private static class ViewHolder {
        BoundedRelativeLayout contentLayout;
        ImageView image;
        ImageView audioImg;
        LinearLayout audioLayout;
        ImageView playBtn;
        TextView text;
        TextView date;
        TextView userName;
        TextView systemMsg;
        RadioButton radioBtn;
        TextView audioTime;
        ImageView statusImg;
        ProgressBar progressWheel;
        CircleImageView avatar;

        TextView mTitle;
        TextView mSubTitle;

        TextView mEmail;
        TextView mMessage;

        CircleImageView mAppIcon;
        TextView mAppName;
        Button mAndroidDownloadBtn, mIosDownloadBtn, mWebDownloadBtn;
    }

    /**
     * Runs in three stages inside one try: choose the type, build or reuse the row and its holder,
     * then bind the record. Type 14 skips the common binding and only formats a system text.
     * Listeners are created fresh on every bind so that they capture this row's record and
     * positions rather than those of the row the view was recycled from.
     */
    @Override
    public View getChildView(final int groupPosition,
                             final int childPosition, boolean isLastChild, View v, ViewGroup parent) {

        // Any exception in the stages below is only printed. The method then returns v in whatever
        // state it reached, which can be a half-bound or reused view.
        try {
            final NotificationMsgDetailInfo detailInfo = (NotificationMsgDetailInfo) getChild(groupPosition, childPosition);
            NotificationMsgHeaderInfo group = (NotificationMsgHeaderInfo) getGroup(groupPosition);
            // The switches below overwrite this value with the same mapping. The two must stay in
            // step, because the list hands in a recycled v chosen by getChildType, and that view's
            // holder holds only the fields for that type.
            type = getChildType(groupPosition, childPosition);
            // Owner messages map to types 0 to 5, and buddy messages to the same order shifted by
            // six. For example, owner "audio" is 2 and buddy "audio" is 8. Owner rows have no card
            // types, so an owner "CREATE_APP" becomes 14. A null msgType makes the string switch
            // throw, and the outer catch takes it.
            if (detailInfo.isOwner()) {
                switch (detailInfo.getNotificationMsgSQL().msgType) {
                    case "text":
                        type = 0;
                        break;
                    case "img":
                        type = 1;
                        break;
                    case "audio":
                        type = 2;
                        break;
                    case "video":
                        type = 3;
                        break;
                    case "sticker":
                        type = 4;
                        break;
                    case "location":
                        type = 5;
                        break;
                    default:
                        type = 14;
                        break;
                }
            } else {
                // Buddy messages also take the two card types, 12 and 13. Any msgType not listed,
                // including "system", becomes 14 and is drawn with the group header layout.
                switch (detailInfo.getNotificationMsgSQL().msgType) {
                    case "text":
                        type = 6;
                        break;
                    case "img":
                        type = 7;
                        break;
                    case "audio":
                        type = 8;
                        break;
                    case "video":
                        type = 9;
                        break;
                    case "sticker":
                        type = 10;
                        break;
                    case "location":
                        type = 11;
                        break;
                    case "CREATE_APP":
                        type = 12;
                        break;
                    case "CONTACT_US":
                        type = 13;
                        break;
                    default:
                        type = 14;
                        break;
                }
            }
            // Copy of the child index that the audio click handlers compare against audioPosition
            // when they decide between starting and stopping playback.
            final int childList = childPosition;

            final ViewHolder holder;
            // A null v means the list has no recycled row of this type, so the row is inflated and
            // sized here once. A recycled v keeps the sizes and hidden views it was given when it
            // was built, and only the data binding below runs again.
            if (v == null) {
                holder = new ViewHolder();
                if (detailInfo.isOwner()) {
                    switch (type) {
                        case 0:
                            // Inflating with a null parent leaves the root's XML layout parameters
                            // unapplied. The widths and sizes the bubble needs are set in code
                            // instead.
                            v = mInflater.inflate(R.layout.item_chat_child_owner_text, null);
                            holder.text = (TextView) v.findViewById(R.id.text);
                            holder.contentLayout = (BoundedRelativeLayout) v.findViewById(R.id.content_layout);
                            holder.statusImg = (ImageView) v.findViewById(R.id.status_img);
                            holder.date = (TextView) v.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) v.findViewById(R.id.radio_btn);
                            holder.avatar = (CircleImageView) v.findViewById(R.id.avatar);
                            // The owner avatar is sized to an eighth of the screen width (135 px
                            // on a 1080 px screen) and made INVISIBLE, so it still takes its space
                            // but is never shown.
                            LoadResImage.resizeImageView(holder.avatar, getData.getScreenW() / 8, 10);
                            holder.avatar.setScaleType(ScaleType.CENTER_CROP);
                            holder.avatar.setVisibility(View.INVISIBLE);
                            // On a 1080 px screen the text bubble is at least 432 px wide (1080 /
                            // 2.5) and at most 1080 minus the avatar size. The text view gets the
                            // same 432 px minimum so short messages don't shrink the bubble.
                            holder.contentLayout
                                    .setMinimumWidth((int) (getData.getScreenW() / 2.5));
                            holder.contentLayout
                                    .setMaxWidth(getData.getScreenW() - getData.getAvatarSize());
                            holder.text
                                    .setMinWidth((int) (getData.getScreenW() / 2.5));
                            holder.radioBtn.setVisibility(View.GONE);
                            break;
                        case 1:
                            v = mInflater.inflate(R.layout.item_chat_child_owner_image, null);
                            holder.image = (ImageView) v.findViewById(R.id.image);
                            holder.progressWheel = (ProgressBar) v.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) v.findViewById(R.id.content_layout);
                            holder.statusImg = (ImageView) v.findViewById(R.id.status_img);
                            holder.date = (TextView) v.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) v.findViewById(R.id.radio_btn);
                            // On a 1080 px screen the image bubble may grow to 720 px (1080 − 1080
                            // / 3) and no smaller than 432 px, and the image itself is fixed at
                            // 720 × 540 px (width by half the screen).
                            holder.contentLayout
                                    .setMaxWidth(getData.getScreenW() - getData.getScreenW() / 3);
                            holder.contentLayout
                                    .setMinimumWidth((int) (getData.getScreenW() / 2.5));

                            LoadResImage.resizeImageView(holder.image, getData.getScreenW() - getData.getScreenW() / 3,
                                    getData.getScreenW() / 2);
                            holder.radioBtn.setVisibility(View.GONE);
                            break;
                        case 2:
                            v = mInflater.inflate(R.layout.item_chat_child_owner_audio, null);
                            holder.audioLayout = (LinearLayout) v.findViewById(R.id.audio_layout);
                            holder.audioImg = (ImageView) v.findViewById(R.id.audio);
                            holder.audioTime = (TextView) v.findViewById(R.id.audio_time);
                            holder.progressWheel = (ProgressBar) v.findViewById(R.id.progress_wheel);
                            holder.playBtn = (ImageView) v.findViewById(R.id.ply_btn);
                            holder.contentLayout = (BoundedRelativeLayout) v.findViewById(R.id.content_layout);
                            holder.statusImg = (ImageView) v.findViewById(R.id.status_img);
                            holder.date = (TextView) v.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) v.findViewById(R.id.radio_btn);
                            // The audio strip is given a third of the screen width (360 px on a
                            // 1080 px screen). The 0 is passed through to resizeView as the second
                            // size.
                            LoadResImage.resizeView(holder.audioLayout, getData.getScreenW() / 3, 0);
                            holder.radioBtn.setVisibility(View.GONE);
                            break;
                        case 3:
                            v = mInflater.inflate(R.layout.item_chat_child_owner_video, null);
                            holder.image = (ImageView) v.findViewById(R.id.image);
                            holder.progressWheel = (ProgressBar) v.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) v.findViewById(R.id.content_layout);
                            holder.statusImg = (ImageView) v.findViewById(R.id.status_img);
                            holder.date = (TextView) v.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) v.findViewById(R.id.radio_btn);
                            holder.contentLayout
                                    .setMaxWidth(getData.getScreenW() - getData.getScreenW() / 3);
                            holder.contentLayout
                                    .setMinimumWidth((int) (getData.getScreenW() / 2.5));
                            LoadResImage.resizeImageView(holder.image, getData.getScreenW() - getData.getScreenW() / 3,
                                    getData.getScreenW() / 2);
                            holder.radioBtn.setVisibility(View.GONE);
                            break;
                        case 4:
                            // Stickers reuse the owner image layout but switch to CENTER_INSIDE
                            // with adjusted bounds, so the whole sticker fits a square a third of
                            // the screen wide (360 × 360 px at 1080). The bubble stays between a
                            // quarter of the width (270 px) and 1080 − 432 = 648 px.
                            v = mInflater.inflate(R.layout.item_chat_child_owner_image, null);
                            holder.image = (ImageView) v.findViewById(R.id.image);
                            holder.progressWheel = (ProgressBar) v.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) v
                                    .findViewById(R.id.content_layout);
                            holder.statusImg = (ImageView) v.findViewById(R.id.status_img);
                            holder.date = (TextView) v.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) v.findViewById(R.id.radio_btn);
                            holder.contentLayout.setMinimumWidth((getData.getScreenW() / 4));
                            holder.image.setScaleType(ScaleType.CENTER_INSIDE);
                            holder.image.setAdjustViewBounds(true);
                            LoadResImage.resizeView(holder.image, getData.getScreenW() / 3, getData.getScreenW() / 3);
                            holder.contentLayout
                                    .setMaxWidth(getData.getScreenW() - (int) (getData.getScreenW() / 2.5));
                            holder.radioBtn.setVisibility(View.GONE);
                            break;
                        case 5:
                            // Location rows use the sticker sizes, so the map thumbnail requested
                            // later at a third of the screen width fits this square.
                            v = mInflater.inflate(R.layout.item_chat_child_owner_location, null);
                            holder.image = (ImageView) v.findViewById(R.id.image);
                            holder.progressWheel = (ProgressBar) v.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) v
                                    .findViewById(R.id.content_layout);
                            holder.statusImg = (ImageView) v.findViewById(R.id.status_img);
                            holder.date = (TextView) v.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) v.findViewById(R.id.radio_btn);
                            holder.contentLayout
                                    .setMaxWidth(getData.getScreenW() - (int) (getData.getScreenW() / 2.5));
                            holder.contentLayout.setMinimumWidth((getData.getScreenW() / 4));
                            holder.image.setScaleType(ScaleType.CENTER_INSIDE);
                            holder.image.setAdjustViewBounds(true);
                            LoadResImage.resizeView(holder.image, getData.getScreenW() / 3, getData.getScreenW() / 3);
                            holder.radioBtn.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    switch (type) {
                        case 6:
                            // Buddy text bubbles take the full screen width as their minimum
                            // width, unlike owner text bubbles. The avatar is a square an eighth
                            // of the screen width on each side.
                            v = mInflater.inflate(R.layout.item_chat_child_buddy_text, null);
                            holder.text = (TextView) v
                                    .findViewById(R.id.text);
                            holder.contentLayout = (BoundedRelativeLayout) v
                                    .findViewById(R.id.content_layout);
                            holder.userName = (TextView) v
                                    .findViewById(R.id.username);
                            holder.date = (TextView) v
                                    .findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) v.findViewById(R.id.radio_btn);
                            holder.avatar = (CircleImageView) v
                                    .findViewById(R.id.avatar);
                            LoadResImage.resizeImageView(holder.avatar,
                                    getData.getScreenW() / 8,
                                    getData.getScreenW() / 8);
                            holder.avatar
                                    .setScaleType(ScaleType.CENTER_CROP);
                            holder.contentLayout
                                    .setMinimumWidth(getData.getScreenW());
                            holder.text
                                    .setMinWidth((int) (getData.getScreenW() / 2.5));
                            holder.radioBtn.setVisibility(View.GONE);
                            break;
                        case 7:
                            // Buddy image and video rows use the same 720 × 540 px image and 432
                            // to 720 px bubble limits as the owner rows on a 1080 px screen.
                            v = mInflater.inflate(R.layout.item_chat_child_buddy_image, null);
                            holder.image = (ImageView) v.findViewById(R.id.image);
                            holder.progressWheel = (ProgressBar) v.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) v
                                    .findViewById(R.id.content_layout);
                            holder.userName = (TextView) v
                                    .findViewById(R.id.username);
                            holder.date = (TextView) v
                                    .findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) v.findViewById(R.id.radio_btn);
                            holder.avatar = (CircleImageView) v
                                    .findViewById(R.id.avatar);
                            LoadResImage.resizeImageView(holder.avatar,
                                    getData.getScreenW() / 8,
                                    getData.getScreenW() / 8);
                            holder.avatar
                                    .setScaleType(ScaleType.CENTER_CROP);
                            holder.contentLayout
                                    .setMaxWidth(getData.getScreenW() - getData.getScreenW() / 3);
                            holder.contentLayout
                                    .setMinimumWidth((int) (getData.getScreenW() / 2.5));
                            LoadResImage.resizeImageView(holder.image, getData.getScreenW() - getData.getScreenW() / 3,
                                    getData.getScreenW() / 2);
                            holder.radioBtn.setVisibility(View.GONE);
                            break;
                        case 8:
                            v = mInflater.inflate(R.layout.item_chat_child_buddy_audio, null);
                            holder.audioLayout = (LinearLayout) v
                                    .findViewById(R.id.audio_layout);
                            holder.audioImg = (ImageView) v.findViewById(R.id.audio);
                            holder.audioTime = (TextView) v
                                    .findViewById(R.id.audio_time);
                            holder.progressWheel = (ProgressBar) v.findViewById(R.id.progress_wheel);
                            holder.playBtn = (ImageView) v.findViewById(R.id.ply_btn);
                            holder.contentLayout = (BoundedRelativeLayout) v
                                    .findViewById(R.id.content_layout);
                            holder.userName = (TextView) v
                                    .findViewById(R.id.username);
                            holder.date = (TextView) v
                                    .findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) v.findViewById(R.id.radio_btn);
                            holder.avatar = (CircleImageView) v
                                    .findViewById(R.id.avatar);
                            LoadResImage.resizeImageView(holder.avatar,
                                    getData.getScreenW() / 8,
                                    getData.getScreenW() / 8);
                            holder.avatar
                                    .setScaleType(ScaleType.CENTER_CROP);
                            LoadResImage.resizeView(holder.audioLayout, getData.getScreenW() / 3, 0);
                            holder.radioBtn.setVisibility(View.GONE);
                            break;
                        case 9:
                            v = mInflater.inflate(R.layout.item_chat_child_buddy_video, null);
                            holder.image = (ImageView) v.findViewById(R.id.image);
                            holder.progressWheel = (ProgressBar) v.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) v
                                    .findViewById(R.id.content_layout);
                            holder.userName = (TextView) v
                                    .findViewById(R.id.username);
                            holder.date = (TextView) v
                                    .findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) v.findViewById(R.id.radio_btn);
                            holder.avatar = (CircleImageView) v
                                    .findViewById(R.id.avatar);
                            LoadResImage.resizeImageView(holder.avatar,
                                    getData.getScreenW() / 8,
                                    getData.getScreenW() / 8);
                            holder.avatar
                                    .setScaleType(ScaleType.CENTER_CROP);
                            holder.contentLayout
                                    .setMaxWidth(getData.getScreenW() - getData.getScreenW() / 3);
                            holder.contentLayout
                                    .setMinimumWidth((int) (getData.getScreenW() / 2.5));
                            LoadResImage.resizeImageView(holder.image, getData.getScreenW() - getData.getScreenW() / 3,
                                    getData.getScreenW() / 2);
                            holder.radioBtn.setVisibility(View.GONE);
                            break;
                        case 10:
                            // Buddy stickers reuse the buddy image layout with the owner sticker
                            // sizes. The holder gets the same views as other buddy rows, only
                            // looked up in a different order.
                            v = mInflater.inflate(R.layout.item_chat_child_buddy_image, null);
                            holder.image = (ImageView) v.findViewById(R.id.image);
                            holder.progressWheel = (ProgressBar) v.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) v
                                    .findViewById(R.id.content_layout);
                            holder.contentLayout.setMinimumWidth((getData.getScreenW() / 4));
                            holder.image.setScaleType(ScaleType.CENTER_INSIDE);
                            holder.image.setAdjustViewBounds(true);
                            LoadResImage.resizeView(holder.image, getData.getScreenW() / 3, getData.getScreenW() / 3);
                            holder.userName = (TextView) v
                                    .findViewById(R.id.username);
                            holder.avatar = (CircleImageView) v
                                    .findViewById(R.id.avatar);
                            LoadResImage.resizeImageView(holder.avatar,
                                    getData.getScreenW() / 8,
                                    getData.getScreenW() / 8);
                            holder.avatar
                                    .setScaleType(ScaleType.CENTER_CROP);
                            holder.contentLayout
                                    .setMaxWidth(getData.getScreenW() - (int) (getData.getScreenW() / 2.5));
                            holder.date = (TextView) v
                                    .findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) v.findViewById(R.id.radio_btn);
                            holder.radioBtn.setVisibility(View.GONE);
                            break;
                        case 11:
                            v = mInflater.inflate(R.layout.item_chat_child_buddy_location, null);
                            holder.image = (ImageView) v.findViewById(R.id.image);
                            holder.progressWheel = (ProgressBar) v.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) v
                                    .findViewById(R.id.content_layout);
                            holder.contentLayout.setMinimumWidth((getData.getScreenW() / 4));
                            holder.image.setScaleType(ScaleType.CENTER_INSIDE);
                            holder.image.setAdjustViewBounds(true);
                            LoadResImage.resizeView(holder.image, getData.getScreenW() / 3, getData.getScreenW() / 3);
                            holder.userName = (TextView) v
                                    .findViewById(R.id.username);
                            holder.avatar = (CircleImageView) v
                                    .findViewById(R.id.avatar);
                            LoadResImage.resizeImageView(holder.avatar,
                                    getData.getScreenW() / 8,
                                    getData.getScreenW() / 8);
                            holder.avatar
                                    .setScaleType(ScaleType.CENTER_CROP);
                            holder.contentLayout
                                    .setMaxWidth(getData.getScreenW() - (int) (getData.getScreenW() / 2.5));
                            holder.date = (TextView) v
                                    .findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) v.findViewById(R.id.radio_btn);
                            holder.radioBtn.setVisibility(View.GONE);
                            break;
                        case 12:
                            // The create-app card has no avatar or status icon. Only its app icon
                            // is sized, to the application's avatar size, and its three buttons
                            // are wired during binding.
                            v = mInflater.inflate(R.layout.item_chat_child_buddy_create_app, null);
                            holder.contentLayout = (BoundedRelativeLayout) v.findViewById(R.id.content_layout);
                            holder.mTitle = (TextView) v.findViewById(R.id.title);
                            holder.mSubTitle = (TextView) v.findViewById(R.id.subtitle);

                            holder.mAppIcon = (CircleImageView) v.findViewById(R.id.app_icon);
                            holder.mAppName = (TextView) v.findViewById(R.id.app_name);

                            holder.mAndroidDownloadBtn = (Button) v.findViewById(R.id.android_download_btn);
                            holder.mIosDownloadBtn = (Button) v.findViewById(R.id.ios_download_btn);
                            holder.mWebDownloadBtn = (Button) v.findViewById(R.id.web_download_btn);

                            holder.date = (TextView) v.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) v.findViewById(R.id.radio_btn);

                            LoadResImage.resizeImageView(holder.mAppIcon,
                                    getData.getAvatarSize(),
                                    getData.getAvatarSize());
                            holder.radioBtn.setVisibility(View.GONE);
                            break;
                        case 13:
                            // The contact-us card reuses holder fields: userName holds the sender
                            // name and mSubTitle holds the subject, which is why the buddy-name
                            // code later skips types 12 and 13.
                            v = mInflater.inflate(R.layout.item_chat_child_buddy_contact_us, null);
                            holder.contentLayout = (BoundedRelativeLayout) v.findViewById(R.id.content_layout);
                            holder.mTitle = (TextView) v.findViewById(R.id.title);

                            holder.mEmail = (TextView) v.findViewById(R.id.email);
                            holder.userName = (TextView) v.findViewById(R.id.name);

                            holder.mSubTitle = (TextView) v.findViewById(R.id.subject);
                            holder.mMessage = (TextView) v.findViewById(R.id.message);

                            holder.date = (TextView) v.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) v.findViewById(R.id.radio_btn);
                            holder.radioBtn.setVisibility(View.GONE);
                            break;
                    }
                    //System message rows have no bubble layout
                    if (type != 14) {
                        holder.contentLayout
                                .setBackgroundResource(R.drawable.speedchat_team_bubble);
                    }
                }
                // Type 14 rows on either side use the group header layout, so system notes look
                // like date headers. The owner switch above has no case 14, so for owner rows v is
                // first set here. The header's date TextView carries the system text.
                if (type == 14) {
                    v = mInflater.inflate(R.layout.item_chat_group,
                            null);
                    holder.systemMsg = (TextView) v.findViewById(R.id.date);
                }
                // Storing the holder as the tag is what lets a recycled v skip the lookups above
                // on later binds.
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }


            // Every type except 14 has a date, radio button and content bubble, so this branch
            // binds those. Type 14 goes to the system-text branch at the end.
            if (type != 14) {
                //Set date message
                if (detailInfo.getNotificationMsgSQL().date != null) {
                    // The stored time is read as Pacific time, while childFormat prints in the
                    // device's default zone. For example, a stored 09:15:00 while Pacific time is
                    // at UTC-8 shows as 05:15 PM on a device set to UTC. The zone is set again on
                    // every bind before parsing.
                    sdf.setTimeZone(TimeZone.getTimeZone("PST"));
                    try {
                        d = sdf.parse(detailInfo
                                .getNotificationMsgSQL().date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // When parsing fails, d keeps the value from the last successful parse, or
                    // from construction, so the row shows that time instead. A null date leaves
                    // the recycled text in place.
                    String formattedTime = childFormat.format(d);
                    holder.date.setText(formattedTime);
                }
                //Set checkbox stage (show or gone)
                if (NotificationMsgActivity.isCheckBoxShowed) {
                    // The flag is static on the activity and is read only here, so turning
                    // selection mode on or off shows or hides the radio buttons only when rows are
                    // bound again.
                    holder.radioBtn.setVisibility(View.VISIBLE);
                } else {
                    holder.radioBtn.setVisibility(View.GONE);
                }
                // The checked state comes from the model on every bind, because a recycled view
                // would otherwise keep the state of its previous message.
                holder.radioBtn.setChecked(detailInfo.isCheck());

                holder.radioBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the record's database id with both positions, so the subclass can
                        // find the row and also change the stored selection.
                        onChecked(detailInfo.getNotificationMsgSQL().getId(), groupPosition, childPosition);
                    }
                });


                //Show Status that have sending,retry or deliver
                if (detailInfo.isOwner()) {
                    // chatStatus 0 shows the sending icon, 1 and 2 the sent icon, and 4 the failed
                    // icon with a retry tap. Any other value leaves whatever icon the recycled
                    // view already showed.
                    switch (detailInfo.getNotificationMsgSQL().chatStatus) {
                        case 0: //sending
                            holder.statusImg.setImageResource(R.mipmap.chat_status_sending);
                            // Making the icon unclickable keeps taps from reaching a retry
                            // listener that a recycled view may still carry from an earlier failed
                            // message.
                            holder.statusImg.setClickable(false);
                            break;
                        case 1:
                        case 2: //sent
                            holder.statusImg.setImageResource(R.mipmap.chat_status_sended);
                            holder.statusImg.setClickable(false);
                            break;
                        case 4: //failed, retry
                            holder.statusImg.setImageResource(R.mipmap.chat_status_fail);
                            holder.statusImg.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The retry dialog offers Retry and Remove for this record,
                                    // passed to onRetry or onRemove with the row's positions.
                                    showRetryDialog(detailInfo.getNotificationMsgSQL(), groupPosition, childPosition);
                                }
                            });
                            break;
                        default:
                            break;
                    }
                } else {
                    // Buddy avatars are hidden on every row that has one. Cards 12 and 13 have no
                    // avatar in their holder, so calling setVisibility on them would throw.
                    if (type != 12 && type != 13)
                        holder.avatar.setVisibility(View.GONE);
                }

                //Long click event
                if (type == 12 || type == 13) {
                    // Cards get no long-press menu. Passing null removes any listener already on
                    // the bubble.
                    holder.contentLayout.setOnLongClickListener(null);
                } else {
                    holder.contentLayout.setOnLongClickListener(new OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View arg0) {
                            // While selection mode is on, a long press does nothing. Returning
                            // false there leaves the event unconsumed.
                            if (!NotificationMsgActivity.isCheckBoxShowed) {
                                // Opens the Copy, Forward and Remove menu. Returning true consumes
                                // the long press, so nothing else reacts to it.
                                showBubbleDialog(detailInfo.getNotificationMsgSQL(), groupPosition, childPosition);
                                return true;
                            }
                            return false;
                        }
                    });
                }

                //Set new holder to view that needed
                switch (type) {
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        // Buddy rows 6 to 11 get the notification label but hide it at once, so no
                        // sender name appears above those bubbles.
                        holder.userName.setText(context.getString(R.string.notification_msg));
                        holder.userName.setVisibility(View.GONE);
                        break;
                }
                //Set data object to components in content holder
                switch (type) {
                    case 0: //text owner
                        // Emoticon codes become image spans first. Linkify then turns web
                        // addresses, email addresses, phone numbers and similar text into
                        // clickable links in the same view.
                        holder.text.setText(emoEngine.addSmileySpans(context,
                                detailInfo.getNotificationMsgSQL().msg));
                        Linkify.addLinks(holder.text, Linkify.ALL);
                        break;
                    case 1: //image owner
                        // The progress wheel is hidden and the image loaded only when the local
                        // file exists. Without the file the wheel stays visible and the bubble
                        // gets no tap action from this bind.
                        if (detailInfo.getNotificationMsgSQL().filePath != null) {
                            file = new File(detailInfo.getNotificationMsgSQL().filePath);
                            if (file.exists()) {
                                holder.progressWheel.setVisibility(View.GONE);
                                Glide.with(context)
                                        .load(new File(detailInfo.getNotificationMsgSQL().filePath))
                                        .centerCrop()
                                        .placeholder(R.mipmap.chat_imageplaceholder_icon)
                                        .crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(holder.image);

                                // Opens the full-screen viewer, passing the local file path under
                                // the "msg" extra.
                                holder.contentLayout.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        Intent intent = new Intent(context, ActivityShowImage.class);
                                        intent.putExtra("msg", detailInfo.getNotificationMsgSQL().filePath);
                                        context.startActivity(intent);
                                    }
                                });
                            }
                        }
                        break;
                    case 2: //audio owner
                        if (detailInfo.getNotificationMsgSQL().filePath != null) {
                            file = new File(detailInfo.getNotificationMsgSQL().filePath);
                            if (file.exists()) {
                                holder.progressWheel.setVisibility(View.GONE);
                                // Playback toggle, for example with rows A at (0,0) and B at
                                // (0,1). Tapping A marks 0/0 and plays it. Tapping A again sets
                                // audioPosition to -2 and stops the player. Tapping B while A
                                // plays marks 0/1, and audioPlayer stops and releases A's player
                                // before starting B.
                                holder.contentLayout.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        // This call only requests a redraw. The rows are bound
                                        // again on a later layout pass, after this handler has
                                        // updated audioPosition and audioGroup, so the new play or
                                        // pause icons reflect the updated state.
                                        notifyDataSetChanged();
                                        if (audioPosition != childList || audioGroup != groupPosition) {
                                            audioPosition = childList;
                                            audioGroup = groupPosition;
                                            audio = new File(detailInfo.getNotificationMsgSQL().filePath);
                                            audioPlayer(audio.toString());
                                        } else {
                                            // Only audioPosition is cleared. The player is stopped
                                            // if it is running, and otherwise the file is played
                                            // again through a new player.
                                            audioPosition = -2;
                                            if (mp != null) {
                                                if (mp.isPlaying()) {
                                                    mp.stop();
                                                } else {
                                                    audio = new File(detailInfo
                                                            .getNotificationMsgSQL().filePath);
                                                    audioPlayer(audio.toString());
                                                }
                                            }
                                        }

                                    }
                                });
                            }
                        }
                        // Only the marked row shows the pause icon, and it hands the shared player
                        // and its time view to audioTimerCountDown on every bind. Every other
                        // audio row shows its stored audioDuration text and the play icon.
                        if (audioPosition == childPosition && audioGroup == groupPosition) {
                            audioTimerCountDown(detailInfo.getNotificationMsgSQL(), mp, holder.audioTime);
                            holder.playBtn.setImageResource(R.mipmap.pause_icon);
                        } else {
                            holder.audioTime.setText(
                                    detailInfo.getNotificationMsgSQL().audioDuration);
                            holder.playBtn.setImageResource(R.mipmap.play_icon);
                        }
                        break;
                    case 3: //video owner
                        // A video row needs its video file on disk. If a frame path is recorded,
                        // file is pointed at that image, and a thumbnail loads only when the frame
                        // file exists too. Otherwise a placeholder shows and a frame is requested.
                        if (detailInfo.getNotificationMsgSQL().filePath != null) {
                            file = new File(detailInfo.getNotificationMsgSQL().filePath);
                            if (file.exists()) {
                                if (detailInfo.getNotificationMsgSQL().videoFrame != null) {
                                    file = new File(detailInfo.getNotificationMsgSQL().videoFrame);
                                }
                                if (file != null && file.exists() &&
                                        detailInfo.getNotificationMsgSQL().videoFrame != null) {
                                    holder.progressWheel.setVisibility(View.GONE);
                                    Glide.with(context)
                                            .load(new File(detailInfo.getNotificationMsgSQL().videoFrame))
                                            .centerCrop()
                                            .placeholder(R.mipmap.chat_imageplaceholder_icon)
                                            .crossFade()
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .into(holder.image);
                                } else {
                                    holder.image.setImageResource(R.mipmap.chat_imageplaceholder_icon);
                                    // Checking and setting the flag together means only the first
                                    // row bound without a frame calls onVideoFrame, until the flag
                                    // is cleared.
                                    if (!onDownload) {
                                        onDownload = true;
                                        onVideoFrame(detailInfo.getNotificationMsgSQL(), groupPosition, childPosition);
                                    }
                                }

                                // Opens the player with the video's local path under the
                                // "viewPath" extra. This is set only when the video file exists.
                                holder.contentLayout
                                        .setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent();
                                                intent.putExtra("viewPath", detailInfo.getNotificationMsgSQL().filePath);
                                                intent.setClass(context, ActivityVideoWatch.class);
                                                context.startActivity(intent);
                                            }
                                        });
                            } else {
                                holder.image.setImageResource(R.mipmap.chat_imageplaceholder_icon);
                            }
                        } else {
                            holder.image.setImageResource(R.mipmap.chat_imageplaceholder_icon);
                        }
                        break;
                    case 4: //sticker owner
                        if (detailInfo.getNotificationMsgSQL().msg != null) {
                            holder.progressWheel.setVisibility(View.GONE);
                            // getStickerUrl turns the message into a resource name, which
                            // getIdentifier looks up among this package's drawables. A name that
                            // is not found gives 0.
                            int resID = context.getResources().getIdentifier(MyApplication.getStickerUrl(detailInfo.getNotificationMsgSQL().msg), "drawable",
                                    context.getPackageName());
                            Glide.with(context)
                                    .load(resID)
                                    .centerCrop()
                                    .placeholder(android.R.color.transparent)
                                    .crossFade()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(holder.image);
                        }
                        break;
                    case 5: //location owner
                        if (detailInfo.getNotificationMsgSQL().msg != null) {
                            holder.progressWheel.setVisibility(View.GONE);
                            // The message holds "latitude,longitude". For example, "10.5,20.25"
                            // splits into "10.5" and "20.25" for the map image URL, which is
                            // requested at a third of the screen width on each side. A message
                            // without a comma throws at latlng[1], and the outer catch takes it.
                            final String[] latlng = detailInfo.getNotificationMsgSQL().msg.split(",");
                            Glide.with(context)
                                    .load(getData.getMapImageUrlWithSize(
                                            latlng[0],
                                            latlng[1],
                                            getData.getScreenW() / 3,
                                            getData.getScreenW() / 3))
                                    .centerCrop()
                                    .placeholder(android.R.color.transparent)
                                    .crossFade()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(holder.image);
                            holder.contentLayout.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    // The tap opens Google Maps directions with the stored point
                                    // as the destination. Setting the component sends the intent
                                    // straight to the Google Maps app instead of letting the
                                    // system pick a handler.
                                    Intent intent = new Intent(
                                            android.content.Intent.ACTION_VIEW,
                                            Uri.parse("http://maps.google.com/maps?f=d&daddr="
                                                    + latlng[0] + "," + latlng[1]));
                                    intent.setComponent(new ComponentName(
                                            "com.google.android.apps.maps",
                                            "com.google.android.maps.MapsActivity"));
                                    context.startActivity(intent);
                                }
                            });
                        }
                        break;
                    case 6: //text buddy
                        holder.text.setText(emoEngine.addSmileySpans(context,
                                detailInfo.getNotificationMsgSQL().msg));
                        Linkify.addLinks(holder.text, Linkify.ALL);
                        break;
                    case 7: //image buddy
                        if (detailInfo.getNotificationMsgSQL().filePath != null) {
                            file = new File(detailInfo.getNotificationMsgSQL().filePath);
                            if (file.exists()) {
                                holder.progressWheel.setVisibility(View.GONE);
                                Glide.with(context)
                                        .load(new File(detailInfo.getNotificationMsgSQL().filePath))
                                        .centerCrop()
                                        .placeholder(R.mipmap.chat_imageplaceholder_icon)
                                        .crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(holder.image);
                            }
                        }
                        // Unlike the owner image row, this tap action is set whether or not the
                        // local file exists, so the viewer can open with a path that is not on
                        // disk.
                        holder.contentLayout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Intent intent = new Intent(context, ActivityShowImage.class);
                                intent.putExtra("msg", detailInfo.getNotificationMsgSQL().filePath);
                                context.startActivity(intent);
                            }
                        });
                        break;
                    case 8: //audio buddy
                        if (detailInfo.getNotificationMsgSQL().filePath != null) {
                            file = new File(detailInfo.getNotificationMsgSQL().filePath);
                            if (file.exists()) {
                                holder.progressWheel.setVisibility(View.GONE);
                                holder.contentLayout.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        notifyDataSetChanged();
                                        if (audioPosition != childList || audioGroup != groupPosition) {
                                            audioPosition = childList;
                                            audioGroup = groupPosition;
                                            audio = new File(detailInfo.getNotificationMsgSQL().filePath);
                                            audioPlayer(audio.toString());
                                        } else {
                                            audioPosition = -2;
                                            if (mp != null) {
                                                if (mp.isPlaying()) {
                                                    mp.stop();
                                                } else {
                                                    audio = new File(detailInfo
                                                            .getNotificationMsgSQL().filePath);
                                                    audioPlayer(audio.toString());
                                                }
                                            }
                                        }

                                    }
                                });
                            }
                        }
                        if (audioPosition == childPosition && audioGroup == groupPosition) {
                            audioTimerCountDown(detailInfo.getNotificationMsgSQL(), mp, holder.audioTime);
                            holder.playBtn.setImageResource(R.mipmap.pause_icon);
                        } else {
                            holder.audioTime.setText(
                                    detailInfo.getNotificationMsgSQL().audioDuration);
                            holder.playBtn.setImageResource(R.mipmap.play_icon);
                        }
                        break;
                    case 9: //video buddy
                        if (detailInfo.getNotificationMsgSQL().filePath != null) {
                            file = new File(detailInfo.getNotificationMsgSQL().filePath);
                            if (file.exists()) {
                                holder.progressWheel.setVisibility(View.GONE);
                                if (detailInfo.getNotificationMsgSQL().videoFrame != null) {
                                    file = new File(detailInfo.getNotificationMsgSQL().videoFrame);
                                }
                                if (file != null && file.exists() &&
                                        detailInfo.getNotificationMsgSQL().videoFrame != null) {
                                    holder.progressWheel.setVisibility(View.GONE);
                                    Glide.with(context)
                                            .load(new File(detailInfo.getNotificationMsgSQL().videoFrame))
                                            .centerCrop()
                                            .placeholder(R.mipmap.chat_imageplaceholder_icon)
                                            .crossFade()
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .into(holder.image);
                                } else {
                                    holder.image.setImageResource(R.mipmap.chat_imageplaceholder_icon);
                                    if (!onDownload) {
                                        onDownload = true;
                                        onVideoFrame(detailInfo.getNotificationMsgSQL(), groupPosition, childPosition);
                                    }

                                }
                                holder.contentLayout.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.putExtra("viewPath", detailInfo.getNotificationMsgSQL().filePath);
                                        intent.setClass(context, ActivityVideoWatch.class);
                                        context.startActivity(intent);
                                    }
                                });

                            } else {
                                holder.image.setImageResource(R.mipmap.chat_imageplaceholder_icon);
                            }
                        } else {
                            holder.image.setImageResource(R.mipmap.chat_imageplaceholder_icon);
                        }
                        break;
                    case 10: //sticker buddy
                        if (detailInfo.getNotificationMsgSQL().msg != null) {
                            holder.progressWheel.setVisibility(View.GONE);
                            //First, check sticker on asset
                            int resIDChat = context.getResources().getIdentifier(MyApplication.getStickerUrl(detailInfo.getNotificationMsgSQL().msg), "drawable",
                                    context.getPackageName());
                            // A nonzero id means the sticker ships with the app. The break inside
                            // the if leaves the whole switch and skips the storage lookup.
                            if (resIDChat != 0) {
                                Glide.with(context)
                                        .load(resIDChat)
                                        .centerCrop()
                                        .placeholder(android.R.color.transparent)
                                        .crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(holder.image);
                                break;
                            }
                            //If no sticker is available on asset, check on sdcard
                            final String[] d = detailInfo.getNotificationMsgSQL().msg.split(";");
                            final String path = SDService.getStickerFromSD(d[0], d[1]);
                            file = new File(path);
                            if (file.exists()) {
                                Glide.with(context)
                                        .load(file)
                                        .centerCrop()
                                        .placeholder(android.R.color.transparent)
                                        .crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(holder.image);
                            }
                        }
                        break;
                    case 11: //location buddy
                        if (detailInfo.getNotificationMsgSQL().msg != null) {
                            holder.progressWheel.setVisibility(View.GONE);
                            final String[] latlng = detailInfo.getNotificationMsgSQL().msg.split(",");
                            Glide.with(context)
                                    .load(getData.getMapImageUrlWithSize(
                                            latlng[0],
                                            latlng[1],
                                            getData.getScreenW() / 3,
                                            getData.getScreenW() / 3))
                                    .centerCrop()
                                    .placeholder(android.R.color.transparent)
                                    .crossFade()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(holder.image);
                            holder.contentLayout.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    Intent intent = new Intent(
                                            android.content.Intent.ACTION_VIEW,
                                            Uri.parse("http://maps.google.com/maps?f=d&daddr="
                                                    + latlng[0] + "," + latlng[1]));
                                    intent.setComponent(new ComponentName(
                                            "com.google.android.apps.maps",
                                            "com.google.android.maps.MapsActivity"));
                                    context.startActivity(intent);
                                }
                            });
                        }
                        break;
                    case 12:
                        // The row type comes from msgType, but the card is filled only when the
                        // record's separate type field also says "CREATE_APP". Otherwise the
                        // recycled view keeps its earlier texts.
                        if (detailInfo.getNotificationMsgSQL().type != null &&
                                detailInfo.getNotificationMsgSQL().type.equals("CREATE_APP")) {
                            // The message must be a JSON object. Malformed text throws
                            // JSONException, and a value that is not an object fails the cast.
                            // Both happen before the inner try, so the outer catch takes them and
                            // the card is left unfilled.
                            JSONObject json = (JSONObject) new JSONTokener(detailInfo.getNotificationMsgSQL().msg).nextValue();

                            try {
                                // The card reads as the user's own app when ownerId equals the
                                // stored user id. Otherwise the title and subtitle name the owner,
                                // or fall back to an empty name when ownerName is missing. A
                                // missing ownerId sends control to the catch below, which sets the
                                // generic texts.
                                if (json.getString("ownerId").equals(SaveData.getStringData("PREF_USER_ID"))) {
                                    holder.mTitle.setText(context.getString(R.string.your_app_is_ready));
                                    holder.mSubTitle.setText(context.getString(R.string.notification_msg_success_create_app));
                                } else {
                                    try {
                                        holder.mTitle.setText(context.getString(R.string.my_friend_app_is_ready, json.getString("ownerName")));
                                    } catch (Exception e) {
                                        holder.mTitle.setText(context.getString(R.string.my_friend_app_is_ready, ""));
                                    }

                                    try {
                                        holder.mSubTitle.setText(context
                                                .getString(R.string.my_friend_app_success_create_app, json
                                                        .getString("ownerName")));
                                    } catch (Exception e) {
                                        holder.mSubTitle.setText(context
                                                .getString(R.string.my_friend_app_success_create_app, ""));
                                    }
                                }

                                try {
                                    holder.mAppName.setText(json.getString("appName"));
                                } catch (Exception e) {
                                    holder.mAppName.setText("");
                                }

                                try {
                                    // The icon URL is the image URL for appIconUrl followed by "/"
                                    // and the avatar size, so the request asks for an icon sized
                                    // to the view. A missing key shows a grey square instead.
                                    Glide.with(context)
                                            .load(Service.getImageUrl(json.getString("appIconUrl"))
                                                    + "/" + getData.getAvatarSize())
                                            .centerCrop()
                                            .placeholder(android.R.color.darker_gray)
                                            .crossFade()
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .into(holder.mAppIcon);
                                } catch (Exception e) {
                                    holder.mAppIcon.setImageResource(android.R.color.darker_gray);
                                }

                                // Each button reads its URL key from the parsed object only when
                                // tapped: androidUrl, iosUrl or htmlUrl. The page opens in the
                                // in-app browser with an empty title. A missing key prints the
                                // exception and opens nothing.
                                holder.mAndroidDownloadBtn.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            Intent i = new Intent(context, CustomBrowserActivity.class);
                                            i.putExtra("url", json.getString("androidUrl"));
                                            i.putExtra("title", "");
                                            context.startActivity(i);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                        }
                                    }
                                });

                                holder.mIosDownloadBtn.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            Intent i = new Intent(context, CustomBrowserActivity.class);
                                            i.putExtra("url", json.getString("iosUrl"));
                                            i.putExtra("title", "");
                                            context.startActivity(i);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                holder.mWebDownloadBtn.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            Intent i = new Intent(context, CustomBrowserActivity.class);
                                            i.putExtra("url", json.getString("htmlUrl"));
                                            i.putExtra("title", "");
                                            context.startActivity(i);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            } catch (Exception ex) {
                                holder.mAppName.setText("");
                                holder.mTitle.setText(context.getString(R.string.my_friend_app_is_ready, ""));
                                holder.mSubTitle.setText(context.getString(R.string.my_friend_app_success_create_app, ""));
                            }
                        }
                        break;
                    case 13:
                        if (detailInfo.getNotificationMsgSQL().type != null &&
                                detailInfo.getNotificationMsgSQL().type.equals("CONTACT_US")) {
                            // The contact-us record is parsed the same way as the create-app one.
                            // Each field then has its own try, so one missing key blanks only its
                            // own view: email, name, subject or message.
                            JSONObject json = (JSONObject) new JSONTokener(detailInfo.getNotificationMsgSQL().msg).nextValue();

                            try {
                                holder.mEmail.setText(json.getString("email"));
                                // The email is turned into a link after it is set, so tapping it
                                // can start a mail app.
                                Linkify.addLinks(holder.mEmail, Linkify.ALL);
                            } catch (Exception e) {
                                holder.mEmail.setText("");
                            }

                            try {
                                holder.userName.setText(json.getString("name"));
                            } catch (Exception e) {
                                holder.userName.setText("");
                            }

                            try {
                                holder.mSubTitle.setText(json.getString("subject"));
                            } catch (Exception e) {
                                holder.mSubTitle.setText("");
                            }

                            try {
                                // The message body is inserted into the team-message template
                                // string, and a missing message inserts an empty string into the
                                // same template.
                                holder.mMessage.setText(context.getString(R.string.speedchat_team_message, json.getString("message")));
                            } catch (Exception e) {
                                System.out.println("Message = " + e.toString());
                                holder.mMessage.setText(context.getString(R.string.speedchat_team_message, ""));
                            }
                        }
                        break;
                }
            } else {
                // Type 14 rows show text only when msgType is "system". A row with another unknown
                // msgType keeps whatever text its recycled view last showed.
                if (detailInfo.getNotificationMsgSQL().msgType != null && detailInfo.getNotificationMsgSQL().msgType
                        .equals("system")) {
                    try {
                        // The message holds an action and its arguments separated by ";". For
                        // example, "invite;A;B" fills the invite template with A and B, and
                        // "leave;A" fills the leave template with A. Missing arguments throw and
                        // are printed, and unknown actions leave the text unchanged.
                        String param[] = detailInfo.getNotificationMsgSQL().msg.split(";");
                        switch (param[0]) {
                            case "create":
                                holder.systemMsg.setText(context.getString(R.string.create_room_msg, param[1]));
                                break;
                            case "leave":
                                holder.systemMsg.setText(context.getString(R.string.user_leave_group_msg, param[1]));
                                break;
                            case "update":
                                holder.systemMsg.setText(context.getString(R.string.edit_room_msg, param[1]));
                                break;
                            case "invite":
                                holder.systemMsg.setText(context.getString(R.string.invite_to_room_msg, param[1], param[2]));
                                break;
                            case "joined":
                                holder.systemMsg.setText(context.getString(R.string.joined_room_msg, param[1]));
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty listener makes the row clickable, so taps are consumed here instead of reaching
        // the list's own child-click handling. The catch covers a v that is still null when
        // building the row failed.
        try {
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                }
            });
        } catch (Exception e) {

        }
        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<NotificationMsgDetailInfo> productList = deptList.get(groupPosition).getChatDetailList();
        // Counts the group's detail list directly, so the list must not be null for any group.
        return productList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return deptList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return deptList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Headers always use one layout and show the group's date string exactly as the header model
     * provides it, without reformatting.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isLastChild,
                             View view, ViewGroup parent) {
        NotificationMsgHeaderInfo headerInfo = (NotificationMsgHeaderInfo) getGroup(groupPosition);
        if (view == null) {
            LayoutInflater inf = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inf.inflate(R.layout.item_chat_group, null);
        }

        TextView date = (TextView) view.findViewById(R.id.date);
        date.setText(headerInfo.getDate());
        // This empty listener makes the header consume taps, which keeps the list from expanding
        // or collapsing the group when the header is tapped.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

            }
        });

        return view;
    }

    //View type per message: owner 0-5, buddy 6-13, system/unknown 14
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // i starts at 0, so an owner "text" message gets 0 without its own assignment. Any
        // exception, such as a null msgType or a child that is not a detail object, also gives 0,
        // the owner text layout.
        int i = 0;
        try {
            NotificationMsgDetailInfo detailInfo = (NotificationMsgDetailInfo) getChild(groupPosition, childPosition);
            if (detailInfo.isOwner()) {
                switch (detailInfo.getNotificationMsgSQL().msgType) {
                    case "text":
                        break;
                    case "img":
                        i = 1;
                        break;
                    case "audio":
                        i = 2;
                        break;
                    case "video":
                        i = 3;
                        break;
                    case "sticker":
                        i = 4;
                        break;
                    case "location":
                        i = 5;
                        break;
                    default:
                        i = 14;
                        break;
                }
            } else {
                switch (detailInfo.getNotificationMsgSQL().msgType) {
                    case "text":
                        i = 6;
                        break;
                    case "img":
                        i = 7;
                        break;
                    case "audio":
                        i = 8;
                        break;
                    case "video":
                        i = 9;
                        break;
                    case "sticker":
                        i = 10;
                        break;
                    case "location":
                        i = 11;
                        break;
                    case "CREATE_APP":
                        i = 12;
                        break;
                    case "CONTACT_US":
                        i = 13;
                        break;
                    default:
                        i = 14;
                        break;
                }
            }
        } catch (Exception e) {
        }
        return i;
    }

    @Override
    public int getChildTypeCount() {
        // Types 0 to 14 make 15, and the list keeps a separate pool of recycled views for each
        // one.
        return 15;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Plays one file at a time. A running player is stopped and released before a new one is
     * created. prepare() runs synchronously on the calling thread. Any exception is only printed,
     * leaving mp in whatever state it reached.
     */
    public void audioPlayer(String path) {
        //set up MediaPlayer
        try {
            // Stopping, releasing and clearing the old player first means only one file plays at a
            // time and the old player's native resources are freed before the next one is created.
            if (mp != null) {
                if (mp.isPlaying()) {
                    mp.stop();
                }
                mp.release();
                mp = null;
            }
            mp = new MediaPlayer();
            mp.setDataSource(path);
            mp.prepare();
            // When a file finishes, the listener clears audioPosition and redraws, so the finished
            // row goes back to its play icon and stored duration.
            mp.setOnCompletionListener(new OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.stop();
                    audioPosition = -2;
                    notifyDataSetChanged();
                    System.out.println("stop MP");
                }
            });
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a file's length by preparing a player on it and stores the length as "mm:ss" in the
     * record's audioDuration. It saves the record, then tells the subclass through
     * onGetAudioTimer. The new player replaces mp without releasing the previous one, and only the
     * four listed exception types are caught.
     */
    private void getAudioDuration(NotificationMsgSQL notificationMsgDB, int group, int child) {
        try {
            mp = null;
            mp = new MediaPlayer();
            mp.setDataSource(notificationMsgDB.filePath);
            mp.prepare();
            int i = mp.getDuration() / 1000;
            notificationMsgDB.audioDuration = getTimeString(mp.getDuration());
            notificationMsgDB.save();
            onGetAudioTimer(notificationMsgDB, group, child);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works on the remainder after whole hours, so hours are dropped. For example, 125000 ms gives
     * 2 minutes and 5 seconds, "02:05", and 3725000 ms (1 h 2 min 5 s) also gives "02:05".
     */
    private String getTimeString(long millis) {
        StringBuffer buf = new StringBuffer();
        int minutes = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
        buf.append(String.format("%02d", minutes))
                .append(":")
                .append(String.format("%02d", seconds));
        return buf.toString();
    }

    /**
     * Builds a fresh dialog for each long press. The item index picks the action, so the order of
     * the entries in the array resources must match these case numbers.
     */
    private void showBubbleDialog(final NotificationMsgSQL notificationMsgDB, final int groupPosition, final int childPosition) {
        builder = null;
        builder = new AlertDialog.Builder(context);
        // Text messages get Copy, Forward and Remove (indexes 0 to 2). Every other type gets only
        // Forward and Remove (0 and 1), since there is no plain text to copy.
        if (notificationMsgDB.msgType.equals("text")) {
            builder.setItems(R.array.bubble_function_text,
                    new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            switch (which) {
                                case 0:
                                    //Copy Message
                                    try {
                                        // Copies the raw stored message, emoticon codes included,
                                        // to the clipboard as plain text. Any failure is ignored
                                        // and the dialog just closes.
                                        clipboard.setText(notificationMsgDB.msg);
                                    } catch (Exception e) {

                                    }
                                    break;
                                case 1:
                                    //Forward Message
                                    onForward(notificationMsgDB, groupPosition, childPosition);
                                    break;
                                case 2:
                                    //Remove Message
                                    onRemove(notificationMsgDB, groupPosition, childPosition);
                                    break;
                            }
                        }
                    });
        } else {
            builder.setItems(R.array.bubble_function_other,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            switch (which) {
                                case 0:
                                    //Forward Message
                                    onForward(notificationMsgDB, groupPosition, childPosition);
                                    break;
                                case 1:
                                    //Remove Message
                                    onRemove(notificationMsgDB, groupPosition, childPosition);
                                    break;
                            }
                        }
                    });
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shown only from the failed-status icon. Index 0 resends through onRetry and index 1 deletes
     * through onRemove, matching the order of the retry array resource.
     */
    private void showRetryDialog(final NotificationMsgSQL notificationMsgDB, final int groupPosition, final int childPosition) {
        builder = null;
        builder = new AlertDialog.Builder(context);
        builder.setItems(R.array.bubble_function_retry,
                new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        switch (which) {
                            case 0:
                                onRetry(notificationMsgDB, groupPosition, childPosition);
                                break;
                            case 1:
                                onRemove(notificationMsgDB, groupPosition, childPosition);
                                break;
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Called on every bind of the row marked as playing, with the shared player and that row's
     * time view, so the subclass can show the remaining time. It can be called many times for one
     * playback.
     */
    public abstract void audioTimerCountDown(NotificationMsgSQL notificationMsgDB, MediaPlayer mp, TextView audioTime);

    public abstract void downloadOnSuccess(NotificationMsgSQL notificationMsgDB, int groupPosition, int childPosition, String result);

    /**
     * Receives the record's database id, the group position and the child position when a radio
     * button is tapped in selection mode.
     */
    public abstract void onChecked(long id, int chatListPosition, int chatDetailPosition);

    public abstract void onDownload(int chatListPosition, int chatDetailPosition, int position, int total);

    public abstract void onForward(NotificationMsgSQL notificationMsgDB, int groupPosition, int childPosition);

    /**
     * Called after getAudioDuration has stored and saved the formatted duration, with the record
     * and the row's positions so the subclass can refresh that row.
     */
    public abstract void onGetAudioTimer(NotificationMsgSQL notificationMsgDB, int groupPosition, int childPosition);

    public abstract void onRemove(NotificationMsgSQL notificationMsgDB, int groupPosition, int childPosition);

    public abstract void onRetry(NotificationMsgSQL notificationMsgDB, int groupPosition, int childPosition);

    /**
     * Called only while onDownload is false, for a video row whose file exists but whose frame
     * image is missing or not recorded.
     */
    public abstract void onVideoFrame(NotificationMsgSQL notificationMsgDB, int groupPosition, int childPosition);

    /**
     * sdf parses stored timestamps and has its zone set to Pacific time on each bind. childFormat
     * prints a 12-hour time with AM/PM in the device zone. Each format is a single instance shared
     * by all binds.
     */
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    final SimpleDateFormat childFormat = new SimpleDateFormat("hh:mm aa");
    final SimpleDateFormat groupFormat = new SimpleDateFormat("MM dd,yyyy HH:mm");
    /**
     * Holds the last parsed message time across binds. It starts as the construction time, and a
     * row whose date fails to parse shows the previous value.
     */
    Date d = new Date();
}
