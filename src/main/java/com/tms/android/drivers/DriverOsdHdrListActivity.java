/*
 * Lists the current user's OS&D headers in a RecyclerView and lets the user open, add or delete
 * them. GetOsdHdrListTask fetches the headers for the user's driver_id in the background, parses
 * an XML response into mRowOsdHdrs and, back on the UI thread, builds a fresh adapter whose rows
 * open DriverOsdHdrDetailsActivity on tap and offer deletion on long press. A confirmed deletion
 * runs DeleteOsdHdrTask, which reloads the list when it succeeds. The header id travels from the
 * long press to the dialog listener through mOsdHeaderId, and the list is reloaded each time the
 * activity resumes.
 */
package com.tms.android.drivers;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.adapters.OsdHdrListAdapter;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeDriverActivity;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowOsdHdr;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.OsdHdrListParser;
import android.support.v7.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DriverOsdHdrListActivity extends LmeDriverActivity {
  /**
   * Request codes for startActivityForResult: OPEN_REQUEST when an existing header is opened,
   * NEW_REQUEST when a new one is added.
   */
  static final int OPEN_REQUEST = 0;
  static final int NEW_REQUEST = 1;

  private static int MODE;
  private ProgressDialog mProgressDialog;

  @InjectView(R.id.recyclerView)
  RecyclerView mRecyclerViewOsdHeaders;
  private OsdHdrListAdapter mOsdHdrListAdapter;
  private List<RowOsdHdr> mRowOsdHdrs = new ArrayList<>();
  private final EmptyListHandler mEmptyListHandler = new EmptyListHandler();
  private Handler mUIHandler;
  /**
   * Set once in onCreate; the long-press listener of every bound row checks it before offering
   * deletion.
   */
  private boolean mIsAllowedToDeleteHeader;
  /**
   * Id of the header last long-pressed; written before the delete dialog is shown and read when
   * its Yes button fires, so it must be set first.
   */
  private String mOsdHeaderId;

  /**
   * Both dialog buttons share this listener, but only the positive button starts a delete; No just
   * closes the dialog.
   */
  private final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      switch (which){
        case DialogInterface.BUTTON_POSITIVE:
          new DeleteOsdHdrTask().execute(mOsdHeaderId);
          break;
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.generic_list_recycler);
    ButterKnife.inject(this);
    // The title uses the same type master code that GetOsdHdrListTask sends as driver_id, so the
    // heading names the user whose headers are listed.
    getSupportActionBar().setTitle("OS&D for " + RowUsers.getCurrentUser().getTypeMasterCode());
    mUIHandler = new Handler();

    if(getIntent().hasExtra("mode")) {
      MODE = getIntent().getIntExtra("mode", 2);
    }

    mRecyclerViewOsdHeaders.setLayoutManager(new LinearLayoutManager(this));
    // mOsdHdrListAdapter is still null at this point; rows appear only after GetOsdHdrListTask
    // sets a new adapter.
    mRecyclerViewOsdHeaders.setAdapter(mOsdHdrListAdapter);
    mRecyclerViewOsdHeaders.setHasFixedSize(true);
    RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
    mRecyclerViewOsdHeaders.addItemDecoration(itemDecoration);
    // Delete permission is checked once per creation; the add item's visibility is checked
    // separately when the menu is built.
    mIsAllowedToDeleteHeader = ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "toolbar:deleteAction");

    new GetOsdHdrListTask().execute();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.add_only, menu);

    // Only the add item is handled; it is hidden unless the user holds the addAction permission
    // for the OSD entry screen.
    for(int i = 0; i < menu.size(); i++) {
      int id = menu.getItem(i).getItemId();

      switch(id) {
      case R.id.menu_add:
        menu.getItem(i).setVisible(ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "toolbar:addAction"));
        break;
      }
    }

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_add: {
        // Mode 0 opens the details screen for a new header; when this activity comes back to the
        // foreground, the reload in onResume shows any header that was added.
        Intent i = new Intent(getApplicationContext(), DriverOsdHdrDetailsActivity.class);
        i.putExtra("mode", 0);
        startActivityForResult(i, NEW_REQUEST);
        break;
      }
    }
    return true;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reloads on every return to the foreground, for example after the details screen finishes; on
    // first start this runs in addition to the load begun in onCreate.
    new GetOsdHdrListTask().execute();
  }

  /**
   * Deletes one header by id with an HTTP DELETE while a progress dialog is shown; mMessage
   * carries the response body over to the failure toast.
   */
  private class DeleteOsdHdrTask extends AsyncTask<String, Void, Boolean> {
    private String mMessage = "";

    @Override
    protected void onPreExecute() {
      mProgressDialog = ProgressDialog.show(DriverOsdHdrListActivity.this, "",
              "Deleting OSD...");
    }

    @Override
    protected Boolean doInBackground(String... params) {
      boolean success = false;
      HttpRequest request = TmsHttpRequest.delete(getApplicationContext(), "/osd/header/" + params[0], null);
      // Any status below 400 counts as success, so 204 succeeds and 404 fails. A null request or no
      // connection also fails and leaves mMessage empty.
      try {
        if (request != null) {
          mMessage = request.body();
        }
        success = (request != null && request.code() < 400);
      } catch (HttpRequest.HttpRequestException ex) {
        success = false;
      }
      return success;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
      // This is the dialog opened in onPreExecute of the same run, so each run opens and closes
      // exactly one.
      mProgressDialog.dismiss();
      if (isSuccess) {
        // The list is refreshed from the server by a new load rather than by removing the row
        // locally.
        new GetOsdHdrListTask().execute();
      } else {
        Toast.makeText(DriverOsdHdrListActivity.this, "Could not remove OSD header: [" + mMessage + "].", Toast.LENGTH_LONG).show();
      }
    }
  }

  private class GetOsdHdrListTask extends AsyncTask<Void, Void, Boolean> {
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      Boolean result = false;

      HashMap<String, String> qParams = new HashMap<>();
      qParams.put("driver_id", RowUsers.getCurrentUser().getTypeMasterCode());
      String body = TmsHttpRequest.getWithCaching(
              getApplicationContext(),
              mUIHandler,
              "/osd/header/search",
              qParams,
              null
      );

      // An empty body, or one that does not start with an XML declaration, leaves result false and
      // mRowOsdHdrs unchanged.
      if (!Util.isEmptyString(body)) {

        if (body.startsWith("<?xml")) {
          OsdHdrListParser parser = new OsdHdrListParser("osd_hdr");

          // The whole list is replaced; the row listeners index into this field at click time
          // rather than holding the rows they were bound with.
          mRowOsdHdrs = (List) parser.parseDataSet(body);
          result = true;
        }
      }

      return result;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
      // A failed load leaves the old adapter in place, and zero rows take it away; both signal the
      // empty-list handler instead.
      if (isSuccess && mRowOsdHdrs.size() > 0) {
        // A new adapter is built on each successful non-empty load, and click and long-click
        // listeners are attached to each row as it is bound.
        mOsdHdrListAdapter = new OsdHdrListAdapter(mRowOsdHdrs) {
          @Override
          public void onBindViewHolder(final ViewHolder viewHolder, int position) {
            super.onBindViewHolder(viewHolder, viewHolder.getAdapterPosition());
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                // new Intent for Details DialogActivity where we will learn more about this OSD header
                Intent i = new Intent(getApplicationContext(), DriverOsdHdrDetailsActivity.class);
                // pass the data
                i.putExtra("osdHdr", mRowOsdHdrs.get(viewHolder.getAdapterPosition()));
                // Mode 2 opens the tapped header's details; the row itself goes along as the
                // osdHdr extra.
                i.putExtra("mode", 2);
                // start the activity
                startActivityForResult(i, OPEN_REQUEST);
              }
            });
            // delete on long click only if proper permission is granted
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
              @Override
              public boolean onLongClick(View view) {
                // Without permission nothing happens, but the press is still consumed by the
                // return below.
                if (mIsAllowedToDeleteHeader) {
                  // get the row of the long clicked OSD header
                  RowOsdHdr osdHdr = mRowOsdHdrs.get(viewHolder.getAdapterPosition());
                  // store it into our variable available for the rest of activity
                  mOsdHeaderId = osdHdr.getString("id");
                  // show delete pop-up
                  AlertDialog.Builder builder = new AlertDialog.Builder(DriverOsdHdrListActivity.this);
                  builder.setMessage("Delete OSD " + mOsdHeaderId + "?")
                          .setPositiveButton("Yes", dialogClickListener)
                          .setNegativeButton("No", dialogClickListener)
                          .show();
                }
                // return true to consume the event, preventing the main onClick from firing as well
                return true;
              }
            });
          }
        };

        // set the adapter only if there is at least one OSD available
        mRecyclerViewOsdHeaders.setAdapter(mOsdHdrListAdapter);
      } else {
        if (isSuccess) {
          mRecyclerViewOsdHeaders.setAdapter(null);
        }
        mEmptyListHandler.sendEmptyMessage(0);
      }
    }
  }
}
