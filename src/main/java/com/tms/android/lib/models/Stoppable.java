/*
 * Gives callers one type for any record that holds a list of stop rows; RowMovement implements it.
 */
package com.tms.android.lib.models;

import java.util.List;

/**
 * A record that has stops.
 */
public interface Stoppable {
	List<RowStop> getStops();
}
