/*
 * Lists the OS&D detail rows of the header held by the header details activity; a row opens a
 * detail screen, and a long click can delete the row after confirmation when permission allows.
 * onCreateView binds the views, copies the shared header, reads the delete permission, then calls
 * refreshListAndParent. That method runs the fetch task and notifies the host's pager adapter. The
 * fetch task downloads and parses the rows off the main thread, then installs a new adapter with
 * click handlers. A long click stores the row id in mOsdDetailId, the dialog listener hands it to
 * the delete task, and a successful delete or an OK activity result reloads the list.
 */
package com.tms.android.drivers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.adapters.OsdDtlListAdapter;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.OneRingParser;
import android.support.v7.widget.DividerItemDecoration;

import java.util.HashMap;
import java.util.List;

public class DriverOsdDtlListFragment extends Fragment {

	private Activity mParentActivity;
	private List<TableRow> mOsdDtlArrayList;
	private OsdDtlListAdapter mOsdDtlListAdapter;
	private Handler mHandler;
	@InjectView(R.id.recyclerView) RecyclerView mRecyclerViewOsdDtlList;
	@InjectView(R.id.progressBar) ProgressBar mProgressBar;
	@InjectView(R.id.tvAddDetail) TextView mAddDetail;

	/**
	 * Static, so every instance shares one header. It is copied from DriverOsdHdrDetailsActivity
	 * in onCreateView and read by both tasks and every click handler; the fetch task needs it
	 * non-null.
	 */
	private static TableRow sRowOsdHdr;
	/**
	 * onActivityResult ignores which of these codes came back and reloads on any RESULT_OK.
	 */
	static final int NEW_DETAIL_REQUEST = 0, OPEN_REQUEST = 1, NEW_COMMENT_REQUEST = 2;
	private boolean mIsAllowedToDeleteDetails;
	/**
	 * Defaults to true and is applied only in onCreateView, so setAddEnabled must run before the
	 * view is created to have an effect.
	 */
	private boolean mIsAllowedToAddDetails = true;
	/**
	 * Id of the row last long-clicked; the dialog listener reads it when a button is chosen, so a
	 * newer long click overwrites it.
	 */
	private String mOsdDetailId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.generic_list_fragment,
				container, false);
		ButterKnife.inject(this, rootView);
		mHandler = new Handler();
		mProgressBar.setVisibility(View.GONE);
		mAddDetail.setVisibility(mIsAllowedToAddDetails ? View.VISIBLE : View.GONE);
		mAddDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(getActivity().getApplicationContext(),
						DriverOsdDtlDetailsActivity.class);
				i.putExtra("osdHdr", sRowOsdHdr);
				i.putExtra("mode", DriverOsdDtlDetailsActivity.ADD_MODE);

				// Started from the host activity rather than the fragment, so the result is
				// delivered to the activity.
				getActivity().startActivityForResult(i, NEW_DETAIL_REQUEST);
			}
		});

		//layout manager
		mRecyclerViewOsdDtlList.setLayoutManager(new LinearLayoutManager(getActivity()));
		mRecyclerViewOsdDtlList.setHasFixedSize(true);
		RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(
				getActivity(), DividerItemDecoration.VERTICAL);
		mRecyclerViewOsdDtlList.addItemDecoration(itemDecoration);


		// Must precede refreshListAndParent, because the fetch task reads the header's id for the
		// query.
		sRowOsdHdr = DriverOsdHdrDetailsActivity.sRowOsdHdr;
		mParentActivity = getActivity();

		// Checked once per view creation; rows bound afterwards all use this value.
		mIsAllowedToDeleteDetails = ContextWrapper.META.isAllowed(
				"com.tms.client.loadmaster.dsp.EntryOSD", "gridDetail:buttonDelete");

		refreshListAndParent();

		return rootView;
	}

	/**
	 * Offers the add row only when the host allows adding details.
	 */
	public void setAddEnabled(boolean addEnabled) {
		mIsAllowedToAddDetails = addEnabled;
	}

	/**
	 * This is null until the first load succeeds.
	 */
	public OsdDtlListAdapter getOsdDtlListAdapter(){
		return mOsdDtlListAdapter;
	}

	/**
	 * Reload this list and refresh the parent activity's pager
	 */
	void refreshListAndParent(){
		new GetOsdDtlListTask().execute();

		// Assumes the host is an LmeActivity, otherwise the cast throws. The pager is notified at
		// once, before the fetch task has finished.
		FragmentPagerAdapter fa = ((LmeActivity) getActivity())
				.getPagerAdapter();
		if (fa != null)
			fa.notifyDataSetChanged();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Any screen returning RESULT_OK triggers a reload, whatever requestCode it was.
			if (resultCode == Activity.RESULT_OK) {
				refreshListAndParent();
			}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Async Task to fetch the OS&D details of the current header
	 */
	private class GetOsdDtlListTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			HashMap<String, String> qParams = new HashMap<String, String>();
			qParams.put("osd_id", sRowOsdHdr.getString("id"));

			// The activity kept at creation: getActivity() is null once the screen is left.
			String r = TmsHttpRequest.getWithCaching(
					mParentActivity.getApplicationContext(), mHandler,
					"/osd/detail/search", qParams, null);
			// Only a response starting with an XML declaration is parsed. Anything else returns
			// FALSE, and the adapter already shown stays in place.
			if (!Util.isEmptyString(r) && r.startsWith("<?xml")) {
				OneRingParser ldp = new OneRingParser();
				mOsdDtlArrayList = (List<TableRow>) ldp.parseDataSet(r);
				return Boolean.TRUE;
			} else
				return Boolean.FALSE;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mProgressBar.setVisibility(View.GONE);
			// Every successful load replaces the adapter, so an empty list clears the rows shown.
			if (success) {
				mOsdDtlListAdapter = new OsdDtlListAdapter(mOsdDtlArrayList){
					@Override
					public void onBindViewHolder(final ViewHolder viewHolder, int position) {
						// Binds by the holder's current adapter position instead of the position
						// argument.
						super.onBindViewHolder(viewHolder, viewHolder.getAdapterPosition());

						viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent i = new Intent(getActivity().getApplicationContext(), DriverOsdDtlDetailsActivity.class);
								i.putExtra("osdHdr", sRowOsdHdr);
								// Looks up the row at the holder's position when the click
								// happens, not when the row was bound.
								i.putExtra("osdDtl", mOsdDtlArrayList.get(viewHolder.getAdapterPosition()));

								i.putExtra("mode", DriverOsdDtlDetailsActivity.DSP_MODE);
								// Started from the fragment, so the result comes back to this
								// fragment's onActivityResult and can trigger a reload.
								startActivityForResult(i, OPEN_REQUEST);
							}
						});

						viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View view) {

								if (mIsAllowedToDeleteDetails){
									TableRow osdDtlRow = mOsdDtlArrayList.get(viewHolder.getAdapterPosition());
									mOsdDetailId = osdDtlRow.getString("id");

									new AlertDialog.Builder(mParentActivity)
											.setMessage("Delete OS&D Detail?")
											.setPositiveButton("Yes", dialogClickListener)
											.setNegativeButton("No", dialogClickListener)
											.show();
								}

								// Returning true consumes the long click even when deletion is not
								// allowed.
								return true;
							}
						});

					}
				};
				mRecyclerViewOsdDtlList.setAdapter(mOsdDtlListAdapter);
			}
		}

	}

	/**
	 * Delete the long-clicked OS&D detail when the positive button is chosen
	 */
	private final DialogInterface.OnClickListener dialogClickListener = (new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// The id is read now, so it is whichever row was long-clicked last.
					new DeleteOsdDtlTask().execute(mOsdDetailId);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
			}
		}
	});

	/**
	 * Async Task to delete an OS&D detail entry
	 */
	private class DeleteOsdDtlTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// params[0] is the detail id, appended to the path; for example, id 42 gives
			// "/osd/detail/42".
			HttpRequest r = TmsHttpRequest.delete(mParentActivity,
					"/osd/detail/" + params[0], null);

			// Any status below 400 counts as success, including redirects. A null request or no
			// connection counts as failure.
			try {
				return (r != null && r.code() < 400);
			} catch (HttpRequest.HttpRequestException ex) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mProgressBar.setVisibility(View.GONE);

			if (success) {
				// On success the list reloads from the server rather than removing the row
				// locally.
				refreshListAndParent();
			} else
				Toast.makeText(
						mParentActivity,
						"Could not remove OS&D detail, please try again later.",
						Toast.LENGTH_LONG).show();
		}

	}
}
