/*
 * Turns an XML string whose root is "list" into a list of Image objects, one per "image" child,
 * each holding its nested "index" children. Listeners on the Android SAX elements copy attributes
 * into one reused Image and Index, and the end listeners append clones, so all listeners are set
 * before Xml.parse runs. Any parse exception is printed, and the images collected up to that point
 * are returned.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.Image;
import com.tms.android.lib.models.Index;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * The purpose of this class is to parse an XML data set into Image object.
 *
 */
public class ImageParser {
	RootElement root = new RootElement("list");
	Element imageNode = root.getChild("image");
		
	public List<Image> parseDataSet(String dataSet){		
		final List<Image> images = new ArrayList<Image>();
		
		final Image image = new Image();
		final Index index = new Index();
		
		Element indexNode = imageNode.getChild("index");
		imageNode.setStartElementListener(new StartElementListener(){
			public void start(Attributes at){
				// The same Image is reused for every image element, so its index list is emptied
				// here; attributes below that are absent keep the value left by the previous
				// image.
				image.getIndexes().clear();
				if(at.getValue("appId") != null){
					image.setAppId(at.getValue("appId"));
				}
				
				if(at.getValue("imageCount") != null){
					image.setImageCount(Integer.parseInt(at.getValue("imageCount")));
				}
				
				if(at.getValue("descr") != null){
					image.setDescription(at.getValue("descr"));
				}
				
				if(at.getValue("scanDate") != null){
					image.setScanDate(at.getValue("scanDate"));
				}
				
				if(at.getValue("documentTypeId") != null){
					image.setDocumentTypeID(at.getValue("documentTypeId"));
				}
				
				if(at.getValue("id") != null){
					image.setId(at.getValue("id"));
				}
			}
		});
		
		imageNode.setEndElementListener(new EndElementListener(){
			@SuppressWarnings("unchecked")
			public void end(){
				images.add((Image) image.clone());
			}
		});
		
		indexNode.setStartElementListener(new StartElementListener(){
			public void start(Attributes at){
				// A missing or non-numeric type makes parseInt throw, which ends the whole parse;
				// images already added are still returned.
				index.setType(Integer.parseInt(at.getValue("type")));
				index.setValue(at.getValue("value"));
			}
		});
		
		indexNode.setEndElementListener(new EndElementListener(){
			@SuppressWarnings("unchecked")
			public void end(){
				image.getIndexes().add((Index) index.clone());
			}
		});
		
		//Now that the tags and actions have been set, send the XML to the XML parser in order for it to be parsed
		try {
			Xml.parse(dataSet, root.getContentHandler());
		} catch(Exception ex){
			ex.printStackTrace();
		}
		
		return images;
	}
}
