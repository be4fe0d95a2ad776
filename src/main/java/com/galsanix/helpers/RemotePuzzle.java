package com.galsanix.helpers;

import android.content.Context;
import android.view.View;

import com.galsanix.customviews.PuzzleBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * A puzzle as the game server keeps it: its id, name, author, grid, heart rating and world record.
 * The server returns it as a JSON object whose keys are the field names below (a list as a JSON
 * array of them, an unknown puzzle as an object with an "error" key). The static requests go
 * through ServerConnection and hand the parsed reply to the listener on the UI thread.
 */
public class RemotePuzzle {

	private static final String ERROR = "error";

	private long idPuzzle;
	private String name;
	private String author;
	private String authorId;
	private int rows;
	private int columns;
	/**
	 * One '0' or '1' per cell in row-major order, as in PuzzleBean.
	 */
	private String data;
	/**
	 * The average of the hearts given, rounded: what the result screen stores and shows.
	 */
	private int rating;
	/**
	 * The exact average of the hearts given, for the heart bars.
	 */
	private float heartNumber;
	/**
	 * The filter's heart category: 0 when not rated yet, else 1 to 3.
	 */
	private int ratingCategory;
	/**
	 * The filter's size category from the larger side: 1 up to 5, 2 up to 10, 3 up to 15, 4 above.
	 */
	private int sizeCategory;
	private String sizeString;
	/**
	 * "yyyy-MM-dd HH:mm:ss".
	 */
	private String uploadDate;
	/**
	 * Milliseconds; 0 means no record yet.
	 */
	private long worldRecord;
	private String worldRecordUserId;
	private String worldRecordName;
	private String worldRecordLocation;

	public long getIdPuzzle() {
		return idPuzzle;
	}

	public String getName() {
		return name;
	}

	public String getAuthor() {
		return author;
	}

	public String getAuthorId() {
		return authorId;
	}

	public int getRows() {
		return rows;
	}

	public int getColumns() {
		return columns;
	}

	public String getData() {
		return data;
	}

	public int getRating() {
		return rating;
	}

	public float getHeartNumber() {
		return heartNumber;
	}

	public int getRatingCategory() {
		return ratingCategory;
	}

	public int getSizeCategory() {
		return sizeCategory;
	}

	public String getSizeString() {
		return sizeString;
	}

	public String getUploadDate() {
		return uploadDate;
	}

	public long getWorldRecord() {
		return worldRecord;
	}

	public String getWorldRecordUserId() {
		return worldRecordUserId;
	}

	public String getWorldRecordName() {
		return worldRecordName;
	}

	public String getWorldRecordLocation() {
		return worldRecordLocation;
	}

	/**
	 * Asks for one page of the server's puzzles: rowCount puzzles from offset on. A progress
	 * dialog is shown while it runs.
	 */
	public static void requestRemotePuzzles(Context context, int rowCount, int offset,
			final OnRemotePuzzlesRequest listener) {
		ServerConnection con = new ServerConnection(context);
		con.setOnHttpResultListener(new ServerConnection.OnHttpResultListener() {
			@Override
			public void onHttpResult(int requestType, String result) {
				ArrayList<RemotePuzzle> puzzles = parsePuzzles(result);
				if (puzzles != null) {
					listener.onRemotePuzzlesInfoReady(puzzles);
				} else {
					listener.onRemotePuzzlesInfoError(result);
				}
			}

			@Override
			public void onHttpError(int requestType, String error) {
				listener.onRemotePuzzlesInfoError(error);
			}
		});
		con.requestPuzzles(rowCount, offset);
	}

	/**
	 * Asks for the puzzle whose remote id is stored in the puzzle file fileName.
	 */
	public static void requestRemotePuzzle(Context context, String fileName, View progressView,
			OnRemotePuzzleRequest listener) {
		ServerConnection con = getConnection(context, progressView, listener);
		con.requestPuzzle(getRemoteId(context, fileName));
	}

	/**
	 * Sends a world record for the puzzle file's remote puzzle; the listener gets the puzzle with
	 * the record the server keeps.
	 */
	public static void saveWorldRecord(Context context, String fileName, WorldRecord wr,
			View progressView, OnRemotePuzzleRequest listener) {
		ServerConnection con = getConnection(context, progressView, listener);
		con.setWorldRecord(getRemoteId(context, fileName), wr);
	}

	/**
	 * Sends the user's hearts for the puzzle file's remote puzzle. A first rating counts a new
	 * vote; a later one replaces oldRate. The listener gets the puzzle with its new rating.
	 */
	public static void saveRate(Context context, String fileName, int newRate, int oldRate,
			boolean isFirst, View progressView, OnRemotePuzzleRequest listener) {
		ServerConnection con = getConnection(context, progressView, listener);
		con.ratePuzzle(getRemoteId(context, fileName), newRate, oldRate, isFirst);
	}

	private static String getRemoteId(Context context, String fileName) {
		return "" + PuzzleBean.getFromFile(context, fileName).getRemoteId();
	}

	/**
	 * A connection without the modal dialog that toggles progressView and reports one puzzle.
	 */
	private static ServerConnection getConnection(Context context, View progressView,
			final OnRemotePuzzleRequest listener) {
		ServerConnection con = new ServerConnection(context, false);
		con.setProgressView(progressView);
		con.setOnHttpResultListener(new ServerConnection.OnHttpResultListener() {
			@Override
			public void onHttpResult(int requestType, String result) {
				RemotePuzzle puzzle = parsePuzzle(result);
				if (puzzle != null) {
					listener.onRemotePuzzleInfoReady(puzzle);
				} else {
					listener.onRemotePuzzleInfoError(result);
				}
			}

			@Override
			public void onHttpError(int requestType, String error) {
				listener.onRemotePuzzleInfoError(error);
			}
		});
		return con;
	}

	/**
	 * Null unless the reply is a JSON object without an "error" key.
	 */
	private static RemotePuzzle parsePuzzle(String result) {
		try {
			JsonElement json = JsonParser.parseString(result);
			if (json.isJsonObject() && !json.getAsJsonObject().has(ERROR)) {
				return new Gson().fromJson(json, RemotePuzzle.class);
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Null unless the reply is a JSON array.
	 */
	private static ArrayList<RemotePuzzle> parsePuzzles(String result) {
		try {
			JsonElement json = JsonParser.parseString(result);
			if (json.isJsonArray()) {
				return new Gson().fromJson(json, new TypeToken<ArrayList<RemotePuzzle>>(){}.getType());
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		return null;
	}
}
