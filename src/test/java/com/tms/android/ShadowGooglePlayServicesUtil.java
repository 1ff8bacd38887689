/*
 * Robolectric shadow that makes every check for Google Play services report
 * ConnectionResult.SUCCESS, so any code that checks before registering for push goes on to
 * register.
 */
package com.tms.android;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric (the app's host in tests) has no Google Play services app, which a phone has; this
 * shadow answers that they are available, so sign-in registers for push as on a phone.
 */
@Implements(GooglePlayServicesUtil.class)
public class ShadowGooglePlayServicesUtil {

    @Implementation
    public static int isGooglePlayServicesAvailable(Context context) {
        // The context is never read, so every caller gets SUCCESS whatever it passes, even null.
        return ConnectionResult.SUCCESS;
    }
}
