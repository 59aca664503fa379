/*
 * Binds a list of JUser records to item_high_score_user rows, each showing a rounded avatar, the
 * display name and a "profession - position" line, and opening a profile screen when tapped.
 * getView reuses a row's ViewHolder from the view tag, sizes the avatar only when a row is first
 * inflated, then rebinds every field for the item at that position. The target screen depends on
 * whether the row's userID equals the stored PREF_USER_ID.
 */
package com.oblalor.speedgcn.view.socialfeed.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JUser;
import com.oblalor.speedgcn.view.profile.ProfileSelfInfoActivity;
import com.oblalor.speedgcn.view.profile.UserNameCardActivity;

import java.util.List;

public class GalleryUserAdapter extends ArrayAdapter<JUser>{
	
	Context context;
    SaveData saveData;
    MyApplication getData;
    private LayoutInflater mInflater;
    
	
	public GalleryUserAdapter(Context context, List<JUser> objects) {
		super(context,0, objects);
		this.context = context;
        saveData = new SaveData(context);
        // The context must be an Activity, because the cast throws otherwise. The application
        // context must be a MyApplication for the cast on the next line.
        mInflater = ((Activity) context).getLayoutInflater();
        getData = (MyApplication) context.getApplicationContext();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A recycled view without a tag is treated like no view at all and a new row is inflated.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_high_score_user,
					null);

			holder.mAvatar = (ImageView) convertView
					.findViewById(R.id.image);
			holder.mUserName = (TextView) convertView.findViewById(R.id.authorId);
			holder.mPosition = (TextView) convertView
					.findViewById(R.id.position);

			// Runs only for newly inflated rows; recycled rows keep their size. For example, a
			// 1080 px wide screen gives a 270 x 270 avatar.
			LoadResImage.resizeImageView(holder.mAvatar, getData.getScreenW() / 4,
					getData.getScreenW() / 4);
			convertView.setTag(holder);
		}
		
		final JUser user = getItem(position);
		
		// The URL is the user's icon URL plus "/" plus the app's avatar size. user.avatar.date is
		// used as the cache signature, so a new date forces a refetch of the same URL. user.avatar
		// must not be null.
		Glide.with(context)
		.load(Service.getUserIconAbsoluteUrl(String.valueOf(user.userID)) + "/" + getData.getAvatarSize())
		.signature( new StringSignature(user.avatar.date)).placeholder(R.mipmap.placeholder_user).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
		.transform(new GlideRoundTransform(context, 10))
		.into((holder.mAvatar));
		
		holder.mUserName.setText(user.displayName);
		
		holder.mPosition.setText(user.professionJson
				+ " - " + user.position);

		// The listener is replaced on every bind, so a recycled row never opens the previous
		// user's profile. It captures the final user of this position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The signed-in user opens their own profile screen, and everyone else opens a
				// name card. userID must not be null.
				if (user.userID.equals(saveData
						.getStringData("PREF_USER_ID"))) {
					Intent intent = new Intent(context,
							ProfileSelfInfoActivity.class);
					intent.putExtra("userId", user.userID);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(
							context,
							UserNameCardActivity.class);
					intent.putExtra("userId", user.userID);
					intent.putExtra("userName", user.displayName);
					context.startActivity(intent);
				}
			}
		});
		
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView mUserName;
		TextView mPosition;
		ImageView mAvatar;
	}

	
}
