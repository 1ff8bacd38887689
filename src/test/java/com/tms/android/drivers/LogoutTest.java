/*
 * Checks that tapping Logout on the driver menu always ends at the welcome screen with local
 * sign-in state cleared, whether or not the server answers. The shared logout helper signs in,
 * records the device id as the token, optionally stops the server before the tap, and asserts the
 * common end state. Each test then checks only its toast and, when online, that the server now
 * rejects the old token.
 */
package com.tms.android.drivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.tms.android.R;
import com.tms.android.ServerTestCase;
import com.tms.android.WelcomeScreenActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowUsers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends ServerTestCase {

    /**
     * Holds the activity the waitFor condition finds in logout; it is a field because a lambda
     * cannot assign a local variable.
     */
    private Intent next;

    /**
     * Signs in, opens the menu, taps Logout (stopping the server first when asked) and waits for
     * the next screen; returns the token the sign-in got.
     */
    private String logout(boolean serverDown) {
        signIn("jdriver", "driver1");
        String token = Util.getDeviceId(RuntimeEnvironment.getApplication());
        DriverMenuActivity menu = Robolectric.buildActivity(DriverMenuActivity.class).setup().get();
        // Consumes the activity started during menu setup, so the later wait sees only the one the
        // Logout tap starts.
        shadowOf(menu).getNextStartedActivity();
        if (serverDown) {
            // Stopping the server before the click makes the logout request fail, the path the
            // no-connectivity test expects.
            server.stop();
        }
        menu.findViewById(R.id.btn_sign_in).performClick();
        waitFor(() -> (next = shadowOf(menu).getNextStartedActivity()) != null);

        assertEquals(WelcomeScreenActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(Util.isSignedIn(menu));
        assertNull(RowUsers.getCurrentUser());
        assertNull(ContextWrapper.META);
        return token;
    }

    @Test
    public void logoutEndsTheServerSessionAndOpensTheWelcomeScreen() {
        Context context = RuntimeEnvironment.getApplication();
        String token = logout(false);
        assertEquals("Logout Successful.", ShadowToast.getTextOfLatestToast());

        // the server no longer knows the token
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("deviceId", token).commit();
        // The old token is written back under deviceId because logout cleared the sign-in; the 401
        // shows the server dropped that session.
        assertEquals(401, TmsHttpRequest.get(context, "/users/meta", null).code());
    }

    @Test
    public void logoutWithoutConnectivitySignsOutHere() {
        logout(true);
        assertEquals("Logout Failed. No Connectivity!", ShadowToast.getTextOfLatestToast());
    }
}
