package stubserver;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the TMS web service: its in-memory tables. Each top-level element of the seed file
 * is a row of the table named by the element. A value "today[+-N] HH:mm" in the seed is a date
 * that many days from the day the seed is loaded. Binary data (images) is kept beside the rows,
 * keyed "table:id".
 */
final class Store {
	private static final Pattern RELATIVE_DATE = Pattern.compile("today([+-]\\d+)? (\\d\\d):(\\d\\d)");
	/** The service's date form, as the app reads it (DataFormatter.DATETIME_FORMATTER). */
	static final String DATE_FORM = "yyyyMMddHHmmss";

	final Map<String, List<Row>> tables = new LinkedHashMap<>();
	final Map<String, byte[]> blobs = new HashMap<>();
	private final Map<String, Long> lastIds = new HashMap<>();

	static Store load(Path seed) throws Exception {
		Store store = new Store();
		Row root = Row.parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
		for (Row row : root.children) {
			resolveDates(row);
			store.table(row.name).add(row);
		}
		return store;
	}

	private static void resolveDates(Row row) {
		for (Map.Entry<String, String> col : row.cols.entrySet()) {
			Matcher m = RELATIVE_DATE.matcher(col.getValue());
			if (m.matches()) {
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DATE, m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
				cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(2)));
				cal.set(Calendar.MINUTE, Integer.parseInt(m.group(3)));
				cal.set(Calendar.SECOND, 0);
				col.setValue(format(cal.getTime()));
			}
		}
		for (Row child : row.children) {
			resolveDates(child);
		}
	}

	static String format(Date date) {
		return new SimpleDateFormat(DATE_FORM, Locale.US).format(date);
	}

	/**
	 * Reads the service's form (with or without the zone the app appends, e.g. -0500) and the
	 * app's display forms MM/dd/yyyy [hh:mma]. Null when it is none of them.
	 */
	static Date parseDate(String s) {
		if (s == null) {
			return null;
		}
		s = s.trim();
		String[][] forms = {
				{"\\d{14}[+-]\\d{4}", DATE_FORM + "Z"},
				{"\\d{14}", DATE_FORM},
				{"\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d[AaPp][Mm]", "MM/dd/yyyy hh:mma"},
				{"\\d\\d/\\d\\d/\\d{4} \\d{4}", "MM/dd/yyyy HHmm"},
				{"\\d\\d/\\d\\d/\\d{4}", "MM/dd/yyyy"}};
		// a "+" of an unencoded zone arrives as a space
		s = s.replaceFirst("^(\\d{14}) (\\d{4})$", "$1+$2");
		for (String[] form : forms) {
			if (s.matches(form[0])) {
				try {
					return new SimpleDateFormat(form[1], Locale.US).parse(s.toUpperCase(Locale.US));
				} catch (Exception e) {
					return null;
				}
			}
		}
		return null;
	}

	List<Row> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	List<Row> where(String table, String col, String value) {
		List<Row> rows = new ArrayList<>();
		for (Row row : table(table)) {
			if (value != null && value.equalsIgnoreCase(row.get(col))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** The first row whose column equals the value (ignoring case), or null. */
	Row find(String table, String col, String value) {
		List<Row> rows = where(table, col, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	Row byId(String table, String id) {
		return find(table, "id", id);
	}

	/** Gives the row the next free number as id when it has none, and adds it to the table. */
	Row insert(String table, Row row) {
		if (row.get("id") == null) {
			long last = lastIds.getOrDefault(table, 0L);
			for (Row r : table(table)) {
				try {
					last = Math.max(last, Long.parseLong(r.get("id")));
				} catch (Exception e) {
					// not a numbered row
				}
			}
			lastIds.put(table, last + 1);
			row.set("id", String.valueOf(last + 1));
		}
		table(table).add(row);
		return row;
	}

	/** The description of a code of the given kind (codes table), or null. */
	String describe(String kind, String code) {
		for (Row row : where("code", "kind", kind)) {
			if (row.get("id").equalsIgnoreCase(code == null ? "" : code)) {
				return row.get("descr");
			}
		}
		return null;
	}

	static BigDecimal decimal(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (Exception e) {
			return null;
		}
	}
}
