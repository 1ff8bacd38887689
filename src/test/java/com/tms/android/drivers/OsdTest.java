/*
 * Exercises the OS&D screens against the test server: the header list reached from the driver
 * menu, header details with their details and comments tabs, detail entry with the reason code
 * picker, and what users with fewer rights see. Each screen is built from the intent the previous
 * one started, taken from the application's started-activity queue by next, so every step checks
 * which screen was asked for. Rows are read from a RecyclerView forced through measure and layout,
 * options menus are rendered into a RoboMenu to list their visible titles, and confirmations are
 * answered through the latest dialog. The mode extra is 0 when adding, 1 when editing and 2 when
 * only showing.
 */
package com.tms.android.drivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.ServerTestCase;
import com.tms.android.general.CommentListFragment;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.activities.ThumbListActivity;
import com.tms.android.lib.models.RowMeta;
import com.tms.android.lib.models.RowOsdHdr;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.OneRingParser;
import com.tms.android.lib.views.ThumbEdit;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OsdTest extends ServerTestCase {

    /**
     * Controller of the header list opened by list(); tests pause and resume it so the list
     * reloads after a details screen finishes.
     */
    private ActivityController<DriverOsdHdrListActivity> listController;

    /** Opens the OS&D list from the menu that signing in opened. */
    private DriverOsdHdrListActivity list() {
        // start builds the menu from the activity that signing in launched, checking its class.
        DriverMenuActivity menu = start(DriverMenuActivity.class);
        menu.findViewById(R.id.btnOsd).performClick();
        // Kept as a controller, not just an activity, so tests can cycle its lifecycle later.
        listController = buildActivity(DriverOsdHdrListActivity.class, next(DriverOsdHdrListActivity.class)).setup();
        return listController.get();
    }

    private DriverOsdHdrListActivity driverList() {
        signIn("jdriver", "driver1");
        DriverOsdHdrListActivity list = list();
        // This driver has two headers, 301 and 302; once both rows are there, the load is done.
        waitFor(() -> rows(list) == 2);
        return list;
    }

    /** The activity started last, checked to be of the class. */
    private static Intent next(Class<?> cls) {
        // Reads from the application's shadow, so it sees activities started by any screen. Each
        // call removes the intent, so calls must match starts one for one and in order.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    private static int rows(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // A RecyclerView creates child views only during layout, so the view is measured and laid
        // out at 480 by 2000 pixels, tall enough for every row in these tests, before the children
        // are counted. Without an adapter the count is 0.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        return rv.getAdapter() == null ? 0 : rv.getChildCount();
    }

    private static View row(Activity a, int row) {
        // The child index equals the adapter position only while every row is laid out, so call
        // rows first so the children exist.
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(row);
    }

    private static String cell(Activity a, int row, int id) {
        return ((TextView) row(a, row).findViewById(id)).getText().toString();
    }

    /** Builds the screen the last started activity asks for, checked to be of the class. */
    private static <T extends Activity> T start(Class<T> cls) {
        return build(cls, next(cls));
    }

    private static <T extends Activity> T build(Class<T> cls, Intent intent) {
        // setup runs create through resume, so the screen has its views and has started any
        // loading by the time it is returned.
        return buildActivity(cls, intent).setup().get();
    }

    private static String menu(Activity a) {
        Menu m = new RoboMenu(a);
        // Renders the options panel into a fresh RoboMenu and joins the visible titles with
        // spaces, for example "Send Cancel"; hidden items are skipped, and a menu with none
        // visible gives "".
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < m.size(); i++) {
            if (m.getItem(i).isVisible()) {
                s.append(m.getItem(i).getTitle()).append(' ');
            }
        }
        return s.toString().trim();
    }

    /** Answers the open confirmation with Yes after checking its question. */
    private static void confirm(String question) {
        // The latest dialog must be a support AlertDialog; its message is read from
        // android.R.id.message, and the positive button is the Yes answer.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static <T extends Activity> T finished(T a) {
        // Waits for the screen to finish itself and returns it, so a call can sit inside a
        // shadowOf(...) chain.
        waitFor(a::isFinishing);
        return a;
    }

    @Test
    public void listShowsDriversHeadersOpensAddsAndDeletes() {
        DriverOsdHdrListActivity list = driverList();
        assertEquals("OS&D for DRV01", list.getSupportActionBar().getTitle());
        assertEquals("301", cell(list, 0, R.id.osdHdrIDNumber));

        row(list, 0).performClick();
        Intent open = next(DriverOsdHdrDetailsActivity.class);
        // Tapping a row opens the header in mode 2, read-only, with the whole header and its
        // comments serialized in the extra.
        assertEquals(2, open.getIntExtra("mode", -1));
        RowOsdHdr header = (RowOsdHdr) open.getSerializableExtra("osdHdr");
        assertEquals("301", header.getId());
        assertEquals("Photo of the crushed cases.", header.getComments().get(1).getString("comments"));

        shadowOf(list).clickMenuItem(R.id.menu_add);
        // The add menu opens the same screen in mode 0, for a new header.
        assertEquals(0, next(DriverOsdHdrDetailsActivity.class).getIntExtra("mode", -1));

        row(list, 1).performLongClick();
        // A long press asks to delete that header, naming its id in the question.
        confirm("Delete OSD 302?");
        waitFor(() -> rows(list) == 1);
        assertEquals("301", cell(list, 0, R.id.osdHdrIDNumber));
        // the last one leaves no row behind
        row(list, 0).performLongClick();
        confirm("Delete OSD 301?");
        waitFor(() -> rows(list) == 0);
    }

    @Test
    public void newHeaderTakesFirstOrderOfCurrentMoveAndIsCreated() {
        DriverOsdHdrListActivity list = driverList();
        shadowOf(list).clickMenuItem(R.id.menu_add);
        DriverOsdHdrDetailsActivity add = start(DriverOsdHdrDetailsActivity.class);
        EditText order = add.findViewById(R.id.orderId);
        // The order id is filled in after the current move is fetched, so the test waits for it;
        // it is then locked against editing.
        waitFor(() -> order.getText().length() > 0);
        assertEquals("2001", order.getText().toString());
        assertFalse(order.isEnabled());
        // A new header has a single page, with no details or comments tabs yet.
        assertEquals(1, ((ViewPager) add.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals("Send Cancel", menu(add));

        ((EditText) add.findViewById(R.id.sealNumber)).setText("S777");
        shadowOf(add).clickMenuItem(R.id.menu_send);
        finished(add);
        // Pausing and resuming the list makes it load again, picking up the new header as a third
        // row.
        listController.pause().resume();
        waitFor(() -> rows(list) == 3);
        assertEquals("S777", cell(list, 2, R.id.sealNumber));
        row(list, 2).performClick();
        assertEquals("2001", ((TableRow) next(DriverOsdHdrDetailsActivity.class).getSerializableExtra("osdHdr")).getString("order_id"));
    }

    /** Opens the list's first header as a tap does. */
    private DriverOsdHdrDetailsActivity openFirst(DriverOsdHdrListActivity list) {
        row(list, 0).performClick();
        return start(DriverOsdHdrDetailsActivity.class);
    }

    @Test
    public void headerShowsReadOnlyEditsUpdatesCancelsAndDeletes() {
        DriverOsdHdrListActivity list = driverList();
        DriverOsdHdrDetailsActivity shown = openFirst(list);
        EditText seal = shown.findViewById(R.id.sealNumber);
        assertEquals("OS&D 301", shown.getTitle().toString());
        assertEquals("S123", seal.getText().toString());
        assertFalse(seal.isEnabled());
        // A shown header is read-only and offers Edit and Delete; Edit unlocks every field except
        // the order id and swaps in Send and Cancel.
        assertEquals("Edit Delete", menu(shown));

        shadowOf(shown).clickMenuItem(R.id.menu_edit);
        assertTrue(seal.isEnabled());
        assertFalse(((EditText) shown.findViewById(R.id.orderId)).isEnabled());
        assertEquals("Send Cancel", menu(shown));
        seal.setText("S124");
        // Cancel returns the screen to read-only, so the test starts its edit again.
        shadowOf(shown).clickMenuItem(R.id.menu_cancel);
        assertFalse(seal.isEnabled());
        assertEquals("Edit Delete", menu(shown));

        shadowOf(shown).clickMenuItem(R.id.menu_edit);
        seal.setText("S124");
        // Sending the update finishes the screen; the list shows S124 only after it reloads.
        shadowOf(shown).clickMenuItem(R.id.menu_send);
        finished(shown);
        listController.pause().resume();
        waitFor(() -> "S124".equals(cell(list, 0, R.id.sealNumber)));
        assertEquals(2, rows(list));

        DriverOsdHdrDetailsActivity again = openFirst(list);
        // Deleting from the details screen asks the same question as the list's long press, then
        // finishes the screen.
        shadowOf(again).clickMenuItem(R.id.menu_delete);
        confirm("Delete OSD 301?");
        finished(again);
        listController.pause().resume();
        waitFor(() -> rows(list) == 1);
        assertEquals("302", cell(list, 0, R.id.osdHdrIDNumber));
    }

    @Test
    public void detailsTabListsOpensAddsAndDeletes() {
        DriverOsdHdrDetailsActivity header = openFirst(driverList());
        // The details tab's RecyclerView has the same id as the list's, so rows and cell work on
        // this screen too.
        waitFor(() -> rows(header) == 2);
        assertEquals("Shortage", cell(header, 0, R.id.reason));

        header.findViewById(R.id.tvAddDetail).performClick();
        Intent add = next(DriverOsdDtlDetailsActivity.class);
        // The add row opens a detail in mode 0, carrying the parent header.
        assertEquals(0, add.getIntExtra("mode", -1));
        assertEquals("301", ((RowOsdHdr) add.getSerializableExtra("osdHdr")).getId());

        row(header, 1).performClick();
        Intent open = next(DriverOsdDtlDetailsActivity.class);
        assertEquals(2, open.getIntExtra("mode", -1));
        assertEquals("Tomato sauce 24ct", ((TableRow) open.getSerializableExtra("osdDtl")).getString("descr"));

        row(header, 0).performLongClick();
        // The detail delete question names no id; after row 0 is deleted, the Damage detail moves
        // up to row 0.
        confirm("Delete OS&D Detail?");
        waitFor(() -> rows(header) == 1);
        assertEquals("Damage", cell(header, 0, R.id.reason));
        row(header, 0).performLongClick();
        confirm("Delete OS&D Detail?");
        waitFor(() -> rows(header) == 0);
    }

    @Test
    public void newDetailFillsFromDefaultsTakesReasonFromCodeListAndIsCreated() {
        DriverOsdHdrDetailsActivity header = openFirst(driverList());
        waitFor(() -> rows(header) == 2);
        header.findViewById(R.id.tvAddDetail).performClick();
        Intent request = next(DriverOsdDtlDetailsActivity.class);
        // Built directly from the request intent, so its result can later be passed back to the
        // header as the reply to that request.
        DriverOsdDtlDetailsActivity add = build(DriverOsdDtlDetailsActivity.class, request);
        ThumbEdit reason = add.findViewById(R.id.osdReasonCode);
        // Defaults load after start: reason SHORT and cases 0, editable.
        waitFor(() -> "SHORT".equals(reason.getText()));
        assertEquals("0", ((EditText) add.findViewById(R.id.cases)).getText().toString());
        assertTrue(((EditText) add.findViewById(R.id.cases)).isEnabled());
        assertEquals("Send Cancel", menu(add));

        // The thumbnail box beside the reason opens the code list for CLAIM_REASON.
        reason.getEditText().getThumbBox().performClick();
        Intent pick = next(ThumbListActivity.class);
        assertEquals("CLAIM_REASON", pick.getStringExtra("kind"));
        ThumbListActivity codes = build(ThumbListActivity.class, pick);
        ListView lv = codes.findViewById(R.id.listView);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
        // Three codes load; picking the third, at position 2, sets the reason to DMG.
        shadowOf(lv).performItemClick(2);
        // finished waits for the code list to close itself before its result code and intent are
        // handed back to the detail screen.
        shadowOf(add).receiveResult(pick, shadowOf(finished(codes)).getResultCode(), shadowOf(codes).getResultIntent());
        assertEquals("DMG", reason.getText());

        ((EditText) add.findViewById(R.id.description)).setText("Soup 6ct");
        shadowOf(add).clickMenuItem(R.id.menu_send);
        // Only the result code goes back to the header, which then reloads its details and shows
        // the new one at row 2.
        shadowOf(header).receiveResult(request, shadowOf(finished(add)).getResultCode(), null);
        waitFor(() -> rows(header) == 3);
        assertEquals("Soup 6ct", cell(header, 2, R.id.description));
        assertEquals("Damage", cell(header, 2, R.id.reason));
    }

    @Test
    public void shownDetailEditsToAnUpdateAndDeletes() {
        DriverOsdHdrDetailsActivity header = openFirst(driverList());
        waitFor(() -> rows(header) == 2);
        row(header, 0).performClick();
        Intent request = next(DriverOsdDtlDetailsActivity.class);
        DriverOsdDtlDetailsActivity shown = build(DriverOsdDtlDetailsActivity.class, request);
        EditText cases = shown.findViewById(R.id.cases);
        assertEquals("5", cases.getText().toString());
        assertFalse(cases.isEnabled());
        assertEquals("Edit Delete", menu(shown));

        shadowOf(shown).clickMenuItem(R.id.menu_edit);
        assertEquals("Send Cancel", menu(shown));
        cases.setText("6");
        shadowOf(shown).clickMenuItem(R.id.menu_send);
        shadowOf(header).receiveResult(request, shadowOf(finished(shown)).getResultCode(), null);
        waitFor(() -> "6".equals(cell(header, 0, R.id.cases)));
        // The row count stays 2, so the update replaced the detail instead of adding one.
        assertEquals(2, rows(header));

        row(header, 0).performClick();
        request = next(DriverOsdDtlDetailsActivity.class);
        DriverOsdDtlDetailsActivity again = build(DriverOsdDtlDetailsActivity.class, request);
        shadowOf(again).clickMenuItem(R.id.menu_delete);
        confirm("Delete current OSD Detail record?");
        shadowOf(header).receiveResult(request, shadowOf(finished(again)).getResultCode(), null);
        waitFor(() -> rows(header) == 1);
    }

    @Test
    public void shownDetailOffersTheReasonPickerOnlyInEdit() {
        DriverOsdHdrDetailsActivity header = openFirst(driverList());
        waitFor(() -> rows(header) == 2);
        row(header, 0).performClick();
        DriverOsdDtlDetailsActivity shown = start(DriverOsdDtlDetailsActivity.class);
        View pick = ((ThumbEdit) shown.findViewById(R.id.osdReasonCode)).getEditText().getThumbBox();
        assertEquals("SHORT", ((ThumbEdit) shown.findViewById(R.id.osdReasonCode)).getText());
        // The picker box exists while the detail is only shown but stays disabled; Edit enables it
        // and keeps it visible.
        assertFalse(pick.isEnabled());
        shadowOf(shown).clickMenuItem(R.id.menu_edit);
        assertTrue(pick.isEnabled());
        assertEquals(View.VISIBLE, pick.getVisibility());
    }

    @Test
    public void commentsTabShowsThumbnailAndAddsAComment() {
        DriverOsdHdrDetailsActivity header = openFirst(driverList());
        ((ViewPager) header.findViewById(R.id.view_pager)).setCurrentItem(2);
        waitFor(() -> header.findViewById(R.id.listView) != null);
        ListView lv = header.findViewById(R.id.listView);
        // The three children are the add-comment row at 0 and the two comments.
        waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == 3);
        assertEquals("OSD: OS&D", ((TextView) lv.getChildAt(1).findViewById(R.id.commentType)).getText().toString());
        assertNull(((ImageView) lv.getChildAt(1).findViewById(R.id.imageView)).getDrawable());
        waitFor(() -> ((ImageView) lv.getChildAt(2).findViewById(R.id.imageView)).getDrawable() != null);
        // the row with the thumbnail, reused for the comment without one, drops it
        assertNull(((ImageView) lv.getAdapter().getView(1, lv.getChildAt(2), lv).findViewById(R.id.imageView)).getDrawable());

        shadowOf(lv).performItemClick(0);
        Intent request = next(CommentListFragment.NewCommentActivity.class);
        // The comment screen is started for a result, with request code 2.
        assertEquals(2, shadowOf(header).getNextStartedActivityForResult().requestCode);
        CommentListFragment.NewCommentActivity add = build(CommentListFragment.NewCommentActivity.class, request);
        ((EditText) add.findViewById(R.id.comment)).setText("Receiver refused 2 cases.");
        add.findViewById(R.id.btnSave).performClick();
        shadowOf(header).receiveResult(request, shadowOf(finished(add)).getResultCode(), null);
        // After the result the comments reload to four items, with the new comment last at index
        // 3.
        waitFor(() -> lv.getAdapter().getCount() == 4);
        assertEquals("Receiver refused 2 cases.", ((TableRow) lv.getAdapter().getItem(3)).getString("comments"));
    }

    @Test
    public void userWithoutDriverCodeOrDeleteRightsSeesNoRecordsNoOrderAndFewerActions() {
        signIn("ooffice", "office1");
        DriverOsdHdrListActivity list = list();
        // This user gets no headers, and the list says so with a toast.
        waitFor(() -> ShadowToast.showedToast("No records found."));
        assertEquals(0, rows(list));

        shadowOf(list).clickMenuItem(R.id.menu_add);
        DriverOsdHdrDetailsActivity add = start(DriverOsdHdrDetailsActivity.class);
        // With no current move the order id stays empty with the hint Required, and Send refuses
        // to finish the screen.
        waitFor(() -> ShadowToast.showedToast("Could not get current movement details."));
        assertEquals("Required", ((EditText) add.findViewById(R.id.orderId)).getHint().toString());
        assertEquals("Send Cancel", menu(add));
        shadowOf(add).clickMenuItem(R.id.menu_send);
        assertTrue(ShadowToast.showedToast("You must specify an order ID to save a new OS&D header record."));
        assertFalse(add.isFinishing());
        shadowOf(add).clickMenuItem(R.id.menu_cancel);
        assertTrue(add.isFinishing());

        RowOsdHdr row = new RowOsdHdr();
        row.put("id", "301");
        // The header is opened directly by id in mode 2, since the list has no row to tap.
        Intent open = new Intent(list, DriverOsdHdrDetailsActivity.class).putExtra("osdHdr", row).putExtra("mode", 2);
        DriverOsdHdrDetailsActivity header = build(DriverOsdHdrDetailsActivity.class, open);
        // Without delete rights, only Edit is offered.
        assertEquals("Edit", menu(header));
        waitFor(() -> rows(header) == 2);
        Dialog before = ShadowDialog.getLatestDialog();
        row(header, 0).performLongClick();
        // The long press opens no dialog: the latest dialog is still the one from before.
        assertEquals(before, ShadowDialog.getLatestDialog());

        row(header, 0).performClick();
        DriverOsdDtlDetailsActivity detail = start(DriverOsdDtlDetailsActivity.class);
        // The detail offers no actions at all for this user.
        assertEquals("", menu(detail));
    }

    @Test
    public void deniedAddsHideTheListsAddAndTheDetailAndCommentAddRows() {
        signIn("tdriver", "driver2");
        DriverOsdHdrListActivity list = list();
        waitFor(() -> rows(list) == 2);
        // This user's add rights are denied: the list menu is empty and the add rows are hidden.
        assertEquals("", menu(list));
        DriverOsdHdrDetailsActivity header = openFirst(list);
        waitFor(() -> rows(header) == 2);
        assertEquals(View.GONE, header.findViewById(R.id.tvAddDetail).getVisibility());

        ((ViewPager) header.findViewById(R.id.view_pager)).setCurrentItem(2);
        waitFor(() -> header.findViewById(R.id.listView) != null);
        ListView lv = header.findViewById(R.id.listView);
        waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == 3);
        assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.tvAddComment).getVisibility());
        shadowOf(lv).performItemClick(0);
        // Tapping the add-comment row starts nothing.
        assertNull(shadowOf(header).getNextStartedActivity());
    }

    @Test
    public void headerOpenedForEditIsFilledAndAnAddRightAloneSendsANewOne() {
        DriverOsdHdrListActivity list = driverList();
        row(list, 0).performClick();
        // The row's intent is reopened with mode 1, so the header opens already editable.
        DriverOsdHdrDetailsActivity edit = build(DriverOsdHdrDetailsActivity.class, next(DriverOsdHdrDetailsActivity.class).putExtra("mode", 1));
        EditText seal = edit.findViewById(R.id.sealNumber);
        assertEquals("S123", seal.getText().toString());
        assertTrue(seal.isEnabled());
        assertEquals("Send Cancel", menu(edit));

        // Replaces the shared meta with one that denies only the toolbar update action on the OS&D
        // entry screen; a new header still offers Send.
        ContextWrapper.setMeta(((List<RowMeta>) new OneRingParser().parseDataSet("<meta __name=\"meta\"><screenDenies"
                + " screen=\"com.tms.client.loadmaster.dsp.EntryOSD\" item=\"toolbar:updateAction\"/></meta>", RowMeta.class)).get(0));
        shadowOf(list).clickMenuItem(R.id.menu_add);
        DriverOsdHdrDetailsActivity add = start(DriverOsdHdrDetailsActivity.class);
        waitFor(() -> ((EditText) add.findViewById(R.id.orderId)).getText().length() > 0);
        assertEquals("Send Cancel", menu(add));
    }

    @Test
    public void withoutTheServerNewDetailsAndDeletesSaySoAndStay() throws Exception {
        DriverOsdHdrListActivity list = driverList();
        DriverOsdHdrDetailsActivity header = openFirst(list);
        waitFor(() -> rows(header) == 2);
        header.findViewById(R.id.tvAddDetail).performClick();
        Intent request = next(DriverOsdDtlDetailsActivity.class);
        // The server is cut off after the detail screen was asked for but before it is built, so
        // fetching its defaults fails.
        cutOff();
        DriverOsdDtlDetailsActivity add = build(DriverOsdDtlDetailsActivity.class, request);
        waitFor(() -> ShadowToast.showedToast("Could not get default OS&D details."));
        ((EditText) add.findViewById(R.id.description)).setText("Soup 6ct");
        shadowOf(add).clickMenuItem(R.id.menu_send);
        waitFor(() -> ShadowToast.showedToast("Could not create OS&D detail."));
        // A failed create keeps the screen open with its input.
        assertFalse(add.isFinishing());

        row(list, 1).performLongClick();
        confirm("Delete OSD 302?");
        // A failed header delete is reported with a toast.
        waitFor(() -> ShadowToast.showedToast("Could not remove OSD header: []."));
    }
}
