package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * The purpose of this class is to parse an XML OSD detail data set into a TableRow object.
 *
 */
public class OsdDetailParser {
	private RootElement mRootElement = new RootElement("osd_dtl");
	private Element mElement = mRootElement;
	private TableRow mTableRow;
		
	/**
	 * Every attribute of the root osd_dtl element becomes a column of the returned row, keyed by
	 * its qualified name.
	 */
	public TableRow parseDataSet(String dataSet) {		
		final List<TableRow> osdDetailList = new ArrayList<TableRow>();
		
		mElement.setStartElementListener(new StartElementListener(){
			public void start(Attributes at) {
				mTableRow = new TableRow();
				for (int i = 0; i < at.getLength(); i++) {
					mTableRow.put(at.getQName(i), at.getValue(i));
				}
			}
		});
		
		mElement.setEndElementListener(new EndElementListener(){
			public void end(){
				osdDetailList.add(mTableRow);
			}
		});
		
		//Now that the tags and actions have been set, send the XML to the XML parser in order for it to be parsed
		try {
			Xml.parse(dataSet, mRootElement.getContentHandler());
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		// If parsing failed before the end tag, the list is empty and the row is null.
		return osdDetailList.isEmpty() ? null : osdDetailList.get(0);
	}
}
