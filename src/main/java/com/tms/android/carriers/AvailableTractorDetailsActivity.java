/*
 * Shows, creates or deletes one available tractor for the current user's carrier, with the mode
 * taken from the launching intent. onCreate reads the mode and the intent's tractor row. Mode 2
 * fills read-only fields from that row, while mode 0 fetches a default record in the background,
 * fills the fields and then unlocks them. Send builds one XML element from the fields and PUTs it,
 * and delete sends a DELETE for the intent tractor's id. A successful create or delete sets
 * RESULT_OK and finishes, and the three tasks share the pd progress dialog.
 */
package com.tms.android.carriers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.CityEdit;
import com.tms.android.lib.views.DateEdit;
import com.tms.android.lib.views.PhoneNumberEdit;
import com.tms.android.lib.views.ThumbEdit;
import com.tms.android.parsers.AvailableTractorParser;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

public class AvailableTractorDetailsActivity extends LmeActivity
{
	/**
	 * ButterKnife.inject in onCreate binds these fields, so they are null before that call.
	 */
	@InjectView(R.id.trailer_type)		     	ThumbEdit editTrailerType;
	@InjectView(R.id.location)			        CityEdit editLocation;
	@InjectView(R.id.load_to_city)				EditText editLoadToCity;
	@InjectView(R.id.load_to_state)				EditText editLoadToState;
	@InjectView(R.id.contact_name)				EditText editContactName;
	@InjectView(R.id.phone)						PhoneNumberEdit editPhone;
	@InjectView(R.id.fax)						EditText editFax;
	@InjectView(R.id.available_date)			DateEdit editAvailable;
	@InjectView(R.id.expiration_date)			DateEdit editExpires;
	@InjectView(R.id.team_drivers)				Spinner spinTeamDrivers;
	@InjectView(R.id.dispatcher)				EditText editDispatcher;
	@InjectView(R.id.status)					EditText editStatus;
	@InjectView(R.id.tractor_id)				EditText editTractorId;
	@InjectView(R.id.comments)					EditText editComments;

	/**
	 * Holds the row whose values fill the fields. onCreate sets it from the intent, and add mode
	 * replaces it with the default record. setupDisplay dereferences it, so it must be non-null by
	 * then.
	 */
	TableRow tractor;

	/**
	 * Shared by the three tasks: each onPreExecute stores a new dialog here, and each
	 * onPostExecute dismisses the one held at that moment.
	 */
	ProgressDialog pd;

	/**
	 * Request codes passed to startActivityForResult by the location and trailer type buttons, and
	 * checked again in onActivityResult.
	 */
	final static int CITY_REQUEST = 0;
	final static int TRAILER_TYPE_REQUEST = 1;
	/**
	 * This field is static, so it is shared by every instance and the latest onCreate overwrites
	 * it. Mode 0 also loads a default record, and mode 2 is read-only display. Mode 3 puts the
	 * dates in search mode when the fields are enabled.
	 */
	public static int MODE;

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.send_cancel_delete, menu);
		// For example, MODE 2 makes editMode false, so send and cancel are hidden and only delete
		// stays visible. MODE 0 or 1 hides delete instead.
		boolean editMode = (MODE == 0 || MODE == 1);

		for (int i = 0; i < menu.size(); i++)
		{
			switch (menu.getItem(i).getItemId())
			{
				case R.id.menu_send:
					if (!editMode)
						menu.getItem(i).setVisible(false);
					break;
				case R.id.menu_cancel:
					if (!editMode)
						menu.getItem(i).setVisible(false);
					break;
				case R.id.menu_delete:
					if (editMode)
						menu.getItem(i).setVisible(false);
					break;
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// This reads the intent rather than the field, so delete uses the row the activity was
		// launched with. With no tractor extra, delete does nothing.
		TableRow tractor = (TableRow) getIntent().getSerializableExtra("tractor");

		switch (item.getItemId())
		{
			case R.id.menu_send:
				verifyAndPost();
				break;
			case R.id.menu_cancel:
				finish();
				break;
			case R.id.menu_delete:
				if (tractor != null)
				{
					DeleteTractorTask deleteTractorTask = new DeleteTractorTask();
					deleteTractorTask.execute(tractor.getString("id"));
				}
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_available_tractor_details);
		// This must run before the listeners below, which use the injected views.
		ButterKnife.inject(this);
		
		// With no mode extra, the screen opens in read-only mode 2.
		MODE = getIntent().getIntExtra("mode", 2);
		tractor = (TableRow) getIntent().getSerializableExtra("tractor");

		editTrailerType.setThumbKind("TRAILER_EQUIPTYPE");
		editTrailerType.setButtonOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				startActivityForResult(editTrailerType.getIntent(), TRAILER_TYPE_REQUEST);
			}
		});

		editLocation.setButtonOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivityForResult(editLocation.getIntent(), CITY_REQUEST);
			}
		});

		// Modes 1 and 3 run neither branch, so the fields stay as the layout defines them.
		if (MODE == 2)
		{
			setupDisplay();
		}
		else if (MODE == 0)
		{
			setupAdd();
		}
	}

	private void setupAdd()
	{
		GetDefaultRecordTask defaultRecordTask = new GetDefaultRecordTask();
		defaultRecordTask.execute();
	}

	public void setTractor(TableRow tractor)
	{
		this.tractor = tractor;
	}
	
	private void setupDisplay()
	{
		// Fields are locked before they are filled. GetDefaultRecordTask calls
		// setFieldsEnabled(true) after this method returns, so that unlock has to come after
		// setupDisplay.
		setFieldsEnabled(false);
		editTractorId.setText(tractor.getString("tractor_id"));
		editTrailerType.setText(tractor.getString("equipment_type_id"));

		// The three location columns go into a RowCity so the CityEdit shows the city and state
		// and keeps the id that verifyAndPost checks.
		RowCity location = new RowCity();
		location.setString("name", tractor.getString("location_city"));
		location.setString("state_id", tractor.getString("location_state"));
		location.setString("id", tractor.getString("city_id"));
		editLocation.setCity(location);

		editLoadToCity.setText(tractor.getString("load_to_city"));
		editLoadToState.setText(tractor.getString("load_to_state"));
		editContactName.setText(tractor.getString("contact"));
		editPhone.setText(tractor.getString("carrier_phone"));
		editFax.setText(tractor.getString("carrier_fax"));
		editStatus.setText(tractor.getString("status"));
		editAvailable.setDate(tractor.getDate("available_date"));
		editExpires.setDate(tractor.getDate("expires_date"));
		editDispatcher.setText(tractor.getString("dispatcher"));
		// Position 1 means teams, and a false value selects position 2. getPostXml writes
		// teams="Y" only for position 1, so the flag survives a round trip.
		spinTeamDrivers.setSelection(tractor.getBoolean("teams") ? 1 : 2);
		editComments.setText(tractor.getString("comments"));

		// In add mode only, the first contacts child row, if there is one, replaces the contact
		// name, phone and fax just set from the tractor columns.
		if (MODE == 0)
		{
			List<TableRow> contacts = (List<TableRow>) tractor.getChildRows().get("contacts");

			if (contacts != null && contacts.size() > 0)
			{
				TableRow entity = contacts.get(0);
				editContactName.setText(entity.getString("name"));
				editPhone.setText(entity.getString("phone"));
				editFax.setText(entity.getString("fax"));
			}
		}
	}
	
	private void setFieldsEnabled(boolean enabled)
	{
		// These four fields stay non-editable by touch whatever the value of enabled.
		editStatus.setFocusableInTouchMode(false);
		editDispatcher.setFocusableInTouchMode(false);
		editLocation.setEditFocusable(false); 
		editTractorId.setFocusableInTouchMode(false);
		
		editLocation.setButtonVisible(enabled);
		editLoadToCity.setFocusableInTouchMode(enabled);
		editLoadToState.setFocusableInTouchMode(enabled);
		editContactName.setFocusableInTouchMode(enabled);
		editPhone.setFocusableInTouchMode(enabled);
		editFax.setFocusableInTouchMode(enabled);
		spinTeamDrivers.setEnabled(enabled);
		editComments.setFocusableInTouchMode(enabled);
		
		if (enabled)
		{
			editTrailerType.setSearchMode();
			editPhone.setTextColor(Color.BLACK);
			editPhone.setSearchMode(true);
			
			// MODE 3 turns the dates into search inputs, and any other mode edits them as dates.
			if (MODE == 3)
			{
				editAvailable.setSearchMode();
				editExpires.setSearchMode();
			}
			else
			{
				editAvailable.setEditMode();
				editExpires.setEditMode();
			}
		}
		else
		{
			// For display, the phone is shown in link colour with search mode off.
			editPhone.setTextColor(getResources().getColor(R.color.link_blue));
			editPhone.setSearchMode(false);
			editTrailerType.setDisplayMode();
			editAvailable.setDisplayMode();
			editExpires.setDisplayMode();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled pick leaves the current value unchanged.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == CITY_REQUEST)
				editLocation.setCity((RowCity) data.getSerializableExtra("CITY"));
			else if (requestCode == TRAILER_TYPE_REQUEST)
				editTrailerType.setText(data.getStringExtra("result"));
		}
	}

	void verifyAndPost()
	{
		// Location is the only required field, so without a selected city id no request is sent.
		if (Util.isEmptyString(editLocation.getCity().getString("id")))
		{
			Toast.makeText(this, "You must select a location to create a new tractor.", Toast.LENGTH_SHORT).show();
		}
		else
		{
			CreateTractorTask createTask = new CreateTractorTask();
			createTask.execute(getPostXml());
		}
	}

	// Escapes characters that would break out of an XML attribute value
	private static String escapeXml(String value)
	{
		// The ampersand is replaced first so entities added by later replacements are not escaped
		// again. For example, "<" becomes "&lt;", not "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Builds one self-closing element. Attributes for empty fields are left out, while teams, the
	 * location attributes and carrier_id are always written. Example: <avail_tract_detail
	 * load_to_city="A&amp;B" teams="N" … carrier_id="…" />
	 */
	String getPostXml()
	{
		StringBuilder xmlBuilder = new StringBuilder("<avail_tract_detail ");
		
		if (!Util.isEmptyString(editTrailerType.getText())) {
			xmlBuilder.append("equipment_type_id=\"").append(editTrailerType.getText()).append("\" ");
		}

		if (!Util.isEmptyString(editLoadToCity.getText().toString())) {
			xmlBuilder.append("load_to_city=\"").append(escapeXml(editLoadToCity.getText().toString())).append("\" ");
		}

		if (!Util.isEmptyString(editLoadToState.getText().toString())) {
			xmlBuilder.append("load_to_state=\"").append(escapeXml(editLoadToState.getText().toString())).append("\" ");
		}

		if (!Util.isEmptyString(editContactName.getText().toString())) {
			xmlBuilder.append("contact=\"").append(escapeXml(editContactName.getText().toString())).append("\" ");
		}

		if (!Util.isEmptyString(editPhone.getText().toString())) {
			xmlBuilder.append("carrier_phone=\"").append(escapeXml(editPhone.getText().toString())).append("\" ");
		}

		if (!Util.isEmptyString(editFax.getText().toString())) {
			xmlBuilder.append("carrier_fax=\"").append(escapeXml(editFax.getText().toString())).append("\" ");
		}

		if (editAvailable.getDate() != null) {
			xmlBuilder.append("available_date=\"").append(DataFormatter.dateXmlConvert(editAvailable.getDate())).append("\" ");
		}

		if (editExpires.getDate() != null) {
			xmlBuilder.append("expires_date=\"").append(DataFormatter.dateXmlConvert(editExpires.getDate())).append("\" ");
		}

		if (!Util.isEmptyString(editComments.getText().toString())) {
			xmlBuilder.append("comments=\"").append(escapeXml(editComments.getText().toString())).append("\" ");
		}

		xmlBuilder.append("teams=\"").append(spinTeamDrivers.getSelectedItemPosition() == 1 ? "Y" : "N").append("\" ");

		// This appends the location attributes straight into the builder, so it must run before
		// the closing "/>".
		XmlHelper.getCityEditXmlForUpdate(xmlBuilder, editLocation, "location_city", "location_state", "location_zip");
		// carrier_id is the signed-in user's code, the same value CreateTractorTask sends as the
		// carrierId query parameter.
		xmlBuilder.append("carrier_id=\"").append(RowUsers.getCurrentUser().getTypeMasterCode()).append("\" ");
		xmlBuilder.append("/>");
		
		return xmlBuilder.toString();
	}

	/**
	 * PUTs the XML from getPostXml, passed as params[0], to /availableTractors/create.
	 */
	class CreateTractorTask extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			pd = ProgressDialog.show(
					AvailableTractorDetailsActivity.this,
					"",
					"Creating available tractor...");
		}
		
		@Override
		protected Boolean doInBackground(String... params)
		{
			HashMap<String, String> qParams = new HashMap<>();
			qParams.put("carrierId", RowUsers.getCurrentUser().getTypeMasterCode());
			try
			{
				HttpRequest request = TmsHttpRequest.put(AvailableTractorDetailsActivity.this.getApplicationContext(), "/availableTractors/create", qParams, params[0]);

				// A missing response, no connection or any status of 400 or above counts as
				// failure. Statuses below 400 count as success.
				return request != null && request.code() < HttpURLConnection.HTTP_BAD_REQUEST;
			}
			catch (HttpRequest.HttpRequestException ex)
			{
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean success)
		{
			pd.dismiss();
			
			// On failure the screen stays open with the entered values, so the user can send
			// again.
			if (success)
			{
				setResult(RESULT_OK);
				finish();
			}
			else 
			{
				Toast.makeText(
						AvailableTractorDetailsActivity.this, 
						"Could not create available tractor.", 
						Toast.LENGTH_SHORT).show();		
			}
		}
	}

	/**
	 * Loads the carrier's default tractor record for add mode from /availableTractors/new and
	 * parses it into a TableRow.
	 */
	class GetDefaultRecordTask extends AsyncTask<Void, Void, TableRow>
	{
		@Override
		protected void onPreExecute()
		{
			pd = ProgressDialog.show(
					AvailableTractorDetailsActivity.this,
					"",
					"Getting default information...");
		}
		
		@Override
		protected TableRow doInBackground(Void... params)
		{
			HashMap<String, String> qParams = new HashMap<>();
			qParams.put("carrierId", RowUsers.getCurrentUser().getTypeMasterCode());
			HttpRequest request = TmsHttpRequest.get(AvailableTractorDetailsActivity.this.getApplicationContext(), "/availableTractors/new", qParams);

			// An empty body, an error status or no connection yields null, which shows the failure
			// toast.
			try
			{
				if (request.isBodyEmpty() || request.code() >= HttpURLConnection.HTTP_BAD_REQUEST)
					return null;
			}
			catch (HttpRequest.HttpRequestException ex)
			{
				return null;
			}

			AvailableTractorParser parser = new AvailableTractorParser();

			// A body the parser cannot turn into a row gives null, which leads to the same failure
			// toast.
			TableRow row = parser.parseDataSet(request.body());

			if (row != null)
				return row;

			return null;
		}

		@Override
		protected void onPostExecute(TableRow tractor)
		{
			pd.dismiss();
			
			if (tractor != null)
			{
				// Order matters here. The row must be stored before setupDisplay reads it, and
				// setupDisplay locks the fields, so enabling them comes last.
				setTractor(tractor);
				setupDisplay();
				setFieldsEnabled(true);
			}
			else
			{
				Toast.makeText(
						AvailableTractorDetailsActivity.this, 
						"Could not get default tractor details.", 
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends a DELETE to /availableTractors/ followed by the id in params[0], with no query
	 * parameters.
	 */
	class DeleteTractorTask extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			pd = ProgressDialog.show(
					AvailableTractorDetailsActivity.this,
					"",
					"Deleting available tractor...");
		}
		
		@Override
		protected Boolean doInBackground(String... params)
		{
			HttpRequest request = TmsHttpRequest.delete(AvailableTractorDetailsActivity.this.getApplicationContext(), "/availableTractors/" + params[0], null);

			try
			{
				// Success follows the same rule as CreateTractorTask: there is a response and its
				// status is below 400.
				return request != null && request.code() < HttpURLConnection.HTTP_BAD_REQUEST;
			}
			catch (HttpRequest.HttpRequestException ex)
			{
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean isSuccess)
		{
			pd.dismiss();
			
			// Failure shows a longer toast and keeps the screen open so the user can try again.
			if (isSuccess)
			{
				setResult(RESULT_OK);
				finish();
			}
			else
			{
				Toast.makeText(
						AvailableTractorDetailsActivity.this, 
						"Could not remove available tractor, please try again later." , 
						Toast.LENGTH_LONG).show();			
			}
		}
	}
}
