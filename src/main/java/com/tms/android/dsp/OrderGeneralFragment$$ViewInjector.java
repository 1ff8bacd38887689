/*
 * Looks up the widgets of the order's general-details layout by resource id and stores them in the
 * matching fields of an OrderGeneralFragment, then clears those same fields again on reset. In
 * inject, each field takes two steps: a required lookup under the given source, then a cast to the
 * field's declared type. reset nulls exactly the 40 fields that inject assigns, so the two methods
 * must be kept in step whenever a binding is added or removed. inject needs a source whose view
 * hierarchy already holds every listed id.
 */
package com.tms.android.dsp;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

/**
 * The bound T may be OrderGeneralFragment or a subclass. Because fields are assigned directly,
 * they must be visible from this package, so none of them can be private.
 */
public class OrderGeneralFragment$$ViewInjector<T extends OrderGeneralFragment> implements ButterKnife.Injector<T> {
  /**
   * The 40 bindings run top to bottom, and the first failure stops the rest. For example, if
   * R.id.status were absent, layout, orderId and recurringOrderId would already be set, while
   * status and every later field would keep whatever value they held before.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // The same local is reused for every lookup; each found view only matters until the cast on
    // the next line.
    View view;
    // findRequiredView fails rather than returning null when the id is not found, and the quoted
    // description names the field in that error. Every id below is therefore mandatory in the
    // layout.
    view = finder.findRequiredView(source, R.id.tableLayoutGeneral, "field 'layout'");
    // castView converts to the field's declared type, which is inferred from the assignment
    // target. A widget of the wrong class makes the cast fail with the same id and description in
    // the report.
    target.layout = finder.castView(view, R.id.tableLayoutGeneral, "field 'layout'");
    // The view id and the field name differ here, and the description uses the field name, so a
    // missing-view error points at orderId rather than the id.
    view = finder.findRequiredView(source, R.id.id, "field 'orderId'");
    target.orderId = finder.castView(view, R.id.id, "field 'orderId'");
    view = finder.findRequiredView(source, R.id.recurringOrderId, "field 'recurringOrderId'");
    target.recurringOrderId = finder.castView(view, R.id.recurringOrderId, "field 'recurringOrderId'");
    view = finder.findRequiredView(source, R.id.status, "field 'status'");
    target.status = finder.castView(view, R.id.status, "field 'status'");
    // The id revenueCodeId feeds the field revenueCode. Renaming either side means changing only
    // its own half of this pair.
    view = finder.findRequiredView(source, R.id.revenueCodeId, "field 'revenueCode'");
    target.revenueCode = finder.castView(view, R.id.revenueCodeId, "field 'revenueCode'");
    view = finder.findRequiredView(source, R.id.orderTypeId, "field 'orderType'");
    target.orderType = finder.castView(view, R.id.orderTypeId, "field 'orderType'");
    view = finder.findRequiredView(source, R.id.shipperId, "field 'shipperId'");
    target.shipperId = finder.castView(view, R.id.shipperId, "field 'shipperId'");
    view = finder.findRequiredView(source, R.id.shipperName, "field 'shipperName'");
    target.shipperName = finder.castView(view, R.id.shipperName, "field 'shipperName'");
    view = finder.findRequiredView(source, R.id.shipperAddress, "field 'shipperAddress'");
    target.shipperAddress = finder.castView(view, R.id.shipperAddress, "field 'shipperAddress'");
    view = finder.findRequiredView(source, R.id.shipperCsz, "field 'shipperCsz'");
    target.shipperCsz = finder.castView(view, R.id.shipperCsz, "field 'shipperCsz'");
    view = finder.findRequiredView(source, R.id.shipperZone, "field 'shipperZone'");
    target.shipperZone = finder.castView(view, R.id.shipperZone, "field 'shipperZone'");
    view = finder.findRequiredView(source, R.id.shipperContactName, "field 'shipperContactName'");
    target.shipperContactName = finder.castView(view, R.id.shipperContactName, "field 'shipperContactName'");
    view = finder.findRequiredView(source, R.id.shipperContactPhone, "field 'shipperContactPhone'");
    target.shipperContactPhone = finder.castView(view, R.id.shipperContactPhone, "field 'shipperContactPhone'");
    view = finder.findRequiredView(source, R.id.scheduledShipEarly, "field 'scheduledShipEarly'");
    target.scheduledShipEarly = finder.castView(view, R.id.scheduledShipEarly, "field 'scheduledShipEarly'");
    view = finder.findRequiredView(source, R.id.scheduledShipLate, "field 'scheduledShipLate'");
    target.scheduledShipLate = finder.castView(view, R.id.scheduledShipLate, "field 'scheduledShipLate'");
    view = finder.findRequiredView(source, R.id.actualShipDate, "field 'actualShipDate'");
    target.actualShipDate = finder.castView(view, R.id.actualShipDate, "field 'actualShipDate'");
    // The consignee group mirrors the shipper group above one for one, with id, name, address,
    // Csz, zone and contact pair, so a change to one group usually needs the same change in the
    // other.
    view = finder.findRequiredView(source, R.id.consigneeId, "field 'consigneeId'");
    target.consigneeId = finder.castView(view, R.id.consigneeId, "field 'consigneeId'");
    view = finder.findRequiredView(source, R.id.consigneeName, "field 'consigneeName'");
    target.consigneeName = finder.castView(view, R.id.consigneeName, "field 'consigneeName'");
    view = finder.findRequiredView(source, R.id.consigneeAddress, "field 'consigneeAddress'");
    target.consigneeAddress = finder.castView(view, R.id.consigneeAddress, "field 'consigneeAddress'");
    view = finder.findRequiredView(source, R.id.consigneeCsz, "field 'consigneeCsz'");
    target.consigneeCsz = finder.castView(view, R.id.consigneeCsz, "field 'consigneeCsz'");
    view = finder.findRequiredView(source, R.id.consigneeZone, "field 'consigneeZone'");
    target.consigneeZone = finder.castView(view, R.id.consigneeZone, "field 'consigneeZone'");
    view = finder.findRequiredView(source, R.id.consigneeContactName, "field 'consigneeContactName'");
    target.consigneeContactName = finder.castView(view, R.id.consigneeContactName, "field 'consigneeContactName'");
    view = finder.findRequiredView(source, R.id.consigneeContactPhone, "field 'consigneeContactPhone'");
    target.consigneeContactPhone = finder.castView(view, R.id.consigneeContactPhone, "field 'consigneeContactPhone'");
    view = finder.findRequiredView(source, R.id.scheduledDelEarly, "field 'scheduledDelEarly'");
    target.scheduledDelEarly = finder.castView(view, R.id.scheduledDelEarly, "field 'scheduledDelEarly'");
    view = finder.findRequiredView(source, R.id.scheduledDelLate, "field 'scheduledDelLate'");
    target.scheduledDelLate = finder.castView(view, R.id.scheduledDelLate, "field 'scheduledDelLate'");
    view = finder.findRequiredView(source, R.id.actualDelDate, "field 'actualDelDate'");
    target.actualDelDate = finder.castView(view, R.id.actualDelDate, "field 'actualDelDate'");
    // The id enteredUser is bound to enteredByUserId. The next pair follows the same pattern, with
    // operationsUser bound to operationsUserId.
    view = finder.findRequiredView(source, R.id.enteredUser, "field 'enteredByUserId'");
    target.enteredByUserId = finder.castView(view, R.id.enteredUser, "field 'enteredByUserId'");
    view = finder.findRequiredView(source, R.id.operationsUser, "field 'operationsUserId'");
    target.operationsUserId = finder.castView(view, R.id.operationsUser, "field 'operationsUserId'");
    // The ids ending in Id (equipmentTypeId, commodityId) fill fields without that suffix, while
    // commodityDescr keeps the same name on both sides.
    view = finder.findRequiredView(source, R.id.equipmentTypeId, "field 'equipmentType'");
    target.equipmentType = finder.castView(view, R.id.equipmentTypeId, "field 'equipmentType'");
    view = finder.findRequiredView(source, R.id.planningComment, "field 'planningComment'");
    target.planningComment = finder.castView(view, R.id.planningComment, "field 'planningComment'");
    view = finder.findRequiredView(source, R.id.commodityId, "field 'commodity'");
    target.commodity = finder.castView(view, R.id.commodityId, "field 'commodity'");
    view = finder.findRequiredView(source, R.id.commodityDescr, "field 'commodityDescr'");
    target.commodityDescr = finder.castView(view, R.id.commodityDescr, "field 'commodityDescr'");
    // isHazmat and hazmatCode are bound independently; nothing here ties the code's widget to the
    // flag's value.
    view = finder.findRequiredView(source, R.id.isHazmat, "field 'isHazmat'");
    target.isHazmat = finder.castView(view, R.id.isHazmat, "field 'isHazmat'");
    view = finder.findRequiredView(source, R.id.hazmatCode, "field 'hazmatCode'");
    target.hazmatCode = finder.castView(view, R.id.hazmatCode, "field 'hazmatCode'");
    view = finder.findRequiredView(source, R.id.blnum, "field 'blnum'");
    target.blnum = finder.castView(view, R.id.blnum, "field 'blnum'");
    view = finder.findRequiredView(source, R.id.consigneeRefno, "field 'consigneeRefno'");
    target.consigneeRefno = finder.castView(view, R.id.consigneeRefno, "field 'consigneeRefno'");
    view = finder.findRequiredView(source, R.id.orderedDate, "field 'orderedDate'");
    target.orderedDate = finder.castView(view, R.id.orderedDate, "field 'orderedDate'");
    view = finder.findRequiredView(source, R.id.tractorType, "field 'tractorType'");
    target.tractorType = finder.castView(view, R.id.tractorType, "field 'tractorType'");
    // The last two bindings pair the hold flag with its reason; holdReason is the final lookup, so
    // a missing holdReason leaves every earlier field bound.
    view = finder.findRequiredView(source, R.id.isOnHold, "field 'isOnHold'");
    target.isOnHold = finder.castView(view, R.id.isOnHold, "field 'isOnHold'");
    view = finder.findRequiredView(source, R.id.holdReason, "field 'holdReason'");
    target.holdReason = finder.castView(view, R.id.holdReason, "field 'holdReason'");
  }

  /**
   * Clears the fields in the same order inject set them, so the fragment stops holding references
   * to the old views. It does no lookups and needs no source, so it works even after the layout is
   * gone; a field added to inject but left out here would keep its stale view.
   */
  @Override public void reset(T target) {
    target.layout = null;
    target.orderId = null;
    target.recurringOrderId = null;
    target.status = null;
    target.revenueCode = null;
    target.orderType = null;
    target.shipperId = null;
    target.shipperName = null;
    target.shipperAddress = null;
    target.shipperCsz = null;
    target.shipperZone = null;
    target.shipperContactName = null;
    target.shipperContactPhone = null;
    target.scheduledShipEarly = null;
    target.scheduledShipLate = null;
    target.actualShipDate = null;
    target.consigneeId = null;
    target.consigneeName = null;
    target.consigneeAddress = null;
    target.consigneeCsz = null;
    target.consigneeZone = null;
    target.consigneeContactName = null;
    target.consigneeContactPhone = null;
    target.scheduledDelEarly = null;
    target.scheduledDelLate = null;
    target.actualDelDate = null;
    target.enteredByUserId = null;
    target.operationsUserId = null;
    target.equipmentType = null;
    target.planningComment = null;
    target.commodity = null;
    target.commodityDescr = null;
    // isHazmat is nulled like any other view field, so code that reads it after reset has to check
    // for null.
    target.isHazmat = null;
    target.hazmatCode = null;
    target.blnum = null;
    target.consigneeRefno = null;
    target.orderedDate = null;
    target.tractorType = null;
    target.isOnHold = null;
    // holdReason is the last field cleared, which matches the last binding made in inject.
    target.holdReason = null;
  }
}
