package com.tms.android.lib.parsers;

import java.util.List;

/**
 * Turns a web-service XML answer into its rows.
 */
public interface XmlParseable {
	List<?> parseDataSet(String xml);
}
