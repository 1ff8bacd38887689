/*
 * Reads forms as generic rows through RowClassParser with no movement tag, then sets "descr" as
 * each row's description field.
 */
package com.tms.android.lib.parsers;

import com.tms.android.lib.models.TableRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the mobile communication forms of GET /mcmessages/forms: id, descr, form_definition and
 * __fieldData (the form's initial field data). Each form shows as "id : descr".
 */
public class McFormParser extends RowClassParser<TableRow> {

	public McFormParser() {
		super(TableRow.class, null);
	}

	/**
	 * The list can be added to.
	 */
	@Override
	public List<TableRow> parseDataSet(String xml) {
		// Copied into a new ArrayList so the list returned is separate from the base parser's
		// result; the rows in it are the same objects.
		List<TableRow> forms = new ArrayList<TableRow>(super.parseDataSet(xml));
		for (TableRow form : forms) {
			form.setDescriptionField("descr");
		}
		return forms;
	}
}
