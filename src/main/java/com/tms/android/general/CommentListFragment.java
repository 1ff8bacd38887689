/*
 * Shows the comments of the record the host activity received as "data" and offers a way to add
 * one. onCreateView wires the list and starts GetCommentsTask, which fetches the comments off the
 * UI thread. On each load, the task builds a new CommentAdapter and replaces the list's adapter
 * with it. NewCommentActivity builds a RowComment tied to the same record, sends its update XML
 * and reports RESULT_OK. mAddEnabled is read both by the click listener and when each adapter is
 * built.
 */
package com.tms.android.general;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.Commentable;
import com.tms.android.lib.models.RowComment;

import java.util.List;

/**
 * Lists the comments of the host activity's "data" record (a Commentable) through CommentAdapter.
 * Row 0 opens NewCommentActivity through the host for result (NEW_COMMENT_REQUEST), and the host
 * then calls reloadComments().
 */
public class CommentListFragment extends Fragment {

	/**
	 * The host compares this value in its onActivityResult, since the request is started from the
	 * host activity.
	 */
	static final int NEW_COMMENT_REQUEST = 2;

	private Context mContext;
	private Commentable mRecord;
	private ListView mListView;
	private ProgressBar mProgressBar;
	/**
	 * Defaults to true. If setAddEnabled(false) is called after a load, the click listener refuses
	 * row 0 at once, but the shown adapter keeps its add row until the next reload.
	 */
	private boolean mAddEnabled = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.generic_list_with_progress, container, false);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		mListView = (ListView) rootView.findViewById(R.id.listView);
		// The application context is kept for the background fetch and for building the Intent.
		mContext = getActivity().getApplicationContext();
		// The host's "data" extra must be a Commentable; it is read once here and reused by every
		// reload.
		mRecord = (Commentable) getActivity().getIntent().getSerializableExtra("data");

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only row 0 with adding enabled reacts; clicks on comment rows never do anything.
				if (position == 0 && mAddEnabled) {
					Intent i = new Intent(mContext, NewCommentActivity.class);
					// The extra is copied from the host's intent, not from mRecord, so
					// NewCommentActivity gets the same "data" value.
					i.putExtra("data", getActivity().getIntent().getSerializableExtra("data"));
					// Started through the activity, so the result reaches the host's
					// onActivityResult with this request code.
					getActivity().startActivityForResult(i, NEW_COMMENT_REQUEST);
				}
			}
		});

		// Runs after mProgressBar and mListView are assigned, because the task's onPreExecute and
		// onPostExecute use them.
		reloadComments();
		return rootView;
	}

	/**
	 * Offers the add row only when the host allows adding comments.
	 */
	public void setAddEnabled(boolean addEnabled) {
		mAddEnabled = addEnabled;
	}

	/**
	 * Loads the record's comments again (GET /comments/{type}/{key}).
	 */
	public void reloadComments() {
		// Each call starts a new task, and every task that finishes replaces the list's adapter.
		new GetCommentsTask().execute();
	}

	private class GetCommentsTask extends AsyncTask<Void, Void, List<RowComment>> {

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<RowComment> doInBackground(Void... params) {
			try {
				// Only HttpRequestException is caught here; any other exception is not handled in
				// this method.
				return RowComment.getCommentsForRecord(mContext, mRecord.getCommentRowType(), mRecord.getId());
			} catch (HttpRequest.HttpRequestException ex) {
				Log.d(Util.getTag(), "Unable to get comments.");
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<RowComment> comments) {
			mProgressBar.setVisibility(View.GONE);
			// A null list still shows the add row when adding is allowed.
			mListView.setAdapter(new CommentAdapter(mListView.getContext(), comments, mAddEnabled));
		}
	}

	/**
	 * Adds a comment to the record in "data" (PUT /comments/create) and returns RESULT_OK.
	 */
	public static class NewCommentActivity extends LmeActivity {

		/**
		 * Shared by SaveCommentTask: onPreExecute opens the dialog and onPostExecute dismisses it.
		 */
		ProgressDialog pd;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_new_comment);
			// Final so the click listener can read it; it must be a Commentable.
			final Commentable record = (Commentable) getIntent().getSerializableExtra("data");
			setTitle("New comment");

			findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RowComment comment = new RowComment();
					// The table name and the parent row type and id tie the new comment to the
					// record. The text is trimmed, and empty text is still sent.
					comment.setTableName("comments");
					comment.setString("parent_row_type", record.getCommentRowType());
					comment.setString("parent_row_id", record.getId());
					comment.setString("comments", ((EditText) findViewById(R.id.comment)).getText().toString().trim());
					// The XML is built on the UI thread; the task only sends the string.
					new SaveCommentTask().execute(comment.getUpdateXml());
				}
			});
		}

		class SaveCommentTask extends AsyncTask<String, Void, Boolean> {

			/**
			 * Holds the response body, or "No connectivity" when the request fails; it is shown in
			 * the failure toast.
			 */
			String message = "";

			@Override
			protected void onPreExecute() {
				pd = ProgressDialog.show(NewCommentActivity.this, "", "Saving comment...", true);
			}

			@Override
			protected Boolean doInBackground(String... params) {
				try {
					HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/comments/create", null, params[0]);
					message = request.body();
					// The body is read before the status, so message holds the server's text on
					// success and on failure alike; a status below 400 counts as success.
					return request.code() < 400;
				} catch (HttpRequest.HttpRequestException ex) {
					message = "No connectivity";
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean isSuccess) {
				pd.dismiss();
				if (isSuccess) {
					// RESULT_OK tells the host that a comment was added. On failure the activity
					// stays open with the typed text, so the user can retry.
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(NewCommentActivity.this, "Could not save comment: [" + message + "].", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
