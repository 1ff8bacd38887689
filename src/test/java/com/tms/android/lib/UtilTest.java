/*
 * Exercises the Util and FileUtil helpers against fixed inputs, then checks network detection and
 * sign-out on the Robolectric runtime. The first test needs no server. The connectivity test
 * drives the shadow ConnectivityManager. The sign-out test relies on the ServerTestCase base for
 * signIn, waitFor and the server it stops, so its offline half must come after the online half and
 * after signing in again.
 */
package com.tms.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tms.android.ServerTestCase;
import com.tms.android.lib.models.RowCompany;
import com.tms.android.lib.models.RowMeta;
import com.tms.android.lib.models.RowUsers;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilTest extends ServerTestCase {

    @Test
    public void textNumberAndChangeHelpersFollowTheirRules() {
        // One space counts as empty but two do not, so isEmptyString is not a plain trimmed-empty
        // check; these assertions pin that exact behaviour.
        assertTrue(Util.isEmptyString(" "));
        assertFalse(Util.isEmptyString("  "));
        // Replacing "aa" in "aaa" gives "ba": matches are taken left to right without overlap,
        // which leaves the trailing "a".
        assertEquals("ba", Util.replaceString("aaa", "aa", "b"));
        // The currency symbol, grouping comma and trailing suffix are all stripped, and the scale
        // of two from "1234.50" is kept.
        assertEquals(new BigDecimal("1234.50"), Util.formattedStringToDecimal("$1,234.50 M"));
        assertEquals(new BigDecimal("-1200.5"), Util.sanitizeDecimal("USD -1,200.5"));
        // Non-numeric text on either side, including angle brackets and an ampersand, is dropped;
        // the line above shows a leading minus survives.
        assertEquals(new BigDecimal("1200.50"), Util.sanitizeDecimal("1,200.50 <USD> & tax"));
        assertTrue(Util.isEmailValid("jo.ann@tms-example.com"));
        assertFalse(Util.isEmailValid("jo@tms.example5"));
        assertEquals("Dallas", Util.getFirstToken("Dallas, TX", ","));
        // 125 minutes shows as 2 hours and 5 minutes, with the minutes padded to two digits.
        // getTimeDBValue reverses this, takes a bare number as minutes, and returns null for more
        // than one colon.
        assertEquals("2:05", Util.getTimeDisplayValue(125));
        assertEquals(Integer.valueOf(125), Util.getTimeDBValue("2:05"));
        assertEquals(Integer.valueOf(45), Util.getTimeDBValue("45"));
        assertNull(Util.getTimeDBValue("1:2:3"));
        // 10 m/s times about 2.2369 gives roughly 22.369 mph; the delta absorbs float rounding.
        assertEquals(22.369, Util.convertMetersPerSecToMph(10f), 0.001);

        // For strings, hasChanged ignores case and treats null and blank as equal. For numbers, 0
        // and empty are equal, but null against zero is a change. Dates compare by value, and a
        // date against null is a change.
        assertFalse(Util.hasChanged("ABC", "abc"));
        assertFalse(Util.hasChanged(null, " "));
        assertTrue(Util.hasChanged(null, "abc"));
        assertTrue(Util.hasChanged("abc", ""));
        assertFalse(Util.hasChanged(0, ""));
        assertTrue(Util.hasChanged(3, "4"));
        assertTrue(Util.hasChanged((Integer) null, Integer.valueOf(0)));
        assertFalse(Util.hasChanged(Integer.valueOf(7), Integer.valueOf(7)));
        assertTrue(Util.hasChanged(new Date(0), null));
        assertFalse(Util.hasChanged(new Date(5), new Date(5)));

        RowMeta meta = new RowMeta();
        // With no companyId set there is no current company; once it is set, the child in
        // "companies" with the matching id is returned, not the first one added.
        assertNull(Util.getCurrentCompany(meta));
        meta.setString("companyId", "TMS2");
        for (String companyId : new String[] {"TMS", "TMS2"}) {
            RowCompany company = new RowCompany();
            company.setString("id", companyId);
            meta.addChild("companies", company);
        }
        assertEquals("TMS2", Util.getCurrentCompany(meta).getString("id"));

        // getExtension takes the text after the last dot and gives an empty string for a trailing
        // dot; here it returns "txt" for a name with no dot.
        assertEquals("gz", FileUtil.getExtension("a.tar.gz"));
        assertEquals("", FileUtil.getExtension("name."));
        assertEquals("txt", FileUtil.getExtension("README"));
        // Each pair maps an extension to the MIME type getIntentType must return; the uppercase
        // entry expects image/PDF rather than application/pdf, so the lookup is case-sensitive.
        String[][] types = {{"txt", "text/plain"}, {"pdf", "application/pdf"}, {"docx", "application/msword"},
                {"xls", "application/vnd.ms-excel"}, {"jpg", "image/jpeg"}, {"mp3", "audio/mp3"}, {"mp4", "video/mp4"},
                {"png", "image/png"}, {"PDF", "image/PDF"}};
        for (String[] type : types) {
            assertEquals(type[1], FileUtil.getIntentType(type[0]));
        }
    }

    @Test
    public void aDeviceWithoutAMobileRadioIsConnectedOnlyThroughWifi() {
        Context ctx = RuntimeEnvironment.getApplication();
        ConnectivityManager connect = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null mobile entry simulates a device without a mobile radio, so only the Wi-Fi state
        // decides the result.
        shadowOf(connect).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        for (NetworkInfo.State state : new NetworkInfo.State[] {NetworkInfo.State.DISCONNECTED, NetworkInfo.State.CONNECTED}) {
            // Each pass replaces the Wi-Fi NetworkInfo: disconnected must report false, connected
            // must report true.
            shadowOf(connect).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.IDLE, ConnectivityManager.TYPE_WIFI, 0, true, state));
            assertEquals(state == NetworkInfo.State.CONNECTED, Util.isNetworkConnected(ctx));
        }
    }

    @Test
    public void signOutLogsOutOnTheServerAndForgetsTheDeviceEvenWhenOffline() {
        Activity ctx = signIn("jdriver", "driver1");
        assertTrue(Util.isSignedIn(ctx));
        assertEquals("TMS", Util.getCompanyId(ctx));
        String device = Util.getDeviceId(ctx);
        // The toast arrives asynchronously, so the shadow is reset first and the wait below sees
        // only the toast from this sign-out.
        ShadowToast.reset();
        new Util().clearDeviceEntry(ctx);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Logout Successful.", ShadowToast.getTextOfLatestToast());
        // After the toast, the sign-in flag, the current user and ContextWrapper.META are all
        // cleared.
        assertFalse(Util.isSignedIn(ctx));
        assertNull(RowUsers.getCurrentUser());
        assertNull(ContextWrapper.META);
        // the server dropped the device: its token no longer opens a request
        assertEquals(401, com.tms.android.lib.io.TmsHttpRequest.get(ctx, "/users/meta", null,
                java.util.Collections.singletonMap("Authorization", "Token " + device)).code());

        // Sign in again so there is a device entry to clear, then stop the server to force the
        // offline path.
        signIn("jdriver", "driver1");
        server.stop();
        ShadowToast.reset();
        new Util().clearDeviceEntry(ctx);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Logout Failed. No Connectivity!", ShadowToast.getTextOfLatestToast());
        // Even when the logout request fails, the local sign-in is still cleared.
        assertFalse(Util.isSignedIn(ctx));
    }
}
