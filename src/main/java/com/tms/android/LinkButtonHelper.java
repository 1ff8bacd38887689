/*
 * Fetches the user's link rows on a background thread and, back on the UI thread, turns each row
 * into a button appended to the parent of the About button. loadLinkButtons starts the task.
 * doInBackground returns the empty list it starts with unless parsing succeeds, so a failure
 * simply adds no buttons.
 */
package com.tms.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.OneRingParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds one button per link of the user (GET /users/linkButtons: rows with "descr" and
 * "url") to the menu holding the About button; a tap opens the link's URL.
 */
public class LinkButtonHelper {

    private final Activity activity;

    public LinkButtonHelper(Activity activity) {
        this.activity = activity;
    }

    public void loadLinkButtons() {
        new GetLinkButtonsTask().execute();
    }

    private class GetLinkButtonsTask extends AsyncTask<Void, Void, List<TableRow>> {

        @Override
        protected List<TableRow> doInBackground(Void... params) {
            List<TableRow> links = new ArrayList<>();
            try {
                String body = TmsHttpRequest.get(activity.getApplicationContext(), "/users/linkButtons", null).body();
                // Only a body that begins with an XML declaration is parsed; an error page or
                // plain text is skipped instead.
                if (!Util.isEmptyString(body) && body.startsWith("<?xml")) {
                    links = (List<TableRow>) new OneRingParser().parseDataSet(body);
                }
            } catch (Exception ex) {
                // The menu works without its link buttons.
                Log.d(Util.getTag(), "Could not get link buttons.");
            }
            return links;
        }

        @Override
        protected void onPostExecute(List<TableRow> links) {
            // Requires the current layout to contain btn_about; the new buttons are added after
            // the existing children of its parent group.
            ViewGroup menu = (ViewGroup) activity.findViewById(R.id.btn_about).getParent();
            for (final TableRow link : links) {
                Button button = new Button(activity);
                button.setText(link.getString("descr"));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The url is read at tap time from the row captured by the final loop
                        // variable, so each button opens its own link.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getString("url"))));
                    }
                });
                menu.addView(button);
            }
        }
    }
}
