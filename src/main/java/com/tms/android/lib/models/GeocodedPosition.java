/*
 * Holds a latitude/longitude pair as strings, plus static steps that fetch such a pair from the
 * server geocode endpoint and show it on a map. callGeocodeService runs getGeocodedPosition on a
 * worker thread, copies the coordinates into the Geocodable, then posts launchMap to the main
 * looper. The Geocodable is therefore written from that worker thread.
 */
package com.tms.android.lib.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.parsers.GeocodedPositionParser;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class GeocodedPosition implements Cloneable, Serializable  {

	private static final long serialVersionUID = 2269927403909788734L;
	String latitude;
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}


	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	String longitude;

	@Override
	public Object clone() {
		Object newObj = null;

		try {
			// Object.clone gives a shallow copy, which is enough here because both fields are
			// immutable Strings.
			newObj = super.clone();
		}
		catch(CloneNotSupportedException ex) {
			Log.e(Util.getTag(), "Unable to clone customer record.");
		}
		return newObj;
	}
	
	public String toString() {
		return "lat:" + latitude + ", long:" + longitude;
	}

	public static GeocodedPosition getGeocodedPosition(Context context, Geocodable geo) {
		GeocodedPosition pos = null;
		Map<String,String> params = new HashMap<String,String>();
		// Fields are URL-encoded as UTF-8. If any encode call throws, for example on a null field,
		// every field is put again unencoded, overwriting the earlier entries.
		try {
			params.put("addr1", URLEncoder.encode(geo.getAddr1(), "UTF-8"));
			// addr2 is sent only when it has text, so an empty second line adds no parameter.
			if (geo.getAddr2() != null && !geo.getAddr2().equals("")) {
				params.put("addr2",URLEncoder.encode(geo.getAddr2(), "UTF-8"));
			}
			params.put("city",URLEncoder.encode(geo.getCity(), "UTF-8"));
			params.put("state",URLEncoder.encode(geo.getState(), "UTF-8"));
			params.put("zip",URLEncoder.encode(geo.getZip(), "UTF-8"));	
		}
		catch (Exception ex) {
			Log.e(Util.getTag(), "Could not encode address information");
			params.put("addr1", geo.getAddr1());
			if (geo.getAddr2() != null && !geo.getAddr2().equals("")) {
				params.put("addr2",geo.getAddr2());
			}
			params.put("city",geo.getCity());
			params.put("state",geo.getState());
			params.put("zip",geo.getZip());	
		}
		HttpRequest request = TmsHttpRequest.get(context.getApplicationContext(), "/geocode", params);
		// An empty body leaves pos null, so callers must treat null as no result.
		if (!request.isBodyEmpty()) {
			GeocodedPositionParser parser = new GeocodedPositionParser();
			pos = parser.parseDataSet((request.body()));
		}
		return pos;
	}
	
	public static void launchMap(Context context, Geocodable geo) {
		try {
			// getApplicationInfo throws when the package is missing, and any startActivity failure
			// also lands in the catch below.
			context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
			// Example: latitude 41.5, longitude -87.6 and label Depot give
			// geo:0,0?q=41.5,-87.6(Depot).
			Intent i = new Intent(Intent.ACTION_VIEW, 
					Uri.parse("geo:0,0?q=" + geo.getLatitude() + "," + geo.getLongitude() + 
							"(" + geo.getLabel() + ")"));
			context.startActivity(i);
		}
		// This exception means Google Maps isn't installed.
		catch (Exception ex) {
			Toast.makeText(context.getApplicationContext(), "Google maps are not available on this device.", Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void callGeocodeService(Context context, Geocodable geo) throws Exception {
		// The network call runs off the main thread; the map is launched back on the main looper.
		Thread t = new Thread(new Runnable() {
		    public void run(){
		    	GeocodedPosition pos = getGeocodedPosition(context, geo);
		    	// On a null result or a missing coordinate nothing is shown, and the caller gets
		    	// no signal.
		    	if (pos != null && pos.getLatitude() != null && pos.getLongitude() != null ) {
		    		geo.setLatitude(pos.getLatitude());
		    		geo.setLongitude(pos.getLongitude());
		    		
		    		// launchMap starts an activity and may show a toast, so it is posted to the
		    		// main looper instead of running on this worker thread.
		    		Handler h = new Handler(context.getMainLooper());
		    		h.post(new Runnable(){
					    @Override
					    public void run(){ launchMap(context, geo);}
					});
		    	 }
		    }
		});
		t.start();
	}
	
}
