/*
 * Copies the movement's own flags into the intent and then delegates everything to
 * MoveDetailsActivity.
 */
package com.tms.android.dsp;

import android.os.Bundle;

import com.tms.android.drivers.MoveDetailsActivity;
import com.tms.android.lib.models.RowMovement;

/**
 * The movement screen opened as an alert's parent record: MoveDetailsActivity showing the
 * movement in "data". The current and preassignment flags, which MoveDetailsActivity takes as
 * extras, come from the movement itself.
 */
public class MovementActivity extends MoveDetailsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		RowMovement move = (RowMovement) getIntent().getSerializableExtra("data");
		getIntent().putExtra("isCurrent", move.isCurrent());
		getIntent().putExtra("isPreassignment", move.isPreassignment());
		// The extras are added before super.onCreate so they are already present when the parent's
		// onCreate runs.
		super.onCreate(savedInstanceState);
	}
}
