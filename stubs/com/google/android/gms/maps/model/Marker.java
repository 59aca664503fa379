/* Stand-in for Google Play services Maps' Marker (not the real library, plain map renderer stand-in): one marker on the
 * plain map; position, title, snippet and whether its info window (title and snippet beside the dot) shows. */
package com.google.android.gms.maps.model;

public final class Marker {
	private LatLng position;
	private String title;
	private String snippet;
	private final boolean draggable;
	private boolean infoWindowShown;
	private Runnable onChange;

	/** Made by GoogleMap.addMarker; onChange redraws the map. */
	public Marker(MarkerOptions options, Runnable onChange) {
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.draggable = options.draggable;
		this.onChange = onChange;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		changed();
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
		changed();
	}

	public boolean isDraggable() {
		return draggable;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
		changed();
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	private void changed() {
		if (onChange != null)
			onChange.run();
	}
}
