/*
 * Checks the puzzle rules without any screen. Each struct test builds a 5 x 5 PuzzleBean from a
 * row-major string where '1' is a solution cell, wraps it in a PuzzleStruct and drives it through
 * setState. It then reads back clue states, listener events or the saved string. Grid positions go
 * through cell(), which skips the clue margins the struct lays out above and left of the grid.
 * Medals and groups are read from the bean alone, and time formats from MyChronometer alone.
 */
package com.galsanix.customviews;

import static org.junit.Assert.*;

import com.galsanix.helpers.MyChronometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the game: clues crossed as lines fill, the solved check, errors, medals, groups, time formats. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleRulesTest
{
	// rows 10110 / 00000 / 11111 / 10001 / 01010: two side clue cells, three header clue cells
	private static final String DATA = "1011000000111111000101010";

	private static PuzzleBean bean(String data)
	{
		PuzzleBean bean = PuzzleBean.getBlank(null, 5, 5);
		bean.setData(data);
		return bean;
	}

	/**
	 * Maps a grid cell to the struct's flat state index: skip whole rows of full width (clue
	 * columns plus grid) for the header rows and the row, then skip the side clue cells. For DATA
	 * the width is 2 + 5 = 7, so row 0 column 0 is 7 * 3 + 2 = 23.
	 */
	private static int cell(PuzzleStruct struct, int row, int column)
	{
		return struct.getHorizontalCells() * (struct.getHeaderCells() + row) + struct.getSideCells() + column;
	}

	/**
	 * The 7 and 3 are DATA's full width and header height, so this fits only structs built from
	 * DATA; for row 0 it reads indices 21 and 22.
	 */
	private static int[] rowClues(PuzzleStruct struct, int row)
	{
		int[] states = struct.getCurrentStates();
		return new int[] { states[7 * (3 + row)], states[7 * (3 + row) + 1] };
	}

	@Test
	public void cluesAreCrossedOnlyWhenTheirRunIsSurelyInPlace()
	{
		PuzzleStruct struct = new PuzzleStruct(bean(DATA), null, true);
		assertEquals(2, struct.getSideCells());
		assertEquals(3, struct.getHeaderCells());
		// Row 0 of DATA is 10110, with clues 1 and 2, and state 1 fills a cell. A fill at column 0
		// against the edge can only be the run of 1, so that clue is crossed at once.
		struct.setState(cell(struct, 0, 0), 1);
		assertArrayEquals(new int[] { 1, 0 }, rowClues(struct, 0));
		struct.setState(cell(struct, 0, 2), 1);
		struct.setState(cell(struct, 0, 3), 1);
		// Columns 2 and 3 now hold a run of 2, but columns 1 and 4 are still open, so the run
		// could grow and its clue stays uncrossed.
		assertArrayEquals(new int[] { 1, 0 }, rowClues(struct, 0));
		struct.setState(cell(struct, 0, 1), 2);
		struct.setState(cell(struct, 0, 4), 2);
		// Marks (state 2) at columns 1 and 4 close the run on both sides, so the clue of 2 is
		// crossed too.
		assertArrayEquals(new int[] { 1, 1 }, rowClues(struct, 0));
		struct.setState(cell(struct, 0, 3), 2);
		struct.setState(cell(struct, 0, 4), 1);
		// The row now reads fill, mark, fill, mark, fill: three runs of 1 against clues 1 and 2.
		// Both clues are uncrossed, the first one included.
		assertArrayEquals(new int[] { 0, 0 }, rowClues(struct, 0));
	}

	@Test
	public void solvedWhenExactlyTheSolutionIsFilledMarksAsideAndErrorsCounted()
	{
		final int[] events = new int[2];
		PuzzleStruct struct = new PuzzleStruct(bean("1100000000000000000000001"), null, true);
		struct.setOnPuzzleEventsListener(new OnPuzzleEventsListener()
		{
			public void onPuzzleSolved() { events[0]++; }
			public void onErrorsChecked(int errors) { events[1] = errors; }
			public void onHintGiven() { }
			public void onErrorsFixed(int fixed) { }
		});
		struct.setState(cell(struct, 0, 0), 2);
		struct.setState(cell(struct, 0, 2), 1);
		struct.setState(cell(struct, 1, 1), 2);
		struct.checkErrors();
		// The mark on solution cell (0,0) and the fill on empty cell (0,2) count as errors; the
		// mark on empty cell (1,1) does not.
		assertEquals(2, events[1]);
		struct.setState(cell(struct, 0, 0), 1);
		struct.setState(cell(struct, 0, 1), 1);
		struct.setState(cell(struct, 4, 4), 1);
		struct.checkIsSolved();
		// All three solution cells are filled, but the extra fill at (0,2) keeps the puzzle
		// unsolved.
		assertEquals(0, events[0]);
		struct.setState(cell(struct, 0, 2), 0);
		struct.checkIsSolved();
		assertEquals(1, events[0]);
		// After solving, every non-solution cell is saved as 2, including cells that were never
		// marked.
		assertEquals("1122222222222222222222221", struct.getPuzzleDataToSave(PuzzleStruct.FLAG_ALL_CELLS));
	}

	@Test
	public void medalsFollowTheRecordAndGroupsFollowTheSilverTime()
	{
		PuzzleBean bean = bean(DATA);
		assertEquals(PuzzleBean.ACHIEVEMENT_NONE, bean.getAchievement(0));
		// With the bean's default times, 30000 ms is still gold and one millisecond more is
		// silver, while 0 ms earns nothing.
		assertEquals(PuzzleBean.ACHIEVEMENT_GOLD, bean.getAchievement(30000));
		assertEquals(PuzzleBean.ACHIEVEMENT_SILVER, bean.getAchievement(30001));
		// 60001 ms is past silver: no medal while unsolved, bronze once the bean is marked solved.
		assertEquals(PuzzleBean.ACHIEVEMENT_NONE, bean.getAchievement(60001));
		bean.setSolved(true);
		assertEquals(PuzzleBean.ACHIEVEMENT_BRONZE, bean.getAchievement(60001));
		assertEquals(PuzzleBean.FREE_EASY, bean.getPuzzleGroup());
		bean.setSilverTime(300000);
		bean.setGoldTime(200000);
		assertEquals(PuzzleBean.ACHIEVEMENT_GOLD, bean.getAchievement(200000));
		assertEquals(PuzzleBean.ACHIEVEMENT_SILVER, bean.getAchievement(300000));
		// The group follows the silver time: 300000 ms makes it medium and 1200001 ms hard, while
		// source 1 makes it PRO whatever the time.
		assertEquals(PuzzleBean.FREE_MEDIUM, bean.getPuzzleGroup());
		bean.setSilverTime(1200001);
		assertEquals(PuzzleBean.FREE_HARD, bean.getPuzzleGroup());
		bean.setSource(1);
		assertEquals(PuzzleBean.PRO, bean.getPuzzleGroup());
	}

	@Test
	public void timesShowMinutesSecondsAndHoursOnlyWhenThereAreAny()
	{
		assertEquals("--:--", MyChronometer.formatMillis(0));
		// Time is truncated to whole seconds: 65999 ms is 65 s, shown as 01:05; hours appear only
		// when non-zero and are not padded.
		assertEquals("01:05", MyChronometer.formatMillis(65999));
		assertEquals("1:02:03", MyChronometer.formatMillis(3723000));
		assertEquals(MyChronometer.EMPTY_RECORD_STRING, MyChronometer.formatMillisWithDecimals(0));
		// The decimals are hundredths, truncated: 61234 ms is 61 s and 234 ms, shown as 01:01.23.
		assertEquals("01:01.23", MyChronometer.formatMillisWithDecimals(61234));
		assertEquals("1:02:03.45", MyChronometer.formatMillisWithDecimals(3723456));
	}
}
