/*
 * Stand-in for the Google Maps map object (com.google.android.gms.maps). It keeps the markers and
 * the camera target it is given and writes them as text into the stand-in map fragment's view.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private CameraUpdate camera;
	private TextView view;

	void attach(TextView view) {
		this.view = view;
		show();
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
		show();
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
		show();
	}

	private void show() {
		if (view == null) {
			return;
		}
		StringBuilder text = new StringBuilder();
		for (MarkerOptions m : markers) {
			text.append("Marker ").append(format(m.getPosition())).append('\n')
				.append(m.getTitle()).append('\n').append(m.getSnippet()).append("\n\n");
		}
		if (camera != null) {
			text.append("Camera ").append(format(camera.target)).append(" zoom ").append(camera.zoom);
		}
		view.setText(text.toString());
	}

	private static String format(LatLng p) {
		return String.format(java.util.Locale.US, "%.6f, %.6f", p.latitude, p.longitude);
	}
}
