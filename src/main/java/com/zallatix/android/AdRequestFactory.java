/*
 * Builds a Google ads library request from a context, adding fixed colour extras, music-themed
 * keywords and the emulator as a test device. When an enabled coarse-accuracy location provider
 * exists, its last known location is attached too. Each call returns a new request.
 */
package com.zallatix.android;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;

import com.google.ads.AdRequest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdRequestFactory {
	
	public static AdRequest getAdRequest(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		// Passing true limits the choice to enabled providers, so this is null when none is
		// enabled.
		String provider = lm.getBestProvider(criteria, true);
		
		final Map<String, Object> map = new HashMap<String, Object>();
        map.put("color_bg", "000000");
        map.put("color_bg_top", "555555");
        map.put("color_border", "FFFFFF");
        map.put("color_link", "000080");
        map.put("color_text", "FFFFFF");
        map.put("color_url", "008000");
        final Set<String> kws = new HashSet<String>();
        kws.add("rhyme");
        kws.add("rap");
        kws.add("music");
        kws.add("hiphop");
        kws.add("poetry");
        kws.add("song");
        
        AdRequest req = new AdRequest();
		// The last known location can still be null if the chosen provider has no fix yet.
		if(provider != null)
			req.setLocation(lm.getLastKnownLocation(provider));
		req.setExtras(map);
		req.setKeywords(kws);
		req.addTestDevice(AdRequest.TEST_EMULATOR);
        return req;
	}
}
