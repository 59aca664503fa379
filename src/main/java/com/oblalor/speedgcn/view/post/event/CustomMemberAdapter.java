/*
 * Fills each row of a member list with a user's name, member type, avatar and a checkbox, and
 * records checkbox changes in the application-wide removePostUserList held by MyApplication. Each
 * row's checkbox starts from the user's isPost flag. A change flips that flag and toggles the
 * user's ID in the shared list, so two changes to the same user leave the list as it was.
 */
package com.oblalor.speedgcn.view.post.event;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.Host;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.json.JUser;

import java.util.HashMap;
import java.util.List;

public class CustomMemberAdapter extends ArrayAdapter<JUser> {
    private LayoutInflater mInflater;
    ImageLoader imageLoader;
    Context context;
    BuddySQL buddySQL;
    SaveData saveData;
    private static class ViewHolder {
        CheckBox checkBox;
        TextView mUserName, mLevel;
        ImageView userIcon;
    }

    public CustomMemberAdapter(Context context, List<JUser> feed) {
        super(context, 0, feed);
        imageLoader = ImageLoader.getInstance();
        this.context = context;
        // The context must be an Activity, because the layout inflater is taken by casting to one.
        // Its application context must be a MyApplication for the cast below.
        mInflater = ((Activity) context).getLayoutInflater();
        saveData = new SaveData(context);
        getData = (MyApplication) context.getApplicationContext();
    }
    public HashMap<Integer, Boolean> states = new HashMap<Integer, Boolean>();
    MyApplication getData;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is built when there is nothing to recycle or the recycled view has no
        // ViewHolder tag. Otherwise the tagged holder is reused and only the contents are rebound.
        if ((convertView == null) || (convertView.getTag() == null)) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_search_member_except, null);
            holder.mUserName = (TextView) convertView.findViewById(R.id.userName);
            holder.mLevel = (TextView) convertView.findViewById(R.id.level);
            holder.userIcon = (ImageView) convertView.findViewById(R.id.userIcon);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_checkBox);
            // The icon view is sized once, when the row is inflated, to a square whose sides are
            // the application's avatar size.
            LoadResImage.resizeImageView(holder.userIcon,getData.getAvatarSize(),getData.getAvatarSize());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final JUser user = getItem(position);
        holder.mUserName.setText(user.displayName);
        // The image address is the user's icon URL with the avatar size added as a last path
        // segment, so a size of 120 ends in "/120". Glide caches the image on disk and crops it to
        // fill the square view.
        Glide.with(context).load(Host.getUserIconAbsoluteUrl(String.valueOf(user.userID)) + "/" + getData.getAvatarSize())
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.userIcon);
        // Detach the recycled row's listener so setting the state doesn't toggle the previous user
        holder.checkBox.setOnCheckedChangeListener(null);
        // The checked state mirrors isPost and is set while no listener is attached, so it does
        // not count as a user change.
        if(user.isPost){
            holder.checkBox.setChecked(true);
        }else{
            holder.checkBox.setChecked(false);
        }
        // A null member type clears the label, so a recycled row does not keep the previous user's
        // level.
        if (user.memberType != null) {
            holder.mLevel.setText(user.memberType);
        } else {
            holder.mLevel.setText("");
        }
        // The listener captures this row's user, which is why it is replaced on every bind.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches flip isPost and then toggle the ID in removePostUserList: a
                // present ID is removed and an absent one is added. An even number of changes
                // therefore leaves the list unchanged.
                if(user.isPost){
                    user.isPost = false;
                    if (getData.removePostUserList.contains(user.userID)) {
                        getData.removePostUserList.remove(user.userID);
                    } else {
                        getData.removePostUserList.add(user.userID);
                    }
                }else {
                    user.isPost = true;
                    if (getData.removePostUserList.contains(user.userID)) {
                        getData.removePostUserList.remove(user.userID);
                    } else {
                        getData.removePostUserList.add(user.userID);
                    }
                }
            }
        });
        return convertView;
    }
}
