/*
 * Turns date groups of chat messages into Android list rows for a chat screen that mixes plain
 * messages, media, stickers, locations, system notices, page broadcasts and forwarded feed posts.
 * getChildType and the start of getChildView map each row to a view type from its sender and
 * content fields. getChildView then inflates and sizes that type's layout once per recycled view,
 * caches its widgets in a ViewHolder, and binds the row's data on every call. Rows whose file or
 * feed post is not stored yet start a download or a feed request; shared flags let only one of
 * each run at a time. When a request finishes, the list is rebound. Taps open viewer screens or
 * call abstract callbacks that a subclass supplies.
 */
package com.oblalor.speedgcn.view.chat.adapter;

import android.annotation.SuppressLint;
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
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.signature.StringSignature;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.BoundedRelativeLayout;
import com.oblalor.speedgcn.custom.ui.CircleImageView;
import com.oblalor.speedgcn.custom.ui.RoundedImageView;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SDService;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.chat.ChatDetailInfo;
import com.oblalor.speedgcn.model.chat.ChatHeaderInfo;
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.db.ChatSQL;
import com.oblalor.speedgcn.model.db.PagesFeedSQL;
import com.oblalor.speedgcn.model.emo.EmoticonEngine;
import com.oblalor.speedgcn.model.json.SocialFeedCovers;
import com.oblalor.speedgcn.view.chat.ActivityShowImage;
import com.oblalor.speedgcn.view.chat.ChatActivity;
import com.oblalor.speedgcn.view.chat.ViewChatMultipleImageActivity;
import com.oblalor.speedgcn.view.gb.page.GBUserTimelineActivity;
import com.oblalor.speedgcn.view.gb.page.MyGBPageDetailActivity;
import com.oblalor.speedgcn.view.page.MyAdminPageActivity;
import com.oblalor.speedgcn.view.socialfeed.VideoSteamingActivity;
import com.oblalor.speedgcn.view.socialfeed.event.EventDetailActivity;
import com.oblalor.speedgcn.view.socialfeed.home.UserTimelineActivity;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over groups of ChatHeaderInfo, each holding ChatDetailInfo rows, that sorts every row
 * into one of 35 view types by sender and content. The caller's list is kept as given, not copied.
 * Expandable list of chat messages grouped under date headers. Subclasses build the message rows
 * and react to download, audio, forward, remove and feed-loading events through the abstract
 * callbacks below.
 * The lint warning is suppressed because sdf and childFormat are built without a locale and use
 * the device default.
 */
@SuppressLint("SimpleDateFormat")
abstract public class ChatAdapter extends BaseExpandableListAdapter {

    /**
     * The values run from 0 to 34 with no gaps, which getChildTypeCount's 35 relies on, because a
     * list adapter must return types from 0 to the count minus one. getChildView switches on the
     * bare numbers rather than these names, so renumbering a constant also means changing those
     * literals in the mapping, in both inflate switches and in the bind switch.
     */
    static final int TYPE_0_OWNER_TEXT = 0;
    static final int TYPE_1_OWNER_IMG = 1;
    static final int TYPE_2_OWNER_AUDIO = 2;
    static final int TYPE_3_OWNER_VIDEO = 3;
    static final int TYPE_4_OWNER_STICKER = 4;
    static final int TYPE_5_OWNER_LOCATION = 5;
    static final int TYPE_6_OWNER_AUTO_REPLY = 6;
    /**
     * Page broadcast rows come in one, two, and three-or-more image forms; the 3Image types serve
     * any count of three or higher, because the image-count switches send every value above 2 to
     * their default branch.
     */
    static final int TYPE_7_OWNER_PAGE_1Image = 7;
    static final int TYPE_8_OWNER_PAGE_2Image = 8;
    static final int TYPE_9_OWNER_PAGE_3Image = 9;
    /**
     * Forward types show a post forwarded from a feed. 0Image serves forwarded text posts and also
     * forwarded image posts whose image count is 0.
     */
    static final int TYPE_10_OWNER_FORWARD_PAGE_0Image = 10;
    static final int TYPE_11_OWNER_FORWARD_PAGE_1Image = 11;
    static final int TYPE_12_OWNER_FORWARD_PAGE_2Image = 12;
    static final int TYPE_13_OWNER_FORWARD_PAGE_3Image = 13;
    /**
     * Buddy types 14 to 27 mirror owner types 0 to 13 in the same order, 14 higher, for messages
     * sent by another member of the room.
     */
    static final int TYPE_14_BUDDY_TEXT = 14;
    static final int TYPE_15_BUDDY_IMG = 15;
    static final int TYPE_16_BUDDY_AUDIO = 16;
    static final int TYPE_17_BUDDY_VIDEO = 17;
    static final int TYPE_18_BUDDY_STICKER = 18;
    static final int TYPE_19_BUDDY_LOCATION = 19;
    static final int TYPE_20_BUDDY_AUTO_REPLY = 20;
    static final int TYPE_21_BUDDY_PAGE_1Image = 21;
    static final int TYPE_22_BUDDY_PAGE_2Image = 22;
    static final int TYPE_23_BUDDY_PAGE_3Image = 23;
    static final int TYPE_24_BUDDY_FORWARD_PAGE_0Image = 24;
    static final int TYPE_25_BUDDY_FORWARD_PAGE_1Image = 25;
    static final int TYPE_26_BUDDY_FORWARD_PAGE_2Image = 26;
    static final int TYPE_27_BUDDY_FORWARD_PAGE_3Image = 27;
    /**
     * Fallback for an unknown content type, for system messages, and for any row that getChildType
     * could not read; it is drawn with the group header layout.
     */
    static final int TYPE_28_OTHER = 28;
    /**
     * Events and speedcast videos sit after TYPE_28_OTHER, so owner and buddy numbers alternate
     * from here on: 29 and 30, 31 and 32, 33 and 34.
     */
    static final int TYPE_29_OWNER_EVENT = 29;
    static final int TYPE_30_BUDDY_EVENT = 30;
    static final int TYPE_31_OWNER_SPEEDCAST_VIDEO = 31;
    static final int TYPE_32_BUDDY_SPEEDCAST_VIDEO = 32;
    static final int TYPE_33_OWNER_FORWARD_PAGE_VIDEO = 33;
    static final int TYPE_34_BUDDY_FORWARD_PAGE_VIDEO = 34;

    /**
     * Gate for file downloads and video frame requests: binds start one only while this is false.
     * downloadFile sets it true and its success and failure callbacks set it false. The video
     * frame paths set it true before calling onVideoFrame, and nothing in this class clears it
     * there, so the subclass decides when the next download may start. It is public so the owning
     * screen can read or reset it.
     */
    public boolean onDownload;
    /**
     * Local path of the download in progress, set by downloadFile and read by its failure callback
     * to delete the partial file. It is one field, so it always names the most recently started
     * download.
     */
    String target;
    /**
     * Passed to PagesFeedSQL insert and update when a feed arrives. Preference reads elsewhere in
     * this class go through the static SaveData.getStringData instead.
     */
    SaveData saveData;
    /**
     * Application object cast from the activity's application context. It supplies screen width,
     * avatar size, the app locale, display names, post dates and map image URLs for sizing and
     * binding.
     */
    MyApplication getData;
    /**
     * Turns message text into spans with smiley images; Linkify adds links to the result
     * afterward.
     */
    EmoticonEngine emoEngine;
    /**
     * View type of the row being bound, written at the start of each getChildView call and read
     * for the rest of it. Being a field, it still holds the last bound row's type between calls.
     */
    int type;
    /**
     * Scratch array shared across binds for parsing a row's images or medias JSON; several
     * branches set it back to null after use.
     */
    JSONArray jsonArray;
    JSONObject jsonObject;
    /**
     * Used by the text bubble dialog's copy item; fetched once in the constructor.
     */
    ClipboardManager clipboard;


    private LayoutInflater mInflater;
    /**
     * The groups shown, each a date header with its message rows. Every position passed to the
     * methods and callbacks indexes into this list, so whoever changes it must call
     * notifyDataSetChanged afterward.
     */
    private ArrayList<ChatHeaderInfo> deptList;
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    boolean checkRun = false;
    /**
     * Parses timestamps such as 2000-01-31T13:05:00. No time zone appears in the pattern, so the
     * default zone applies. The zone is set just before each parse. SimpleDateFormat keeps state
     * between calls, and sharing it works only because getChildView runs on the UI thread.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Only one player exists at a time: audioPlayer stops and releases the old one before creating
     * the next. The playing row passes it to audioTimerCountDown on each bind. It stays null until
     * the first audio tap.
     */
    MediaPlayer mp;                             // Play Audio
    /**
     * -2 means no row is playing. It can never equal a child index, so the playing-row test in
     * getChildView fails for every row while it holds -2.
     */
    int audioPosition;                          // Position of currently playing audio
    /**
     * Paired with audioPosition to name the playing row. Playback ending resets only
     * audioPosition, which is enough to end the playing state.
     */
    int audioGroup = -2;                        // Group of currently playing audio
    /**
     * Shows a row's time on a 12-hour clock with an AM or PM marker, for example 13:05 as 01:05
     * PM. The constructor replaces this instance with one in the app's chosen locale.
     */
    SimpleDateFormat childFormat = new SimpleDateFormat("hh:mm aa");
    /**
     * Month, day and year, as in 01 31,2000; the constructor also rebuilds it in the app locale.
     */
    SimpleDateFormat groupFormat = new SimpleDateFormat("MM dd,yyyy");
    /**
     * Holds the last parsed message time. When a row's date fails to parse, the time left here
     * from an earlier row, or from when the adapter was built, is formatted instead.
     */
    Date d = new Date();

    /**
     * audio is the file last started by a tap; file is scratch used during binding to test whether
     * media, frame and sticker files exist.
     */
    File audio, file, videoFrame;
    /**
     * Built fresh for each bubble or retry dialog.
     */
    AlertDialog.Builder builder;
    ClipData clip;
    /**
     * Gate for feed requests: getFeedById sets it before calling the service and both its
     * callbacks clear it. While one feed loads, other rows waiting for a feed only show their
     * spinner; a later bind lets the next one ask.
     */
    boolean onCallAPI;

    /**
     * The hosting activity: inflates layouts, starts Glide loads, resolves strings and resources,
     * and starts every screen opened from a row.
     */
    private Activity context;

    /**
     * Must cover every value getChildType can return. A count that is too small lets the list hand
     * a row a recycled view built for another layout, whose holder lacks the widgets that row
     * binds.
     */
    @Override
    public int getChildTypeCount() {
        // Number of child view types
        return 35;
    }

    /**
     * Chooses the type in steps: sender through isOwner, then chatDB.type, then for broadcasts the
     * event flag, the feed type, the room type and feed id, the forward type and finally the image
     * count. For example a buddy broadcast that is not an event, with feedType 1, roomType group,
     * a feed id, forwardFeedType forward_img and 2 images gives 26. Any exception gives 28.
     * getChildView repeats this mapping, and the two must stay in step.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // View type of the child row at childPosition
        ChatDetailInfo detailInfo;
        int temp = 3;
        try {
            // getChild returns Integer 0 for a position past the end of the group; this cast then
            // throws ClassCastException, which lands in the catch and gives 28.
            detailInfo = (ChatDetailInfo) getChild(groupPosition, childPosition);

            if (detailInfo.isOwner()) {                                             // is owner in Room
                // A switch on a null String throws NullPointerException, so a row with no content
                // type also ends in the catch and gets 28.
                switch (detailInfo.chatDB.type) {
                    case "text":
                        return TYPE_0_OWNER_TEXT;
                    case "img":
                        return TYPE_1_OWNER_IMG;
                    case "audio":
                        return TYPE_2_OWNER_AUDIO;
                    case "video":
                        return TYPE_3_OWNER_VIDEO;
                    case "sticker":
                        return TYPE_4_OWNER_STICKER;
                    case "location":
                        return TYPE_5_OWNER_LOCATION;
                    case "auto_reply":
                        return TYPE_6_OWNER_AUTO_REPLY;
                    case "broadcast":
                        // An event broadcast is type 29 whatever its feed type, room or image
                        // count.
                        if (detailInfo.isEvent()) {                                     // type broadcast and event
                            return TYPE_29_OWNER_EVENT;
                        }
                        else {
                            // feedType 3 is tested before the room, so a speedcast video from any
                            // room gets 31. feedType is switched on directly, so a null value
                            // throws and gives 28.
                            switch (detailInfo.chatDB.feedType) {                       // CHECK FEED TYPE
                                case "3":                                               // owner speedcast video
                                    return TYPE_31_OWNER_SPEEDCAST_VIDEO;
                                default:
                                    // A broadcast counts as a plain page post when its room is a
                                    // page or it has no feed id (null, empty or only spaces);
                                    // otherwise it is a forward from a feed. roomType is compared
                                    // without a null check, so a null roomType throws here and
                                    // gives 28.
                                    if (detailInfo.chatDB.roomType.equals("page") || detailInfo.chatDB.feedId == null || detailInfo.chatDB.feedId.trim().length() == 0) {    // CHECK FEED FROM WHICH ROOM TYPE
                                        // normal page type
                                        switch (detailInfo.chatDB.totalBroadcastImages) {
                                            // A page post with 0 images is drawn as a plain owner
                                            // text row; 1 and 2 have their own layouts and 3 or
                                            // more share the three-image one.
                                            case 0:
                                                return TYPE_0_OWNER_TEXT;
                                            case 1:
                                                return TYPE_7_OWNER_PAGE_1Image;
                                            case 2:
                                                return TYPE_8_OWNER_PAGE_2Image;
                                            default:
                                                return TYPE_9_OWNER_PAGE_3Image;
                                        }
                                    }
                                    else {
                                        // sec encodes forwardFeedType: 0 for text, 1 for image, 2
                                        // for event, and -1 for any other value, which leads to
                                        // the forward video type 33.
                                        int sec = -1;
                                        switch (detailInfo.chatDB.forwardFeedType) {
                                            case "forward_text":
                                                sec = 0;
                                                break;
                                            case "forward_img":
                                                sec = 1;
                                                break;
                                            case "forward_event":
                                                sec = 2;
                                                break;
                                        }
                                        // Forward
                                        switch (sec) {
                                            case 0:
                                                return TYPE_10_OWNER_FORWARD_PAGE_0Image;
                                            case 1:
                                                switch (detailInfo.chatDB.totalBroadcastImages) {
                                                    case 0:
                                                        return TYPE_10_OWNER_FORWARD_PAGE_0Image;
                                                    case 1:
                                                        return TYPE_11_OWNER_FORWARD_PAGE_1Image;
                                                    case 2:
                                                        return TYPE_12_OWNER_FORWARD_PAGE_2Image;
                                                    default:
                                                        return TYPE_13_OWNER_FORWARD_PAGE_3Image;
                                                }
                                            case 2:
                                                return TYPE_29_OWNER_EVENT;
                                            default:
                                                return TYPE_33_OWNER_FORWARD_PAGE_VIDEO;
                                        }
                                    }
                            }
                        }
                    // Reached only for unknown content types: every path inside the broadcast case
                    // returns, so control never falls through into this default.
                    default:
                        return TYPE_28_OTHER;
                }
            }
            else {                                                                          // is Buddy in Room
                // The buddy branch first maps the content type to a code in temp and then the code
                // to a type, which gives the same result as a direct switch. An unknown type gets
                // -1 and ends at the default, 28.
                switch (detailInfo.chatDB.type) {
                    case "text":
                        temp = 0;
                        break;
                    case "img":
                        temp = 1;
                        break;
                    case "audio":
                        temp = 2;
                        break;
                    case "video":
                        temp = 3;
                        break;
                    case "sticker":
                        temp = 4;
                        break;
                    case "location":
                        temp = 5;
                        break;
                    case "auto_reply":
                        temp = 6;
                        break;
                    case "broadcast":
                        temp = 7;
                        break;
                    default:
                        temp = -1;
                        break;
                }
                switch (temp) {
                    case 0:
                        return TYPE_14_BUDDY_TEXT;
                    case 1:
                        return TYPE_15_BUDDY_IMG;
                    case 2:
                        return TYPE_16_BUDDY_AUDIO;
                    case 3:
                        return TYPE_17_BUDDY_VIDEO;
                    case 4:
                        return TYPE_18_BUDDY_STICKER;
                    case 5:
                        return TYPE_19_BUDDY_LOCATION;
                    case 6:
                        return TYPE_20_BUDDY_AUTO_REPLY;
                    // Broadcast rules match the owner branch, with the buddy numbers: event 30,
                    // speedcast 32, page posts 14 or 21 to 23, forwards 24 to 27, 30 or 34.
                    case 7:
                        // type broadcast
                        if (detailInfo.isEvent())   // is event
                            return TYPE_30_BUDDY_EVENT;
                        else {                                                          // CHECK FEED TYPE

                            switch (detailInfo.chatDB.feedType) {
                                case "3":                                               // buddy speedcast video
                                    return TYPE_32_BUDDY_SPEEDCAST_VIDEO;
                                default:

                                    // Same page-or-no-feed test as the owner branch; a null
                                    // roomType also throws here and gives 28.
                                    if (detailInfo.chatDB.roomType.equals("page") || detailInfo.chatDB.feedId == null || detailInfo.chatDB.feedId.trim().length() == 0) {   // CHECK FEED FROM WHICH ROOM TYPE
                                        // normal page type
                                        switch (detailInfo.chatDB.totalBroadcastImages) {
                                            case 0:
                                                return TYPE_14_BUDDY_TEXT;
                                            case 1:
                                                return TYPE_21_BUDDY_PAGE_1Image;
                                            case 2:
                                                return TYPE_22_BUDDY_PAGE_2Image;
                                            default:
                                                return TYPE_23_BUDDY_PAGE_3Image;
                                        }
                                    }
                                    else {
                                        // sec stays -1 for any forwardFeedType other than the
                                        // three listed, and -1 leads to 34.
                                        int sec = -1;   // check second time
                                        switch (detailInfo.chatDB.forwardFeedType) {
                                            case "forward_text":
                                                sec = 0;
                                                break;
                                            case "forward_img":
                                                sec = 1;
                                                break;
                                            case "forward_event":
                                                sec = 2;
                                                break;
                                        }

                                        // Forward
                                        switch (sec) {
                                            // A forwarded image post with 0 images reuses the text
                                            // forward type 24, and a forwarded event reuses 30.
                                            case 0:
                                                return TYPE_24_BUDDY_FORWARD_PAGE_0Image;
                                            case 1:
                                                switch (detailInfo.chatDB.totalBroadcastImages) {
                                                    case 0:
                                                        return TYPE_24_BUDDY_FORWARD_PAGE_0Image;
                                                    case 1:
                                                        return TYPE_25_BUDDY_FORWARD_PAGE_1Image;
                                                    case 2:
                                                        return TYPE_26_BUDDY_FORWARD_PAGE_2Image;
                                                    default:
                                                        return TYPE_27_BUDDY_FORWARD_PAGE_3Image;
                                                }
                                            case 2:
                                                return TYPE_30_BUDDY_EVENT;
                                            default:
                                                return TYPE_34_BUDDY_FORWARD_PAGE_VIDEO;
                                        }


                                    }
                            } // end check feed type 3
                        }
                    // As in the owner branch, the broadcast code returns on every path, so only
                    // unknown codes arrive here.
                    default:
                        return TYPE_28_OTHER;
                }
            }

        } catch (Exception ex) {
            // Covers every failure above, including a missing row, a null field and a failed cast.
            return TYPE_28_OTHER;
        }
    }

    /**
     * Needs an Activity whose application object is MyApplication, since the constructor casts it.
     * Reads the chosen language and screen-based sizes through that object, builds the emoticon
     * engine and fetches the clipboard.
     */
    public ChatAdapter(Activity context,
                         ArrayList<ChatHeaderInfo> deptList) {
        this.context = context;
        this.deptList = deptList;

        // Both gates start open, and -2 marks that no audio row is playing.
        onCallAPI = false;
        audioPosition = -2;
        mInflater = context.getLayoutInflater();

        // getData must be set before the two formats below, because they read the locale through
        // it.
        getData = (MyApplication) context.getApplicationContext();
        saveData = new SaveData(context);
        // PREF_LANGUAGE picks the locale, so times show in the language chosen in the app rather
        // than the device's; this replaces the instance created by the field initializer.
        childFormat = new SimpleDateFormat("hh:mm aa", getData.getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE")));    // display time
        groupFormat = new SimpleDateFormat("MM dd,yyyy",getData.getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE")));    // display Date

        // emoEngine is always null at this point, so each adapter builds and initializes its own
        // engine. emoInit has to run before addSmileySpans is used in binding.
        if (emoEngine == null) {
            emoEngine = new EmoticonEngine(context);
            emoEngine.emoInit();
        }
        // Cast to android.content.ClipboardManager, whose setText the copy item of the text bubble
        // dialog uses.
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

    }

    /**
     * Returns the row, or Integer 0 when childPosition is past the end; callers cast the result to
     * ChatDetailInfo and rely on their own catch blocks for that case. A bad groupPosition throws
     * from deptList.get, which is outside this try.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ArrayList<ChatDetailInfo> productList = deptList.get(groupPosition).getChatDetailList();
        // Only IndexOutOfBoundsException can come from this get, and the catch turns it into the 0
        // placeholder.
        try {
            return productList.get(childPosition);
        }catch (Exception ex){
            return 0;
        }
    }

    /**
     * The id is the row's position within its group, not a value stored in the row.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }


    /**
     * Binds one message row in four stages: find the view type, inflate and size that layout when
     * nothing is recycled, bind the parts shared by most rows (time, selection button, status,
     * avatar, long press, sender name), then bind the type's content. The list offers a
     * convertView only from a row of the same type, so the cached holder always matches the
     * layout. Content that is not ready starts a download or a feed load and shows a spinner until
     * a later bind.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        try {
            // When getChild returns its Integer 0 placeholder, this cast throws straight to the
            // outer catch, which supplies the header layout as a blank row.
            final ChatDetailInfo detailInfo = (ChatDetailInfo) getChild(groupPosition, childPosition);
            final ChatHeaderInfo group = (ChatHeaderInfo) getGroup(groupPosition);
            ViewHolder holder;
            // type comes from getChildType and is then recomputed by the switch below. The two
            // mappings must agree, or the layout inflated here would differ from the one the list
            // recycles for this type.
            type = getChildType(groupPosition, childPosition);

            // view types 0-13, 29, 31, 33 are owner rows, 14-27, 30, 32, 34 buddy rows, 28 a system row
            if (detailInfo.isOwner()) {
                // A null content type or roomType throws inside this mapping, and the outer catch
                // takes over the whole bind.
                switch (detailInfo.chatDB.type) {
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
                    case "auto_reply":
                        type = 6;
                        break;
                    // An event is 29 before any other broadcast test, as in getChildType.
                    case "broadcast":
                        if (detailInfo.isEvent()) {
                            type = 29;
                        } else {
                            switch (detailInfo.chatDB.feedType) {
                                case "3":
                                    type = 31;
                                    break;

                                default:
                                    //for the broadcast message
                                    if (detailInfo.chatDB.roomType.equals("page") || detailInfo.chatDB.feedId == null || detailInfo.chatDB.feedId.trim().length() == 0) {
                                        switch (detailInfo.chatDB.totalBroadcastImages) {
                                            case 0:
                                                type = 0;
                                                break;
                                            case 1:
                                                type = 7;
                                                break;
                                            case 2:
                                                type = 8;
                                                break;
                                            default:
                                                type = 9;
                                                break;
                                        }
                                    } else {
                                        //for the pages forward
                                        switch (detailInfo.chatDB.forwardFeedType) {
                                            case "forward_text":
                                                type = 10;
                                                break;
                                            case "forward_event":
                                                type = 29;
                                                break;
                                            case "forward_img":
                                                switch (detailInfo.chatDB.totalBroadcastImages) {
                                                    case 0:
                                                        type = 10;
                                                        break;
                                                    case 1:
                                                        type = 11;
                                                        break;
                                                    case 2:
                                                        type = 12;
                                                        break;
                                                    default:
                                                        type = 13;
                                                        break;
                                                }
                                                break;
                                            default:
                                                type = 33;
                                                break;
                                        }
                                    }
                                    break;
                            }
                        }
                        break;
                    default:
                        type = 28;
                        break;
                }
            } else {
                //buddy
                switch (detailInfo.chatDB.type) {
                    case "text":
                        type = 14;
                        break;
                    case "img":
                        type = 15;
                        break;
                    case "audio":
                        type = 16;
                        break;
                    case "video":
                        type = 17;
                        break;
                    case "sticker":
                        type = 18;
                        break;
                    case "location":
                        type = 19;
                        break;
                    case "auto_reply":
                        type = 20;
                        break;
                    case "broadcast":
                        if (detailInfo.isEvent()) {
                            type = 30;
                        } else {
                            switch (detailInfo.chatDB.feedType) {
                                case "3":
                                    type = 32;
                                    break;

                                default:
                                    //for the broadcast message
                                    if (detailInfo.chatDB.roomType.equals("page") || detailInfo.chatDB.feedId == null || detailInfo.chatDB.feedId.trim().length() == 0) {
                                        switch (detailInfo.chatDB.totalBroadcastImages) {
                                            case 0:
                                                type = 14;
                                                break;
                                            case 1:
                                                type = 21;
                                                break;
                                            case 2:
                                                type = 22;
                                                break;
                                            default:
                                                type = 23;
                                                break;
                                        }
                                    } else {
                                        //for the pages forward
                                        switch (detailInfo.chatDB.forwardFeedType) {
                                            case "forward_text":
                                                type = 24;
                                                break;
                                            case "forward_event":
                                                type = 30;
                                                break;
                                            case "forward_img":
                                                switch (detailInfo.chatDB.totalBroadcastImages) {
                                                    case 0:
                                                        type = 24;
                                                        break;
                                                    case 1:
                                                        type = 25;
                                                        break;
                                                    case 2:
                                                        type = 26;
                                                        break;
                                                    default:
                                                        type = 27;
                                                        break;
                                                }
                                                break;
                                            default:
                                                type = 34;
                                                break;
                                        }
                                    }
                                    break;
                            }
                        }
                        break;
                    default:
                        type = 28;
                        break;
                }
            }

            // A view is only inflated when the list has none to recycle. Each case looks up its
            // widgets once, sizes them from the screen width, and hides the selection button,
            // which the common binding step shows again while selection mode is on.
            if (convertView == null) {
                holder = new ViewHolder();

                // Owner and buddy types are inflated in separate switches. Type 28 matches neither
                // and is handled by the check after them.
                if (detailInfo.isOwner()) {
                    switch (type) {

                        case 0:
                            // Inflating with a null parent drops the layout root's XML layout
                            // parameters; the widths set below come from code instead.
                            convertView = mInflater.inflate(R.layout.item_chat_child_owner_text, null);
                            holder.text = (TextView) convertView.findViewById(R.id.text);
                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);
                            holder.statusImg = (ImageView) convertView.findViewById(R.id.status_img);
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
                            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);

                            // With a screen 1080 pixels wide, the avatar is passed 135 and 10 and
                            // then hidden, and the bubble is at least 432 (1080 / 2.5) and at most
                            // 1080 minus the avatar size wide; the text itself is at least 432
                            // wide.
                            LoadResImage.resizeImageView(holder.avatar, getData.getScreenW() / 8, 10);
                            holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.avatar.setVisibility(View.INVISIBLE);
                            holder.contentLayout.setMinimumWidth((int) (getData.getScreenW() / 2.5));
                            holder.contentLayout.setMaxWidth(getData.getScreenW() - getData.getAvatarSize());
                            holder.text.setMinWidth((int) (getData.getScreenW() / 2.5));

                            // Hidden at inflate time; the selection-mode check in the common
                            // binding step decides its visibility on every bind.
                            holder.radioBtn.setVisibility(View.GONE);

                            break;
                        case 1:
                            // Image bubbles are at most two thirds of the screen wide, and the
                            // image view is passed two thirds and one half of the width: 720 and
                            // 540 on a 1080 screen.
                            convertView = mInflater.inflate(R.layout.item_chat_child_owner_image, null);
                            holder.image = (ImageView) convertView.findViewById(R.id.image);
                            holder.progressWheel = (ProgressBar) convertView.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);
                            holder.statusImg = (ImageView) convertView.findViewById(R.id.status_img);
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);


                            holder.contentLayout.setMaxWidth(getData.getScreenW() - getData.getScreenW() / 3);
                            holder.contentLayout.setMinimumWidth((int) (getData.getScreenW() / 2.5));
                            LoadResImage.resizeImageView(holder.image, getData.getScreenW() - getData.getScreenW() / 3, getData.getScreenW() / 2);
                            holder.radioBtn.setVisibility(View.GONE);

                            break;
                        case 2:
                            // The audio bar is passed a third of the screen width, 360 on a 1080
                            // screen, and 0 as the second size.
                            convertView = mInflater.inflate(R.layout.item_chat_child_owner_audio, null);
                            holder.audioLayout = (LinearLayout) convertView.findViewById(R.id.audio_layout);
                            holder.audioImg = (ImageView) convertView.findViewById(R.id.audio);
                            holder.audioTime = (TextView) convertView.findViewById(R.id.audio_time);
                            holder.progressWheel = (ProgressBar) convertView.findViewById(R.id.progress_wheel);
                            holder.playBtn = (ImageView) convertView.findViewById(R.id.ply_btn);
                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);
                            holder.statusImg = (ImageView) convertView.findViewById(R.id.status_img);
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);


                            LoadResImage.resizeView(holder.audioLayout, getData.getScreenW() / 3, 0);

                            holder.radioBtn.setVisibility(View.GONE);

                            break;
                        case 3:
                            // Video rows use the image sizing; the picture shown is the video's
                            // frame file, not the video.
                            convertView = mInflater.inflate(R.layout.item_chat_child_owner_video, null);
                            holder.image = (ImageView) convertView.findViewById(R.id.image);
                            holder.progressWheel = (ProgressBar) convertView.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);
                            holder.statusImg = (ImageView) convertView.findViewById(R.id.status_img);
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);


                            holder.contentLayout.setMaxWidth(getData.getScreenW() - getData.getScreenW() / 3);
                            holder.contentLayout.setMinimumWidth((int) (getData.getScreenW() / 2.5));
                            LoadResImage.resizeImageView(holder.image, getData.getScreenW() - getData.getScreenW() / 3, getData.getScreenW() / 2);
                            holder.radioBtn.setVisibility(View.GONE);
                            break;
                        case 4:
                            // Stickers reuse the owner image layout but show the picture whole,
                            // with CENTER_INSIDE and adjustViewBounds, in a square of a third of
                            // the screen, 360 on a 1080 screen. The bubble is at least a quarter
                            // wide, 270, and at most 1080 - 432 = 648.
                            convertView = mInflater.inflate(R.layout.item_chat_child_owner_image, null);
                            holder.image = (ImageView) convertView.findViewById(R.id.image);
                            holder.progressWheel = (ProgressBar) convertView.findViewById(R.id.progress_wheel);

                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);
                            holder.statusImg = (ImageView) convertView.findViewById(R.id.status_img);

                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);

                            holder.contentLayout.setMinimumWidth(getData.getScreenW() / 4);

                            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            holder.image.setAdjustViewBounds(true);
                            LoadResImage.resizeView(holder.image, getData.getScreenW() / 3, getData.getScreenW() / 3);


                            holder.contentLayout.setMaxWidth(getData.getScreenW() - (int) (getData.getScreenW() / 2.5));
                            holder.radioBtn.setVisibility(View.GONE);
                            break;

                        case 5:
                            // Location rows show a static map picture sized like a sticker, 360 by
                            // 360 on a 1080 screen.
                            convertView = mInflater.inflate(R.layout.item_chat_child_owner_location, null);
                            holder.image = (ImageView) convertView.findViewById(R.id.image);
                            holder.progressWheel = (ProgressBar) convertView.findViewById(R.id.progress_wheel);

                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);
                            holder.statusImg = (ImageView) convertView.findViewById(R.id.status_img);

                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);

                            holder.contentLayout.setMaxWidth(getData.getScreenW() - (int) (getData.getScreenW() / 2.5));
                            holder.contentLayout.setMinimumWidth(getData.getScreenW() / 4);

                            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            holder.image.setAdjustViewBounds(true);
                            LoadResImage.resizeView(holder.image, getData.getScreenW() / 3, getData.getScreenW() / 3);

                            holder.radioBtn.setVisibility(View.GONE);
                            break;

                        case 6:
                            // Owner auto-reply rows use the buddy text layout with a team bubble
                            // background and no avatar or name. holder.statusImg is not set here,
                            // so the status step in binding throws inside its own try and leaves
                            // the row without a status icon.
                            convertView = mInflater.inflate(R.layout.item_chat_child_buddy_text, null);
                            holder.text = (TextView) convertView.findViewById(R.id.text);
                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);
                            holder.userName = (TextView) convertView.findViewById(R.id.username);
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
                            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);


                            LoadResImage.resizeImageView(holder.avatar, getData.getScreenW() / 8, getData.getScreenW() / 8);
                            holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.contentLayout.setMinimumWidth((int) (getData.getScreenW() / 2.5));
                            holder.contentLayout.setMaxWidth(getData.getScreenW() - getData.getAvatarSize());
                            holder.text.setMinWidth((int) (getData.getScreenW() / 2.5));
                            holder.radioBtn.setVisibility(View.GONE);

                            holder.contentLayout.setBackgroundResource(R.drawable.speedchat_team_bubble);
                            holder.avatar.setVisibility(View.GONE);
                            holder.userName.setVisibility(View.GONE);
                            break;
                        case 7:
                            // Page broadcast with one image: message text, the image and a
                            // total-images label, sized like an image row.
                            convertView = mInflater.inflate(R.layout.item_chat_child_owner_broadcast_image_1, null);
                            holder.text = (TextView) convertView.findViewById(R.id.text);
                            holder.image = (ImageView) convertView.findViewById(R.id.image);
                            holder.statusImg = (ImageView) convertView.findViewById(R.id.status_img);
                            holder.progressWheel = (ProgressBar) convertView.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
                            holder.mTotalImages = (TextView) convertView.findViewById(R.id.total_image);


                            holder.contentLayout.setMaxWidth(getData.getScreenW() - getData.getScreenW() / 3);
                            holder.contentLayout.setMinimumWidth((int) (getData.getScreenW() / 2.5));
                            LoadResImage.resizeImageView(holder.image, getData.getScreenW() - getData.getScreenW() / 3, getData.getScreenW() / 2);
                            holder.radioBtn.setVisibility(View.GONE);

                            break;
                        case 8:
                            // Two images side by side, each passed half of two thirds of the
                            // screen, (1080 - 360) / 2 = 360 on a 1080 screen, with half the
                            // screen, 540, as the other size.
                            convertView = mInflater.inflate(R.layout.item_chat_child_owner_broadcast_image_2, null);
                            holder.text = (TextView) convertView.findViewById(R.id.text);
                            holder.image = (ImageView) convertView.findViewById(R.id.image);
                            holder.image2 = (ImageView) convertView.findViewById(R.id.image2);


                            holder.statusImg = (ImageView) convertView.findViewById(R.id.status_img);
                            holder.progressWheel = (ProgressBar) convertView.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
                            holder.mTotalImages = (TextView) convertView.findViewById(R.id.total_image);


                            holder.contentLayout.setMaxWidth(getData.getScreenW() - getData.getScreenW() / 3);
                            holder.contentLayout.setMinimumWidth((int) (getData.getScreenW() / 2.5));
                            LoadResImage.resizeImageView(holder.image, (getData.getScreenW() - getData.getScreenW() / 3) / 2, getData.getScreenW() / 2);
                            LoadResImage.resizeImageView(holder.image2, (getData.getScreenW() - getData.getScreenW() / 3) / 2, getData.getScreenW() / 2);
                            holder.radioBtn.setVisibility(View.GONE);

                            break;
                        case 9:
                            // Three images: each passed 360 like the two-image row, the first with
                            // half the screen plus 10 (550 on a 1080 screen) as its other size,
                            // the other two with a quarter (1080 / 2 / 2 = 270).
                            convertView = mInflater.inflate(R.layout.item_chat_child_owner_broadcast_image_3, null);
                            holder.text = (TextView) convertView.findViewById(R.id.text);
                            holder.image = (ImageView) convertView.findViewById(R.id.image);
                            holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
                            holder.image3 = (ImageView) convertView.findViewById(R.id.image3);


                            holder.statusImg = (ImageView) convertView.findViewById(R.id.status_img);
                            holder.progressWheel = (ProgressBar) convertView.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
                            holder.mTotalImages = (TextView) convertView.findViewById(R.id.total_image);


                            holder.contentLayout.setMaxWidth(getData.getScreenW() - getData.getScreenW() / 3);
                            holder.contentLayout.setMinimumWidth((int) (getData.getScreenW() / 2.5));
                            LoadResImage.resizeImageView(holder.image, (getData.getScreenW() - getData.getScreenW() / 3) / 2, getData.getScreenW() / 2 + 10);
                            LoadResImage.resizeImageView(holder.image2, (getData.getScreenW() - getData.getScreenW() / 3) / 2, getData.getScreenW() / 2 / 2);
                            LoadResImage.resizeImageView(holder.image3, (getData.getScreenW() - getData.getScreenW() / 3) / 2, getData.getScreenW() / 2 / 2);

                            holder.radioBtn.setVisibility(View.GONE);

                            break;
                        case 10:
                            // Forward rows embed the feed post: page avatar, name, date, message,
                            // share button and like and comment counts. The bubble is pinned to
                            // the screen width minus the avatar size by giving it that value as
                            // both minimum and maximum.
                            convertView = mInflater.inflate(R.layout.item_chat_child_owner_broadcast_forward_image_0, null);
                            holder.statusImg = (ImageView) convertView.findViewById(R.id.status_img);
                            holder.progressWheel = (ProgressBar) convertView.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
                            holder.mTotalImages = (TextView) convertView.findViewById(R.id.total_image);

                            holder.mFeedLayout = (RelativeLayout) convertView.findViewById(R.id.feed_layout);
                            holder.mFeedAvatar = (RoundedImageView) convertView.findViewById(R.id.feed_avatar);
                            holder.mFeedName = (TextView) convertView.findViewById(R.id.feed_name);
                            holder.mFeedDate = (TextView) convertView.findViewById(R.id.feed_date);
                            holder.mFeedMsg = (TextView) convertView.findViewById(R.id.feed_msg);
                            holder.mFeedShare = (ImageView) convertView.findViewById(R.id.share_btn);
                            holder.mFeedTotalLike = (TextView) convertView.findViewById(R.id.total_like);
                            holder.mFeedTotalComment = (TextView) convertView.findViewById(R.id.total_comment);

                            LoadResImage.resizeImageView(holder.mFeedAvatar, getData.getAvatarSize(), getData.getAvatarSize());
                            holder.contentLayout.setMaxWidth(getData.getScreenW() - getData.getAvatarSize());
                            holder.contentLayout.setMinimumWidth(getData.getScreenW() - getData.getAvatarSize());

                            holder.radioBtn.setVisibility(View.GONE);
                            break;
                        case 11:
                            // One forwarded image spans the whole bubble width, screen width minus
                            // the avatar size, with half the screen as the other size.
                            convertView = mInflater.inflate(R.layout.item_chat_child_owner_broadcast_forward_image_1, null);
                            holder.image = (ImageView) convertView.findViewById(R.id.image);
                            holder.statusImg = (ImageView) convertView.findViewById(R.id.status_img);
                            holder.progressWheel = (ProgressBar) convertView.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
                            holder.mTotalImages = (TextView) convertView.findViewById(R.id.total_image);


                            holder.mFeedLayout = (RelativeLayout) convertView.findViewById(R.id.feed_layout);
                            holder.mFeedAvatar = (RoundedImageView) convertView.findViewById(R.id.feed_avatar);
                            holder.mFeedName = (TextView) convertView.findViewById(R.id.feed_name);
                            holder.mFeedDate = (TextView) convertView.findViewById(R.id.feed_date);
                            holder.mFeedMsg = (TextView) convertView.findViewById(R.id.feed_msg);
                            holder.mFeedShare = (ImageView) convertView.findViewById(R.id.share_btn);
                            holder.mFeedTotalLike = (TextView) convertView.findViewById(R.id.total_like);
                            holder.mFeedTotalComment = (TextView) convertView.findViewById(R.id.total_comment);

                            LoadResImage.resizeImageView(holder.mFeedAvatar, getData.getAvatarSize(), getData.getAvatarSize());

                            holder.contentLayout.setMaxWidth(getData.getScreenW() - getData.getAvatarSize());
                            holder.contentLayout.setMinimumWidth(getData.getScreenW() - getData.getAvatarSize());
                            // The image uses the same width as the pinned bubble, so the picture
                            // fills the row from edge to edge.
                            LoadResImage.resizeImageView(holder.image, getData.getScreenW() - getData.getAvatarSize(), getData.getScreenW() / 2);
                            holder.radioBtn.setVisibility(View.GONE);
                            break;
                        case 12:
                            convertView = mInflater.inflate(R.layout.item_chat_child_owner_broadcast_forward_image_2, null);
                            holder.image = (ImageView) convertView.findViewById(R.id.image);
                            holder.image2 = (ImageView) convertView.findViewById(R.id.image2);


                            holder.statusImg = (ImageView) convertView.findViewById(R.id.status_img);
                            holder.progressWheel = (ProgressBar) convertView.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
                            holder.mTotalImages = (TextView) convertView.findViewById(R.id.total_image);


                            holder.mFeedLayout = (RelativeLayout) convertView.findViewById(R.id.feed_layout);
                            holder.mFeedAvatar = (RoundedImageView) convertView.findViewById(R.id.feed_avatar);
                            holder.mFeedName = (TextView) convertView.findViewById(R.id.feed_name);
                            holder.mFeedDate = (TextView) convertView.findViewById(R.id.feed_date);
                            holder.mFeedMsg = (TextView) convertView.findViewById(R.id.feed_msg);
                            holder.mFeedShare = (ImageView) convertView.findViewById(R.id.share_btn);
                            holder.mFeedTotalLike = (TextView) convertView.findViewById(R.id.total_like);
                            holder.mFeedTotalComment = (TextView) convertView.findViewById(R.id.total_comment);

                            LoadResImage.resizeImageView(holder.mFeedAvatar, getData.getAvatarSize(), getData.getAvatarSize());

                            holder.contentLayout.setMaxWidth(getData.getScreenW() - getData.getAvatarSize());
                            holder.contentLayout.setMinimumWidth(getData.getScreenW() - getData.getAvatarSize());
                            // Two forwarded images split the bubble width in half; with a 1080
                            // screen and a 120 avatar, each is passed 480 and 540.
                            LoadResImage.resizeImageView(holder.image, (getData.getScreenW() - getData.getAvatarSize()) / 2, getData.getScreenW() / 2);
                            LoadResImage.resizeImageView(holder.image2, (getData.getScreenW() - getData.getAvatarSize()) / 2, getData.getScreenW() / 2);

                            holder.radioBtn.setVisibility(View.GONE);

                            break;
                        case 13:
                            convertView = mInflater.inflate(R.layout.item_chat_child_owner_broadcast_forward_image_3, null);
                            holder.image = (ImageView) convertView.findViewById(R.id.image);
                            holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
                            holder.image3 = (ImageView) convertView.findViewById(R.id.image3);


                            holder.statusImg = (ImageView) convertView.findViewById(R.id.status_img);
                            holder.progressWheel = (ProgressBar) convertView.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);

                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
                            holder.mTotalImages = (TextView) convertView.findViewById(R.id.total_image);


                            holder.mFeedLayout = (RelativeLayout) convertView.findViewById(R.id.feed_layout);
                            holder.mFeedAvatar = (RoundedImageView) convertView.findViewById(R.id.feed_avatar);
                            holder.mFeedName = (TextView) convertView.findViewById(R.id.feed_name);
                            holder.mFeedDate = (TextView) convertView.findViewById(R.id.feed_date);
                            holder.mFeedMsg = (TextView) convertView.findViewById(R.id.feed_msg);
                            holder.mFeedShare = (ImageView) convertView.findViewById(R.id.share_btn);
                            holder.mFeedTotalLike = (TextView) convertView.findViewById(R.id.total_like);
                            holder.mFeedTotalComment = (TextView) convertView.findViewById(R.id.total_comment);

                            LoadResImage.resizeImageView(holder.mFeedAvatar, getData.getAvatarSize(), getData.getAvatarSize());

                            holder.contentLayout.setMaxWidth(getData.getScreenW() - getData.getAvatarSize());
                            holder.contentLayout.setMinimumWidth(getData.getScreenW() - getData.getAvatarSize());
                            // Three forwarded images follow the page broadcast pattern: the first
                            // 10 pixels taller than half the screen, the others a quarter of it.
                            LoadResImage.resizeImageView(holder.image, (getData.getScreenW() - getData.getAvatarSize()) / 2, getData.getScreenW() / 2 + 10);
                            LoadResImage.resizeImageView(holder.image2, (getData.getScreenW() - getData.getAvatarSize()) / 2, getData.getScreenW() / 2 / 2);
                            LoadResImage.resizeImageView(holder.image3, (getData.getScreenW() - getData.getAvatarSize()) / 2, getData.getScreenW() / 2 / 2);

                            holder.radioBtn.setVisibility(View.GONE);

                            break;
                        case 29:
                            // Event rows hold the page header and an event block with picture,
                            // title, date, address, a view button, and a placeholder that shows
                            // the day and month.
                            convertView = mInflater.inflate(R.layout.item_chat_child_owner_broadcast_event, null);


                            holder.statusImg = (ImageView) convertView.findViewById(R.id.status_img);
                            holder.progressWheel = (ProgressBar) convertView.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);


                            holder.mFeedLayout = (RelativeLayout) convertView.findViewById(R.id.feed_layout);
                            holder.mFeedAvatar = (RoundedImageView) convertView.findViewById(R.id.feed_avatar);
                            holder.mFeedName = (TextView) convertView.findViewById(R.id.feed_name);
                            holder.mFeedDate = (TextView) convertView.findViewById(R.id.feed_date);
                            holder.mEventLayout = (LinearLayout) convertView.findViewById(R.id.event_layout);
                            holder.mEventImage = (ImageView) convertView.findViewById(R.id.event_image);
                            holder.mEventTitle = (TextView) convertView.findViewById(R.id.event_title);
                            holder.mEventDate = (TextView) convertView.findViewById(R.id.event_date);
                            holder.mEventAddress = (TextView) convertView.findViewById(R.id.event_address);
                            holder.mViewEventBtn = (TextView) convertView.findViewById(R.id.view_event_btn);
                            holder.mEventPlaceHolder = (RelativeLayout) convertView.findViewById(R.id.event_placeholder);
                            holder.mEventPlaceHolderDate = (TextView) convertView.findViewById(R.id.event_placeholder_date);
                            holder.mEventPlaceHolderMonth = (TextView) convertView.findViewById(R.id.event_placeholder_month);

                            LoadResImage.resizeImageView(holder.mFeedAvatar, getData.getAvatarSize(), getData.getAvatarSize());
                            holder.contentLayout.setMaxWidth(getData.getScreenW() - getData.getAvatarSize());
                            holder.contentLayout.setMinimumWidth(getData.getScreenW() - getData.getAvatarSize());
                            // The placeholder and the event picture share the second size of two
                            // fifths of the screen; the integer division runs first, so 1082 / 5 *
                            // 2 is 216 * 2 = 432.
                            LoadResImage.resizeView(holder.mEventPlaceHolder, getData.getScreenW() - getData.getAvatarSize(), getData.getScreenW() / 5 * 2);
                            LoadResImage.resizeImageView(holder.mEventImage, getData.getScreenW() - getData.getAvatarSize(), getData.getScreenW() / 5 * 2);


                            holder.radioBtn.setVisibility(View.GONE);
                            break;
                        case 31:
                            // Speedcast video: an optional caption above a thumbnail with a
                            // duration label, sized like an image row.
                            convertView = mInflater.inflate(R.layout.item_chat_child_owner_broadcast_video, null);
                            holder.text = (TextView) convertView.findViewById(R.id.text);
                            holder.image = (ImageView) convertView.findViewById(R.id.image);
                            holder.statusImg = (ImageView) convertView.findViewById(R.id.status_img);
                            holder.progressWheel = (ProgressBar) convertView.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
                            holder.mDuration = (TextView) convertView.findViewById(R.id.duration);


                            holder.contentLayout.setMaxWidth(getData.getScreenW() - getData.getScreenW() / 3);
                            holder.contentLayout.setMinimumWidth((int) (getData.getScreenW() / 2.5));
                            LoadResImage.resizeImageView(holder.image, getData.getScreenW() - getData.getScreenW() / 3, getData.getScreenW() / 2);
                            holder.radioBtn.setVisibility(View.GONE);
                            break;
                        case 33:
                            // Forwarded video joins the feed header to a thumbnail and a duration
                            // label, plus a loading layout that covers the row while the feed is
                            // fetched.
                            convertView = mInflater.inflate(R.layout.item_chat_child_owner_broadcast_forward_video, null);
                            holder.image = (ImageView) convertView.findViewById(R.id.image);
                            holder.statusImg = (ImageView) convertView.findViewById(R.id.status_img);
                            holder.progressWheel = (ProgressBar) convertView.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
                            holder.mDuration = (TextView) convertView.findViewById(R.id.duration);


                            holder.mFeedLayout = (RelativeLayout) convertView.findViewById(R.id.feed_layout);
                            holder.mFeedAvatar = (RoundedImageView) convertView.findViewById(R.id.feed_avatar);
                            holder.mFeedName = (TextView) convertView.findViewById(R.id.feed_name);
                            holder.mFeedDate = (TextView) convertView.findViewById(R.id.feed_date);
                            holder.mFeedMsg = (TextView) convertView.findViewById(R.id.feed_msg);
                            holder.mFeedShare = (ImageView) convertView.findViewById(R.id.share_btn);
                            holder.mFeedTotalLike = (TextView) convertView.findViewById(R.id.total_like);
                            holder.mFeedTotalComment = (TextView) convertView.findViewById(R.id.total_comment);
                            holder.mLoadingLayout = (RelativeLayout) convertView.findViewById(R.id.loading_layout);

                            LoadResImage.resizeImageView(holder.mFeedAvatar, getData.getAvatarSize(), getData.getAvatarSize());
                            holder.contentLayout.setMaxWidth(getData.getScreenW() - getData.getAvatarSize());
                            holder.contentLayout.setMinimumWidth(getData.getScreenW() - getData.getAvatarSize());
                            LoadResImage.resizeImageView(holder.image, getData.getScreenW() - getData.getAvatarSize(), getData.getScreenW() / 2);
                            holder.radioBtn.setVisibility(View.GONE);
                            break;
                        // Owner rows of type 28 reach this default and get their view from the
                        // check after both switches.
                        default:
                            break;
                    }
                } else {
                    // Buddy layouts also look up the sender name and avatar, which the common
                    // binding step fills from the buddy table or the page data.
                    switch (type) {

                        case 14:
                            convertView = mInflater.inflate(R.layout.item_chat_child_buddy_text, null);
                            holder.text = (TextView) convertView.findViewById(R.id.text);
                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);
                            holder.userName = (TextView) convertView.findViewById(R.id.username);
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
                            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);

                            // Buddy avatars are passed an eighth of the screen for both sizes, 135
                            // on a 1080 screen, and cropped to fill.
                            LoadResImage.resizeImageView(holder.avatar, getData.getScreenW() / 8, getData.getScreenW() / 8);
                            holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.contentLayout.setMinimumWidth((int) (getData.getScreenW() / 2.5));
                            holder.contentLayout.setMaxWidth(getData.getScreenW() - getData.getAvatarSize());
                            holder.text.setMinWidth((int) (getData.getScreenW() / 2.5));
                            holder.radioBtn.setVisibility(View.GONE);

                            break;
                        case 15:
                            // Buddy image rows are sized like owner image rows: 720 by 540 on a
                            // 1080 screen.
                            convertView = mInflater.inflate(R.layout.item_chat_child_buddy_image, null);
                            holder.image = (ImageView) convertView.findViewById(R.id.image);
                            holder.progressWheel = (ProgressBar) convertView.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);
                            holder.userName = (TextView) convertView.findViewById(R.id.username);
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
                            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);

                            LoadResImage.resizeImageView(holder.avatar, getData.getScreenW() / 8, getData.getScreenW() / 8);
                            holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.contentLayout.setMaxWidth(getData.getScreenW() - getData.getScreenW() / 3);
                            holder.contentLayout.setMinimumWidth((int) (getData.getScreenW() / 2.5));
                            LoadResImage.resizeImageView(holder.image, getData.getScreenW() - getData.getScreenW() / 3, getData.getScreenW() / 2);
                            holder.radioBtn.setVisibility(View.GONE);

                            break;
                        case 16:
                            // The audio bar width matches the owner audio row, a third of the
                            // screen.
                            convertView = mInflater.inflate(R.layout.item_chat_child_buddy_audio, null);
                            holder.audioLayout = (LinearLayout) convertView.findViewById(R.id.audio_layout);
                            holder.audioImg = (ImageView) convertView.findViewById(R.id.audio);
                            holder.audioTime = (TextView) convertView.findViewById(R.id.audio_time);
                            holder.progressWheel = (ProgressBar) convertView.findViewById(R.id.progress_wheel);
                            holder.playBtn = (ImageView) convertView.findViewById(R.id.ply_btn);
                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);
                            holder.userName = (TextView) convertView.findViewById(R.id.username);
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
                            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);


                            LoadResImage.resizeImageView(holder.avatar, getData.getScreenW() / 8, getData.getScreenW() / 8);
                            holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            LoadResImage.resizeView(holder.audioLayout, getData.getScreenW() / 3, 0);
                            holder.radioBtn.setVisibility(View.GONE);

                            break;
                        case 17:
                            convertView = mInflater.inflate(R.layout.item_chat_child_buddy_video, null);
                            holder.image = (ImageView) convertView.findViewById(R.id.image);
                            holder.progressWheel = (ProgressBar) convertView.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);
                            holder.userName = (TextView) convertView.findViewById(R.id.username);
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
                            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);


                            LoadResImage.resizeImageView(holder.avatar, getData.getScreenW() / 8, getData.getScreenW() / 8);
                            holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.contentLayout.setMaxWidth(getData.getScreenW() - getData.getScreenW() / 3);
                            holder.contentLayout.setMinimumWidth((int) (getData.getScreenW() / 2.5));
                            LoadResImage.resizeImageView(holder.image, getData.getScreenW() - getData.getScreenW() / 3, getData.getScreenW() / 2);
                            holder.radioBtn.setVisibility(View.GONE);

                            break;
                        case 18:
                            // Buddy stickers reuse the buddy image layout with the square
                            // CENTER_INSIDE sizing of owner stickers.
                            convertView = mInflater.inflate(R.layout.item_chat_child_buddy_image, null);
                            holder.image = (ImageView) convertView.findViewById(R.id.image);
                            holder.progressWheel = (ProgressBar) convertView.findViewById(R.id.progress_wheel);

                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);
                            holder.contentLayout.setMinimumWidth(getData.getScreenW() / 4);

                            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            holder.image.setAdjustViewBounds(true);
                            LoadResImage.resizeView(holder.image, getData.getScreenW() / 3, getData.getScreenW() / 3);


                            holder.userName = (TextView) convertView.findViewById(R.id.username);
                            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);

                            LoadResImage.resizeImageView(holder.avatar, getData.getScreenW() / 8, getData.getScreenW() / 8);
                            holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.contentLayout.setMaxWidth(getData.getScreenW() - (int) (getData.getScreenW() / 2.5));
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
                            holder.radioBtn.setVisibility(View.GONE);
                            break;

                        case 19:
                            // Buddy location rows are sized like buddy stickers.
                            convertView = mInflater.inflate(R.layout.item_chat_child_buddy_location, null);
                            holder.image = (ImageView) convertView.findViewById(R.id.image);
                            holder.progressWheel = (ProgressBar) convertView.findViewById(R.id.progress_wheel);

                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);
                            holder.contentLayout.setMinimumWidth(getData.getScreenW() / 4);

                            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            holder.image.setAdjustViewBounds(true);
                            LoadResImage.resizeView(holder.image, getData.getScreenW() / 3, getData.getScreenW() / 3);


                            holder.userName = (TextView) convertView.findViewById(R.id.username);
                            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);

                            LoadResImage.resizeImageView(holder.avatar, getData.getScreenW() / 8, getData.getScreenW() / 8);
                            holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.contentLayout.setMaxWidth(getData.getScreenW() - (int) (getData.getScreenW() / 2.5));
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
                            holder.radioBtn.setVisibility(View.GONE);
                            break;

                        case 20:
                            // Buddy auto-reply rows match owner type 6: team bubble, no avatar, no
                            // name. Type 20 is also left out of the sender name step, so the
                            // hidden name view is never filled.
                            convertView = mInflater.inflate(R.layout.item_chat_child_buddy_text, null);
                            holder.text = (TextView) convertView.findViewById(R.id.text);
                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);
                            holder.userName = (TextView) convertView.findViewById(R.id.username);
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
                            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);


                            LoadResImage.resizeImageView(holder.avatar, getData.getScreenW() / 8, getData.getScreenW() / 8);
                            holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.contentLayout.setMinimumWidth((int) (getData.getScreenW() / 2.5));
                            holder.contentLayout.setMaxWidth(getData.getScreenW() - getData.getAvatarSize());
                            holder.text.setMinWidth((int) (getData.getScreenW() / 2.5));
                            holder.radioBtn.setVisibility(View.GONE);

                            holder.contentLayout.setBackgroundResource(R.drawable.speedchat_team_bubble);
                            holder.avatar.setVisibility(View.GONE);
                            holder.userName.setVisibility(View.GONE);

                            break;
                        case 21:
                            // Buddy page broadcast rows add the sender avatar and name to the
                            // owner layout's fields.
                            convertView = mInflater.inflate(R.layout.item_chat_child_buddy_broadcast_image_1, null);
                            holder.text = (TextView) convertView.findViewById(R.id.text);
                            holder.image = (ImageView) convertView.findViewById(R.id.image);
                            holder.progressWheel = (ProgressBar) convertView.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);
                            holder.userName = (TextView) convertView.findViewById(R.id.username);
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
                            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                            holder.mTotalImages = (TextView) convertView.findViewById(R.id.total_image);


                            LoadResImage.resizeImageView(holder.avatar, getData.getScreenW() / 8, getData.getScreenW() / 8);
                            holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.contentLayout.setMaxWidth(getData.getScreenW() - getData.getScreenW() / 3);
                            holder.contentLayout.setMinimumWidth((int) (getData.getScreenW() / 2.5));
                            LoadResImage.resizeImageView(holder.image, getData.getScreenW() - getData.getScreenW() / 3, getData.getScreenW() / 2);
                            holder.radioBtn.setVisibility(View.GONE);

                            break;
                        case 22:
                            convertView = mInflater.inflate(R.layout.item_chat_child_buddy_broadcast_image_2, null);
                            holder.text = (TextView) convertView.findViewById(R.id.text);
                            holder.image = (ImageView) convertView.findViewById(R.id.image);
                            holder.image2 = (ImageView) convertView.findViewById(R.id.image2);


                            holder.progressWheel = (ProgressBar) convertView.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);
                            holder.userName = (TextView) convertView.findViewById(R.id.username);
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
                            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                            holder.mTotalImages = (TextView) convertView.findViewById(R.id.total_image);


                            LoadResImage.resizeImageView(holder.avatar, getData.getScreenW() / 8, getData.getScreenW() / 8);
                            holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.contentLayout.setMaxWidth(getData.getScreenW() - getData.getScreenW() / 3);
                            holder.contentLayout.setMinimumWidth((int) (getData.getScreenW() / 2.5));

                            // Two images at half of two thirds of the screen each, as in the owner
                            // row.
                            LoadResImage.resizeImageView(holder.image, (getData.getScreenW() - getData.getScreenW() / 3) / 2, getData.getScreenW() / 2);
                            LoadResImage.resizeImageView(holder.image2, (getData.getScreenW() - getData.getScreenW() / 3) / 2, getData.getScreenW() / 2);

                            holder.radioBtn.setVisibility(View.GONE);

                            break;
                        case 23:
                            convertView = mInflater.inflate(R.layout.item_chat_child_buddy_broadcast_image_3, null);
                            holder.text = (TextView) convertView.findViewById(R.id.text);
                            holder.image = (ImageView) convertView.findViewById(R.id.image);
                            holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
                            holder.image3 = (ImageView) convertView.findViewById(R.id.image3);


                            holder.progressWheel = (ProgressBar) convertView.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);
                            holder.userName = (TextView) convertView.findViewById(R.id.username);
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
                            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                            holder.mTotalImages = (TextView) convertView.findViewById(R.id.total_image);


                            LoadResImage.resizeImageView(holder.avatar, getData.getScreenW() / 8, getData.getScreenW() / 8);
                            holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.contentLayout.setMaxWidth(getData.getScreenW() - getData.getScreenW() / 3);
                            holder.contentLayout.setMinimumWidth((int) (getData.getScreenW() / 2.5));

                            // The first image gets half the screen as its other size here, while
                            // the owner three-image row adds 10 to it.
                            LoadResImage.resizeImageView(holder.image, (getData.getScreenW() - getData.getScreenW() / 3) / 2, getData.getScreenW() / 2);
                            LoadResImage.resizeImageView(holder.image2, (getData.getScreenW() - getData.getScreenW() / 3) / 2, getData.getScreenW() / 2 / 2);
                            LoadResImage.resizeImageView(holder.image3, (getData.getScreenW() - getData.getScreenW() / 3) / 2, getData.getScreenW() / 2 / 2);
                            holder.radioBtn.setVisibility(View.GONE);

                            break;
                        case 24:
                            // The buddy forwarded text row has no image views; it sizes the feed
                            // avatar and the sender avatar separately.
                            convertView = mInflater.inflate(R.layout.item_chat_child_buddy_broadcast_forward_image_0, null);
                            holder.progressWheel = (ProgressBar) convertView.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);

                            holder.userName = (TextView) convertView.findViewById(R.id.username);
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
                            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                            holder.mTotalImages = (TextView) convertView.findViewById(R.id.total_image);

                            holder.mFeedLayout = (RelativeLayout) convertView.findViewById(R.id.feed_layout);
                            holder.mFeedAvatar = (RoundedImageView) convertView.findViewById(R.id.feed_avatar);
                            holder.mFeedName = (TextView) convertView.findViewById(R.id.feed_name);
                            holder.mFeedDate = (TextView) convertView.findViewById(R.id.feed_date);
                            holder.mFeedMsg = (TextView) convertView.findViewById(R.id.feed_msg);
                            holder.mFeedShare = (ImageView) convertView.findViewById(R.id.share_btn);
                            holder.mFeedTotalLike = (TextView) convertView.findViewById(R.id.total_like);
                            holder.mFeedTotalComment = (TextView) convertView.findViewById(R.id.total_comment);

                            LoadResImage.resizeImageView(holder.mFeedAvatar, getData.getAvatarSize(), getData.getAvatarSize());
                            LoadResImage.resizeImageView(holder.avatar, getData.getScreenW() / 8, getData.getScreenW() / 8);

                            holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.contentLayout.setMaxWidth(getData.getScreenW() - getData.getAvatarSize());
                            holder.contentLayout.setMinimumWidth(getData.getScreenW() - getData.getAvatarSize());

                            holder.radioBtn.setVisibility(View.GONE);
                            break;
                        case 25:
                            // Forwarded image row sized like the owner one, plus the sender
                            // avatar.
                            convertView = mInflater.inflate(R.layout.item_chat_child_buddy_broadcast_forward_image_1, null);
                            holder.image = (ImageView) convertView.findViewById(R.id.image);
                            holder.progressWheel = (ProgressBar) convertView.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);

                            holder.userName = (TextView) convertView.findViewById(R.id.username);
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
                            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                            holder.mTotalImages = (TextView) convertView.findViewById(R.id.total_image);


                            holder.mFeedLayout = (RelativeLayout) convertView.findViewById(R.id.feed_layout);
                            holder.mFeedAvatar = (RoundedImageView) convertView.findViewById(R.id.feed_avatar);
                            holder.mFeedName = (TextView) convertView.findViewById(R.id.feed_name);
                            holder.mFeedDate = (TextView) convertView.findViewById(R.id.feed_date);
                            holder.mFeedMsg = (TextView) convertView.findViewById(R.id.feed_msg);
                            holder.mFeedShare = (ImageView) convertView.findViewById(R.id.share_btn);
                            holder.mFeedTotalLike = (TextView) convertView.findViewById(R.id.total_like);
                            holder.mFeedTotalComment = (TextView) convertView.findViewById(R.id.total_comment);

                            LoadResImage.resizeImageView(holder.mFeedAvatar, getData.getAvatarSize(), getData.getAvatarSize());
                            LoadResImage.resizeImageView(holder.avatar, getData.getScreenW() / 8, getData.getScreenW() / 8);

                            holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.contentLayout.setMaxWidth(getData.getScreenW() - getData.getAvatarSize());
                            holder.contentLayout.setMinimumWidth(getData.getScreenW() - getData.getAvatarSize());
                            LoadResImage.resizeImageView(holder.image, getData.getScreenW() - getData.getAvatarSize(), getData.getScreenW() / 2);
                            holder.radioBtn.setVisibility(View.GONE);
                            break;
                        case 26:
                            convertView = mInflater.inflate(R.layout.item_chat_child_buddy_broadcast_forward_image_2, null);
                            holder.image = (ImageView) convertView.findViewById(R.id.image);
                            holder.image2 = (ImageView) convertView.findViewById(R.id.image2);


                            holder.progressWheel = (ProgressBar) convertView.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);

                            holder.userName = (TextView) convertView.findViewById(R.id.username);
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
                            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                            holder.mTotalImages = (TextView) convertView.findViewById(R.id.total_image);


                            holder.mFeedLayout = (RelativeLayout) convertView.findViewById(R.id.feed_layout);
                            holder.mFeedAvatar = (RoundedImageView) convertView.findViewById(R.id.feed_avatar);
                            holder.mFeedName = (TextView) convertView.findViewById(R.id.feed_name);
                            holder.mFeedDate = (TextView) convertView.findViewById(R.id.feed_date);
                            holder.mFeedMsg = (TextView) convertView.findViewById(R.id.feed_msg);
                            holder.mFeedShare = (ImageView) convertView.findViewById(R.id.share_btn);
                            holder.mFeedTotalLike = (TextView) convertView.findViewById(R.id.total_like);
                            holder.mFeedTotalComment = (TextView) convertView.findViewById(R.id.total_comment);

                            LoadResImage.resizeImageView(holder.mFeedAvatar, getData.getAvatarSize(), getData.getAvatarSize());
                            LoadResImage.resizeImageView(holder.avatar, getData.getScreenW() / 8, getData.getScreenW() / 8);
                            holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            holder.contentLayout.setMaxWidth(getData.getScreenW() - getData.getAvatarSize());
                            holder.contentLayout.setMinimumWidth(getData.getScreenW() - getData.getAvatarSize());

                            LoadResImage.resizeImageView(holder.image, (getData.getScreenW() - getData.getAvatarSize()) / 2, getData.getScreenW() / 2);
                            LoadResImage.resizeImageView(holder.image2, (getData.getScreenW() - getData.getAvatarSize()) / 2, getData.getScreenW() / 2);

                            holder.radioBtn.setVisibility(View.GONE);

                            break;
                        case 27:
                            convertView = mInflater.inflate(R.layout.item_chat_child_buddy_broadcast_forward_image_3, null);
                            holder.image = (ImageView) convertView.findViewById(R.id.image);
                            holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
                            holder.image3 = (ImageView) convertView.findViewById(R.id.image3);


                            holder.progressWheel = (ProgressBar) convertView.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);

                            holder.userName = (TextView) convertView.findViewById(R.id.username);
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
                            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                            holder.mTotalImages = (TextView) convertView.findViewById(R.id.total_image);


                            holder.mFeedLayout = (RelativeLayout) convertView.findViewById(R.id.feed_layout);
                            holder.mFeedAvatar = (RoundedImageView) convertView.findViewById(R.id.feed_avatar);
                            holder.mFeedName = (TextView) convertView.findViewById(R.id.feed_name);
                            holder.mFeedDate = (TextView) convertView.findViewById(R.id.feed_date);
                            holder.mFeedMsg = (TextView) convertView.findViewById(R.id.feed_msg);
                            holder.mFeedShare = (ImageView) convertView.findViewById(R.id.share_btn);
                            holder.mFeedTotalLike = (TextView) convertView.findViewById(R.id.total_like);
                            holder.mFeedTotalComment = (TextView) convertView.findViewById(R.id.total_comment);

                            LoadResImage.resizeImageView(holder.mFeedAvatar, getData.getAvatarSize(), getData.getAvatarSize());
                            LoadResImage.resizeImageView(holder.avatar, getData.getScreenW() / 8, getData.getScreenW() / 8);
                            holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            holder.contentLayout.setMaxWidth(getData.getScreenW() - getData.getAvatarSize());
                            holder.contentLayout.setMinimumWidth(getData.getScreenW() - getData.getAvatarSize());

                            LoadResImage.resizeImageView(holder.image, (getData.getScreenW() - getData.getAvatarSize()) / 2, getData.getScreenW() / 2);
                            LoadResImage.resizeImageView(holder.image2, (getData.getScreenW() - getData.getAvatarSize()) / 2, getData.getScreenW() / 2 / 2);
                            LoadResImage.resizeImageView(holder.image3, (getData.getScreenW() - getData.getAvatarSize()) / 2, getData.getScreenW() / 2 / 2);

                            holder.radioBtn.setVisibility(View.GONE);

                            break;
                        case 30:
                            // Buddy event row: the owner event fields plus the sender name and
                            // avatar; it has no status image.
                            convertView = mInflater.inflate(R.layout.item_chat_child_buddy_broadcast_event, null);


                            holder.userName = (TextView) convertView.findViewById(R.id.username);
                            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);

                            holder.progressWheel = (ProgressBar) convertView.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);


                            holder.mFeedLayout = (RelativeLayout) convertView.findViewById(R.id.feed_layout);
                            holder.mFeedAvatar = (RoundedImageView) convertView.findViewById(R.id.feed_avatar);
                            holder.mFeedName = (TextView) convertView.findViewById(R.id.feed_name);
                            holder.mFeedDate = (TextView) convertView.findViewById(R.id.feed_date);
                            holder.mEventLayout = (LinearLayout) convertView.findViewById(R.id.event_layout);
                            holder.mEventImage = (ImageView) convertView.findViewById(R.id.event_image);
                            holder.mEventTitle = (TextView) convertView.findViewById(R.id.event_title);
                            holder.mEventDate = (TextView) convertView.findViewById(R.id.event_date);
                            holder.mEventAddress = (TextView) convertView.findViewById(R.id.event_address);
                            holder.mViewEventBtn = (TextView) convertView.findViewById(R.id.view_event_btn);
                            holder.mEventPlaceHolder = (RelativeLayout) convertView.findViewById(R.id.event_placeholder);
                            holder.mEventPlaceHolderDate = (TextView) convertView.findViewById(R.id.event_placeholder_date);
                            holder.mEventPlaceHolderMonth = (TextView) convertView.findViewById(R.id.event_placeholder_month);

                            LoadResImage.resizeImageView(holder.mFeedAvatar, getData.getAvatarSize(), getData.getAvatarSize());
                            LoadResImage.resizeImageView(holder.avatar, getData.getScreenW() / 8, getData.getScreenW() / 8);
                            holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.contentLayout.setMaxWidth(getData.getScreenW() - getData.getAvatarSize());
                            holder.contentLayout.setMinimumWidth(getData.getScreenW() - getData.getAvatarSize());

                            LoadResImage.resizeView(holder.mEventPlaceHolder, getData.getScreenW() - getData.getAvatarSize(), getData.getScreenW() / 5 * 2);
                            LoadResImage.resizeImageView(holder.mEventImage, getData.getScreenW() - getData.getAvatarSize(), getData.getScreenW() / 5 * 2);


                            holder.radioBtn.setVisibility(View.GONE);
                            break;
                        case 32:
                            // Buddy speedcast video: caption, thumbnail and duration, with sender
                            // name and avatar.
                            convertView = mInflater.inflate(R.layout.item_chat_child_buddy_broadcast_video, null);
                            holder.text = (TextView) convertView.findViewById(R.id.text);
                            holder.image = (ImageView) convertView.findViewById(R.id.image);
                            holder.progressWheel = (ProgressBar) convertView.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);

                            holder.userName = (TextView) convertView.findViewById(R.id.username);
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
                            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                            holder.mDuration = (TextView) convertView.findViewById(R.id.duration);

                            LoadResImage.resizeImageView(holder.avatar, getData.getScreenW() / 8, getData.getScreenW() / 8);
                            holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.contentLayout.setMaxWidth(getData.getScreenW() - getData.getScreenW() / 3);
                            holder.contentLayout.setMinimumWidth((int) (getData.getScreenW() / 2.5));
                            LoadResImage.resizeImageView(holder.image, getData.getScreenW() - getData.getScreenW() / 3, getData.getScreenW() / 2);
                            holder.radioBtn.setVisibility(View.GONE);
                            break;
                        case 34:
                            // Buddy forwarded video, including the loading layout shown while its
                            // feed is fetched.
                            convertView = mInflater.inflate(R.layout.item_chat_child_buddy_broadcast_forward_video, null);
                            holder.image = (ImageView) convertView.findViewById(R.id.image);
                            holder.progressWheel = (ProgressBar) convertView.findViewById(R.id.progress_wheel);
                            holder.contentLayout = (BoundedRelativeLayout) convertView.findViewById(R.id.content_layout);

                            holder.userName = (TextView) convertView.findViewById(R.id.username);
                            holder.date = (TextView) convertView.findViewById(R.id.date);
                            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
                            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                            holder.mDuration = (TextView) convertView.findViewById(R.id.duration);

                            holder.mFeedLayout = (RelativeLayout) convertView.findViewById(R.id.feed_layout);
                            holder.mFeedAvatar = (RoundedImageView) convertView.findViewById(R.id.feed_avatar);
                            holder.mFeedName = (TextView) convertView.findViewById(R.id.feed_name);
                            holder.mFeedDate = (TextView) convertView.findViewById(R.id.feed_date);
                            holder.mFeedMsg = (TextView) convertView.findViewById(R.id.feed_msg);
                            holder.mFeedShare = (ImageView) convertView.findViewById(R.id.share_btn);
                            holder.mFeedTotalLike = (TextView) convertView.findViewById(R.id.total_like);
                            holder.mFeedTotalComment = (TextView) convertView.findViewById(R.id.total_comment);
                            holder.mLoadingLayout = (RelativeLayout) convertView.findViewById(R.id.loading_layout);

                            LoadResImage.resizeImageView(holder.mFeedAvatar, getData.getAvatarSize(), getData.getAvatarSize());

                            LoadResImage.resizeImageView(holder.avatar, getData.getScreenW() / 8, getData.getScreenW() / 8);
                            holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.contentLayout.setMaxWidth(getData.getScreenW() - getData.getAvatarSize());
                            holder.contentLayout.setMinimumWidth(getData.getScreenW() - getData.getAvatarSize());
                            LoadResImage.resizeImageView(holder.image, getData.getScreenW() - getData.getAvatarSize(), getData.getScreenW() / 2);
                            holder.radioBtn.setVisibility(View.GONE);
                            break;
                        // Buddy rows of type 28 reach this default.
                        default:
                            break;
                    }
                }

                // Type 28 uses the group header layout and borrows its date text view to show the
                // system notice.
                if (type == 28) {
                    convertView = mInflater.inflate(R.layout.item_chat_group, null);
                    holder.systemMsg = (TextView) convertView.findViewById(R.id.date);
                }
                // The holder rides on the view's tag, so a recycled view brings back the widgets
                // found when it was inflated.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // System rows keep their data in msg as fields split by semicolons: a kind, then one
            // name, or two names for invite, as in invite;X;Y. An unknown kind, a missing field,
            // or any non-system row of this type shows the file_not_support string.
            if (type == 28) {
                if (detailInfo.chatDB.type != null && detailInfo.chatDB.type.equals("system")) {
                    try {
                        // A missing field throws ArrayIndexOutOfBoundsException on param[1] or
                        // param[2] and ends in the catch just below.
                        String[] param = detailInfo.chatDB.msg.split(";");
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
                            default:
                                holder.systemMsg.setText(context.getString(R.string.file_not_support));
                                break;
                        }
                    } catch(Exception e) {
                        holder.systemMsg.setText(context.getString(R.string.file_not_support));
                        e.printStackTrace();
                    }
                } else {
                    holder.systemMsg.setText(context.getString(R.string.file_not_support));
                }
            } else {
                // The zone id here is PST; the parsed instant is then formatted by childFormat in
                // the device's zone. The time view is hidden right after its text is set.
                if (detailInfo.getChatDB().date != null) {
                    sdf.setTimeZone(TimeZone.getTimeZone("PST"));
                    try {
                        d = sdf.parse(detailInfo.getChatDB().date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // On a parse failure, d still holds an earlier row's time, and that time is
                    // what gets formatted.
                    String formattedTime = childFormat.format(d);
                    holder.date.setText(formattedTime);
                    holder.date.setVisibility(View.GONE);
                }
                // Selection mode is a static flag on ChatActivity read on every bind, so turning
                // it on or off needs a rebind before visible rows change.
                if (ChatActivity.isCheckBoxShowed) {
                    holder.radioBtn.setVisibility(View.VISIBLE);
                } else {
                    holder.radioBtn.setVisibility(View.GONE);
                }
                // The checked state comes from the row itself; a tap reports the row's chatId and
                // position through onChecked, and the subclass records it.
                holder.radioBtn.setChecked(detailInfo.isCheck());
                holder.radioBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onChecked(detailInfo.chatDB.chatId, groupPosition, childPosition);
                    }
                });
                // Owner rows get a send status; their avatar is not loaded. Other rows get an
                // avatar from the sender, the room image or the page.
                if (detailInfo.isOwner()) {
                    try {
                        // 0 sending, 1 and 2 sent, 4 failed
                        switch (detailInfo.getChatDB().chatStatus) {
                            case 0:
                                holder.statusImg.setImageResource(R.mipmap.chat_status_sending);
                                holder.statusImg.setClickable(false);
                                break;
                            // Only a failed row gets a click listener, which opens the retry and
                            // remove dialog. The other states turn clickability off, which also
                            // stops a listener left on a recycled view from an earlier failed row.
                            case 4:
                                holder.statusImg.setImageResource(R.mipmap.chat_status_fail);

                                holder.statusImg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        showRetryDialog(detailInfo.chatDB, groupPosition, childPosition);
                                    }
                                });

                                break;
                            case 1:
                            case 2:
                                holder.statusImg.setImageResource(R.mipmap.chat_status_sended);
                                holder.statusImg.setClickable(false);
                                break;
                            default:
                                break;
                        }
                        // The status image is hidden right after being set, so its icon and retry
                        // tap are prepared but not visible.
                        holder.statusImg.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }

                } else if (detailInfo.getChatDB().roomType != null && detailInfo.getChatDB().roomType.equals("page")) {
                    // In a page room, a message whose cID is a member other than the current user
                    // is shown as from that user; otherwise the row stands for the page itself.
                    if (detailInfo.getChatDB().cID != null && detailInfo.getChatDB().cID.trim().length() != 0 && !detailInfo.getChatDB().cID.equals(SaveData.getStringData("PREF_USER_ID"))) {
                        // The signature is the current time, so Glide's cache key changes on every
                        // bind and the icon is fetched again each time. The avatar size is
                        // appended to the URL path, for example /120.
                        Glide.with(context).load(Service.getUserIconAbsoluteUrl(detailInfo.getChatDB().cID) + "/" + getData.getAvatarSize())
                                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                                .placeholder(R.mipmap.placeholder_user).centerCrop().crossFade()
                                .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.avatar);

                        holder.avatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                onProfile(detailInfo.getChatDB(), groupPosition, childPosition);
                            }
                        });

                    } else {
                        // The room image is loaded first; when the row has a stored feed, the page
                        // image replaces it, from the stored page if there is one, else from
                        // accountImage in the feed's page JSON.
                        if (detailInfo.chatDB.roomImgId != null) {
                            Glide.with(context).load(Service.getImageUrl(detailInfo.chatDB.roomImgId) + "/" + getData.getAvatarSize()).centerCrop()
                                    .placeholder(R.mipmap.placeholder_user).crossFade()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.avatar);
                        }
                        // A page JSON without accountImage throws JSONException here and ends the
                        // bind in the outer catch.
                        if (detailInfo.getPagesFeedDB() != null) {
                            if (detailInfo.getPagesDB() != null) {
                                Glide.with(context).load(Service.getImageUrl(detailInfo.getPagesDB().accountImage) + "/" + getData.getAvatarSize()).centerCrop()
                                        .placeholder(R.mipmap.placeholder_user).crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.avatar);
                            } else {
                                JSONObject json = new JSONObject(detailInfo.getPagesFeedDB().page);
                                Glide.with(context).load(Service.getImageUrl(json.getString("accountImage")) + "/" + getData.getAvatarSize()).centerCrop()
                                        .placeholder(R.mipmap.placeholder_user).crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.avatar);
                            }

                        }

                        // The tap opens the page: when the sender is the current user an admin
                        // screen, else a timeline, with the GOLDENBELL page type choosing the GB
                        // version of each. The page id and the room name go along as extras.
                        holder.avatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Intent intent;
                                if (detailInfo.chatDB.senderId.equals(SaveData.getStringData("PREF_USER_ID"))) {
                                    if (detailInfo.getPagesDB() != null && detailInfo.getPagesDB().pageType != null && detailInfo.getPagesDB().pageType.equals("GOLDENBELL")) {
                                        intent = new Intent(context, MyGBPageDetailActivity.class);
                                    } else {
                                        intent = new Intent(context, MyAdminPageActivity.class);
                                    }
                                } else {
                                    if (detailInfo.getPagesDB() != null && detailInfo.getPagesDB().pageType != null && detailInfo.getPagesDB().pageType.equals("GOLDENBELL")) {
                                        intent = new Intent(context, GBUserTimelineActivity.class);
                                    } else {
                                        intent = new Intent(context, UserTimelineActivity.class);
                                    }
                                }
                                intent.putExtra("pagesId", detailInfo.chatDB.pageID);
                                intent.putExtra("pagesName", detailInfo.chatDB.roomName);
                                context.startActivity(intent);
                            }
                        });
                    }
                } else {
                    // Outside page rooms, the sender's icon is loaded with the same time
                    // signature, so it is fetched again on every bind.
                    Glide.with(context).load(Service.getUserIconAbsoluteUrl(detailInfo.chatDB.senderId) + "/" + getData.getAvatarSize())
                            .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                            .placeholder(R.mipmap.placeholder_user).centerCrop().crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.avatar);

                    holder.avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            onProfile(detailInfo.getChatDB(), groupPosition, childPosition);
                        }
                    });
                }


                // Long press opens the copy, forward and remove dialog, except in selection mode.
                // Returning false leaves the event unconsumed, so other long-press handling can
                // still run.
                holder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View arg0) {
                        if (!ChatActivity.isCheckBoxShowed) {
                            showBubbleDialog(detailInfo.getChatDB(), groupPosition, childPosition);
                        }
                        return false;
                    }
                });

                // sender name for buddy rows that show one
                switch (type) {

                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 30:
                    case 32:
                    case 34:
                        // Page rooms show the sender's name only for a message from a member other
                        // than the current user; otherwise the room name is shown.
                        if (detailInfo.getChatDB().roomType != null && detailInfo.getChatDB().roomType.equals("page")) {
                            if (detailInfo.getChatDB().cID != null && detailInfo.getChatDB().cID.trim().length() != 0 && !detailInfo.getChatDB().cID.equals(SaveData.getStringData("PREF_USER_ID"))) {
                                holder.userName.setText(detailInfo.chatDB.senderName);
                            } else {
                                holder.userName.setText(detailInfo.getChatDB().roomName);
                            }
                        } else {
                            // Other rooms look the sender up in the local buddy table for the
                            // current user. A name the user edited wins, then the name getUserName
                            // builds from nickname and user name; if that throws, the plain user
                            // name is shown, and with no buddy entry the sender name stored on the
                            // message.
                            BuddySQL buddySQL = BuddySQL.getUserById(detailInfo.chatDB.senderId, SaveData.getStringData("PREF_USER_ID"));
                            if (buddySQL != null) {
                                try {
                                    if (buddySQL.userEditName != null && buddySQL.userEditName.length() != 0) {
                                        holder.userName.setText(buddySQL.userEditName);
                                    } else {
                                        holder.userName.setText(getData.getUserName(buddySQL.userNickName, buddySQL.userName));

                                    }
                                } catch (Exception e) {
                                    holder.userName.setText(buddySQL.userName);
                                }
                            } else {
                                holder.userName.setText(detailInfo.chatDB.senderName);
                            }
                        }
                        break;
                    default:
                        break;
                }


                // Content binding: each case fills only widgets its layout found, which is why the
                // inflated layout must match type.
                switch (type) {

//OWNER CHAT
                    case 0:
                        // Smileys become spans first and Linkify then adds links over the spanned
                        // text, so both show. Linkify.ALL covers web, email, phone and map
                        // addresses.
                        holder.text.setText(emoEngine.addSmileySpans(context, detailInfo.chatDB.msg));
                        Linkify.addLinks(holder.text, Linkify.ALL);
                        break;
                    case 1:
                        // An owner image with its file on disk loads from that file and opens the
                        // full viewer on tap. With no path or a missing file the row asks for a
                        // download, unless one is already running; the rebind after the download
                        // takes the file branch.
                        if (detailInfo.getChatDB().filePath != null) {
                            file = new File(detailInfo.getChatDB().filePath);
                            if (file.exists()) {
                                holder.progressWheel.setVisibility(View.GONE);
                                try {
                                    // Any failure starting the load is swallowed and the
                                    // placeholder stays.
                                    loadImageMethod(holder.image, holder.progressWheel, "file://" + detailInfo.getChatDB().filePath, R.mipmap.chat_imageplaceholder_icon);
                                } catch (Exception e) {
                                }
                                onTypeImageWithFileClick(holder.contentLayout, detailInfo);
                            } else {
                                if (!onDownload) {
                                    downloadFile(detailInfo.getChatDB(), groupPosition, childPosition, detailInfo.getChatDB().type, detailInfo.getChatDB().msg);
                                }
                            }
                        } else {
                            if (!onDownload) {
                                downloadFile(detailInfo.getChatDB(), groupPosition, childPosition, detailInfo.getChatDB().type, detailInfo.getChatDB().msg);
                            }
                        }
                        break;
                    // Owner video: with the video on disk, its frame file is shown if present; if
                    // the frame is missing, onDownload is set and onVideoFrame asks the subclass
                    // for it. The tap opens the viewer either way. Without the video, the
                    // placeholder shows and a download starts.
                    case 3:
                        if (detailInfo.getChatDB().filePath != null) {
                            file = new File(detailInfo.getChatDB().filePath);
                            if (file.exists()) {
                                // file is reused: it becomes the frame file when videoFrame is
                                // set, and otherwise still points at the video file, which is why
                                // the next test also checks videoFrame for null.
                                if (detailInfo.getChatDB().videoFrame != null) {
                                    file = new File(detailInfo.getChatDB().videoFrame);
                                }
                                // Both the frame file and the frame path must be present; a video
                                // with no frame path at all goes to the onVideoFrame branch.
                                if (file != null && file.exists() && detailInfo.getChatDB().videoFrame != null) {
                                    holder.progressWheel.setVisibility(View.GONE);
                                    try {
                                        loadImageMethod(holder.image, holder.progressWheel, "file://" + detailInfo.getChatDB().videoFrame, R.mipmap.chat_imageplaceholder_icon);
                                    } catch (Exception e) {
                                    }
                                } else {
                                    holder.image.setImageResource(R.mipmap.chat_imageplaceholder_icon);
                                    if (!onDownload) {
                                        onDownload = true;
                                        onVideoFrame(detailInfo.chatDB, groupPosition, childPosition);
                                    }
                                }
                                onTypeVideoClick(holder.contentLayout, detailInfo);
                            } else {
                                holder.image.setImageResource(R.mipmap.chat_imageplaceholder_icon);
                                if (!onDownload) {
                                    downloadFile(detailInfo.getChatDB(), groupPosition, childPosition, detailInfo.getChatDB().type, detailInfo.getChatDB().msg);
                                }
                            }
                        } else {
                            holder.image.setImageResource(R.mipmap.chat_imageplaceholder_icon);
                            if (!onDownload) {
                                downloadFile(detailInfo.getChatDB(), groupPosition, childPosition, detailInfo.getChatDB().type, detailInfo.getChatDB().msg);
                            }
                        }

                        break;
                    // Audio rows get a tap handler only once the file is on disk; a row still
                    // downloading ignores taps.
                    case 2:
                        if (detailInfo.getChatDB().filePath != null) {
                            file = new File(detailInfo.getChatDB().filePath);
                            if (file.exists()) {
                                holder.progressWheel.setVisibility(View.GONE);
                                onTypeAudioClick(holder.contentLayout, detailInfo, groupPosition, childPosition);
                            } else {
                                if (!onDownload) {
                                    downloadFile(detailInfo.getChatDB(), groupPosition, childPosition, detailInfo.getChatDB().type, detailInfo.getChatDB().msg);
                                }
                            }
                        } else {
                            if (!onDownload) {
                                downloadFile(detailInfo.getChatDB(), groupPosition, childPosition, detailInfo.getChatDB().type, detailInfo.getChatDB().msg);
                            }
                        }


                        // Only the row at audioGroup and audioPosition shows mp's countdown. The
                        // others show audioDuration as stored.
                        if (audioPosition == childPosition && audioGroup == groupPosition) {
                            // The subclass drives the countdown from mp into this row's audioTime;
                            // the pause icon marks the playing row.
                            audioTimerCountDown(detailInfo.getChatDB(), mp, holder.audioTime);
                            holder.playBtn.setImageResource(R.mipmap.pause_icon);
                        } else {
                            // audioDuration is the mm:ss text stored by getAudioDuration after the
                            // download.
                            holder.audioTime.setText(detailInfo.getChatDB().audioDuration);
                            holder.playBtn.setImageResource(R.mipmap.play_icon);
                        }
                        break;
                    case 4:
                        if (detailInfo.getChatDB().msg != null) {
                            holder.progressWheel.setVisibility(View.GONE);
                            // getIdentifier turns the sticker name into a bundled mipmap id, and
                            // returns 0 when no such resource exists. Owner stickers are looked up
                            // only among bundled mipmaps; the buddy case also tries the SD card.
                            int resID = context.getResources().getIdentifier(MyApplication.getStickerUrl(detailInfo.getChatDB().msg), "mipmap", context.getPackageName());
                            Glide.with(context).load(resID).placeholder(android.R.color.transparent).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
                        }
                        break;

                    case 5:
                        if (detailInfo.getChatDB().msg != null) {
                            holder.progressWheel.setVisibility(View.GONE);
                            // msg holds latitude and longitude split by a comma, as in
                            // 13.75,100.5. A msg with no comma throws on latlng[1] and ends the
                            // bind in the outer catch, before the tap is set.
                            String[] latlng = detailInfo.getChatDB().msg.split(",");

                            Glide.with(context).load(getData.getMapImageUrlWithSize(latlng[0], latlng[1], getData.getScreenW() / 3, getData.getScreenW() / 3))
                                    .placeholder(android.R.color.transparent).crossFade().into(holder.image);

                            onTypeMapClick(holder.contentLayout, detailInfo, latlng);
                        }
                        break;
                    case 6:
                        // Auto-reply rows ignore msg and show a fixed string.
                        holder.text.setText(context.getString(R.string.notification_auto_reply_msg));
                        break;

                    // One-image page broadcast: the caption shows only when msg has non-blank
                    // text. images is a JSON array of image ids; the label shows its length, and
                    // the first id becomes a URL with half the screen width appended, 540 on a
                    // 1080 screen.
                    case 7:
                        if (detailInfo.chatDB.msg != null && detailInfo.chatDB.msg.trim().length() != 0) {
                            holder.text.setVisibility(View.VISIBLE);
                            holder.text.setText(emoEngine.addSmileySpans(context, detailInfo.chatDB.msg));
                            Linkify.addLinks(holder.text, Linkify.ALL);
                        } else {
                            holder.text.setVisibility(View.GONE);
                        }

                        // A null or malformed images string throws JSONException here and ends the
                        // bind in the outer catch.
                        jsonArray = new JSONArray(detailInfo.chatDB.images);
                        holder.mTotalImages.setText(String.valueOf(jsonArray.length()));
                        try {
                            loadImageMethod(holder.image, holder.progressWheel,
                                    Service.getImageUrl(jsonArray.getString(0)) + "/" + getData.getScreenW() / 2,
                                    R.mipmap.chat_imageplaceholder_icon);
                        } catch (Exception e) {
                        }


                        // Both the bubble and the count label open the multi-image viewer with the
                        // image ids, message, feed id and chat id.
                        onTypeBroadcastMultipleImageClick(holder.contentLayout, detailInfo);
                        onTypeBroadcastMultipleImageClick(holder.mTotalImages, detailInfo);


                        break;
                    case 8:
                        System.out.println("detailInfo.chatDB.totalBroadcastImages 2 = " + detailInfo.chatDB.totalBroadcastImages);
                        if (detailInfo.chatDB.msg != null && detailInfo.chatDB.msg.trim().length() != 0) {
                            holder.text.setVisibility(View.VISIBLE);
                            holder.text.setText(emoEngine.addSmileySpans(context, detailInfo.chatDB.msg));
                            Linkify.addLinks(holder.text, Linkify.ALL);

                        } else {
                            holder.text.setVisibility(View.GONE);
                        }
                        jsonArray = new JSONArray(detailInfo.chatDB.images);
                        holder.mTotalImages.setText(String.valueOf(jsonArray.length()));

                        try {
                            loadImageMethod(holder.image, holder.progressWheel,
                                    Service.getImageUrl(jsonArray.getString(0)) + "/" + getData.getScreenW() / 2,
                                    R.mipmap.chat_imageplaceholder_icon);
                        } catch (Exception e) {
                        }

                        // Both images share one progress wheel, so the load that ends last decides
                        // whether it shows.
                        try {
                            loadImageMethod(holder.image2, holder.progressWheel,
                                    Service.getImageUrl(jsonArray.getString(1)) + "/" + getData.getScreenW() / 2,
                                    R.mipmap.chat_imageplaceholder_icon);
                        } catch (Exception e) {
                        }


                        onTypeBroadcastMultipleImageClick(holder.contentLayout, detailInfo);
                        onTypeBroadcastMultipleImageClick(holder.mTotalImages, detailInfo);

                        break;
                    // Three-image page broadcast: ids 0, 1 and 2 each load in their own try, so a
                    // short array leaves the missing image on its placeholder.
                    case 9:
                        System.out.println("detailInfo.chatDB.totalBroadcastImages 3 = " + detailInfo.chatDB.totalBroadcastImages);
                        if (detailInfo.chatDB.msg != null && detailInfo.chatDB.msg.trim().length() != 0) {
                            holder.text.setVisibility(View.VISIBLE);
                            holder.text.setText(emoEngine.addSmileySpans(context, detailInfo.chatDB.msg));
                            Linkify.addLinks(holder.text, Linkify.ALL);

                        } else {
                            holder.text.setVisibility(View.GONE);
                        }
                        jsonArray = new JSONArray(detailInfo.chatDB.images);
                        holder.mTotalImages.setText(String.valueOf(jsonArray.length()));

                        try {
                            loadImageMethod(holder.image, holder.progressWheel,
                                    Service.getImageUrl(jsonArray.getString(0)) + "/" + getData.getScreenW() / 2,
                                    R.mipmap.chat_imageplaceholder_icon);
                        } catch (Exception e) {
                        }

                        try {
                            loadImageMethod(holder.image2, holder.progressWheel,
                                    Service.getImageUrl(jsonArray.getString(1)) + "/" + getData.getScreenW() / 2,
                                    R.mipmap.chat_imageplaceholder_icon);
                        } catch (Exception e) {
                        }

                        try {
                            loadImageMethod(holder.image3, holder.progressWheel,
                                    Service.getImageUrl(jsonArray.getString(2)) + "/" + getData.getScreenW() / 2,
                                    R.mipmap.chat_imageplaceholder_icon);
                        } catch (Exception e) {
                        }


                        onTypeBroadcastMultipleImageClick(holder.contentLayout, detailInfo);
                        onTypeBroadcastMultipleImageClick(holder.mTotalImages, detailInfo);
                        break;
                    // Owner event rows need the feed post stored on the row. Until then the event
                    // block is hidden, the spinner shows, and getFeedById asks for it, unless a
                    // feed request is already running.
                    case 29:
                        if (detailInfo.getPagesFeedDB() != null) {
                            if (detailInfo.getPagesDB() != null) {
                                holder.mFeedName.setText(detailInfo.getPagesDB().accountName);
                                Glide.with(context).load(Service.getImageUrl(detailInfo.getPagesDB().accountImage) + "/" + getData.getAvatarSize()).centerCrop()
                                        .placeholder(R.mipmap.place_holder_pages).crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.mFeedAvatar);
                                onTypeForwardBroadcastPageClick(holder.mFeedAvatar, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedName, detailInfo);
                            } else {

                                // Without a stored page, the page name and image come from the
                                // page JSON kept with the feed, and its taps go to the JSON click
                                // handler.
                                JSONObject json = new JSONObject(detailInfo.getPagesFeedDB().page);
                                holder.mFeedName.setText(json.getString("accountName"));
                                Glide.with(context).load(Service.getImageUrl(json.getString("accountImage")) + "/" + getData.getAvatarSize()).centerCrop()
                                        .placeholder(R.mipmap.place_holder_pages).crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.mFeedAvatar);

                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedAvatar, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedName, json);
                            }


                            // The feed's message is used as the event title.
                            if (detailInfo.getPagesFeedDB().message != null && detailInfo.getPagesFeedDB().message.trim().length() != 0) {
                                holder.mEventTitle.setVisibility(View.VISIBLE);
                                holder.mEventTitle.setText(detailInfo.getPagesFeedDB().message);
                            } else {
                                holder.mEventTitle.setVisibility(View.GONE);
                            }


                            // postedAt is wrapped in a Date, turned into display text by
                            // getPostDate and placed into the feed_create_at string.
                            if (detailInfo.getPagesFeedDB().postedAt != null) {
                                holder.mFeedDate.setVisibility(View.VISIBLE);
                                holder.mFeedDate.setText(context.getString(R.string.feed_create_at, getData.getPostDate(new Date(detailInfo.getPagesFeedDB().postedAt))));
                            } else {
                                holder.mFeedDate.setVisibility(View.GONE);
                            }

                            holder.progressWheel.setVisibility(View.GONE);
                            holder.mEventLayout.setVisibility(View.VISIBLE);
                            // medias is a JSON array of objects; the first one's mediaUrl, with
                            // the full screen width appended, gives the event picture. A null or
                            // malformed medias string throws JSONException and ends the bind.
                            jsonArray = new JSONArray(detailInfo.getPagesFeedDB().medias);
                            if (jsonArray != null) {

                                try {
                                    loadImageMethod(holder.mEventImage, holder.progressWheel,
                                            Service.getImageUrl(jsonArray.getJSONObject(0).getString("mediaUrl")) + "/" + getData.getScreenW(),
                                            R.mipmap.chat_imageplaceholder_icon);
                                } catch (Exception e) {
                                }
                            }
                            jsonArray = null;

                            try {
                                // location is JSON with an address field; a missing or unreadable
                                // location hides the address line.
                                JSONObject addressObject = new JSONObject(detailInfo.getPagesFeedDB().location);
                                if (addressObject != null) {
                                    holder.mEventAddress.setText(addressObject.getString("address"));
                                    holder.mEventAddress.setVisibility(View.VISIBLE);
                                } else {
                                    holder.mEventAddress.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                holder.mEventAddress.setVisibility(View.GONE);
                            }


                            if (detailInfo.getPagesFeedDB().event != null) {
                                // event holds date and time strings joined by a space and parsed
                                // as yyyy-MM-dd HH:mm:ss: 2000-01-31 and 13:05:00 show as Mon Jan
                                // 31, 01:05 PM, with 31 and Jan in the placeholder, in the app
                                // locale. A parse failure leaves those three views with whatever
                                // they held before.
                                JSONObject eventObject = new JSONObject(detailInfo.getPagesFeedDB().event);
                                if (eventObject != null) {
                                    SimpleDateFormat dt2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getData.getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE")));
                                    try {
                                        Date date2 = dt2.parse(eventObject.getString("date") + " " + eventObject.getString("time"));
                                        SimpleDateFormat sdf2 = new SimpleDateFormat("EEE MMM dd, hh:mm aaa", getData.getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE")));
                                        SimpleDateFormat dateSdf = new SimpleDateFormat("dd", getData.getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE")));
                                        SimpleDateFormat monthSdf = new SimpleDateFormat("MMM", getData.getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE")));
                                        holder.mEventDate.setText(sdf2.format(date2).toString());
                                        holder.mEventPlaceHolderDate.setText(dateSdf.format(date2).toString());
                                        holder.mEventPlaceHolderMonth.setText(monthSdf.format(date2).toString());
                                    } catch (Exception e) {

                                        e.printStackTrace();
                                    }
                                }
                            }

                            // The view button and the whole event block both open the event
                            // screen.
                            onTypeEventClick(holder.mViewEventBtn, detailInfo);
                            onTypeEventClick(holder.mEventLayout, detailInfo);
                        } else {
                            // INVISIBLE keeps the event block's space while the spinner shows, so
                            // the row height changes less when the feed arrives.
                            holder.mEventLayout.setVisibility(View.INVISIBLE);
                            holder.progressWheel.setVisibility(View.VISIBLE);
                            // Only one feed request runs at a time; other rows that need a feed
                            // ask on a later bind.
                            if (!onCallAPI) {
                                getFeedById(detailInfo.getChatDB(), detailInfo.getChatDB().feedId, groupPosition, childPosition);
                            }
                        }
                        break;
                    // Speedcast video: the chat message is the caption, and the feed's first media
                    // gives the thumbnail, the duration and the stream URL opened on tap. Without
                    // a stored feed, the duration is hidden and the feed is requested.
                    case 31:
                        if (detailInfo.getPagesFeedDB() != null) {

                            if (detailInfo.chatDB.msg != null && detailInfo.chatDB.msg.trim().length() != 0) {
                                holder.text.setVisibility(View.VISIBLE);
                                holder.text.setText(emoEngine.addSmileySpans(context, detailInfo.chatDB.msg));
                                Linkify.addLinks(holder.text, Linkify.ALL);

                            } else {
                                holder.text.setVisibility(View.GONE);
                            }


                            jsonArray = new JSONArray(detailInfo.getPagesFeedDB().medias);
                            if (jsonArray != null) {
                                try {
                                    loadImageMethod(holder.image, holder.progressWheel,
                                            Service.getImageUrl(jsonArray.getJSONObject(0).getString("mediaUrl")) + "/" + getData.getScreenW(),
                                            R.mipmap.chat_imageplaceholder_icon);
                                } catch (Exception e) {
                                }

                                try {
                                    // A media object without videoDuration hides the label.
                                    holder.mDuration.setText(jsonArray.getJSONObject(0).getString("videoDuration"));
                                    holder.mDuration.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    holder.mDuration.setVisibility(View.GONE);
                                }

                                // getString throws when the first media has no mediaVideoUrl,
                                // ending the bind in the outer catch before the tap is set.
                                onTypeBroadcastVideoClick(holder.contentLayout, jsonArray.getJSONObject(0).getString("mediaVideoUrl"));
                            }


                        } else {
                            // The caption is left as it was until the feed arrives.
                            holder.mDuration.setVisibility(View.GONE);
                            holder.progressWheel.setVisibility(View.VISIBLE);
                            if (!onCallAPI) {
                                getFeedById(detailInfo.getChatDB(), detailInfo.getChatDB().feedId, groupPosition, childPosition);
                            }
                        }
                        break;
                    // Forwarded text post: the page header, counts, message and date come from the
                    // feed; the share button forwards this chat row through onForward. The header
                    // and both counts open the page.
                    case 10:
                        if (detailInfo.getPagesFeedDB() != null) {
                            if (detailInfo.getPagesDB() != null) {
                                holder.mFeedName.setText(detailInfo.getPagesDB().accountName);
                                Glide.with(context).load(Service.getImageUrl(detailInfo.getPagesDB().accountImage) + "/" + getData.getAvatarSize()).centerCrop()
                                        .placeholder(R.mipmap.place_holder_pages).crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.mFeedAvatar);
                                // This click handler reads getPagesDB, so it is only set in this
                                // branch, where that is non-null.
                                onTypeForwardBroadcastPageClick(holder.mFeedAvatar, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedName, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedTotalLike, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedTotalComment, detailInfo);
                            } else {

                                // The page JSON kept with the feed supplies accountName and
                                // accountImage; a missing field throws and ends the bind.
                                JSONObject json = new JSONObject(detailInfo.getPagesFeedDB().page);
                                holder.mFeedName.setText(json.getString("accountName"));
                                Glide.with(context).load(Service.getImageUrl(json.getString("accountImage")) + "/" + getData.getAvatarSize()).centerCrop()
                                        .placeholder(R.mipmap.place_holder_pages).crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.mFeedAvatar);

                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedAvatar, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedName, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedTotalLike, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedTotalComment, json);
                            }


                            holder.progressWheel.setVisibility(View.GONE);

                            // A null count leaves the view's current text in place.
                            if (detailInfo.getPagesFeedDB().likeCount != null) {
                                holder.mFeedTotalLike.setText(detailInfo.getPagesFeedDB().likeCount);
                            }

                            if (detailInfo.getPagesFeedDB().commentCount != null) {
                                holder.mFeedTotalComment.setText(detailInfo.getPagesFeedDB().commentCount);
                            }

                            if (detailInfo.getPagesFeedDB().message != null && detailInfo.getPagesFeedDB().message.trim().length() != 0) {
                                holder.mFeedMsg.setVisibility(View.VISIBLE);
                                holder.mFeedMsg.setText(detailInfo.getPagesFeedDB().message);
                            } else {
                                holder.mFeedMsg.setVisibility(View.GONE);
                            }


                            if (detailInfo.getPagesFeedDB().postedAt != null) {
                                holder.mFeedDate.setVisibility(View.VISIBLE);
                                holder.mFeedDate.setText(context.getString(R.string.feed_create_at, getData.getPostDate(new Date(detailInfo.getPagesFeedDB().postedAt))));
                            } else {
                                holder.mFeedDate.setVisibility(View.GONE);
                            }

                            // The share button hands this chat row and its position to onForward.
                            onTypeForwardChat(holder.mFeedShare, detailInfo, groupPosition, childPosition);
                        } else {
                            holder.progressWheel.setVisibility(View.VISIBLE);
                            if (!onCallAPI) {
                                getFeedById(detailInfo.getChatDB(), detailInfo.getChatDB().feedId, groupPosition, childPosition);
                            }
                        }
                        break;
                    // Forwarded post with one image: the text forward fields plus the first
                    // media's picture, a count from the medias array, and taps on the bubble or
                    // the count that open the multi-image viewer with the feed's medias.
                    case 11:
                        if (detailInfo.getPagesFeedDB() != null) {
                            if (detailInfo.getPagesDB() != null) {
                                holder.mFeedName.setText(detailInfo.getPagesDB().accountName);
                                Glide.with(context).load(Service.getImageUrl(detailInfo.getPagesDB().accountImage) + "/" + getData.getAvatarSize()).centerCrop()
                                        .placeholder(R.mipmap.place_holder_pages).crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.mFeedAvatar);
                                onTypeForwardBroadcastPageClick(holder.mFeedAvatar, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedName, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedTotalLike, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedTotalComment, detailInfo);
                            } else {

                                JSONObject json = new JSONObject(detailInfo.getPagesFeedDB().page);
                                holder.mFeedName.setText(json.getString("accountName"));
                                Glide.with(context).load(Service.getImageUrl(json.getString("accountImage")) + "/" + getData.getAvatarSize()).centerCrop()
                                        .placeholder(R.mipmap.place_holder_pages).crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.mFeedAvatar);

                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedAvatar, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedName, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedTotalLike, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedTotalComment, json);
                            }


                            if (detailInfo.getPagesFeedDB().likeCount != null) {
                                holder.mFeedTotalLike.setText(detailInfo.getPagesFeedDB().likeCount);
                            }

                            if (detailInfo.getPagesFeedDB().commentCount != null) {
                                holder.mFeedTotalComment.setText(detailInfo.getPagesFeedDB().commentCount);
                            }

                            if (detailInfo.getPagesFeedDB().message != null && detailInfo.getPagesFeedDB().message.trim().length() != 0) {
                                holder.mFeedMsg.setVisibility(View.VISIBLE);
                                holder.mFeedMsg.setText(detailInfo.getPagesFeedDB().message);
                            } else {
                                holder.mFeedMsg.setVisibility(View.GONE);
                            }


                            if (detailInfo.getPagesFeedDB().postedAt != null) {
                                holder.mFeedDate.setVisibility(View.VISIBLE);
                                holder.mFeedDate.setText(context.getString(R.string.feed_create_at, getData.getPostDate(new Date(detailInfo.getPagesFeedDB().postedAt))));
                            } else {
                                holder.mFeedDate.setVisibility(View.GONE);
                            }


                            holder.progressWheel.setVisibility(View.GONE);
                            jsonArray = new JSONArray(detailInfo.getPagesFeedDB().medias);
                            // The count is the length of medias, which can exceed the one picture
                            // shown.
                            holder.mTotalImages.setText(String.valueOf(jsonArray.length()));
                            if (jsonArray != null) {
                                try {
                                    loadImageMethod(holder.image, holder.progressWheel,
                                            Service.getImageUrl(jsonArray.getJSONObject(0).getString("mediaUrl")) + "/" + getData.getScreenW() / 2,
                                            R.mipmap.chat_imageplaceholder_icon);
                                } catch (Exception e) {
                                }
                            }
                            jsonArray = null;

                            // The share button, the bubble and the count label each get their own
                            // handler.
                            onTypeForwardChat(holder.mFeedShare, detailInfo, groupPosition, childPosition);
                            onTypeForwardBroadcastMultipleImageClick(holder.contentLayout, detailInfo);
                            onTypeForwardBroadcastMultipleImageClick(holder.mTotalImages, detailInfo);
                        } else {
                            holder.progressWheel.setVisibility(View.VISIBLE);
                            if (!onCallAPI) {
                                getFeedById(detailInfo.getChatDB(), detailInfo.getChatDB().feedId, groupPosition, childPosition);
                            }
                        }
                        break;
                    // Two forwarded images: medias 0 and 1 load in separate tries and share the
                    // spinner.
                    case 12:
                        if (detailInfo.getPagesFeedDB() != null) {
                            if (detailInfo.getPagesDB() != null) {
                                holder.mFeedName.setText(detailInfo.getPagesDB().accountName);
                                Glide.with(context).load(Service.getImageUrl(detailInfo.getPagesDB().accountImage) + "/" + getData.getAvatarSize()).centerCrop()
                                        .placeholder(R.mipmap.place_holder_pages).crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.mFeedAvatar);
                                onTypeForwardBroadcastPageClick(holder.mFeedAvatar, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedName, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedTotalLike, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedTotalComment, detailInfo);
                            } else {

                                JSONObject json = new JSONObject(detailInfo.getPagesFeedDB().page);
                                holder.mFeedName.setText(json.getString("accountName"));
                                Glide.with(context).load(Service.getImageUrl(json.getString("accountImage")) + "/" + getData.getAvatarSize()).centerCrop()
                                        .placeholder(R.mipmap.place_holder_pages).crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.mFeedAvatar);

                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedAvatar, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedName, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedTotalLike, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedTotalComment, json);
                            }


                            if (detailInfo.getPagesFeedDB().likeCount != null) {
                                holder.mFeedTotalLike.setText(detailInfo.getPagesFeedDB().likeCount);
                            }

                            if (detailInfo.getPagesFeedDB().commentCount != null) {
                                holder.mFeedTotalComment.setText(detailInfo.getPagesFeedDB().commentCount);
                            }

                            if (detailInfo.getPagesFeedDB().message != null && detailInfo.getPagesFeedDB().message.trim().length() != 0) {
                                holder.mFeedMsg.setVisibility(View.VISIBLE);
                                holder.mFeedMsg.setText(detailInfo.getPagesFeedDB().message);

                            } else {
                                holder.mFeedMsg.setVisibility(View.GONE);
                            }


                            if (detailInfo.getPagesFeedDB().postedAt != null) {
                                holder.mFeedDate.setVisibility(View.VISIBLE);
                                holder.mFeedDate.setText(context.getString(R.string.feed_create_at, getData.getPostDate(new Date(detailInfo.getPagesFeedDB().postedAt))));
                            } else {
                                holder.mFeedDate.setVisibility(View.GONE);
                            }


                            holder.progressWheel.setVisibility(View.GONE);
                            jsonArray = new JSONArray(detailInfo.getPagesFeedDB().medias);
                            holder.mTotalImages.setText(String.valueOf(jsonArray.length()));
                            if (jsonArray != null) {
                                try {
                                    loadImageMethod(holder.image, holder.progressWheel,
                                            Service.getImageUrl(jsonArray.getJSONObject(0).getString("mediaUrl")) + "/" + getData.getScreenW() / 2,
                                            R.mipmap.chat_imageplaceholder_icon);
                                } catch (Exception e) {
                                }
                                // A feed with a single media throws on index 1 inside this try,
                                // and the second picture keeps its placeholder.
                                try {
                                    loadImageMethod(holder.image2, holder.progressWheel,
                                            Service.getImageUrl(jsonArray.getJSONObject(1).getString("mediaUrl")) + "/" + getData.getScreenW() / 2,
                                            R.mipmap.chat_imageplaceholder_icon);
                                } catch (Exception e) {
                                }
                            }
                            jsonArray = null;


                            onTypeForwardChat(holder.mFeedShare, detailInfo, groupPosition, childPosition);
                            onTypeForwardBroadcastMultipleImageClick(holder.contentLayout, detailInfo);
                            onTypeForwardBroadcastMultipleImageClick(holder.mTotalImages, detailInfo);

                        } else {
                            holder.progressWheel.setVisibility(View.VISIBLE);
                            if (!onCallAPI) {
                                getFeedById(detailInfo.getChatDB(), detailInfo.getChatDB().feedId, groupPosition, childPosition);
                            }
                        }
                        break;
                    // Three forwarded images: medias 0, 1 and 2, each in its own try.
                    case 13:
                        if (detailInfo.getPagesFeedDB() != null) {
                            if (detailInfo.getPagesDB() != null) {
                                holder.mFeedName.setText(detailInfo.getPagesDB().accountName);
                                Glide.with(context).load(Service.getImageUrl(detailInfo.getPagesDB().accountImage) + "/" + getData.getAvatarSize()).centerCrop()
                                        .placeholder(R.mipmap.place_holder_pages).crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.mFeedAvatar);
                                onTypeForwardBroadcastPageClick(holder.mFeedAvatar, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedName, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedTotalLike, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedTotalComment, detailInfo);
                            } else {

                                JSONObject json = new JSONObject(detailInfo.getPagesFeedDB().page);
                                holder.mFeedName.setText(json.getString("accountName"));
                                Glide.with(context).load(Service.getImageUrl(json.getString("accountImage")) + "/" + getData.getAvatarSize()).centerCrop()
                                        .placeholder(R.mipmap.place_holder_pages).crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.mFeedAvatar);

                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedAvatar, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedName, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedTotalLike, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedTotalComment, json);
                            }


                            if (detailInfo.getPagesFeedDB().likeCount != null) {
                                holder.mFeedTotalLike.setText(detailInfo.getPagesFeedDB().likeCount);
                            }

                            if (detailInfo.getPagesFeedDB().commentCount != null) {
                                holder.mFeedTotalComment.setText(detailInfo.getPagesFeedDB().commentCount);
                            }

                            if (detailInfo.getPagesFeedDB().message != null && detailInfo.getPagesFeedDB().message.trim().length() != 0) {
                                holder.mFeedMsg.setVisibility(View.VISIBLE);
                                holder.mFeedMsg.setText(detailInfo.getPagesFeedDB().message);
                            } else {
                                holder.mFeedMsg.setVisibility(View.GONE);
                            }


                            if (detailInfo.getPagesFeedDB().postedAt != null) {
                                holder.mFeedDate.setVisibility(View.VISIBLE);
                                holder.mFeedDate.setText(context.getString(R.string.feed_create_at, getData.getPostDate(new Date(detailInfo.getPagesFeedDB().postedAt))));
                            } else {
                                holder.mFeedDate.setVisibility(View.GONE);
                            }

                            holder.progressWheel.setVisibility(View.GONE);
                            jsonArray = new JSONArray(detailInfo.getPagesFeedDB().medias);
                            holder.mTotalImages.setText(String.valueOf(jsonArray.length()));
                            if (jsonArray != null) {
                                try {
                                    loadImageMethod(holder.image, holder.progressWheel,
                                            Service.getImageUrl(jsonArray.getJSONObject(0).getString("mediaUrl")) + "/" + getData.getScreenW() / 2,
                                            R.mipmap.chat_imageplaceholder_icon);
                                } catch (Exception e) {
                                }
                                try {
                                    loadImageMethod(holder.image2, holder.progressWheel,
                                            Service.getImageUrl(jsonArray.getJSONObject(1).getString("mediaUrl")) + "/" + getData.getScreenW() / 2,
                                            R.mipmap.chat_imageplaceholder_icon);
                                } catch (Exception e) {
                                }
                                // The third picture loads from medias index 2; with fewer medias
                                // it keeps its placeholder.
                                try {
                                    loadImageMethod(holder.image3, holder.progressWheel,
                                            Service.getImageUrl(jsonArray.getJSONObject(2).getString("mediaUrl")) + "/" + getData.getScreenW() / 2,
                                            R.mipmap.chat_imageplaceholder_icon);
                                } catch (Exception e) {
                                }

                            }
                            jsonArray = null;

                            onTypeForwardChat(holder.mFeedShare, detailInfo, groupPosition, childPosition);
                            onTypeForwardBroadcastMultipleImageClick(holder.contentLayout, detailInfo);
                            onTypeForwardBroadcastMultipleImageClick(holder.mTotalImages, detailInfo);
                        } else {
                            holder.progressWheel.setVisibility(View.VISIBLE);
                            if (!onCallAPI) {
                                getFeedById(detailInfo.getChatDB(), detailInfo.getChatDB().feedId, groupPosition, childPosition);
                            }
                        }
                        break;
                    // Forwarded video: the loading layout covers the row until the feed is stored.
                    // The feed message gets smiley spans and links, and the first media gives the
                    // thumbnail, duration and stream URL.
                    case 33:
                        if (detailInfo.getPagesFeedDB() != null) {
                            holder.mLoadingLayout.setVisibility(View.GONE);
                            if (detailInfo.getPagesDB() != null) {
                                holder.mFeedName.setText(detailInfo.getPagesDB().accountName);
                                Glide.with(context).load(Service.getImageUrl(detailInfo.getPagesDB().accountImage) + "/" + getData.getAvatarSize()).centerCrop()
                                        .placeholder(R.mipmap.place_holder_pages).crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.mFeedAvatar);
                                onTypeForwardBroadcastPageClick(holder.mFeedAvatar, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedName, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedTotalLike, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedTotalComment, detailInfo);
                            } else {

                                JSONObject json = new JSONObject(detailInfo.getPagesFeedDB().page);
                                holder.mFeedName.setText(json.getString("accountName"));
                                Glide.with(context).load(Service.getImageUrl(json.getString("accountImage")) + "/" + getData.getAvatarSize()).centerCrop()
                                        .placeholder(R.mipmap.place_holder_pages).crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.mFeedAvatar);

                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedAvatar, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedName, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedTotalLike, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedTotalComment, json);
                            }


                            if (detailInfo.getPagesFeedDB().likeCount != null) {
                                holder.mFeedTotalLike.setText(detailInfo.getPagesFeedDB().likeCount);
                            }

                            if (detailInfo.getPagesFeedDB().commentCount != null) {
                                holder.mFeedTotalComment.setText(detailInfo.getPagesFeedDB().commentCount);
                            }

                            if (detailInfo.getPagesFeedDB().message != null && detailInfo.getPagesFeedDB().message.trim().length() != 0) {
                                holder.mFeedMsg.setVisibility(View.VISIBLE);
                                holder.mFeedMsg.setText(detailInfo.getPagesFeedDB().message);
                                // This second setText replaces the plain text with the spanned
                                // version before links are added.
                                holder.mFeedMsg.setText(emoEngine.addSmileySpans(context, detailInfo.getPagesFeedDB().message));
                                Linkify.addLinks(holder.mFeedMsg, Linkify.ALL);
                            } else {
                                holder.mFeedMsg.setVisibility(View.GONE);
                            }


                            if (detailInfo.getPagesFeedDB().postedAt != null) {
                                holder.mFeedDate.setVisibility(View.VISIBLE);
                                holder.mFeedDate.setText(context.getString(R.string.feed_create_at, getData.getPostDate(new Date(detailInfo.getPagesFeedDB().postedAt))));
                            } else {
                                holder.mFeedDate.setVisibility(View.GONE);
                            }


                            jsonArray = new JSONArray(detailInfo.getPagesFeedDB().medias);
                            if (jsonArray != null) {
                                try {
                                    loadImageMethod(holder.image, holder.progressWheel,
                                            Service.getImageUrl(jsonArray.getJSONObject(0).getString("mediaUrl")) + "/" + getData.getScreenW(),
                                            R.mipmap.chat_imageplaceholder_icon);
                                } catch (Exception e) {
                                }

                                try {
                                    holder.mDuration.setText(jsonArray.getJSONObject(0).getString("videoDuration"));
                                    holder.mDuration.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    holder.mDuration.setVisibility(View.GONE);
                                }

                                // The stream URL is read when the handler is set; a media without
                                // mediaVideoUrl throws and ends the bind.
                                onTypeBroadcastVideoClick(holder.contentLayout, jsonArray.getJSONObject(0).getString("mediaVideoUrl"));
                            }
                        } else {
                            // While waiting, the loading layout and spinner show and the duration
                            // is hidden.
                            holder.mLoadingLayout.setVisibility(View.VISIBLE);
                            holder.mDuration.setVisibility(View.GONE);
                            holder.progressWheel.setVisibility(View.VISIBLE);
                            if (!onCallAPI) {
                                getFeedById(detailInfo.getChatDB(), detailInfo.getChatDB().feedId, groupPosition, childPosition);
                            }
                        }
                        break;


//BUDDY CHAT
                    case 14:
                        // Buddy text: smiley spans, then links, as for owner text.
                        holder.text.setText(emoEngine.addSmileySpans(context, detailInfo.chatDB.msg));
                        Linkify.addLinks(holder.text, Linkify.ALL);
                        break;
                    // Buddy image: a file on disk loads from file; otherwise a download starts
                    // unless one is running.
                    case 15:
                        if (detailInfo.getChatDB().filePath != null) {
                            file = new File(detailInfo.getChatDB().filePath);


                            if (file.exists()) {
                                holder.progressWheel.setVisibility(View.GONE);
                                try {
                                    loadImageMethod(holder.image, holder.progressWheel, "file://" + detailInfo.getChatDB().filePath, R.mipmap.chat_imageplaceholder_icon);
                                } catch (Exception e) {
                                }
                            } else {
                                if (!onDownload) {
                                    downloadFile(detailInfo.getChatDB(), groupPosition, childPosition, detailInfo.getChatDB().type, detailInfo.getChatDB().msg);
                                }
                            }
                        } else {
                            if (!onDownload) {
                                downloadFile(detailInfo.getChatDB(), groupPosition, childPosition, detailInfo.getChatDB().type, detailInfo.getChatDB().msg);
                            }
                        }
                        // The tap handler is set on every bind, also before the file has arrived.
                        onTypeImageWithFileClick(holder.contentLayout, detailInfo);
                        break;
                    // Buddy video follows the owner video rules, hiding the spinner as soon as the
                    // video file exists.
                    case 17:

                        if (detailInfo.getChatDB().filePath != null) {
                            file = new File(detailInfo.getChatDB().filePath);
                            if (file.exists()) {
                                holder.progressWheel.setVisibility(View.GONE);
                                if (detailInfo.getChatDB().videoFrame != null) {
                                    file = new File(detailInfo.getChatDB().videoFrame);
                                }
                                if (file != null && file.exists() && detailInfo.getChatDB().videoFrame != null) {
                                    holder.progressWheel.setVisibility(View.GONE);
                                    try {
                                        loadImageMethod(holder.image, holder.progressWheel, "file://" + detailInfo.getChatDB().videoFrame, R.mipmap.chat_imageplaceholder_icon);
                                    } catch (Exception e) {
                                    }
                                } else {
                                    holder.image.setImageResource(R.mipmap.chat_imageplaceholder_icon);
                                    if (!onDownload) {
                                        onDownload = true;
                                        onVideoFrame(detailInfo.chatDB, groupPosition, childPosition);
                                    }
                                }
                                onTypeVideoClick(holder.contentLayout, detailInfo);
                            } else {
                                holder.image.setImageResource(R.mipmap.chat_imageplaceholder_icon);
                                if (!onDownload) {
                                    downloadFile(detailInfo.getChatDB(), groupPosition, childPosition, detailInfo.getChatDB().type, detailInfo.getChatDB().msg);
                                }
                            }
                        } else {
                            holder.image.setImageResource(R.mipmap.chat_imageplaceholder_icon);
                            if (!onDownload) {
                                downloadFile(detailInfo.getChatDB(), groupPosition, childPosition, detailInfo.getChatDB().type, detailInfo.getChatDB().msg);
                            }
                        }
                        break;
                    // Buddy audio follows the owner audio rules, including the playing-row test.
                    case 16:
                        if (detailInfo.getChatDB().filePath != null) {
                            file = new File(detailInfo.getChatDB().filePath);
                            if (file.exists()) {
                                holder.progressWheel.setVisibility(View.GONE);
                                onTypeAudioClick(holder.contentLayout, detailInfo, groupPosition, childPosition);
                            } else {
                                if (!onDownload) {
                                    downloadFile(detailInfo.getChatDB(), groupPosition, childPosition, detailInfo.getChatDB().type, detailInfo.getChatDB().msg);
                                }
                            }
                        } else {
                            if (!onDownload) {
                                downloadFile(detailInfo.getChatDB(), groupPosition, childPosition, detailInfo.getChatDB().type, detailInfo.getChatDB().msg);
                            }
                        }

                        if (audioPosition == childPosition && audioGroup == groupPosition) {
                            audioTimerCountDown(detailInfo.getChatDB(), mp, holder.audioTime);
                            holder.playBtn.setImageResource(R.mipmap.pause_icon);
                        } else {
                            holder.audioTime.setText(detailInfo.getChatDB().audioDuration);
                            holder.playBtn.setImageResource(R.mipmap.play_icon);
                        }
                        break;
                    // Buddy stickers try a bundled mipmap first. If none has that name, msg is
                    // read as two semicolon-separated parts naming a sticker file on the SD card,
                    // and if that file is missing it is downloaded to the sticker path under the
                    // whole msg.
                    case 18:
                        if (detailInfo.getChatDB().msg != null) {
                            holder.progressWheel.setVisibility(View.GONE);
                            int resID = context.getResources().getIdentifier(MyApplication.getStickerUrl(detailInfo.getChatDB().msg), "mipmap", context.getPackageName());
                            if (resID != 0 ) {
                                Glide.with(context).load(resID).placeholder(android.R.color.transparent).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
                            } else {
                                //SD CARD
                                String[] stickerPath = detailInfo.getChatDB().msg.split(";");
                                // A msg with no semicolon throws on stickerPath[1] and ends the
                                // bind in the outer catch.
                                String stickerFromSD = SDService.getStickerFromSD(stickerPath[0], stickerPath[1]);

                                file = new File(stickerFromSD);
                                if (file.exists()) {
                                    Glide.with(context).load(SDService.getStickerFromSD(stickerPath[0], stickerPath[1]))
                                            .placeholder(android.R.color.transparent).crossFade()
                                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
                                } else {
                                    if (!onDownload) {
                                        downloadFile(detailInfo.getChatDB(), groupPosition, childPosition, detailInfo.getChatDB().type, detailInfo.getChatDB().msg);
                                    }
                                }
                            }

                        }

                        break;
                    // Buddy location: like the owner row, plus centerCrop and disk caching on the
                    // map picture.
                    case 19:
                        if (detailInfo.getChatDB().msg != null) {
                            holder.progressWheel.setVisibility(View.GONE);
                            String[] latlng = detailInfo.getChatDB().msg.split(",");

                            Glide.with(context).load(getData.getMapImageUrlWithSize(latlng[0], latlng[1], getData.getScreenW() / 3, getData.getScreenW() / 3)).centerCrop()
                                    .placeholder(android.R.color.transparent).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
                            onTypeMapClick(holder.contentLayout, detailInfo, latlng);
                        }
                        break;
                    // Auto-reply: fixed text, no avatar or name.
                    case 20:
                        holder.text.setText(context.getString(R.string.notification_auto_reply_msg));
                        break;


                    // Buddy one-image page broadcast, bound like the owner one.
                    case 21:

                        if (detailInfo.chatDB.msg != null && detailInfo.chatDB.msg.trim().length() != 0) {
                            holder.text.setVisibility(View.VISIBLE);
                            holder.text.setText(emoEngine.addSmileySpans(context, detailInfo.chatDB.msg));
                            Linkify.addLinks(holder.text, Linkify.ALL);

                        } else {
                            holder.text.setVisibility(View.GONE);
                        }

                        // The label shows the number of ids in images, not the number of pictures
                        // drawn.
                        jsonArray = new JSONArray(detailInfo.chatDB.images);
                        holder.mTotalImages.setText(String.valueOf(jsonArray.length()));
                        try {
                            loadImageMethod(holder.image, holder.progressWheel,
                                    Service.getImageUrl(jsonArray.getString(0)) + "/" + getData.getScreenW() / 2,
                                    R.mipmap.chat_imageplaceholder_icon);
                        } catch (Exception e) {
                        }

                        onTypeBroadcastMultipleImageClick(holder.contentLayout, detailInfo);
                        onTypeBroadcastMultipleImageClick(holder.mTotalImages, detailInfo);

                        break;
                    case 22:
                        if (detailInfo.chatDB.msg != null && detailInfo.chatDB.msg.trim().length() != 0) {
                            holder.text.setVisibility(View.VISIBLE);
                            holder.text.setText(emoEngine.addSmileySpans(context, detailInfo.chatDB.msg));
                            Linkify.addLinks(holder.text, Linkify.ALL);

                        } else {
                            holder.text.setVisibility(View.GONE);
                        }
                        jsonArray = new JSONArray(detailInfo.chatDB.images);
                        holder.mTotalImages.setText(String.valueOf(jsonArray.length()));
                        try {
                            loadImageMethod(holder.image, holder.progressWheel,
                                    Service.getImageUrl(jsonArray.getString(0)) + "/" + getData.getScreenW() / 2,
                                    R.mipmap.chat_imageplaceholder_icon);
                        } catch (Exception e) {
                        }

                        try {
                            loadImageMethod(holder.image2, holder.progressWheel,
                                    Service.getImageUrl(jsonArray.getString(1)) + "/" + getData.getScreenW() / 2,
                                    R.mipmap.chat_imageplaceholder_icon);
                        } catch (Exception e) {
                        }
                        onTypeBroadcastMultipleImageClick(holder.contentLayout, detailInfo);
                        onTypeBroadcastMultipleImageClick(holder.mTotalImages, detailInfo);

                        break;
                    // Three-image buddy broadcast: ids 0, 1 and 2, each in its own try.
                    case 23:
                        if (detailInfo.chatDB.msg != null && detailInfo.chatDB.msg.trim().length() != 0) {
                            holder.text.setVisibility(View.VISIBLE);
                            holder.text.setText(emoEngine.addSmileySpans(context, detailInfo.chatDB.msg));
                            Linkify.addLinks(holder.text, Linkify.ALL);

                        } else {
                            holder.text.setVisibility(View.GONE);
                        }
                        jsonArray = new JSONArray(detailInfo.chatDB.images);
                        holder.mTotalImages.setText(String.valueOf(jsonArray.length()));
                        try {
                            loadImageMethod(holder.image, holder.progressWheel,
                                    Service.getImageUrl(jsonArray.getString(0)) + "/" + getData.getScreenW() / 2,
                                    R.mipmap.chat_imageplaceholder_icon);
                        } catch (Exception e) {
                        }

                        try {
                            loadImageMethod(holder.image2, holder.progressWheel,
                                    Service.getImageUrl(jsonArray.getString(1)) + "/" + getData.getScreenW() / 2,
                                    R.mipmap.chat_imageplaceholder_icon);
                        } catch (Exception e) {
                        }

                        try {
                            loadImageMethod(holder.image3, holder.progressWheel,
                                    Service.getImageUrl(jsonArray.getString(2)) + "/" + getData.getScreenW() / 2,
                                    R.mipmap.chat_imageplaceholder_icon);
                        } catch (Exception e) {
                        }
                        onTypeBroadcastMultipleImageClick(holder.contentLayout, detailInfo);
                        onTypeBroadcastMultipleImageClick(holder.mTotalImages, detailInfo);
                        break;
                    // Buddy event: bound like the owner event, except that the event JSON is
                    // parsed only when the field is present.
                    case 30:
                        if (detailInfo.getPagesFeedDB() != null) {
                            if (detailInfo.getPagesDB() != null) {
                                holder.mFeedName.setText(detailInfo.getPagesDB().accountName);
                                Glide.with(context).load(Service.getImageUrl(detailInfo.getPagesDB().accountImage) + "/" + getData.getAvatarSize()).centerCrop()
                                        .placeholder(R.mipmap.place_holder_pages).crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.mFeedAvatar);
                                onTypeForwardBroadcastPageClick(holder.mFeedAvatar, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedName, detailInfo);
                            } else {

                                JSONObject json = new JSONObject(detailInfo.getPagesFeedDB().page);
                                holder.mFeedName.setText(json.getString("accountName"));
                                Glide.with(context).load(Service.getImageUrl(json.getString("accountImage")) + "/" + getData.getAvatarSize()).centerCrop()
                                        .placeholder(R.mipmap.place_holder_pages).crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.mFeedAvatar);

                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedAvatar, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedName, json);
                            }

                            if (detailInfo.getPagesFeedDB().message != null && detailInfo.getPagesFeedDB().message.trim().length() != 0) {
                                holder.mEventTitle.setVisibility(View.VISIBLE);
                                holder.mEventTitle.setText(detailInfo.getPagesFeedDB().message);
                            } else {
                                holder.mEventTitle.setVisibility(View.GONE);
                            }


                            if (detailInfo.getPagesFeedDB().postedAt != null) {
                                holder.mFeedDate.setVisibility(View.VISIBLE);
                                holder.mFeedDate.setText(context.getString(R.string.feed_create_at, getData.getPostDate(new Date(detailInfo.getPagesFeedDB().postedAt))));
                            } else {
                                holder.mFeedDate.setVisibility(View.GONE);
                            }

                            holder.progressWheel.setVisibility(View.GONE);
                            holder.mEventLayout.setVisibility(View.VISIBLE);
                            jsonArray = new JSONArray(detailInfo.getPagesFeedDB().medias);
                            if (jsonArray != null) {
                                try {
                                    loadImageMethod(holder.mEventImage, holder.progressWheel,
                                            Service.getImageUrl(jsonArray.getJSONObject(0).getString("mediaUrl")) + "/" + getData.getScreenW(),
                                            R.mipmap.chat_imageplaceholder_icon);
                                } catch (Exception e) {
                                }
                            }
                            jsonArray = null;


                            try {
                                JSONObject addressObject = new JSONObject(detailInfo.getPagesFeedDB().location);
                                if (addressObject != null) {
                                    holder.mEventAddress.setText(addressObject.getString("address"));
                                    holder.mEventAddress.setVisibility(View.VISIBLE);
                                } else {
                                    holder.mEventAddress.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                holder.mEventAddress.setVisibility(View.GONE);
                            }


                            // A null event skips the date views; an unreadable one throws
                            // JSONException and ends the bind.
                            JSONObject eventObject = detailInfo.getPagesFeedDB().event != null ? new JSONObject(detailInfo.getPagesFeedDB().event) : null;
                            if (eventObject != null) {
                                SimpleDateFormat dt2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getData.getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE")));
                                try {
                                    Date date2 = dt2.parse(eventObject.getString("date") + " " + eventObject.getString("time"));
                                    SimpleDateFormat sdf2 = new SimpleDateFormat("EEE MMM dd, hh:mm aaa", getData.getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE")));
                                    SimpleDateFormat dateSdf = new SimpleDateFormat("dd", getData.getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE")));
                                    SimpleDateFormat monthSdf = new SimpleDateFormat("MMM", getData.getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE")));
                                    holder.mEventDate.setText(sdf2.format(date2).toString());
                                    holder.mEventPlaceHolderDate.setText(dateSdf.format(date2).toString());
                                    holder.mEventPlaceHolderMonth.setText(monthSdf.format(date2).toString());
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }

                            onTypeEventClick(holder.mViewEventBtn, detailInfo);
                            onTypeEventClick(holder.mEventLayout, detailInfo);
                        } else {
                            holder.mEventLayout.setVisibility(View.INVISIBLE);
                            holder.progressWheel.setVisibility(View.VISIBLE);
                            if (!onCallAPI) {
                                getFeedById(detailInfo.getChatDB(), detailInfo.getChatDB().feedId, groupPosition, childPosition);
                            }
                        }
                        break;
                    // Buddy speedcast video: caption from the chat message, thumbnail, duration
                    // and stream URL from the first media.
                    case 32:

                        if (detailInfo.getPagesFeedDB() != null) {
                            if (detailInfo.chatDB.msg != null && detailInfo.chatDB.msg.trim().length() != 0) {
                                holder.text.setVisibility(View.VISIBLE);
                                holder.text.setText(emoEngine.addSmileySpans(context, detailInfo.chatDB.msg));
                                Linkify.addLinks(holder.text, Linkify.ALL);

                            } else {
                                holder.text.setVisibility(View.GONE);
                            }

                            jsonArray = new JSONArray(detailInfo.getPagesFeedDB().medias);
                            if (jsonArray == null)
                                break;
                            try {
                                loadImageMethod(holder.image, holder.progressWheel,
                                        Service.getImageUrl(jsonArray.getJSONObject(0).getString("mediaUrl")) + "/" + getData.getScreenW(),
                                        R.mipmap.chat_imageplaceholder_icon);
                            } catch (Exception e) {
                            }

                            try {
                                holder.mDuration.setText(jsonArray.getJSONObject(0).getString("videoDuration"));
                                holder.mDuration.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                holder.mDuration.setVisibility(View.GONE);
                            }

                            // The stream URL is read when the handler is set, so a missing
                            // mediaVideoUrl throws here.
                            onTypeBroadcastVideoClick(holder.contentLayout, jsonArray.getJSONObject(0).getString("mediaVideoUrl"));

                        } else {
                            // Waiting for the feed: the duration is hidden and the spinner shows.
                            holder.mDuration.setVisibility(View.GONE);
                            holder.progressWheel.setVisibility(View.VISIBLE);
                            if (!onCallAPI) {
                                getFeedById(detailInfo.getChatDB(), detailInfo.getChatDB().feedId, groupPosition, childPosition);
                            }
                        }
                        break;
                    // Buddy forwarded text post, bound like owner type 10.
                    case 24:
                        if (detailInfo.getPagesFeedDB() != null) {
                            if (detailInfo.getPagesDB() != null) {
                                holder.mFeedName.setText(detailInfo.getPagesDB().accountName);
                                Glide.with(context).load(Service.getImageUrl(detailInfo.getPagesDB().accountImage) + "/" + getData.getAvatarSize()).centerCrop()
                                        .placeholder(R.mipmap.place_holder_pages).crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.mFeedAvatar);
                                onTypeForwardBroadcastPageClick(holder.mFeedAvatar, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedName, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedTotalLike, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedTotalComment, detailInfo);
                            } else {

                                JSONObject json = new JSONObject(detailInfo.getPagesFeedDB().page);
                                holder.mFeedName.setText(json.getString("accountName"));
                                Glide.with(context).load(Service.getImageUrl(json.getString("accountImage")) + "/" + getData.getAvatarSize()).centerCrop()
                                        .placeholder(R.mipmap.place_holder_pages).crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.mFeedAvatar);

                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedAvatar, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedName, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedTotalLike, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedTotalComment, json);
                            }


                            if (detailInfo.getPagesFeedDB().likeCount != null) {
                                holder.mFeedTotalLike.setText(detailInfo.getPagesFeedDB().likeCount);
                            }

                            if (detailInfo.getPagesFeedDB().commentCount != null) {
                                holder.mFeedTotalComment.setText(detailInfo.getPagesFeedDB().commentCount);
                            }

                            holder.progressWheel.setVisibility(View.GONE);

                            if (detailInfo.getPagesFeedDB().message != null && detailInfo.getPagesFeedDB().message.trim().length() != 0) {
                                holder.mFeedMsg.setVisibility(View.VISIBLE);
                                holder.mFeedMsg.setText(detailInfo.getPagesFeedDB().message);
                            } else {
                                holder.mFeedMsg.setVisibility(View.GONE);
                            }


                            if (detailInfo.getPagesFeedDB().postedAt != null) {
                                holder.mFeedDate.setVisibility(View.VISIBLE);
                                holder.mFeedDate.setText(context.getString(R.string.feed_create_at, getData.getPostDate(new Date(detailInfo.getPagesFeedDB().postedAt))));
                            } else {
                                holder.mFeedDate.setVisibility(View.GONE);
                            }

                            // The share button forwards this chat row.
                            onTypeForwardChat(holder.mFeedShare, detailInfo, groupPosition, childPosition);


                        } else {
                            holder.progressWheel.setVisibility(View.VISIBLE);
                            if (!onCallAPI) {
                                getFeedById(detailInfo.getChatDB(), detailInfo.getChatDB().feedId, groupPosition, childPosition);
                            }
                        }
                        break;
                    // Buddy forwarded post with one image, bound like owner type 11.
                    case 25:
                        if (detailInfo.getPagesFeedDB() != null) {
                            if (detailInfo.getPagesDB() != null) {
                                holder.mFeedName.setText(detailInfo.getPagesDB().accountName);
                                Glide.with(context).load(Service.getImageUrl(detailInfo.getPagesDB().accountImage) + "/" + getData.getAvatarSize()).centerCrop()
                                        .placeholder(R.mipmap.place_holder_pages).crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.mFeedAvatar);
                                onTypeForwardBroadcastPageClick(holder.mFeedAvatar, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedName, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedTotalLike, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedTotalComment, detailInfo);
                            } else {
                                JSONObject json = new JSONObject(detailInfo.getPagesFeedDB().page);
                                holder.mFeedName.setText(json.getString("accountName"));
                                Glide.with(context).load(Service.getImageUrl(json.getString("accountImage")) + "/" + getData.getAvatarSize()).centerCrop()
                                        .placeholder(R.mipmap.place_holder_pages).crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.mFeedAvatar);

                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedAvatar, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedName, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedTotalLike, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedTotalComment, json);
                            }


                            if (detailInfo.getPagesFeedDB().likeCount != null) {
                                holder.mFeedTotalLike.setText(detailInfo.getPagesFeedDB().likeCount);
                            }

                            if (detailInfo.getPagesFeedDB().commentCount != null) {
                                holder.mFeedTotalComment.setText(detailInfo.getPagesFeedDB().commentCount);
                            }

                            if (detailInfo.getPagesFeedDB().message != null && detailInfo.getPagesFeedDB().message.trim().length() != 0) {
                                holder.mFeedMsg.setVisibility(View.VISIBLE);
                                holder.mFeedMsg.setText(detailInfo.getPagesFeedDB().message);
                            } else {
                                holder.mFeedMsg.setVisibility(View.GONE);
                            }


                            if (detailInfo.getPagesFeedDB().postedAt != null) {
                                holder.mFeedDate.setVisibility(View.VISIBLE);
                                holder.mFeedDate.setText(context.getString(R.string.feed_create_at, getData.getPostDate(new Date(detailInfo.getPagesFeedDB().postedAt))));
                            } else {
                                holder.mFeedDate.setVisibility(View.GONE);
                            }


                            holder.progressWheel.setVisibility(View.GONE);
                            jsonArray = new JSONArray(detailInfo.getPagesFeedDB().medias);
                            holder.mTotalImages.setText(String.valueOf(jsonArray.length()));
                            if (jsonArray != null) {
                                try {
                                    loadImageMethod(holder.image, holder.progressWheel,
                                            Service.getImageUrl(jsonArray.getJSONObject(0).getString("mediaUrl")) + "/" + getData.getScreenW() / 2,
                                            R.mipmap.chat_imageplaceholder_icon);
                                } catch (Exception e) {
                                }
                            }
                            jsonArray = null;


                            onTypeForwardChat(holder.mFeedShare, detailInfo, groupPosition, childPosition);
                            onTypeForwardBroadcastMultipleImageClick(holder.contentLayout, detailInfo);
                            onTypeForwardBroadcastMultipleImageClick(holder.mTotalImages, detailInfo);


                        } else {
                            holder.progressWheel.setVisibility(View.VISIBLE);
                            if (!onCallAPI) {
                                getFeedById(detailInfo.getChatDB(), detailInfo.getChatDB().feedId, groupPosition, childPosition);
                            }
                        }
                        break;
                    // Buddy forwarded post with two images, bound like owner type 12.
                    case 26:
                        if (detailInfo.getPagesFeedDB() != null) {
                            if (detailInfo.getPagesDB() != null) {
                                holder.mFeedName.setText(detailInfo.getPagesDB().accountName);
                                Glide.with(context).load(Service.getImageUrl(detailInfo.getPagesDB().accountImage) + "/" + getData.getAvatarSize()).centerCrop()
                                        .placeholder(R.mipmap.place_holder_pages).crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.mFeedAvatar);
                                onTypeForwardBroadcastPageClick(holder.mFeedAvatar, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedName, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedTotalLike, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedTotalComment, detailInfo);
                            } else {
                                JSONObject json = new JSONObject(detailInfo.getPagesFeedDB().page);
                                holder.mFeedName.setText(json.getString("accountName"));
                                Glide.with(context).load(Service.getImageUrl(json.getString("accountImage")) + "/" + getData.getAvatarSize()).centerCrop()
                                        .placeholder(R.mipmap.place_holder_pages).crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.mFeedAvatar);

                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedAvatar, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedName, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedTotalLike, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedTotalComment, json);
                            }


                            if (detailInfo.getPagesFeedDB().likeCount != null) {
                                holder.mFeedTotalLike.setText(detailInfo.getPagesFeedDB().likeCount);
                            }

                            if (detailInfo.getPagesFeedDB().commentCount != null) {
                                holder.mFeedTotalComment.setText(detailInfo.getPagesFeedDB().commentCount);
                            }

                            if (detailInfo.getPagesFeedDB().message != null && detailInfo.getPagesFeedDB().message.trim().length() != 0) {
                                holder.mFeedMsg.setVisibility(View.VISIBLE);
                                holder.mFeedMsg.setText(detailInfo.getPagesFeedDB().message);
                            } else {
                                holder.mFeedMsg.setVisibility(View.GONE);
                            }


                            if (detailInfo.getPagesFeedDB().postedAt != null) {
                                holder.mFeedDate.setVisibility(View.VISIBLE);
                                holder.mFeedDate.setText(context.getString(R.string.feed_create_at, getData.getPostDate(new Date(detailInfo.getPagesFeedDB().postedAt))));
                            } else {
                                holder.mFeedDate.setVisibility(View.GONE);
                            }


                            holder.progressWheel.setVisibility(View.GONE);
                            jsonArray = new JSONArray(detailInfo.getPagesFeedDB().medias);
                            holder.mTotalImages.setText(String.valueOf(jsonArray.length()));
                            if (jsonArray != null) {
                                try {
                                    loadImageMethod(holder.image, holder.progressWheel,
                                            Service.getImageUrl(jsonArray.getJSONObject(0).getString("mediaUrl")) + "/" + getData.getScreenW() / 2,
                                            R.mipmap.chat_imageplaceholder_icon);
                                } catch (Exception e) {
                                }
                                try {
                                    loadImageMethod(holder.image2, holder.progressWheel,
                                            Service.getImageUrl(jsonArray.getJSONObject(1).getString("mediaUrl")) + "/" + getData.getScreenW() / 2,
                                            R.mipmap.chat_imageplaceholder_icon);
                                } catch (Exception e) {
                                }
                            }
                            jsonArray = null;

                            onTypeForwardChat(holder.mFeedShare, detailInfo, groupPosition, childPosition);
                            onTypeForwardBroadcastMultipleImageClick(holder.contentLayout, detailInfo);
                            onTypeForwardBroadcastMultipleImageClick(holder.mTotalImages, detailInfo);


                        } else {
                            holder.progressWheel.setVisibility(View.VISIBLE);
                            if (!onCallAPI) {
                                getFeedById(detailInfo.getChatDB(), detailInfo.getChatDB().feedId, groupPosition, childPosition);
                            }
                        }
                        break;
                    // Buddy forwarded post with three images, bound like owner type 13.
                    case 27:
                        if (detailInfo.getPagesFeedDB() != null) {
                            if (detailInfo.getPagesDB() != null) {
                                holder.mFeedName.setText(detailInfo.getPagesDB().accountName);
                                Glide.with(context).load(Service.getImageUrl(detailInfo.getPagesDB().accountImage) + "/" + getData.getAvatarSize()).centerCrop()
                                        .placeholder(R.mipmap.place_holder_pages).crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.mFeedAvatar);
                                onTypeForwardBroadcastPageClick(holder.mFeedAvatar, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedName, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedTotalLike, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedTotalComment, detailInfo);
                            } else {

                                JSONObject json = new JSONObject(detailInfo.getPagesFeedDB().page);
                                holder.mFeedName.setText(json.getString("accountName"));
                                Glide.with(context).load(Service.getImageUrl(json.getString("accountImage")) + "/" + getData.getAvatarSize()).centerCrop()
                                        .placeholder(R.mipmap.place_holder_pages).crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.mFeedAvatar);

                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedAvatar, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedName, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedTotalLike, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedTotalComment, json);
                            }


                            if (detailInfo.getPagesFeedDB().likeCount != null) {
                                holder.mFeedTotalLike.setText(detailInfo.getPagesFeedDB().likeCount);
                            }

                            if (detailInfo.getPagesFeedDB().commentCount != null) {
                                holder.mFeedTotalComment.setText(detailInfo.getPagesFeedDB().commentCount);
                            }

                            if (detailInfo.getPagesFeedDB().message != null && detailInfo.getPagesFeedDB().message.trim().length() != 0) {
                                holder.mFeedMsg.setVisibility(View.VISIBLE);
                                holder.mFeedMsg.setText(detailInfo.getPagesFeedDB().message);
                            } else {
                                holder.mFeedMsg.setVisibility(View.GONE);
                            }


                            if (detailInfo.getPagesFeedDB().postedAt != null) {
                                holder.mFeedDate.setVisibility(View.VISIBLE);
                                holder.mFeedDate.setText(context.getString(R.string.feed_create_at, getData.getPostDate(new Date(detailInfo.getPagesFeedDB().postedAt))));
                            } else {
                                holder.mFeedDate.setVisibility(View.GONE);
                            }


                            holder.progressWheel.setVisibility(View.GONE);
                            jsonArray = new JSONArray(detailInfo.getPagesFeedDB().medias);
                            holder.mTotalImages.setText(String.valueOf(jsonArray.length()));
                            if (jsonArray != null) {
                                try {
                                    loadImageMethod(holder.image, holder.progressWheel,
                                            Service.getImageUrl(jsonArray.getJSONObject(0).getString("mediaUrl")) + "/" + getData.getScreenW() / 2,
                                            R.mipmap.chat_imageplaceholder_icon);
                                } catch (Exception e) {
                                }
                                try {
                                    loadImageMethod(holder.image2, holder.progressWheel,
                                            Service.getImageUrl(jsonArray.getJSONObject(1).getString("mediaUrl")) + "/" + getData.getScreenW() / 2,
                                            R.mipmap.chat_imageplaceholder_icon);
                                } catch (Exception e) {
                                }
                                try {
                                    loadImageMethod(holder.image3, holder.progressWheel,
                                            Service.getImageUrl(jsonArray.getJSONObject(2).getString("mediaUrl")) + "/" + getData.getScreenW() / 2,
                                            R.mipmap.chat_imageplaceholder_icon);
                                } catch (Exception e) {
                                }
                            }
                            jsonArray = null;

                            onTypeForwardChat(holder.mFeedShare, detailInfo, groupPosition, childPosition);
                            onTypeForwardBroadcastMultipleImageClick(holder.contentLayout, detailInfo);
                            onTypeForwardBroadcastMultipleImageClick(holder.mTotalImages, detailInfo);


                        } else {
                            holder.progressWheel.setVisibility(View.VISIBLE);
                            if (!onCallAPI) {
                                getFeedById(detailInfo.getChatDB(), detailInfo.getChatDB().feedId, groupPosition, childPosition);
                            }
                        }
                        break;
                    // Buddy forwarded video, bound like owner type 33, including the loading
                    // layout.
                    case 34:

                        if (detailInfo.getPagesFeedDB() != null) {
                            holder.mLoadingLayout.setVisibility(View.GONE);
                            if (detailInfo.getPagesDB() != null) {
                                holder.mFeedName.setText(detailInfo.getPagesDB().accountName);
                                Glide.with(context).load(Service.getImageUrl(detailInfo.getPagesDB().accountImage) + "/" + getData.getAvatarSize()).centerCrop()
                                        .placeholder(R.mipmap.place_holder_pages).crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.mFeedAvatar);
                                onTypeForwardBroadcastPageClick(holder.mFeedAvatar, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedName, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedTotalLike, detailInfo);
                                onTypeForwardBroadcastPageClick(holder.mFeedTotalComment, detailInfo);
                            } else {
                                JSONObject json = new JSONObject(detailInfo.getPagesFeedDB().page);
                                holder.mFeedName.setText(json.getString("accountName"));
                                Glide.with(context).load(Service.getImageUrl(json.getString("accountImage")) + "/" + getData.getAvatarSize()).centerCrop()
                                        .placeholder(R.mipmap.place_holder_pages).crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context, 10)).into(holder.mFeedAvatar);

                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedAvatar, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedName, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedTotalLike, json);
                                onTypeForwardBroadcastPageWithJsonClick(holder.mFeedTotalComment, json);
                            }


                            if (detailInfo.getPagesFeedDB().likeCount != null) {
                                holder.mFeedTotalLike.setText(detailInfo.getPagesFeedDB().likeCount);
                            }

                            if (detailInfo.getPagesFeedDB().commentCount != null) {
                                holder.mFeedTotalComment.setText(detailInfo.getPagesFeedDB().commentCount);
                            }

                            if (detailInfo.getPagesFeedDB().message != null && detailInfo.getPagesFeedDB().message.trim().length() != 0) {
                                holder.mFeedMsg.setVisibility(View.VISIBLE);
                                holder.mFeedMsg.setText(detailInfo.getPagesFeedDB().message);
                                // The spanned version replaces the plain text set just before, and
                                // links are added to it.
                                holder.mFeedMsg.setText(emoEngine.addSmileySpans(context, detailInfo.getPagesFeedDB().message));
                                Linkify.addLinks(holder.mFeedMsg, Linkify.ALL);
                            } else {
                                holder.mFeedMsg.setVisibility(View.GONE);
                            }


                            if (detailInfo.getPagesFeedDB().postedAt != null) {
                                holder.mFeedDate.setVisibility(View.VISIBLE);
                                holder.mFeedDate.setText(context.getString(R.string.feed_create_at, getData.getPostDate(new Date(detailInfo.getPagesFeedDB().postedAt))));
                            } else {
                                holder.mFeedDate.setVisibility(View.GONE);
                            }


                            jsonArray = new JSONArray(detailInfo.getPagesFeedDB().medias);
                            if (jsonArray == null)
                                break;
                            try {
                                loadImageMethod(holder.image, holder.progressWheel,
                                        Service.getImageUrl(jsonArray.getJSONObject(0).getString("mediaUrl")) + "/" + getData.getScreenW(),
                                        R.mipmap.chat_imageplaceholder_icon);
                            } catch (Exception e) {
                            }

                            try {
                                holder.mDuration.setText(jsonArray.getJSONObject(0).getString("videoDuration"));
                                holder.mDuration.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                holder.mDuration.setVisibility(View.GONE);
                            }

                            onTypeBroadcastVideoClick(holder.contentLayout, jsonArray.getJSONObject(0).getString("mediaVideoUrl"));
                        } else {
                            // The loading layout covers the row until the feed is stored.
                            holder.mLoadingLayout.setVisibility(View.VISIBLE);
                            holder.mDuration.setVisibility(View.GONE);
                            holder.progressWheel.setVisibility(View.VISIBLE);
                            if (!onCallAPI) {
                                getFeedById(detailInfo.getChatDB(), detailInfo.getChatDB().feedId, groupPosition, childPosition);
                            }
                        }
                        break;
                    default:
                        break;


                }


            }
        } catch (Exception e) {
            // Any exception while binding ends here, including bad JSON, a short split and a null
            // field in the mapping above, and the row keeps its current view, or a plain system row.
            e.printStackTrace();
            // The header layout gives a blank row when nothing was inflated yet. A view inflated
            // before the failure is returned as far as it was bound.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_chat_group, null);
            }
        }

        try {
            // A click listener on the whole row makes it clickable, so taps on the row are taken
            // here and do nothing. The try keeps any failure here from ending the bind.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                }
            });
        } catch(Exception e) {}

        // Returns the recycled or freshly inflated view, or the header layout set up in the catch.
        return convertView;
    }

	/* *************************************
	 * 				GROUP
	 ***************************************/

	@Override
	public int getChildrenCount(int groupPosition) {
		// An empty list gives 0, and the header shows with no rows under it.
		ArrayList<ChatDetailInfo> productList = deptList.get(groupPosition).getChatDetailList();
		return productList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the ChatHeaderInfo itself; getGroupView casts it back.
		return deptList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// One header per entry in deptList.
		return deptList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are positions, like the child ids.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isLastChild, View view, ViewGroup parent) {

		// The date string is shown exactly as ChatHeaderInfo returns it; nothing is formatted
		// here.
		ChatHeaderInfo headerInfo = (ChatHeaderInfo) getGroup(groupPosition);
		if (view == null) {
			// layout_inflater is the value of Context.LAYOUT_INFLATER_SERVICE.
			LayoutInflater inf = (LayoutInflater) context.getSystemService("layout_inflater");
			view = inf.inflate(R.layout.item_chat_group, null);
		}

		TextView date = (TextView) view.findViewById(R.id.date);
		// A recycled header keeps its view, and only this text changes.
		date.setText(headerInfo.getDate());

		// Consume clicks on the date header
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		return view;
	}

	@Override
	public boolean hasStableIds() {
		// Tells the list it may keep per-item state, such as checked items, by id across data
		// changes; the ids here are positions.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows report selectable, while the click listener on each row view takes taps first.
		return true;
	}

	/* *************************************
	 * 				DOWNLOAD
	 ***************************************/

	private static boolean hasParentSegment(String name) {
		// Splits on forward slashes and backslashes and reports whether any segment is exactly two
		// dots, as in a/../b or a\..\b. A name like a..b or ... has no such segment and passes.
		for (String part : name.split("[/\\\\]")) {
			if (part.equals("..")) {
				return true;
			}
		}
		return false;
	}

	private void downloadFile(final ChatSQL ChatSQL , final int group , final int child, final String type , String msg){
		// msg is joined into both the URL and a local save path, so a null msg or one with a ..
		// segment is skipped. A skipped call leaves onDownload unchanged and starts nothing.
		if(msg != null && !hasParentSegment(msg)){

			// Set before the request is made, so binds that run before the callbacks do not start
			// another download.
			onDownload = true;
			String fileURL = null;
			// Video messages whose name contains /viewVideo, in any letter case, are fetched
			// through the media URL; every other message goes to the chat file download endpoint
			// with msg in the path.
			if(type.equals("video") && msg.toLowerCase().contains("/viewVideo".toLowerCase())){
				fileURL = Service.getImageUrl(msg);
			} else {
				fileURL = Service.getChatAbsoluteUrl("/api/file/download/" + msg + "?api_key=special-key");
			}

			// The extension follows the type: an img named a1 is saved as a1.jpg, an audio as
			// a1.mp3, a video as a1.mp4.
			if(type.equals("img")){
				target = SDService.saveImagePath(msg+".jpg");
			} else if(type.equals("audio")){
				target = SDService.saveAudioPath(msg+".mp3");
			} else if(type.equals("video")){
				target = SDService.saveVideoPath(msg+".mp4");
			} else {
				// Every other type, stickers included, is saved under the sticker path with msg as
				// given.
				target = SDService.saveStickerPath(msg);
			}
			// Logs the type, URL and target of each download.
			MyApplication.printLog("target 0 = " + type);
			MyApplication.printLog("target 1 = " + fileURL);
			MyApplication.printLog("target 2 = "+target);

			HttpUtils http = new HttpUtils();
			// The two flags are the xUtils resume and rename options: an existing partial file is
			// resumed and the target name is kept as given.
			http.download(fileURL, target, true, false, new RequestCallBack<File>(){

				@Override
				public void onStart() {
					System.out.println("onStart");
				}

				@Override
				public void onLoading(long total, long current,boolean isUploading) {
					MyApplication.printLog("downloading: current = "+current + "/total ="+total);
					// total and current are cast to int, so they are exact only up to
					// 2,147,483,647 bytes.
					onDownload(group, child, (int) total, (int) current);
				}

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					// The subclass gets the saved path first. getAudioDuration then reads
					// ChatSQL.filePath, so the duration can only be measured when that field names
					// the saved file by then.
					downloadOnSuccess(ChatSQL, group, child, responseInfo.result.toString());
					MyApplication.printLog("onSuccess = " + responseInfo.result.toString());
					if(type.equals("audio")){
						getAudioDuration(ChatSQL, group , child);
					}
					// The rebind this asks for runs on a later layout pass, after the flag is
					// cleared on the next line, so waiting rows can then start their own
					// downloads.
					notifyDataSetChanged();
					onDownload = false;
				}

				@Override
				public void onFailure(HttpException error, String msg) {

					error.printStackTrace();
					MyApplication.printLog("onFailure  1 = "+error.toString());
					MyApplication.printLog("onFailure  2 = "+msg);

					// Deletes the partial file at the latest target, so the next bind finds no
					// file and tries again.
					File file = new File(target);
					if(file.exists()){
						file.delete();
					}

					notifyDataSetChanged();
					onDownload = false;
				}
			});

		}
	}

	/* *************************************
	 * 				AUDIO
	 ***************************************/
	public void audioPlayer(String path) {

		// Plays the file at path from the start, replacing any earlier player. prepare runs
		// synchronously on the calling thread, which for taps is the UI thread. On completion
		// audioPosition returns to -2 and the list rebinds to show play icons. Failures are only
		// printed, and the row keeps its playing marker.
		try {
			// The old player is stopped if needed and released before the reference is dropped, so
			// only one player holds the audio output.
			if (mp != null) {
				if (mp.isPlaying()) {
					mp.stop();
				}
				mp.release();
				mp = null;
			}

			// setDataSource and prepare must come before start; a file that cannot be read throws
			// here and nothing plays.
			mp = new MediaPlayer();
			mp.setDataSource(path);
			mp.prepare();
			mp.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// This mp is the player that finished; the parameter hides the field of the
					// same name.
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

	private void getAudioDuration(ChatSQL ChatSQL, int group , int child){

		try {

			// A separate player measures the duration so that the playing one is not disturbed; it
			// is released once the value is read.
			MediaPlayer durationPlayer = new MediaPlayer();
			durationPlayer.setDataSource(ChatSQL.filePath);
			durationPlayer.prepare();
			int seconds = durationPlayer.getDuration() / 1000;

			// The duration is stored as mm:ss text on the row and saved, so later binds show it
			// without measuring again.
			ChatSQL.audioDuration = getTimeString(durationPlayer.getDuration());
			durationPlayer.release();
			ChatSQL.save();

			// Called only after a successful save; any exception above is printed and the subclass
			// hears nothing.
			onGetAudioTimer(ChatSQL, group , child);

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

	private String getTimeString(long millis) {
		// Formats milliseconds as two-digit minutes and seconds, dropping whole hours: 125000
		// gives 02:05, and 3725000 (1 h 2 min 5 s) also gives 02:05. Minutes are counted after
		// removing hours, seconds after removing minutes.
		StringBuffer buf = new StringBuffer();
		int minutes = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));
		int seconds = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
		buf.append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds));
		return buf.toString();
	}

	/* *************************************
	 * 				BUBBLE TYPE
	 ***************************************/
	private void showBubbleDialog(final ChatSQL ChatSQL , final int groupPosition , final int childPosition) {

		// The which index must match the order of items in the array resources: for text rows 0
		// copy, 1 forward, 2 remove; for other rows 0 forward, 1 remove.
		builder = null;
		builder = new AlertDialog.Builder(context);

		// type is compared without a null check; rows reach this dialog only through a bind whose
		// content type was already switched on.
		if (ChatSQL.type.equals("text")) {

			builder.setItems(R.array.bubble_function_text,new DialogInterface.OnClickListener() {

				@TargetApi(11)
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:// COPY TEXT

						try {
							// Copy places the raw msg on the clipboard, without smiley spans;
							// failures are swallowed.
							clipboard.setText(ChatSQL.msg);
						} catch (Exception e) {}
						break;
					case 1:// FORWARD
						onForward(ChatSQL, groupPosition, childPosition);
						break;
					case 2:// REMOVE
						onRemove(ChatSQL, groupPosition, childPosition);
						break;
					}
				}
			});

		} else {

			builder.setItems(R.array.bubble_function_other,new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:// FORWARD
						onForward(ChatSQL, groupPosition, childPosition);
						break;
					case 1:// REMOVE
						onRemove(ChatSQL, groupPosition, childPosition);
						break;
					}
				}
			});
		}
		builder.create();
		builder.show();
	}

	private void showRetryDialog(final ChatSQL ChatSQL , final int groupPosition , final int childPosition) {

		// Offers retry at index 0 and remove at 1 for a failed send; both pass the row and its
		// position to the subclass.
		builder = null;
		builder = new AlertDialog.Builder(context);
		builder.setItems(R.array.bubble_function_retry,new DialogInterface.OnClickListener() {

			@TargetApi(11)
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:// RETRY
					// Resending is left to the subclass; this class only forwards the row and
					// position.
					onRetry(ChatSQL, groupPosition, childPosition);
					break;
				case 1:// REMOVE
					onRemove(ChatSQL, groupPosition, childPosition);
					break;
				}
			}
		});

		builder.create();
		builder.show();
	}

	/* *************************************
	 * 				TYPE LOAD FEED
	 ***************************************/
	void getFeedById(
            final ChatSQL chatSQL, final String feedId,
            final int group, final int child){
		// Set before the request so binds during it do not ask again; both callbacks clear it.
		onCallAPI = true;
		// The response is read as SocialFeedCovers, which carries a code and the feed info.
		Service.getFeedById(feedId, new DataHandler<SocialFeedCovers>(SocialFeedCovers.class) {
			@Override
			public void onSuccess(SocialFeedCovers data) {
				// Code 0 means the feed came back: it is updated in place if a stored feed has its
				// id, else inserted, and onLoadFeed tells the subclass. Other codes store nothing
				// and call nothing, but still reopen the gate.
				if(data.code == 0){
					PagesFeedSQL pagesFeedSQL = PagesFeedSQL.getDataByFeedId(String.valueOf(data.getFeedInfo.id));
					if(pagesFeedSQL != null) {
						PagesFeedSQL.update(saveData, pagesFeedSQL, data.getFeedInfo);
					} else {
						PagesFeedSQL.insert(saveData, data.getFeedInfo);
					}
					onLoadFeed(chatSQL, feedId , group , child);
				}
				// Cleared after onLoadFeed, so a rebind started inside that callback still sees
				// the gate closed.
				onCallAPI = false;
			}

			@Override
			public void onFailure(Throwable throwable) {
				// A failed request reopens the gate, and the row asks again on a later bind.
				onCallAPI = false;
			}
		});
	}

	/* *************************************
	 * 				ALL TYPE CLICK HERE
	 ***************************************/
	void loadImageMethod(final ImageView image , final View loadingView , String url , int placeholder){
		// Loads url into image with Glide, cropped to fill, showing the placeholder while loading.
		// Every row-image loader in the class goes through here so the scale type and spinner
		// follow the result.
		Glide.with(context)
				.load(url)
				.centerCrop()
				.placeholder(placeholder)
				.crossFade()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.listener(new RequestListener<String, GlideDrawable>() {
					@Override
					public boolean onException(Exception e,
											   String model, com.bumptech.glide.request.target.Target<GlideDrawable> target,
											   boolean isFirstResource) {
						// On failure the placeholder is shown whole with CENTER_INSIDE and the
						// spinner stays visible. Returning false lets Glide apply its own failure
						// handling.
						image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						loadingView.setVisibility(View.VISIBLE);
						return false;
					}

					@Override
					public boolean onResourceReady(GlideDrawable resource,
												   String model, com.bumptech.glide.request.target.Target<GlideDrawable> target,
												   boolean isFromMemoryCache, boolean isFirstResource) {
						// On success the picture crops to fill and the spinner hides. Returning
						// false lets Glide set the drawable itself.
						image.setScaleType(ImageView.ScaleType.CENTER_CROP);
						loadingView.setVisibility(View.GONE);
						return false;
					}
				}).into(image);
	}

	/**
	 * Sets a tap on the row that opens the full image viewer.
	 */
	void onTypeImageWithFileClick(View v , final ChatDetailInfo detailInfo) {
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context,ActivityShowImage.class);
				// The viewer gets the file path as a file URI, the message and the room id.
				intent.putExtra("filePath", "file://" + detailInfo.getChatDB().filePath);
				intent.putExtra("msg", detailInfo.getChatDB().msg);
				intent.putExtra("roomId", detailInfo.getChatDB().roomId);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Sets the play and stop tap for an audio row whose file is on disk.
	 */
	void onTypeAudioClick(View v , final ChatDetailInfo detailInfo , final int groupPosition , final int childPosition) {
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The rebind requested here runs later, after the state below has changed, so the
				// icons reflect the new playing row.
				notifyDataSetChanged();

				// Tapping a row other than the playing one records its position and starts its
				// file; the previous player is released inside audioPlayer.
				if (audioPosition != childPosition || audioGroup != groupPosition) {

					audioPosition = childPosition;
					audioGroup = groupPosition;
					audio = new File(detailInfo.getChatDB().filePath);
					audioPlayer(audio.toString());

				} else {

					// Tapping the playing row clears its marker. A playing player is stopped; one
					// that is not playing starts the file again, with the marker left at -2.
					audioPosition = -2;	
					if (mp != null ) {
						if(mp.isPlaying()) {
							mp.stop();
						} else {

							// This restart leaves audioPosition at -2, so no row shows the
							// countdown while it plays.
							audio = new File(detailInfo.getChatDB().filePath);
							audioPlayer(audio.toString());
						}
					}
				}
			}
		});
	}

	/**
	 * Sets a tap that opens the video in the same viewer used for images.
	 */
	void onTypeVideoClick(View v , final ChatDetailInfo detailInfo) {
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context,ActivityShowImage.class);
				intent.putExtra("filePath", "file://" + detailInfo.getChatDB().filePath);
				intent.putExtra("msg", detailInfo.getChatDB().msg);
				intent.putExtra("roomId", detailInfo.getChatDB().roomId);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Sets a tap that opens directions to the shared location.
	 */
	void onTypeMapClick(View v , final ChatDetailInfo detailInfo , final String[] latlng) {
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The URL asks for directions to the message's coordinates.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
						Uri.parse("http://maps.google.com/maps?f=d&daddr=" + latlng[0] + "," + latlng[1]));
				// The explicit component sends the intent only to the maps app's activity rather
				// than offering a chooser.
				intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
				context.startActivity(intent);

			}
		});

	}

	/**
	 * Sets a tap that opens the multi-image viewer for a page broadcast.
	 */
	void onTypeBroadcastMultipleImageClick(View v , final ChatDetailInfo detailInfo) {

		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context,ViewChatMultipleImageActivity.class);
                intent.putExtra("images", detailInfo.getChatDB().images);
				intent.putExtra("msg", detailInfo.getChatDB().msg);
				intent.putExtra("feedId", detailInfo.getChatDB().feedId);
				intent.putExtra("chatId", detailInfo.getChatDB().chatId);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Sets a tap that opens the multi-image viewer for a forwarded feed post.
	 */
	void onTypeForwardBroadcastMultipleImageClick(View v , final ChatDetailInfo detailInfo) {
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context,ViewChatMultipleImageActivity.class);
				// The forward variant passes the feed's medias under the medias extra instead of
				// the chat images.
				intent.putExtra("medias", detailInfo.getPagesFeedDB().medias);
				intent.putExtra("msg", detailInfo.getChatDB().msg);
				intent.putExtra("feedId", detailInfo.getChatDB().feedId);
				intent.putExtra("chatId", detailInfo.getChatDB().chatId);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Sets a tap that opens the page behind a forwarded post, using the stored page.
	 */
	void onTypeForwardBroadcastPageClick(View v , final ChatDetailInfo detailInfo) {
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// Set only where getPagesDB is non-null. The page's owner decides between the
				// own-page screens and the timeline screens, and GOLDENBELL between the GB and
				// regular ones.
				if(detailInfo.getPagesDB().userId.equals(SaveData.getStringData("PREF_USER_ID"))){
					// My Page
					if(detailInfo.getPagesDB().pageType != null && detailInfo.getPagesDB().pageType.equals("GOLDENBELL")){
						intent = new Intent(context, MyGBPageDetailActivity.class);
					} else {
						intent = new Intent(context, MyAdminPageActivity.class);
					}
				} else {
					// Other Person
					if(detailInfo.getPagesDB().pageType != null && detailInfo.getPagesDB().pageType.equals("GOLDENBELL")){
						intent = new Intent(context, GBUserTimelineActivity.class);
					} else {
						intent = new Intent(context, UserTimelineActivity.class);
					}
				}
				// The id and name are passed as strings through String.valueOf, so a null name
				// arrives as the text null.
				intent.putExtra("pagesId", String.valueOf(detailInfo.getPagesDB().pagesId));
				intent.putExtra("pagesName", String.valueOf(detailInfo.getPagesDB().accountName));
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Sets a tap that opens a page described by the page JSON kept with a feed.
	 */
	void onTypeForwardBroadcastPageWithJsonClick(final View v , final JSONObject json) {
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				try {
					// The page JSON's users field is itself a JSON string naming the page owner. A
					// match with the current user opens the admin screen, otherwise the timeline,
					// with no GOLDENBELL choice. A missing field is printed and nothing opens.
					JSONObject user = new JSONObject(json.getString("users"));
					if(user.getString("id").equals(SaveData.getStringData("PREF_USER_ID"))){
						intent = new Intent(context, MyAdminPageActivity.class);
					} else {
						intent = new Intent(context, UserTimelineActivity.class);
					}
					intent.putExtra("pagesId", json.getString("id"));
					intent.putExtra("pagesName", json.getString("accountName"));
					context.startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sets a tap that forwards the chat row through onForward.
	 */
	void onTypeForwardChat(View v , final ChatDetailInfo detailInfo , final int groupPosition , final int childPosition){
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onForward(detailInfo.getChatDB(), groupPosition, childPosition);
			}
		});

	}

	/**
	 * Sets a tap that opens the event screen.
	 */
	void onTypeEventClick(View v, final ChatDetailInfo detailInfo) {
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EventDetailActivity.class);
				// The event name is the feed message, and the feed id identifies the event.
				intent.putExtra("eventName", detailInfo.getPagesFeedDB().message);
				intent.putExtra("feedId", detailInfo.getPagesFeedDB().feedId);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Sets a tap that opens the video stream screen.
	 */
	void onTypeBroadcastVideoClick(View v , final String  videoUrl) {
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any failure to start the screen is swallowed.
				try {
					Intent intent = new Intent(context, VideoSteamingActivity.class);
					intent.putExtra("videoUrl", videoUrl);
					context.startActivity(intent);
				} catch (Exception e){}
			}
		});
	}

	/* *************************************
	 * 				ABSTRACT
	 ***************************************/
	public abstract void onGetAudioTimer(final ChatSQL ChatSQL, int groupPosition, int childPosition);
	/**
	 * Called when a download finishes, with the saved file's path, before getAudioDuration and the
	 * rebind.
	 */
	public abstract void downloadOnSuccess(final ChatSQL ChatSQL, int groupPosition, int childPosition, String path);
	/**
	 * Called from the retry dialog of a failed owner message.
	 */
	public abstract void onRetry(final ChatSQL ChatSQL, final int groupPosition, final int childPosition);
	/**
	 * Progress of the running download in bytes, both cast to int.
	 */
	public abstract void onDownload(final int groupPosition, final int childPosition, int totalSize, int bytesRead);
	/**
	 * Selection button tap, with the row's chatId and its position.
	 */
	public abstract void onChecked(final String compareId , final int groupPosition , final int checkedPosition);
	/**
	 * Called from the bubble dialog or from a forward row's share button.
	 */
	public abstract void onForward(ChatSQL ChatSQL, final int groupPosition, final int childPosition);
	/**
	 * Called from the bubble dialog or the retry dialog.
	 */
	public abstract void onRemove(ChatSQL ChatSQL, final int groupPosition, final int childPosition);
	/**
	 * Avatar tap on a row that stands for a user rather than a page.
	 */
	public abstract void onProfile(final ChatSQL ChatSQL, final int groupPosition, final int childPosition);
	/**
	 * Called after getFeedById stored a feed, so the row can bind its content.
	 */
	public abstract void onLoadFeed(ChatSQL ChatSQL, String feedId, final int groupPosition, final int childPosition);
	/**
	 * Called for a video on disk with no frame file; onDownload is true at that point and this
	 * class does not clear it afterward.
	 */
	public abstract void onVideoFrame(final ChatSQL ChatSQL, final int groupPosition, final int childPosition);
	/**
	 * Called on every bind of the playing audio row with the shared player and that row's time
	 * label.
	 */
	public abstract void audioTimerCountDown(final ChatSQL ChatSQL, MediaPlayer mp, TextView textView);

	/**
	 * Widget cache kept in each row view's tag. Each layout fills only the fields it found and the
	 * rest stay null, so binding a field the layout lacks throws and ends in getChildView's catch.
	 */
	private static class ViewHolder {

		/**
		 * Filled only in buddy layouts; owner layouts leave it null.
		 */
		TextView userName;
		CircleImageView avatar;
		ImageView statusImg;
		ImageView audioImg;
		TextView date;
		TextView text;
		RadioButton radioBtn;
		/**
		 * Receives the long-press listener and, for media rows, the tap listener.
		 */
		BoundedRelativeLayout contentLayout;

		// IMAGE , STICKER , EMOJI
		ImageView image;
		/**
		 * One spinner per row, shared by every picture loading in it.
		 */
		ProgressBar progressWheel;
		// BROADCAST MULTIPLE IMAGE
		ImageView image2;
		ImageView image3;
		/**
		 * Shows the length of the images or medias array, and opens the multi-image viewer on tap.
		 */
		TextView mTotalImages;

		// AUDIO
		LinearLayout audioLayout;
		/**
		 * Shows the stored duration, or the subclass's countdown for the playing row.
		 */
		TextView audioTime;

		// VIDEO
		ImageView playBtn;

		// EVENT
		LinearLayout mEventLayout;
		ImageView mEventImage;
		RelativeLayout mEventPlaceHolder;
		TextView mEventTitle;
		TextView mEventAddress;
		TextView mEventDate;
		TextView mEventPlaceHolderDate;
		TextView mEventPlaceHolderMonth;
		/**
		 * Share button of forward rows; its tap forwards the chat row.
		 */
		ImageView mFeedShare;
		TextView mViewEventBtn;

		// ADMIN SYSTEM MSG
		TextView systemMsg;

		// FORWARD BROADCAST PAGE PICTURE
		RelativeLayout mFeedLayout;
		/**
		 * Page avatar in the header of forward and event rows.
		 */
		RoundedImageView mFeedAvatar;
		TextView mFeedName;
		TextView mFeedDate;
		TextView mFeedMsg;
		TextView mFeedTotalLike;
		TextView mFeedTotalComment;

		// LOADING LAYOUT
		RelativeLayout mLoadingLayout;
		/**
		 * Duration label of video rows, filled from the first media's videoDuration.
		 */
		TextView mDuration;
	}

}
