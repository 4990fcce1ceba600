/*
 * Stand-in for the Maps v2 map fragment (a map renderer is not rebuilt here): it shows a plain view
 * and hands out a GoogleMap stand-in that keeps what the app puts on it.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}

	/**
	 * This never returns null, unlike the real one before its map is ready.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
