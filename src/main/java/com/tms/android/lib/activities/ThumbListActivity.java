/*
 * Lets the user pick one code from a server list and hands its id back to the screen that started
 * it for a result. onCreate sets the title, wires the tap handler and starts GetCodesTask with the
 * kind. The task fetches and parses off the main thread, then fills a one-line list and signals
 * the empty-list handler when nothing came back.
 */
package com.tms.android.lib.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.OneRingParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the codes of the kind in extra "kind" (GET /codes/{kind}) as "id : descr", under the
 * title in extra "title". A tap returns the code's id as extra "result".
 */
public class ThumbListActivity extends LmeActivity {
	ListView listView;
	ProgressBar pb;
	EmptyListHandler emptyListHandler = new EmptyListHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_list_with_progress);
		setTitle(getIntent().getStringExtra("title"));

		pb = (ProgressBar) findViewById(R.id.progressBar);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter holds the parsed TableRows, so the item is the tapped code.
				TableRow code = (TableRow) listView.getItemAtPosition(position);
				Intent result = new Intent();
				result.putExtra("result", code.getString("id"));
				// Leaving with Back sets no result, so the caller gets RESULT_CANCELED and no
				// "result" extra.
				setResult(RESULT_OK, result);
				finish();
			}
		});

		new GetCodesTask().execute(getIntent().getStringExtra("kind"));
	}

	class GetCodesTask extends AsyncTask<String, Void, List<TableRow>> {

		@Override
		protected void onPreExecute() {
			pb.setVisibility(View.VISIBLE);
		}

		/**
		 * An error answer or no connection gives an empty list.
		 */
		@Override
		protected List<TableRow> doInBackground(String... kind) {
			List<TableRow> codes = null;
			try {
				// The kind is URL-encoded as form data, so a space becomes "+" in the path.
				HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/codes/" + URLEncoder.encode(kind[0], "UTF-8"), null);
				// Any status of 400 or above leaves codes null, which ends as an empty list.
				if (request.code() < 400) {
					codes = (List<TableRow>) new OneRingParser().parseDataSet(request.body());
				}
			} catch (Exception ex) {
				Log.d(Util.getTag(getApplicationContext()), "Unable to get codes: " + ex.getMessage());
			}
			if (codes == null) {
				codes = new ArrayList<TableRow>();
			}
			for (TableRow code : codes) {
				// Names descr as each code's description field before the rows reach the adapter.
				code.setDescriptionField("descr");
			}
			return codes;
		}

		@Override
		protected void onPostExecute(List<TableRow> codes) {
			pb.setVisibility(View.GONE);
			listView.setAdapter(new ArrayAdapter<TableRow>(ThumbListActivity.this, android.R.layout.simple_list_item_1, codes));
			// The empty adapter is set anyway, and then the no-records toast shows.
			if (codes.isEmpty()) {
				emptyListHandler.sendEmptyMessage(0);
			}
		}
	}
}
