/*
 * Fetches up to five nearby toilets from a server for the device's current position and shows them
 * in five prepared button and label rows. The constructor hides every row. AsyncTask then runs its
 * callbacks in order: onPreExecute reads fresh GPS coordinates and shows a blocking progress
 * dialog; doInBackground looks up the country, sends lat, lng and search distance, and fills
 * parallel result lists. onPostExecute reveals one row per result, formats its distance, and wires
 * a tap to open the map and a long press to flag the toilet as fake.
 */
package com.quarinix.shitmaster.AllJSON;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarinix.shitmaster.GoogleMapActivity;
import com.quarinix.shitmaster.MainActivity;
import com.quarinix.shitmaster.helpers.GPSTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchToilets extends AsyncTask<String, String, String> {

	JSONParser jParser = new JSONParser();
	JSONArray products = null;
	/**
	 * latList, lngList, ids and distLoc are parallel lists: index i in each describes the same
	 * toilet, and all four are appended together in doInBackground.
	 */
	ArrayList<String> latList = new ArrayList<String>();
	ArrayList<String> lngList = new ArrayList<String>();
	/**
	 * Rows are kept in order, so result index i is shown in button and label number i+1.
	 */
	ArrayList<Button> buttonToilets = new ArrayList<Button>();
	ArrayList<TextView> textToilets = new ArrayList<TextView>();
	ArrayList<String> ids = new ArrayList<String>();
	ArrayList<String> distLoc = new ArrayList<String>();
	/**
	 * length is the number of rows to fill, capped at 5; lengthArray is the count the server
	 * reports and decides whether the no-results dialog appears.
	 */
	int length;
	int lengthArray;
	boolean isDialogShown;
	/**
	 * Preference key marking that the flagging tip has already been shown.
	 */
	String dilogOnceShown = "dialogOnceShown";
	

	private ProgressDialog pDialog;

	// url to fetch nearby toilets
	private static String url_all_products = "https://api.example/eztoilet/fetch_toilets.php";

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PRODUCTS = "products";
	private static final String TAG_LENGTH = "length";

	GPSTracker gps;
	Context context;
	TextView tvTap;
	Button bToilet1, bToilet2, bToilet3, bToilet4, bToilet5;
	TextView tvToilet1, tvToilet2, tvToilet3, tvToilet4, tvToilet5;
	int distance;
	double currentLat, currentLng;
	int success;
	SharedPreferences prefs;
	String address;

	public FetchToilets(Context context, TextView tvTap, Button bToilet1,
			Button bToilet2, Button bToilet3, Button bToilet4, Button bToilet5,
			TextView tvToilet1, TextView tvToilet2, TextView tvToilet3,
			TextView tvToilet4, TextView tvToilet5, int distance,
			double currentLat, double currentLng) {

		this.context = context;
		gps = new GPSTracker(context);

		this.currentLat = currentLat;
		this.currentLng = currentLng;

		this.tvTap = tvTap;
		this.bToilet1 = bToilet1;
		this.bToilet2 = bToilet2;
		this.bToilet3 = bToilet3;
		this.bToilet4 = bToilet4;
		this.bToilet5 = bToilet5;

		this.tvToilet1 = tvToilet1;
		this.tvToilet2 = tvToilet2;
		this.tvToilet3 = tvToilet3;
		this.tvToilet4 = tvToilet4;
		this.tvToilet5 = tvToilet5;

		this.distance = distance;

		buttonToilets.add(this.bToilet1);
		buttonToilets.add(this.bToilet2);
		buttonToilets.add(this.bToilet3);
		buttonToilets.add(this.bToilet4);
		buttonToilets.add(this.bToilet5);

		textToilets.add(this.tvToilet1);
		textToilets.add(this.tvToilet2);
		textToilets.add(this.tvToilet3);
		textToilets.add(this.tvToilet4);
		textToilets.add(this.tvToilet5);

		// Rows start hidden so that any row without a result stays hidden; onPostExecute makes
		// only the first length rows visible.
		for (int i = 0; i < buttonToilets.size(); i++) {
			buttonToilets.get(i).setVisibility(View.GONE);
			textToilets.get(i).setVisibility(View.GONE);

			
		}
		
		prefs = context.getSharedPreferences(
				  MainActivity.prefsKey, Context.MODE_PRIVATE);

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// These readings replace the coordinates passed to the constructor, so the GPS values are
		// what get sent.
		currentLat = gps.getLatitude();
		currentLng = gps.getLongitude();
		
		pDialog = new ProgressDialog(context);
		pDialog.setMessage("Searching Toilets near You...");
		pDialog.setIndeterminate(false);
		// The dialog cannot be dismissed by the user; only onPostExecute closes it.
		pDialog.setCancelable(false);
		pDialog.show();

	}

	@Override
	protected String doInBackground(String... args) {

		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("lat", currentLat + ""));
		params.add(new BasicNameValuePair("lng", currentLng + ""));

		// In the US and Canada the distance is given in miles; convert it to km
		// (the country is looked up here, off the main thread, for onPostExecute too)
		address = getAddress(currentLat, currentLng);
		// getAddress returns "" on failure, so a failed lookup sends the distance unconverted; in
		// the United States a distance of 2 is sent as 3.21868.
		if (address.equals("United States")
				|| address.equals("Canada"))
			params.add(new BasicNameValuePair("distance", (distance * 1.60934)
					+ ""));
		else
			params.add(new BasicNameValuePair("distance", distance + ""));

		// getting JSON string from URL
		JSONObject json = jParser.makeHttpRequest(url_all_products, "GET",
				params);

		try {
			// A null response throws NullPointerException here, caught by the generic handler
			// below, leaving success and lengthArray at 0.
			Log.d("TAG", json.toString() + "");
			// Checking for SUCCESS TAG
			success = json.getInt(TAG_SUCCESS);
			lengthArray = json.getInt(TAG_LENGTH);

			// The server's distance field is stored as a string and parsed as kilometres in
			// onPostExecute.
			if (success == 1 && lengthArray > 0) {

				// products found
				// Getting Array of Products
				products = json.getJSONArray(TAG_PRODUCTS);
				// Only five rows exist, so 8 results give length 5 and 3 results give length 3.
				length = 5;
				// Saving all coordinates into arraylist & length of array to
				// make buttons and text views

				if (products.length() < 5)
					length = products.length();

				// looping through all products
				for (int i = 0; i < length; i++) {
					JSONObject c = products.getJSONObject(i);

					// Storing each json item in variable
					String latGet = c.getString("lat");
					String lngGet = c.getString("lng");
					String id = c.getString("id");
					String dist = c.getString("distance");

					latList.add(latGet);
					lngList.add(lngGet);
					ids.add(id);
					distLoc.add(dist);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(String file_url) {
		
		pDialog.dismiss();

		// lengthArray also stays 0 when the request failed or its fields were missing, so this
		// dialog covers those cases too.
		if (lengthArray == 0) {

			final AlertDialog.Builder dialog = new AlertDialog.Builder(context)
					.setTitle("No toilets found!")
					.setMessage("No public toilets found near you.")
					.setPositiveButton("Done!", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.cancel();
						}
					})
					.setNegativeButton("Retry", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// A new task is built because an AsyncTask instance runs only once;
							// its constructor hides the rows again before searching.
							FetchToilets toilets = new FetchToilets(context,
									tvTap, bToilet1, bToilet2, bToilet3,
									bToilet4, bToilet5, tvToilet1, tvToilet2,
									tvToilet3, tvToilet4, tvToilet5, distance,
									currentLat, currentLng);
							toilets.execute();

							dialog.cancel();
						}
					});
			dialog.show();

		}

		// With success 1 but zero results, length stays 0, so no rows appear while the no-results
		// dialog above is also shown.
		if (success == 1) {

			tvTap.setVisibility(View.GONE);
			
			// The flag is saved before the tip is shown, so the tip appears at most once for this
			// preference store.
			isDialogShown = prefs.getBoolean(dilogOnceShown, false);
			
			// Show the flagging tip only once
			if(!isDialogShown){
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(dilogOnceShown, true);
				editor.commit();
				
				final AlertDialog.Builder dialog = new AlertDialog.Builder(context)
				.setTitle("Tip!")
				.setMessage("If you find any toilet fake, you can flag this toilet as fake by long pressing its icon.")
				.setPositiveButton("Thanks!", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();

					}
				});
				
				dialog.show();

				}

			// if Array size less than 5 then total number of rows will be equal
			// to the item in the array

			if (length <= 5)

				for (int i = 0; i < length; i++) {

					// Read this row's id, lat and lng
					final String id = ids.get(i);
					// Final locals let the listeners below keep this row's id and coordinates
					// after the loop moves on.
					final double lat = Double.parseDouble(latList.get(i));
					final double lng = Double.parseDouble(lngList.get(i));
					buttonToilets.get(i).setVisibility(View.VISIBLE);
					textToilets.get(i).setVisibility(View.VISIBLE);

					// Converting to Kilo metres or metres
					String unit = "m";
					// Kilometres become metres, switching back to kilometres above 1000 m: 0.35
					// gives 350.0 m, while 2.5 gives 2500 m, so 2.5 km is used.
					double mDist = (Double.parseDouble(distLoc.get(i)) * 1000);
					if (mDist > 1000) {
						mDist = Double.parseDouble(distLoc.get(i));
						unit = "km";
					}

					char[] d = (mDist + "").toCharArray();

					// Keep only the integer part
					String s = "";
					// Copies the characters before the decimal point, truncating without rounding:
					// "350.0" becomes "350" and "2.5" becomes "2".
					for (int j = 0; d[j] != '.'; j++)
						s = s + d[j];

					// Converting Km to Miles or Yards if in Country US or
					// Canada
					if (address.equals("United States")
							|| address.equals("Canada")) {
						// Converting to Miles or Yards. If Distance <= 1760 yards
						// then
						// it is yard otherwise miles
						unit = "y";
						// Kilometres to yards via miles: 0.5 km gives about 546.8 yd, shown as
						// "546 y"; 2 km gives about 2187 yd, which exceeds 1760, so 1.242742 mi is
						// shown as "1 mi".
						mDist = (Double.parseDouble(distLoc.get(i)) * 1760 * 0.621371);

						if (mDist > 1760) {
							mDist = Double.parseDouble(distLoc.get(i)) * 0.621371;
							unit = "mi";

						}

						d = (mDist + "").toCharArray();

						s = "";
						for (int j = 0; d[j] != '.'; j++)
							s = s + d[j];

					}

					// Each label shows the truncated integer with its unit.
					textToilets.get(i).setText(s + " " + unit);

					// Do stuffs when rows are clicked
					buttonToilets.get(i).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									Intent intent = new Intent(context,
											GoogleMapActivity.class);
									// The map screen receives this row's toilet coordinates as
									// double extras.
									intent.putExtra("toiletLat", lat);
									intent.putExtra("toiletLng", lng);
									context.startActivity(intent);
								}
							});

					// Do stuffs when rows are long clicked
					buttonToilets
							.get(i)
							.setOnLongClickListener(
									new View.OnLongClickListener() {

										@Override
										public boolean onLongClick(View v) {
											final AlertDialog.Builder dialog = new AlertDialog.Builder(
													context)
													.setTitle("Flag Fake!")
													.setMessage(
															"Do you really want to flag this toilet fake!")
													.setPositiveButton(
															"Yes!",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {

																	// Sends the flag request for this row's toilet id on
																	// a separate task.
																	CheckMyInappropriate flag = new CheckMyInappropriate(
																			context,
																			id);
																	flag.execute();

																	dialog.cancel();
																}
															})
													.setNegativeButton("No!",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {

																	dialog.cancel();
																}
															});

											// Returning true consumes the long press.
											dialog.show();
											// Consumed, so the row's click listener does not also
											// fire when the finger lifts.
											return true;
										}
									});

				}

		}

	}

	/**
	 * Returns the country name of the first geocoder match. It returns "" when there is no match,
	 * the match has no country name, or the lookup throws.
	 */
	public String getAddress(double lat, double lng) {

		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		String country = "";

		try {
			// Geocoder performs a blocking lookup; it is called from doInBackground so the main
			// thread is not held up.
			List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);

			// A missing country name leaves country as "", which the caller treats as neither the
			// United States nor Canada.
			if (addresses.size() > 0 && addresses.get(0).getCountryName() != null) {
				Address obj = addresses.get(0);

				country = obj.getCountryName();
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		return country;
	}

}
