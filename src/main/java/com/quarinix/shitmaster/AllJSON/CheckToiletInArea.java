/*
 * Checks the chosen spot before any add, off the main thread. onPreExecute shows a progress dialog
 * that can't be cancelled. doInBackground posts the point and the area radius and keeps the
 * reply's success code in successGet. onPostExecute then branches on that code on the main thread:
 * it either chains the add or explains why nothing was added.
 */
package com.quarinix.shitmaster.AllJSON;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Asks the server whether a toilet already stands in the area of the given coordinates. If none
 * does, it starts AddNewToilet; if one does, a dialog says so and nothing is added.
 */
public class CheckToiletInArea extends AsyncTask<String, String, String> {

	Context context;
	JSONParser jsonParser = new JSONParser();
	ProgressDialog pDialog;
	// Stays -1 when the request fails, so nothing is added and no dialog is shown.
	int successGet = -1;

	// url to look for toilets in an area
	private static String url_check_area = "https://api.example/eztoilet/check_toilet_in_area.php";

	// Radius in km that counts as the same area
	private static final double AREA_DISTANCE = 0.05;

	// JSON Node names
	private static final String TAG_SUCCESS = "success";

	double lat, lng;

	public CheckToiletInArea(Context context, double lat, double lng) {
		this.context = context;
		this.lat = lat;
		this.lng = lng;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = new ProgressDialog(context);
		pDialog.setCancelable(false);
		pDialog.setMessage("Checking the area...");
		pDialog.show();
	}

	@Override
	protected String doInBackground(String... args) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Concatenating with an empty string gives Double.toString text, so the fix 48.8584 is
		// sent as "48.8584".
		params.add(new BasicNameValuePair("lat", lat + ""));
		params.add(new BasicNameValuePair("lng", lng + ""));
		// AREA_DISTANCE is in km and goes as "0.05", which is 50 metres: a toilet 30 m away counts
		// as already there, and one 60 m away does not.
		params.add(new BasicNameValuePair("distance", AREA_DISTANCE + ""));

		// success is 1 when a toilet stands in the area, 0 when none does
		JSONObject json = jsonParser.makeHttpRequest(url_check_area, "POST", params);
		try {
			successGet = json.getInt(TAG_SUCCESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String file_url) {
		// The progress dialog is dismissed first, so it never sits under the next dialog or the
		// add's own progress.
		pDialog.dismiss();
		if (successGet == 0) {
			// The add is started here rather than in doInBackground because onPostExecute runs on
			// the main thread, where AsyncTask.execute must be called. It gets the same
			// coordinates that were just checked.
			new AddNewToilet(context, lat, lng).execute();
		} else if (successGet == 1) {
			new AlertDialog.Builder(context).setTitle("Already there!").setMessage("A toilet is already added in this area.")
					.setPositiveButton("Ok!", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
		}
	}
}
