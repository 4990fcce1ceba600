/*
 * Drives the add flow through MainActivity's add button and its confirmation dialog, with the
 * AppStart helpers, a GPS fix and a fresh backend. It checks what the backend stores, which result
 * dialog appears, and what happens when the server vanishes between the area check and the add.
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
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AddToiletTest {

	/**
	 * Presses the given button of the add confirmation and then settles. Because tasks run inline,
	 * the area check and any add it chains have both finished by the time this returns.
	 */
	static void tap(MainActivity activity, int which) {
		activity.bAddNewToilet.performClick();
		latestDialog().getButton(which).performClick();
		settle();
	}

	static String title() {
		return Shadows.shadowOf(latestDialog()).getTitle().toString();
	}

	@Test
	public void addStoresAToiletAtTheFixWhereNoneStandsAndASearchFindsIt() throws Exception {
		MainActivity activity = launch(fix(LAT, LNG));
		tap(activity, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Success!", title());
		assertEquals(1, backend.toilets.size());
		// The backend numbers ids from 1, so the first toilet stored is "1", at exactly the fix.
		assertEquals(LAT, backend.toilets.get("1")[0], 0);
		assertEquals(LNG, backend.toilets.get("1")[1], 0);

		activity.bSearchToilet.performClick();
		settle();
		assertEquals(View.VISIBLE, activity.bToilet1.getVisibility());
		// A search from the same fix finds it at distance 0, shown as 0 m.
		assertEquals("0 m", activity.tvToilet1.getText().toString());
	}

	@Test
	public void addStoresNothingNextToAToiletOrOnCancel() throws Exception {
		MainActivity activity = launch(fix(LAT, LNG));
		// This toilet is 30 m north, inside CheckToiletInArea's 50 m area, so the check answers 1
		// and nothing is added.
		toiletNorth(0.03);
		tap(activity, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Already there!", title());
		assertEquals(1, backend.toilets.size());

		// No closes the confirmation without starting any request.
		tap(activity, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(latestDialog().isShowing());
		assertEquals(1, backend.toilets.size());

		// the area check answers, then the server goes away before the toilet is added
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			task.run();
			backend.stop();
		});
		// Emptying the store lets the area check answer 0 and go on to AddNewToilet, whose request
		// then meets the stopped server.
		backend.toilets.clear();
		tap(activity, AlertDialog.BUTTON_POSITIVE);
		// The latest alert dialog is still the Adding... progress dialog, because no result dialog
		// follows the failed add. That progress dialog has already been dismissed.
		assertEquals("Adding...", Shadows.shadowOf(latestDialog()).getMessage().toString());
		assertFalse(latestDialog().isShowing());
	}
}
