/*
 * Checks how GcmIntentService turns pushes into its single notification under NOTIFICATION_ID and
 * counts them in the static badgeCount. The first test follows a broadcast through the receiver to
 * the started service. The second calls onHandleIntent directly for each routing case: by push
 * type, by the current user's type when no type is given, and by message_type for error notices.
 * assertPosted reads back the one notification and checks its title, how its text begins and which
 * activity a tap opens.
 */
package com.tms.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tms.android.ServerTestCase;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.mc.DriverMessageListActivity;
import com.tms.android.rapidalert.RapidAlertListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest extends ServerTestCase {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void resetBadge() {
        // badgeCount is static, so without this reset counts from an earlier test would shift the
        // expected 1, 5 and 7.
        GcmIntentService.badgeCount = 0;
    }

    @Test
    public void pushReachingTheReceiverPostsTheMobileCommNotification() {
        signIn("jdriver", "driver1");
        ctx.sendBroadcast(push("mcMessage", "New mobile comm message from dispatch"));
        // An always-true wait lets the broadcast be delivered before the started service is read.
        waitFor(() -> true);
        // The receiver passes the push on by starting the service, and reading the next started
        // service checks that step before the service runs.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, started).create().startCommand(0, 1);
        waitFor(() -> notifications.getActiveNotifications().length == 1);

        // For mcMessage the text is fixed and does not echo the payload that was sent.
        assertPosted("Mobile Comm Message", "New mobile comm message received.", DriverMessageListActivity.class);
        assertEquals(1, GcmIntentService.badgeCount);
    }

    @Test
    public void notificationsAreRoutedByTypeThenByTheUsersTypeAndCountTheBadge() {
        // A rapidAlertMsg push also gets fixed text, whatever its payload "x" says.
        handle(push("rapidAlertMsg", "x"));
        assertPosted("Rapid Alert", "New rapid alert notification received.", RapidAlertListActivity.class);
        // For type "M" the payload itself becomes the notification text.
        handle(push("M", "Load 2002 changed"));
        assertPosted("Mobile Comm Message", "Load 2002 changed", DriverMessageListActivity.class);
        // no type: an office user gets the rapid alert, anybody else the message
        for (String userType : new String[] {"U", "R", null}) {
            // A null entry leaves no current user, and that case is routed like a non-office user,
            // to the message list.
            RowUsers user = null;
            if (userType != null) {
                user = new RowUsers();
                user.setString("web_user_type", userType);
            }
            RowUsers.setCurrentUser(user);
            handle(push(null, "x"));
            // For untyped pushes only the title and tap target are checked, not the text.
            assertPosted(userType == "U" ? "Rapid Alert" : "Mobile Comm Message", null,
                    userType == "U" ? RapidAlertListActivity.class : DriverMessageListActivity.class);
        }
        // Five posts so far: the rapid alert, the "M" message and one for each of the three user
        // types.
        assertEquals(5, GcmIntentService.badgeCount);

        // an unknown type, and an intent that is no push, post nothing
        handle(push("other", "x"));
        // A matching type extra under another action still posts nothing, so the action is checked
        // as well as the type.
        handle(new Intent("other.action").putExtra("type", "mcMessage"));
        assertEquals(5, GcmIntentService.badgeCount);

        // as in a process the push started, before any screen set the shared context
        ContextWrapper.CONTEXT = null;
        // A message_type of send_error overrides the routing: a generic title, text beginning with
        // the extras bundle printed as a string, and no tap target.
        handle(push(null, "x").putExtra("message_type", "send_error"));
        assertPosted("TMS Mobile Notification", "Send error: Bundle[", null);
        handle(push(null, "x").putExtra("message_type", "deleted_messages"));
        assertPosted("TMS Mobile Notification", "Deleted messages on server: Bundle[", null);
        // Both generic notices still raise the badge: 5 + 2 = 7.
        assertEquals(7, GcmIntentService.badgeCount);
    }

    /**
     * Leaving the type out, rather than putting a null extra, lets the service see a missing type,
     * which is the case routed by user type.
     */
    private static Intent push(String type, String payload) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", payload);
        return type == null ? intent : intent.putExtra("type", type);
    }

    /**
     * Calling onHandleIntent on a created service runs each case on the test thread, without the
     * receiver or a worker thread.
     */
    private void handle(Intent intent) {
        Robolectric.buildIntentService(GcmIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    /** The one notification on screen; its text starts with the given one. */
    private void assertPosted(String title, String text, Class<?> opens) {
        // Every post uses the same id, so each one replaces the last and only the latest is
        // checked.
        Notification notification = shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        if (text != null) {
            assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).startsWith(text));
        }
        if (opens == null) {
            assertNull(notification.contentIntent);
        } else {
            // The saved intent inside the pending intent names the activity that a tap would open.
            assertEquals(opens.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }
}
