/* Stand-in for a Maps v2 marker (a map renderer is not rebuilt here): where it stands. */
package com.google.android.gms.maps.model;

public final class Marker {

	private final LatLng position;

	public Marker(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}
}
