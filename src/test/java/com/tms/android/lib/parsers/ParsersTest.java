/*
 * Checks the XML parsers that turn server answers into row models. Each test feeds a literal XML
 * string to a parser and compares the rows it returns, mostly through ids, which joins each row's
 * id attribute in order. OneRingParser is checked for grouping rows by element name, typing them
 * by a requested row class, and nesting children named by __name. The other tests cover comments
 * attached to OSD headers, the single-element parsers, and MovementParser under each of its four
 * mode constants. No state is shared: every test builds its own parsers.
 */
package com.tms.android.lib.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tms.android.lib.models.Image;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.models.RowComment;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowOsdHdr;
import com.tms.android.lib.models.RowPayee;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.parsers.ImageParser;
import com.tms.android.parsers.OsdDetailParser;
import com.tms.android.parsers.ReferenceNumberParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /**
     * Collapses rows into a comma-joined id string so one assertEquals checks both count and
     * order; an empty list gives "".
     */
    private static String ids(List<? extends TableRow> rows) {
        List<String> ids = new ArrayList<>();
        for (TableRow row : rows) {
            ids.add(row.getString("id"));
        }
        return String.join(",", ids);
    }

    @Test
    public void oneRingParserGroupsRowsAndTypesThemByTheirParent() {
        OneRingParser parser = new OneRingParser();
        // With no row class, the rows come back grouped by element name in first-seen order: both
        // a elements (1, 3) come before b (2), not in document order.
        List<?> rows = parser.parseDataSet("<list><a id='1'/><b id='2'/><a id='3'/></list>");
        assertEquals("1,3,2", ids((List<TableRow>) rows));

        // Asking for RowCity makes the rows that type, and its toString joins name and state_id,
        // giving "Dallas, TX".
        List<?> cities = parser.parseDataSet("<list><city id='1001' name='Dallas' state_id='TX'/></list>", RowCity.class);
        assertEquals("Dallas, TX", cities.get(0).toString());

        // A __name attribute files the element under that child list of its parent, so both stop
        // elements land in getStops as RowStop objects, while the unnamed orders element still
        // feeds getFirstOrderId.
        List<?> detail = parser.parseDataSet("<movement __name='movement' id='M1'><stop __name='stops' id='S1'/>"
                + "<stop __name='stops' id='S2'/><orders id='O1'/></movement>", RowMovement.class);
        RowMovement move = (RowMovement) detail.get(0);
        assertEquals("S1,S2", ids(move.getStops()));
        assertTrue(move.getStops().get(0) instanceof RowStop);
        assertEquals("O1", move.getFirstOrderId());

        // Both an empty list and XML with an unclosed element are expected to yield an empty list
        // rather than an exception.
        assertEquals(0, parser.parseDataSet("<list/>").size());
        assertEquals(0, parser.parseDataSet("<list><a></list>").size());
    }

    @Test
    public void commentsAreReadPerRecordAndOsdHeadersCarryTheirOwn() {
        // A comments element with no comments attribute still becomes a row; get on the absent
        // column returns null (checked below).
        List<RowComment> all = new CommentParser().parseDataSet(
                "<list><comments id='1' comments='late'/><comments id='2'/></list>");
        assertEquals("1,2", ids(all));
        assertNull(all.get(1).get("comments"));

        String osd = "<list><osd_hdr id='7'><comments id='c1' parent_row_id='7'/></osd_hdr>"
                + "<osd_hdr id='8'><comments id='c2' parent_row_id='8'/><comments id='c3' parent_row_id='8'/></osd_hdr>"
                + "<osd_hdr id='9'/></list>";
        // With these three arguments the parser keeps only the comments under the osd_hdr whose id
        // is 8, so c1 and c3's neighbours under other headers are left out.
        assertEquals("c2,c3", ids(new CommentParser("list", "osd_hdr", "8").parseDataSet(osd)));
        // OsdHdrListParser returns every header and hangs each header's own comments on it, so the
        // comments never mix between headers.
        List<RowOsdHdr> headers = new OsdHdrListParser("osd_hdr").parseDataSet(osd);
        assertEquals("7,8,9", ids(headers));
        assertEquals("c1", ids(headers.get(0).getComments()));
        assertEquals("c2,c3", ids(headers.get(1).getComments()));
        // A header with no comments gets null from getComments, not an empty list, so callers must
        // check for null.
        assertNull(headers.get(2).getComments());
    }

    @Test
    public void imagesReferenceNumbersAndOsdDetailsAreReadFromTheirElements() {
        // The second image omits appId, scanDate and documentTypeId; only the attributes it has
        // are asserted for it.
        List<Image> images = new ImageParser().parseDataSet("<list>"
                + "<image id='I1' appId='LM' imageCount='2' descr='BOL' scanDate='20231225' documentTypeId='BOL'>"
                + "<index type='1' value='O1'/><index type='2' value='M1'/></image>"
                + "<image id='I2' imageCount='1' descr='POD'><index type='1' value='O2'/></image></list>");
        Image first = images.get(0);
        // descr is read into getDescription and documentTypeId into getDocumentTypeID; each index
        // child becomes an entry of getIndexes in document order.
        assertEquals("I1 LM 2 BOL 20231225 BOL", first.getId() + " " + first.getAppId() + " " + first.getImageCount() + " "
                + first.getDescription() + " " + first.getScanDate() + " " + first.getDocumentTypeID());
        assertEquals(2, first.getIndexes().size());
        assertEquals("2 M1", first.getIndexes().get(1).getType() + " " + first.getIndexes().get(1).getValue());
        Image second = images.get(1);
        assertEquals("I2 POD", second.getId() + " " + second.getDescription());
        assertEquals(1, second.getIndexes().size());
        assertEquals("O2", second.getIndexes().get(0).getValue());

        List<TableRow> refs = new ReferenceNumberParser().parseDataSet("<list><reference_number reference_qual='BOL' "
                + "reference_number='123'/><reference_number reference_qual='PO' reference_number='9'/></list>");
        // Reference-number rows print as "qualifier : number", for example "BOL : 123".
        assertEquals("BOL : 123", refs.get(0).toString());
        assertEquals("PO : 9", refs.get(1).toString());

        // OsdDetailParser returns a single TableRow rather than a list, and null when no osd_dtl
        // element is present (line below).
        TableRow detail = new OsdDetailParser().parseDataSet("<osd_dtl id='5' osd_id='7' descr='Pallet'/>");
        assertEquals("Pallet", detail.get("descr"));
        assertNull(new OsdDetailParser().parseDataSet("<list/>"));
    }

    @Test
    public void movementParserReadsEachOfItsFourAnswers() {
        // MOVEMENT_DETAIL reads the whole movement: stops with their stop_note children under
        // "stopNotes", orders as RowOrders, one tractor row, all trailers, drivers, users as
        // RowUsers, and the payee under "carrier" as a RowPayee.
        List<RowMovement> detail = new MovementParser(MovementParser.MOVEMENT_DETAIL).parseDataSet(
                "<movement id='M1' status='P'><stop __name='stops' id='S1' status='D'>"
                + "<stop_note stop_id='S1' id='N1' comments='gate 4'/><stop_note stop_id='S1' id='N2'/></stop>"
                + "<stop __name='stops' id='S2'/><orders id='O1' status='P'/><tractor id='T1'/>"
                + "<trailer id='TR1'/><trailer id='TR2'/><driver id='D1'/><users id='U1'/><payee id='P1'/></movement>");
        RowMovement move = detail.get(0);
        assertEquals("S1,S2", ids(move.getStops()));
        assertEquals("N1,N2", ids((List<TableRow>) move.getStops().get(0).getChildRows().get("stopNotes")));
        // A stop without notes has no "stopNotes" entry at all, so the lookup returns null.
        assertNull(move.getStops().get(1).getChildRows().get("stopNotes"));
        assertEquals("O1", ids(move.getOrders()));
        assertTrue(move.getOrders().get(0) instanceof RowOrders);
        assertEquals("T1", move.getTractor().get("id"));
        // Trailer ids are joined with ", ", giving "TR1, TR2" for two trailer elements.
        assertEquals("TR1, TR2", move.getTrailerIds());
        assertEquals("D1", ids((List<TableRow>) move.getChildRows().get("drivers")));
        assertTrue(((List<?>) move.getChildRows().get("users")).get(0) instanceof RowUsers);
        assertEquals("P1", ((RowPayee) move.getChildRows().get("carrier")).get("id"));

        String list = "<list><movement id='M1'><stop id='S1'/><tractor id='T1'/><orders id='O1'/></movement>"
                + "<movement id='M2'><stop id='S2'/><stop id='S3'/><trailer id='TR9'/></movement></list>";
        // MOVEMENT_LIST puts stops without a __name attribute into getStops as well, but does not
        // read the tractor (checked below).
        List<RowMovement> moves = new MovementParser(MovementParser.MOVEMENT_LIST).parseDataSet(list);
        assertEquals("M1,M2", ids(moves));
        assertEquals("S1", ids(moves.get(0).getStops()));
        assertEquals("S2,S3", ids(moves.get(1).getStops()));
        assertNull(moves.get(0).getTractor());
        // each movement's stops get their own notes
        moves = new MovementParser(MovementParser.MOVEMENT_LIST).parseDataSet("<list><movement id='M1'><stop id='S1'>"
                + "<stop_note stop_id='S1' id='N1'/></stop></movement><movement id='M2'><stop id='S2'>"
                + "<stop_note stop_id='S2' id='N2'/></stop></movement></list>");
        assertEquals("N1", ids((List<TableRow>) moves.get(0).getStops().get(0).getChildRows().get("stopNotes")));
        assertEquals("N2", ids((List<TableRow>) moves.get(1).getStops().get(0).getChildRows().get("stopNotes")));

        // LOAD_LIST on the same XML does read the tractor and first order; a movement with no
        // orders gives "" from getFirstOrderId, not null.
        List<RowMovement> loads = new MovementParser(MovementParser.LOAD_LIST).parseDataSet(list);
        assertEquals("T1", loads.get(0).getTractor().get("id"));
        assertEquals("O1", loads.get(0).getFirstOrderId());
        assertNull(loads.get(1).getTractor());
        assertEquals("", loads.get(1).getFirstOrderId());
        assertEquals("TR9", loads.get(1).getTrailerIds());

        // ORDER_DETAIL finds the movements nested inside an orders root element.
        List<RowMovement> ofOrder = new MovementParser(MovementParser.ORDER_DETAIL).parseDataSet(
                "<orders id='O1'><movement id='M7'><stop id='S7'/></movement></orders>");
        assertEquals("M7", ids(ofOrder));
        assertEquals("S7", ids(ofOrder.get(0).getStops()));
    }
}
