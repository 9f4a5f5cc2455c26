/*
 * Immutable position apart from the corrected flag: the constructor fixes the coordinates and
 * accuracy, and corrected starts false until setCorrected is called.
 */
package com.talvetra.gamesdk.bean;

/**
 * A position: latitude and longitude in degrees, accuracy in metres. corrected tells whether the
 * coordinates are already corrected by the locating service (sent as loctype 1) or raw (0).
 */
public class MDKLocation {

	private double latitude;
	private double longitude;
	private float accuracy;
	/**
	 * Raw unless a caller marks it, since the constructor leaves it alone.
	 */
	private boolean corrected = false;

	public MDKLocation(double latitude, double longitude, float accuracy) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public boolean isCorrected() {
		return corrected;
	}

	public void setCorrected(boolean corrected) {
		this.corrected = corrected;
	}

	@Override
	public String toString() {
		// Builds a one-line log form, for example [39.9,116.4 acc=30.0 corrected=false].
		return "[" + latitude + "," + longitude + " acc=" + accuracy + " corrected=" + corrected + "]";
	}
}
