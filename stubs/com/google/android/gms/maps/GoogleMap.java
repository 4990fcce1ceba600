/*
 * Stand-in for the Maps v2 map (a map renderer is not rebuilt here): it draws nothing and keeps the
 * markers and the camera so that they can be read back.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public final List<Marker> markers = new ArrayList<Marker>();
	public CameraUpdate camera;

	/**
	 * This only records the position, while the real map also draws the marker.
	 */
	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options.getPosition());
		markers.add(marker);
		return marker;
	}

	/**
	 * This only stores the update, and nothing is redrawn.
	 */
	public void moveCamera(CameraUpdate update) {
		camera = update;
	}
}
