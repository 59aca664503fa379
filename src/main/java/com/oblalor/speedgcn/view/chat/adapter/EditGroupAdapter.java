/*
 * Lists group members as simple rows of a rounded avatar and a name. getView keeps a holder in
 * each row's tag. It loads the JUser's icon URL, with the avatar size appended, through Glide
 * keyed on the avatar date, and shows the name from MyApplication.getUserName.
 */
package com.oblalor.speedgcn.view.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.CircleImageView;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JUser;

import java.util.List;

public class EditGroupAdapter extends ArrayAdapter<JUser> {
    Context context;
    private LayoutInflater mInflater;
    MyApplication getData;

    /**
     * context must be an Activity for the inflater cast, and its application must be
     * MyApplication, which provides the avatar size.
     */
    public EditGroupAdapter(Context context, List<JUser> user) {
        super(context, 0, user);
        this.context=context;
        mInflater = ((Activity) context).getLayoutInflater();
        getData= (MyApplication) context.getApplicationContext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row with no tag is inflated again, and its two views are looked up and the avatar
        // resized only at that point.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_editgroup, null);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
            holder.userName = (TextView) convertView.findViewById(R.id.username);

            LoadResImage.resizeImageView(holder.avatar,getData.getAvatarSize(),getData.getAvatarSize());
            convertView.setTag(holder);


        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // userID and avatar are dereferenced, so both must be non-null. Because the signature is
        // avatar.date, the cached icon is reused until that date string changes.
        final JUser glist = getItem(position);
        Glide.with(context)
                .load(Service.getUserIconAbsoluteUrl(glist.userID.toString())+"/"+getData.getAvatarSize())
                .signature(new StringSignature(glist.avatar.date))
                .placeholder(R.mipmap.placeholder_user)
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideRoundTransform(context, 10))
                .into(holder.avatar);

        // displayName is passed as both arguments, so the name is built from that one field.
        holder.userName.setText(getData.getUserName(glist.displayName,glist.displayName));
        return convertView;
    }

    /**
     * The holder is filled by findViewById when its row is first inflated, not through
     * ButterKnife.
     */
    private static class ViewHolder {
        CircleImageView avatar;
        TextView userName;
    }
}
