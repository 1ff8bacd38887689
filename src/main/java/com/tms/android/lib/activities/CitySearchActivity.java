/*
 * Runs a city search each time the keyboard's search action fires and shows the results in a plain
 * list. A tap on a result returns that RowCity to the caller and finishes. GetCitiesTask does the
 * request and parsing off the UI thread and always passes onPostExecute a non-null list. Each
 * search replaces the list adapter, discarding the previous results.
 */
package com.tms.android.lib.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.parsers.OneRingParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The city picker that CityEdit.getIntent() starts: searches the cities matching the typed text
 * (GET /cities?q=) and returns the tapped one as extra "CITY".
 */
public class CitySearchActivity extends LmeActivity {
	EditText txtSearch;
	ListView listViewCities;
	ProgressBar pb;
	/**
	 * Created with the activity; the only message sent to it here is an empty message with what 0,
	 * when a search finds nothing.
	 */
	EmptyListHandler emptyListHandler = new EmptyListHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wire_search);
		setTitle("Select city");

		pb = (ProgressBar) findViewById(R.id.progressBar);
		// Hidden until the first search starts.
		pb.setVisibility(View.GONE);

		listViewCities = (ListView) findViewById(R.id.searchListView);
		listViewCities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent result = new Intent();
				// ArrayAdapter returns the RowCity objects themselves, so the tapped item can be
				// passed as the extra directly.
				result.putExtra("CITY", (RowCity) listViewCities.getItemAtPosition(position));
				setResult(RESULT_OK, result);
				finish();
			}
		});

		// Search when the search key is pressed
		txtSearch = (EditText) findViewById(R.id.txtSearch);
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action starts a task, and empty text is searched as well.
				// Returning false for other actions leaves them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					new GetCitiesTask().execute(txtSearch.getText().toString());
					return true;
				}
				return false;
			}
		});
	}

	class GetCitiesTask extends AsyncTask<String, Void, List<RowCity>> {

		@Override
		protected void onPreExecute() {
			pb.setVisibility(View.VISIBLE);
		}

		/**
		 * An error answer or no connection gives an empty list.
		 */
		@Override
		protected List<RowCity> doInBackground(String... query) {
			List<RowCity> cities = null;
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				// URLEncoder turns, for example, "new york" into "new+york".
				params.put("q", URLEncoder.encode(query[0], "UTF-8"));
				HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/cities", params);
				if (request.code() < 400) {
					// A status of 400 or above leaves cities null, which becomes an empty list
					// below.
					cities = (List<RowCity>) new OneRingParser().parseDataSet(request.body(), RowCity.class);
				}
			} catch (Exception ex) {
				// Catches HTTP failures and parser failures alike; both end in an empty list.
				Log.d(Util.getTag(getApplicationContext()), "Unable to get cities: " + ex.getMessage());
			}
			return cities != null ? cities : new ArrayList<RowCity>();
		}

		@Override
		protected void onPostExecute(List<RowCity> cities) {
			pb.setVisibility(View.GONE);
			// The adapter is replaced even for an empty list, so old results always disappear;
			// ArrayAdapter shows each RowCity's toString().
			listViewCities.setAdapter(new ArrayAdapter<RowCity>(CitySearchActivity.this, android.R.layout.simple_list_item_1, cities));
			if (cities.isEmpty()) {
				emptyListHandler.sendEmptyMessage(0);
			}
		}
	}
}
