package com.quarinix.shitmaster.AllJSON;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.quarinix.shitmaster.helpers.GPSTracker;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the device's current coordinates to the server. A confirmation dialog appears only when
 * the reply carries success equal to 1.
 */
public class AddNewToilet extends AsyncTask<String , String , String> {

	Context context;
	JSONParser jsonParser = new JSONParser();
	public ProgressDialog pDialog;
	int successGet;

	// url to add a new toilet
	private static String url_create_product = "https://api.example/eztoilet/add_new_toilet.php";

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	GPSTracker gps;

	double lat, lng;

	public AddNewToilet(Context context, double lat, double lng) {

		this.context = context;

		gps = new GPSTracker(context);

		this.lat = lat;
		this.lng = lng;
	}

	/**
	 * Before starting background thread Show Progress Dialog
	 * */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The tracker's fix overwrites the coordinates given to the constructor, so those are
		// never the ones sent.
		lat = gps.getLatitude();
		lng = gps.getLongitude();

		pDialog = new ProgressDialog(context);
		pDialog.setCancelable(false);
		pDialog.setMessage("Adding...");
		pDialog.show();
	}

	/**
	 * Sends the new toilet's coordinates to the server
	 * */
	@Override
	protected String doInBackground(String... args) {

		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("lat", lat+""));
		params.add(new BasicNameValuePair("lng", lng+""));

		// getting JSON Object
		JSONObject json = jsonParser.makeHttpRequest(url_create_product,
				"POST", params);

		// check log cat for response
		try {
			// A null reply is caught here so the log call alone does not crash the task.
			Log.d("TAG", json.toString());
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// check for success tag
		try {
			int success = json.getInt(TAG_SUCCESS);
			// If the key is missing, this keeps its default of 0, so no confirmation dialog is
			// shown.
			successGet = success;

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			// no reply: successGet stays 0
			e.printStackTrace();
		}

		// The outcome is passed to onPostExecute through successGet, not through this return
		// value.
		return null;
	}

	/**
	 * After completing background task Dismiss the progress dialog
	 * **/
	@Override
	protected void onPostExecute(String file_url) {
		// dismiss the dialog once done
		if (pDialog != null) {
			pDialog.cancel();
			// Cleared so a later pass finds null and does not dismiss the dialog a second time.
			pDialog = null;
		}
		if (successGet == 1) {
			final AlertDialog.Builder dialog = new AlertDialog.Builder(context)
					.setTitle("Success!")
					.setMessage("Successfully Added new toilet!")
					.setPositiveButton("Done!", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {

							dialog.cancel();
						}
					});
			dialog.show();
		}
	}}
