/*
 * Screen for writing a new post or editing an existing one, with text, emoticons, a grid of images
 * or a single video, and a business flag. onCreate reads the launch extras. In edit mode it fills
 * in the message, the image grid or a remote video preview; otherwise it may open the custom
 * gallery straight away. Gallery picks come back as broadcasts handled by the receiver, which
 * rewrites imagePath or videoPath/videoFile and switches the visible section. The send menu item
 * compresses a picked local video when needed, then postCustom uploads and, on code 0, closes the
 * screen and broadcasts a feed refresh.
 */
package com.oblalor.speedgcn.view.post;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.danikula.videocache.Cache;
import com.danikula.videocache.FileCache;
import com.danikula.videocache.HttpProxyCache;
import com.danikula.videocache.HttpUrlSource;
import com.danikula.videocache.ProxyCacheException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.constant.AppConstant;
import com.oblalor.speedgcn.custom.ui.MyVideoView;
import com.oblalor.speedgcn.custom.ui.gallery.CustomGalleryActivity;
import com.oblalor.speedgcn.custom.ui.gallery.MediaChooserConstants;
import com.oblalor.speedgcn.model.CompressVideo;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.PictureUtil;
import com.oblalor.speedgcn.model.SDService;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.ServiceHttpPost;
import com.oblalor.speedgcn.model.VideoFrame;
import com.oblalor.speedgcn.model.emo.EmoticonEngine;
import com.oblalor.speedgcn.model.json.SocialFeedCovers;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.view.post.text.DynamicGridAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.askerov.dynamicgrid.DynamicGridView;

public class PostStatusActivity extends MyActivity
{
private static int RESULT_LOAD_IMAGE = 1;
private static final String TAG = "VideoViewDemo";
/**
 * Request code matched in onActivityResult; any other code takes the default branch, which reads a
 * content URI from the result.
 */
private static final int CAMERA_WITH_DATA = 1001;
DynamicGridAdapter adapter;
Context context;
MyApplication getData;
/**
 * Chooses editPost over post when sending, hides the cancel button and fills the form from the
 * extras.
 */
boolean edit;
String message;
String imageIconUrl;
/**
 * mediaUrl and mediaUrlId come from the extras; mediaUrlId[0] is queued in removeVideoId when the
 * existing video is replaced or cancelled.
 */
String[] mediaUrl;
String[] mediaUrlId;
String[] videoUrl;
String postId;
String path;
int select;

ImageView mUserAvatar;
ImageView mEmoticon;
EditText mMessage;
MyVideoView mVideoThumbnail;
ImageView mVideoImage;
ImageView mVideoPlayBtn;
RelativeLayout mVideoThumbnailLayout;
EmoticonEngine emoEngine;
DisplayImageOptions options;
DisplayImageOptions optionsAvatar;

ProgressDialog progressDialog;
DynamicGridView mGridView;
/**
 * Ordered image entries shown in the grid and uploaded in this order; the adapter is built on this
 * list, and the drop handler rewrites it from the adapter's order.
 */
List<String> imagePath;
/**
 * File name under the download path where camera and gallery pictures are written by save.
 */
String postName = "postPicture";
String commentId;
/**
 * Server ids gathered while editing and sent as removals by editPost.
 */
List<String> removeMediaId = new ArrayList<String>();
List<String> removeVideoId = new ArrayList<String>();

/**
 * Local video picked in the gallery; videoFile is swapped for the compressed output once
 * transcoding succeeds.
 */
String videoPath;
File videoFile;
File[] file;
TextView mDuration;
String[] videoDuration;
/**
 * Fixed output path for the compressed video. It is deleted in onCreate, after a successful upload
 * and when compression fails, because an existing file makes the send skip compression.
 */
String videoCompressPath = SDService.downloadPath("videoCompress.mp4");

boolean isBusiness = false;

@Bind(R.id.business_btn)
ImageView businessBtn;

/**
 * Created by playWithCache and shut down on pause and when playback completes.
 */
private HttpProxyCache proxyCache;
private String current;
Cache cache;

/**
 * Keeps onResume from registering the receiver a second time.
 */
private boolean receiverRegistered;
private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
{

	public void onReceive(Context context, Intent intent)
	{
		// Action strings must match the ones added to the filter in onResume.
		switch (intent.getAction())
		{
			case "ACTION_NEW_FEED_LIST_REFRESH":
			{
				// This screen sends the same refresh broadcast itself after a successful post,
				// which closes it.
				finish();
				break;
			}
			case "ACTION_SEND_EMOTICON":
			{
				emoEngine.setEmoInPostEditText(mMessage, intent.getStringExtra("icon"));
				break;
			}
			case "ACTION_CUSTOM_GALLERY_SELECTED":
			{
				// Only handles results tagged with this class's simple name, which is the value
				// this activity puts in "className" when it opens the gallery.
				if (PostStatusActivity.this.getClass().getSimpleName().equals(intent.getStringExtra("className")))
				{
					boolean isVideo = intent.getBooleanExtra("isVideo", false);
					final ArrayList<String> imagePathList = intent.getStringArrayListExtra("imagePathList");
					ArrayList<String> mRemovedImageList = intent.getStringArrayListExtra("mRemovedImageList");
					if (isVideo)
					{
						try
						{
							// mediaUrlId is null or empty outside edit mode; the swallowed
							// exception means an existing server video id is queued only when
							// there is one.
							removeVideoId.add(mediaUrlId[0]);
						}
						catch (Exception e) {}

						String videoDuration = intent.getStringExtra("videoDuration");
						videoPath = intent.getStringExtra("videoPath");
						System.out.println("videoPath = " + videoPath);
						videoFile = new File(videoPath);

						mVideoThumbnailLayout.setVisibility(View.VISIBLE);
						mGridView.setVisibility(View.GONE);
						// Duration extra is in milliseconds. For example, 125000 gives 2 minutes
						// and 125 - 120 = 5 seconds, so "02:05 s" is shown.
						mDuration.setText(String.format("%02d:%02d s",
								TimeUnit.MILLISECONDS.toMinutes(Long.valueOf(videoDuration)),
								TimeUnit.MILLISECONDS.toSeconds(Long.valueOf(videoDuration)) -
										TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Long.valueOf(videoDuration)))
						));
						// Thumbnail is taken from the first picked path.
						mVideoImage.setImageBitmap(VideoFrame.getVideoFrame(imagePathList.get(0)));
						mVideoImage.setVisibility(View.VISIBLE);
						mVideoPlayBtn.setVisibility(View.VISIBLE);

						mVideoImage.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								mVideoImage.setVisibility(View.GONE);
								mVideoPlayBtn.setVisibility(View.GONE);
								mVideoThumbnail.playVideo(imagePathList.get(0), true);
							}
						});
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// Loads the clip with the flag false, whereas a tap on the
								// thumbnail passes true.
								mVideoThumbnail.playVideo(imagePathList.get(0), false);
							}
						});
					}
					else
					{
						// Picking images drops any local video, so postCustom uploads images only.
						videoPath = null;
						videoFile = null;
						mVideoThumbnailLayout.setVisibility(View.GONE);
						mGridView.setVisibility(View.VISIBLE);

						// Merges the new picks into the existing order and skips entries already
						// present.
						for (String image : imagePathList)
						{
							if (!imagePath.contains(image))
							{
								imagePath.add(image);
							}
						}
						for (int i = 0; i < mRemovedImageList.size(); i++)
						{

						}
						// Walks backwards so that removing index i does not shift entries not yet
						// visited; with [a,b,c] and b removed, c keeps its place before it is
						// checked.
						for (int i = imagePath.size() - 1; i >= 0; i--)
						{
							if (mRemovedImageList.contains(imagePath.get(i)))
							{
								imagePath.remove(i);
							}
						}

						// The adapter is rebuilt because the list it shows has changed.
						setUpAdapter();
					}
				}
				break;
			}
			default: break;
		}
	}
};

@Override
protected void onPause()
{
	super.onPause();

	// Releases the caching proxy; playWithCache makes a new one on the next tap.
	if (proxyCache != null) {
		proxyCache.shutdown();
	}

	// Stops the preview whether or not a proxy was in use.
	mVideoThumbnail.stopVideo();
}

@Override
public void onBackPressed()
{
	super.onBackPressed();

	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	if (getCurrentFocus() != null)
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
}

@Override
public void onCreate(Bundle savedInstanceState)
{
	// The theme must be set before super.onCreate and setContentView for it to apply.
	setTheme(R.style.Theme_Example_No_ActionBar);
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_post_status);
	// Fills businessBtn and its click handler through the generated binder.
	ButterKnife.bind(this);

	setToolBarsName(getString(R.string.write_post));

	getData = (MyApplication) getApplication();

	Intent intent = getIntent();
	isBusiness = intent.getBooleanExtra("isBusiness", false);
	// Used only when not editing: 1 opens the gallery for several images, 2 for a single video.
	select = intent.getIntExtra("select", 0);

	// Get message to edit
	edit = intent.getBooleanExtra("edit", false);
	message = intent.getStringExtra("message");
	postId = intent.getStringExtra("postId");
	imageIconUrl = intent.getStringExtra("imageIconUrl");
	mediaUrl = intent.getStringArrayExtra("mediasArray");
	mediaUrlId = intent.getStringArrayExtra("mediasIdArray");
	videoUrl = intent.getStringArrayExtra("videoUrlArray");
	videoDuration = intent.getStringArrayExtra("videoDuration");

	mMessage = (EditText) findViewById(R.id.postMessage);
	mUserAvatar = (ImageView) findViewById(R.id.userAvatar);
	mEmoticon = (ImageView) findViewById(R.id.userEmoticon);
	imagePath = new ArrayList<>();
    context = this;

	mVideoThumbnailLayout = (RelativeLayout) findViewById(R.id.video_thumbnail_layout);
	mVideoThumbnail = (MyVideoView) findViewById(R.id.video_thumbnail);
	mVideoImage = (ImageView) findViewById(R.id.video_image);
	mDuration = (TextView) findViewById(R.id.duration);
	mVideoPlayBtn = (ImageView) findViewById(R.id.video_play_btn);

	mGridView = (DynamicGridView) findViewById(R.id.dynamic_grid);
	mVideoThumbnailLayout.setVisibility(View.GONE);
	mGridView.setVisibility(View.VISIBLE);
	mVideoImage.setVisibility(View.VISIBLE);
	mVideoPlayBtn.setVisibility(View.VISIBLE);

	// Video preview takes the full screen width and a third of the screen height.
	LoadResImage.resizeView(mVideoThumbnail, getData.getScreenW(), getData.getScreenH() / 3);

	setUpAdapter();
	mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
	{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			mGridView.startEditMode(position);
			return true;
		}
	});
	mGridView.setOnDropListener(new DynamicGridView.OnDropListener()
	{
		@Override
		public void onActionDrop()
		{
			// After a drag, the adapter's order is copied back into imagePath so the upload
			// follows the order the user sees.
			mGridView.stopEditMode();
			imagePath.clear();
			for (int i = 0; i < adapter.getCount(); i++)
			{
				imagePath.add(adapter.getItem(i).toString());
			}
		}
	});

	emoEngine = new EmoticonEngine(context);
	emoEngine.emoInit();

	// Removes a compressed file left from an earlier session; otherwise sending would upload it
	// instead of compressing the new pick.
	File file = new File(videoCompressPath);
	if (file.exists())
	{
		file.delete();
	}

	if (edit && message != null)
	{
		mMessage.setText(emoEngine.addSmileySpans(context, message));
	}

	// Load user profile image
	LoadResImage.resizeImageView(mUserAvatar, getData.getScreenW() / 5, getData.getScreenW() / 5);

	// Uses the given icon URL when present, otherwise the current user's icon; both requests add a
	// size suffix of one fifth of the screen width.
	if (imageIconUrl != null)
	{
		Glide
			.with(context)
			.load(Service.getImageUrl(imageIconUrl) + "/"+ getData.getScreenW() / 5)
			.centerCrop()
			.placeholder(R.mipmap.placeholder_user)
			.crossFade()
			.into(mUserAvatar);
	}
	else
	{
		Glide
			.with(context)
			.load(Service.getUserIconAbsoluteUrl(SaveData.getStringData("PREF_USER_ID")) + "/" + getData
					.getScreenW() / 5)
			.signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
			.placeholder(R.mipmap.placeholder_user)
			.centerCrop()
			.crossFade()
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.transform(new GlideRoundTransform(context, 10))
			.into(mUserAvatar);
	}

	mUserAvatar.setOnClickListener(new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
		}
	});

	if (edit)
	{
		// An edit without a video shows the images in the grid; an edit with a video shows the
		// remote preview and hides the image picker layout.
		if (videoUrl == null || videoUrl.length == 0)
		{
			if (mediaUrl != null)
			{
				for (int i = 0; i < mediaUrl.length; i++)
				{
					imagePath.add(mediaUrl[i]);
				}
				setUpAdapter();
			}
		}
		else
		{
			if (videoDuration == null || videoDuration.length == 0)
			{
				mDuration.setVisibility(View.GONE);
			}
			else
			{
				mDuration.setVisibility(View.VISIBLE);
				mDuration.setText(videoDuration[0]);
			}

			mVideoThumbnailLayout.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			mVideoImage.setVisibility(View.VISIBLE);
			mVideoPlayBtn.setVisibility(View.VISIBLE);

			mVideoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// First media URL is used as the still image for the video.
			Glide
					.with(context)
					.load(Service.getImageUrl(mediaUrl[0]))
					.placeholder(android.R.color.transparent)
					.centerCrop()
					.crossFade()
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(mVideoImage);

			mVideoImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					mVideoImage.setVisibility(View.GONE);
					mVideoPlayBtn.setVisibility(View.GONE);
					// Plays the remote video through the local caching proxy.
					playWithCache();
				}
			});
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mVideoThumbnail.playVideo(Service.getImageUrl(videoUrl[0]), false);
				}
			});
			mVideoThumbnail.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer player)
				{
					// Shows the thumbnail and play button again and releases the proxy once the
					// clip ends.
					mVideoImage.setVisibility(View.VISIBLE);
					mVideoPlayBtn.setVisibility(View.VISIBLE);

					if (proxyCache != null) {
						proxyCache.shutdown();
					}
				}
			});

			findViewById(R.id.post_image_layout).setVisibility(View.GONE);
		}
		if (isBusiness)
		{
			businessBtn.setImageResource(R.mipmap.ic_switch_on);
		}
		else
		{
			businessBtn.setImageResource(R.mipmap.ic_switch_off);
		}

		findViewById(R.id.cancel).setVisibility(View.GONE);
	}
	else
	{
		switch (select)
		{
			case 1:
			{

				// Gallery results return as ACTION_CUSTOM_GALLERY_SELECTED broadcasts rather than
				// through onActivityResult.
				Intent galleryIntent = new Intent(this, CustomGalleryActivity.class);
				galleryIntent.putExtra("videoPath", videoPath);
				galleryIntent.putExtra(MediaChooserConstants.CHOOSE_TYPE, MediaChooserConstants.CHOOSE_MULTIPLE);
				galleryIntent.putExtra(MediaChooserConstants.GALLERY_TYPE, MediaChooserConstants.GALLERY_IMAGE);
				// The cast holds because onCreate creates imagePath as an ArrayList.
				galleryIntent.putStringArrayListExtra("imagePathList", (ArrayList<String>) imagePath);
				galleryIntent.putExtra("className", getClass().getSimpleName());
				startActivity(galleryIntent);

				break;
			}
			case 2:
			{
				Intent galleryIntent = new Intent(this, CustomGalleryActivity.class);
				galleryIntent.putExtra("videoPath", videoPath);
				galleryIntent.putExtra(MediaChooserConstants.CHOOSE_TYPE, MediaChooserConstants.CHOOSE_SINGLE);
				galleryIntent.putExtra(MediaChooserConstants.GALLERY_TYPE, MediaChooserConstants.GALLERY_VIDEO);
				galleryIntent.putStringArrayListExtra("imagePathList", (ArrayList<String>) imagePath);
				galleryIntent.putExtra("className", getClass().getSimpleName());
				startActivity(galleryIntent);
			}
			default: break;
		}
	}
//	 emotional initialize

	mEmoticon.setOnClickListener(new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent();
			intent.setClass(PostStatusActivity.this, PostEmoticonDialog.class);
			startActivity(intent);
		}
	});

	// Image button lets the user pick several items of any media type, passing the current
	// selection along.
	findViewById(R.id.chooseImage).setOnClickListener(new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(PostStatusActivity.this, CustomGalleryActivity.class);
			intent.putExtra("videoPath", videoPath);
			intent.putExtra(MediaChooserConstants.CHOOSE_TYPE, MediaChooserConstants.CHOOSE_MULTIPLE);
			intent.putExtra(MediaChooserConstants.GALLERY_TYPE, MediaChooserConstants.GALLERY_ALL);
			intent.putStringArrayListExtra("imagePathList", (ArrayList<String>) imagePath);
			intent.putExtra("className", PostStatusActivity.this.getClass().getSimpleName());
			startActivity(intent);
		}
	});
	findViewById(R.id.eventIcon).setVisibility(View.GONE);
	findViewById(R.id.chooseUser).setVisibility(View.GONE);
	findViewById(R.id.event_layout).setVisibility(View.GONE);

	findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				// Cancel drops both the remote and the local video and queues the existing video
				// id for removal, so postCustom sees no video.
				videoUrl = null;
			}
			catch (Exception e) {}

			try
			{
				removeVideoId.add(mediaUrlId[0]);
			}
			catch (Exception e) {}


			mVideoThumbnail.stopVideo();
			videoPath = null;
			videoFile = null;

			mVideoThumbnailLayout.setVisibility(View.GONE);
		}
	});

}

/**
 * Replaces the grid adapter with a new one over imagePath. Deleting a tile removes its entry; a
 * tile whose text starts with "/viewImage" also has the part after "/viewImage/" queued as a media
 * id to remove, so "/viewImage/42" adds "42".
 */
void setUpAdapter()
{
	adapter = null;
	adapter = new DynamicGridAdapter(this, imagePath, 3)
	{
		@Override
		public void onCancel(int position)
		{
			imagePath.remove(position);
			if(getItem(position).toString().startsWith("/viewImage"))
			{
				String imageId = getItem(position).toString();
				removeMediaId.add(imageId.substring("/viewImage/".length()));
			}
			setUpAdapter();
		}
	};

	mGridView.setAdapter(adapter);
}

/**
 * Builds a name from the current local time in yyyyMMdd_HHmmss form followed by ".png".
 */
String createPostImageName()
{
	SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
	String time = mDateFormat.format(new Date());
	return time + ".png";
}

/**
 * First pass reads only the size into options; second pass decodes pixels with the sample size
 * derived from it, so the full-size bitmap is never allocated.
 */
public Bitmap decodeSampledBitmapFromUri(String path, int reqWidth, int reqHeight)
{

	// First decode with inJustDecodeBounds=true to check dimensions
	final BitmapFactory.Options options = new BitmapFactory.Options();
	options.inJustDecodeBounds = true;
	BitmapFactory.decodeFile(path, options);
	// Calculate inSampleSize
	options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	// Decode bitmap with inSampleSize set
	options.inJustDecodeBounds = false;
	Bitmap imgBitmap = BitmapFactory.decodeFile(path, options);

	return imgBitmap;
}

/**
 * Returns 1 when the image fits within the requested size. Otherwise it takes the smaller rounded
 * ratio: for 4000x3000 with 1000x1000 requested, the width ratio is 4 and the height ratio is 3,
 * so 3 is used.
 */
public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
{

	// Raw height and width of image
	final int height = options.outHeight;
	final int width = options.outWidth;
	int inSampleSize = 1;
	if (height > reqHeight || width > reqWidth)
	{
		final int heightRatio = Math.round((float) height / (float) reqHeight);
		final int widthRatio = Math.round((float) width / (float) reqWidth);
		inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	}
	return inSampleSize;
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data)
{
	super.onActivityResult(requestCode, resultCode, data);

	System.out.println("lol requestCode 1 = " + requestCode);
	System.out.println("lol resultCode 1 = " + resultCode);

	// Camera results add the saved picture path. Any other code reads the picked URI, resolves it
	// to a file and saves a copy under postName; a missing result falls into the catch.
	switch (requestCode)
	{
		case CAMERA_WITH_DATA:
			if (resultCode == RESULT_OK)
			{
				imagePath.add(SDService.downloadPath(postName));
				// Camera output is read from and written back to the same postName path.
				save(SDService.downloadPath(postName), postName);
			}
			break;

		default:
			try
			{
				Uri selectedImage = data.getData();

				System.out.println("lol 2= " + getPath(selectedImage));
				imagePath.add(SDService.downloadPath(postName));

				save(getPath(selectedImage), postName);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			break;

	}
}

/**
 * Returns a new bitmap rotated by angle degrees through a matrix, with filtering on.
 */
public static Bitmap rotaingImageView(int angle, Bitmap bitmap)
{

	// 旋转图片 动作
	Matrix matrix = new Matrix();
	matrix.postRotate(angle);

	System.out.println("angle2=" + angle);

	// 创建新的图片
	Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
			bitmap.getWidth(), bitmap.getHeight(), matrix, true);

	return resizedBitmap;
}

@OnClick(R.id.business_btn)
void businessOnClick()
{
	// Flips the flag and shows the matching switch icon; the flag is sent with the upload.
	isBusiness = !isBusiness;
	if (isBusiness)
	{
		businessBtn.setImageResource(R.mipmap.ic_switch_on);
	}
	else
	{
		businessBtn.setImageResource(R.mipmap.ic_switch_off);
	}
}

/**
 * Maps the EXIF orientation to 90, 180 or 270 degrees; any other orientation, or a read error,
 * gives 0.
 */
public static int readPictureDegree(String path)
{
	int degree = 0;
	try
	{
		ExifInterface exifInterface = new ExifInterface(path);
		int orientation = exifInterface.getAttributeInt(
				ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
		switch (orientation)
		{
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default: break;
		}
	}
	catch (IOException e)
	{
		e.printStackTrace();
	}
	return degree;
}

private BitmapFactory.Options options()
{
	BitmapFactory.Options options = new BitmapFactory.Options();
	options.inSampleSize = 3;
	options.inInputShareable = true;
	options.inPurgeable = true;
	return options;
}

/**
 * Resolves a content URI to the file path in the MediaStore DATA column of the first row.
 */
public String getPath(Uri uri)
{
	String[] projection = {MediaStore.Images.Media.DATA};
	Cursor cursor = managedQuery(uri, projection, null, null, null);

	int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	cursor.moveToFirst();
	return cursor.getString(column_index);
}

/**
 * Loads a reduced bitmap through PictureUtil, rotates it by its EXIF degree and writes it as JPEG
 * at quality 40 to the download path named appName. A null path only shows a toast.
 */
void save(String mCurrentPhotoPath, String appName)
{
	if (mCurrentPhotoPath != null)
	{
		System.out.println("eror path = " + mCurrentPhotoPath);

		try
		{
			File file = new File(mCurrentPhotoPath);
			Bitmap bm = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
			int degree = readPictureDegree(mCurrentPhotoPath);
			bm = rotaingImageView(degree, bm);
			FileOutputStream fos = new FileOutputStream(
					new File(SDService.downloadPath(appName)));

			bm.compress(Bitmap.CompressFormat.JPEG, 40, fos);
			fos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	else
	{
		Toast.makeText(this, "Save picture error", Toast.LENGTH_SHORT).show();
	}
}

@Override
protected void onResume()
{
	super.onResume();
	IntentFilter filter = new IntentFilter();
	filter.addAction("ACTION_SEND_EMOTICON");
	filter.addAction("ACTION_NEW_FEED_LIST_REFRESH");
	filter.addAction("ACTION_CUSTOM_GALLERY_SELECTED");
	try
	{
		if (!receiverRegistered) {
			// Registered with a permission, so only senders holding
			// AppConstant.BROADCAST_PERMISSION are delivered.
			registerReceiver(broadcastReceiver, filter, AppConstant.BROADCAST_PERMISSION, null);
			receiverRegistered = true;
		}
	}
	catch (Exception e)
	{

	}
}

@Override
protected void onDestroy()
{
	super.onDestroy();
	try
	{
		// Exceptions are swallowed, for example when registration had failed in onResume.
		unregisterReceiver(broadcastReceiver);
	}
	catch (Exception e)
	{

	}
}

@SuppressLint("NewApi")
@Override
public boolean onCreateOptionsMenu(final Menu menu)
{
	super.onCreateOptionsMenu(menu);
	// Item id 0 is matched by case 0 in onOptionsItemSelected.
	MenuItem add = menu.add(0, 0, 0, getString(R.string.post)).setIcon(R.mipmap.send_action_icon);
	add.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

	return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item)
{
	switch (item.getItemId())
	{

		case 0:
			// A picked local video is compressed before posting unless the compressed file already
			// exists; without a video the post goes out at once.
			if (videoFile != null)
			{
				File file = new File(videoCompressPath);
				if (!file.exists())
				{
					try
					{
						MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
						metaRetriever.setDataSource(videoFile.getAbsolutePath());
						// Width and height come back as strings and are parsed to ints for
						// CompressVideo.
						String height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
						String width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
						metaRetriever.release();

						CompressVideo compressVideo = new CompressVideo(this, videoFile.getAbsolutePath(),
								videoCompressPath, Integer.valueOf(width), Integer.valueOf(height));
						compressVideo.runTranscoding(new MyAction()
						{
							@Override
							public void onSuccess()
							{
								// The upload then sends the compressed file instead of the
								// original pick.
								videoFile = new File(videoCompressPath);
								super.onSuccess();
								postCustom();
							}

							@Override
							public void onFail()
							{
								super.onFail();
								// Deletes partial output so the next send tries compression again.
								File file1 = new File(videoCompressPath);
								if (file1.exists())
								{
									file1.delete();
								}
							}
						});
					}
					catch (java.lang.IllegalArgumentException e)
					{
						e.printStackTrace();
						Toast.makeText(context, "Video error", Toast.LENGTH_SHORT).show();
					}
					catch (java.lang.SecurityException e)
					{
						e.printStackTrace();
					}
					catch (java.lang.IllegalStateException e)
					{
						e.printStackTrace();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					postCustom();
				}
			}
			else
			{
				postCustom();
			}
			break;

		default: break;
	}

	return super.onOptionsItemSelected(item);
}

void postCustom()
{
	file = null;
	// One File per imagePath entry, built fresh on every send.
	file = new File[imagePath.size()];

	for (int i = 0; i < imagePath.size(); i++)
	{
		file[i] = new File(imagePath.get(i));
	}
	// Refuses an empty post: no images, a blank message, no local video and no remote video.
	if (file.length == 0 && mMessage.getText().toString().trim().length() == 0 && (videoPath == null || videoPath
			.trim().length() == 0) && (videoUrl == null || videoUrl.length == 0))
	{
		Toast.makeText(context, R.string.pls_write_or_upload_picture, Toast.LENGTH_SHORT).show();
	}
	else
	{
		// Non-cancelable dialog that each success and failure callback dismisses.
		progressDialog = ProgressDialog.show(context, "", getString(R.string.loading));
		progressDialog.setCancelable(false);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(((Activity) context)
				.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		if (edit)
		{

			// Copies the removal lists into arrays for editPost.
			String[] removeId = new String[removeMediaId.size()];
			String[] removeVideoIdArray = new String[removeVideoId.size()];
			for (int i = 0; i < removeMediaId.size(); i++)
			{
				removeId[i] = removeMediaId.get(i);
			}
			for (int i = 0; i < removeVideoId.size(); i++)
			{
				removeVideoIdArray[i] = removeVideoId.get(i);
			}
			System.out.println("postId = " + postId);
			System.out.println("message = " + message);
			System.out.println("file size = " + file.length);

			ServiceHttpPost.editPost(
				postId,
				mMessage.getText().toString(),
				removeId,
				file,
				videoFile,
				removeVideoIdArray,
				isBusiness ,
				new DataHandler<Transporter>(Transporter.class)
				{
					@Override
					public void onSuccess(Transporter data)
					{
						System.out.println("Success yes = " + data.code);
						// Code 0 means success; any other code keeps the screen open and shows a
						// retry message.
						if (data.code == 0)
						{
							if (videoCompressPath != null)
							{
								File file = new File(videoCompressPath);
								if (file.exists())
								{
									file.delete();
								}
							}

							mMessage.setText("");
							finish();
							progressDialog.dismiss();

							Intent intent = new Intent();
							intent.setAction("ACTION_NEW_FEED_LIST_REFRESH");
							// Refresh broadcast tells listening screens to reload the feed.
							context.sendBroadcast(intent);
						}
						else
						{
							progressDialog.dismiss();
							Toast.makeText(context, R.string.reconnect_msg, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable throwable)
					{
						System.out.println("throwable =" + throwable);
						progressDialog.dismiss();
						Toast.makeText(context, R.string.reconnect_msg, Toast.LENGTH_SHORT).show();
					}
				}
			);
		}
		else
		{
			ServiceHttpPost.post(
					mMessage.getText().toString(),
					file,
					videoFile,
					isBusiness ,
					new DataHandler<SocialFeedCovers>(SocialFeedCovers.class)
            		{
                		@Override
                		public void onSuccess(SocialFeedCovers data)
                		{
                    		if (data.code == 0)
                    		{
                    			if (videoCompressPath != null)
								{
									File file = new File(videoCompressPath);
									if (file.exists())
									{
										file.delete();
									}
								}

                        		mMessage.setText("");
                        		finish();
                        		progressDialog.dismiss();
                        		// Returned feed is stored on the application object for other
                        		// screens to use.
                        		getData.socialFeed = data.socialFeed;

								Intent intent = new Intent();
								intent.setAction("ACTION_NEW_FEED_LIST_REFRESH");
								context.sendBroadcast(intent);
                    		}
                    		else
                    		{
                    			progressDialog.dismiss();
                    			Toast.makeText(context, R.string.reconnect_msg, Toast.LENGTH_SHORT).show();
                    		}
                		}

                    	@Override
                    	public void onFailure(Throwable throwable)
                    	{
                    		progressDialog.dismiss();
                    		Toast.makeText(context, R.string.reconnect_msg, Toast.LENGTH_SHORT).show();
                    	}
					}
			);
		}

	}

}

/**
 * Streams the first remote video through a local proxy that caches it in the external cache
 * directory under the video URL plus ".mp4". The view plays the proxy URL, and a proxy error
 * brings back the thumbnail and play button.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
private void playWithCache() {
	final String proxyUrl;
	try {
		cache = new FileCache(new File(getExternalCacheDir(), videoUrl[0] + ".mp4"));
		final HttpUrlSource source = new HttpUrlSource(Service.getImageUrl(videoUrl[0]));
		proxyCache = new HttpProxyCache(source, cache);
		proxyUrl = proxyCache.getUrl();
		mVideoThumbnail.setVideoPath(proxyUrl);
		mVideoThumbnail.start();

	} catch (ProxyCacheException e) {
		e.printStackTrace();
		mVideoImage.setVisibility(View.VISIBLE);
		mVideoPlayBtn.setVisibility(View.VISIBLE);

	}
}

}
