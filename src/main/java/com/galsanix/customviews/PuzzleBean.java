/*
 * Holds one puzzle's metadata and cell data, read from and written to files as JSON with Gson
 * through AndroidFileIO. fileName is transient, so Gson never stores it; loading sets it from the
 * name the file was read by. Difficulty group and achievement level are derived from the silver
 * and gold times, with zero stored times replaced by defaults in their getters. Beans can also be
 * built from a RemotePuzzle, and a saved puzzle can be checked for enough '1' cells before it is
 * sent.
 */
package com.galsanix.customviews;

import android.content.Context;

import com.google.gson.Gson;
import com.galsanix.helpers.AndroidFileIO;
import com.galsanix.helpers.RemotePuzzle;

import java.util.HashMap;

public class PuzzleBean
{
	public static final int FREE_EASY = 1;
	public static final int FREE_MEDIUM = 2;
	public static final int FREE_HARD = 3;
	public static final int PRO = 4;
	
	/**
	 * Times are in milliseconds: 5 and 20 minutes.
	 */
	public static final int EASY_TIME = 300000;//5 * 60 * 1000
	public static final int MEDIUM_TIME = 1200000;//20 * 60 * 1000
	
	public static final int DEFAULT_SILVER_TIME = 60000; //1 minuto
	public static final int DEFAULT_GOLD_TIME = 30000; //30 segundos
	
	/**
	 * Skipped by Gson, so the name comes from the file path rather than the file content.
	 */
	private transient String fileName;
	private int version;
	private int source;
	private String author;
	private long silverTime;
	private long goldTime;
	private String data;
	private int rows;
	private int columns;	
	private boolean solved;
	private boolean opened;
	private String authorId;
	private long remoteId = 0;
	private long localRecord;
	/**
	 * Names keyed by language code; getBlank creates the map, otherwise it comes from the JSON.
	 */
	private HashMap<String, String> languages;
	
	private String oldFileName;
	private boolean rated;
	private int rating;
	
	public String getFileName() 
	{
		return fileName;
	}
	
	public static String getFileNameWithOutExtension(String fileName)
	{
		// Keeps the text before the first dot, so "a.b.pzd" gives "a"; a name with no dot makes
		// indexOf return -1 and substring throws.
		return fileName.substring(0,fileName.indexOf("."));
	}
	
	public void setFileName(String fileName) 
	{
		this.fileName = fileName;
	}
		
	public static PuzzleBean getFromFile(Context context,String fileName)
	{
		String jsonObj = AndroidFileIO.readFile(context, fileName);
		Gson gson = new Gson();
		PuzzleBean pb = gson.fromJson(jsonObj, PuzzleBean.class);
		// Set after parsing because the transient field is never filled from JSON.
		pb.setFileName(fileName);
		return pb;
	}
	
	public static PuzzleBean getBlank(Context context, int rows, int columns)
	{
		PuzzleBean pb = new PuzzleBean();
		pb.setRows(rows);
		pb.setColumns(columns);
		pb.languages = new HashMap<String, String>();
		return pb;
	}
	
	public boolean toFile(Context context, String fileName)
	{
		String jsonPb = this.toJson();				
		return AndroidFileIO.saveDataToFile(context, fileName, jsonPb);
	}
	
	public boolean toFile(Context context)
	{
		String jsonPb = this.toJson();				
		// Writes under the stored fileName, so it must have been set by getFromFile, getFromRemote
		// or setFileName.
		return AndroidFileIO.saveDataToFile(context, fileName, jsonPb);
	}
	
	public String toJson()
	{
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	public boolean isSolved() 
	{
		return solved;
	}

	public void setSolved(boolean solved) 
	{
		this.solved = solved;
	}
	
	public int getPuzzleGroup()
	{
		// Source 1 is PRO whatever the time; otherwise the raw silverTime field is used, not the
		// defaulted getter, so 0 gives FREE_EASY, 600000 gives FREE_MEDIUM, exactly 1200000 is
		// still FREE_MEDIUM and 1200001 is FREE_HARD.
		if (this.source == 1) return PRO;
		else if (silverTime > MEDIUM_TIME) return FREE_HARD;
		else if (silverTime  >= EASY_TIME) return FREE_MEDIUM;
		else return FREE_EASY;
	}
	
	public int getRating() 
	{
		return rating;
	}

	public void setRating(int rating)
	{
		this.rating = rating;
	}

	public int getVersion() 
	{
		return version;
	}

	public void setVersion(int version) 
	{
		this.version = version;
	}

	public int getSource() 
	{
		return source;
	}

	public void setSource(int source) 
	{
		this.source = source;
	}

	public long getLocalRecord() {
		return localRecord;
	}

	public void setLocalRecord(long localRecord) {
		this.localRecord = localRecord;
	}

	public String getAuthor() 
	{
		return author;
	}

	public void setAuthor(String author) 
	{
		this.author = author;
	}

	public int getRows() 
	{
		return rows;
	}

	public void setRows(int rows) 
	{
		this.rows = rows;
	}

	public int getColumns() 
	{
		return columns;
	}

	public void setColumns(int columns) 
	{
		this.columns = columns;
	}

	public String getData() 
	{
		return data;
	}

	public void setData(String data) 
	{
		this.data = data;
	}
	
	public String getSize()
	{
		return rows  + " x " + columns;
	}

	public String getLanguage(String language) 
	{
		String name = languages.get(language);
		// Missing or empty names fall back to the "en" entry, which may itself be null.
		return ("".equals(name) || name == null)?languages.get("en"):name;
	}
	
	public void setLanguage(String language, String name)
	{
		languages.put(language, name);
	}
		
	public long getSilverTime() 
	{
		// Zero means unset and yields the one-minute default.
		return (silverTime != 0)? silverTime:DEFAULT_SILVER_TIME;
	}

	public void setSilverTime(long silverTime) 
	{
		this.silverTime = silverTime;
	}

	public long getGoldTime() 
	{
		return (goldTime != 0)? goldTime:DEFAULT_GOLD_TIME;
	}

	public void setGoldTime(long goldTime) 
	{
		this.goldTime = goldTime;
	}
	
	public static final int ACHIEVEMENT_NONE = 0;
	public static final int ACHIEVEMENT_BRONZE = 1;
	public static final int ACHIEVEMENT_SILVER = 2;
	public static final int ACHIEVEMENT_GOLD = 3;
	
	public int getAchievement(long record)
	{
		// Lower times are better and 0 means no record; with default thresholds, 25000 gives GOLD,
		// 45000 gives SILVER, and 90000 gives BRONZE only if solved, else NONE.
		if (record != 0 && getGoldTime() >= record) return ACHIEVEMENT_GOLD;
		else if (record != 0 && getSilverTime() >= record) return ACHIEVEMENT_SILVER;
		else if (record != 0 && isSolved()) return ACHIEVEMENT_BRONZE;
		else return ACHIEVEMENT_NONE;
	}
	
	public int getAchievement()
	{
		return getAchievement(localRecord);
	}
	
	public void setOldFileName(String oldFileName) 
	{
		this.oldFileName = oldFileName;
	}
	
	public String getOldFileName()
	{
		return oldFileName;
	}
	
	public void setRated(boolean rated) 
	{
		this.rated = rated;		
	}
	
	public boolean isRated() 
	{
		return this.rated;
	}

	public static PuzzleBean getFromRemote(Context context, RemotePuzzle puzzle) 
	{
		// Built through getBlank so the languages map exists before setLanguage is called.
		PuzzleBean pb = PuzzleBean.getBlank(context, puzzle.getRows(), puzzle.getColumns());
		pb.setAuthor(puzzle.getAuthor());
		pb.setAuthorId(puzzle.getAuthorId());
		pb.setData(puzzle.getData());
		pb.setLanguage("en", puzzle.getName());
		// The remote id becomes the file name with a ".pzd" extension.
		pb.setFileName(puzzle.getIdPuzzle()  + "." + "pzd");
		pb.setRemoteId(puzzle.getIdPuzzle());
		
		return pb;
	}

	public static boolean validatePuzzleToSend(Context context, String fileName) 
	{
		PuzzleBean puzzle = PuzzleBean.getFromFile(context, fileName);
		String data = puzzle.getData();
		int numWhites = 0;
		for (int i =0; i < data.length(); i++)
		{
			if (data.charAt(i) == '1') numWhites++;
		}
	
		// Integer division makes this strictly more than a tenth: a 10 by 10 puzzle (100 / 10 =
		// 10) needs at least 11 '1' characters.
		return  puzzle.getRows() * puzzle.getColumns() / 10 < numWhites;
	}

	public void setRemoteId(long remoteId) {
		this.remoteId = remoteId;
	}

	public long getRemoteId() {
		return remoteId;
	}

	public boolean isOpened() {
		return opened;
	}

	public void setOpened(boolean opened) {
		this.opened = opened;
	}

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}
}
