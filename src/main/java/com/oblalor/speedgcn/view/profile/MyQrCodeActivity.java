/*
 * Shows the signed-in user's QR code card: name, avatar and, when a profile is loaded, company and
 * position. onCreate fills these from stored preferences and then calls gerenateQrCode. That
 * method encodes the value LoadResImage.md5 gives for the stored user id into a QR matrix and
 * paints it pixel by pixel into a bitmap for the image view.
 */
package com.oblalor.speedgcn.view.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.util.Dp2PxUtil;

import java.util.Hashtable;

public class MyQrCodeActivity extends MyActivity {

	Context context;

	public static final String ACTION_SCAN_PRODUCT = "11889";

	@Bind(R.id.qrLayout) LinearLayout qrlayout;
	@Bind(R.id.image_view) ImageView qrCode;
	@Bind(R.id.encode_view) LinearLayout splitter;
	@Bind(R.id.avatar) ImageView avatar;
	@Bind(R.id.username) TextView username;
	@Bind(R.id.company_position) TextView mCompanyPosition;
	String action;
	String productId;
	String mediaUrl;
	Rect bounds;
	int height;
	int width;
	/**
	 * Side length from Dp2PxUtil.dip2px for 200; both sides use the same value, so the bitmap is
	 * square.
	 */
	int QR_WIDTH = Dp2PxUtil.dip2px( 200);
	int QR_HEIGHT = Dp2PxUtil.dip2px( 200);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_qr_code);
		ButterKnife.bind(this);
		context = this;

		// A new Rect is empty, so height and width both start at 0.
		bounds = new Rect();
		height = bounds.height();
		width = bounds.width();

		System.out.println("StaticString.PREF_USER_ID is =====================>" + SaveData.getStringData("PREF_USER_ID"));

		action = getIntent().getAction();
		// An intent without an action gets an empty string, so action is never null after this
		// point.
		if(action == null) {
			action = "";
		}

		productId = getIntent().getStringExtra("productId");
		mediaUrl = getIntent().getStringExtra("mediaUrl");

		username.setText(saveData.getStringData("PREF_USERNAME"));

		Glide.clear(avatar);

		// A signature built from the current time gives each load a new cache key, so the avatar
		// is fetched again rather than served from an earlier cached entry.
		Glide.with(context)
				.load(Service.getUserIconAbsoluteUrl(saveData.getStringData("PREF_USER_ID")))
				.placeholder(R.mipmap.placeholder_user)
				.centerCrop()
				.signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
				.crossFade()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.transform(new GlideRoundTransform(context,10))
				.into(avatar);

		// When jUserProfile is set, it supplies company and position joined by one space;
		// otherwise that line is hidden.
		if (jUserProfile != null) {
			mCompanyPosition.setText(jUserProfile.result.companyName + " " + jUserProfile.result.position);
			mCompanyPosition.setVisibility(View.VISIBLE);
		} else {
			mCompanyPosition.setVisibility(View.GONE);
		}

		gerenateQrCode();
	}

	private void gerenateQrCode() {
		try {
			QRCodeWriter writer = new QRCodeWriter();
			BitMatrix martix = writer.encode(LoadResImage.md5(saveData.getStringData("PREF_USER_ID")), BarcodeFormat.QR_CODE, QR_WIDTH,QR_HEIGHT);
			System.out.println("w:" + martix.getWidth() + "h:" + martix.getHeight());

			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// Encodes with a UTF-8 character set hint; the loop below reads the result as QR_WIDTH
			// by QR_HEIGHT cells.
			BitMatrix bitMatrix = new QRCodeWriter().encode(LoadResImage.md5(saveData.getStringData("PREF_USER_ID")), BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			// Pixels are stored row by row in ARGB, so pixel (x, y) sits at y * QR_WIDTH + x. With
			// QR_WIDTH 400, x 3 and y 2 map to index 803. Set cells become opaque black and all
			// others opaque white.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if(bitMatrix.get(x, y)) {
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}

				}
			}
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			// A stride of QR_WIDTH matches the row-by-row layout of pixels.
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			ImageView imageView = (ImageView) findViewById(R.id.image_view);
			imageView.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}


}
