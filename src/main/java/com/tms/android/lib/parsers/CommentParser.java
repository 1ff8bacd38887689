/*
 * Collects the comments elements of an XML string into RowComment rows, each holding that
 * element's attributes. The constructors fix where those elements sit: directly under the root, or
 * under a named child of the root, optionally filtered by a parent row id. parseDataSet attaches
 * listeners to that element and runs one SAX pass. The pass fills a single reused row and stores a
 * clone of it each time an element ends.
 */
package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.RowComment;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class CommentParser {

	private RootElement mRootElement;
	private Element mSubElement;
	private Element mElement;
	private String mID = null;
	
	public CommentParser() {
		mRootElement = new RootElement("list");
		mElement = mRootElement.getChild("comments");
	}
	
	public CommentParser(String rootName) {
		mRootElement = new RootElement(rootName);
		mElement = mRootElement.getChild("comments");
	}
	
	public CommentParser(String rootName, String elm, String ID){
		mRootElement = new RootElement(rootName);
		mSubElement = mRootElement.getChild(elm);
		mElement = mSubElement.getChild("comments");
		mID = ID;
	}
	
	public List<RowComment> parseDataSet(String xml){
		final List<RowComment> comments = new ArrayList<RowComment>();
		final RowComment c = new RowComment();
		
		mElement.setStartElementListener(new StartElementListener() {			
			@Override
			public void start(Attributes at) {
				c.clear();
				for(int i=0; i<at.getLength(); i++){
					c.put(at.getQName(i), at.getValue(i));
				}				
			}			
		});
			
		mElement.setEndElementListener(new EndElementListener() {@Override
		public void end() {
				if(mID != null) {
					// getString gives an empty string for a missing attribute, so a comment
					// without parent_row_id is skipped instead of failing on equals.
					if(c.getString("parent_row_id").equals(mID)) comments.add((RowComment)c.clone());
				} else {					
					comments.add((RowComment)c.clone());
				}
			}
		});
		
		try {
			Xml.parse(xml,mRootElement.getContentHandler());
		} catch (Exception ex){
			// A parse error is only printed, and the comments gathered before it are still
			// returned.
			ex.printStackTrace();
		}
		
		return comments;
		
	}
	
}
