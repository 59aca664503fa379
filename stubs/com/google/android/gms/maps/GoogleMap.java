/* Stand-in for Google Play services Maps' GoogleMap (not the real library, plain map renderer stand-in): keeps the markers
 * and the camera it is given and draws them on the plain view of its SupportMapFragment (flat background, markers as dots,
 * an info window as text beside a dot). A finger on a draggable marker drags it and reports start/drag/end to the
 * OnMarkerDragListener; a finger elsewhere pans the camera. No tiles are loaded. */
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng target = new LatLng(0, 0);
	private float zoom = 2f;
	private OnMarkerDragListener markerDragListener;
	private View view;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Runnable redraw = new Runnable() {
		@Override
		public void run() {
			invalidate();
		}
	};

	private Marker dragged;
	private float lastX, lastY;

	GoogleMap() {
	}

	void setView(View view) {
		this.view = view;
		invalidate();
	}

	private void invalidate() {
		if (view != null)
			view.postInvalidate();
	}

	public void clear() {
		synchronized (markers) {
			markers.clear();
		}
		invalidate();
	}

	/**
	 * A MarkerOptions without a position gives a Marker that is never stored or drawn in this
	 * stub, unlike Google Maps, which throws IllegalArgumentException when no position is set.
	 */
	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, redraw);
		if (options.getPosition() != null) {
			synchronized (markers) {
				markers.add(marker);
			}
		}
		invalidate();
		return marker;
	}

	/** Moves the camera at once (the plain renderer does not animate). */
	public void animateCamera(CameraUpdate update) {
		if (update == null || update.target == null)
			return;
		target = update.target;
		zoom = update.zoom;
		invalidate();
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	// ----- plain renderer -----

	private double worldSize(View v) {
		return 256.0 * v.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
	}

	private static double mercX(double lng) {
		return (lng + 180.0) / 360.0;
	}

	private static double mercY(double lat) {
		double s = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, lat))));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	private float screenX(View v, LatLng p) {
		double size = worldSize(v);
		return (float) ((mercX(p.longitude) - mercX(target.longitude)) * size + v.getWidth() / 2.0);
	}

	private float screenY(View v, LatLng p) {
		double size = worldSize(v);
		return (float) ((mercY(p.latitude) - mercY(target.latitude)) * size + v.getHeight() / 2.0);
	}

	private LatLng fromScreen(View v, float x, float y) {
		double size = worldSize(v);
		double wx = mercX(target.longitude) + (x - v.getWidth() / 2.0) / size;
		double wy = mercY(target.latitude) + (y - v.getHeight() / 2.0) / size;
		double lng = wx * 360.0 - 180.0;
		lng = ((lng + 540.0) % 360.0) - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * wy)));
		return new LatLng(Math.max(-85, Math.min(85, lat)), lng);
	}

	private List<Marker> snapshot() {
		synchronized (markers) {
			return new ArrayList<Marker>(markers);
		}
	}

	void draw(View v, Canvas canvas) {
		int w = v.getWidth(), h = v.getHeight();
		float density = v.getResources().getDisplayMetrics().density;
		canvas.drawColor(Color.rgb(0xE8, 0xEA, 0xED));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(density);
		paint.setColor(Color.rgb(0xD0, 0xD4, 0xD9));
		float step = 64 * density;
		for (float x = 0; x < w; x += step)
			canvas.drawLine(x, 0, x, h, paint);
		for (float y = 0; y < h; y += step)
			canvas.drawLine(0, y, w, y, paint);

		paint.setTextSize(12 * density);
		for (Marker m : snapshot()) {
			float x = screenX(v, m.getPosition()), y = screenY(v, m.getPosition());
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.rgb(0xEA, 0x43, 0x35));
			canvas.drawCircle(x, y, 8 * density, paint);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(x, y, 3 * density, paint);
			if (m.isInfoWindowShown() || m == dragged) {
				paint.setColor(Color.DKGRAY);
				float ty = y - 12 * density;
				String text = (m.getTitle() == null ? "" : m.getTitle())
						+ (m.getSnippet() == null ? "" : "\n" + m.getSnippet());
				String[] lines = text.split("\n");
				for (int i = lines.length - 1; i >= 0; i--) {
					canvas.drawText(lines[i], x - paint.measureText(lines[i]) / 2, ty, paint);
					ty -= 14 * density;
				}
			}
		}
	}

	boolean onTouch(View v, MotionEvent event) {
		float density = v.getResources().getDisplayMetrics().density;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				dragged = null;
				for (Marker m : snapshot()) {
					if (m.isDraggable() && Math.hypot(screenX(v, m.getPosition()) - lastX,
							screenY(v, m.getPosition()) - lastY) < 24 * density) {
						dragged = m;
					}
				}
				if (v.getParent() != null)
					v.getParent().requestDisallowInterceptTouchEvent(true);
				// The drag starts as soon as a finger goes down within 24 dp of a draggable
				// marker, unlike Google Maps, where a marker drag starts only after a long press.
				if (dragged != null && markerDragListener != null)
					markerDragListener.onMarkerDragStart(dragged);
				return true;
			case MotionEvent.ACTION_MOVE:
				if (dragged != null) {
					dragged.setPosition(fromScreen(v, event.getX(), event.getY()));
					if (markerDragListener != null)
						markerDragListener.onMarkerDrag(dragged);
				} else {
					target = fromScreen(v, v.getWidth() / 2f - (event.getX() - lastX),
							v.getHeight() / 2f - (event.getY() - lastY));
					invalidate();
				}
				lastX = event.getX();
				lastY = event.getY();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (v.getParent() != null)
					v.getParent().requestDisallowInterceptTouchEvent(false);
				Marker m = dragged;
				dragged = null;
				if (m != null && markerDragListener != null)
					markerDragListener.onMarkerDragEnd(m);
				invalidate();
				return true;
		}
		return false;
	}
}
