/*
 * Runs under JUnit as a manual start-up. It signs in to a local TmsStubServer through the welcome
 * screen, builds whatever activity the welcome screen started next, and prints that activity's
 * class and the text of each visible button. The credentials come from the userId and password
 * system properties, with defaults, and results go to standard output rather than to assertions.
 */
package com.tms.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the program: the stand-in web service with its seed data and the launcher in
 * Robolectric against it, signs in with -DuserId and -Dpassword and prints the screen it lands on.
 * Not a test (surefire runs it only when asked): see README.md, "Start".
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends ServerTestCase {

    @Test
    public void start() throws Exception {
        String userId = System.getProperty("userId", "jdriver");
        System.out.println("TMS stand-in listening on http://127.0.0.1:" + server.getPort());
        WelcomeScreenActivity welcome = signIn(userId, System.getProperty("password", "driver1"));
        // The latest toast, if any, is printed after the user id, so a failed sign-in shows its
        // message.
        System.out.println("Signing in as " + userId + (ShadowToast.getTextOfLatestToast() != null
                ? ": " + ShadowToast.getTextOfLatestToast() : ""));

        Activity screen = welcome;
        // Robolectric records started activities without launching them, so the recorded Intent is
        // rebuilt by class name and set up with the same extras. When sign-in started nothing, the
        // welcome screen itself is described.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        if (next != null) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            // let the screen's own requests (e.g. the link buttons) finish
            final long until = System.currentTimeMillis() + 2000;
            // A fixed two-second wait that keeps idling the main looper, since the new screen
            // gives no signal that its requests are done.
            waitFor(() -> System.currentTimeMillis() > until);
        }
        System.out.println("Screen: " + screen.getClass().getName());
        printButtons(screen.getWindow().getDecorView());
    }

    /**
     * Depth-first walk of the view tree that prints buttons in layout order. isShown skips buttons
     * that are hidden themselves or sit under a hidden parent.
     */
    private static void printButtons(View view) {
        if (view instanceof Button && view.isShown()) {
            System.out.println("  [" + ((Button) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
