/*
 * Gives callers one type for any record that holds a list of movement rows.
 */
package com.tms.android.lib.models;

import java.util.List;

/**
 * A record that belongs to movements.
 */
public interface Movable {
	List<RowMovement> getMovements();
}
