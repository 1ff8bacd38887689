/*
 * Robolectric shadow that replaces android.util.Xml.parse with a JDK SAX parse. It builds a fresh
 * namespace-aware parser on each call, attaches the caller's handler and feeds it the whole
 * string. Every SAX event goes straight to that handler, and any parse or configuration error
 * passes up to the caller.
 */
package com.tms.android;

import android.util.Xml;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Robolectric (the app's host in tests) has no native Expat behind android.util.Xml.parse; this
 * shadow parses with the JDK's namespace-aware SAX parser, as Expat does on a device.
 */
@Implements(Xml.class)
public class ShadowXml {

    @Implementation
    public static void parse(String xml, ContentHandler contentHandler) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Without namespace awareness a SAX parser may leave localName empty, and handlers that
        // match on localName would then find no elements.
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(contentHandler);
        // Reading characters from a StringReader means any encoding in the XML prolog does not
        // change how the text is decoded.
        reader.parse(new InputSource(new StringReader(xml)));
    }
}
