package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the TMS web service the app talks to: a small HTTP server on 127.0.0.1 answering
 * the service's calls in its XML form from an in-memory store loaded from seed.xml beside it.
 * Lists are &lt;list&gt; of rows, a single record is the row itself with __name set, computed
 * columns start with "__". Every call but sign-in needs the header "Authorization: Token
 * &lt;device_id&gt;" that sign-in issued, else it is answered 401.
 * <p>
 * Run: {@code java stubserver.TmsStubServer [port [seed.xml]]}; tests call {@link #start(int)}
 * (port 0 picks a free port, see {@link #getPort()}) and {@link #stop()}.
 */
public final class TmsStubServer {
	private static final Path SEED = Paths.get("stubs", "server", "seed.xml");
	private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	/** Parameters that shape an answer rather than filter it. */
	private static final Set<String> FLAGS = Set.of("includeComments", "includeContacts");
	/** Comment row type of each table whose records carry comments. */
	private static final Map<String, String> COMMENT_TYPES = Map.of("driver", "D", "customer", "C",
			"payee", "P", "users", "U", "tractor", "T", "trailer", "E", "location", "L", "osd_hdr", "B");
	private static final double EARTH_RADIUS_MILES = 3958.8;

	private final HttpServer server;
	private final Store store;
	private final List<Route> routes = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		TmsStubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? Paths.get(args[1]) : SEED);
		System.out.println("TMS stand-in listening on http://127.0.0.1:" + server.getPort());
	}

	/** Starts on the port (0: any free one) with stubs/server/seed.xml of the working directory. */
	public static TmsStubServer start(int port) throws Exception {
		return start(port, SEED);
	}

	public static TmsStubServer start(int port, Path seed) throws Exception {
		return new TmsStubServer(port, Store.load(seed));
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The push token that the signed-in device registered; null when none. */
	public String getPushToken(String deviceId) {
		Row device = store.find("device", "device_id", deviceId);
		return device == null ? null : device.get("push_token");
	}

	public void stop() {
		server.stop(0);
	}

	private TmsStubServer(int port, Store store) throws Exception {
		this.store = store;
		for (Row comment : store.table("comments")) {
			if (comment.get("attach_filename") != null) {
				store.blobs.put("comments:" + comment.get("id"), picture(comment.get("id").hashCode()));
			}
		}

		// users
		route("POST", "/users/login", this::login);
		route("GET", "/users/meta", c -> detail(found(store.find("meta", "user_id", c.user.get("id")), "META")));
		route("POST", "/users/logout", c -> {
			store.table("device").remove(c.device);
			return text(200, "Signed out.");
		});
		route("POST", "/users/updatePushToken", c -> {
			c.device.set("push_token", c.required("pushToken"));
			return text(200, "Push token saved.");
		});
		route("PUT", "/users/update", this::updateUser);
		route("GET", "/users/linkButtons", c -> list(copies(store.table("link_button"))));
		route("GET", "/users/{id}", c -> detail(record("users", c.var("id"), c)));

		// drivers and movements
		route("GET", "/drivers/{code}/current", c -> {
			for (Row move : movesOf(c.var("code"))) {
				if ("P".equals(move.get("status"))) {
					return detail(movement(move));
				}
			}
			throw new Failure(404, "No current movement for " + c.var("code") + ".");
		});
		route("GET", "/drivers/{code}/assignments", this::assignments);
		route("GET", "/drivers/{code}/settlements", c -> list(copies(store.where("settlement", "driver_id", c.var("code")))));
		route("GET", "/drivers/{code}/motorAccidents", c -> list(copies(store.where("motor_accident", "driver_id", c.var("code")))));
		route("GET", "/drivers/{id}", c -> detail(record("driver", c.var("id"), c)));
		route("GET", "/movements/{id}/route", this::route);
		route("GET", "/movements/{id}", c -> detail(movement(found(store.byId("movement", c.var("id")), "movement"))));
		route("GET", "/stops/{id}/stopNotes", c -> list(copies(store.where("stop_note", "stop_id", stop(c).get("id")))));
		route("GET", "/stops/{id}/referenceNumbers", c -> list(copies(store.where("reference_number", "stop_id", stop(c).get("id")))));
		route("GET", "/mileage/distanceToNext", c -> {
			Row stop = found(store.byId("stop", c.required("stopId")), "stop");
			double[] here = {number(c.required("latitude")), number(c.required("longitude"))};
			return text(200, String.valueOf(Math.round(miles(here, position(stop)))));
		});

		// mobile communications and call-ins
		route("POST", "/mcmessages/inbound", this::inbound);
		route("GET", "/mcmessages/forms", c -> {
			List<Row> forms = new ArrayList<>();
			for (Row form : store.table("mc_form")) {
				// a form without a vendor serves every vendor
				if (matches(form.get("form_type"), c.q.get("formType"))
						&& (form.get("vendor_id") == null || matches(form.get("vendor_id"), c.q.get("vendorId")))) {
					forms.add(form.flat());
				}
			}
			return list(forms);
		});
		route("GET", "/mcmessages", c -> list(copies(store.where("mc_message", "unit",
				c.q.getOrDefault("unit", c.user.get("type_master_code"))))));
		route("PUT", "/callins/create", c -> {
			Row callin = c.body();
			if (callin.get("movement_id") != null) {
				found(store.byId("movement", callin.get("movement_id")), "movement");
			}
			return detail(store.insert("callin", merge(new Row("callin"), callin).set("entered_user_id", c.user.get("id"))));
		});

		// OS&D
		route("GET", "/osd/header/search", c -> {
			List<Row> headers = new ArrayList<>();
			for (Row header : search("osd_hdr", c.q)) {
				Row out = header.flat();
				out.children.addAll(comments("B", header.get("id")));
				headers.add(out);
			}
			return list(headers);
		});
		route("PUT", "/osd/header/create", c -> detail(store.insert("osd_hdr", merge(new Row("osd_hdr"), c.body()))));
		route("PUT", "/osd/header/update", c -> detail(update("osd_hdr", c.body())));
		route("DELETE", "/osd/header/{id}", c -> {
			store.table("osd_dtl").removeAll(store.where("osd_dtl", "osd_id", c.var("id")));
			store.table("comments").removeAll(commentRows("B", c.var("id")));
			return delete("osd_hdr", c.var("id"));
		});
		route("GET", "/osd/detail/search", c -> {
			List<Row> details = new ArrayList<>();
			for (Row detail : search("osd_dtl", c.q)) {
				details.add(detail.flat().set("__reason_desc", store.describe("CLAIM_REASON", detail.get("reason_code"))));
			}
			return list(details);
		});
		route("GET", "/osd/detail/new", c -> detail(template("osd_dtl", null, null)));
		route("PUT", "/osd/detail/create", c -> {
			Row detail = merge(new Row("osd_dtl"), c.body());
			found(store.byId("osd_hdr", detail.get("osd_id")), "osd_hdr");
			return detail(store.insert("osd_dtl", detail));
		});
		route("PUT", "/osd/detail/update", c -> detail(update("osd_dtl", c.body())));
		route("DELETE", "/osd/detail/{id}", c -> delete("osd_dtl", c.var("id")));

		// comments
		route("GET", "/comments/{id}/thumbnail", c -> {
			byte[] image = store.blobs.get("comments:" + c.var("id"));
			if (image == null) {
				throw new Failure(404, "No attachment for comment " + c.var("id") + ".");
			}
			return new Answer(200, "image/png", image);
		});
		route("GET", "/comments/{type}/{key}", c -> list(comments(c.var("type"), c.var("key"))));
		route("PUT", "/comments/create", c -> {
			Row comment = merge(new Row("comments"), c.body());
			if (comment.get("parent_row_type") == null || comment.get("parent_row_id") == null) {
				throw new Failure(400, "A comment needs parent_row_type and parent_row_id.");
			}
			comment.set("entered_date", Store.format(new Date())).set("entered_user_id", c.user.get("id"));
			return detail(store.insert("comments", comment));
		});

		// available tractors
		route("GET", "/availableTractors/new", c -> detail(template("avail_tract_detail", "carrier_id", c.required("carrierId"))));
		route("PUT", "/availableTractors/create", c -> {
			String carrierId = found(store.byId("payee", c.required("carrierId")), "carrier").get("id");
			Row tractor = merge(new Row("avail_tract_detail"), c.body());
			if (tractor.get("carrier_id") != null && !tractor.get("carrier_id").equalsIgnoreCase(carrierId)) {
				throw new Failure(400, "The tractor belongs to carrier " + tractor.get("carrier_id") + ", not " + carrierId + ".");
			}
			// what the screen does not send (status, dispatcher) comes from the carrier's defaults
			for (Map.Entry<String, String> col : template("avail_tract_detail", "carrier_id", carrierId).cols.entrySet()) {
				if (tractor.get(col.getKey()) == null && !col.getKey().startsWith("_")) {
					tractor.set(col.getKey(), col.getValue());
				}
			}
			return detail(store.insert("avail_tract_detail", tractor));
		});
		route("DELETE", "/availableTractors/{id}", c -> delete("avail_tract_detail", c.var("id")));

		// wires
		route("GET", "/wires/search", c -> list(copies(search("wire", c.q))));
		route("GET", "/wires/move/{id}", c -> list(copies(store.where("wire", "movement_id", c.var("id")))));
		route("GET", "/wires/{id}", c -> detail(record("wire", c.var("id"), c)));
		route("PUT", "/wires/create", this::createWire);
		route("GET", "/wires", c -> {
			String q = c.q.getOrDefault("q", "").toLowerCase(Locale.US);
			List<Row> wires = new ArrayList<>();
			for (Row wire : store.table("wire")) {
				for (String value : wire.cols.values()) {
					if (value.toLowerCase(Locale.US).contains(q)) {
						wires.add(wire.flat());
						break;
					}
				}
			}
			return list(wires);
		});

		// rapid alerts
		route("GET", "/alerts/messages", c -> {
			List<Row> alerts = new ArrayList<>();
			for (Row alert : store.where("rapid_alert", "user_id", c.user.get("id"))) {
				Row out = alert.flat();
				Row enteredBy = store.byId("users", alert.get("entered_by_userid"));
				if (enteredBy != null) {
					out.add(enteredBy.flat().set("__name", "enteredByUser"));
				}
				alerts.add(out);
			}
			return list(alerts);
		});
		route("PUT", "/alerts/messages/{id}/confirm", c -> {
			alert(c).set("is_confirmed", "Y").set("is_read", "Y");
			return text(200, "Alert " + c.var("id") + " confirmed.");
		});
		route("PUT", "/alerts/messages/{id}/read", c -> {
			alert(c).set("is_read", "Y");
			return text(200, "Alert " + c.var("id") + " marked as read.");
		});

		// parent records
		route("GET", "/orders/{id}", c -> detail(order(c)));
		route("POST", "/orders/{id}/signature", c -> detail(image("O", c.var("id"), c, "signature")));
		String[][] records = {{"tractors", "tractor"}, {"trailers", "trailer"}, {"payees", "payee"},
				{"customers", "customer"}, {"edi_order", "edi_order"}};
		for (String[] record : records) {
			route("GET", "/" + record[0] + "/{id}", c -> detail(record(record[1], c.var("id"), c)));
		}

		// codes, places and images
		route("GET", "/codes/{kind}", c -> list(copies(store.where("code", "kind", c.var("kind")))));
		route("GET", "/cities", c -> {
			String q = c.q.getOrDefault("q", "").toLowerCase(Locale.US);
			List<Row> cities = new ArrayList<>();
			for (Row city : store.table("city")) {
				String label = (city.get("name") + ", " + city.get("state_id")).toLowerCase(Locale.US);
				if (label.startsWith(q) || String.valueOf(city.get("zip_code")).startsWith(q)) {
					cities.add(city.flat());
				}
			}
			return list(cities);
		});
		route("GET", "/geocode", c -> {
			Row city = city(c.q.get("city"), c.q.get("state"), c.q.get("zip"));
			if (city == null) {
				// an empty body tells the app there is no position
				return new Answer(404, "text/plain", new byte[0]);
			}
			// answered signed (west negative), as stops are
			return detail(new Row("geocoded_position").set("latitude", city.get("latitude"))
					.set("longitude", new BigDecimal(city.get("longitude")).negate().toPlainString()));
		});
		route("POST", "/images/{type}/{id}", c -> detail(image(c.var("type"), c.var("id"), c, null)));

		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	// ---------------------------------------------------------------- users

	private Answer login(Call c) {
		Row user = store.byId("users", c.q.get("userId"));
		if (user == null || !String.valueOf(user.get("password")).equals(c.q.get("password"))) {
			throw new Failure(401, "Invalid user id or password.");
		}
		Row device = store.insert("device", new Row("device")
				.set("device_id", UUID.randomUUID().toString()).set("user_id", user.get("id")));
		return detail(user.flat().set("device_id", device.get("device_id")));
	}

	private Answer updateUser(Call c) throws Exception {
		Row changes = c.body();
		if (changes.get("id") != null && !changes.get("id").equalsIgnoreCase(c.user.get("id"))) {
			throw new Failure(403, "Only your own profile can be changed.");
		}
		for (String fixed : Arrays.asList("id", "password", "web_user_type", "type_master_code")) {
			changes.cols.remove(fixed);
		}
		return detail(merge(c.user, changes));
	}

	// ---------------------------------------------------------------- movements

	private List<Row> movesOf(String code) {
		List<Row> moves = new ArrayList<>();
		for (Row move : store.table("movement")) {
			if (code.equalsIgnoreCase(move.get("driver_id")) || code.equalsIgnoreCase(move.get("payee_id"))) {
				moves.add(move);
			}
		}
		return moves;
	}

	private List<Row> stopsOf(String column, String id) {
		List<Row> stops = store.where("stop", column, id);
		stops.sort((a, b) -> Double.compare(number(a.get("movement_sequence"), 0), number(b.get("movement_sequence"), 0)));
		return stops;
	}

	/** A stop as the movement and order answers hold it. */
	private Row stopRow(Row stop) {
		return stop.flat().set("__name", "stops").set("__typeDescr", store.describe("STOP_TYPE", stop.get("stop_type")));
	}

	/** The movement with its stops (and their notes), orders, tractor, trailer, driver, dispatcher and carrier. */
	private Row movement(Row move) {
		Row out = move.flat()
				.set("__isCurrent", "P".equals(move.get("status")) ? "Y" : "N")
				.set("__isPreassignment", "A".equals(move.get("status")) ? "Y" : "N");
		Set<String> orderIds = new LinkedHashSet<>();
		for (Row stop : stopsOf("movement_id", move.get("id"))) {
			Row stopOut = stopRow(stop);
			stopOut.children.addAll(copies(store.where("stop_note", "stop_id", stop.get("id"))));
			out.add(stopOut);
			if (stop.get("order_id") != null) {
				orderIds.add(stop.get("order_id"));
			}
		}
		for (String orderId : orderIds) {
			addFlat(out, "orders", orderId);
		}
		addFlat(out, "tractor", move.get("tractor_id"));
		addFlat(out, "trailer", move.get("trailer_id"));
		addFlat(out, "driver", move.get("driver_id"));
		addFlat(out, "users", move.get("dispatcher_id"));
		addFlat(out, "payee", move.get("payee_id"));
		return out;
	}

	private void addFlat(Row parent, String table, String id) {
		Row row = store.byId(table, id);
		if (row != null) {
			parent.add(row.flat());
		}
	}

	/** Movements of the driver or carrier with a stop scheduled in the range; loadedOnly=Y keeps loaded ones. */
	private Answer assignments(Call c) {
		Date start = date(c.q.get("startDate"));
		Date end = date(c.q.get("endDate"));
		List<Row> moves = new ArrayList<>();
		for (Row move : movesOf(c.var("code"))) {
			if ("Y".equalsIgnoreCase(c.q.get("loadedOnly")) && !"L".equals(move.get("loaded"))) {
				continue;
			}
			for (Row stop : stopsOf("movement_id", move.get("id"))) {
				Date when = Store.parseDate(stop.get("sched_arrive_early"));
				if (when != null && (start == null || !when.before(start)) && (end == null || !when.after(end))) {
					moves.add(movement(move));
					break;
				}
			}
		}
		return list(moves);
	}

	/** The stops of the movement in order, each with its distance from the one before and the running total. */
	private Answer route(Call c) {
		Row move = found(store.byId("movement", c.var("id")), "movement");
		List<Row> legs = new ArrayList<>();
		double[] last = null;
		double total = 0;
		for (Row stop : stopsOf("movement_id", move.get("id"))) {
			double[] here = position(stop);
			double leg = last == null ? 0 : miles(last, here);
			total += leg;
			last = here;
			Row out = new Row("route_stop").set("stop_id", stop.get("id"));
			for (String col : Arrays.asList("movement_sequence", "stop_type", "location_name", "address",
					"city_name", "state", "zip_code", "sched_arrive_early", "latitude", "longitude")) {
				out.set(col, stop.get(col));
			}
			legs.add(out.set("__typeDescr", store.describe("STOP_TYPE", stop.get("stop_type")))
					.set("distance", String.valueOf(Math.round(leg))).set("total_distance", String.valueOf(Math.round(total))));
		}
		return list(legs);
	}

	private Row stop(Call c) {
		return found(store.byId("stop", c.var("id")), "stop");
	}

	/** The stop's coordinates, else those of its city (cities hold west longitudes as positive numbers). */
	private double[] position(Row stop) {
		if (stop.get("latitude") != null && stop.get("longitude") != null) {
			return new double[] {number(stop.get("latitude")), number(stop.get("longitude"))};
		}
		Row city = found(city(stop.get("city_name"), stop.get("state"), stop.get("zip_code")), "position for stop");
		return new double[] {number(city.get("latitude")), -number(city.get("longitude"))};
	}

	/** Great-circle (haversine) distance in miles. */
	static double miles(double[] from, double[] to) {
		double dLat = Math.toRadians(to[0] - from[0]);
		double dLon = Math.toRadians(to[1] - from[1]);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * EARTH_RADIUS_MILES * Math.asin(Math.sqrt(a));
	}

	private Row city(String name, String state, String zip) {
		for (Row city : store.table("city")) {
			if (zip != null && !zip.isEmpty() && zip.equalsIgnoreCase(city.get("zip_code"))) {
				return city;
			}
		}
		for (Row city : store.table("city")) {
			if (name != null && name.equalsIgnoreCase(city.get("name"))
					&& (state == null || state.isEmpty() || state.equalsIgnoreCase(city.get("state_id")))) {
				return city;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- records

	/** The record with its stored child rows; contacts only with includeContacts, its comments with includeComments. */
	private Row record(String table, String id, Call c) {
		Row row = found(store.byId(table, id), table);
		Row out = row.flat();
		for (Row child : row.children) {
			if (!"contacts".equals(child.name) || "true".equals(c.q.get("includeContacts"))) {
				out.add(child.copy());
			}
		}
		if ("true".equals(c.q.get("includeComments")) && COMMENT_TYPES.containsKey(table)) {
			out.children.addAll(comments(COMMENT_TYPES.get(table), id));
		}
		return out;
	}

	/** The order with its stops, customer, users (operations and entered by) and other charges. */
	private Row order(Call c) {
		Row order = record("orders", c.var("id"), c);
		order.set("__equipmentTypeDescr", store.describe("TRAILER_EQUIPTYPE", order.get("equipment_type_id")));
		for (Row stop : stopsOf("order_id", order.get("id"))) {
			order.add(stopRow(stop));
		}
		addFlat(order, "customer", order.get("customer_id"));
		for (String userId : new LinkedHashSet<>(Arrays.asList(order.get("operations_user"), order.get("entered_user_id")))) {
			addFlat(order, "users", userId);
		}
		for (Row charge : store.where("other_charge", "order_id", order.get("id"))) {
			order.add(charge.flat().set("__name", "otherCharges"));
		}
		return order;
	}

	/** The stored comments of a record. */
	private List<Row> commentRows(String type, String key) {
		List<Row> comments = new ArrayList<>();
		for (Row comment : store.where("comments", "parent_row_type", type)) {
			if (key.equalsIgnoreCase(comment.get("parent_row_id"))) {
				comments.add(comment);
			}
		}
		return comments;
	}

	private List<Row> comments(String type, String key) {
		List<Row> comments = new ArrayList<>();
		for (Row comment : commentRows(type, key)) {
			comments.add(comment.flat().set("__commentTypeDescr", store.describe("COMMENT_TYPE", comment.get("comment_type_id"))));
		}
		return comments;
	}

	/** A new record's defaults: the row of table_new (matching the column when given) under the table's name. */
	private Row template(String table, String column, String value) {
		for (Row row : store.table(table + "_new")) {
			if (column == null || value.equalsIgnoreCase(row.get(column))) {
				Row out = new Row(table);
				out.cols.putAll(row.cols);
				for (Row child : row.children) {
					out.add(child.copy());
				}
				return out;
			}
		}
		throw new Failure(404, "No defaults for a new " + table + (column == null ? "" : " of " + value) + ".");
	}

	private Row alert(Call c) {
		Row alert = found(store.byId("rapid_alert", c.var("id")), "alert");
		if (!alert.get("user_id").equalsIgnoreCase(c.user.get("id"))) {
			throw new Failure(404, "No alert " + c.var("id") + ".");
		}
		return alert;
	}

	/** A wire in any currency: its functional amount is the transaction amount at the currency's rate. */
	private Answer createWire(Call c) throws Exception {
		Row wire = merge(new Row("wire"), c.body());
		BigDecimal amount = Store.decimal(wire.get("check_amount_n") != null ? wire.get("check_amount_n") : wire.get("check_amount"));
		if (amount == null) {
			throw new Failure(400, "A wire needs an amount.");
		}
		String currency = wire.get("check_amount_c") != null ? wire.get("check_amount_c").toUpperCase(Locale.US) : "USD";
		Row rate = store.byId("currency_rate", currency);
		if (rate == null) {
			throw new Failure(400, "Unknown currency " + currency + ".");
		}
		String now = Store.format(new Date());
		wire.set("check_amount_n", amount.toPlainString()).set("check_amount_c", currency).set("check_amount_r", rate.get("rate"))
				.set("check_amount", amount.multiply(Store.decimal(rate.get("rate"))).setScale(2, RoundingMode.HALF_UP).toPlainString());
		if (wire.get("check_amount_d") == null) {
			wire.set("check_amount_d", now);
		}
		if (wire.get("trans_date_time") == null) {
			wire.set("trans_date_time", now);
		}
		return detail(store.insert("wire", wire.set("entered_user_id", c.user.get("id"))));
	}

	/** Stores an uploaded picture; type O images belong to an order that must exist. */
	private Row image(String type, String parentId, Call c, String documentType) {
		if ("O".equalsIgnoreCase(type)) {
			found(store.byId("orders", parentId), "order");
		}
		if (c.bytes.length == 0) {
			throw new Failure(400, "No image data.");
		}
		Row image = store.insert("image", new Row("image").set("type", type).set("parent_id", parentId)
				.set("document_type", documentType).set("content_type", c.contentType)
				.set("size", String.valueOf(c.bytes.length)).set("entered_date", Store.format(new Date()))
				.set("entered_user_id", c.user.get("id")));
		store.blobs.put("image:" + image.get("id"), c.bytes);
		return image;
	}

	// ---------------------------------------------------------------- mobile communications

	/** Packets: message (a new inbound message), status (of a message) and position. */
	private Answer inbound(Call c) throws Exception {
		Row packets = c.body();
		List<Row> data = packets.children("data");
		if (!"packets".equals(packets.name) || data.isEmpty()) {
			throw new Failure(400, "Expected <packets> with <data> elements.");
		}
		for (Row packet : data) {
			Map<String, String> fields = new HashMap<>();
			for (Row field : packet.children) {
				fields.put(field.name, field.text);
			}
			switch (fields.getOrDefault("type", "")) {
				case "message":
					Row form = store.byId("mc_form", fields.get("formNumber"));
					store.insert("mc_message", new Row("mc_message").set("unit", fields.get("unit"))
							.set("message_type", "I").set("mc_form_number", fields.get("formNumber"))
							.set("mc_form_definition", form == null ? null : form.get("form_definition"))
							.set("message_text", fields.get("value")).set("created_date", fromIso(fields.get("messageDate")))
							.set("latitude", fields.get("latitude")).set("longitude", fields.get("longitude"))
							.set("msg_sending_status", "100"));
					break;
				case "status":
					found(store.byId("mc_message", fields.get("messageNo")), "message").set("msg_sending_status", fields.get("value"));
					break;
				case "position":
					Row position = new Row("mc_position");
					for (Map.Entry<String, String> field : fields.entrySet()) {
						position.set(field.getKey(), field.getValue());
					}
					store.insert("mc_position", position.set("type", null));
					break;
				default:
					throw new Failure(400, "Unknown packet type '" + fields.get("type") + "'.");
			}
		}
		return text(200, data.size() + " packet(s) received.");
	}

	private static String fromIso(String iso) {
		try {
			SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			form.setTimeZone(TimeZone.getTimeZone("GMT"));
			return Store.format(form.parse(iso));
		} catch (Exception e) {
			return Store.format(new Date());
		}
	}

	// ---------------------------------------------------------------- generic table work

	/** Rows whose columns match every parameter but the flags. */
	private List<Row> search(String table, Map<String, String> params) {
		List<Row> rows = new ArrayList<>();
		for (Row row : store.table(table)) {
			boolean all = true;
			for (Map.Entry<String, String> param : params.entrySet()) {
				all &= FLAGS.contains(param.getKey()) || matches(row.get(param.getKey()), param.getValue());
			}
			if (all) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** True when no value is asked for, or the value equals it as text, number or day. */
	private static boolean matches(String value, String wanted) {
		if (wanted == null) {
			return true;
		}
		if (value == null) {
			return false;
		}
		BigDecimal a = Store.decimal(value);
		BigDecimal b = Store.decimal(wanted);
		Date day = Store.parseDate(value);
		Date wantedDay = Store.parseDate(wanted);
		return value.equalsIgnoreCase(wanted) || (a != null && b != null && a.compareTo(b) == 0)
				|| (day != null && wantedDay != null && Store.format(day).substring(0, 8).equals(Store.format(wantedDay).substring(0, 8)));
	}

	/** Copies the sent columns into the row (not its id nor computed ones); an empty value removes a column. */
	private static Row merge(Row row, Row sent) {
		for (Map.Entry<String, String> col : sent.cols.entrySet()) {
			if (!col.getKey().equals("id") && !col.getKey().startsWith("_")) {
				row.set(col.getKey(), col.getValue());
			}
		}
		return row;
	}

	private Row update(String table, Row sent) {
		return merge(found(store.byId(table, sent.get("id")), table), sent);
	}

	private Answer delete(String table, String id) {
		store.table(table).remove(found(store.byId(table, id), table));
		return text(200, table + " " + id + " deleted.");
	}

	private static <T> T found(T row, String what) {
		if (row == null) {
			throw new Failure(404, "No such " + what + ".");
		}
		return row;
	}

	private static List<Row> copies(Collection<Row> rows) {
		List<Row> list = new ArrayList<>();
		for (Row row : rows) {
			list.add(row.copy());
		}
		return list;
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			throw new Failure(400, "Not a number: " + s);
		}
	}

	private static double number(String s, double none) {
		return s == null ? none : number(s);
	}

	private static Date date(String s) {
		Date date = Store.parseDate(s);
		if (s != null && date == null) {
			throw new Failure(400, "Not a date: " + s);
		}
		return date;
	}

	/** A small generated PNG standing in for an attached picture. */
	private static byte[] picture(int seed) throws Exception {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, (x * 4) << 16 | (y * 5) << 8 | (seed & 0xff));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- HTTP

	private static Answer detail(Row row) {
		Row out = row.copy();
		out.cols.put("__name", row.name);
		StringBuilder sb = new StringBuilder(XML_HEAD);
		out.write(sb);
		return new Answer(200, "application/xml; charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Answer list(List<Row> rows) {
		Row list = new Row("list");
		list.children.addAll(rows);
		StringBuilder sb = new StringBuilder(XML_HEAD);
		list.write(sb);
		return new Answer(200, "application/xml; charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Answer text(int code, String message) {
		return new Answer(code, "text/plain; charset=UTF-8", message.getBytes(StandardCharsets.UTF_8));
	}

	private void route(String method, String pattern, Handler handler) {
		routes.add(new Route(method, pattern, handler));
	}

	private void handle(HttpExchange exchange) {
		Answer answer;
		try {
			answer = dispatch(exchange);
		} catch (Failure f) {
			answer = text(f.code, f.getMessage());
		} catch (Exception e) {
			answer = text(500, String.valueOf(e));
		}
		try (OutputStream out = exchange.getResponseBody()) {
			exchange.getResponseHeaders().set("Content-Type", answer.type);
			exchange.sendResponseHeaders(answer.code, answer.bytes.length == 0 ? -1 : answer.bytes.length);
			out.write(answer.bytes);
		} catch (Exception e) {
			// the client went away
		}
	}

	private Answer dispatch(HttpExchange exchange) throws Exception {
		String[] parts = exchange.getRequestURI().getRawPath().substring(1).split("/");
		for (int i = 0; i < parts.length; i++) {
			parts[i] = URLDecoder.decode(parts[i], StandardCharsets.UTF_8);
		}
		boolean pathKnown = false;
		for (Route route : routes) {
			Map<String, String> vars = route.match(parts);
			if (vars == null) {
				continue;
			}
			pathKnown = true;
			if (route.method.equals(exchange.getRequestMethod())) {
				Call call = new Call(vars, exchange);
				if (!route.pattern.equals("/users/login")) {
					call.signIn(exchange.getRequestHeaders().getFirst("Authorization"));
				}
				return route.handler.handle(call);
			}
		}
		throw new Failure(pathKnown ? 405 : 404, "No such call: " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
	}

	private interface Handler {
		Answer handle(Call call) throws Exception;
	}

	private static final class Route {
		final String method;
		final String pattern;
		final String[] parts;
		final Handler handler;

		Route(String method, String pattern, Handler handler) {
			this.method = method;
			this.pattern = pattern;
			this.parts = pattern.substring(1).split("/");
			this.handler = handler;
		}

		/** The path's {variables}, or null when the path is not this route's. */
		Map<String, String> match(String[] path) {
			if (path.length != parts.length) {
				return null;
			}
			Map<String, String> vars = new HashMap<>();
			for (int i = 0; i < parts.length; i++) {
				if (parts[i].startsWith("{")) {
					vars.put(parts[i].substring(1, parts[i].length() - 1), path[i]);
				} else if (!parts[i].equals(path[i])) {
					return null;
				}
			}
			return vars;
		}
	}

	/** One request: path variables, query parameters, body and the signed-in user. */
	private final class Call {
		final Map<String, String> vars;
		final Map<String, String> q = new LinkedHashMap<>();
		final byte[] bytes;
		final String contentType;
		Row device;
		Row user;

		Call(Map<String, String> vars, HttpExchange exchange) throws Exception {
			this.vars = vars;
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null) {
				for (String pair : query.split("&")) {
					int eq = pair.indexOf('=');
					String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
					q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			bytes = exchange.getRequestBody().readAllBytes();
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		}

		void signIn(String authorization) {
			if (authorization != null && authorization.startsWith("Token ")) {
				device = store.find("device", "device_id", authorization.substring(6).trim());
			}
			user = device == null ? null : store.byId("users", device.get("user_id"));
			if (user == null) {
				throw new Failure(401, "Not signed in.");
			}
		}

		String var(String name) {
			return vars.get(name);
		}

		String required(String param) {
			String value = q.get(param);
			if (value == null || value.isEmpty()) {
				throw new Failure(400, "Missing parameter " + param + ".");
			}
			return value;
		}

		/** The XML row the app sent. */
		Row body() {
			try {
				return Row.parse(new String(bytes, StandardCharsets.UTF_8));
			} catch (Exception e) {
				throw new Failure(400, "Unreadable XML: " + e.getMessage());
			}
		}
	}

	private static final class Answer {
		final int code;
		final String type;
		final byte[] bytes;

		Answer(int code, String type, byte[] bytes) {
			this.code = code;
			this.type = type;
			this.bytes = bytes;
		}
	}

	private static final class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}
}
