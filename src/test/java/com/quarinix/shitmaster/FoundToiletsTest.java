/*
 * Checks the rows that a search fills in. A click on a row opens the map at that row's toilet; a
 * long press asks before flagging it fake. Both read the row's toilet from the order the backend
 * returned, and the backend's flag counts show which id was flagged.
 */
package com.quarinix.shitmaster;

import static com.quarinix.shitmaster.AppStart.LAT;
import static com.quarinix.shitmaster.AppStart.LNG;
import static com.quarinix.shitmaster.AppStart.backend;
import static com.quarinix.shitmaster.AppStart.fix;
import static com.quarinix.shitmaster.AppStart.latestDialog;
import static com.quarinix.shitmaster.AppStart.launch;
import static com.quarinix.shitmaster.AppStart.settle;
import static com.quarinix.shitmaster.AppStart.toiletNorth;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoundToiletsTest {

	/**
	 * Both toilets fall within the default 1 km range: id 1 at 0.5 km and id 2 at 0.2 km. Rows
	 * come nearest first, so row 1 holds toilet 2 and row 2 holds toilet 1.
	 */
	static MainActivity searched() throws Exception {
		MainActivity activity = launch(fix(LAT, LNG));
		toiletNorth(0.5);
		toiletNorth(0.2);
		activity.bSearchToilet.performClick();
		settle();
		return activity;
	}

	@Test
	public void clickingARowShowsItsToiletOnTheMap() throws Exception {
		MainActivity activity = searched();
		// Row 2 is toilet 1, the one 0.5 km north.
		activity.bToilet2.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoogleMapActivity.class.getName(), intent.getComponent().getClassName());
		// The latitude is read back from the store because toiletNorth computed it.
		double lat = backend.toilets.get("1")[0];
		assertEquals(lat, intent.getDoubleExtra("toiletLat", 0), 0);
		assertEquals(LNG, intent.getDoubleExtra("toiletLng", 0), 0);

		// The map activity is built from the very intent MainActivity started, so it sees the same
		// extras.
		GoogleMapActivity mapActivity = Robolectric.buildActivity(GoogleMapActivity.class, intent).setup().get();
		GoogleMap map = ((SupportMapFragment) mapActivity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(1, map.markers.size());
		assertEquals(lat, map.markers.get(0).getPosition().latitude, 0);
		assertEquals(LNG, map.markers.get(0).getPosition().longitude, 0);
		assertEquals(lat, map.camera.target.latitude, 0);
		assertEquals(LNG, map.camera.target.longitude, 0);
	}

	@Test
	public void longPressingARowFlagsItsToiletFakeOnYesOnly() throws Exception {
		MainActivity activity = searched();
		// a finger held down on the row, then lifted
		activity.bToilet1.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Idling past the tap timeout plus the long-press timeout lets the view's pending
		// long-press check fire while the finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout()));
		activity.bToilet1.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		settle();
		assertEquals("Flag Fake!", shadowOf(latestDialog()).getTitle().toString());
		// The handled long press stops the release from also counting as a click, so no map
		// activity started.
		assertNull(shadowOf(activity).getNextStartedActivity());
		latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		// Choosing No sent no flag to the backend.
		assertTrue(backend.flags.isEmpty());

		// performLongClick skips the touch timing and brings up the same confirmation.
		activity.bToilet1.performLongClick();
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("Flagged!", shadowOf(latestDialog()).getTitle().toString());
		// Row 1 is toilet 2, so that id alone is flagged, once.
		assertEquals(Integer.valueOf(1), backend.flags.get("2"));
		assertEquals(1, backend.flags.size());
	}
}
