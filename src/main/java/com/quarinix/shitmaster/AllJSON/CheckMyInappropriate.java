/*
 * Runs the flag request for one toilet id off the main thread. onPreExecute puts up a progress
 * dialog. doInBackground posts the id and keeps the reply's success code in successGet.
 * onPostExecute runs back on the main thread, takes the progress dialog down and decides from that
 * field whether to confirm.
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
 * Flags a toilet as fake on the server by its id. A confirmation dialog appears only when the
 * reply carries success equal to 1.
 */
public class CheckMyInappropriate extends AsyncTask<String, String, String> {

	Context context;
	JSONParser jsonParser = new JSONParser();
	ProgressDialog pDialog;
	/**
	 * doInBackground writes this field and onPostExecute reads it; AsyncTask runs them in that
	 * order. A failed request makes makeHttpRequest return null, so getInt throws and the catch
	 * leaves the default 0 in place. A failure therefore shows nothing, just as a server answer of
	 * 0 does.
	 */
	int successGet;
	String id;

	// url to flag a toilet as fake
	private static String url_flag_fake = "https://api.example/eztoilet/flag_fake_toilet.php";

	// JSON Node names
	private static final String TAG_SUCCESS = "success";

	public CheckMyInappropriate(Context context, String id) {
		this.context = context;
		this.id = id;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = new ProgressDialog(context);
		// The dialog can't be cancelled, so it stays up until onPostExecute dismisses it.
		pDialog.setCancelable(false);
		pDialog.setMessage("Flagging...");
		pDialog.show();
	}

	@Override
	protected String doInBackground(String... args) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));

		JSONObject json = jsonParser.makeHttpRequest(url_flag_fake, "POST", params);
		try {
			successGet = json.getInt(TAG_SUCCESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String file_url) {
		// The dismiss runs whatever the outcome, before any confirmation is built.
		pDialog.dismiss();
		if (successGet == 1) {
			new AlertDialog.Builder(context).setTitle("Flagged!").setMessage("Thank you, this toilet is flagged as fake.")
					.setPositiveButton("Done!", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
		}
	}
}
