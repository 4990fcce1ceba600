/*
 * Holds one GPS position for its callers. The constructor registers this object for GPS updates
 * and seeds it at once with the last known fix. Each later update overwrites both coordinates
 * through onLocationChanged, and the getters simply read them back.
 */
package com.quarinix.shitmaster.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Keeps the latest GPS fix: the last known one when created, then each update. Both coordinates
 * are 0 while there is no fix, which the callers treat as not fetched.
 */
public class GPSTracker implements LocationListener {

	// updates at most every 10 seconds or 10 metres
	private static final long MIN_TIME_BW_UPDATES = 10000;
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

	double latitude, longitude;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// If GPS is off at construction, no updates are ever requested. The coordinates then
			// stay 0 for this tracker's lifetime even if GPS is turned on later, since
			// onProviderEnabled does nothing.
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
				// Seeding here spares callers a wait for the first update. A null last fix leaves
				// both coordinates at 0.
				Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location != null) {
					onLocationChanged(location);
				}
			}
		} catch (SecurityException e) {
			// no location permission: stay without a fix
			e.printStackTrace();
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Both coordinates are set together from the same fix.
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
