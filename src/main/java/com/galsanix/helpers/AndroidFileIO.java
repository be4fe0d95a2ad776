/*
 * Reads and writes whole strings in the app's private file storage, counts stored files by
 * extension, tallies solved built-in puzzles by group by parsing each file as a PuzzleBean with
 * Gson, and copies streams. The three-letter extension constants tag a puzzle's origin and are
 * matched through getFileExtension.
 */
package com.galsanix.helpers;

import android.content.Context;

import com.google.gson.Gson;
import com.galsanix.customviews.PuzzleBean;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class that holds several I/O operations
 * 
 */
public class AndroidFileIO {
	
	public static final String PUZZLE_EXTENSION_NONOLOGIC = "pzn",
								PUZZLE_EXTENSION_FRIEND = "pzf",
								PUZZLE_EXTENSION_USER = "pzu",
								PUZZLE_EXTENSION_DOWNLOADED = "pzd";
	
    public static String readFile(Context context, String fileName) {
		String data = null;
		
    	try {
    		FileInputStream fis  = context.openFileInput(fileName);
			byte[] buffer = new byte[fis.available()];
    		
			// A zero-length buffer reads 0 bytes forever, so stop on anything but a positive count
			while (fis.read(buffer) > 0){
				data = new String(buffer);
			}
			fis.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	// Null if the file is missing, unreadable or empty, since an empty file never enters the
    	// loop body.
    	return data;
    }
    
    public static Boolean saveDataToFile(Context context, String fileName, String data) {
    	Boolean success = false;
    	
    	try {
    		FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
    		// MODE_PRIVATE replaces any existing content, and the text is encoded with the
    		// platform default charset.
    		fos.write(data.getBytes());
    		fos.close();
    		success = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			success = false;
		} catch (IOException e) {
			e.printStackTrace();
			success = false;		
		}
		
		return success;
    }
    
	public static int getFileCount(Context context, String extension) {
		final String[] items;
		int count = 0;
		String fileExtension;
		
		items = context.fileList();
		// A null extension counts every file; names without a dot get an empty extension and match
		// no constant.
		if (extension != null) {
			for (int i=0; i<items.length; i++) {
				fileExtension = getFileExtension(items[i]);
				if (extension.equals(fileExtension))
					count++;
			}
		} else {
			count = items.length;
		}
				
		return count;
	}
	
	public static int[] getNonologicSolvedPuzzles(Context context) {
		// Counters for groups 1, 2 and 3 sit at indices 0 to 2, and any other group number goes to
		// index 3.
		int[] puzzleArray = new int[4];
		final String[] items;
		String itemData, fileExtension;
		PuzzleBean puzzle;
		Gson gson  = new Gson();
		
		items = context.fileList();
		for (int i=0; i<items.length; i++) {
			// Every stored file is read and parsed regardless of extension; the extension is
			// checked only for solved puzzles, and a null read yields a null puzzle that is
			// skipped.
			itemData = readFile(context, items[i]);
			
			puzzle = gson.fromJson(itemData, PuzzleBean.class);
			if (puzzle != null) {
				if (puzzle.isSolved()) {
					fileExtension = getFileExtension(items[i]);
					// Only valid nonologic extension
					if (fileExtension.equals(PUZZLE_EXTENSION_NONOLOGIC)) {
						switch (puzzle.getPuzzleGroup()) {
							case 1:	puzzleArray[0]++; break;
							case 2:	puzzleArray[1]++; break;
							case 3:	puzzleArray[2]++; break;
							default:puzzleArray[3]++; break;
						}
					}
				}
			}
		}
		
		return puzzleArray;
	}
	
	
	/**
	 * Return just the extension of a file name.
	 * 
	 * @param fileName File name with extension
	 * @return If the name contains a dot, its last three characters, otherwise an empty string
	 */
	public static String getFileExtension(String fileName) {
		// Takes the last three characters, not the text after the dot; for example, 'p1.pzn' gives
		// 'pzn'.
		return fileName.contains(".") ? fileName.substring(fileName.length()-3) : "";
	}
    
	
	public static void copyFile(InputStream in, OutputStream out) {
	    // Copies in 1024-byte chunks until read returns -1; neither stream is closed here, so the
	    // caller owns both.
	    byte[] buffer = new byte[1024];
	    int read;
	    try {
	    	while ((read = in.read(buffer)) != -1) {
	    		out.write(buffer, 0, read);
	    	}
	    } catch (IOException e) {
	    	e.printStackTrace();
	    }
	}

}
