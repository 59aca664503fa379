package com.oblalor.speedgcn.view.chat.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.widget.BaseExpandableListAdapter;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.chat.ChatDetailInfo;
import com.oblalor.speedgcn.model.chat.ChatHeaderInfo;
import com.oblalor.speedgcn.model.emo.EmoticonEngine;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter over groups of ChatHeaderInfo, each holding ChatDetailInfo rows, that sorts every row
 * into one of 35 view types by sender and content. The caller's list is kept as given, not copied.
 */
abstract public class ChatAdapter extends BaseExpandableListAdapter {

    /**
     * For types 0 to 27, each buddy constant is the owner constant plus 14 (owner text 0 pairs
     * with buddy text 14). Event, speedcast and forward video types from 29 up alternate owner and
     * buddy instead.
     */
    static final int TYPE_0_OWNER_TEXT = 0;
    static final int TYPE_1_OWNER_IMG = 1;
    static final int TYPE_2_OWNER_AUDIO = 2;
    static final int TYPE_3_OWNER_VIDEO = 3;
    static final int TYPE_4_OWNER_STICKER = 4;
    static final int TYPE_5_OWNER_LOCATION = 5;
    static final int TYPE_6_OWNER_AUTO_REPLY = 6;
    static final int TYPE_7_OWNER_PAGE_1Image = 7;
    static final int TYPE_8_OWNER_PAGE_2Image = 8;
    static final int TYPE_9_OWNER_PAGE_3Image = 9;
    static final int TYPE_10_OWNER_FORWARD_PAGE_0Image = 10;
    static final int TYPE_11_OWNER_FORWARD_PAGE_1Image = 11;
    static final int TYPE_12_OWNER_FORWARD_PAGE_2Image = 12;
    static final int TYPE_13_OWNER_FORWARD_PAGE_3Image = 13;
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
    static final int TYPE_28_OTHER = 28;
    static final int TYPE_29_OWNER_EVENT = 29;
    static final int TYPE_30_BUDDY_EVENT = 30;
    static final int TYPE_31_OWNER_SPEEDCAST_VIDEO = 31;
    static final int TYPE_32_BUDDY_SPEEDCAST_VIDEO = 32;
    static final int TYPE_33_OWNER_FORWARD_PAGE_VIDEO = 33;
    static final int TYPE_34_BUDDY_FORWARD_PAGE_VIDEO = 34;

    public boolean onDownload;
    String target;
    SaveData saveData;
    MyApplication getData;
    EmoticonEngine emoEngine;
    int type;
    JSONArray jsonArray;
    JSONObject jsonObject;
    ClipboardManager clipboard;


    private LayoutInflater mInflater;
    private ArrayList<ChatHeaderInfo> deptList;
    /**
     * Section index labels: '#' followed by A to Z, 27 entries in all.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    boolean checkRun = false;
    /**
     * Parses timestamps such as 2000-01-31T13:05:00. No time zone appears in the pattern, so the
     * default zone applies.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    MediaPlayer mp;                             // Play Audio
    int audioPosition;                          // Position of currently playing audio
    /**
     * 12-hour time with an AM/PM marker, for example 01:05 PM. The constructor rebuilds it with
     * the app locale.
     */
    SimpleDateFormat childFormat = new SimpleDateFormat("hh:mm aa");
    SimpleDateFormat groupFormat = new SimpleDateFormat("MM dd,yyyy");
    Date d = new Date();

    File audio, file, videoFrame;
    AlertDialog.Builder builder;
    ClipData clip;
    boolean onCallAPI;

    private Activity context;

    /**
     * Must stay one more than the highest TYPE_ constant (34), since the list only accepts child
     * types in 0 to count-1. A new type needs this raised too.
     */
    @Override
    public int getChildTypeCount() {
        // Number of child view types
        return 35;
    }

    /**
     * Any exception in the lookup falls back to TYPE_28_OTHER. That covers a non-ChatDetailInfo
     * child from getChild, a null type, feedType, forwardFeedType or roomType (a string switch or
     * equals on null throws), and a missing chatDB.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // View type of the child row at childPosition
        ChatDetailInfo detailInfo;
        int temp = 3;
        try {
            detailInfo = (ChatDetailInfo) getChild(groupPosition, childPosition);

            if (detailInfo.isOwner()) {                                             // is owner in Room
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
                        // Precedence is event, then speedcast feedType "3", then page or forward.
                        // A speedcast feed therefore never gets a page layout.
                        if (detailInfo.isEvent()) {                                     // type broadcast and event
                            return TYPE_29_OWNER_EVENT;
                        }
                        else {
                            switch (detailInfo.chatDB.feedType) {                       // CHECK FEED TYPE
                                case "3":                                               // owner speedcast video
                                    return TYPE_31_OWNER_SPEEDCAST_VIDEO;
                                default:
                                    // roomType is tested first, so a null roomType throws before
                                    // the feedId checks. A page room, or a feed with a null or
                                    // blank feedId, uses the plain page layouts whatever
                                    // forwardFeedType says.
                                    if (detailInfo.chatDB.roomType.equals("page") || detailInfo.chatDB.feedId == null || detailInfo.chatDB.feedId.trim().length() == 0) {    // CHECK FEED FROM WHICH ROOM TYPE
                                        // normal page type
                                        switch (detailInfo.chatDB.totalBroadcastImages) {
                                            // A broadcast with no images is drawn as a plain text
                                            // row. Any count other than 0, 1 or 2 takes the
                                            // three-image layout, so 5 images gives TYPE_9.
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
                                        // sec stays -1 for any forwardFeedType other than the
                                        // three listed, and -1 ends in the forward video type.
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
                                                // A forwarded image feed with 0 images shares the
                                                // forward text layout (TYPE_10). Counts other than
                                                // 0, 1 or 2 use the three-image layout.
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
                                            // Every unlisted forward kind lands here, so an
                                            // unknown value still gets the forward video row
                                            // rather than TYPE_28_OTHER.
                                            default:
                                                return TYPE_33_OWNER_FORWARD_PAGE_VIDEO;
                                        }
                                    }
                            }
                        }
                    default:
                        return TYPE_28_OTHER;
                }
            }
            else {                                                                          // is Buddy in Room
                // The initial 3 in temp is always overwritten here. Unknown types become -1 and
                // end up as TYPE_28_OTHER.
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
                    case 7:
                        // type broadcast
                        if (detailInfo.isEvent())   // is event
                            return TYPE_30_BUDDY_EVENT;
                        else {                                                          // CHECK FEED TYPE

                            switch (detailInfo.chatDB.feedType) {
                                case "3":                                               // buddy speedcast video
                                    return TYPE_32_BUDDY_SPEEDCAST_VIDEO;
                                default:

                                    // Same page test as the owner branch. Results are the owner
                                    // results plus 14 (no images gives TYPE_14, 3 or more gives
                                    // TYPE_23).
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
                    default:
                        return TYPE_28_OTHER;
                }
            }

        } catch (Exception ex) {
            // Keeps the returned type inside 0 to 34 even when the row data is malformed.
            return TYPE_28_OTHER;
        }
    }

    /**
     * The activity provides the inflater, the application object, the emoticon engine and the
     * clipboard service. It must therefore be a live Activity whose application context is a
     * MyApplication, or the cast fails.
     */
    public ChatAdapter(Activity context,
                         ArrayList<ChatHeaderInfo> deptList) {
        this.context = context;
        this.deptList = deptList;

        onCallAPI = false;
        audioPosition = -2;
        mInflater = context.getLayoutInflater();

        getData = (MyApplication) context.getApplicationContext();
        saveData = new SaveData(context);
        // These replace the field formatters with ones built for the locale stored under
        // PREF_LANGUAGE, so times and dates follow the chosen app language.
        childFormat = new SimpleDateFormat("hh:mm aa", getData.getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE")));    // display time
        groupFormat = new SimpleDateFormat("MM dd,yyyy",getData.getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE")));    // display Date

        if (emoEngine == null) {
            emoEngine = new EmoticonEngine(context);
            emoEngine.emoInit();
        }
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

    }

    /**
     * Only a bad child index is caught. It returns Integer 0 rather than a row, so callers must
     * not assume a ChatDetailInfo. A bad group index still throws from deptList.get.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ArrayList<ChatDetailInfo> productList = deptList.get(groupPosition).getChatDetailList();
        try {
            return productList.get(childPosition);
        }catch (Exception ex){
            // getChildType relies on this: the cast fails and the row becomes TYPE_28_OTHER.
            return 0;
        }
    }

    /**
     * The id is only the position inside its group, so rows at the same position in different
     * groups share an id.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
}
