/*
 * Parses an XML string whose root is "list" into one TableRow per "reference_number" child,
 * holding every attribute under its qualified name. A single shared row is refilled at each start
 * tag and cloned into the result list at each end tag; parse errors are printed, and the rows
 * gathered so far are returned.
 */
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

public class ReferenceNumberParser {
	RootElement root = new RootElement("list");
	Element refNode = root.getChild("reference_number");
		
	public List<TableRow> parseDataSet(String dataSet){		
		final TableRow refno = new TableRow();
		final List<TableRow> refnos = new ArrayList<TableRow>();

		refNode.setStartElementListener(new StartElementListener(){
			public void start(Attributes attributes){
				// Clearing first stops attributes of the previous element from carrying over into
				// this row.
				refno.clear();
				refno.setTableName("reference_number");
				refno.setPrimaryKeyField("reference_qual");
				refno.setDescriptionField("reference_number");
				for(int x = 0; x < attributes.getLength(); x++){
					refno.put(attributes.getQName(x),attributes.getValue(x));
				}
			}
		});
		
		refNode.setEndElementListener(new EndElementListener(){
			@SuppressWarnings("unchecked")
			public void end(){
				refnos.add((TableRow) refno.clone());
			}
		});
		
		//Now that the tags and actions have been set, send the XML to the XML parser in order for it to be parsed
		try {
			Xml.parse(dataSet, root.getContentHandler());
		} catch(Exception ex){
			ex.printStackTrace();
		}
		
		return refnos;
	}
}
