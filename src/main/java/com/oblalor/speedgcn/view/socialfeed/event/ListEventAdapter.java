/*
 * Renders each social-feed event as a list row and passes the user's taps back to a subclass.
 * getView builds or reuses a row through a cached ViewHolder and loads the first media image with
 * Glide at screen width. It formats the server's date and time strings with the locale from the
 * stored language preference and shows the RSVP decision as underlined text. Tapping that text
 * opens a popup whose choice goes to the abstract onEventStatusChange, and tapping elsewhere on
 * the row calls onViewClick.
 */
package com.oblalor.speedgcn.view.socialfeed.event;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JSocialFeed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class ListEventAdapter extends ArrayAdapter<JSocialFeed> {


    PopupMenu popup;

    Context context;

    MyApplication getData;

    SaveData saveData;

    /**
     * The constructor replaces this default-locale instance with one built for the
     * language-preference locale, and it does the same for the time, day and month formats.
     */
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("EEE dd/MMM");

    SimpleDateFormat displayTimeFormat = new SimpleDateFormat("h:mm a");

    /**
     * This one is never replaced and keeps the default locale, which works because it only parses
     * numeric fields.
     */
    SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    // Server times carry no AM/PM marker, so they are read as 24-hour values
    SimpleDateFormat serverTimeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Day of month and short month name for the placeholder badge over the image area.
     */
    SimpleDateFormat dateSdf = new SimpleDateFormat("dd");

    SimpleDateFormat monthSdf = new SimpleDateFormat("MMM");

    /**
     * Passes 0 as the layout resource because getView inflates its own row layout. The context
     * must be an Activity, and its application context must be a MyApplication, or the casts below
     * throw ClassCastException.
     */
    public ListEventAdapter(Context mContext, List<JSocialFeed> uris) {
        super(mContext, 0, uris);
        context = mContext;
        saveData = new SaveData(mContext);
        mInflater = ((Activity) context).getLayoutInflater();
        getData = (MyApplication) mContext.getApplicationContext();
        displayDateFormat = new SimpleDateFormat("EEE dd/MMM", getData.getCurrentLocale(saveData.getStringData("PREF_LANGUAGE")));
        displayTimeFormat = new SimpleDateFormat("h:mm a", getData.getCurrentLocale(saveData.getStringData("PREF_LANGUAGE")));
        dateSdf = new SimpleDateFormat("dd", getData.getCurrentLocale(saveData.getStringData("PREF_LANGUAGE")));
        monthSdf = new SimpleDateFormat("MMM", getData.getCurrentLocale(saveData.getStringData("PREF_LANGUAGE")));
    }


    private LayoutInflater mInflater;


    /**
     * Caches the child views of one row so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {

        TextView mAddress;
        TextView mEventPlaceHolderDate;
        TextView mEventPlaceHolderMonth;
        TextView mDate;
        TextView mEventTitle;
        TextView mEventStatus;
        ImageView mEventImage;
        RelativeLayout mPlaceHolderLayout;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A fresh row is built when nothing is recycled or the recycled view carries no holder
        // tag.
        if (convertView == null || convertView.getTag() == null) {

            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.item_list_event, null);

            holder.mPlaceHolderLayout = (RelativeLayout) convertView.findViewById(R.id.placeholder_layout);
            holder.mEventImage = (ImageView) convertView.findViewById(R.id.event_image);
            holder.mEventTitle = (TextView) convertView.findViewById(R.id.event_title_bold);
            holder.mDate = (TextView) convertView.findViewById(R.id.date);
            holder.mAddress = (TextView) convertView.findViewById(R.id.address);

            holder.mEventStatus = (TextView) convertView.findViewById(R.id.event_status);
            holder.mEventPlaceHolderDate = (TextView) convertView.findViewById(R.id.event_placeholder_date);
            holder.mEventPlaceHolderMonth = (TextView) convertView.findViewById(R.id.event_placeholder_month);

            // Placeholder and image get the full screen width and a height of two fifths of it,
            // using integer division. For a width of 1080: 1080/5 = 216, then 216*2 = 432. Sizing
            // happens once per newly built row, and reused rows keep it.
            LoadResImage.resizeView(holder.mPlaceHolderLayout, getData.getScreenW(), (getData.getScreenW() / 5) * 2);
            LoadResImage.resizeImageView(holder.mEventImage, getData.getScreenW(), (getData.getScreenW() / 5) * 2);


            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final JSocialFeed socialFeed = getItem(position);

        // Only the first media entry is shown. Its URL is the Service.getImageUrl result plus "/"
        // and the screen width, for example ".../1080". The else branch hides the image view so a
        // recycled row does not show an earlier item's picture.
        if (socialFeed.medias != null && socialFeed.medias.size() != 0) {

            Glide.with(context)
                    .load(Service.getImageUrl(socialFeed.medias.get(0).mediaUrl) + "/" + getData.getScreenW())
                    .centerCrop()
                    .placeholder(android.R.color.transparent)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.mEventImage);
            holder.mEventImage.setVisibility(View.VISIBLE);
        } else {
            holder.mEventImage.setVisibility(View.GONE);
        }

        //For event title
        holder.mEventTitle.setText(socialFeed.message);

        //For date
        try {
            // Date and time are parsed separately, so mTime only carries a time of day, e.g.
            // "18:30:00" is displayed as "6:30 PM". The row text joins the two with a comma and no
            // space.
            Date mDate = serverDateFormat.parse(socialFeed.event.date);
            Date mTime = serverTimeFormat.parse(socialFeed.event.time);
            holder.mDate.setText(displayDateFormat.format(mDate)
                    + "," + displayTimeFormat.format(mTime));

            holder.mEventPlaceHolderDate.setText(dateSdf.format(mDate).toString());
            holder.mEventPlaceHolderMonth.setText(monthSdf.format(mDate).toString());

        } catch (Exception e) {
            // Any failure, such as a null event, a null string or a bad pattern, blanks all three
            // date fields so a recycled row never keeps old values.
            e.printStackTrace();
            holder.mDate.setText(null);
            holder.mEventPlaceHolderDate.setText(null);
            holder.mEventPlaceHolderMonth.setText(null);
        }


        //For event address
        try {
            // The catch also covers a null location, leaving the address empty.
            holder.mAddress.setText(socialFeed.location.address);
        } catch (Exception e) {
            holder.mAddress.setText(null);
        }

        //For event status
        switch (socialFeed.event.decision) {
            case "AGREED":
                SpannableString goingTitleContent = new SpannableString(context.getString(R.string.event_status_going));
                goingTitleContent.setSpan(new UnderlineSpan(), 0, goingTitleContent.length(), 0);
                holder.mEventStatus.setText(goingTitleContent);
                break;
            case "CONSIDERING":
                SpannableString maybeTitleContent = new SpannableString(context.getString(R.string.event_status_maybe));
                maybeTitleContent.setSpan(new UnderlineSpan(), 0, maybeTitleContent.length(), 0);
                holder.mEventStatus.setText(maybeTitleContent);
                break;
            case "REJECTED":
                SpannableString notGoingTitleContent = new SpannableString(context.getString(R.string.event_status_not_going));
                notGoingTitleContent.setSpan(new UnderlineSpan(), 0, notGoingTitleContent.length(), 0);
                holder.mEventStatus.setText(notGoingTitleContent);
                break;
            default:
                SpannableString selectTitleContent = new SpannableString(context.getString(R.string.select));
                selectTitleContent.setSpan(new UnderlineSpan(), 0, selectTitleContent.length(), 0);
                holder.mEventStatus.setText(selectTitleContent);
                break;
        }

        //For event status
        holder.mEventStatus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                eventStatusChanging(position, v);
            }
        });

        convertView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onViewClick(position);
                    }
                }
        );

        return convertView;
    }

    /**
     * A new popup is built each time, anchored at the tapped status view. Its three items map to
     * the decision strings the getView switch reads, and any other item sends nothing. The adapter
     * never changes the item itself, so the subclass must update the data and refresh the list for
     * the new label to appear.
     */
    void eventStatusChanging(final int position, View v) {
        if (popup != null) {
            popup = null;
        }
        popup = new PopupMenu(context, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.event_status_popout_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_1:
                        onEventStatusChange(position, "AGREED");//Going status confirm
                        break;
                    case R.id.action_2:
                        onEventStatusChange(position, "CONSIDERING");//Maybe status confirm
                        break;
                    case R.id.action_3:
                        onEventStatusChange(position, "REJECTED");//Not going status confirm
                        break;
                }
                // Returning true marks the menu click as handled, whichever item was chosen.
                return true;
            }
        });

        popup.show();
    }

    /**
     * Receives the row position and one of "AGREED", "CONSIDERING" or "REJECTED".
     */
    public abstract void onEventStatusChange(final int position, String eventStatus);

    /**
     * Called for a tap anywhere on the row other than the status text, which has its own listener.
     */
    public abstract void onViewClick(final int position);

}
