/*
 * Stand-in for the Google Maps support fragment (com.google.android.gms.maps). Maps are not
 * rendered: the fragment's view lists, as plain text, each marker added and the camera target.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(getActivity());
		map.attach(view);
		return view;
	}

	public GoogleMap getMap() {
		return map;
	}
}
