/*
 * Covers TmsHttpRequest against the ServerTestCase server. A cached GET replays the last stored
 * answer when the server is down, and plain requests need the device token kept in default shared
 * preferences. The first test stores an answer by opening the current movement online, stops the
 * server, then repeats the click so the cached body is used. The online request must come first,
 * or nothing is cached.
 */
package com.tms.android.lib.io;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.tms.android.R;
import com.tms.android.ServerTestCase;
import com.tms.android.drivers.DriverMenuActivity;
import com.tms.android.drivers.MoveDetailsActivity;
import com.tms.android.lib.models.Geocodable;
import com.tms.android.lib.models.GeocodedPosition;
import com.tms.android.lib.models.RowMovement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TmsHttpRequestTest extends ServerTestCase {

    /**
     * Holds the intent caught inside the waitFor lambda, which cannot assign a local variable.
     */
    private Intent next;

    @Test
    public void storedAnswerIsShownWhenTheServerIsGone() {
        signIn("jdriver", "driver1");
        DriverMenuActivity menu = Robolectric.buildActivity(DriverMenuActivity.class).setup().get();
        // Drains any intent started during setup, so the waits below see only the one from the
        // click.
        shadowOf(menu).getNextStartedActivity();

        menu.findViewById(R.id.btnCurrentMovement).performClick();
        waitFor(() -> (next = shadowOf(menu).getNextStartedActivity()) != null);
        assertEquals(MoveDetailsActivity.class.getName(), next.getComponent().getClassName());

        server.stop();
        menu.findViewById(R.id.btnCurrentMovement).performClick();
        waitFor(() -> (next = shadowOf(menu).getNextStartedActivity()) != null);
        // The movement from the cached answer still reaches the details screen, and a toast says
        // the data is stale.
        assertEquals("1001", ((RowMovement) next.getSerializableExtra("data")).getString("id"));
        assertEquals("No connectivity. Showing the last data received.", ShadowToast.getTextOfLatestToast());

        // nothing stored for this one
        Context context = RuntimeEnvironment.getApplication();
        // For a path never fetched, getWithCaching returns an empty string at once and posts the
        // toast through the main-looper handler, hence the wait.
        assertEquals("", TmsHttpRequest.getWithCaching(context, new Handler(Looper.getMainLooper()), "/users/meta", null));
        waitFor(() -> ShadowToast.getTextOfLatestToast().equals("No connectivity. No saved data to show."));
    }

    @Test
    public void requestsCarryTheTokenAndTheCallersEncodedValues() {
        signIn("jdriver", "driver1");
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(200, TmsHttpRequest.get(context, "/users/meta", null).code());

        // GeocodedPosition encodes the city itself: "Oklahoma City" must arrive as it was typed.
        GeocodedPosition position = GeocodedPosition.getGeocodedPosition(context, place("Oklahoma City", "OK"));
        assertEquals("35.4676", position.getLatitude());

        // Without deviceId in default preferences no token goes out, so the server answers 401.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("deviceId").commit();
        assertEquals(401, TmsHttpRequest.get(context, "/users/meta", null).code());
    }

    /**
     * A minimal Geocodable that carries only a city and a state; the setters discard values
     * because the test reads the returned position instead.
     */
    private static Geocodable place(final String city, final String state) {
        return new Geocodable() {
            public String getCity() { return city; }
            public String getAddr1() { return ""; }
            public String getAddr2() { return null; }
            public String getState() { return state; }
            public String getZip() { return ""; }
            public String getLatitude() { return null; }
            public String getLongitude() { return null; }
            public String getLabel() { return city; }
            public void setLatitude(String lat) { }
            public void setLongitude(String lon) { }
            public void setLabel(String label) { }
        };
    }
}
