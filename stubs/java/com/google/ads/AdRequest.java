/*
 * Stand-in for the ad SDK's AdRequest (an ad service is not rebuilt here): it only keeps what
 * AdRequestFactory sets, so that the AdView stand-in can take it.
 */
package com.google.ads;

import android.location.Location;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdRequest {

	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	private Location mLocation;
	private Map<String, Object> mExtras;
	private Set<String> mKeywords;
	private final Set<String> mTestDevices = new HashSet<String>();

	public void setLocation(Location location) {
		mLocation = location;
	}

	public void setExtras(Map<String, Object> extras) {
		mExtras = extras;
	}

	public void setKeywords(Set<String> keywords) {
		mKeywords = keywords;
	}

	public void addTestDevice(String device) {
		mTestDevices.add(device);
	}

	public Location getLocation() {
		return mLocation;
	}

	public Map<String, Object> getExtras() {
		return mExtras;
	}

	public Set<String> getKeywords() {
		return mKeywords;
	}
}
