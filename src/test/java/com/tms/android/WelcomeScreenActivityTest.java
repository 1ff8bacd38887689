/*
 * Tests sign-in on the welcome screen against the server that ServerTestCase provides. A good
 * sign-in must store the current user, the META screen permissions and the company and device ids
 * in the default preferences, then start the driver menu. A wrong password must show the server's
 * message, start nothing and leave no current user.
 */
package com.tms.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.tms.android.drivers.DriverMenuActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.models.RowUsers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenActivityTest extends ServerTestCase {

    @Test
    public void signInKeepsTokenUserAndMetaThenOpensTheMenu() {
        WelcomeScreenActivity welcome = signIn("jdriver", "driver1");

        // The next started activity is consumed here, so it is the first one sign-in launched.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(DriverMenuActivity.class.getName(), next.getComponent().getClassName());
        // The current user comes from the server's record for this login, and its type master code
        // is what later tests use as the message unit.
        assertEquals("DRV01", RowUsers.getCurrentUser().getTypeMasterCode());
        // META is loaded during sign-in, and this screen is allowed for this user.
        assertTrue(ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryOSD"));
        assertEquals("TMS", PreferenceManager.getDefaultSharedPreferences(welcome).getString("companyId", null));
        // Only checks that some device id was stored, since its value is generated rather than
        // fixed.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(welcome).getString("deviceId", "").length() > 0);
    }

    @Test
    public void wrongPasswordShowsMessageAndStays() {
        WelcomeScreenActivity welcome = signIn("jdriver", "wrong");

        assertEquals("Invalid user ID or password.", ShadowToast.getTextOfLatestToast());
        // A failed sign-in leaves no started activity and no current user, so the screen stays
        // where it is.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertNull(RowUsers.getCurrentUser());
    }
}
