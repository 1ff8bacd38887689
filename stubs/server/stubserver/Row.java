package stubserver;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in for the TMS web service: one record as the service reads and writes it in XML. The
 * element name is the table, the attributes are the columns (in document order) and nested
 * elements are child rows. Text inside a leaf element (the packets the app posts) is kept in text.
 */
final class Row {
	/** Columns never written out. */
	private static final String HIDDEN = "password";

	final String name;
	final Map<String, String> cols = new LinkedHashMap<>();
	final List<Row> children = new ArrayList<>();
	String text = "";

	Row(String name) {
		this.name = name;
	}

	String get(String col) {
		return cols.get(col);
	}

	/** An empty value or null removes the column. */
	Row set(String col, String value) {
		if (value == null || value.isEmpty()) {
			cols.remove(col);
		} else {
			cols.put(col, value);
		}
		return this;
	}

	Row add(Row child) {
		children.add(child);
		return this;
	}

	List<Row> children(String childName) {
		List<Row> list = new ArrayList<>();
		for (Row child : children) {
			if (child.name.equals(childName)) {
				list.add(child);
			}
		}
		return list;
	}

	/** Copy with the child rows. */
	Row copy() {
		Row row = flat();
		for (Row child : children) {
			row.add(child.copy());
		}
		return row;
	}

	/** Copy of the columns only. */
	Row flat() {
		Row row = new Row(name);
		row.cols.putAll(cols);
		row.text = text;
		return row;
	}

	void write(StringBuilder sb) {
		sb.append('<').append(name);
		for (Map.Entry<String, String> col : cols.entrySet()) {
			if (!HIDDEN.equals(col.getKey())) {
				sb.append(' ').append(col.getKey()).append("=\"").append(escape(col.getValue())).append('"');
			}
		}
		if (children.isEmpty() && text.isEmpty()) {
			sb.append("/>");
		} else {
			sb.append('>').append(escape(text));
			for (Row child : children) {
				child.write(sb);
			}
			sb.append("</").append(name).append('>');
		}
	}

	static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (char ch : s.toCharArray()) {
			switch (ch) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				default:
					if (ch < 32) {
						sb.append("&#").append((int) ch).append(';');
					} else {
						sb.append(ch);
					}
			}
		}
		return sb.toString();
	}

	/**
	 * Reads a document into its root row. The app writes "NULL" for an emptied field, which is
	 * read as an empty value (set() then removes that column).
	 */
	static Row parse(String xml) throws Exception {
		final Deque<Row> stack = new ArrayDeque<>();
		final Row[] root = new Row[1];
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.newSAXParser().parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8)),
				new DefaultHandler() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}

			@Override
			public void startElement(String uri, String localName, String qName, Attributes at) {
				Row row = new Row(qName);
				for (int i = 0; i < at.getLength(); i++) {
					row.cols.put(at.getQName(i), "NULL".equals(at.getValue(i)) ? "" : at.getValue(i));
				}
				if (stack.isEmpty()) {
					root[0] = row;
				} else {
					stack.peek().add(row);
				}
				stack.push(row);
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				stack.peek().text += new String(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				Row row = stack.pop();
				row.text = row.text.trim();
			}
		});
		return root[0];
	}
}
