/*
 * Covers the main screen apart from searching: the launch layout, the sound switch, the distance
 * dialog, and the about and share menu items. Saved choices are checked by building a second
 * MainActivity within the same test, which reads the same preferences as the first.
 */
package com.quarinix.shitmaster;

import static com.quarinix.shitmaster.AppStart.LAT;
import static com.quarinix.shitmaster.AppStart.LNG;
import static com.quarinix.shitmaster.AppStart.fix;
import static com.quarinix.shitmaster.AppStart.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	static int background(View view) {
		// getCreatedFromResId gives the drawable resource a background was loaded from, which
		// tells sound_on from sound_off.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void launchShowsTitleSoundStateAndHalfWidthSearchButtonAboveTheAd() throws Exception {
		MainActivity activity = launch(fix(LAT, LNG));
		assertEquals("eZToilet", activity.getSupportActionBar().getTitle().toString());
		assertEquals(R.drawable.sound_on, background(activity.bSound));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.bSearchToilet.getLayoutParams();
		// The button is half the display width in pixels, so 1080 px gives 540.
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 2, params.width);
		assertEquals(R.id.adView, params.getRules()[RelativeLayout.ABOVE]);
		// The fix passed to launch reaches MainActivity's lat.
		assertEquals(LAT, activity.lat, 0);
	}

	@Test
	public void soundButtonFlipsTheSavedChoiceAndBackgroundBothWays() throws Exception {
		// The click on the first activity saves the choice, and the next activity starts from it.
		launch(fix(LAT, LNG)).bSound.performClick();
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The default true here means false can only have come from a saved value.
		assertFalse(next.prefs.getBoolean(next.soundKey, true));
		assertEquals(R.drawable.sound_off, background(next.bSound));
		next.bSound.performClick();
		// The default is false this time, so true proves the second click wrote it back.
		assertTrue(next.prefs.getBoolean(next.soundKey, false));
		assertEquals(R.drawable.sound_on, background(next.bSound));
	}

	@Test
	public void setDistanceFloorsAtOneDoneSavesAndCancelRestores() throws Exception {
		MainActivity activity = launch(fix(LAT, LNG));
		shadowOf(activity).clickMenuItem(R.id.itemSetDistance);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView label = dialog.findViewById(R.id.tvDistanceShow);
		SeekBar seekBar = dialog.findViewById(R.id.sbDistance);
		assertEquals("1 KM", label.getText().toString());
		// Progress 0 still reads 1 KM: the distance is floored at 1.
		seekBar.setProgress(0);
		assertEquals("1 KM", label.getText().toString());
		seekBar.setProgress(7);
		assertEquals("7 KM", label.getText().toString());
		dialog.findViewById(R.id.bDoneDistance).performClick();
		assertFalse(dialog.isShowing());

		// A new activity rereads the 7 saved by Done.
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(next).clickMenuItem(R.id.itemSetDistance);
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("7 KM", ((TextView) dialog.findViewById(R.id.tvDistanceShow)).getText().toString());
		((SeekBar) dialog.findViewById(R.id.sbDistance)).setProgress(3);
		dialog.findViewById(R.id.bCancelDistance).performClick();
		// Cancel restored the 7 after the seek bar had moved to 3.
		assertEquals(7, next.distance);
	}

	@Test
	public void aboutShowsItsTextAndLinks() throws Exception {
		MainActivity activity = launch(fix(LAT, LNG));
		shadowOf(activity).clickMenuItem(R.id.itemAppInfo);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.tvAbout)).getText().toString().startsWith("Search public toilets near you"));
		int[] links = { R.id.tvEmail, R.id.tvTwitter, R.id.tvFacebook };
		String[] addresses = { "mailto:samplestudio@mail.example", "http://twitter.com/samplestudio", "http://facebook.com/samplestudio" };
		for (int i = 0; i < links.length; i++) {
			dialog.findViewById(links[i]).performClick();
			// Each pass takes the intent of its own click, since getNextStartedActivity removes
			// what it returns.
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(addresses[i], intent.getDataString());
		}
		dialog.findViewById(R.id.bOkAboutDismiss).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void shareOffersTheStoreLink() throws Exception {
		MainActivity activity = launch(fix(LAT, LNG));
		shadowOf(activity).clickMenuItem(R.id.itemShareApp);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual send intent in its EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("https://play.google.com/store/apps/details?id=com.quarinix.shitmaster", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
