/*
 * Drives searches against the backend and checks the rows, the dialogs and the toasts they
 * produce. It covers the range limit, the five-row cap, the tip shown only once and the retry
 * after an empty result. It also checks the refusals with no fix or no network, and the switch to
 * miles and yards when a geocoder shadow places the device in the United States.
 */
package com.quarinix.shitmaster;

import static com.quarinix.shitmaster.AppStart.LAT;
import static com.quarinix.shitmaster.AppStart.LNG;
import static com.quarinix.shitmaster.AppStart.fix;
import static com.quarinix.shitmaster.AppStart.latestDialog;
import static com.quarinix.shitmaster.AppStart.launch;
import static com.quarinix.shitmaster.AppStart.settle;
import static com.quarinix.shitmaster.AppStart.toiletNorth;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/** A geocoder that places every point in the United States. */
	@Implements(Geocoder.class)
	public static class ShadowUnitedStatesGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.US);
			address.setCountryName("United States");
			return Collections.singletonList(address);
		}
	}

	static void saveDistance(int distance) {
		// The distance is written straight into MainActivity's preferences under distanceKey
		// before launch, so the activity reads it at start.
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.prefsKey, Context.MODE_PRIVATE).edit().putInt("distanceKey", distance).commit();
	}

	static String rows(MainActivity activity) {
		StringBuilder rows = new StringBuilder();
		for (TextView row : new TextView[] { activity.tvToilet1, activity.tvToilet2, activity.tvToilet3, activity.tvToilet4, activity.tvToilet5 }) {
			// Only visible rows count, each followed by ;, so an empty string means no rows are
			// shown.
			rows.append(row.getVisibility() == View.VISIBLE ? row.getText() + ";" : "");
		}
		return rows.toString();
	}

	static int tipsShown() {
		int tips = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Counts every alert dialog titled Tip! that was shown during the test, open or
			// closed.
			tips += dialog instanceof AlertDialog && "Tip!".equals(shadowOf((AlertDialog) dialog).getTitle().toString()) ? 1 : 0;
		}
		return tips;
	}

	@Test
	public void searchShowsTheFiveNearestToiletsInRangeWithTheTipOnce() throws Exception {
		saveDistance(3);
		MainActivity activity = launch(fix(LAT, LNG));
		// The range is 3 km, so 3.5 is left out and six toilets are in range. The five rows drop
		// 2.9, and 2.4 reads 2 km. The half-metre offsets make 150.5 m read 150 m. The scrambled
		// order shows that the rows are sorted by distance.
		for (double km : new double[] { 2.9, 0.1505, 2.4, 3.5, 0.3505, 1.2, 0.6005 }) {
			toiletNorth(km);
		}
		activity.bSearchToilet.performClick();
		settle();
		assertTrue(activity.mp.isPlaying());
		assertEquals("150 m;350 m;600 m;1 km;2 km;", rows(activity));
		assertEquals(View.GONE, activity.tvTap.getVisibility());
		activity.bSearchToilet.performClick();
		settle();
		// The second search showed no second tip.
		assertEquals(1, tipsShown());
	}

	@Test
	public void searchAndAddNeedANetworkAndAFix() throws Exception {
		// GPS is off at launch and stays off
		MainActivity activity = launch(null);
		// GPS is turned off and then a new activity is built, so its GPSTracker requests nothing
		// and keeps 0, 0.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.bSearchToilet.performClick();
		assertEquals("Please Wait!", shadowOf(latestDialog()).getTitle().toString());
		activity.bAddNewToilet.performClick();
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("Please Wait!", shadowOf(latestDialog()).getTitle().toString());
		// The refused add stored nothing.
		assertEquals(0, AppStart.backend.toilets.size());

		// A fresh launch with a fix, so only the network is missing.
		activity = launch(fix(LAT, LNG));
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		// a disconnected mobile network, then a wifi-only device with none
		for (NetworkInfo mobile : new NetworkInfo[] { manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), null }) {
			shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
			for (View button : new View[] { activity.bSearchToilet, activity.bAddNewToilet }) {
				// Resetting first means the toast checked is the one from this click.
				ShadowToast.reset();
				button.performClick();
				assertEquals("No Internet Connection.", ShadowToast.getTextOfLatestToast());
			}
		}
	}

	@Test
	public void noToiletInRangeSaysSoAndRetrySearchesAgain() throws Exception {
		MainActivity activity = launch(fix(LAT, LNG));
		// At 1.5 km this toilet lies outside the default 1 km range.
		toiletNorth(1.5);
		activity.bSearchToilet.performClick();
		settle();
		assertEquals("No toilets found!", shadowOf(latestDialog()).getTitle().toString());
		// This toilet is stored while the dialog is still open, so the search started by its
		// negative button finds it.
		toiletNorth(0.2505);
		latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals("250 m;", rows(activity));
	}

	@Test
	@Config(shadows = ShadowUnitedStatesGeocoder.class)
	public void inTheUnitedStatesTheDistanceIsMilesAndRowsReadInYardsAndMiles() throws Exception {
		saveDistance(3);
		MainActivity activity = launch(fix(LAT, LNG));
		// In the United States the saved 3 is read as miles, about 4.83 km, so 5 km is out. 0.5005
		// km is about 547.35 yards and reads 547 y; 2 km is about 1.24 mi and reads 1 mi; 4.5 km
		// is about 2.80 mi and reads 2 mi.
		for (double km : new double[] { 0.5005, 2, 4.5, 5 }) {
			toiletNorth(km);
		}
		activity.bSearchToilet.performClick();
		settle();
		assertEquals("547 y;1 mi;2 mi;", rows(activity));
	}
}
