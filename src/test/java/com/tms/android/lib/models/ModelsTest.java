/*
 * Exercises model rows built on TableRow: typed getters, currency fields, update XML,
 * search-parameter builders that split a city/state/zip string, other-charge rating and order stop
 * checks. Rows are filled with setString, and child rows through addChild or getChildRows, then
 * read back or rendered; no server is involved. The last test changes the shared
 * RowDispatchControl instance and restores it in finally.
 */
package com.tms.android.lib.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tms.android.lib.parsers.AddressStringParser;
import com.tms.android.lib.parsers.AddressStringParser.AddressComponent;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    /**
     * Builds a map from alternating keys and values; an odd count throws, because pairs[i + 1]
     * runs past the end.
     */
    private static HashMap<String, String> map(String... pairs) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Every stop gets state TX, which is why the sequence error message below reads "Houston, TX".
     */
    private static RowStop stop(String id, String arrive, String city) {
        RowStop stop = new RowStop();
        stop.setString("__name", "stops");
        stop.setString("id", id);
        stop.setString("sched_arrive_early", arrive);
        stop.setString("city_name", city);
        stop.setString("state", "TX");
        return stop;
    }

    @Test
    public void tableRowReadsTypedValuesCurrencyAndWritesUpdateXml() {
        TableRow row = new TableRow();
        row.setTableName("stop");
        row.setString("id", "5");
        row.setString("__name", "stops");
        row.setString("__typeDescr", "Pickup");
        row.setString("note", "a<b");
        row.setString("upper", "TRUE");
        row.setString("half", "12.5");
        // "TRUE" reads as true, a missing key returns the given default, and "12.5" is not an
        // integer, so getInt falls back to -1.
        assertTrue(row.getBoolean("upper") && row.getBoolean("missing", true));
        assertEquals(Integer.valueOf(-1), row.getInt("half", -1));

        // The update XML is a self-closing element named by setTableName with escaped attributes;
        // __name is kept but __typeDescr is left out.
        String xml = row.getUpdateXml();
        assertTrue(xml, xml.startsWith("<stop ") && xml.endsWith("/> "));
        assertTrue(xml, xml.contains(" id=\"5\" ") && xml.contains(" __name=\"stops\" ") && xml.contains(" note=\"a&#60;b\" "));
        assertFalse(xml, xml.contains("__typeDescr"));

        row.setString("amt_d", "20231225223000");
        // An amt_d value does not make fee a currency: getCurrency returns null when the field
        // itself is absent.
        assertNull(row.getCurrency("fee"));

        // a new amount without a code is kept in dollars with a rate of one as of now
        row.setCurrency("fee", new BigDecimal("40"), null);
        assertEquals("40 40 USD 1", row.get("fee") + " " + row.get("fee_n") + " " + row.get("fee_c") + " " + row.get("fee_r"));
        assertTrue(row.getDate("fee_d") != null);
        // For an amount that already has an _d date, that date is kept rather than replaced by
        // now.
        row.setCurrency("amt", new BigDecimal("50"), "CAD");
        assertEquals("CAD", row.get("amt_c"));
        assertEquals("20231225223000", row.get("amt_d"));
        // A null amount leaves the stored 50 untouched.
        row.setCurrency("amt", null, "USD");
        assertEquals("50", row.get("amt"));
    }

    @Test
    public void recordSearchParametersSplitCityStateZipUnderEachTablesNames() {
        // The parser takes the city before the comma, uppercases the state and keeps a ZIP+4
        // suffix; the next line shows a spaced postal code found without any comma.
        Map<AddressComponent, String> parts = AddressStringParser.parseAddress("Oklahoma City, ok 73102-1234");
        assertEquals("Oklahoma City", parts.get(AddressComponent.CITY));
        assertEquals("OK", parts.get(AddressComponent.STATE));
        assertEquals("73102-1234", parts.get(AddressComponent.ZIP));
        assertEquals("M5V 3L9", AddressStringParser.parseAddress("Toronto ON M5V 3L9").get(AddressComponent.ZIP));

        // buildSearchParams keeps csz and adds city_name, state_id and zip_code. The name is
        // form-encoded (space as +, & as %26), Active and Denied shrink to their first letter, and
        // id and city_id pass through.
        HashMap<String, String> customer = RowCustomer.buildSearchParams(map("csz", "Dallas, TX 75201",
                "name", "Big & Co", "type_of", "Active", "credit_status", "Denied", "id", "C1", "city_id", "1001"));
        assertEquals(map("csz", "Dallas, TX 75201", "city_name", "Dallas", "state_id", "TX", "zip_code", "75201",
                "name", "Big+%26+Co", "type_of", "A", "credit_status", "D", "id", "C1", "city_id", "1001"), customer);
        // setCSZSearchParams prefixes each key it writes and leaves zip out when the input has
        // none.
        assertEquals(map("p_city", "Memphis", "p_state_id", "TN"),
                RowCustomer.setCSZSearchParams(new HashMap<>(), "p_", "Memphis, TN"));

        // RowLocation uses "state" rather than state_id and drops csz; the fuel price region
        // becomes a number taken from the supplied list, and "Number of stops" becomes S.
        HashMap<String, String> location = RowLocation.buildSearchParams(map("csz", "Memphis, TN 38103",
                "name", "Dock 4", "isShipper", "Yes", "isConsignee", "No", "fuelPriceRegion", "Gulf",
                "loadUnloadParam", "Number of stops", "id", "L1"), Arrays.asList("", "East", "Gulf"));
        assertEquals(map("city_name", "Memphis", "state", "TN", "zip_code", "38103", "name", "Dock+4",
                "isShipper", "Y", "isConsignee", "N", "fuelPriceRegion", "1", "loadUnloadParam", "S", "id", "L1"), location);

        // RowDriver writes city and state from csz and drops csz itself; the explicit zip is kept,
        // and so is the empty id.
        HashMap<String, String> driver = RowDriver.buildSearchXml(map("csz", "Atlanta, GA", "first_name", "Jo Ann",
                "is_active", "Yes", "hazmat_date", "No", "sex", "Female", "type_of", "Owner", "id", "", "zip", "30303"));
        assertEquals(map("city", "Atlanta", "state", "GA", "zip", "30303", "first_name", "Jo+Ann",
                "is_active", "Y", "hazmat_date", "N", "sex", "F", "type_of", "O", "id", ""), driver);
    }

    @Test
    public void orderSearchMapsStopAndCustomerFieldsAndCodes() {
        // Prefixed inputs map to dotted keys: shipperName to shipper.location_name, consigneeId to
        // consignee.location_id, and a customer csz holding only a ZIP fills only
        // customer.zip_code. "Cash On Delivery" becomes D.
        HashMap<String, String> order = RowOrders.buildSearchXml(map("shipperName", "Acme", "shipperCsz", "Dallas, TX 75201",
                "consigneeId", "L2", "consigneeCsz", "Chicago, IL", "scheduledDelEarly", "20231225", "customerCsz", "60601",
                "customerName", "Big Co", "status", "Available", "collection_method", "Cash On Delivery", "rate_type", "Flat",
                "hazmat", "Yes", "bol_received", "No", "id", "O 1"));
        assertEquals(map("shipper.location_name", "Acme", "shipper.city_name", "Dallas", "shipper.state", "TX",
                "shipper.zip_code", "75201", "consignee.location_id", "L2", "consignee.city_name", "Chicago",
                "consignee.state", "IL", "consignee.sched_arrive_early", "20231225", "customer.zip_code", "60601",
                "customer.name", "Big Co", "status", "A", "collection_method", "D", "rate_type", "F", "hazmat", "Y",
                "bol_received", "N", "id", "O+1"), order);
    }

    @Test
    public void otherChargesAreRatedFromTheOrder() {
        RowOrders order = new RowOrders();
        order.setString("weight", "800");
        order.setString("rate_min_weight", "1000");
        order.setString("bill_distance", "250");
        order.setString("freight_charge", "800");
        RowOtherCharge charge = new RowOtherCharge();
        charge.setString("rate", "5");
        // Inputs are weight 800, minimum 1000, distance 250 and freight 800. C gives the larger
        // weight in hundreds (1000/100 = 10.00), T gives 0.50, D the distance, F a flat 1, P the
        // freight over 100 (8), and an unknown code 0.
        String[][] cases = {{"C", "10.00"}, {"T", "0.50"}, {"D", "250"}, {"F", "1"}, {"P", "8"}, {"X", "0"}};
        for (String[] c : cases) {
            charge.setString("calc_method", c[0]);
            assertEquals(c[0], new BigDecimal(c[1]), charge.getRatingUnits(order));
        }
        // The weight now exceeds the minimum, so C uses it: 1200/100 = 12.00.
        order.setString("weight", "1200");
        charge.setString("calc_method", "C");
        assertEquals(new BigDecimal("12.00"), charge.getRatingUnits(order));
        // An empty weight gives zero units, even though the minimum is still set.
        order.setString("weight", "");
        assertEquals(BigDecimal.ZERO, charge.getRatingUnits(order));

        order.setString("weight", "800");
        charge.setString("calc_method", "C");
        charge.setString("rate", "2.5");
        charge.setString("charge_id", "FSC");
        charge.setString("descr", "Fuel");
        // updateRate stores the units and sets amount to units times rate (10 × 2.5 = 25) in USD;
        // toString shows charge_id, descr and the amount in dollars.
        charge.updateRate(order);
        assertEquals("10.00", charge.get("units"));
        assertEquals(new BigDecimal("25"), charge.getDecimal("amount").stripTrailingZeros());
        assertEquals("USD", charge.get("amount_c"));
        assertEquals("FSC Fuel $25.00", charge.toString());
        // a percent charge: 5% of the 800 freight
        charge.setString("calc_method", "P");
        charge.setString("rate", "5");
        charge.updateRate(order);
        // Percent: 8 units × rate 5 = 40.
        assertEquals("40", charge.getDecimal("amount").stripTrailingZeros().toPlainString());
    }

    @Test
    public void orderStopsMustBeInArrivalOrderAndGoOutWithItsCharges() {
        RowOrders order = new RowOrders();
        // A new order has an empty stop list, not null.
        assertTrue(order.getStops().isEmpty());
        order.setString("id", "O1");
        order.setString("__customerName", "Big Co");
        order.addChild("stops", stop("1", "20231225080000", "Dallas"));
        order.addChild("stops", stop("2", "20231225080000", "Houston"));
        RowStop note = new RowStop();
        note.setString("__name", "stopNotes");
        order.addChild("stops", note);
        // Equal arrival times pass, and the stopNotes row takes no part in the check; getConsignee
        // returns stop 2, the last real stop.
        assertTrue(order.verifyStopSequence().isEmpty());
        assertEquals("2", order.getConsignee().get("id"));

        // A stop scheduled earlier than the one before it makes the check fail, and the message
        // names both stops by city and state.
        order.addChild("stops", stop("3", "20231224080000", "Memphis"));
        HashMap<String, Object> result = order.verifyStopSequence();
        assertEquals(true, result.get("hasErrors"));
        assertEquals("Scheduled arrival time at Houston, TX  is later than the scheduled arrival  time at Memphis, TX .",
                result.get("message"));
        // A blank arrival on any stop gives a different message.
        order.getStops().get(0).setString("sched_arrive_early", "");
        assertEquals("You must have a scheduled arrival time for all stops.", order.verifyStopSequence().get("message"));

        RowOtherCharge charge = new RowOtherCharge();
        charge.setString("amount", "25");
        // The same charge listed twice counts twice: 25 + 25 = 50.
        order.getChildRows().put("otherCharges", Arrays.asList(charge, charge));
        assertEquals(new BigDecimal("50"), order.getOtherChargeTotal());
        // The order XML wraps nested stop elements in an orders element; __ fields and stopNotes
        // rows are omitted, and both charges appear as other_charge elements.
        String xml = order.getUpdateXml();
        assertTrue(xml, xml.startsWith("<orders ") && xml.endsWith("</orders>"));
        assertTrue(xml, xml.contains("\" > <stop "));
        assertFalse(xml, xml.contains("__customerName") || xml.contains("stopNotes"));
        assertEquals(3, xml.split("<stop ").length - 1);
        assertEquals(2, xml.split("<other_charge __name=\"otherCharges\" amount=\"25\" />").length - 1);
    }

    @Test
    public void driverHoursShowAsHoursAndMinutesUnlessDispatchControlSaysDecimal() {
        RowDispatchControl control = RowDispatchControl.getInstance();
        try {
            // With no format set, or with D, hours stay decimal.
            control.remove("driverhours_format");
            assertEquals("7.5", RowDriver.convertToHours("7.5"));
            control.setString("driverhours_format", "D");
            assertEquals("7.5", RowDriver.convertToHours("7.5"));
            // With H, fractional hours become minutes: 7.5 gives 07:30 and 123.1 gives 123:06.
            // Unparseable text gives 00:00, and empty stays empty.
            control.setString("driverhours_format", "H");
            assertEquals("07:30", RowDriver.convertToHours("7.5"));
            assertEquals("123:06", RowDriver.convertToHours("123.1"));
            assertEquals("00:00", RowDriver.convertToHours("n/a"));
            assertEquals("", RowDriver.convertToHours(""));
        } finally {
            control.remove("driverhours_format");
        }
    }
}
