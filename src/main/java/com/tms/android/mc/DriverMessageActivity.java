package com.tms.android.mc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.squareup.otto.Subscribe;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.ResendUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.activities.DriverWarningActivity;
import com.tms.android.lib.activities.LmeDriverActivity;
import com.tms.android.lib.io.DBHelper;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMcMessage;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.FormTranslationManager;
import com.tms.android.lib.parsers.McFormParser;
import com.tms.android.lib.services.AttemptResendService;
import com.tms.android.lib.services.PositionTrackerService;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Mode 0 composes and sends a new message. Any other mode shows an existing one, and 2 is the
 * default.
 */
public class DriverMessageActivity extends LmeDriverActivity {
	
	Spinner spinForms;
	ArrayAdapter<TableRow> formAdapter;
	LinearLayout dynamicFormLayout;
	List<View> formViews = new ArrayList<View>();

	RowMcMessage message;
	
	boolean isReply;
	
	//0 creates a new message; other values display an existing one
	static int MODE;
	
	//location of device. for sending message only
	Location location;

	//for sending message
	String unitId;
	String xml;
	TableRow form;

	ProgressDialog pd;
	Handler handler;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.reply_send, menu);
	    Intent intent = getIntent();
	    String type = "";
	    if(intent.hasExtra("message"))
	    {
	    	// Only messages of type "O" can be replied to.
	    	type = ((RowMcMessage)intent.getSerializableExtra("message")).getString("message_type");
	    }
	    // MODE is static and shared by every instance, so it is reread from this activity's own
	    // intent before it is used.
	    MODE = intent.getIntExtra("mode", 2);
	    for(int i = 0; i < menu.size(); i++)
	    {
	    	switch(menu.getItem(i).getItemId())
	    	{
	    		case R.id.menu_reply:
	    			if(!(MODE == 2 && (type.equals("O"))))
	    				menu.getItem(i).setVisible(false);
	    			break;
	    		case R.id.menu_send:
	    			// No break here, but it only falls through to default, which breaks.
	    			if(MODE == 2)
	    				menu.getItem(i).setVisible(false);
	    		default: break;
	    	}
	    }
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.menu_reply:
	            // Reply to message
	        	replyToMessage();
	            break;
	            
	        // Send message
	        case R.id.menu_send:
	        	sendMessage();
	        	break;
	        default: break;
	    }
	    return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_send_message);
		
		// get intent's extras
		isReply = getIntent().getBooleanExtra("isReply", false);
		
		dynamicFormLayout = (LinearLayout)findViewById(R.id.dynamformLayout);
		handler = new Handler();
		
		// initialize form spinner
		spinForms = (Spinner)this.findViewById(R.id.mc_forms);
		formAdapter = new ArrayAdapter<TableRow>(this, android.R.layout.simple_spinner_item);
		formAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinForms.setAdapter(formAdapter);
		spinForms.setOnItemSelectedListener(new FormSelectedListener());
		// Used as both the unit and the address of outgoing packets.
		unitId = RowUsers.getCurrentUser().getTypeMasterCode();
		
		// set MODE
		MODE = getIntent().getIntExtra("mode", 2);
		// Only compose mode loads forms and reads a location. The fix is taken once, and GPS is
		// stopped straight away. If it is null, the packet has no position.
		if(MODE == 0)
		{
			new PopulateFormSpinnerTask().execute();
			// get device location
			PositionTrackerService locationService = new PositionTrackerService(
					DriverMessageActivity.this);
			if(locationService.canGetLocation()) {
				location = locationService.getLocation();
				locationService.stopUsingGPS();
				if(location == null) {
					Log.i(Util.getTag(this.getApplicationContext()), "MobileComm: location was NULL from position tracker when creating message.");
				}
			} else {
				Log.e(Util.getTag(this.getApplicationContext()), "MobileComm: no permissions to get location!");
				locationService.showSettingsAlert();
			}
		}
		else // display message mode
		{
			// do not show form spinner
			findViewById(R.id.mc_forms_layout).setVisibility(View.GONE);

			// show existing message
			message = (RowMcMessage)getIntent().getSerializableExtra("message");
			createDisplayForm();
			// A status below 100 means the message has not yet been acknowledged as read.
			if(message.getInt("msg_sending_status") < 100)
				new SendAckTask().execute();
		}
	}
	
	/**
	 * Dynamically creates a form based on the specification in 'form_definition'.
	 */
	private void createForm(TableRow form) {
		
		this.form = form;
		
		// Clear the dynamic form of any previously added views
		dynamicFormLayout.removeAllViews();
				
		FormTranslationManager tm = new FormTranslationManager();
		
		// 1. Parse the template and generate the views
		formViews = tm.getDynamicViews(form.getString("form_definition"),form.getString("__fieldData"),form.getString("id"));
		
		// 2. Add each view to the dynamic layout
		for(View resultView : formViews)
			dynamicFormLayout.addView(resultView);
	}
	
	// Helper function to display an existing form
	private void createDisplayForm() {
		if(message != null) {
			FormTranslationManager tm = new FormTranslationManager();
			formViews = tm.getDynamicViews(message.getString("mc_form_definition"), message.getString("message_text"), message.getString("mc_form_number"));
			
			// Add the views as read-only to the dynamic form layout
			for(View formView : formViews) 
			{
				// Display mode shows the form read-only.
				formView.setClickable(false);
				formView.setFocusableInTouchMode(false);
				dynamicFormLayout.addView(formView);
			}
		}
	}

	/**
	 * This is the item selected listener for the Spinner in "New Message" activity
	 */
	private class FormSelectedListener implements
			AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(
				AdapterView<?> arg0, View arg1, int pos,
				long id) {
			// Changing the selection drops any packet built earlier. Position 0 is the
			// placeholder, so it clears the form and its fields.
			xml = null;
			if(pos == 0)
			{
				form = null;
				formViews = new ArrayList<View>();
				dynamicFormLayout.removeAllViews();
			}
			else 
			{
				form = (TableRow)arg0.getItemAtPosition(pos);
				createForm(form);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0)
		{}
	}
	
	/**
	 * Populates form spinner with a call to the server
	 */
	class PopulateFormSpinnerTask extends AsyncTask<Void, Void, List<TableRow>> {
		/**
		 * Shows progress dialog
		 */
		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(DriverMessageActivity.this, "", "Getting list of available forms...",
				     true);
		}
		
		@Override
		protected List<TableRow> doInBackground(Void... arg0) {			
			HashMap<String, String> qParams = new HashMap<String, String>();
			
			qParams.put("vendorId", "MCLEODMOBL");
			qParams.put("formType", "I");
			String xml = TmsHttpRequest.getWithCaching(getApplicationContext(), handler, "/mcmessages/forms", qParams);
			// Any response that is not XML counts as a failure, and the spinner then stays empty.
			if(xml.startsWith("<?xml"))
			{
				McFormParser parser = new McFormParser();
				List<TableRow> formList = parser.parseDataSet(xml);
				TableRow instruction = new TableRow();
				instruction.setString("id", "Please select a form...");
				// The placeholder sits at index 0 so real forms start at 1, which the selection
				// listener relies on.
				formList.add(0, instruction);
				return formList;
			}
			else
 				return null;					
		}
		
		/**
		 * Adds the forms returned by the server to the spinner; the first entry is the
		 * "Please select a form..." placeholder. A null list means the request failed.
		 */		
		@Override
		protected void onPostExecute(List<TableRow> forms) {
			pd.dismiss();
			if(forms == null)
				return;
			formAdapter.addAll(forms);
			formAdapter.notifyDataSetChanged();
			if(isReply && forms.size() > 1)
				spinForms.setSelection(1);
		}
	}

	// sends out message to server
	class SendMessageTask extends AsyncTask<Void, Void, Integer>
	{
		@Override
		protected void onPreExecute(){
			pd = ProgressDialog.show(DriverMessageActivity.this, "", "Sending message...", true);
		}
		@Override
		protected Integer doInBackground(Void... arg0) {
			Log.d(Util.getTag(getApplicationContext()),xml);
			try {
				HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/mcmessages/inbound", xml);
				return request.code();
			} catch (HttpRequest.HttpRequestException ex) {
				Log.e(Util.getTag(), "SendMessageTask.doInBackground: Connectivity or Server error", ex);
				return HttpURLConnection.HTTP_CLIENT_TIMEOUT;
			}
		}
		@Override
		protected void onPostExecute(Integer resultCode){
			pd.dismiss();
			// Every code below 400 counts as success, 3xx included.
			if(resultCode < 400){
				Toast.makeText(DriverMessageActivity.this, "Message sent successfully.", Toast.LENGTH_SHORT).show();
				// create and start attempt re-send service to check for any previously missed messages / status updates
				startService(new Intent(getApplicationContext(), AttemptResendService.class));
				setResult(RESULT_OK);
				finish();
			}else{
			    // Only codes that ResendUtil accepts for retry are queued. On either failure path
			    // the activity stays open.
			    if(ResendUtil.shouldRetryRequest(resultCode)) {
                    Toast.makeText(DriverMessageActivity.this, "Unable to send message. The system will automatically attempt to resend at a later time.", Toast.LENGTH_LONG).show();
                    storeMessageForRetry();
                }
                else
                    Toast.makeText(DriverMessageActivity.this, "Unable to send message due to fatal error. Automatic resend will not be attempted. Please try again later.", Toast.LENGTH_LONG).show();

			}
		}
	}

	class SendAckTask extends AsyncTask<Void, Void, Integer>
	{
		@Override
		protected Integer doInBackground(Void... arg0) {
            Integer responseCode;
			try {
                // This overwrites the shared xml field, so a failed ack queues the status packet,
                // not a message.
                xml = generateStatusXml();
                HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/mcmessages/inbound", xml);
                responseCode = request.code();
            } catch (HttpRequest.HttpRequestException ex) {
                Log.e(Util.getTag(), "SendAckTask.doInBackground: Connectivity or Server error", ex);
                // A connection failure is mapped to 408, so it goes through the same retry check
                // as a server status.
                responseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
            }
			return responseCode;
		}
		@Override
		protected void onPostExecute(Integer resultCode){
            // If delivery failed using the above approach, attempt to save message to DB for resending later
            if(ResendUtil.shouldRetryRequest(resultCode))
            	storeMessageForRetry();
		}
	}
	
	/**
	 *  For reply mode: display a new edit message activity
	 */
	private void replyToMessage() {
		// Opens a new compose instance and leaves this one open. Nothing from the original message
		// is passed on.
		Intent newMessageActivity = new Intent();
		// set MODE to edit mode
		newMessageActivity.putExtra("mode", 0);

		// specify that this is a reply message
		newMessageActivity.putExtra("isReply", true);
		// for sending message to server
		newMessageActivity.setClass(this.getApplicationContext(), DriverMessageActivity.class);
		startActivity(newMessageActivity);
	}
	
	/**
	 *  For send mode: generate xml for message and create send task
	 */
	private void sendMessage() {
		
		// serialize form data
		String messageText = this.getMessageText();
		// generate xml following spec 
		xml = generateMessageXml(messageText);

		// create send task
		new SendMessageTask().execute();
	}
	// constructs dynamic form flat file data
	private String getMessageText() {
		StringBuilder messageText;
		
		// form "0" gets no leading separator
		if((form == null) || (!form.getString("id").equals("0")))
		{
			messageText = new StringBuilder("~"); 
		}
		else
			messageText = new StringBuilder(); 
		
		for(View formView : formViews) {
			if(formView instanceof EditText) {
				String text = ((EditText)formView).getText().toString().trim();
				messageText.append(text).append("  ").append("~");
			}
		}
		// Escaping happens after assembly, so it covers both the field text and the separators.
		return XmlHelper.protectSpecialCharacters(messageText.toString());
	}
	
	// generates xml packets string for sending message to server
	private String generateMessageXml(String messageText) {
		String formId;
		// With no form selected, formNumber is sent empty.
		if(form != null)
			formId = form.getString("id");
		else
			formId = "";
			
		StringBuilder xml = new StringBuilder("<packets><data>");
		xml.append("<type>message</type>");
		xml.append("<unit>").append(unitId).append("</unit>");
		xml.append("<address>").append(unitId).append("</address>");
		xml.append("<formNumber>").append(formId).append("</formNumber>");
		xml.append("<value>").append(messageText).append("</value>");
		xml.append("<messageDate>").append(DataFormatter.dateMcMessageXmlConvert(new Date())).append("</messageDate>");
		if(location != null) {
			xml.append("<latitude>").append(location.getLatitude()).append("</latitude>");
			xml.append("<longitude>").append(location.getLongitude()).append("</longitude>");
			// positionDate is when the fix was taken, which can be earlier than messageDate.
			xml.append("<positionDate>").append(DataFormatter.dateMcMessageXmlConvert(new Date(location.getTime()))).append("</positionDate>");
		}
		xml.append("</data></packets>");

		return xml.toString();
	}
	
	// generates xml packets string for sending message status to server
	private String generateStatusXml() {
		StringBuilder xml = new StringBuilder("<packets><data>");
		xml.append("<type>status</type>");
		xml.append("<messageNo>").append(message.getString("id")).append("</messageNo>");
		xml.append("<value>100</value>"); // set the status to read
		xml.append("<date>").append(DataFormatter.dateMcMessageXmlConvert(new Date())).append("</date>");
		xml.append("</data></packets>");
		
		return xml.toString();		
	}

	// called by the send tasks if they fail to send the message (or status update) to the server
	// creates table entry so resending of the message can be handled later
	private void storeMessageForRetry()
	{
		// Queues the last packet built, keyed "mc_message" with the current time, for
		// AttemptResendService to resend later.
		DBHelper db = new DBHelper(ContextWrapper.CONTEXT);
		db.addGenericTableEntry("mc_message", new Date(), xml);
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while resumed, to match the unregister in onPause.
		getBusInstance().register(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        try {
            // An unregister failure is only logged, so pausing never fails because of the bus.
            getBusInstance().unregister(this);
        } catch(Exception ex) {
            Log.e(Util.getTag(this.getApplicationContext()), ex.getMessage());
        }
	}
		
	/**
	 * Bus event: when activity type 0 is posted and the activity should be checked,
	 * shows the DriverWarningActivity and closes this one.
	 */
	@Subscribe public void busEvent(Integer activityType) {
		// Only activity type 0 can close this screen, and then only when shouldCheckActivty allows
		// it.
		if(activityType == 0) {
			if(this.shouldCheckActivty())
			{
				Intent warningActivity = new Intent(getApplicationContext(), DriverWarningActivity.class);
				startActivity(warningActivity);
				finish();
			}
		}
	}
	
}
