// Stand-in for the game server that the app reaches through helpers.ServerConnection: a small HTTP
// server on this machine (127.0.0.1), keeping everything in memory, for the endpoints of
// helpers.SenderObject. Written from the app's callers; the real server is not rebuilt.
package com.galsanix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The game server stand-in. Each endpoint takes a POST with a URL-encoded form (the fields that
 * SenderObject sends) and answers 200 with text or JSON in UTF-8; an unknown puzzle is answered
 * 404 with {"error": "..."}. A puzzle in JSON has the keys of helpers.RemotePuzzle: idPuzzle, name,
 * author, authorId, rows, columns, data, rating, heartNumber, ratingCategory, sizeCategory,
 * sizeString, uploadDate, worldRecord, worldRecordUserId, worldRecordName, worldRecordLocation.
 * <p>
 * Use: {@code new GameServerStandIn(0)} (0 = any free port), {@code start()}, give {@code url()} to
 * the app (GcmPreference.saveHomeUrl), {@code stop()}. By hand: {@code main(port [puzzlesDir])}.
 */
public class GameServerStandIn
{
	private static final String[] ENDPOINTS = {
		"new_puzzle.php", "new_private_puzzle.php", "register.php", "login.php", "set_record.php",
		"set_rating.php", "get_puzzle.php", "get_puzzles.php", "gcm_register.php" };

	private final HttpServer server;
	/** Every puzzle by id: public uploads, private ones and those loaded from files. */
	private final TreeMap<Long, StoredPuzzle> puzzles = new TreeMap<Long, StoredPuzzle>();
	/** Guest accounts: user name to password. */
	private final Map<String, String> users = new HashMap<String, String>();
	/** Push registrations: Facebook user id to registration id. */
	private final Map<String, String> registrations = new HashMap<String, String>();
	/** The push messages the server sent, by target Facebook user id. */
	private final Map<String, List<Map<String, String>>> pushedMessages = new HashMap<String, List<Map<String, String>>>();
	private boolean pushAvailable = true;
	private long nextId = 1;

	/** A puzzle with its votes and world record. */
	private static class StoredPuzzle
	{
		long id;
		String name;
		String author;
		String authorId;
		int rows;
		int columns;
		String data;
		/** Listed by get_puzzles.php: public uploads and addPuzzle, not private or loaded ones. */
		boolean listed;
		String uploadDate;
		int heartSum;
		int votes;
		long worldRecord;
		String worldRecordUserId = "";
		String worldRecordName = "";
		String worldRecordLocation = "";
	}

	/**
	 * Binds to 127.0.0.1 on port (0 picks a free one); nothing is served before start().
	 */
	public GameServerStandIn(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		for (final String endpoint : ENDPOINTS) {
			server.createContext("/" + endpoint, new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException
				{
					serve(endpoint, exchange);
				}
			});
		}
	}

	public void start()
	{
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	/**
	 * The address the app uses as its home URL, ending with a slash, e.g. "http://127.0.0.1:8080/".
	 */
	public String url()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	// ------------------------------------------------------------------
	// Test hooks
	// ------------------------------------------------------------------

	/**
	 * Stores a listed puzzle as a public upload would; id 0 takes the next free id. Returns the id.
	 */
	public synchronized long addPuzzle(long id, String name, String author, String authorId, int rows, int columns, String data)
	{
		StoredPuzzle p = newPuzzle(id);
		p.name = name;
		p.author = author;
		p.authorId = authorId == null ? "" : authorId;
		p.rows = rows;
		p.columns = columns;
		p.data = data;
		p.listed = true;
		return p.id;
	}

	/**
	 * Stores every puzzle file (*.pzn, *.pzd, ...) of dir that has a non-zero remoteId under that id,
	 * unlisted, as the server knows the built-in puzzles. Returns how many were stored.
	 */
	public synchronized int loadPuzzles(File dir) throws IOException
	{
		int count = 0;
		File[] files = dir.listFiles();
		if (files == null) return 0;
		for (File file : files) {
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			JsonObject json = JsonParser.parseString(text).getAsJsonObject();
			long remoteId = json.has("remoteId") ? json.get("remoteId").getAsLong() : 0;
			if (remoteId == 0) continue;
			StoredPuzzle p = newPuzzle(remoteId);
			p.name = json.getAsJsonObject("languages").get("en").getAsString();
			p.author = json.has("author") ? json.get("author").getAsString() : "";
			p.authorId = json.has("authorId") ? json.get("authorId").getAsString() : "";
			p.rows = json.get("rows").getAsInt();
			p.columns = json.get("columns").getAsInt();
			p.data = json.get("data").getAsString();
			count++;
		}
		return count;
	}

	/**
	 * With false, new_private_puzzle.php answers "Unavailable", as when the push service is down.
	 */
	public synchronized void setPushAvailable(boolean available)
	{
		pushAvailable = available;
	}

	/**
	 * The registration id that gcm_register.php stored for a Facebook user id, or null.
	 */
	public synchronized String getRegistrationId(String fbUserId)
	{
		return registrations.get(fbUserId);
	}

	/**
	 * The push messages sent to a Facebook user id, oldest first, each as the extras the app's
	 * GcmBroadcastReceiver reads: typeOfMessage ("puzzle"), author, name, rows, columns, data,
	 * fbUserId (the sender), plus registrationId (the target device).
	 */
	public synchronized List<Map<String, String>> getPushedMessages(String targetUser)
	{
		List<Map<String, String>> messages = pushedMessages.get(targetUser);
		return messages == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(messages);
	}

	// ------------------------------------------------------------------
	// Endpoints
	// ------------------------------------------------------------------

	private synchronized void serve(String endpoint, HttpExchange exchange) throws IOException
	{
		Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
		Reply reply;
		if ("new_puzzle.php".equals(endpoint)) reply = newPuzzle(form);
		else if ("new_private_puzzle.php".equals(endpoint)) reply = newPrivatePuzzle(form);
		else if ("register.php".equals(endpoint)) reply = register(form);
		else if ("login.php".equals(endpoint)) reply = login(form);
		else if ("set_record.php".equals(endpoint)) reply = setRecord(form);
		else if ("set_rating.php".equals(endpoint)) reply = setRating(form);
		else if ("get_puzzle.php".equals(endpoint)) reply = getPuzzle(form);
		else if ("get_puzzles.php".equals(endpoint)) reply = getPuzzles(form);
		else reply = gcmRegister(form);

		byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", reply.contentType + "; charset=UTF-8");
		exchange.sendResponseHeaders(reply.status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Status, content type and body of an answer. */
	private static class Reply
	{
		final int status;
		final String contentType;
		final String body;

		Reply(int status, String contentType, String body)
		{
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		static Reply text(String text)
		{
			return new Reply(200, "text/plain", text);
		}

		static Reply json(JsonElement json)
		{
			return new Reply(200, "application/json", json.toString());
		}

		static Reply unknownPuzzle(String puzzleId)
		{
			JsonObject error = new JsonObject();
			error.addProperty("error", "Unknown puzzle " + puzzleId);
			return new Reply(404, "application/json", error.toString());
		}
	}

	/**
	 * Fields: name, author, rating, rows, columns, data, targetUser, remoteId, fbUserId. Answers the
	 * puzzle's id, or "0" when rows, columns or data are missing or do not match. A remoteId the
	 * server knows keeps its id and gets the new content; any other gets a new id.
	 */
	private Reply newPuzzle(Map<String, String> form)
	{
		if (!isValidPuzzle(form)) return Reply.text("0");
		StoredPuzzle p = puzzles.get(parseLong(form.get("remoteId")));
		if (p == null) {
			p = newPuzzle(0);
			p.listed = true;
		}
		fill(p, form);
		return Reply.text(Long.toString(p.id));
	}

	/**
	 * Fields as new_puzzle.php, with targetUser the friend's Facebook user id. Answers "error" for a
	 * missing or invalid puzzle or target, "Unavailable" while the push service is off,
	 * "NotRegistered" when the target has no stored registration, else stores the puzzle (unlisted),
	 * records the push message for the target and answers "success".
	 */
	private Reply newPrivatePuzzle(Map<String, String> form)
	{
		String target = form.get("targetUser");
		if (!isValidPuzzle(form) || target == null || target.length() == 0) return Reply.text("error");
		if (!pushAvailable) return Reply.text("Unavailable");
		String registrationId = registrations.get(target);
		if (registrationId == null) return Reply.text("NotRegistered");

		StoredPuzzle p = newPuzzle(0);
		fill(p, form);
		Map<String, String> message = new LinkedHashMap<String, String>();
		message.put("typeOfMessage", "puzzle");
		message.put("author", p.author);
		message.put("name", p.name);
		message.put("rows", Integer.toString(p.rows));
		message.put("columns", Integer.toString(p.columns));
		message.put("data", p.data);
		message.put("fbUserId", p.authorId);
		message.put("registrationId", registrationId);
		List<Map<String, String>> messages = pushedMessages.get(target);
		if (messages == null) {
			messages = new ArrayList<Map<String, String>>();
			pushedMessages.put(target, messages);
		}
		messages.add(message);
		return Reply.text("success");
	}

	/**
	 * Fields: username, password, location. Answers "Account created" or "Username taken".
	 */
	private Reply register(Map<String, String> form)
	{
		String username = form.get("username");
		if (users.containsKey(username)) return Reply.text("Username taken");
		users.put(username, form.get("password"));
		return Reply.text("Account created");
	}

	/**
	 * Fields: username, password. Answers "Login successful" or "Incorrect username/password".
	 */
	private Reply login(Map<String, String> form)
	{
		String password = users.get(form.get("username"));
		if (password != null && password.equals(form.get("password"))) return Reply.text("Login successful");
		return Reply.text("Incorrect username/password");
	}

	/**
	 * Fields: fbUserId, fbUserName, regid. Stores the registration and answers "1", or "0" when the
	 * user id or registration id is missing.
	 */
	private Reply gcmRegister(Map<String, String> form)
	{
		String fbUserId = form.get("fbUserId");
		String regid = form.get("regid");
		if (fbUserId == null || fbUserId.length() == 0 || regid == null || regid.length() == 0) return Reply.text("0");
		registrations.put(fbUserId, regid);
		return Reply.text("1");
	}

	/**
	 * Fields: puzzleId, recordTime (ms), recordUserId, recordLocation, recordName. The record is
	 * taken when there is none yet or the time is lower. Answers the puzzle as JSON.
	 */
	private Reply setRecord(Map<String, String> form)
	{
		StoredPuzzle p = puzzles.get(parseLong(form.get("puzzleId")));
		if (p == null) return Reply.unknownPuzzle(form.get("puzzleId"));
		long time = parseLong(form.get("recordTime"));
		if (time > 0 && (p.worldRecord == 0 || time < p.worldRecord)) {
			p.worldRecord = time;
			p.worldRecordUserId = valueOrEmpty(form.get("recordUserId"));
			p.worldRecordName = valueOrEmpty(form.get("recordName"));
			p.worldRecordLocation = valueOrEmpty(form.get("recordLocation"));
		}
		return Reply.json(toJson(p));
	}

	/**
	 * Fields: puzzleId, rate, oldRate, isFirstRate ("true"/"false"). A first rate adds a vote; a
	 * later one replaces oldRate in the sum. Answers the puzzle as JSON.
	 */
	private Reply setRating(Map<String, String> form)
	{
		StoredPuzzle p = puzzles.get(parseLong(form.get("puzzleId")));
		if (p == null) return Reply.unknownPuzzle(form.get("puzzleId"));
		int rate = (int) parseLong(form.get("rate"));
		if ("true".equals(form.get("isFirstRate"))) {
			p.heartSum += rate;
			p.votes++;
		} else {
			p.heartSum += rate - (int) parseLong(form.get("oldRate"));
		}
		return Reply.json(toJson(p));
	}

	/**
	 * Field: puzzleId. Answers the puzzle as JSON, or 404 with an error object.
	 */
	private Reply getPuzzle(Map<String, String> form)
	{
		StoredPuzzle p = puzzles.get(parseLong(form.get("puzzleId")));
		if (p == null) return Reply.unknownPuzzle(form.get("puzzleId"));
		return Reply.json(toJson(p));
	}

	/**
	 * Fields: rowCount, offset. Answers a JSON array of at most rowCount listed puzzles, newest
	 * first, skipping the first offset.
	 */
	private Reply getPuzzles(Map<String, String> form)
	{
		long rowCount = parseLong(form.get("rowCount"));
		long offset = parseLong(form.get("offset"));
		JsonArray array = new JsonArray();
		long index = 0;
		for (StoredPuzzle p : puzzles.descendingMap().values()) {
			if (!p.listed) continue;
			if (index >= offset && array.size() < rowCount) array.add(toJson(p));
			index++;
		}
		return Reply.json(array);
	}

	// ------------------------------------------------------------------
	// Helpers
	// ------------------------------------------------------------------

	/**
	 * A new stored puzzle under id, or under the next free id when id is 0, uploaded now.
	 */
	private StoredPuzzle newPuzzle(long id)
	{
		if (id == 0) {
			while (puzzles.containsKey(nextId)) nextId++;
			id = nextId++;
		}
		StoredPuzzle p = new StoredPuzzle();
		p.id = id;
		p.uploadDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		puzzles.put(id, p);
		return p;
	}

	private static boolean isValidPuzzle(Map<String, String> form)
	{
		long rows = parseLong(form.get("rows"));
		long columns = parseLong(form.get("columns"));
		String data = form.get("data");
		return rows > 0 && columns > 0 && data != null && data.length() == rows * columns;
	}

	private static void fill(StoredPuzzle p, Map<String, String> form)
	{
		p.name = valueOrEmpty(form.get("name"));
		p.author = valueOrEmpty(form.get("author"));
		p.authorId = valueOrEmpty(form.get("fbUserId"));
		p.rows = (int) parseLong(form.get("rows"));
		p.columns = (int) parseLong(form.get("columns"));
		p.data = form.get("data");
	}

	private static JsonObject toJson(StoredPuzzle p)
	{
		float hearts = p.votes == 0 ? 0f : (float) p.heartSum / p.votes;
		int rating = Math.round(hearts);
		int side = Math.max(p.rows, p.columns);
		int sizeCategory = side <= 5 ? 1 : side <= 10 ? 2 : side <= 15 ? 3 : 4;

		JsonObject json = new JsonObject();
		json.addProperty("idPuzzle", p.id);
		json.addProperty("name", p.name);
		json.addProperty("author", p.author);
		json.addProperty("authorId", p.authorId);
		json.addProperty("rows", p.rows);
		json.addProperty("columns", p.columns);
		json.addProperty("data", p.data);
		json.addProperty("rating", rating);
		json.addProperty("heartNumber", hearts);
		json.addProperty("ratingCategory", rating);
		json.addProperty("sizeCategory", sizeCategory);
		json.addProperty("sizeString", p.rows + " x " + p.columns);
		json.addProperty("uploadDate", p.uploadDate);
		json.addProperty("worldRecord", p.worldRecord);
		json.addProperty("worldRecordUserId", p.worldRecordUserId);
		json.addProperty("worldRecordName", p.worldRecordName);
		json.addProperty("worldRecordLocation", p.worldRecordLocation);
		return json;
	}

	/**
	 * 0 for a missing or non-numeric value.
	 */
	private static long parseLong(String value)
	{
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String valueOrEmpty(String value)
	{
		return value == null ? "" : value;
	}

	private static String readBody(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * "a=1&b=x%20y&c" gives a=1, b="x y", c="" (a field sent with a null value has no "=").
	 */
	private static Map<String, String> parseForm(String body) throws IOException
	{
		Map<String, String> form = new HashMap<String, String>();
		if (body.length() == 0) return form;
		for (String pair : body.split("&")) {
			int equals = pair.indexOf('=');
			String key = equals < 0 ? pair : pair.substring(0, equals);
			String value = equals < 0 ? "" : pair.substring(equals + 1);
			form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return form;
	}

	/**
	 * Starts the stand-in by hand: {@code GameServerStandIn [port [puzzlesDir]]}, port 8080 by
	 * default (the app's default home URL); puzzlesDir, e.g. src/main/assets/puzzles, is loaded with
	 * loadPuzzles. Runs until the process is stopped.
	 */
	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		GameServerStandIn standIn = new GameServerStandIn(port);
		if (args.length > 1) {
			System.out.println("Loaded " + standIn.loadPuzzles(new File(args[1])) + " puzzles");
		}
		standIn.start();
		System.out.println("Game server stand-in at " + standIn.url());
	}
}
