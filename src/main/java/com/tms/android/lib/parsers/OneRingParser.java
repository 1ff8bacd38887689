package com.tms.android.lib.parsers;

import android.util.Log;

import com.tms.android.lib.Util;
import com.tms.android.lib.models.TableRow;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Generic XML parsing class for covering any XML except intricate stuff like Movement.
 */
public class OneRingParser implements XmlParseable
{

	/**
	 * Errors are logged and turned into an empty list. A document with no root element still
	 * yields null.
	 */
	@Override
	public List<?> parseDataSet(String xml)
	{
		// just use some default class, what do we care
		List<TableRow> rows;
		try
		{
			rows = readList(xml);
		}
		catch (Exception e)
		{
			Log.e(Util.getTag(), "Unable to parse XML.", e);
			rows = new ArrayList<TableRow>();
		}

		return rows;
	}

	public List<?> parseDataSet(String xml, Class<? extends TableRow> rootClass)
	{
		List<TableRow> rows;

		try
		{
			rows = readList(xml, rootClass);
		}
		catch (Exception e)
		{
			Log.e(Util.getTag(), "Unable to parse XML.", e);
			rows = new ArrayList<TableRow>();
		}

		return rows;
	}

	/**
	 * Read a string of XML and return its root node.
	 * 
	 * @param xml
	 *            What we want parsed.
	 * @param rootClass Name of the class that will act as the root node.
	 * @return root of the parsed XML.
	 * @throws Exception
	 */
	public TableRow read(String xml, final Class<? extends TableRow> rootClass) throws Exception
	{
		if (xml == null)
		{
			throw new IllegalArgumentException("XML string cannot be null.");
		}

		if (rootClass == null)
		{
			throw new IllegalArgumentException("Root class cannot be null.");
		}

		final Stack<TableRow> stack = new Stack<TableRow>();
		// The sentinel at the bottom of the stack keeps only the last child added. It hands
		// rootClass to the top-level element.
		stack.push(new TableRow()
		{
			private static final long serialVersionUID = 1L;
			TableRow row;

			public void addChild(String className, TableRow childRow)
			{
				row = childRow;
			}

			public TableRow getChild(String className, int dummyindex)
			{
				return row;
			}

			public Class getChildClass(String className)
			{
				return rootClass;
			}
		});

		// create the parser
		SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
		// create the handler
		DefaultHandler handler = new DefaultHandler()
		{
			@Override
			public InputSource resolveEntity(String publicId, String systemId)
			{
				// never load external entities
				return new InputSource(new StringReader(""));
			}

			/**
			 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String,
			 *      org.xml.sax.Attributes)
			 */
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws
					SAXException
			{
				// something is on the stack already, figure out if it has info for this child
				TableRow peekRow = stack.peek();
				// The parent decides the class of each new element. A plain TableRow answers
				// TableRow.class, while a ListRow answers its stored class.
				Class rowClass = peekRow.getChildClass(qName);
				TableRow row;
				// are we dealing with an actual list?
				if ("list".equals(qName))
				{
					// A <list> becomes a ListRow whose children get the class its parent chose.
					// This is how rootClass reaches the list items.
					row = new ListRow();
					((ListRow) row).childClass = rowClass;
				}
				else
				{
					try
					{
						// Row classes need a public no-argument constructor.
						row = (TableRow) rowClass.newInstance();
					}
					catch (Exception e)
					{
						// price to pay for lack of exception in anon inner class
						throw new SAXException("Unable to instantiate row having name " + qName + " with class " +
								rowClass + ".", e);
					}
				}
				row.setTableName(qName);

				for (int i = 0; i < attributes.getLength(); i++)
				{
					// The qualified name: without namespace processing the local name is empty.
					row.put(attributes.getQName(i), attributes.getValue(i));
				}
				// look for name to override qName for child mapping
				String name = row.getString("__name");
				// A "__name" attribute overrides the tag name as the grouping key under the
				// parent.
				if (name == null || name.isEmpty())
				{
					name = qName;
				}
				TableRow parent = stack.peek();
				// The child is attached before its own children are parsed, so the stack order
				// must match the nesting.
				parent.addChild(name, row);

				// now push that row on the stack
				stack.push(row);
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException
			{
				// we only push child elements on the stack, so pop them off when we get to the end of them
				stack.pop();
			}
		};
		parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);

		// return the root of the root row (the fake TableRow class at the bottom of the stack).
		return stack.pop().getChild("doesn't matter", 0);
	}

	/**
	 * Assuming the incoming XML represents a list, return that list.
	 * 
	 * @param xml
	 *            What we want parsed.
	 * @return list of TableRow objects contained in the parsed XML.
	 * @throws Exception
	 */
	private List<TableRow> readList(String xml) throws Exception
	{
		if (xml == null)
		{
			throw new IllegalArgumentException("XML cannot be null.");
		}

		return readList(xml, TableRow.class);
	}

	/**
	 * Read string of XML using the root class given and parse the results for a list of children.
	 * 
	 * @param xml
	 *            What we want parsed.
	 * @param rootClass
	 *            Class of the root node.
	 * @return list of TableRow objects of the children.
	 * @throws Exception
	 */
	private List<TableRow> readList(String xml, Class<? extends TableRow> rootClass) throws Exception
	{
		if (xml == null)
		{
			throw new IllegalArgumentException("XML cannot be null.");
		}

		if (rootClass == null)
		{
			throw new IllegalArgumentException("Root class cannot be null.");
		}

		TableRow root = read(xml, rootClass);
		List list;

		// are we dealing with a root that isn't a list?
		if (root == null)
		{
			list = null;
		}
		else if (root.get("__name") != null && !root.get("__name").equalsIgnoreCase("list"))
		{
			// A root whose "__name" is anything but "list" is returned as a one-element list.
			list = Collections.singletonList(root);
		}
		else if (root.getChildRows() == null || root.getChildRows().isEmpty())
		{
			list = new ArrayList();
		}
		else
		{
			// Groups are merged in order of each name's first appearance, not in document order.
			// For example, <list><a/><b/><a/></list> gives a, a, b. The first group's list is
			// returned itself, so it also changes the root's child list.
			list = null;
			for (List<TableRow> child : root.getChildren().values())
			{
				// there should be only one result if there's a <list>
				if (list == null)
				{
					list = child;
				}
				else
				{
					list.addAll(child);
				}
			}
		}

		return list;
	}

	/**
	 * Gets the contained list of rows in when parsing a &lt;list&gt; having children.
	 * 
	 */
	private static class ListRow extends TableRow
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Set from the parent's answer when the <list> element starts.
		 */
		Class<? extends TableRow> childClass;

		@Override
		public Class<? extends TableRow> getChildClass(String className)
		{
			return childClass;
		}
	}

}
