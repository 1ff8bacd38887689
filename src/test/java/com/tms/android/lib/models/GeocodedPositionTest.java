/*
 * Checks that GeocodedPosition asks the test server for coordinates and opens them in the maps app
 * through a view intent. launchMap only shows a toast while the maps package is missing. After
 * that package is installed on the shadow PackageManager, callGeocodeService geocodes the current
 * company in the background and starts the intent. getGeocodedPosition works on any Geocodable,
 * such as a customer row, and returns null when the server finds no match.
 */
package com.tms.android.lib.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tms.android.ServerTestCase;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GeocodedPositionTest extends ServerTestCase {

    @Test
    public void geocodingAsksTheServerForTheCityAndOpensItOnTheMap() throws Exception {
        signIn("jdriver", "driver1");
        Activity screen = Robolectric.buildActivity(LmeActivity.class).setup().get();
        RowCompany company = Util.getCurrentCompany(ContextWrapper.META);
        // Clearing started activities first lets the null check below prove that launchMap itself
        // started nothing.
        shadowOf(screen).clearNextStartedActivities();

        // without the maps app there is only a message
        GeocodedPosition.launchMap(screen, company);
        assertEquals("Google maps are not available on this device.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        // Registering the maps package is what lets the geocode call go on to start an activity.
        shadowOf(screen.getPackageManager()).installPackage(maps);
        GeocodedPosition.callGeocodeService(screen, company);
        // The geocode request runs asynchronously, so wait until an intent is queued before taking
        // it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The geo URI puts the coordinates in the query and the company label in parentheses.
        assertEquals("geo:0,0?q=32.7767,-96.7970(Trucking Co)", map.getData().toString());

        // a customer's address goes out with its second line; the city is found by name
        RowCustomer customer = new RowCustomer();
        customer.setString("address1", "1 Main St");
        customer.setString("address2", "Suite 5");
        customer.setString("city", "Oklahoma City");
        customer.setString("state_id", "OK");
        GeocodedPosition position = GeocodedPosition.getGeocodedPosition(screen, customer);
        // toString renders the result as "lat:..., long:...".
        assertEquals("lat:35.4676, long:-97.5164", position.toString());

        customer.setString("city", "Nowhere");
        // An unknown city gives no position at all, not an empty one.
        assertNull(GeocodedPosition.getGeocodedPosition(screen, customer));
    }
}
