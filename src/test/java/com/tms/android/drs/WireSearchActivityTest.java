/*
 * Drives the wire search screen and the wire editor with server data, signing in as users with and
 * without the add permission. The search helper starts the search screen, and the wire helper
 * opens the editor from the intent the previous screen produced, so each test follows the path a
 * user would take from list to editor and back. Menus are built by calling onCreateOptionsMenu on
 * a RoboMenu, so item visibility can be checked without an action bar. The tests cover a typed
 * search, the list and total for one movement and adding a wire to it, and the advanced search
 * form that sends only the fields that were filled.
 */
package com.tms.android.drs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.ServerTestCase;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.parsers.MovementParser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WireSearchActivityTest extends ServerTestCase {

    /**
     * Only an intent with a "move" or "params" extra loads at creation, so only then does it wait
     * for the progress bar to reach GONE; with a plain intent the caller waits for the adapter
     * after it types a search.
     */
    private static WireSearchActivity search(Intent intent) {
        WireSearchActivity screen = Robolectric.buildActivity(WireSearchActivity.class, intent).setup().get();
        if (intent.hasExtra("move") || intent.hasExtra("params")) {
            waitFor(() -> screen.pb.getVisibility() == View.GONE);
        }
        return screen;
    }

    private static WireActivity wire(Intent intent) {
        return Robolectric.buildActivity(WireActivity.class, intent).setup().get();
    }

    /**
     * Builds the row view fresh from the adapter instead of reading a laid-out child, so a row can
     * be read before the list is measured; an id that is not a TextView in that row throws.
     */
    private static String cell(WireSearchActivity screen, int row, int id) {
        ListView list = screen.listViewWires;
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static String total(WireSearchActivity screen) {
        return ((TextView) screen.findViewById(R.id.txtTotalWires)).getText().toString();
    }

    /**
     * Lets a test assert visibility decided at menu creation, such as menu_add being hidden for a
     * user who may not add wires.
     */
    private static RoboMenu menu(Activity screen) {
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void typedSearchListsWiresAndATapShowsOne() {
        signIn("ooffice", "office1");
        WireSearchActivity screen = search(new Intent());
        assertTrue(menu(screen).findItem(R.id.menu_add).isVisible());
        screen.txtSearch.setText("lumper");
        // Fires the keyboard's search action; the adapter is set only once results arrive, hence
        // the wait that follows.
        screen.txtSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> screen.listViewWires.getAdapter() != null);

        assertEquals(1, screen.listViewWires.getCount());
        assertEquals("1001", cell(screen, 0, R.id.moveId));
        assertEquals("$150.00", cell(screen, 0, R.id.amount));
        shadowOf(screen.listViewWires).performItemClick(0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WireActivity.class.getName(), next.getComponent().getClassName());
        // A tap on a row opens the editor in mode 2; adding uses 0 and the advanced search form
        // uses 3.
        assertEquals(2, next.getIntExtra("mode", -1));

        WireActivity shown = wire(next);
        // The title carries the wire's own id, 801, while the list row showed its movement, 1001.
        assertEquals("Wire 801", shown.getTitle().toString());
        assertEquals("DRV01", shown.editDriverId.getText().toString());
        assertEquals("$150.00", shown.editAmount.getText().toString());
    }

    @Test
    public void aMovementsWiresAreTotalledAndAWireIsAddedToIt() {
        signIn("ooffice", "office1");
        // Fetches movement 1001 and parses it as the app does, so the extra is a real RowMovement
        // and not one built by hand.
        RowMovement move = new MovementParser(1).parseDataSet(
                TmsHttpRequest.get(ContextWrapper.CONTEXT, "/movements/1001", null).body()).get(0);
        WireSearchActivity screen = search(new Intent().putExtra("move", move));
        // a USD and a EUR wire: amounts in their own currency, summed under the first row's
        assertEquals("€100.00", cell(screen, 1, R.id.amount));
        // The total adds the raw amounts, 150 + 100 = 250, and shows them in the first row's
        // dollars, so the euro amount is not converted.
        assertEquals("Previous wires: 2    Total: $250.00", total(screen));

        // With a movement extra, add opens the editor in mode 0, prefilled with movement 1001 and
        // its order 2001.
        shadowOf(screen).clickMenuItem(R.id.menu_add);
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(0, add.getIntExtra("mode", -1));
        WireActivity editor = wire(add);
        assertEquals("1001", editor.editMoveId.getText().toString());
        assertEquals("2001", editor.editOrderId.getText().toString());
        // Sending with no amount is refused with a toast, and the editor stays open.
        shadowOf(editor).clickMenuItem(R.id.menu_send);
        assertEquals("You must enter an amount.", ShadowToast.getTextOfLatestToast());
        editor.editAmount.setText("45.50");
        shadowOf(editor).clickMenuItem(R.id.menu_send);
        // The send is asynchronous, so the test waits for the editor to finish before it reads
        // RESULT_OK.
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // A fresh search reloads from the server and includes the new wire: 250.00 + 45.50 =
        // 295.50 over three wires.
        assertEquals("Previous wires: 3    Total: $295.50", total(search(new Intent().putExtra("move", move))));
        // A movement with only an id and no wires still gets a total line, with a count of 0 and
        // $0.00.
        RowMovement none = new RowMovement();
        none.setString("id", "1002");
        assertEquals("Previous wires: 0    Total: $0.00", total(search(new Intent().putExtra("move", none))));
    }

    @Test
    public void advancedSearchSendsTheFilledFieldsAndAddNeedsPermission() {
        signIn("jdriver", "driver1");
        assertFalse(menu(search(new Intent())).findItem(R.id.menu_add).isVisible());

        // Mode 3 turns the editor into a search form, which hides the transaction date and time
        // row.
        WireActivity form = wire(new Intent().putExtra("mode", 3));
        assertEquals(View.GONE, form.findViewById(R.id.rowWireTransDateTime).getVisibility());
        form.editMoveId.setText("1003");
        form.editDriverId.setText("DRV01");
        shadowOf(form).clickMenuItem(R.id.menu_search);
        Intent next = shadowOf(form).getNextStartedActivity();
        HashMap<?, ?> params = (HashMap<?, ?>) next.getSerializableExtra("params");
        // Only the two filled fields become parameters, keyed by column name, and empty fields are
        // left out.
        assertEquals(new HashSet<>(Arrays.asList("movement_id", "driver_id")), params.keySet());

        // The params extra makes the search load at creation, which narrows the list to the one
        // wire on movement 1003 for that driver.
        WireSearchActivity found = search(next);
        assertEquals(1, found.listViewWires.getCount());
        assertEquals("2003", cell(found, 0, R.id.orderId));
    }
}
