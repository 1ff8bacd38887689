/*
 * Shows, creates, edits and deletes one OS&D detail row belonging to an OS&D header; both rows
 * arrive as serialized TableRow extras. The static MODE, read from the "mode" extra and defaulting
 * to display, decides which fields are enabled, which menu items show, and whether a send creates
 * or updates. Add mode first fetches a default row from the server. Send builds one osd_dtl XML
 * element from the fields and puts it, and delete asks for confirmation before calling the delete
 * endpoint. Each background task shows a progress dialog and, on success, sets RESULT_OK and
 * finishes.
 */
package com.tms.android.drivers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.activities.LmeDriverActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.ThumbEdit;
import com.tms.android.parsers.OsdDetailParser;

import java.util.HashMap;

public class DriverOsdDtlDetailsActivity extends LmeDriverActivity {
    @InjectView(R.id.upc) CustomEdit editUpc;
    @InjectView(R.id.description) CustomEdit editDescription;
    @InjectView(R.id.cases) CustomEdit editCases;
    @InjectView(R.id.weight) CustomEdit editWeight;
    @InjectView(R.id.osdReasonCode) ThumbEdit editOsdReasonCode;

    /**
     * Request code for the reason picker, matched again in onActivityResult.
     */
    final static int REASON_REQUEST = 1;

    // Values of MODE
    static final int ADD_MODE = 0;
    static final int EDIT_MODE = 1;
    static final int DSP_MODE = 2;

    /**
     * Static, so the value outlives one instance; onCreate overwrites it from the intent each
     * time.
     */
    public static int MODE;

    private TableRow mRowOsdHdr;
    private TableRow mRowOsdDtl;

    /**
     * Recomputed from MODE in onCreateOptionsMenu and set directly by changeEditMode.
     */
    private boolean mEditMode;
    private boolean mIsAllowedToUpdateDetails;
    private boolean mIsAllowedToDeleteDetails;

    private ProgressDialog mProgressDialog;
    private String mOsdDetailId;	// Id of entry to delete

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_osd_dtl_details);
        ButterKnife.inject(this);

        // A missing extra gives DSP_MODE. When EDIT_MODE is passed in, neither setup branch below
        // runs.
        MODE = getIntent().getIntExtra("mode", DSP_MODE);
        mRowOsdHdr = (TableRow) getIntent().getSerializableExtra("osdHdr");
        // Used to fill the fields in display mode; in add mode it is replaced by the default row
        // fetched from the server.
        mRowOsdDtl = (TableRow) getIntent().getSerializableExtra("osdDtl");

        setTitle("OS&D Details");

        setupThumbs();

        // These two flags are read only by onCreateOptionsMenu, where they hide edit, send and
        // delete.
        mIsAllowedToUpdateDetails = ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "gridDetail:buttonUpdate");
        mIsAllowedToDeleteDetails = ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "gridDetail:buttonDelete");

        if (MODE == DSP_MODE) {
            setupDisplay();
        } else if (MODE == ADD_MODE) {
            setupAdd();
        }
    }

    private void setupThumbs() {
        // The button launches the thumb's own intent for a result, and onActivityResult copies the
        // chosen code back into this field.
        editOsdReasonCode.setThumbKind("CLAIM_REASON");
        editOsdReasonCode.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(editOsdReasonCode.getIntent(), REASON_REQUEST);
            }
        });
    }

    private void setupAdd() {
        new GetDefaultRecordTask().execute();
    }

    private void setupDisplay() {
        setFieldsEnabled(false);

        // Each view's tag names its column in the row, so the layout tags must match the row's
        // column names.
        editUpc.setText(mRowOsdDtl.getString(editUpc.getTag().toString()));
        editDescription.setText(mRowOsdDtl.getString(editDescription.getTag().toString()));
        editCases.setText(mRowOsdDtl.getString(editCases.getTag().toString()));
        editWeight.setText(mRowOsdDtl.getString(editWeight.getTag().toString()));
        editOsdReasonCode.setText(mRowOsdDtl.getString(editOsdReasonCode.getTag().toString()));
    }

    /**
     * Refills every field from mRowOsdDtl first, so edits start from the saved values.
     */
    private void setupEdit() {
        setupDisplay();
        setFieldsEnabled(true);
    }

    private void setFieldsEnabled(boolean enabled) {
        editUpc.setEnabledMode(enabled);
        editDescription.setEnabledMode(enabled);
        editCases.setEnabledMode(enabled);
        editWeight.setEnabledMode(enabled);
        editOsdReasonCode.setEnabled(enabled);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results are ignored, and only REASON_REQUEST is handled.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REASON_REQUEST:
                    editOsdReasonCode.setText(data.getStringExtra("result"));
                    break;
            }
        }
    }

    private void verifyAndPost() {
        new CreateOsdDtlTask().execute(getPostXml());
    }

    /**
     * Example: in edit mode with detail id 7 and header id 3, the output starts <osd_dtl id="7"
     * osd_id="3" , continues with one attribute per field from XmlHelper, and ends with />. Add
     * mode leaves out id.
     */
    private String getPostXml() {
        StringBuilder postData = new StringBuilder();
        postData.append("<osd_dtl ");
        if (MODE != ADD_MODE) {
            postData.append("id=\"");
            postData.append(mRowOsdDtl.getString("id"));
            postData.append("\" ");
        }

        postData.append("osd_id=\"");
        postData.append(mRowOsdHdr.getString("id"));
        postData.append("\" ");

        XmlHelper.getEditTextXmlForUpdate(postData, editUpc);
        XmlHelper.getEditTextXmlForUpdate(postData, editDescription);
        XmlHelper.getEditTextXmlForUpdate(postData, editCases);
        XmlHelper.getEditTextXmlForUpdate(postData, editWeight);
        XmlHelper.getThumbEditXmlForUpdate(postData, editOsdReasonCode);
        postData.append("/>");

        return postData.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_edit_delete, menu);
        mEditMode = (MODE == ADD_MODE || MODE == EDIT_MODE);

        // Edit shows only in display mode with update rights. Cancel shows only while editing.
        // Send needs editing plus update rights. Delete needs display mode plus delete rights.
        // Example: display mode with update allowed and delete denied leaves only edit visible.
        for (int x = 0; x < menu.size(); x++) {
            switch (menu.getItem(x).getItemId()) {
                case R.id.menu_edit:
                    if (mEditMode || !mIsAllowedToUpdateDetails) {
                        menu.getItem(x).setVisible(false);
                    }
                    break;
                case R.id.menu_cancel:
                    if (!mEditMode) {
                        menu.getItem(x).setVisible(false);
                    }
                    break;
                case R.id.menu_send:
                    if (!mEditMode || !mIsAllowedToUpdateDetails) {
                        menu.getItem(x).setVisible(false);
                    }
                    break;
                case R.id.menu_delete:
                    if (mEditMode || !mIsAllowedToDeleteDetails) {
                        menu.getItem(x).setVisible(false);
                    }
                    break;
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_edit:
                // MODE is set first, so changeEditMode skips its own DSP-to-EDIT step but reaches
                // the same state.
                MODE = EDIT_MODE;
                changeEditMode(true);
                break;
            case R.id.menu_cancel:
                cancelEdit();
                break;
            case R.id.menu_send:
                verifyAndPost();
                break;
            case R.id.menu_delete:
                // The id is captured now because the dialog listener runs later and hands it to
                // DeleteOsdDtlTask.
                mOsdDetailId = mRowOsdDtl.getString("id");
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(this);
                builder.setMessage("Delete current OSD Detail record?")
                        .setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
                break;
        }
        return true;
    }

    private void cancelEdit() {
        // In add mode there is nothing to go back to, so the screen closes without a result.
        // Otherwise setupDisplay refills the fields from the row, discarding any unsent edits.
        if (MODE == ADD_MODE) {
            finish();
        } else {
            changeEditMode(false);
        }
    }

    private void changeEditMode(boolean editmode) {
        mEditMode = editmode;

        if (MODE == DSP_MODE && editmode) {
            MODE = EDIT_MODE;
        } else if (MODE == EDIT_MODE && !mEditMode) {
            MODE = DSP_MODE;
        }

        // Makes the framework call onCreateOptionsMenu again, so menu visibility follows the new
        // mEditMode.
        ActivityCompat.invalidateOptionsMenu(this);

        if (MODE == DSP_MODE) {
            setupDisplay();
        } else {
            setupEdit();
        }
    }

    private class DeleteOsdDtlTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(DriverOsdDtlDetailsActivity.this, "",
                    "Deleting OS&D detail...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The id is the one stored in mOsdDetailId when delete was chosen.
            String id = params[0];
            HttpRequest result = TmsHttpRequest.delete(getApplicationContext(), "/osd/detail/" + id, null);

            // A null response, no connection or an HTTP status of 400 or more counts as failure
            // and keeps the screen open.
            try {
                return result != null && result.code() < 400;
            } catch (HttpRequest.HttpRequestException ex) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // All three tasks share mProgressDialog; each onPreExecute replaces it, and each
            // onPostExecute dismisses whichever dialog is current.
            mProgressDialog.dismiss();

            if (isSuccess) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                Toast.makeText(DriverOsdDtlDetailsActivity.this,
                        "Could not remove OS&D detail, please try again later.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Only the positive button starts the delete; both buttons close the dialog first.
     */
    private final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    new DeleteOsdDtlTask().execute(mOsdDetailId);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    break;
            }
        }
    };

    private class CreateOsdDtlTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(DriverOsdDtlDetailsActivity.this, "", "Creating OS&D detail...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The verb is decided when the task runs: EDIT_MODE gives "update", and any other mode
            // gives "create". Send is visible only in add or edit mode.
            String verb = MODE == EDIT_MODE ? "update" : "create";

            String postData = params[0];

            HashMap<String, String> qParams = new HashMap<String, String>();

            try {
                HttpRequest result = TmsHttpRequest.put(getApplicationContext(), "/osd/detail/" + verb, qParams, postData);

                // Uses the same success rule as the delete task: a response exists and its status
                // is below 400.
                return result != null && result.code() < 400;
            } catch (HttpRequest.HttpRequestException ex) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mProgressDialog.dismiss();

            if (success) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                Toast.makeText(DriverOsdDtlDetailsActivity.this,
                        "Could not create OS&D detail.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class GetDefaultRecordTask extends AsyncTask<Void, Void, TableRow> {

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(DriverOsdDtlDetailsActivity.this, "",
                    "Getting default information...");
        }

        @Override
        protected TableRow doInBackground(Void... voids) {
            HttpRequest result = TmsHttpRequest.get(getApplicationContext(), "/osd/detail/new", null);

            // An empty body, a status of 400 or more, a row the parser cannot read or no
            // connection all give null. The user then sees the toast and a blank form.
            try {
                if (!(result.isBodyEmpty())) {
                    if (result.code() < 400) {
                        OsdDetailParser parser = new OsdDetailParser();
                        TableRow rowOsdDtl = parser.parseDataSet(result.body());

                        if (rowOsdDtl != null) {
                            return rowOsdDtl;
                        }
                    }
                }
            } catch (HttpRequest.HttpRequestException ex) {
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(TableRow row) {
            mProgressDialog.dismiss();

            if (row != null) {
                // The default row becomes mRowOsdDtl, so setupDisplay can fill the fields from it
                // before they are enabled for entry. getPostXml does not send its id in add mode.
                mRowOsdDtl = row;
                setupDisplay();
                setFieldsEnabled(true);
            } else {
                Toast.makeText(DriverOsdDtlDetailsActivity.this,
                        "Could not get default OS&D details.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
