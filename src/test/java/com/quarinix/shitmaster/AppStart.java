/*
 * Holds what the tests share. LAT and LNG make the default fix, and toiletNorth places toilets at
 * a known distance from it. launch prepares the device and a new backend and builds MainActivity.
 * settle and latestDialog let a test wait for task results and read the dialog they open. start
 * drives the app from the command line and prints the screen after each step.
 */
package com.quarinix.shitmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import backend.ToiletBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * The app's start: does the host's part (location permission, a GPS fix, the flush sound's media
 * info, the backend stand-in behind the eztoilet.server setting) and launches MainActivity under
 * Robolectric. Not named like a test, so the suite only uses its helpers. Run it with
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dlat=.. -Dlng=..]
 * [-Dtaps=bAddNew,Add!,bSearchToilet]: each tap clicks a view by id, or a button of the open dialog
 * by its text, and the screen is printed after it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/**
	 * KM_PER_DEGREE is 6371·π/180, about 111.19 km per degree of latitude.
	 */
	static final double LAT = 48.8584, LNG = 2.2945, KM_PER_DEGREE = 6371 * Math.PI / 180;
	static ToiletBackend backend;

	/** Stores a toilet this many km north of the default fix and answers its id. */
	static String toiletNorth(double km) {
		// toiletNorth(0.5) adds about 0.0045° of latitude at the same longitude. Along a meridian
		// the backend's haversine returns R·Δφ, so a search finds this toilet at 0.5 km, up to
		// floating rounding.
		return backend.add(LAT + km / KM_PER_DEGREE, LNG);
	}

	static Location fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		return location;
	}

	/** Launches MainActivity with this GPS fix (null for none) against a new, empty backend. */
	static MainActivity launch(Location gpsFix) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The location permissions are granted before the activity starts, so GPSTracker's
		// location calls have them.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// A null fix leaves no last location, so GPSTracker stays at 0, 0.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, gpsFix);
		// ShadowMediaPlayer needs media info registered for each data source it plays. This entry
		// makes the flush sound last 400 ms with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.flush),
				new ShadowMediaPlayer.MediaInfo(400, 0));
		// Robolectric gives an activity's resources the system class loader, which can't make the
		// progress dialogs' spinner; making one through the application caches its drawable's class
		new ProgressBar(app);
		// the app's AsyncTasks run as they are started; their results come with settle()
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Stopping the previous server means each launch begins with an empty store.
		if (backend != null) {
			backend.stop();
		}
		backend = new ToiletBackend();
		// JSONParser reads this property at every request, so activities built later in the same
		// test also reach the new port.
		System.setProperty("eztoilet.server", backend.start());
		// setup takes the activity through create, start and resume, so GPSTracker and the views
		// are ready on return.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void settle() {
		// Runs everything queued on the main looper, such as onPostExecute callbacks. Any task
		// those callbacks start also runs at once, because the executor is inline.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog latestDialog() {
		// ProgressDialog extends AlertDialog, so this can return a progress dialog. It returns
		// null when no alert dialog has been shown.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void start() throws Exception {
		// -Dlat and -Dlng default to the text of LAT and LNG.
		MainActivity activity = launch(fix(Double.parseDouble(System.getProperty("lat", LAT + "")), Double.parseDouble(System.getProperty("lng", LNG + ""))));
		print(activity);
		for (String tap : System.getProperty("taps", "").split(",")) {
			// An empty taps property splits into one empty string, which is skipped here.
			if (tap.isEmpty()) {
				continue;
			}
			// getIdentifier returns 0 when no view id has this name, and the tap is then read as a
			// dialog button label.
			int id = activity.getResources().getIdentifier(tap, "id", activity.getPackageName());
			if (id != 0) {
				activity.findViewById(id).performClick();
			} else {
				AlertDialog dialog = latestDialog();
				for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
					Button button = dialog.getButton(which);
					// contentEquals compares characters whatever the CharSequence type of the
					// button text is.
					if (button != null && tap.contentEquals(button.getText())) {
						button.performClick();
					}
				}
			}
			settle();
			System.out.println("\n-- tapped " + tap);
			print(activity);
		}
	}

	private static void print(MainActivity activity) {
		System.out.println("action bar: " + activity.getSupportActionBar().getTitle());
		// The parent of bSearchToilet is taken as the main screen, and its visible children are
		// listed in layout order.
		ViewGroup screen = (ViewGroup) activity.findViewById(R.id.bSearchToilet).getParent();
		for (int i = 0; i < screen.getChildCount(); i++) {
			View view = screen.getChildAt(i);
			if (view.getVisibility() == View.VISIBLE) {
				// Button extends TextView, so buttons print their labels too.
				System.out.println("  " + activity.getResources().getResourceEntryName(view.getId())
						+ (view instanceof TextView ? " [" + ((TextView) view).getText() + "]" : ""));
			}
		}
		AlertDialog dialog = latestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
		}
		// getNextStartedActivity removes the intent it returns, so each started activity is
		// printed only once.
		Intent started = shadowOf(activity).getNextStartedActivity();
		if (started != null) {
			System.out.println("started: " + started + " " + started.getExtras());
		}
		// true is the default here, so a sound choice that was never saved prints as on.
		System.out.println("sound on: " + activity.prefs.getBoolean(activity.soundKey, true) + "; toilets in backend: " + backend.toilets.size());
	}
}
