/*
 * Fills the about screen's two text views: the app name from resources and the installed version
 * name from the package manager, formatted through the about_version string.
 */
package com.tms.android;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;

/**
 * Shows the app's name and version.
 */
public class AboutUsActivity extends LmeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        ((TextView) findViewById(R.id.appName)).setText(R.string.app_name);
        // If the package lookup throws NameNotFoundException, the version view keeps whatever the
        // layout gave it and only an error is logged.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.appVersion)).setText(getString(R.string.about_version, version));
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e(Util.getTag(), "Could not get the app version.");
        }
    }
}
