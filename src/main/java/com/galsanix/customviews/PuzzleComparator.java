/*
 * Orders PuzzleBeans by a single field chosen at construction: silver time, rating or file name.
 */
package com.galsanix.customviews;

import java.util.Comparator;

public class PuzzleComparator implements Comparator<PuzzleBean>
{
	private int fieldComparator;
	public static final int DIFFICULTY_COMPARE = 0;
	public static final int RATING_COMPARE = 1;
	public static final int FILENAME_COMPARE = 2;
	
	public PuzzleComparator(int fieldComparator)
	{
		this.fieldComparator = fieldComparator;
	}
	
	@Override
	public int compare(PuzzleBean p1, PuzzleBean p2) 
	{
		// An unknown field code leaves 1, so every pair compares as greater.
		int result = 1;
		
		switch (fieldComparator)
		{
			case DIFFICULTY_COMPARE: 
				// Uses getSilverTime, so unset times sort as the 60000 default.
				result =  (p1.getSilverTime() > p2.getSilverTime()?1:(p1.getSilverTime() == p2.getSilverTime()?0:-1));
				break;
	
			case RATING_COMPARE:
				result =  (p1.getRating() > p2.getRating()?1: (p1.getRating() == p2.getRating()?0:-1));
				break;
			
			case FILENAME_COMPARE:
				// File names must be non-null here.
				result =  p1.getFileName().compareTo(p2.getFileName());
				break;
		
		}
		
		return result;
	}
}
