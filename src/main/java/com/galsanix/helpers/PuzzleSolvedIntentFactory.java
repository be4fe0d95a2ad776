/*
 * Chooses which solved-puzzle screen to open from the puzzle file's extension and passes the solve
 * time and file name along.
 */
package com.galsanix.helpers;

import android.content.Context;
import android.content.Intent;

import com.galsanix.nonologic.PuzzleSolvedFriend;
import com.galsanix.nonologic.PuzzleSolvedInternet;
import com.galsanix.nonologic.PuzzleSolvedNonologic;
import com.galsanix.nonologic.PuzzleSolvedUser;

public class PuzzleSolvedIntentFactory {

	public Intent getIntentByType(Context context, String fileName, long time) {
		String fileExtension = AndroidFileIO.getFileExtension(fileName);
		Intent intent;
		
		if (AndroidFileIO.PUZZLE_EXTENSION_NONOLOGIC.equals(fileExtension)) {
			intent = new Intent(context, PuzzleSolvedNonologic.class);
			
		} else if (AndroidFileIO.PUZZLE_EXTENSION_DOWNLOADED.equals(fileExtension)) {
			intent = new Intent(context, PuzzleSolvedInternet.class);
			
		} else if (AndroidFileIO.PUZZLE_EXTENSION_USER.equals(fileExtension)) {
			intent = new Intent(context, PuzzleSolvedUser.class);
			
		} else {
			// Any other extension, including pzf and names with no dot, opens the friend screen.
			intent = new Intent(context, PuzzleSolvedFriend.class);
		}
		
		// Stored under the keys 'time' (a long) and 'fileName'.
		intent.putExtra("time", time);
	    intent.putExtra("fileName", fileName);
	    return intent;
	}
	
}
