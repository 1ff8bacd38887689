/*
 * Gives contact screens a record's contact row type, its id and its contact rows.
 */
package com.tms.android.lib.models;

import java.util.List;

/**
 * A record that carries contacts, kept as its "contacts" child rows.
 */
public interface Contactable {
	String getContactRowType();
	String getId();
	List<TableRow> getContacts();
}
