/* Stand-in for Google Play services Maps' SupportMapFragment (not the real library, plain map renderer stand-in): a support
 * Fragment whose view is a plain View on which its GoogleMap draws itself; getMap() works at once. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	public SupportMapFragment() {
	}

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new MapSurface(inflater.getContext(), map);
		map.setView(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		map.setView(null);
		super.onDestroyView();
	}

	private static final class MapSurface extends View {
		private final GoogleMap map;

		MapSurface(Context context, GoogleMap map) {
			super(context);
			this.map = map;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			map.draw(this, canvas);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return map.onTouch(this, event) || super.onTouchEvent(event);
		}
	}
}
