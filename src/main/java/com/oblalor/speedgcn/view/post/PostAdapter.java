/*
 * Lists PostItem rows, each showing a title and an icon. Tapping a row opens a popup menu anchored
 * on that row's icon. The menu's entry 0 is the signed-in user (from the stored PREF_USER_ID and
 * PREF_USERNAME), followed by that user's pages from MyPagesSQL.getMenuPages, with each entry's
 * icon loaded asynchronously by Glide. Picking an entry starts a posting activity. The row
 * position picks the kind of post, and the menu item id says whether it is posted as the user (id
 * 0) or as the page at that index.
 */
package com.oblalor.speedgcn.view.post;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.PostItem;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.MyPagesSQL;
import com.oblalor.speedgcn.view.socialfeed.event.CreateEventActivity;
import com.oblalor.speedgcn.view.socialfeed.event.UserCreateEventActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Held by reference, so item count and binding always read the caller's current list.
	 */
	private List<PostItem> contactList;
	private final Context mContext;
	private final LayoutInflater mLayoutInflater;
	SaveData saveData;
	MyApplication getData;

	public PostAdapter(final Context context, List<PostItem> contactList) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		Log.i("debug",contactList+"");
		this.contactList = contactList;
		saveData = new SaveData(mContext);
		 getData = (MyApplication)context.getApplicationContext();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
		return new TextViewHolder(mLayoutInflater.inflate(R.layout.item_post, parent, false)); 
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {
		((TextViewHolder)holder).mTitle.setText(contactList.get(position).title);
		((TextViewHolder)holder).icon.setImageResource(contactList.get(position).icon);

		// The position captured at bind time is passed to showMenu as the post kind.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(position,((TextViewHolder)holder).icon);
			}
		});
	}

	public class TextViewHolder extends RecyclerView.ViewHolder  {
		TextView mTitle;
		ImageView icon;

		TextViewHolder(View view) {
			super(view);
			mTitle = (TextView) view.findViewById(R.id.title);
			icon = (ImageView) view.findViewById(R.id.post_action);
		}

	}

	@Override
	public int getItemViewType(int position) {
		// Every row uses the single item_post layout, so a constant type suffices.
		return 1;
	}

	@Override
	public int getItemCount() {
		return contactList.size();
	}

	/**
	 * Each item's id is its index, and all items share order 0, so they keep insertion order. This
	 * lets getItem(position) in the callbacks find the item that was added with that id.
	 */
	void addItemDisplay( final int position , final PopupMenu popup, final String url, final String title  ) {
		popup.getMenu().add(0, position, 0, title );
		// A signature built from the current time gives each request a new cache key, so icons are
		// fetched again each time the menu opens.
		Glide.with(mContext).load(url)
				.signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
				.transform(new GlideRoundTransform(mContext, 10))
				.into(new SimpleTarget<GlideDrawable>() {
			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				super.onLoadFailed(e, errorDrawable);
				// On a failed load, index 0 (the user) gets the user placeholder and page entries
				// get the page placeholder.
				if(position!=0) {
					popup.getMenu().getItem(position).setIcon(R.mipmap.place_holder_pages);
				}
				else{
					popup.getMenu().getItem(position).setIcon(R.mipmap.placeholder_user);
				}
			}

			@Override

			public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
				Log.i("kiat", "position = "+position);
				Log.i("kiat", "title = "+title);
				Log.i("kiat", "title = "+url);
				// The icon arrives asynchronously and may be set after the popup is already
				// showing.
				popup.getMenu().getItem(position).setIcon(resource);
			}
		});
	}

	void showMenu(final int position, View v) {
		PopupMenu popup = new PopupMenu(mContext, v);
		// Inserting a blank entry at index 0 shifts the database pages to indices 1 and up. As a
		// result, pages.get(itemId) matches the ids given to the menu items.
		final List<MyPagesSQL> pages = MyPagesSQL.getMenuPages(saveData.getStringData("PREF_USER_ID"));

		//placeholder entry for the user's own profile at index 0
		MyPagesSQL toInsert = new MyPagesSQL();
		pages.add( 0 , toInsert );

		for(int i=0; i<pages.size(); i++){
			// Index 0 uses the stored user id and username; the blank entry inserted above holds
			// no data.
			if(i==0)
				addItemDisplay(i,popup,Service.getUserIconAbsoluteUrl( saveData.getStringData("PREF_USER_ID") ),saveData.getStringData("PREF_USERNAME") );
			else
				addItemDisplay(i,popup,Service.getImageUrl(pages.get(i).accountImage),pages.get(i).accountName );
		}

		// Reflection finds PopupMenu's "mPopup" helper and calls setForceShowIcon(true) on it so
		// the item icons are displayed. Class.forName on the object's own class name yields that
		// same class. If the field or method is absent, the exception is printed and the menu
		// opens without forced icons.
		try {
			Field[] fields = popup.getClass().getDeclaredFields();
			for (Field field : fields) {
				if ("mPopup".equals(field.getName())) {
					field.setAccessible(true);
					Object menuPopupHelper = field.get(popup);
					Class<?> classPopupHelper = Class.forName(menuPopupHelper
							.getClass().getName());
					Method setForceIcons = classPopupHelper.getMethod(
							"setForceShowIcon", boolean.class);
					setForceIcons.invoke(menuPopupHelper, true);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent();
				// Item id 0 means posting as the user; any other id is an index into pages.
				switch (item.getItemId()) {
					case 0:
						// Row position maps to the post kind: 0 is a plain status, 1 and 2 are
						// status screens given a "select" extra, 3 is a user event and 4 is a
						// vote.
						switch (position) {
							case 0:
								intent.setClass( mContext, PostStatusActivity.class);
								mContext.startActivity( intent );
								break;
							case 1:
								intent.putExtra("select", 1);
								intent.setClass( mContext, PostStatusActivity.class);
								mContext.startActivity( intent );
								break;
							case 2:
								intent.putExtra("select", 2);
								intent.setClass( mContext, PostStatusActivity.class);
								mContext.startActivity( intent );
								break;
							case 3:
								intent.setClass( mContext, UserCreateEventActivity.class);
								mContext.startActivity( intent );
								break;
							case 4:
								intent.setClass( mContext, PostVoteActivity.class);
								mContext.startActivity( intent );
								break;
						}
						break;

						// Page posts carry the page id, image and counts. joinedAndLikeCount is
						// joined plus likes, so 5 joined and 12 likes give 17.
						default:
							switch (position) {
								case 0: {
									intent.putExtra("EXTRA_PAGE_ID", pages.get( item.getItemId() ).pagesId);
									intent.putExtra("imageIconUrl", pages.get(item.getItemId()).accountImage);
									intent.putExtra("pageLikeCount",pages.get( item.getItemId() ).pageLikeCount);
									intent.putExtra("pageJoinedCount",pages.get( item.getItemId() ).pageJoinedCount);
									int pageLikeCount = pages.get( item.getItemId() ).pageLikeCount;
									intent.putExtra("joinedAndLikeCount",pages.get( item.getItemId() ).pageJoinedCount + pageLikeCount);
									intent.setClass(mContext, PagePostStatusActivity.class);
									mContext.startActivity( intent );
									break;
								}
								case 1: {
									Log.i("kiat","select page id = " + pages.get( item.getItemId() ).pagesId);
									intent.putExtra("EXTRA_PAGE_ID", pages.get(item.getItemId()).pagesId);
									intent.putExtra("imageIconUrl", pages.get(item.getItemId()).accountImage);
									intent.putExtra("pageLikeCount",pages.get( item.getItemId() ).pageLikeCount);
									intent.putExtra("pageJoinedCount",pages.get( item.getItemId() ).pageJoinedCount);
									int pageLikeCount = pages.get( item.getItemId() ).pageLikeCount;
									intent.putExtra("joinedAndLikeCount",pages.get( item.getItemId() ).pageJoinedCount + pageLikeCount);
									// The page status screen reads its mode from "EXTRA_SELECT",
									// while the user branch uses the "select" key.
									intent.putExtra("EXTRA_SELECT",1);
									intent.setClass(mContext, PagePostStatusActivity.class);
									mContext.startActivity( intent );
									break;
								}
								case 2: {
									intent.putExtra("EXTRA_PAGE_ID", pages.get(item.getItemId()).pagesId);
									intent.putExtra("imageIconUrl", pages.get(item.getItemId()).accountImage);
									intent.putExtra("pageLikeCount",pages.get( item.getItemId() ).pageLikeCount);
									intent.putExtra("pageJoinedCount",pages.get( item.getItemId() ).pageJoinedCount);
									int pageLikeCount = pages.get( item.getItemId() ).pageLikeCount;
									intent.putExtra("joinedAndLikeCount",pages.get( item.getItemId() ).pageJoinedCount + pageLikeCount);
									intent.putExtra("EXTRA_SELECT",2);
									intent.setClass(mContext, PagePostStatusActivity.class);
									mContext.startActivity( intent );
									break;
								}
								case 3: {
									intent.putExtra("EXTRA_PAGE_ID", pages.get( item.getItemId() ).pagesId);
									intent.putExtra("imageIconUrl", pages.get(item.getItemId()).accountImage);
									intent.putExtra("pageLikeCount",pages.get( item.getItemId() ).pageLikeCount);
									intent.putExtra("pageJoinedCount",pages.get( item.getItemId() ).pageJoinedCount);
									int pageLikeCount = pages.get( item.getItemId() ).pageLikeCount;
									intent.putExtra("joinedAndLikeCount",pages.get( item.getItemId() ).pageJoinedCount + pageLikeCount);
									intent.setClass( mContext, CreateEventActivity.class);
									mContext.startActivity( intent );
									break;
								}
								case 4: {
									intent.setClass( mContext, PostVoteActivity.class);
									intent.putExtra("EXTRA_PAGE_ID", pages.get( item.getItemId() ).pagesId);
									intent.putExtra("imageIconUrl", pages.get(item.getItemId()).accountImage);
									intent.putExtra( "EXTRA_PAGE_NAME" , pages.get( item.getItemId() ).accountName );
									intent.putExtra("pageLikeCount",pages.get( item.getItemId() ).pageLikeCount);
									intent.putExtra("pageJoinedCount",pages.get( item.getItemId() ).pageJoinedCount);
									int pageLikeCount = pages.get( item.getItemId() ).pageLikeCount;
									intent.putExtra("joinedAndLikeCount",pages.get( item.getItemId() ).pageJoinedCount + pageLikeCount);
									// Unlike the other page cases, this one also passes the page
									// name and an isPages flag of true to the vote screen.
									intent.putExtra( "isPages",true );
									mContext.startActivity( intent );
									break;
								}
							}
					break;
				}
				// The click is always consumed. Row positions outside 0 to 4 start nothing.
				return true;
			}
		});
		popup.show();
	}


}
