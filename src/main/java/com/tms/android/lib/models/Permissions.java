/*
 * Defines string constants that name client screens, and controls within them, grouped by feature
 * area. Most screen values are fully qualified class names. Control values use either a
 * container:component form or a visible action label.
 */
package com.tms.android.lib.models;

public class Permissions {
	/**
	 * Unlike the other values, this is a plain phrase with no package or container prefix.
	 */
	public static final String ENTIRE_SCREEN = "Entire screen";
	
	// Customer
	public static final String CUSTOMER_SCREEN = "com.tms.client.loadmaster.ar.EntryCustomer";
	// Prospects
	public static final String PROSPECT_SCREEN = "com.tms.client.loadmaster.crm.EntryProspect";
	/**
	 * The call list and prospect action screens sit in the same crm package as PROSPECT_SCREEN.
	 */
	public static final String CALL_LIST_SCREEN = "com.tms.client.loadmaster.crm.PanelSalesPlanning";
	public static final String PROSPECT_ACTION_SCREEN = "com.tms.client.loadmaster.crm.EntryProspectAction";
	
	// Driver
	public static final String DRIVER_SCREEN = "com.tms.client.loadmaster.sf.EntryDriver";
	/**
	 * A control id written as container:component, here a button inside the dispatch status panel.
	 */
	public static final String DRIVER_SCR_MYLOADS_BTN = "dispatchStatusPanel:tButtonPreAssign";
	/**
	 * This control is identified by its action label, spaces and hyphen included, rather than by a
	 * component path.
	 */
	public static final String DRIVER_SCR_VIEW_CURRENT_BTN = "Action - View";
	
	// Movements
	public static final String MOVEMENT_SCREEN = "com.tms.client.loadmaster.dsp.EntryMovement";
	/**
	 * The preassignment, call-in, location, OSD and wire screens all live in the dsp package, like
	 * MOVEMENT_SCREEN.
	 */
	public static final String PREASSIGNMENT = "com.tms.client.loadmaster.dsp.PanelPreassignmentGrid";
	public static final String CALLIN_SCREEN = "com.tms.client.loadmaster.dsp.EntryCallin";
	public static final String LOCATION_SCREEN = "com.tms.client.loadmaster.dsp.EntryLocation";
	public static final String OSD_SCREEN = "com.tms.client.loadmaster.dsp.EntryOSD";
	public static final String WIRES_SCREEN = "com.tms.client.loadmaster.dsp.EntryWire";
		
	// Trailer 
	public static final String TRAILER_SCREEN = "com.tms.client.loadmaster.sf.EntryTrailer";
	
	// Tractor
	public static final String TRACTOR_SCREEN  = "com.tms.client.loadmaster.sf.EntryTractor";
	
	// Motor Accidents
	public static final String MOTOR_ACCIDENT_SCREEN = "com.tms.client.loadmaster.sf.EntryMotorAccident";
	
	// Driver Application
	public static final String DRIVER_APPLICATION_SCREEN = "com.tms.client.loadmaster.sf.EntryDriverApplication";
	
	// User
	public static final String USER_SCREEN = "com.tms.client.loadmaster.general.EntryLMEUser";
	/**
	 * Uses the same container:component form as DRIVER_SCR_MYLOADS_BTN and names the update action
	 * on the toolbar.
	 */
	public static final String USER_SCR_UPDATE_BTN = "toolbar:updateAction";
	
	// Application unlock
	public static final String APPLICATION_UNLOCK_SCREEN = "com.tms.client.lib.PanelLockManager";
	
	// Carriers and mobile communications
	public static final String CARRIER_CALLIN_SCREEN = "com.tms.client.loadmaster.brdsp.EntryCarrierCallin";
	/**
	 * The carrier screen is the carrier payee entry class in the brdsp package. The mc constants
	 * that follow name message and position panels.
	 */
	public static final String CARRIER_SCREEN = "com.tms.client.loadmaster.brdsp.EntryCarrierPayee";
	public static final String DRIVER_MC_MESSAGES = "com.tms.client.loadmaster.mc.PanelMcMessageList";
	public static final String MC_MESSAGE_SCREEN = "com.tms.client.loadmaster.mc.EntryMcMessage";
	public static final String MC_POSITION_SCREEN = "com.tms.client.loadmaster.mc.PanelMcPositionListGrid";
	
	// Rapid Alerts
	public static final String RAPID_ALERT_SCREEN = "com.tms.client.loadmaster.rapidalert.PanelRapidAlertMessageTree";
	
	// EDI Order
	public static final String EDI_ORDER_SCREEN = "com.tms.client.loadmaster.edi.EntryEdiOrder";
	
	// Vital Signs screens
	public static final String VITAL_SIGNS_ASSET_SCREEN = "com.tms.client.loadmaster.dsp.PanelDailySnapshot";
	/**
	 * Brokerage counterpart of the asset snapshot, kept in the brdsp package rather than dsp.
	 */
	public static final String VITAL_SIGNS_BROKERAGE_SCREEN = "com.tms.client.loadmaster.brdsp.PanelDailyBrokSnapshot";
	
	// Settlement drill down panels
	public static final String DRIVER_VIEW_PDG_SETTLEMENTS = "com.tms.client.loadmaster.drs.EntrySettlement";
	/**
	 * The names and values differ here: DRIVER_VIEW_PDG_SETTLEMENTS points at EntrySettlement,
	 * while DRIVER_SETTLEMENT_SCREEN points at the payroll history entry.
	 */
	public static final String DRIVER_SETTLEMENT_SCREEN = "com.tms.client.loadmaster.drs.EntryDrsPayrollHist";
	public static final String CARRIER_EXTRA_PAY_SCREEN = "com.tms.client.loadmaster.dsp.PanelCarrierExtraPay";
	public static final String DRIVER_EXTRA_PAY_SCREEN = "com.tms.client.loadmaster.dsp.PanelDriverExtraPay";
	
	// Reports
	public static final String REPORT_BROKERAGE_REVENUE = "com.tms.client.loadmaster.dsp.ParamBrokerageRevenue";
	public static final String REPORT_CUSTOMER_REVENUE = "com.tms.client.loadmaster.dsp.ParamCustomerRevenue";
	public static final String REPORT_TRACTOR_REVENUE = "com.tms.client.loadmaster.dsp.ParamTractorRevenue";
	public static final String REPORT_TRAILER_REVENUE = "com.tms.client.loadmaster.dsp.ParamTrailerRevenue";
	public static final String REPORT_DRIVER_REVENUE = "com.tms.client.loadmaster.dsp.ParamDriverRevenue";
	public static final String REPORT_CUSTOMER_AGING = "com.tms.client.loadmaster.ar.ParamAgeAR";
	public static final String REPORT_SERVICE_FAILURES = "com.tms.client.loadmaster.dsp.ParamServiceFailures";
	public static final String REPORT_DRIVER_PD_SETTLEMENTS = "com.tms.client.loadmaster.drs.ParamPaidSettlement";
	public static final String REPORT_TRAILER_POOL = "com.tms.client.loadmaster.dsp.ParamTrailerPool";
	public static final String REPORT_UNBILLED_ORDERS = "com.tms.client.loadmaster.dsp.ParamUnbilledOrders";
	public static final String REPORT_SALESPERSON_COMMISSION = "com.tms.client.loadmaster.ar.ParamSalespersonCommission";

}
