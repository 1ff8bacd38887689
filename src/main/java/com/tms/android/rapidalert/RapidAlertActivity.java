package com.tms.android.rapidalert;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.ar.CustomerActivity;
import com.tms.android.drs.CarrierActivity;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.dsp.OrderActivity;
import com.tms.android.edi.EdiOrderActivity;
import com.tms.android.equip.DriverActivity;
import com.tms.android.equip.TractorActivity;
import com.tms.android.equip.TrailerActivity;
import com.tms.android.general.UserActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.CustomerParser;
import com.tms.android.lib.parsers.DriverParser;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.lib.parsers.OrderParser;
import com.tms.android.lib.parsers.PayeeParser;
import com.tms.android.lib.parsers.TractorParser;
import com.tms.android.lib.parsers.TrailerParser;
import com.tms.android.lib.parsers.UserParser;
import com.tms.android.lib.parsers.XmlParseable;
import com.tms.android.parsers.EdiOrderParser;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * The purpose of this activity is to provide a user with a form-like view of an alert record. In addition to displaying
 * the alert data this activity also provides the functionality to allow the user to confirm the alert, mark the alert
 * as read, and view the parent record of the alert.
 *
 */
public class RapidAlertActivity extends LmeActivity {
	/**
	 * These are web-service path prefixes. getParser switches on these same strings, so a new type
	 * needs a case there too.
	 */
	public static final String ORDER = "/orders/";
	public static final String MOVEMENT = "/movements/";
	public static final String DRIVER = "/drivers/";
	public static final String TRACTOR = "/tractors/";
	public static final String TRAILER = "/trailers/";
	public static final String CARRIER = "/payees/";
	public static final String CUSTOMER = "/customers/";
	public static final String USER = "/users/";
	public static final String EDI = "/edi_order/";

	//This is used to run the succeed or fail runnables.
	Handler uiHandler = new Handler();
	//This is notified when the parent record can't be displayed.
	EmptyListHandler emptyListHandler = new EmptyListHandler();
	ProgressBar pb;
	TableRow message;
	EditText txtIsRead;
	
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.rapid_alert);
		
		//In onCreate we'll fetch the rapid alert entry, and fill in the data.
		Intent i = getIntent();				
		// The caller must put the alert as a Serializable TableRow under "message". Without extras
		// or that key, this fails with a NullPointerException.
		message = (TableRow)i.getExtras().getSerializable("message");		
		// Read once here and captured by the click listener below.
		final RowUsers user = (RowUsers)message.getChildRows().get("enteredByUser");		
		pb = (ProgressBar) findViewById(R.id.progressBar);
		pb.setVisibility(ProgressBar.GONE);
		
		EditText txtAlert = (EditText) findViewById(R.id.alertDescription);
		txtAlert.setText(message.toString());
		final EditText txtEnteredBy = (EditText) findViewById(R.id.enteredBy);
		EditText txtCreatedDate = (EditText) findViewById(R.id.createdDate);
		txtCreatedDate.setText(message.getDateTimeAsString("created_date"));
		txtIsRead = (EditText) findViewById(R.id.isRead);
		txtIsRead.setText(message.getBoolean("is_read") ? "Yes" : "No");
		EditText txtIsConfirmed = (EditText) findViewById(R.id.isConfirmed);
		txtIsConfirmed.setText(message.getBoolean("is_confirmed") ? "Yes" : "No");
		EditText txtMessage = (EditText) findViewById(R.id.alertText);
		txtMessage.setText(message.getString("msg"));
		txtMessage.setSingleLine(false);
		txtMessage.setLines(4);
		
		txtAlert.setFocusable(false);
		txtEnteredBy.setFocusable(false);
		txtCreatedDate.setFocusable(false);
		txtIsRead.setFocusable(false);
		txtIsConfirmed.setFocusable(false);
		txtMessage.setFocusable(false);
		
		txtAlert.setEllipsize(TextUtils.TruncateAt.END);
		
		// The name is shown only when the alert has an entering user. It is clickable only if the
		// user screen is allowed.
		if(!Util.isEmptyString(message.getString("entered_by_userid"))) {
			txtEnteredBy.setText(((RowUsers)message.getChildRows().get("enteredByUser")).getString("name",""));
			if(ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser")) {
				txtEnteredBy.setFocusable(true);
				txtEnteredBy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent userActivity = new Intent();
						userActivity.setClass(getApplicationContext(), UserActivity.class);
						userActivity.putExtra("data", user);					
						startActivity(userActivity);
					}
				});
			} else {
				txtEnteredBy.setTextColor(Color.BLACK);
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.rapid_alert, menu);
		
		//Take the TableRow object, pass it into the getPayloadName method to turn the parent_row_type into a
		//useable string. Check if the constructed string is empty, and if so hide that menu item. Otherwise
		//set the title of the menu item to View + the message string.
		Intent i = getIntent();
		TableRow message = (TableRow)i.getExtras().getSerializable("message");
		// The menu item is hidden when parent_row_type is empty or not recognised, because
		// getPayloadName returns null for those.
		for(int x = 0; x < menu.size(); x++){
			String payLoadName = getPayloadName(message.getString("parent_row_type"));
			if(menu.getItem(x).getItemId() == R.id.menu_parent_record){
				if(!Util.isEmptyString(payLoadName)){
					menu.getItem(x).setTitle("View " + payLoadName);
				} else {
					menu.getItem(x).setVisible(false);
				}
			}
		}
		
		return true;
	}
	
	/**
	 * The purpose of this method is to perform some logic based on what the user has selected. If the user has selected to view
	 * the rapid alert's parent record, then we'll mark the rapid alert as read. If the user has selected to confirm the rapid
	 * alert, then we'll confirm the rapid alert. If the user has selected to mark the rapid alert read, then we will do so.
	 * 
	 * @param item {@link android.view.MenuItem} that was selected by the user.
	 */
	public boolean onOptionsItemSelected(MenuItem item){
		//This method does the work off drop down menu.
		Intent i = getIntent();
		final TableRow message = (TableRow)i.getExtras().getSerializable("message");
		final String id = message.getString("id");
		
		switch(item.getItemId()){
			case R.id.menu_rapid_alert_confirm:
				confirmAlert(id);
				break;
			case R.id.menu_rapid_alert_read:
				markAlertRead(id);
				break;
			case R.id.menu_parent_record:
				// markAlertRead starts its own thread, so this catch covers only starting it, not
				// the request.
				Thread t = new Thread(){
					@Override
					public void run() {
						Looper.prepare();
						try{
							markAlertRead(id);					
						} catch(Exception ex){
							Log.e("LoadMaster","Unable to mark record read.");
						}
					}
				};
				t.start();
				// The read flag is shown as Yes at once, without waiting for the server's reply.
				message.put("is_read", "Y");
				txtIsRead.setText("Yes");
				viewParentRecord(message.getString("parent_row_type"), message.getString("parent_row_id"));
				break;
		}		
		return true;
	}	
	
	/**
	 * The purpose of this method is to start a thread to handle making a PUT to the LoadMaster web service to 
	 * confirm a specified rapid alert.
	 * 
	 * @param id Rapid alert id to confirm.
	 */
	public void confirmAlert(final String id){
		Thread t = new Thread(){//This spawns a separate thread in order to keep the UI thread free.
			public void run(){
				Looper.prepare();
				String messageId;
				try {
					// The id is URL-encoded to fit in one path segment. UTF-8 is always supported,
					// so the raw-id fallback is not expected to run.
					messageId = URLEncoder.encode(id, "UTF-8");
				} catch (Exception e) {
					messageId = id;
				}				
				// The body is read on this worker thread. It is then shown through uiHandler,
				// which was created on the activity's main thread.
				String body;
				try {
					HttpRequest request = TmsHttpRequest.put(getApplicationContext(), ("/alerts/messages/" + messageId + "/confirm"), null);
					body = request.body();
				} catch (HttpRequest.HttpRequestException e) {
					body = "Unable to confirm alert.";
				}
				final String message = body;

				uiHandler.post(new Runnable(){
					public void run(){
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}//End run()
				});//End Runnable				
			}//End run()
		};//End Thread
		t.start();
	}//End confirmAlert(final String id)

	/**
	 * The purpose of this method is to start a background thread to mark a specified alert as read.
	 * 
	 * @param id String containing the alert's id to mark as read.
	 */
	public void markAlertReadInBackgroud(final String id){
		Thread t = new Thread(){//Mark this record as read on again a separate thread to keep the UI free.
			public void run(){
				String messageId;
				try {
					messageId = URLEncoder.encode(id, "UTF-8");
				} catch (Exception e1) {
					messageId = id;
				}
				try {
					TmsHttpRequest.put(getApplicationContext(),("/alerts/messages/" + messageId + "/read"), null);
				} catch (Exception e) {
					Log.e(Util.getTag(getApplicationContext()),"Unable to mark alert as read.");
				}
			}//End run
		};//End Thread
		t.start();
	}//End markAlertReadInBackground(final String id)	
	
	/**
	 * This shows the server's response body as a toast, or a failure text when the server cannot
	 * be reached.
	 */
	public void markAlertRead(final String id){
		Thread t = new Thread(){//Mark this record as read on again a separate thread to keep the UI free.
			public void run(){
				Looper.prepare();
				String messageId;
				try {
					messageId = URLEncoder.encode(id, "UTF-8");
				} catch (Exception e1) {
					messageId = id;
				}
				String body;
				try {
					HttpRequest request = TmsHttpRequest.put(getApplicationContext(),("/alerts/messages/" + messageId + "/read"), null);
					body = request.body();
				} catch (HttpRequest.HttpRequestException e) {
					body = "Unable to mark alert as read.";
				}
				final String message = body;
				uiHandler.post(new Runnable(){
					public void run(){
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}//End run()
				});//End Runnable				
			}//End run
		};//End Thread
		t.start();
	}//End markAlertRead(final String id)
	
	public void showPermissionsNotAllowedToast(String screenName) {
		Toast.makeText(getApplicationContext(), "You do not have permissions to access the "+screenName+" screen.", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * This is reached from the parent-record menu item, which is hidden unless parent_row_type is
	 * one of the types below. On that path wsType is therefore always set. A type whose screen is
	 * not allowed shows a toast and returns before any request.
	 */
	public void viewParentRecord(final String parentRowType, final String parentRowId){
		final Intent i = new Intent();		
		String wsType = null;
				
		if(parentRowType.equalsIgnoreCase("order_id")){
			i.setClass(getApplicationContext(), OrderActivity.class);
			wsType = ORDER;
			if(!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryOrder")) {
				showPermissionsNotAllowedToast("order");
				return;
			}
		} else if(parentRowType.equalsIgnoreCase("movement_id")){
			i.setClass(getApplicationContext(), MovementActivity.class);
			wsType = MOVEMENT;
			if(!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryMovement")) {
				showPermissionsNotAllowedToast("movement");
				return;
			}
		} else if(parentRowType.equalsIgnoreCase("driver_id")){
			i.setClass(getApplicationContext(), DriverActivity.class);
			wsType = DRIVER;
			if(!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryDriver")) {
				showPermissionsNotAllowedToast("driver");
				return;
			}
		} else if(parentRowType.equalsIgnoreCase("trailer_id")){
			i.setClass(getApplicationContext(), TrailerActivity.class);
			wsType = TRAILER;
			if(!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryTrailer")) {
				showPermissionsNotAllowedToast("trailer");
				return;
			}
		} else if(parentRowType.equalsIgnoreCase("tractor_id")){
			i.setClass(getApplicationContext(), TractorActivity.class);
			wsType = TRACTOR;
			if(!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryTractor")) {
				showPermissionsNotAllowedToast("tractor");
				return;
			}
		} else if(parentRowType.equalsIgnoreCase("drs_payee_id")){
			i.setClass(getApplicationContext(), CarrierActivity.class);
			wsType = CARRIER;
			if(!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee")) {
				showPermissionsNotAllowedToast("carrier");
				return;
			}
		} else if(parentRowType.equalsIgnoreCase("customer_id")){
			i.setClass(getApplicationContext(), CustomerActivity.class);
			wsType = CUSTOMER;
			if(!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.ar.EntryCustomer")) {
				showPermissionsNotAllowedToast("customer");
				return;
			}
		} else if(parentRowType.equalsIgnoreCase("users_id")){
			i.setClass(getApplicationContext(), UserActivity.class);
			wsType = USER;
			if(!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser")) {
				showPermissionsNotAllowedToast("user");
				return;
			}
		} else if(parentRowType.equalsIgnoreCase("edi_order_id")) {
			i.setClass(getApplicationContext(), EdiOrderActivity.class);
			wsType = EDI;
			// A load tender needs both the hasEDI flag and the screen permission.
			if(!(ContextWrapper.META.getBoolean("hasEDI") && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.edi.EntryEdiOrder"))) {
				showPermissionsNotAllowedToast("load tender");
				return;
			}
		}

		String parentRowString;
		try{
			parentRowString = URLEncoder.encode(parentRowId, "UTF-8");
		} catch (Exception ex){
			parentRowString = parentRowId;
		}
		
		HashMap<String,String> params = new HashMap<String,String>();
		//Ask the web service to include the record's comments and contacts.
		params.put("includeComments", "true");
		// Both flags are sent so the opened record includes its comments and contacts.
		params.put("includeContacts", "true");		
		final HttpRequest request = TmsHttpRequest.get(getApplicationContext(), (wsType + parentRowString), params);
		final XmlParseable parser = getParser(wsType);
		
		// The spinner is shown on the UI thread before the worker starts.
		pb.setVisibility(ProgressBar.VISIBLE);
		Thread t = new Thread(){//This spawns a separate thread in order to keep the UI thread free.
			public void run(){
			  Looper.prepare();
			  try{					  
				  // An empty body opens nothing; only the spinner is hidden.
				  if(!request.isBodyEmpty()){
					  List<?> resultSet = parser.parseDataSet(request.body());
					  // Only the first parsed record is passed on as "data". An empty result
					  // throws here, and the catch then notifies emptyListHandler.
					  i.putExtra("data",(Serializable)resultSet.get(0));
					  
					uiHandler.post(new Runnable(){
						public void run(){
							pb.setVisibility(ProgressBar.GONE);
						}//End run()
					});//End Runnable
					  
					// Uses the background variant, so no second toast appears over the record
					// being opened.
					markAlertReadInBackgroud(message.getString("id"));
	
					startActivity(i);
				  }
			  } catch(Exception ex) {
				  Log.d(Util.getTag(getApplicationContext()), "Unable to display the rapid alert's parent record.");
				  emptyListHandler.sendEmptyMessage(0);
			  }
			  // The spinner is hidden again on every path, including failure and an empty body.
			  uiHandler.post(new Runnable(){
				public void run(){
					pb.setVisibility(ProgressBar.GONE);
				}//End run()
			  });//End Runnable
			}//End run()
		};//End Thread
		t.start();		
	}
	
	/**
	 * The purpose of this method is to return the correct parser for the specific web service type.
	 * 
	 * @param wsType Web service type.
	 * @return Parser corresponding to the specified web service type.
	 */
	private XmlParseable getParser(String wsType) {
		// A switch on a String throws NullPointerException for a null wsType. An unmatched value
		// logs an error and returns null.
		XmlParseable parseable;
		switch(wsType){
		case ORDER:
			parseable = new OrderParser(OrderParser.ORDER_DETAIL);
			break;
		case MOVEMENT:
			parseable = new MovementParser(MovementParser.MOVEMENT_DETAIL);
			break;
		case DRIVER:
			parseable = new DriverParser(DriverParser.DRIVER_DETAIL);				
			break;
		case TRACTOR:
			parseable = new TractorParser(TractorParser.TRACTOR_DETAIL);
			break;
		case TRAILER:
			parseable = new TrailerParser(TrailerParser.TRAILER_DETAIL);
			break;
		case CARRIER:
			parseable = new PayeeParser(PayeeParser.PAYEE_DETAIL);
			break;
		case CUSTOMER:
			parseable = new CustomerParser(CustomerParser.CUSTOMER_DETAIL);
			break;				
		case USER:
			parseable = new UserParser(UserParser.USER_DETAIL);
			break;
		case EDI:
			parseable = new EdiOrderParser(EdiOrderParser.EDI_ORDER_DETAIL);
			break;
		default:
			Log.e(Util.getTag(getApplicationContext()), "Unable to determine which parser is needed.");
			parseable = null;
		}
		return parseable;
	}
	
	/**
	 * The purpose of this method is to return the string to appear on the menu item. Eg. View Order
	 * 
	 * @param parentRowType Parent row's type. eg. order_id
	 * @return {@link java.lang.String} of the parents row type.
	 */
	private String getPayloadName(String parentRowType){
		// Returns null for an empty or unrecognised type, which hides the parent-record menu item.
		// Keep these types in step with viewParentRecord.
		String title = null;
		
		if(Util.isEmptyString(parentRowType)){
			return title;
		} else if(parentRowType.equalsIgnoreCase("order_id")){
			title = "Order";
		} else if(parentRowType.equalsIgnoreCase("movement_id")){
			title = "Movement";
		} else if(parentRowType.equalsIgnoreCase("driver_id")){
			title = "Driver";
		} else if(parentRowType.equalsIgnoreCase("trailer_id")){
			title = "Trailer";
		} else if(parentRowType.equalsIgnoreCase("tractor_id")){
			title = "Tractor";
		} else if(parentRowType.equalsIgnoreCase("drs_payee_id")){
			title = "Carrier";
		} else if(parentRowType.equalsIgnoreCase("customer_id")){
			title = "Customer";
		} else if(parentRowType.equalsIgnoreCase("users_id")){
			title = "User";
		} else if(parentRowType.equalsIgnoreCase("edi_order_id")) {
			title = "Tender";
		}
		
		return title;
	}
}
