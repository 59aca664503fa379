package com.oblalor.speedgcn.view.chat.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.CircleImageView;
import com.oblalor.speedgcn.custom.ui.MaterialRippleLayout;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.HistorySQL;
import com.oblalor.speedgcn.model.emo.EmoticonEngine;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * 歷史紀錄adapter
 */
public abstract class HistoryAdapter extends ArrayAdapter<HistorySQL> {

    /**
     * Shared parser for the stored timestamps, which must look like yyyy-MM-dd'T'HH:mm:ss with no
     * zone. getView sets its zone to PST before every parse.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    SimpleDateFormat displayFormat = new SimpleDateFormat("MMM dd,yyyy");
    Date postDate = new Date();
    MyApplication getData;
    SaveData saveData;
    EmoticonEngine emoEngine;
    ProgressDialog progressDialog;

    Context context;
    private LayoutInflater mInflater;
    PrettyTime prettyTime;


    /**
     * The context must be an Activity, because the inflater comes from an Activity cast. Its
     * application context must be MyApplication.
     */
    public HistoryAdapter(Context context, List<HistorySQL> uris) {
        super(context, 0, uris);
        this.context = context;
        mInflater = ((Activity) context).getLayoutInflater();
        getData = (MyApplication) getContext().getApplicationContext();
        saveData = new SaveData(context);

        // Rebuilt with the locale of the in-app language preference, so month names follow that
        // setting rather than the device default.
        displayFormat = new SimpleDateFormat("MMM dd,yyyy", getData.getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE")));

        prettyTime = new PrettyTime();

        // emoEngine is always null inside the constructor, so every adapter builds and initialises
        // its own emoticon engine.
        if (emoEngine == null) {
            emoEngine = new EmoticonEngine(context);
            emoEngine.emoInit();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_history, null);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.msg = (TextView) convertView.findViewById(R.id.msg);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.unReadCount = (TextView) convertView.findViewById(R.id.unread_count);
            holder.mRippleLayout = (MaterialRippleLayout) convertView.findViewById(R.id.ripple_layout);
            holder.mIconSilent = (ImageView) convertView.findViewById(R.id.icon_silent);

            convertView.setTag(holder);

            // Runs once per inflated row. The avatar is a square a sixth of the screen width, e.g.
            // 1080 px gives 180 px.
            LoadResImage.resizeImageView(holder.avatar, getData.getScreenW() / 6, getData.getScreenW() / 6);
        }

        final HistorySQL uri = getItem(position);
        // The avatar source depends on roomType. A null or unknown roomType falls through to the
        // broadcast placeholder.
        if (uri.roomType != null && (uri.roomType.equals("group") || uri.roomType.equals("publicGroup"))) {
            if (uri.roomImgId == null || uri.roomImgId.trim().length() == 0) {
                holder.avatar.setImageResource(R.mipmap.placeholder_group);
            } else {
                Glide.with(context).load(Service.getChatAbsoluteUrl("/api/file/download/" + uri.roomImgId + "?api_key=special-key"))
                        .centerCrop()
                        .placeholder(R.mipmap.placeholder_group)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new GlideRoundTransform(context, 10))
                        .into(holder.avatar);
            }
        } else if (uri.roomType != null && uri.roomType.equals("personal")) {
            if (uri.buddyId == null || uri.buddyId.trim().length() == 0) {
                holder.avatar.setImageResource(R.mipmap.placeholder_user);
            } else {
                // The timestamp signature gives each bind a new cache key, so earlier cached
                // copies never match and the icon is fetched again.
                Glide.with(context).load(Service.getUserIconAbsoluteUrl(uri.buddyId) + "/" + getData.getAvatarSize())
                        .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                        .placeholder(R.mipmap.placeholder_user)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new GlideRoundTransform(context, 10))
                        .into(holder.avatar);
            }
        } else if (uri.roomType != null && uri.roomType.equals("page")) {
            // In a page room whose last sender (cID) is someone other than the signed-in user,
            // that sender's icon is shown. Otherwise the room image is shown.
            if (uri.cID != null && uri.cID.trim().length() != 0 && !uri.cID.equals(saveData.getStringData("PREF_USER_ID"))) {
                if (uri.buddyId == null || uri.buddyId.trim().length() == 0) {
                    holder.avatar.setImageResource(R.mipmap.placeholder_user);
                } else {
                    Glide.with(context).load(Service.getUserIconAbsoluteUrl(uri.cID) + "/" + getData.getAvatarSize())
                            .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                            .placeholder(R.mipmap.placeholder_user)
                            .centerCrop()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transform(new GlideRoundTransform(context, 10))
                            .into(holder.avatar);
                }
            } else {
                if (uri.roomImgId == null || uri.roomImgId.trim().length() == 0) {
                    holder.avatar.setImageResource(R.mipmap.placeholder_broadcast);
                } else {
                    Glide.with(context).load(Service.getImageUrl(uri.roomImgId) + "/" + getData.getAvatarSize())
                            .centerCrop()
                            .placeholder(R.mipmap.placeholder_broadcast)
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transform(new GlideRoundTransform(context, 10))
                            .into(holder.avatar);
                }
            }
        } else {
            holder.avatar.setImageResource(R.mipmap.placeholder_broadcast);
        }

        // roomId must not be null. The notification room always gets the fixed title instead of a
        // room or buddy name.
        if (uri.roomId.equals("notification_room")) {
            holder.name.setText(R.string.notification_msg);
        } else {
            // A page room with a message from another user is titled with that user's name.
            // Otherwise roomName is used, and buddyName when roomName is blank.
            if (uri.cID != null && uri.cID.trim().length() != 0 &&
                    !uri.cID.equals(saveData.getStringData("PREF_USER_ID")) && uri.roomType.equals("page")) {
                holder.name.setText(uri.buddyName);
            } else {
                if (uri.roomName != null && uri.roomName.trim().length() != 0) {
                    holder.name.setText(uri.roomName);
                } else {
                    holder.name.setText(uri.buddyName);
                }
            }
        }

        if (uri.type != null)
            switch (uri.type) {
                case "text":
                case "auto_reply":
                    holder.msg.setText(emoEngine.addSmileySpans(context, uri.msg));
                    // Linkify scans the text already in the view, so it has to run after setText.
                    Linkify.addLinks(holder.msg, Linkify.ALL);
                    break;
                case "img":
                    holder.msg.setText(R.string.type_img);
                    break;
                case "audio":
                    holder.msg.setText(R.string.type_audio);
                    break;
                case "video":
                    holder.msg.setText(R.string.type_video);
                    break;
                case "sticker":
                    holder.msg.setText(R.string.type_sticker);
                    break;
                case "system":
                    if (uri.type != null && uri.type.equals("system")) {
                        try {
                            //拆解資料 type;>name;val
                            String[] param = uri.msg.split(";");
                            switch (param[0]) {
                                case "invite":
                                    holder.msg.setText(context.getString(R.string.invite_to_room_msg, param[1], param[2]));
                                    break;
                                case "create":
                                    holder.msg.setText(context.getString(R.string.create_room_msg, param[1]));
                                    break;
                                case "joined":
                                    holder.msg.setText(context.getString(R.string.joined_room_msg, param[1]));
                                    break;
                                case "leave":
                                    holder.msg.setText(context.getString(R.string.user_leave_group_msg, param[1]));
                                    break;
                                case "update":
                                    holder.msg.setText(context.getString(R.string.edit_room_msg, param[1]));
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "broadcast":
                    holder.msg.setText(R.string.type_broadcast);
                    break;
                default:
                    holder.msg.setText("");
                    break;
            }

        // 設置置頂聊天室底色
        if (uri.isSetOnTop != 0) {
            // Pinned rooms (isSetOnTop non-zero) get their own background. All others get the
            // plain one.
            holder.mRippleLayout.setRippleBackground(Color.parseColor("#fffcf4"));
        } else {
            holder.mRippleLayout.setRippleBackground(Color.parseColor("#ffffff"));
        }

        // 設置未讀碼
        if (uri.unReadCount != 0) {
            holder.unReadCount.setText(String.valueOf(uri.unReadCount));
            holder.unReadCount.setVisibility(View.VISIBLE);
        } else {
            holder.unReadCount.setVisibility(View.GONE);
        }

        // 聊天室是否有開啟靜音模式
        if (uri.isNotificationOff != 0) {
            holder.mIconSilent.setVisibility(View.VISIBLE);
        } else {
            holder.mIconSilent.setVisibility(View.GONE);
        }

		/*
         * set ui
		 */
        try {
            // Stored times are read as Pacific time. A parse failure clears the date text.
            sdf.setTimeZone(TimeZone.getTimeZone("PST"));
            postDate = sdf.parse(uri.date);

            // Today shows relative text and yesterday shows the localized word. Anything older
            // shows as "MMM dd,yyyy".
            if (getPostDate(postDate) != null) {
                holder.date.setText(getPostDate(postDate));
            } else {
                holder.date.setText(displayFormat.format(postDate));
            }

        } catch (ParseException e) {
            e.printStackTrace();
            holder.date.setText(null);
        } catch (Exception e) {
            e.printStackTrace();
            holder.date.setText(null);
        }

        // The listener is replaced on every bind, so it always refers to this row's current
        // position and entry. The notification room cannot be removed.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!uri.roomId.equals("notification_room"))
                    removeHistory(position, uri);
                return true;
            }
        });

        return convertView;
    }

    /**
     * Returns relative text for posts after today's midnight (PST), "yesterday" for posts between
     * yesterday's and today's midnight, and null otherwise.
     */
    String getPostDate(Date date) {
        String resultDate = null;
        Calendar postDate = Calendar.getInstance();
        postDate.setTimeZone(TimeZone.getTimeZone("PST"));

        Calendar currentDay = Calendar.getInstance();
        currentDay.setTimeZone(TimeZone.getTimeZone("PST"));
        currentDay.set(Calendar.YEAR, postDate.get(Calendar.YEAR));
        currentDay.set(Calendar.MONTH, postDate.get(Calendar.MONTH));
        currentDay.set(Calendar.DAY_OF_MONTH, postDate.get(Calendar.DAY_OF_MONTH));
        currentDay.set(Calendar.HOUR_OF_DAY, 0);
        currentDay.set(Calendar.MINUTE, 0);
        currentDay.set(Calendar.SECOND, 0);

        Calendar yesterDay = Calendar.getInstance();
        yesterDay.setTimeZone(TimeZone.getTimeZone("PST"));
        yesterDay.set(Calendar.YEAR, postDate.get(Calendar.YEAR));
        yesterDay.set(Calendar.MONTH, postDate.get(Calendar.MONTH));
        // On the first of the month this sets day 0, which the lenient Calendar rolls back to the
        // last day of the previous month.
        yesterDay.set(Calendar.DAY_OF_MONTH, postDate.get(Calendar.DAY_OF_MONTH) - 1);
        yesterDay.set(Calendar.HOUR_OF_DAY, 0);
        yesterDay.set(Calendar.MINUTE, 0);
        yesterDay.set(Calendar.SECOND, 0);

        // This must stay after both boundaries are built. Until here postDate holds the current
        // time, which the boundaries are taken from.
        postDate.setTime(date);

        if (postDate.after(currentDay)) {
            // The locale is set on every call so relative text follows the current language
            // preference.
            prettyTime.setLocale(getData.getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE")));
            resultDate = prettyTime.format(date);
        } else if (postDate.before(currentDay) && postDate.after(yesterDay)) {
            resultDate = getContext().getString(R.string.yesterday);
        }

        return resultDate;
    }

    private static class ViewHolder {
        CircleImageView avatar;
        TextView name;
        TextView msg;
        TextView date;
        TextView unReadCount;
        MaterialRippleLayout mRippleLayout;
        ImageView mIconSilent;
    }

    /**
     * Called on long press with the row's position and entry.
     */
    public abstract void removeHistory(int location, HistorySQL history);

    public abstract void onSelect(HistorySQL uri);

}
