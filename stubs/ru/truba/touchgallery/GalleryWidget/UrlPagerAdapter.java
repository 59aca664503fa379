/* Stand-in for TouchGallery's UrlPagerAdapter (not the real library): one page per image URL, each a TouchImageView loaded
 * with Glide (a spinner shows until the image is in); tracks the page shown now. */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

import ru.truba.touchgallery.TouchView.TouchImageView;

/**
 * Builds one FrameLayout page per URL, holding a TouchImageView (stored as the page's tag) and a
 * spinner that Glide's listener hides on success or failure. destroyItem uses that tag to clear
 * the Glide request. setPrimaryItem resets the previous image's zoom and hands the new one to
 * GalleryViewPager.mCurrentView for its touch handling.
 */
public class UrlPagerAdapter extends PagerAdapter {
	protected final Context mContext;
	protected final List<String> mResources;
	protected int mCurrentPosition = -1;

	public UrlPagerAdapter(Context context, List<String> resources) {
		this.mContext = context;
		this.mResources = resources;
	}

	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	@Override
	public int getCount() {
		return mResources == null ? 0 : mResources.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FrameLayout page = new FrameLayout(mContext);
		TouchImageView image = new TouchImageView(mContext);
		page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		final ProgressBar spinner = new ProgressBar(mContext);
		page.addView(spinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		page.setTag(image);

		Glide.with(mContext)
				.load(mResources.get(position))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.listener(new RequestListener<String, GlideDrawable>() {
					@Override
					public boolean onException(Exception e, String model, Target<GlideDrawable> target,
							boolean isFirstResource) {
						spinner.setVisibility(View.GONE);
						return false;
					}

					@Override
					public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
							boolean isFromMemoryCache, boolean isFirstResource) {
						spinner.setVisibility(View.GONE);
						return false;
					}
				})
				.into(image);

		container.addView(page, 0);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View page = (View) object;
		Glide.clear((View) page.getTag());
		container.removeView(page);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		if (mCurrentPosition == position && container instanceof GalleryViewPager
				&& ((GalleryViewPager) container).mCurrentView == ((View) object).getTag())
			return;
		if (container instanceof GalleryViewPager) {
			GalleryViewPager pager = (GalleryViewPager) container;
			if (pager.mCurrentView != null && pager.mCurrentView != ((View) object).getTag())
				pager.mCurrentView.resetZoom();
			pager.mCurrentView = (TouchImageView) ((View) object).getTag();
		}
		mCurrentPosition = position;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
