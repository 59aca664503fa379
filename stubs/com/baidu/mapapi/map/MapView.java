/* Stand-in for Baidu Map SDK's MapView (not the real library, plain map renderer stand-in): a plain View that draws a flat
 * background with a grid, the BaiduMap's markers as dots (with their titles) at Web-Mercator positions around the camera
 * centre, and lets a finger drag pan the camera. No tiles are loaded. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastX, lastY;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public BaiduMap getMap() {
		return map;
	}

	/* The host screen's lifecycle calls; this stand-in holds no native map, so there is nothing to pause or free. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	private double worldSize() {
		return 256.0 * getResources().getDisplayMetrics().density * Math.pow(2, map.zoom);
	}

	private static double mercX(double lng) {
		return (lng + 180.0) / 360.0;
	}

	private static double mercY(double lat) {
		double s = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, lat))));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth(), h = getHeight();
		canvas.drawColor(Color.rgb(0xEE, 0xEA, 0xE0));
		float density = getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(density);
		paint.setColor(Color.rgb(0xD8, 0xD2, 0xC4));
		float step = 64 * density;
		for (float x = 0; x < w; x += step)
			canvas.drawLine(x, 0, x, h, paint);
		for (float y = 0; y < h; y += step)
			canvas.drawLine(0, y, w, y, paint);

		double size = worldSize();
		double cx = mercX(map.target.longitude) * size, cy = mercY(map.target.latitude) * size;
		List<MarkerOptions> markers;
		synchronized (map.markers) {
			markers = new ArrayList<MarkerOptions>(map.markers);
		}
		paint.setTextSize(12 * density);
		for (MarkerOptions m : markers) {
			float x = (float) (mercX(m.position.longitude) * size - cx + w / 2.0);
			float y = (float) (mercY(m.position.latitude) * size - cy + h / 2.0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
			canvas.drawCircle(x, y, 8 * density, paint);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(x, y, 3 * density, paint);
			if (m.title != null) {
				paint.setColor(Color.DKGRAY);
				canvas.drawText(m.title, x + 11 * density, y + 4 * density, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a one-finger drag is handled, which pans the camera. There is no pinch or
		// double-tap zoom and no fling, all of which the Baidu SDK's map view supports by default.
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				double size = worldSize();
				double cx = mercX(map.target.longitude) * size - (event.getX() - lastX);
				double cy = mercY(map.target.latitude) * size - (event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
				double lng = cx / size * 360.0 - 180.0;
				double n = Math.PI - 2 * Math.PI * (cy / size);
				double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
				lng = ((lng + 540.0) % 360.0) - 180.0;
				map.target = new LatLng(Math.max(-85, Math.min(85, lat)), lng);
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				getParent().requestDisallowInterceptTouchEvent(false);
				return true;
		}
		return super.onTouchEvent(event);
	}
}
