/*
 * Shows one OS&D header in a pager and lets the driver create, edit or delete it on the server.
 * The launching intent supplies the header row and a mode (0 new, 1 edit, 2 display), which are
 * kept in static fields that the nested header fragment reads when its view is created. From then
 * on the fragment keeps its own copy of the mode and moves it between 1 and 2 as the user edits or
 * cancels. A new header gets only the info tab, and a background task fetches the driver's current
 * movement so the fragment can prefill and lock the order id. Existing headers also get detail and
 * comment tabs, which are reloaded when a child activity returns a success result, and saving or
 * deleting runs in background tasks that close the activity on success.
 */
package com.tms.android.drivers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.github.kevinsawicki.http.HttpRequest;
import com.squareup.otto.Subscribe;
import com.tms.android.R;
import com.tms.android.general.CommentListFragment;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.activities.DriverWarningActivity;
import com.tms.android.lib.activities.LmeDriverActivity;
import com.tms.android.lib.adapters.ViewPagerAdapter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowOsdHdr;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.lib.views.CustomEdit;

import java.util.HashMap;
import java.util.List;

public class DriverOsdHdrDetailsActivity extends LmeDriverActivity {
    // Class constants.
    static final int NEW_DETAIL_REQUEST = 0;
    /**
     * Request codes matched in onActivityResult: 0 refreshes the detail list and 2 reloads the
     * comments.
     */
    static final int NEW_COMMENT_REQUEST = 2;
    // Internal attributes.
    private Handler mUIHandler;
    /**
     * Shown by GetCurrentMovementTask before its request and dismissed in its onPostExecute.
     */
    private ProgressDialog mProgressDialog;
    @InjectView(R.id.view_pager) ViewPager mViewPager;
    /**
     * Built in setupViewPager; it holds one page in mode 0 and three pages in the other modes.
     */
    private ViewPagerAdapter mPagerAdapter;
    // Pass the selected Osd Header from the list activity and use in child fragments as well.
    protected static RowOsdHdr sRowOsdHdr;
    // Static int for the Fragment/Activity mode: 0 = new row, 1 = editing an existing row, 2 = displaying an existing row.
    private static int MODE;
    // Used for this activity's child fragments.
    private OsdHeaderDetailFragment mOsdHdrDetailFragment;
    /**
     * Null in mode 0, because setupViewPager creates this fragment and the comment fragment only
     * for existing headers.
     */
    private DriverOsdDtlListFragment mOsdDtlListFragment;
    private CommentListFragment mCommentListFragment;
    private boolean mIsAllowedToAddDetails;
    /**
     * Read by the header fragment through a cast of its parent activity, to decide whether send is
     * shown for a new header.
     */
    private boolean mIsAllowedToAddHeader;
    private boolean mIsAllowedToAddComments;
    // For new Osd Headers this is retrieved from the driver's current movement.
    private static RowMovement sMovementRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        ButterKnife.inject(this);
        // Both extras are optional: when "osdHdr" or "mode" is absent, the static field keeps
        // whatever value an earlier launch left in it.
        if (getIntent().hasExtra("osdHdr")) {
            sRowOsdHdr = (RowOsdHdr) getIntent().getSerializableExtra("osdHdr");
        }
        if (getIntent().hasExtra("mode")) {
            MODE = getIntent().getIntExtra("mode", 2);
        }
        // Set up the UI handler used for data caching.
        mUIHandler = new Handler();
        // Create the fragments and set up the view pager.
        setupViewPager(mViewPager);
        // Set permissions based on given app scenario.
        mIsAllowedToAddHeader = ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "toolbar:addAction");
        mIsAllowedToAddDetails = ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "gridDetail:buttonAdd");
        mIsAllowedToAddComments = ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "commentsGrid:buttonAdd");
        // The list fragments exist only outside mode 0, so this guard keeps the calls from
        // reaching null fields.
        if (MODE != 0) {
            mOsdDtlListFragment.setAddEnabled(mIsAllowedToAddDetails);
            mCommentListFragment.setAddEnabled(mIsAllowedToAddComments);
        }
        // Set the title while this activity's screen will render.
        setTitle("OS&D " + ((MODE != 0) ? sRowOsdHdr.getString("id") : ""));
        // For a new header, the end of this fetch, not onCreateView, is what calls the fragment's
        // setupEdit.
        if (MODE == 0) {
            // Retrieve the current movement for the driver.
            new GetCurrentMovementTask().execute();
        }
    }

    /**
     * The INFO page is always added first, so it is page 0; for existing headers the detail list
     * and the comments follow in that order.
     */
    private void setupViewPager(ViewPager viewPager) {
        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mOsdHdrDetailFragment = new OsdHeaderDetailFragment();
        mPagerAdapter.addFragment(mOsdHdrDetailFragment, "INFO");
        if (MODE != 0) {
            mOsdDtlListFragment = new DriverOsdDtlListFragment();
            String osdDtlTabName = "OS&D DETAILS";
            // The count is shown only if the new fragment already has an adapter, and it is the
            // item count minus one, so 4 items give "OS&D DETAILS (3)".
            if (mOsdDtlListFragment.getOsdDtlListAdapter() != null) {
                osdDtlTabName = osdDtlTabName + " (" + (mOsdDtlListFragment.getOsdDtlListAdapter().getItemCount()-1) + ")";
            }
            mPagerAdapter.addFragment(mOsdDtlListFragment, osdDtlTabName);
            getIntent().putExtra("data", sRowOsdHdr);
            mCommentListFragment = new CommentListFragment();
            mPagerAdapter.addFragment(mCommentListFragment, getString(R.string.comments));
        }
        viewPager.setAdapter(mPagerAdapter);
    }

    /**
     * Returns null until onCreate has run setupViewPager.
     */
    @Override
    public ViewPagerAdapter getPagerAdapter()
    {
        return mPagerAdapter;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Register for Otto events.
        getBusInstance().register(this);
    }

    @Override
    protected void onPause() {
        // Any exception from unregistering is logged rather than rethrown.
        super.onPause();
        try {
            // Remove Otto registrations so that this object is no longer notified by the BusProvider.
            getBusInstance().unregister(this);
        } catch (Exception ex) {
            Log.e(Util.getTag(getApplicationContext()), ex.getMessage());
        }
    }

    /**
     * Receives Integer events from the bus while the activity is resumed; a 0, when the inherited
     * shouldCheckActivty check also holds, replaces this screen with the warning screen.
     */
    @Subscribe
    public void busEvent(Integer activityType) {
        if (activityType == 0 && shouldCheckActivty()) {
            // Redirect to the safety warning activity.
            startActivity(new Intent(getApplicationContext(), DriverWarningActivity.class));
            finish();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only handle successful results.
        if (resultCode == RESULT_OK) {
            // Results are acted on only once setupViewPager has created the header fragment, and
            // the request code picks which list is reloaded.
            if (mOsdHdrDetailFragment != null) {
                // Check which request we're responding to.
                switch (requestCode) {
                    case NEW_DETAIL_REQUEST:
                        mOsdDtlListFragment.refreshListAndParent();
                        break;
                    case NEW_COMMENT_REQUEST:
                        mCommentListFragment.reloadComments();
                        break;
                }
            }
        }
    }

    /**
     * Shows or edits the header's fields on the INFO page; its menu and the state of its fields
     * follow its own MODE copy.
     */
    public static class OsdHeaderDetailFragment extends Fragment {
        /**
         * Copied from the activity's MODE in onCreateView; changes made here by edit and cancel
         * are not written back to the activity.
         */
        static int MODE;
        private RowOsdHdr mRowOsdHdr;
        /**
         * Shared by the create and delete tasks, each of which shows it in onPreExecute and
         * dismisses it in onPostExecute.
         */
        private ProgressDialog mFragmentProgressDialog;
        private boolean mIsAllowedToDeleteHeader;
        private boolean mIsAllowedToUpdateHeader;
        /**
         * Set when delete is chosen and read by the dialog's Yes handler, so the id that is
         * deleted is the one named in the prompt.
         */
        private String mOsdHeaderId;
        /**
         * True in modes 0 and 1, and decides which menu items are visible.
         */
        private boolean mEditMode;
        private Activity mParentActivity;
        // Member CustomEdit fields.
        @InjectView(R.id.orderId) CustomEdit editOrderId;
        @InjectView(R.id.sealNumber) CustomEdit editSealNumber;
        @InjectView(R.id.casesShipped) CustomEdit editCasesShipped;
        @InjectView(R.id.casesReceived) CustomEdit editCasesReceived;
        @InjectView(R.id.bol) CustomEdit editBOL;
        @InjectView(R.id.problem) CustomEdit editProblem;

        public OsdHeaderDetailFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_driver_osd_hdr_details, container, false);
            ButterKnife.inject(this, rootView);
            // Get this activity's context reference.
            mParentActivity = getActivity();
            // Reads the activity's static fields, so onCreate must have set them before this view
            // is created.
            MODE = DriverOsdHdrDetailsActivity.MODE;
            // Get the selected OS&D header from the static variable in the parent activity.
            mRowOsdHdr = DriverOsdHdrDetailsActivity.sRowOsdHdr;
            // An existing header is shown, and in MODE 1 it opens for editing.
            if (MODE != 0) {
                setupDisplay();
            }
            // Mode 0 does not set up editing here; GetCurrentMovementTask calls setupEdit when its
            // fetch ends.
            if (MODE == 1) {
                setupEdit();
            }
            // Set permissions based on given app scenario.
            mIsAllowedToUpdateHeader = ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "toolbar:updateAction");
            mIsAllowedToDeleteHeader = ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "toolbar:deleteAction");
            // Lets this fragment add its new/edit/delete menu to the activity's options menu.
            setHasOptionsMenu(true);
            return rootView;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.new_edit_delete, menu);
            // Editing shows cancel, and shows send only with add permission for a new header and
            // update permission for an existing one. Display shows edit and delete, each only with
            // its permission.
            mEditMode = (MODE == 0)
                    || (MODE == 1);
            // For example, in mode 2 with delete allowed and update refused, cancel, edit and send
            // are hidden, and of these four items only delete stays visible.
            for (int x = 0; x < menu.size(); x++) {
                switch (menu.getItem(x).getItemId()) {
                    case R.id.menu_cancel:
                        if (!mEditMode) {
                            menu.getItem(x).setVisible(false);
                        }
                        break;
                    case R.id.menu_delete:
                        if (mEditMode || !mIsAllowedToDeleteHeader) {
                            menu.getItem(x).setVisible(false);
                        }
                        break;
                    case R.id.menu_edit:
                        if (mEditMode || !mIsAllowedToUpdateHeader) {
                            menu.getItem(x).setVisible(false);
                        }
                        break;
                    case R.id.menu_send:
                        // Send checks the activity's add-header permission in mode 0 and the
                        // update permission in other modes; in mode 2 it is hidden anyway because
                        // mEditMode is false.
                        if (!mEditMode || !(MODE == 0 ? ((DriverOsdHdrDetailsActivity) mParentActivity).mIsAllowedToAddHeader : mIsAllowedToUpdateHeader)) {
                            menu.getItem(x).setVisible(false);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Every selection returns true, including items not matched by any case.
            switch (item.getItemId()) {
                case R.id.menu_edit:
                    // MODE is set before changeEditMode, so that method finds MODE already 1 and
                    // rebuilds the menu for editing.
                    MODE = 1;
                    changeEditMode(true);
                    break;
                case R.id.menu_cancel:
                    cancelEdit();
                    break;
                case R.id.menu_send:
                    verifyAndPost();
                    break;
                case R.id.menu_delete:
                    mOsdHeaderId = mRowOsdHdr.getString("id");
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mParentActivity);
                    builder.setMessage("Delete OSD " + mOsdHeaderId + "?")
                            .setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                    break;
            }
            return true;
        }

        /**
         * Mode 0 is left unchanged, 2 becomes 1 when editing starts, and 1 becomes 2 when it
         * stops. Leaving edit reloads the fields from mRowOsdHdr through setupDisplay, so changes
         * that were not saved are dropped.
         */
        private void changeEditMode(boolean editmode) {
            mEditMode = editmode;
            if (MODE == 2 && editmode) {
                MODE = 1;
            } else if (MODE == 1 && !mEditMode) {
                MODE = 2;
            }
            // Rebuilding the menu makes onCreateOptionsMenu compute item visibility again from the
            // new mEditMode.
            mParentActivity.invalidateOptionsMenu();
            if (MODE == 2) {
                setupDisplay();
            } else {
                setupEdit();
            }
        }

        private void cancelEdit() {
            // A new header has no display state to go back to, so cancelling it closes the
            // activity.
            if (MODE == 0) {
                mParentActivity.finish();
            } else {
                changeEditMode(false);
            }
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            // The menu is rebuilt each time this page's visibility hint changes, but only while an
            // activity is attached.
            if (getActivity() != null) getActivity().invalidateOptionsMenu();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
        }

        public void setupDisplay() {
            setFieldsEnabled(false);
            // Each field's view tag holds the key that is read from the header row, so the layout
            // decides which value fills which field.
            editOrderId.setText(mRowOsdHdr.getString(editOrderId.getTag().toString()));
            editSealNumber.setText(mRowOsdHdr.getString(editSealNumber.getTag().toString()));
            editCasesShipped.setText(mRowOsdHdr.getString(editCasesShipped.getTag().toString()));
            editCasesReceived.setText(mRowOsdHdr.getString(editCasesReceived.getTag().toString()));
            editBOL.setText(mRowOsdHdr.getString(editBOL.getTag().toString()));
            editProblem.setText(mRowOsdHdr.getString(editProblem.getTag().toString()));
        }

        /**
         * In mode 1 the order id stays locked. In mode 0 the first order of the current movement,
         * if there is one, fills and locks it; with a movement but no orders the field is left as
         * it is, and with no movement it only gets a "Required" hint.
         */
        public void setupEdit() {
            setFieldsEnabled(true);
            if (MODE == 1) {
                editOrderId.setEnabledMode(false);
            } else if (MODE == 0) {
                List<RowOrders> orderRows;
                if (sMovementRow != null) {
                    orderRows = (List) sMovementRow.getChildRows().get("orders");
                    if (orderRows != null && !orderRows.isEmpty()) {
                        editOrderId.setText(orderRows.get(0).getString("id"));
                        editOrderId.setEnabledMode(false);
                    }
                } else {
                    editOrderId.setHint("Required");
                }
            }
        }

        private void setFieldsEnabled(boolean enabled) {
            // The order id ignores the argument: it is editable only in mode 0 while still empty,
            // so an order id that is already filled stays locked.
            if (MODE == 0 && editOrderId.getText().toString().isEmpty()) {
                editOrderId.setEnabledMode(true);
            } else {
                editOrderId.setEnabledMode(false);
            }
            editSealNumber.setEnabledMode(enabled);
            editCasesShipped.setEnabledMode(enabled);
            editCasesReceived.setEnabledMode(enabled);
            editBOL.setEnabledMode(enabled);
            editProblem.setEnabledMode(enabled);
        }

        /**
         * Builds one self-closing osd_hdr element; the id attribute is added only in mode 1, so
         * for header 7 the text starts with osd_hdr id="7" and then driver_id, followed by one
         * entry per field from XmlHelper.
         */
        String getPostXml() {
            final StringBuilder xml = new StringBuilder("<osd_hdr ");
            if (MODE == 1) xml.append("id=\"").append(mRowOsdHdr.getString("id")).append("\" ");
            xml.append("driver_id=\"").append(RowUsers.getCurrentUser().getTypeMasterCode()).append("\" ");
            XmlHelper.getEditTextXmlForUpdate(xml, editOrderId);
            XmlHelper.getEditTextXmlForUpdate(xml, editSealNumber);
            XmlHelper.getEditTextXmlForUpdate(xml, editCasesShipped);
            XmlHelper.getEditTextXmlForUpdate(xml, editCasesReceived);
            XmlHelper.getEditTextXmlForUpdate(xml, editBOL);
            XmlHelper.getEditTextXmlForUpdate(xml, editProblem);
            xml.append("/>");
            // Log the XML string for debugging.
            Log.d(Util.getTag(getActivity().getApplicationContext()), xml.toString());
            return xml.toString();
        }

        /**
         * Verifies the data fields and creates post XML all at once.
         */
        void verifyAndPost() {
            // Check the fields before posting.
            if (Util.isEmptyString(editOrderId.getText().toString())) {
                // Only the order id is checked; the other fields are posted as entered.
                Toast.makeText(getActivity(), "You must specify an order ID to save a new OS&D header record.", Toast.LENGTH_SHORT).show();
            } else {
                // Post to the server in a background asynctask.
                new CreateOsdHeaderTask().execute(getPostXml());
            }
        }

        void deleteOsdHdr(String osdHdrId) {
            new DeleteOsdHdrTask().execute(osdHdrId);
        }

        /**
         * PUTs the header XML to /osd/header/create in mode 0 or /osd/header/update in mode 1,
         * with empty query parameters; success closes the activity and failure shows a toast.
         */
        private class CreateOsdHeaderTask extends AsyncTask<String, Void, Boolean> {

            @Override
            protected void onPreExecute() {
                mFragmentProgressDialog = ProgressDialog.show(mParentActivity, "", "Creating OS&D...");
            }

            @Override
            protected Boolean doInBackground(String... params) {
                String verb = "create";
                // MODE is read on the background thread when the task runs, so the mode at that
                // moment picks the path.
                if (MODE == 1) {
                    verb = "update";
                }
                final HashMap<String, String> qParams = new HashMap<>();
                // No request, no connection, or an HTTP status of 400 or above, counts as failure.
                try {
                    final HttpRequest request = TmsHttpRequest.put(mParentActivity.getApplicationContext(), "/osd/header/" + verb, qParams, params[0]);
                    return request != null && request.code() < 400;
                } catch (HttpRequest.HttpRequestException ex) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                mFragmentProgressDialog.dismiss();
                if (success) {
                    mParentActivity.finish();
                } else {
                    Toast.makeText(mParentActivity.getApplicationContext(), "Could not create OS&D.", Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Deletes the header with DELETE /osd/header/ followed by its id, and keeps the response
         * body so that a failure toast can show it.
         */
        private class DeleteOsdHdrTask extends AsyncTask<String, Void, Boolean> {
            /**
             * Stays empty when no request was made, which gives "[]" in the failure toast.
             */
            private String mMessage = "";

            @Override
            protected void onPreExecute() {
                mFragmentProgressDialog = ProgressDialog.show(mParentActivity, "", "Deleting OSD...");
            }

            @Override
            protected Boolean doInBackground(String... params) {
                final HttpRequest request = TmsHttpRequest.delete(mParentActivity, "/osd/header/" + params[0], null);
                // No connection fails as an error status does.
                try {
                    if (request != null) {
                        mMessage = request.body();
                    }
                    return request != null && request.code() < 400;
                } catch (HttpRequest.HttpRequestException ex) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                mFragmentProgressDialog.dismiss();
                if (isSuccess) {
                    mParentActivity.finish();
                } else {
                    Toast.makeText(mParentActivity, "Could not remove OSD header: [" + mMessage + "].", Toast.LENGTH_LONG).show();
                }
            }
        }


        /**
         * Yes deletes the header whose id was saved when the menu item was picked; No only closes
         * the dialog.
         */
        private final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        deleteOsdHdr(mOsdHeaderId);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
    }

    /**
     * Loads the driver's current movement for a new header and keeps the first movement in
     * sMovementRow for setupEdit.
     */
    private class GetCurrentMovementTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(DriverOsdHdrDetailsActivity.this, "", "Getting current movement details", true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Without a current user no request is made and the task reports failure.
            if (RowUsers.getCurrentUser() != null) {
                final String body = TmsHttpRequest.getWithCaching(getApplicationContext(),
                        mUIHandler, "/drivers/" + RowUsers.getCurrentUser().getTypeMasterCode() + "/current", null);
                // The body from the cached GET is parsed only when it is not empty and starts with
                // an XML declaration; anything else counts as failure.
                if (!Util.isEmptyString(body) && body.startsWith("<?xml")) {
                    final MovementParser parser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
                    final List<RowMovement> movements = parser.parseDataSet(body);
                    // An empty parse result also counts as failure.
                    if (!movements.isEmpty()) {
                        // Only the first movement is used. On failure onPostExecute clears
                        // sMovementRow.
                        sMovementRow = movements.get(0);
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * The form is switched to edit setup once the request ends. Without a movement, setupEdit
         * asks for the order id.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            mProgressDialog.dismiss();
            if (!success) {
                sMovementRow = null;
                Toast.makeText(DriverOsdHdrDetailsActivity.this, "Could not get current movement details.", Toast.LENGTH_SHORT).show();
            }
            // Runs on both success and failure, so the form is always set up for a new entry once
            // the fetch ends.
            mOsdHdrDetailFragment.setupEdit();
        }
    }
}
