/*
 * Shows one movement's stops. It loads once in onCreate from a path built with the moveId extra
 * and does not reload on resume.
 */
package com.tms.android.mc;

import android.os.Bundle;

import com.tms.android.lib.activities.RowListActivity;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.parsers.OneRingParser;

import java.util.List;

/**
 * Lists the route of the movement in extra "moveId" (GET /movements/{id}/route): its stops in
 * order, each with the miles from the stop before it ("distance").
 */
public class RouteListActivity extends RowListActivity<RowStop> {

    /**
     * Must be set before loadRows runs, since getPath builds the request path from it.
     */
    String moveId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        moveId = getIntent().getStringExtra("moveId");
        setTitle("Route for movement " + moveId);
        loadRows();
    }

    @Override
    protected String getPath() {
        return "/movements/" + moveId + "/route";
    }

    @Override
    protected List<RowStop> parseRows(String body) {
        return (List<RowStop>) new OneRingParser().parseDataSet(body, RowStop.class);
    }

    @Override
    protected String getFirstLine(RowStop stop) {
        return stop.getString("location_name");
    }

    @Override
    protected String getSecondLine(RowStop stop) {
        // The distance is shown as the server sent it, so "12.5" appears as "12.5 mi" after the
        // city, state and zip.
        return stop.getCityStateZip() + "   " + stop.getString("distance") + " mi";
    }
}
