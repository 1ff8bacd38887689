/*
 * Lists a movement's stops on a page of MoveDetailsActivity, which must be the host because
 * onCreateView casts the activity to it. StopAdapter maps list rows onto the movement and its stop
 * list. The click listener uses the same mapping to send the tapped RowStop to
 * StopDetailsActivity. Once the adapter exists, the fragment asks the host's pager adapter to
 * refresh, and getStopAdapter exposes the adapter to other code.
 */
package com.tms.android.dsp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.drivers.MoveDetailsActivity;
import com.tms.android.drivers.StopDetailsActivity;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowStop;

import java.util.List;

/**
 * ALL STOPS page of MoveDetailsActivity: every stop of the host's movement, in order, under a
 * header row. A tap on a stop opens StopDetailsActivity with it as "stop".
 */
public class StopsListFragment extends Fragment {

	/**
	 * Assigned in onCreateView, and only read through getStopAdapter.
	 */
	private StopAdapter mStopAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses a generic list layout that has a progress bar; the stops are already in memory,
		// so the bar is hidden at once.
		View rootView = inflater.inflate(R.layout.generic_list_with_progress, container, false);
		rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);

		// The host must already hold its movement here. The adapter keeps this reference and reads
		// move.getStops() once, in its constructor.
		RowMovement move = ((MoveDetailsActivity) getActivity()).getMove();
		mStopAdapter = new StopAdapter(getActivity(), move);

		ListView listView = (ListView) rootView.findViewById(R.id.listView);
		listView.setAdapter(mStopAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the header.
				if (position > 0) {
					Intent i = new Intent(getActivity().getApplicationContext(), StopDetailsActivity.class);
					// For any position above 0, getItem returns stops.get(position - 1), so this
					// cast holds; position 1 sends the first stop.
					i.putExtra("stop", (RowStop) mStopAdapter.getItem(position));
					startActivity(i);
				}
			}
		});

		// The pager's tab title counts the stops through this adapter.
		FragmentPagerAdapter fa = ((LmeActivity) getActivity()).getPagerAdapter();
		// When the host has no pager adapter yet, no refresh is requested.
		if (fa != null)
			fa.notifyDataSetChanged();

		return rootView;
	}

	/**
	 * Null until the view is created.
	 */
	public StopAdapter getStopAdapter() {
		return mStopAdapter;
	}

	/**
	 * Row 0 is a header naming the movement, and stop i is shown at row i + 1.
	 */
	public static class StopAdapter extends BaseAdapter {
		Context context;
		RowMovement move;
		/**
		 * Captured in the constructor; the count, the header text and every stop row read this one
		 * list.
		 */
		List<RowStop> stops;

		public StopAdapter(Context context, RowMovement move) {
			this.context = context;
			this.move = move;
			this.stops = move.getStops();
		}

		@Override
		public int getCount() {
			// One extra row for the header, so an empty stop list still shows one row.
			return stops.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// With 3 stops, positions 0 to 3 exist, and position 3 returns stops.get(2).
			return position == 0 ? move : stops.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Passing the parent with false gives the row the parent's layout parameters
				// without attaching it; ListView attaches the row itself.
				convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.stops_list_row, parent, false);
				holder = new ViewHolder(convertView);
				// The holder is kept in the view's tag, so recycled rows skip the findViewById
				// lookups.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows are recycled, so both branches set the visibility of every view.
			if (position == 0) {
				holder.tvHeader.setVisibility(View.VISIBLE);
				holder.tvStopType.setVisibility(View.GONE);
				holder.tvLocationName.setVisibility(View.GONE);
				holder.tvCsz.setVisibility(View.GONE);
				holder.tvSchedArrival.setVisibility(View.GONE);
				holder.tvStatus.setVisibility(View.GONE);
				// For example, "Move 12: 3 stops".
				holder.tvHeader.setText("Move " + move.getString("id") + ": " + stops.size() + " stops");
			} else {
				RowStop stop = stops.get(position - 1);
				holder.tvHeader.setVisibility(View.GONE);
				holder.tvStopType.setVisibility(View.VISIBLE);
				holder.tvLocationName.setVisibility(View.VISIBLE);
				holder.tvCsz.setVisibility(View.VISIBLE);
				holder.tvSchedArrival.setVisibility(View.VISIBLE);
				holder.tvStatus.setVisibility(View.VISIBLE);
				// The shown number equals the row position, so the first stop is labelled "1.".
				holder.tvStopType.setText(position + ". " + stop.getString("__typeDescr"));
				holder.tvLocationName.setText(stop.getString("location_name"));
				holder.tvCsz.setText(stop.getCityStateZip());
				// The early end of the scheduled arrival window (sched_arrive_early) is shown.
				holder.tvSchedArrival.setText("Scheduled arrival: " + stop.getDateTimeAsString("sched_arrive_early"));
				holder.tvStatus.setText("Status: " + stop.getStatusDescr());
			}
			return convertView;
		}

		/**
		 * Header rows and stop rows share one row layout and differ only in which of these six
		 * views are visible.
		 */
		static class ViewHolder {
			final TextView tvHeader;
			final TextView tvStopType;
			final TextView tvLocationName;
			final TextView tvCsz;
			final TextView tvSchedArrival;
			final TextView tvStatus;

			ViewHolder(View convertView) {
				tvHeader = (TextView) convertView.findViewById(R.id.tvStopsHeader);
				tvStopType = (TextView) convertView.findViewById(R.id.tvStopType);
				tvLocationName = (TextView) convertView.findViewById(R.id.tvStopLocationName);
				tvCsz = (TextView) convertView.findViewById(R.id.tvStopCsz);
				tvSchedArrival = (TextView) convertView.findViewById(R.id.tvStopSchedArrival);
				tvStatus = (TextView) convertView.findViewById(R.id.tvStopStatusDescr);
			}
		}
	}
}
