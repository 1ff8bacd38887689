/*
 * Parses an XML document whose root is "list" into RowOsdHdr rows, one for each child element
 * named by the constructor's tag. The SAX listeners share the row being built in a field. A
 * header's start creates that row from its attributes, and the end of a nested comments element
 * attaches comments to it. The header's end then appends the row to the list.
 */
package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.tms.android.lib.models.RowOsdHdr;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class OsdHdrListParser {
	private RootElement mRootElement = new RootElement("list");
	private Element mElement = null;
	/**
	 * Row under construction; every listener reads or replaces it between a header's start and
	 * end.
	 */
	private RowOsdHdr mOsdHdrRow=null;

	public OsdHdrListParser(String hdrTag) {
		mElement = mRootElement.getChild(hdrTag);
	}

	public List<RowOsdHdr> parseDataSet(final String xml){

		//data list
		final List<RowOsdHdr> rows = new ArrayList<>();

		//Create a child for the comments string
		Element commentNode=mElement.getChild("comments");
		
		Log.d(null,xml);

		// Listen for the start of a header row tag
		mElement.setStartElementListener(new StartElementListener(){
			public void start(Attributes attributes) {
				mOsdHdrRow = new RowOsdHdr();
				for(int i=0; i<attributes.getLength(); i++){
					mOsdHdrRow.put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});

		// Listen for the end of a header row tag
		mElement.setEndElementListener(new EndElementListener(){
			public void end() {
				rows.add(mOsdHdrRow);
			}
		});

		commentNode.setEndElementListener(new EndElementListener(){
			public void end(){
				// A nested comments element closes before its header does, so mOsdHdrRow is still
				// the row it belongs to.
				CommentParser comParser = new CommentParser("list","osd_hdr",mOsdHdrRow.getId());		
				mOsdHdrRow.setComments(comParser.parseDataSet(xml));
				
			}
		});

		try {
			// Parse failures are only printed, so callers get the rows added before the error,
			// possibly none.
			Xml.parse(xml,mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rows;
	}

}
