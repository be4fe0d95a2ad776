package com.galsanix.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.galsanix.customviews.PuzzleBean;
import com.galsanix.preference.LockPreferences;
import com.galsanix.preference.MyAppPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class UpdateFunctions {

	
	/**
	 * Checks the current version with the old, if there is a difference makes 
	 * all the necessary transition moves and updates the version
	 * 
	 * @param context
	 */
	public static void checkForUpdate(Context context){
		boolean isFirst = MyAppPreferences.isFirst(context);
		int oldVersion = MyAppPreferences.getOldVersion(context);
		int currentVersion = getCurrentVersion(context);
		if ( isFirst ){
			copyPuzzleFiles(context);
			MyAppPreferences.updateVersion(context);
		} else if ( oldVersion < currentVersion ) {
			// Upgrade paths depend only on the stored version. Version 15 only gains puzzles it
			// lacks. Versions 7 to 12 get a full reinstall of puzzle files with record times
			// carried over. Versions below 7 lose their old puzzles and times. Versions 13, 14 and
			// above 15 only get the version update and level update.
			if ( oldVersion == 15 ){
				copyNewPuzzles(context);
			} 
			else if ( oldVersion >= 7 && oldVersion < 13 ) {
				// Times must be read before deleteOldPuzzles removes the files that hold them.
				// They are then applied to the freshly copied files by setNewTimes.
				HashMap<String, Long> times = getTimesHashMap(context);
				deleteSharePrefs(context);
				deleteOldPuzzles(context);
				copyPuzzleFiles(context);
				setNewTimes(context, times);
			} else if ( oldVersion < 7 ) {
				deleteSharePrefs(context);
				deleteOldPuzzles(context);
				copyPuzzleFiles(context);
			} 
			// Stored only after the upgrade path has run, so an upgrade that stops is run again.
			MyAppPreferences.updateVersion(context);
			
			LockPreferences.updateCurrentLevel(context);
		}
	}


	/**
	 * Get the old values stored in the old format <puzzleName, recordTime>
	 * 
	 * @param context
	 * @return
	 */
	private static HashMap<String, Long> getTimesHashMap(Context context) {
		HashMap<String, Long> times = new HashMap<String, Long>(); 
		String [] fileNames = context.fileList();
		for ( int i = 0 ; i < fileNames.length ; i++ ){
			File file = new File(context.getFilesDir().getPath() + "/" + fileNames[i]);
			if ( file.exists() ){
				// Each stored file must hold '/'-separated fields with a numeric record time at
				// index 3. A file that is empty, has fewer fields or text there is skipped.
				try {
					long time = Long.parseLong(UpdateFunctions.getDataFromFile(context, fileNames[i], 3));
					times.put(fileNames[i], time);
				} catch ( Exception e ){
					e.printStackTrace();
				}
			}
		}
		return times;
	}
	
	/**
	 * Get some data from a file
	 * 
	 * @param context
	 * @param filename
	 * @param index
	 * @return
	 */
	public static String getDataFromFile(Context context, String filename, int index){
		String data = readFile(context, filename);
		
		String [] dataSplitted = data.split("/");
		
		return dataSplitted[index];
	}
	
	
	/**
	 * Reads from the specified file
	 * 
	 * @param filename
	 * @return
	 */
	public static String readFile(Context context, String filename){
		String data = null;
		FileInputStream inputStream;
		try {
		   inputStream = context.openFileInput(filename);
		   // The buffer is sized once from available(). If the file is empty or cannot be opened or
		   // read, null is returned.
		   byte[] input = new byte[inputStream.available()];
		   // An empty file reads 0 bytes forever, so stop on anything but a positive count.
		   while ( inputStream.read(input) > 0 ) {
			   data = new String(input);
		   }
		   inputStream.close();
		} catch (FileNotFoundException e) {
		   e.printStackTrace();
		} catch (IOException e) {
		   e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Add the recordTimes to the new Files, matched by the old puzzle name.
	 * 
	 * @param context
	 * @param times
	 */
	private static void setNewTimes(Context context, HashMap<String, Long> times) {
		String [] filesNames = context.fileList();
		for ( int i = 0 ; i < filesNames.length ; i++ ){
			File file = new File(context.getFilesDir().getPath() + "/" + filesNames[i]);
			
			if ( file.exists() ){
				PuzzleBean p;
				// A file that is not a puzzle is skipped.
				try {
					p = PuzzleBean.getFromFile(context, filesNames[i]);
				} catch ( Exception e ){
					e.printStackTrace();
					continue;
				}
				
				String oldFileName = p.getOldFileName();
				
				Long time = times.get(oldFileName);
				
				// A missing or zero time leaves the puzzle unsolved and its file unwritten.
				if ( time != null && time != 0 ) {
					p.setLocalRecord(time);
					p.setSolved(true);
					p.toFile(context);
				}
			}
		}
	}

	private static void deleteOldPuzzles(Context context) {
		String [] filesNames = context.fileList();
		for ( int i = 0 ; i < filesNames.length ; i++ ){
			File file = new File(context.getFilesDir().getPath() + "/" + filesNames[i]);
			
			// Only files whose extension is empty are deleted, so any file with an extension
			// survives the upgrade.
			if ( file.exists() && "".equals(AndroidFileIO.getFileExtension(filesNames[i])) ){
				file.delete();
			}
		}
	}

	private static void deleteSharePrefs(Context context) {
		// The path climbs from the files directory to the sibling shared_prefs directory.
		File file = new File(context.getFilesDir(), "../shared_prefs/GameNormalActivity.xml");

		if ( file.exists()){
			file.delete();
		}
	}

	public static int getCurrentVersion(Context context) {
		// Stays 1 when the package info cannot be read.
		int version = 1;
		PackageManager m = context.getPackageManager();
		String s = context.getPackageName();
		try {
			PackageInfo p = m.getPackageInfo(s, 0);
	    	version = p.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    
	    return version;
	}
	
	/**
	 * Copy the provided puzzles after install the app.
	 * 
	 * @param context
	 */
	private static void copyPuzzleFiles(Context context){
		AssetManager assetManager = context.getResources().getAssets();
		
		String[] puzzleFiles = null;
		
		try {
			puzzleFiles = assetManager.list("puzzles");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		for ( int i = 0 ; i < puzzleFiles.length ; i++ ){
			// Each asset is copied on its own, so a failure is logged and the remaining files are
			// still copied.
			try {
				String assetPath = "puzzles/" + puzzleFiles[i];
				InputStream in = assetManager.open(assetPath);
				
				OutputStream out = context.openFileOutput(puzzleFiles[i], Context.MODE_PRIVATE);
				
				AndroidFileIO.copyFile(in, out);
				
				in.close();
				out.flush();
				out.close();
			} catch ( Exception e ){
				e.printStackTrace();
			}
		}
	}


	private static void copyNewPuzzles(Context context) {
		AssetManager assetManager = context.getResources().getAssets();
	
		try {
			for (String puzzleFile : assetManager.list("puzzles")) {
			    File file = new File(context.getFilesDir(), "/" + puzzleFile);
			    // Files already present are not overwritten, so solved state and record times
			    // stored in them are kept.
			    if (!file.exists()){
			    	String assetPath = "puzzles/" + puzzleFile;
					InputStream in = assetManager.open(assetPath);
					
					OutputStream out = context.openFileOutput(puzzleFile, Context.MODE_PRIVATE);
					
					AndroidFileIO.copyFile(in, out);
					
					in.close();
					out.flush();
					out.close();
			    }
			}
		} catch (IOException e) {
			e.printStackTrace();
		} 
	    		
	}
}
