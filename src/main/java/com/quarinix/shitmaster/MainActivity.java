package com.quarinix.shitmaster;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quarinix.shitmaster.AllJSON.CheckToiletInArea;
import com.quarinix.shitmaster.AllJSON.FetchToilets;
import com.quarinix.shitmaster.helpers.GPSTracker;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Suppresses lint's API-level warnings for the whole class. The getSize call in onCreate is
 * guarded by an SDK_INT check instead.
 */
@SuppressLint("NewApi")
public class MainActivity extends ActionBarActivity implements OnClickListener {

	MediaPlayer mp;
	boolean isSoundActive;
	/**
	 * Preference keys. Reads and writes must use the same keys, or saved values are not found on
	 * the next launch.
	 */
	String distanceKey = "distanceKey", soundKey = "soundKey";
	/**
	 * Name of the shared preferences file. It is public and static, so other classes can open the
	 * same file.
	 */
	public static String prefsKey = "prefsKey";
	SharedPreferences prefs;
	Button bSearchToilet, bAddNewToilet, bSound;
	Button bToilet1, bToilet2, bToilet3, bToilet4, bToilet5;
	TextView tvTap, tvToilet1, tvToilet2, tvToilet3, tvToilet4, tvToilet5;
	int width;
	GPSTracker gps;
	/**
	 * Zero means no location yet. The search and add paths treat a latitude of exactly 0.0 as not
	 * fetched and show alertDialog.
	 */
	double lat = 0, lng = 0;
	/**
	 * distance is the working search radius that the seek bar edits. mDistance keeps the saved
	 * value, read in onCreate or saved by Done, and Cancel restores it.
	 */
	int distance, mDistance;

	ConnectivityManager connectivityManager;
	NetworkInfo wifiInfo, mobileInfo;

	@Override
	protected void onPause() {
		// pause the media player
		super.onPause();
		// Pauses and rewinds the flush sound only if it is still playing, so leaving the screen
		// cuts it off and the next search plays it from the start.
		if (mp.isPlaying()) {
			mp.pause();
			mp.seekTo(0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mp.release();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// construct the MediaPlayer object when the activity is created
		mp = MediaPlayer.create(this, R.raw.flush);

		final ActionBar actionBar = getSupportActionBar();

		// for change color text
		actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>eZToilet</font>"));

		// chang background of the action bar
		Drawable drawable = this.getResources().getDrawable(R.drawable.add_new_toilet);
		actionBar.setBackgroundDrawable(drawable);

		prefs = this.getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
		// Defaults to 1 when nothing is saved, matching the seek bar's lower bound of 1.
		distance = prefs.getInt(distanceKey, 1);
		mDistance = distance;

		// Sound stays on until the user turns it off.
		isSoundActive = prefs.getBoolean(soundKey, true);

		bSearchToilet = (Button) findViewById(R.id.bSearchToilet);
		bAddNewToilet = (Button) findViewById(R.id.bAddNew);
		bSound = (Button) findViewById(R.id.bSound);

		bSearchToilet.setOnClickListener(this);
		bAddNewToilet.setOnClickListener(this);
		bSound.setOnClickListener(this);

		if (isSoundActive) {
			bSound.setBackgroundResource(R.drawable.sound_on);
		}
		if (!isSoundActive) {
			bSound.setBackgroundResource(R.drawable.sound_off);
		}

		// add AdMob
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// initialize variables
		initialize();
		// without a fix until GPS is on; onResume renews it then
		gps = new GPSTracker(getApplicationContext());

		// get the width of the screen
		Display display = getWindowManager().getDefaultDisplay();

		// Display.getSize needs API 13. Older versions fall back to getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		} else {
			width = display.getWidth();
		}

		// Square button half the screen wide, centred horizontally. For a width of 1080 it is 540
		// by 540, with leftMargin 540 - 270 = 270. It sits above the ad banner with a 10 px gap.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width / 2, width / 2);
		int w = width / 2;
		params.addRule(RelativeLayout.ABOVE, R.id.adView);
		params.bottomMargin = 10;
		params.leftMargin = (width / 2) - w / 2;
		bSearchToilet.setLayoutParams(params);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// turn on the gps
		if (!isGpsOn()) {
			turnOnGps();
		}
		// turnOnGps only starts the settings screen, so this check usually still fails right away.
		// The tracker is renewed on the next onResume, after the user returns with GPS on.
		if (isGpsOn()) {
			gps = new GPSTracker(getApplicationContext());

			lat = gps.getLatitude();
			lng = gps.getLongitude();
		}
	}

	private void initialize() {
		tvTap = (TextView) findViewById(R.id.tevTapToSearch);
		bToilet1 = (Button) findViewById(R.id.bToilet1);
		bToilet2 = (Button) findViewById(R.id.bToilet2);
		bToilet3 = (Button) findViewById(R.id.bToilet3);
		bToilet4 = (Button) findViewById(R.id.bToilet4);
		bToilet5 = (Button) findViewById(R.id.bToilet5);
		tvToilet1 = (TextView) findViewById(R.id.tvToilet1);
		tvToilet2 = (TextView) findViewById(R.id.tvToilet2);
		tvToilet3 = (TextView) findViewById(R.id.tvToilet3);
		tvToilet4 = (TextView) findViewById(R.id.tvToilet4);
		tvToilet5 = (TextView) findViewById(R.id.tvToilet5);
	}

	@Override
	public void onClick(View v) {
		/* Set sound on the button */
		if (v == bSound) {

			// The saved preference, not the field, decides the current state. commit writes it
			// synchronously before the click returns.
			isSoundActive = prefs.getBoolean(soundKey, true);
			Editor editor = prefs.edit();
			if (isSoundActive) {
				editor.putBoolean(soundKey, false);
				bSound.setBackgroundResource(R.drawable.sound_off);
			} else {
				editor.putBoolean(soundKey, true);
				bSound.setBackgroundResource(R.drawable.sound_on);
			}
			editor.commit();
		}

		/* ---------------------------------------------------------------------------- */
		/* Begin search nearby toilets */
		if (v == bSearchToilet) {

			// gps has no fix while GPS is off, so a latitude of 0.0 shows alertDialog below.
			lat = gps.getLatitude();
			lng = gps.getLongitude();

			connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			// check wifi availability
			wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// if Internet is not connected from wifi, check it for mobile
			mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			// if both are not connected (a wifi-only device has no mobile network info)
			if (!wifiInfo.isConnected() && (mobileInfo == null || !mobileInfo.isConnected())) {
				Toast.makeText(this, "No Internet Connection.", Toast.LENGTH_SHORT).show();
			} else {
				// Re-read so that a sound toggle made since onCreate takes effect.
				isSoundActive = prefs.getBoolean(soundKey, true);
				if (isSoundActive) {
					mp.start();
				}

				if (!isGpsOn()) {
					turnOnGps();
				}

				// Uses the coordinates read at the start of this click. A latitude of exactly 0.0
				// shows alertDialog instead of starting FetchToilets.
				if (Double.compare(lat, 0) != 0) {
					FetchToilets fetchToilets = new FetchToilets(MainActivity.this, tvTap, bToilet1, bToilet2, bToilet3, bToilet4, bToilet5, tvToilet1, tvToilet2, tvToilet3,
							tvToilet4, tvToilet5, distance, lat, lng);
					fetchToilets.execute();
				} else {
					alertDialog();
				}
			}
		}

		/* End search nearby toilet */
		/* ---------------------------------------------------------------------------- */

		/*
		 * Add new toilet: warn the user first, then check the current location for an existing toilet
		 */
		if (v == bAddNewToilet) {

			// Coordinates are captured here, so Add! uses the location from the time of this tap,
			// not from when the dialog button is pressed.
			lat = gps.getLatitude();
			lng = gps.getLongitude();

			connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			// check wifi for availability
			wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// if Internet is not connected from wifi, check it for mobile
			mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			// if both are not connected
			if (!wifiInfo.isConnected() && (mobileInfo == null || !mobileInfo.isConnected())) {
				Toast.makeText(this, "No Internet Connection.", Toast.LENGTH_SHORT).show();
			} else {
				// alertDialog for warning user this dialog show when click add new
				AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle("Add New Public Toilet!").setMessage("Please add a real and public toilet. "
						+ "Doing prank in this app may cause inconvenience to any other person.").setPositiveButton("Add!", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (isGpsOn() == false) {
							turnOnGps();
						}

						// Same zero-latitude rule as the search path. The dialog is cancelled
						// whichever branch runs.
						if (Double.compare(lat, 0) != 0) {
							/* check whether a toilet already exists in this area */
							CheckToiletInArea add = new CheckToiletInArea(MainActivity.this, lat, lng);
							add.execute();
						} else {
							alertDialog();
						}

						dialog.cancel();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				dialog.show();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection

		switch (item.getItemId()) {
		case R.id.itemShareApp:
			Intent shareApp = new Intent(android.content.Intent.ACTION_SEND);
			shareApp.setType("text/plain");
			shareApp.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "write email address" });
			shareApp.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"Join the revolution to keep your city clean. Go to your google playstore and download "
							+ "\"eZToilet\" FREE APP to search and locate public toilet in need hours. You can also add more toilets by pressing Add Toilet Button.\nThank You\n"
							+ "Check Out ");
			shareApp.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.quarinix.shitmaster");
			try {
				startActivity(Intent.createChooser(shareApp, "Share App....."));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.itemSetDistance:
			myCustomDialogSeekBar();
			break;

		case R.id.itemAppInfo:
			myCustomDialogAboutApp();
			break;

		}

		return super.onOptionsItemSelected(item);
	}

	void alertDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle("Please Wait!").setMessage("Please wait. Your location is not fetched!")
				.setNegativeButton("Ok!", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		dialog.show();
	}

	void myCustomDialogAboutApp() {

		final Dialog dialog = new Dialog(MainActivity.this);
		dialog.setContentView(R.layout.about_app);
		dialog.setTitle("About App!");

		// set the conntainer about application
		TextView tvAbout = (TextView) dialog.findViewById(R.id.tvAbout);
		tvAbout
				.setText("Search public toilets near you by just tapping the toilet button.\n\nYou can set maximum "
						+ "distance to search nearby toilets.\n\nThere are five results to the nearest toilet.\n\nYou can "
						+ "also add new public toilets to help people.\n\nBut we request you to add real and public toilet. "
						+ "Because adding fake toilet in this app may cause inconvenience to someone else.\n\nAnd if you "
						+ "find any toilet fake you can flag it as fake toilet by long press the toilet icon.\n\n");

		// different social sites links
		TextView tvEmail = (TextView) dialog.findViewById(R.id.tvEmail);
		TextView tvTwitter = (TextView) dialog.findViewById(R.id.tvTwitter);
		TextView tvFacebook = (TextView) dialog.findViewById(R.id.tvFacebook);

		// email
		tvEmail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:samplestudio@mail.example"));
				intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for ShitMaster");
				startActivity(intent);

			}
		});

		// twitter

		tvTwitter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				String url = "http://twitter.com/samplestudio";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);

			}
		});

		// facebook
		tvFacebook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://facebook.com/samplestudio";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);

			}
		});
		// cancel button
		Button dialogButtonCancel = (Button) dialog.findViewById(R.id.bOkAboutDismiss);
		dialogButtonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Units depend on the country name from getAddress. Any other name, or the empty string on
	 * failure, keeps KM.
	 */
	void myCustomDialogSeekBar() {
		String units = "KM";
		final String address = getAddress(lat, lng);
		// Exact string match, so only these two names in this spelling switch the label to Miles.
		if (address.equals("United States") || address.equals("Canada")) {
			units = "Miles";
		}

		final Dialog dialog = new Dialog(MainActivity.this);
		dialog.setContentView(R.layout.menu_seekbar);
		dialog.setTitle("Search Toilet in distance");

		// text view for showing distance
		final TextView text = (TextView) dialog.findViewById(R.id.tvDistanceShow);
		final SeekBar sbDistance = (SeekBar) dialog.findViewById(R.id.sbDistance);

		sbDistance.setProgress(distance);
		text.setText(distance + " " + units);
		if (address.equals("United States") || address.equals("Canada")) {
			// Shows distance times 0.621371; for example, 1 shows "0.621371 Miles".
			text.setText((distance * 0.621371) + " " + units);
		}

		sbDistance.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Changes stay in memory until Done saves them. Leaving the dialog without Done or
				// Cancel keeps the dragged value for the next search.
				distance = sbDistance.getProgress();

				text.setText(distance + " KM");
				if (address.equals("United States") || address.equals("Canada")) {
					text.setText(distance + " Miles");
				}

				// the search distance is at least 1
				if (sbDistance.getProgress() < 1) {
					distance = 1;
					text.setText(distance + " KM");
					if (address.equals("United States") || address.equals("Canada")) {
						text.setText(distance + " Miles");
					}
				}
			}
		});

		// cancel button
		Button dialogButtonCancel = (Button) dialog.findViewById(R.id.bCancelDistance);
		dialogButtonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Discards dragged changes by going back to the saved value.
				distance = mDistance;
				dialog.dismiss();
			}
		});

		// done button
		Button dialogButtonDone = (Button) dialog.findViewById(R.id.bDoneDistance);
		dialogButtonDone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Editor editor = prefs.edit();
				// Persists the radius for later launches. The same field is what the next search
				// passes to FetchToilets.
				editor.putInt(distanceKey, distance);
				editor.commit();
				mDistance = distance;
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Opens the system location settings. The new state is picked up only when the user comes back
	 * and onResume runs.
	 */
	void turnOnGps() {
		Toast.makeText(MainActivity.this, "Turn on Gps and press back button.", Toast.LENGTH_LONG).show();
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(intent);
	}

	public boolean isGpsOn() {
		LocationManager manager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider counts, so network location alone reports off.
		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns the country name of the first geocoder result. It returns an empty string when there
	 * is no result or no country name. On IOException it also shows the message as a toast. Names
	 * come in the language of the default locale.
	 */
	public String getAddress(double lat, double lng) {
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		String country = "";
		try {
			List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);

			// keep the empty country when nothing is found
			if (addresses != null && !addresses.isEmpty() && addresses.get(0).getCountryName() != null) {
				Address obj = addresses.get(0);
				country = obj.getCountryName();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		return country;
	}
}
