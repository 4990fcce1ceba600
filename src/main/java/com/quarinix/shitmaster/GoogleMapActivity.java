/*
 * Opens a map at one toilet whose coordinates come from the starting intent, as put there by the
 * tap on a search row.
 */
package com.quarinix.shitmaster;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows the toilet given by the intent's "toiletLat" and "toiletLng" extras on a map, with a
 * marker at it and the camera centred there.
 */
public class GoogleMapActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_google_map);

		// A missing extra reads as 0, which would put the marker at latitude 0, longitude 0.
		LatLng toilet = new LatLng(getIntent().getDoubleExtra("toiletLat", 0), getIntent().getDoubleExtra("toiletLng", 0));
		GoogleMap map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		map.addMarker(new MarkerOptions().position(toilet));
		// moveCamera jumps straight to the point without animating; 16 is the zoom level.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(toilet, 16));
	}
}
