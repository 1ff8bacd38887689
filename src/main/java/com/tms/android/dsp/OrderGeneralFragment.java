/*
 * Inflates the order form, binds its fields with Butter Knife, fills them in one pass from the
 * order in the host activity's intent and then locks every field. setupDisplay copies the order's
 * own columns and hands the shipper and consignee stops to setStop. setStop fills one block of ten
 * fields the same way for either stop. User fields show a name when the order carries that user
 * and fall back to the raw id. The bindings live only between onCreateView and onDestroyView.
 */
package com.tms.android.dsp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tms.android.R;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.RowUsers;

/**
 * GENERAL page of OrderActivity: the order in the host intent's "data", read-only, with its
 * shipper (first stop), consignee (last stop) and users. Each field's tag is its
 * RowOrders.buildSearchXml key.
 */
public class OrderGeneralFragment extends Fragment {
	/**
	 * The table whose rows are scanned at the end of setupDisplay; only fields sitting directly in
	 * its TableRow children are locked.
	 */
	@InjectView(R.id.tableLayoutGeneral) TableLayout layout;
	@InjectView(R.id.id) EditText orderId;
	@InjectView(R.id.recurringOrderId) EditText recurringOrderId;
	/**
	 * Selected by position from RowOrders.getStatusIndex, so the spinner's entries must follow the
	 * order that index uses.
	 */
	@InjectView(R.id.status) Spinner status;
	@InjectView(R.id.revenueCodeId) EditText revenueCode;
	@InjectView(R.id.orderTypeId) EditText orderType;
	@InjectView(R.id.shipperId) EditText shipperId;
	@InjectView(R.id.shipperName) EditText shipperName;
	@InjectView(R.id.shipperAddress) EditText shipperAddress;
	@InjectView(R.id.shipperCsz) EditText shipperCsz;
	@InjectView(R.id.shipperZone) EditText shipperZone;
	@InjectView(R.id.shipperContactName) EditText shipperContactName;
	@InjectView(R.id.shipperContactPhone) EditText shipperContactPhone;
	@InjectView(R.id.scheduledShipEarly) EditText scheduledShipEarly;
	@InjectView(R.id.scheduledShipLate) EditText scheduledShipLate;
	@InjectView(R.id.actualShipDate) EditText actualShipDate;
	@InjectView(R.id.consigneeId) EditText consigneeId;
	@InjectView(R.id.consigneeName) EditText consigneeName;
	@InjectView(R.id.consigneeAddress) EditText consigneeAddress;
	@InjectView(R.id.consigneeCsz) EditText consigneeCsz;
	@InjectView(R.id.consigneeZone) EditText consigneeZone;
	@InjectView(R.id.consigneeContactName) EditText consigneeContactName;
	@InjectView(R.id.consigneeContactPhone) EditText consigneeContactPhone;
	@InjectView(R.id.scheduledDelEarly) EditText scheduledDelEarly;
	@InjectView(R.id.scheduledDelLate) EditText scheduledDelLate;
	@InjectView(R.id.actualDelDate) EditText actualDelDate;
	@InjectView(R.id.enteredUser) EditText enteredByUserId;
	@InjectView(R.id.operationsUser) EditText operationsUserId;
	@InjectView(R.id.equipmentTypeId) EditText equipmentType;
	@InjectView(R.id.planningComment) EditText planningComment;
	@InjectView(R.id.commodityId) EditText commodity;
	@InjectView(R.id.commodityDescr) EditText commodityDescr;
	@InjectView(R.id.isHazmat) Spinner isHazmat;
	@InjectView(R.id.hazmatCode) EditText hazmatCode;
	@InjectView(R.id.blnum) EditText blnum;
	@InjectView(R.id.consigneeRefno) EditText consigneeRefno;
	@InjectView(R.id.orderedDate) EditText orderedDate;
	@InjectView(R.id.tractorType) EditText tractorType;
	@InjectView(R.id.isOnHold) Spinner isOnHold;
	@InjectView(R.id.holdReason) EditText holdReason;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_order_general, container, false);
		ButterKnife.inject(this, rootView);
		// Runs right after inject, so all fields are bound; the host activity's intent must carry
		// a RowOrders under data.
		setupDisplay((RowOrders) getActivity().getIntent().getSerializableExtra("data"));
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the bindings when the view goes away, since the fragment can outlive its view.
		ButterKnife.reset(this);
	}

	private void setupDisplay(RowOrders order) {
		orderId.setText(order.getString("id"));
		recurringOrderId.setText(order.getString("recurring_order_id"));
		status.setSelection(order.getStatusIndex());
		revenueCode.setText(order.getString("revenue_code_id"));
		orderType.setText(order.getString("order_type_id"));

		// A missing shipper or consignee leaves its whole block of fields as laid out instead of
		// failing.
		RowStop shipper = order.getShipper();
		if (shipper != null) {
			setStop(shipper, shipperId, shipperName, shipperAddress, shipperCsz, shipperZone, shipperContactName,
					shipperContactPhone, scheduledShipEarly, scheduledShipLate, actualShipDate);
		}
		RowStop consignee = order.getConsignee();
		if (consignee != null) {
			setStop(consignee, consigneeId, consigneeName, consigneeAddress, consigneeCsz, consigneeZone, consigneeContactName,
					consigneeContactPhone, scheduledDelEarly, scheduledDelLate, actualDelDate);
		}

		// The entered-by field falls back to the entered_user_id column, and the operations field
		// to operations_user, when the order has no matching user row.
		enteredByUserId.setText(getUserName(order.getEnteredByUser(), order.getString("entered_user_id")));
		operationsUserId.setText(getUserName(order.getOperationsUser(), order.getString("operations_user")));
		equipmentType.setText(order.getEquipmentTypeAndDescription());
		planningComment.setText(order.getString("planning_comment"));
		commodity.setText(order.getString("commodity_id"));
		commodityDescr.setText(order.getString("commodity"));
		// Yes/no spinners hold " ", "Yes", "No".
		isHazmat.setSelection(order.getBoolean("hazmat") ? 1 : 2);
		hazmatCode.setText(order.getString("hazmat_code"));
		blnum.setText(order.getString("blnum"));
		consigneeRefno.setText(order.getString("consignee_refno"));
		orderedDate.setText(order.getDateTimeAsString("ordered_date"));
		tractorType.setText(order.getTractorTypeAndDescription());
		// As with hazmat, true selects Yes at position 1 and false selects No at position 2; the
		// blank at position 0 is never chosen here.
		isOnHold.setSelection(order.getBoolean("on_hold") ? 1 : 2);
		holdReason.setText(order.getString("hold_reason"));

		// Read-only: no field takes focus and no spinner opens.
		for (int i = 0; i < layout.getChildCount(); i++) {
			// Only TableRow children are visited, and only their direct children, so a field
			// nested in another group inside a row stays focusable.
			if (layout.getChildAt(i) instanceof TableRow) {
				TableRow row = (TableRow) layout.getChildAt(i);
				for (int x = 0; x < row.getChildCount(); x++) {
					View v = row.getChildAt(x);
					if (v instanceof EditText) {
						// EditTexts are made unfocusable and Spinners disabled; other views, such
						// as labels, are left alone.
						v.setFocusable(false);
					} else if (v instanceof Spinner) {
						v.setEnabled(false);
					}
				}
			}
		}
	}

	/**
	 * Fills one stop's ten fields in a fixed order, so callers pass id, name, address,
	 * city-state-zip, zone, contact, phone, early, late and actual. The times come from the same
	 * arrival columns for both the shipper and the consignee.
	 */
	private void setStop(RowStop stop, EditText id, EditText name, EditText address, EditText csz, EditText zone,
			EditText contactName, EditText phone, EditText early, EditText late, EditText actual) {
		id.setText(stop.getString("location_id"));
		name.setText(stop.getString("location_name"));
		address.setText(stop.getAddr1());
		csz.setText(stop.getCityStateZip());
		zone.setText(stop.getString("zone_id"));
		contactName.setText(stop.getString("contact_name"));
		phone.setText(stop.getString("phone"));
		early.setText(stop.getDateTimeAsString("sched_arrive_early"));
		late.setText(stop.getDateTimeAsString("sched_arrive_late"));
		actual.setText(stop.getDateTimeAsString("actual_arrival"));
	}

	/**
	 * The user's name, or the id when the order does not carry that user.
	 */
	private String getUserName(RowUsers user, String id) {
		return user != null ? user.getString("name", id) : id;
	}
}
