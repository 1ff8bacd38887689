/*
 * Reads a movement's parts from the child row map that the parsers fill; getChildClass tells them
 * which row class to build for each element name. The stop and order accessors return the stored
 * list itself or a new empty list. The origin, destination, next-uncleared and first-order helpers
 * are all built on those two lists, so they share the same order and the same empty-case rules.
 * clone copies the settings and values into a new RowMovement.
 */
package com.tms.android.lib.models;

import com.tms.android.lib.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Movement row: its stops, orders, tractor and trailers are kept as child rows, as MovementParser
 * or OneRingParser stores them.
 */
public class RowMovement extends TableRow implements Stoppable {

	public RowMovement() {
		super();
		setTableName("movement");
	}

	@Override
	public Class<? extends TableRow> getChildClass(String childrenKey) {
		// Element names of the movement detail answer.
		if ("stop".equals(childrenKey) || "stops".equals(childrenKey)) {
			return RowStop.class;
		} else if ("orders".equals(childrenKey)) {
			return RowOrders.class;
		} else if ("tractor".equals(childrenKey)) {
			return RowTractor.class;
		} else if ("trailer".equals(childrenKey)) {
			return RowTrailer.class;
		} else if ("driver".equals(childrenKey)) {
			return RowDriver.class;
		} else if ("users".equals(childrenKey)) {
			return RowUsers.class;
		} else if ("payee".equals(childrenKey)) {
			return RowPayee.class;
		}
		// Any other key, such as one for notes or reference numbers, takes the base class's
		// choice.
		return super.getChildClass(childrenKey);
	}

	/**
	 * Stops in list order; an empty list when the movement has none.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<RowStop> getStops() {
		// A stored list is returned as is, so changes made to it change the movement; the empty
		// fallback is a new list on every call, and anything added to it is lost.
		if (getChildRows().get("stops") != null) {
			return (List<RowStop>) getChildRows().get("stops");
		}
		return new ArrayList<RowStop>();
	}

	/**
	 * Orders in list order; an empty list when the movement has none.
	 */
	@SuppressWarnings("unchecked")
	public List<RowOrders> getOrders() {
		if (getChildRows().get("orders") != null) {
			return (List<RowOrders>) getChildRows().get("orders");
		}
		return new ArrayList<RowOrders>();
	}

	/**
	 * The tractor is stored as a list (load list) or as a single row (movement detail); for a list
	 * the first entry is used. Null when there is none.
	 */
	public RowTractor getTractor() {
		Object tractor = getChildRows().get("tractor");
		if (tractor instanceof List) {
			List<?> tractors = (List<?>) tractor;
			// Example: a list holding T1 and T2 gives T1; an empty list gives null rather than an
			// index exception.
			return tractors.isEmpty() ? null : (RowTractor) tractors.get(0);
		}
		// When nothing is stored under "tractor", the cast of null gives null.
		return (RowTractor) tractor;
	}

	/**
	 * Ids of the trailers joined with ", ", e.g. "T100, T200"; empty when there are none.
	 */
	@SuppressWarnings("unchecked")
	public String getTrailerIds() {
		StringBuilder ids = new StringBuilder();
		// Only the "trailers" key is read; with no list stored under it the result is the empty
		// string.
		List<RowTrailer> trailers = (List<RowTrailer>) getChildRows().get("trailers");
		if (trailers != null) {
			for (RowTrailer trailer : trailers) {
				// The separator goes only between ids, so a single trailer gives "T100" with no
				// comma.
				if (ids.length() > 0) {
					ids.append(", ");
				}
				ids.append(trailer.getString("id"));
			}
		}
		return ids.toString();
	}

	/**
	 * The first stop in list order; null when there are no stops.
	 */
	public RowStop getOriginStop() {
		List<RowStop> stops = getStops();
		return stops.isEmpty() ? null : stops.get(0);
	}

	/**
	 * The last stop in list order; null when there are no stops.
	 */
	public RowStop getDestinationStop() {
		List<RowStop> stops = getStops();
		// With one stop, origin and destination are the same row.
		return stops.isEmpty() ? null : stops.get(stops.size() - 1);
	}

	/**
	 * The first stop that has not been departed (status other than "D"); null when every stop is
	 * cleared.
	 */
	public RowStop getNextUnclearedStop() {
		for (RowStop stop : getStops()) {
			// The constant is the receiver of equals, so a stop with no status counts as
			// uncleared. Example: statuses D, A, D give the second stop.
			if (!RowStop.STATUS_DEPARTED.equals(stop.getString("status"))) {
				return stop;
			}
		}
		return null;
	}

	/**
	 * Id of the first order; empty when the movement has no orders.
	 */
	public String getFirstOrderId() {
		List<RowOrders> orders = getOrders();
		return orders.isEmpty() ? "" : orders.get(0).getString("id");
	}

	/**
	 * Status of the first order; empty when the movement has no orders.
	 */
	public String getFirstOrderStatus() {
		List<RowOrders> orders = getOrders();
		return orders.isEmpty() ? "" : orders.get(0).getString("status");
	}

	/**
	 * True when the server marked this as the driver's current movement (__isCurrent).
	 */
	public boolean isCurrent() {
		// A flag that is missing reads as false.
		return getBoolean("__isCurrent", false);
	}

	/**
	 * True when the server marked this movement as a preassignment (__isPreassignment).
	 */
	public boolean isPreassignment() {
		return getBoolean("__isPreassignment", false);
	}

	/**
	 * putAll copies the entries into the clone's own values map, so a later put on either row
	 * leaves the other alone; the value objects themselves are shared.
	 */
	@Override
	public Object clone() {
		// Child rows are shared with the original, not copied.
		RowMovement newObject = new RowMovement();

		if (this.mDataFormatter != null) newObject.mDataFormatter = this.mDataFormatter;
		// Blank settings are skipped, so the clone keeps the "movement" table name its constructor
		// set.
		if (!Util.isEmptyString(this.getTableName())) newObject.setTableName(this.getTableName());
		if (!Util.isEmptyString(this.getPrimaryKeyField())) newObject.setPrimaryKeyField(this.getPrimaryKeyField());
		if (!Util.isEmptyString(this.getDescriptionField())) newObject.setDescriptionField(this.getDescriptionField());

		newObject.getValues().putAll(this.getValues());
		if (this.getChildRows().size() > 0) {
			newObject.getChildRows().putAll(this.getChildRows());
		}

		return newObject;
	}
}
