/*
 * Holds the state of a grid puzzle: a solution string of '0'/'1' cells in row-major order (rows by
 * columns) is turned into run-length clues for each row and column. Those clues are laid out on a
 * larger flat board, with a top band of column clues, a left band of row clues, a blank top-left
 * corner and the playable cells. Each board cell has an int state in currentStates, indexed by
 * absolute position row * horizontalCells + column. setState is the path for single-cell changes:
 * for a puzzle cell it re-evaluates that cell's row and column clues, sets clue cells to 1 when
 * they are satisfied, and then notifies the DataSetObserver. Saving, error checks, hints and
 * solving all work on a compact string with one digit per puzzle cell, which getAbsolutePosition
 * maps back to the board.
 */
package com.galsanix.customviews;

import android.content.Context;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class PuzzleStruct {
	/**
	 * Cell types returned by getCellType; NULL_CELL is the top-left corner where the header band
	 * and the side band overlap.
	 */
	public static final int	CLUE_HEADER_CELL			= 1;
	public static final int	CLUE_SIDE_CELL				= 2;
	public static final int	NULL_CELL					= 3;
	public static final int	PUZZLE_CELL					= 0;

	/**
	 * Cap on hints for a game; hint receives the number already used from its caller and corrects
	 * at most the remainder.
	 */
	public static final int	MAX_HINTS_ALLOWED			= 5;

	/**
	 * Flags for getPuzzleDataToSave: ONLY_ACTIVES writes every non-1 state as 0 so the result
	 * matches the solution format, while ALL_CELLS writes the raw states.
	 */
	public static final int	FLAG_ONLY_ACTIVES			= 0;
	public static final int	FLAG_ALL_CELLS				= 1;

	/**
	 * Size of the solution grid, without the clue bands.
	 */
	private final int		rows;
	private final int		columns;
	/**
	 * Column clues stored as headerCells rows of columns values: entry [k * columns + c] is the
	 * k-th clue of column c. Shorter clue lists are padded with leading zeros, so the real clues
	 * sit at the bottom of the header band.
	 */
	private int[]			columnsClues;
	/**
	 * Height of the header band, equal to the longest column clue list.
	 */
	private final int		headerCells;
	/**
	 * Board width: the side band plus the puzzle columns.
	 */
	private final int		horizontalCells;
	/**
	 * Number of positions in the header band; any absolute position below this value lies in a
	 * header row.
	 */
	private final int		totalHeaderCells;
	/**
	 * Row clues stored as [r * sideCells + k], with each row's list padded on the left with zeros.
	 */
	private int[]			rowsClues;
	private final int		sideCells;

	private final int		verticalCells;
	private final String	originalPuzzleData;
	/**
	 * For puzzle cells, 0 is untouched, 1 is filled and 2 is marked empty (a 2 over a solution 1
	 * counts as an error); for clue cells, 1 means the clue is currently satisfied.
	 */
	private int[]			currentStates;
	/**
	 * Number of filled cells in the solution, summed from the column clues; padding zeros add
	 * nothing.
	 */
	private int				totalActiveCells			= 0;
	private DataSetObserver	dataSetObserver;
	private OnPuzzleEventsListener onPuzzleEventsListener;

	/**
	 * With showClues false, the clue arrays hold one zero per row and per column, so both bands
	 * are one cell deep with blank clues and totalActiveCells stays 0. Example: solution "110011"
	 * on a 2x3 grid gives rowsClues {2,2}, columnsClues {1,2,1}, sideCells = headerCells = 1, a
	 * 4x3 board and totalHeaderCells 4.
	 */
	public PuzzleStruct(PuzzleBean puzzleBean, String puzzleDataToLoad, boolean showClues) {
		rows = puzzleBean.getRows();
		columns = puzzleBean.getColumns();
		originalPuzzleData = puzzleBean.getData();

		if (showClues) {
			setRowsClues(originalPuzzleData);
			setColumnsClues(originalPuzzleData);
		} else {
			rowsClues = new int[rows];
			columnsClues = new int[columns];
		}

		// Band sizes come from the clue array lengths, which getNumbers always makes a multiple of
		// the line count.
		sideCells = rowsClues.length / rows;
		headerCells = columnsClues.length / columns;

		horizontalCells = sideCells + columns;
		verticalCells = headerCells + rows;
		totalHeaderCells = horizontalCells * headerCells;
		currentStates = new int[horizontalCells * verticalCells];
		for (int i = 0; i < columnsClues.length; i++) {
			totalActiveCells += columnsClues[i];
		}

		// States are loaded last because setState reads the clue arrays and band sizes computed
		// above.
		if (puzzleDataToLoad != null) {
			initStates(puzzleDataToLoad);
		}
	}

	/**
	 * Keeps a single observer, so a new registration replaces the previous one; it gets
	 * onInvalidated after every state change.
	 */
	public void registerDataSetObserver(DataSetObserver dataSetObserver) {
		this.dataSetObserver = dataSetObserver;
	}

	/**
	 * Each digit of the saved string is one puzzle cell in row-major order; going through setState
	 * also refreshes the clue-cell states for that cell's row and column.
	 */
	private void initStates(String puzzleDataToLoad) {
		int absolutePosition;

		for (int i = 0; i < puzzleDataToLoad.length(); i++) {
			absolutePosition = getAbsolutePosition(i);
			setState(absolutePosition, Character.getNumericValue(puzzleDataToLoad.charAt(i)));
		}

	}

	/**
	 * True when the number of filled puzzle cells equals the solution's count, whether or not
	 * those cells are in the right places.
	 */
	public boolean isCheckable() {
		return totalActiveCells == getCurrentActiveCells();
	}

	private int getCurrentActiveCells() {
		int activeCells = 0;
		for (int i = 0; i < currentStates.length; i++) {
			if (currentStates[i] == 1 && getCellType(i) == PUZZLE_CELL) {
				activeCells++;
			}
		}

		return activeCells;
	}

	/**
	 * Example on a board 4 cells wide with one header row and one side column: position 0 is
	 * NULL_CELL, 2 is CLUE_HEADER_CELL, 4 is CLUE_SIDE_CELL and 5 is PUZZLE_CELL.
	 */
	public int getCellType(int absolutePosition) {
		int cellType;
		int relativeColumn = getColumn(absolutePosition);

		if (absolutePosition <= totalHeaderCells - 1) {
			// FIRST HALF - HEADER AREA
			if (relativeColumn < sideCells) {
				cellType = NULL_CELL;
			} else {
				cellType = CLUE_HEADER_CELL;
			}
		} else {
			// SECOND HALF - PUZZLE AREA
			if (relativeColumn < sideCells) {
				cellType = CLUE_SIDE_CELL;
			} else {
				cellType = PUZZLE_CELL;
			}
		}
		return cellType;
	}

	/**
	 * Maps a header-band position into columnsClues by removing the side-band offset from its
	 * column; the row needs no shift because the header band starts at row 0.
	 */
	private int getHeaderNumber(int absolutePosition) {
		int i;
		int relativeColumn = getColumn(absolutePosition);
		int relativeRow = getRow(absolutePosition);

		relativeColumn -= sideCells;
		i = (columns * relativeRow) + relativeColumn;

		return columnsClues[i];
	}

	/**
	 * The side band starts at column 0 but lies below the header band, so only the row is shifted.
	 */
	private int getSideNumber(int absolutePosition) {
		int i;
		int relativeColumn = getColumn(absolutePosition);
		int relativeRow = getRow(absolutePosition);

		relativeRow -= headerCells;
		i = relativeColumn + (sideCells * relativeRow);

		return rowsClues[i];
	}

	private int getColumn(int absolutePosition) {
		return absolutePosition % horizontalCells;
	}

	private int getRow(int absolutePosition) {
		return absolutePosition / horizontalCells;
	}

	/**
	 * Cuts the solution into rows strings of columns characters each; a null string yields one
	 * zero clue per row.
	 */
	private void setRowsClues(String puzzleData) {
		if (puzzleData != null) {
			String[] rowsString = new String[rows];
			for (int i = 0; i < rowsString.length; i++) {
				rowsString[i] = puzzleData.substring(columns * i, (columns * i) + columns);
			}
			rowsClues = getNumbers(rowsString);
		} else {
			rowsClues = new int[rows];
		}
	}

	/**
	 * Clues are computed on the transposed rows, which yields one list per column in column-major
	 * order; alterMatrix then reorders them into the header band's row-major layout.
	 */
	private void setColumnsClues(String puzzleData) {
		if (puzzleData != null) {
			String[] rowsString = new String[rows];
			for (int i = 0; i < rowsString.length; i++) {
				rowsString[i] = puzzleData.substring(columns * i, (columns * i) + columns);
			}

			String[] transposedData = transposeData(rowsString);

			int[] intNumbers = getNumbers(transposedData);
			columnsClues = alterMatrix(intNumbers, columns);
		} else {
			columnsClues = new int[columns];
		}
	}

	public int getHorizontalCells() {
		return horizontalCells;
	}

	public int getVerticalCells() {
		return verticalCells;
	}

	public int getSideCells() {
		return sideCells;
	}

	public int getHeaderCells() {
		return headerCells;
	}

	/**
	 * Returns the live array, so writes through it bypass the clue checks and the observer
	 * notification.
	 */
	public int[] getCurrentStates() {
		return currentStates;
	}

	/**
	 * Replaces the whole state array and notifies the observer, without recomputing the clue-cell
	 * states.
	 */
	public void setCurrentStates(int[] currentStates) {
		this.currentStates = currentStates;
		if (dataSetObserver != null) {
			dataSetObserver.onInvalidated();
		}
	}

	public int getState(int absolutePosition) {
		return currentStates[absolutePosition];
	}

	/**
	 * Clue cells set here do not trigger checkClues, so when updateStateOfClues calls back into
	 * this method there is no recursion.
	 */
	public void setState(int absolutePosition, int newState) {
		currentStates[absolutePosition] = newState;
		if (getCellType(absolutePosition) == PUZZLE_CELL) {
			checkClues(getRow(absolutePosition), getColumn(absolutePosition));
		}
		if (dataSetObserver != null) {
			dataSetObserver.onInvalidated();
		}
	}

	/**
	 * A clue value of 0 is padding from getNumbers, so it is passed as null text and the square
	 * shows no number.
	 */
	public Square getSquare(Context context, int absolutePosition) {
		Square result;
		String textNumber;

		switch (getCellType(absolutePosition)) {
			case PUZZLE_CELL:
				result = new PuzzleSquare(context);
			break;

			case CLUE_HEADER_CELL:
				textNumber = getHeaderNumber(absolutePosition) + "";
				textNumber = "0".equals(textNumber) ? null : textNumber;
				result = new ClueSquare(context, textNumber, ClueSquare.HEADER_CELL);
			break;

			case CLUE_SIDE_CELL:
				textNumber = getSideNumber(absolutePosition) + "";
				textNumber = "0".equals(textNumber) ? null : textNumber;
				result = new ClueSquare(context, textNumber, ClueSquare.SIDE_CELL);
			break;

			case NULL_CELL:
				result = new NullSquare(context);
			break;

			default:
				result = null;
		}

		return result;
	}

	/**
	 * Walks positions in order and keeps only puzzle cells, so the output has rows * columns
	 * digits that line up index by index with originalPuzzleData.
	 */
	public String getPuzzleDataToSave(int allData) {
		StringBuilder puzzleData = new StringBuilder();

		for (int i = 0; i < currentStates.length; i++) {
			if (getCellType(i) == PUZZLE_CELL) {
				if (currentStates[i] != 1 && allData != FLAG_ALL_CELLS) {
					puzzleData.append(0);
				} else {
					puzzleData.append(currentStates[i]);
				}
			}
		}

		return puzzleData.toString();
	}

	/**
	 * Transposes a flat matrix of columns lists, each length / columns long. Example: columns 3
	 * and input {1,2, 3,4, 5,6} gives {1,3,5, 2,4,6}: the first clue of every column, then the
	 * second clue of every column.
	 */
	private static int[] alterMatrix(int[] intNumbers, int columns) {
		int length = intNumbers.length;
		int rows = length / columns;
		int[] alteredMatrix = new int[length];
		int invertedRow, invertedColumn;
		for (int i = 0; i < length; i++) {
			invertedRow = i / rows;
			invertedColumn = i % rows;
			alteredMatrix[invertedColumn * columns + invertedRow] = intNumbers[i];
		}
		return alteredMatrix;
	}

	/**
	 * Turns each '0'/'1' string into the lengths of its runs of '1', pads every list on the left
	 * with zeros to the longest list length, and flattens them with maxRuns values per line.
	 * Example: {"110","011","101"} gives the lists 2, 2 and 1-1, so maxRuns is 2 and the result is
	 * {0,2, 0,2, 1,1}.
	 */
	private static int[] getNumbers(String[] vectors) {
		int maxRuns = 0;
		int runCount;

		String[] numbers = new String[vectors.length];

		for (int i = 0; i < vectors.length; i++) {
			// split drops trailing empty strings and keeps leading ones only when a run follows,
			// so empty entries are skipped; an all-zero line splits to an empty array.
			String[] activeGroups = vectors[i].split("0");
			runCount = 0;

			for (int k = 0; k < activeGroups.length; k++) {
				if (!"".equals(activeGroups[k])) {
					runCount++;

					if (numbers[i] == null) {
						numbers[i] = Integer.toString(activeGroups[k].length());
					} else {
						numbers[i] = numbers[i] + "-" + Integer.toString(activeGroups[k].length());
					}
				}
			}
			if (runCount > maxRuns) {
				maxRuns = runCount;
			}
			// An all-zero line gets the single clue 0, so the padding and parsing below still have
			// a value to work on.
			if (activeGroups.length == 0) {
				numbers[i] = "0";
			}
		}

		// NORMALIZE NUMBER OF ROWS AND COLUMNS...
		for (int i = 0; i < numbers.length; i++) {
			String[] simpleLine = numbers[i].split("-");
			// simpleLine is taken once before this loop, so the padding count stays fixed while
			// numbers[i] grows.
			for (int k = 0; k < maxRuns - simpleLine.length; k++) {
				numbers[i] = "0-" + numbers[i];
			}
		}

		int[] array = new int[vectors.length * maxRuns];

		for (int i = 0; i < vectors.length; i++) {
			String[] simpleLine = numbers[i].split("-");
			for (int k = 0; k < maxRuns; k++) {
				array[i * maxRuns + k] = Integer.parseInt(simpleLine[k]);
			}
		}

		return array;
	}

	/**
	 * Builds one string per column from row strings of equal length; the column count is taken
	 * from the first row.
	 */
	private static String[] transposeData(String[] vector) {
		int rows = vector.length;
		int columns = vector[0].length();
		int rowsInverted = columns;
		String[] matrix = new String[rowsInverted];

		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				if (matrix[j] != null) {
					matrix[j] = (matrix[j] + vector[i].charAt(j));
				} else {
					matrix[j] = ("" + vector[i].charAt(j));
				}
			}
		}

		return matrix;
	}

	/**
	 * Marks every untouched puzzle cell as 2 and every clue cell still at 0 as satisfied; filled
	 * and already marked cells are left unchanged.
	 */
	public void completePuzzle() {
		for (int i = 0; i < currentStates.length; i++) {
			if (getCellType(i) == PUZZLE_CELL) {
				if (getState(i) == 0) {
					setState(i, 2);
				}
			} else if (getCellType(i) == CLUE_HEADER_CELL || getCellType(i) == CLUE_SIDE_CELL) {
				if (getState(i) == 0) {
					setState(i, 1);
				}
			}
		}
	}

	/**
	 * Row and column are board coordinates, and positions in the clue bands are ignored. If a
	 * line's filled blocks already outnumber its clues, all of its clue cells are reset to 0;
	 * otherwise its blocks are matched against the clues and each clue cell is set to 1 or 0.
	 */
	public void checkClues(int row, int column) {
		if (column >= sideCells && row >= headerCells) {
			int[] columnClues = getHeaderNumbers(column);
			// Padding zeros are removed so the clue list lines up with the blocks actually found
			// in the line.
			columnClues = trimZeros(columnClues);

			int[] rowClues = getSideNumbers(row);
			rowClues = trimZeros(rowClues);

			int[] correctColumnClues;
			int[] correctRowClues;

			int[] verticalData = getVerticalData(column);
			int[] horizontalData = getHorizontalData(row);

			if (checkDataForMistakes(verticalData, columnClues)) {
				int[] verticalBlocks = makeBloks(verticalData);
				correctColumnClues = getCorrectClues(verticalBlocks, columnClues);
			} else {
				correctColumnClues = new int[columnClues.length];
			}

			if (checkDataForMistakes(horizontalData, rowClues)) {
				int[] horizontalBloks = makeBloks(horizontalData);
				correctRowClues = getCorrectClues(horizontalBloks, rowClues);
			} else {
				correctRowClues = new int[rowClues.length];
			}

			updateStateOfClues(correctRowClues, correctColumnClues, row, column);
		}
	}

	private int[] getSideNumbers(int row) {
		int[] sideArray = new int[sideCells];
		int position = row * horizontalCells;
		for (int i = 0; i < sideCells; i++) {
			sideArray[i] = getSideNumber(position + i);
		}
		return sideArray;
	}

	private int[] getHeaderNumbers(int column) {
		int[] headerArray = new int[headerCells];
		int position;
		for (int i = 0; i < headerCells; i++) {
			position = (horizontalCells * i) + column;
			headerArray[i] = getHeaderNumber(position);
		}

		return headerArray;
	}

	private static int[] trimZeros(int[] clues) {
		int[] result;
		ArrayList<Integer> trimed = new ArrayList<Integer>();
		for (int i = 0; i < clues.length; i++) {
			if (clues[i] != 0) {
				trimed.add(clues[i]);
			}
		}
		result = new int[trimed.size()];
		for (int i = 0; i < trimed.size(); i++) {
			result[i] = trimed.get(i);
		}

		return result;
	}

	/**
	 * Row is a board row; the side band is skipped so that only puzzle cells are read.
	 */
	private int[] getHorizontalData(int row) {
		int[] data = new int[columns];
		int position;
		for (int i = 0; i < columns; i++) {
			position = sideCells + (horizontalCells * row) + i;
			data[i] = currentStates[position];
		}

		return data;
	}

	/**
	 * Column is a board column; reading starts just below the header band.
	 */
	private int[] getVerticalData(int column) {
		int[] data = new int[rows];
		int position;
		for (int i = 0; i < rows; i++) {
			position = totalHeaderCells + ((horizontalCells * i) + column);
			data[i] = currentStates[position];
		}

		return data;
	}

	/**
	 * Counts blocks of 1s, where a new block starts only at the start of the line or after a 2.
	 * Untouched 0 cells do not split a block, so 1,0,1 counts once and 1,2,1 counts twice. Returns
	 * false only when that count exceeds the number of clues.
	 */
	private static boolean checkDataForMistakes(int[] data, int[] clues) {
		boolean result = true;

		int blocksNumber = 0;
		int old = 2;

		for (int i = 0; i < data.length; i++) {
			if (old == 2 && data[i] == 1) {
				blocksNumber++;
				old = 1;
			}
			if (data[i] != 0) {
				old = data[i];
			}
		}

		if (blocksNumber > clues.length) {
			return false;
		}
		return result;
	}

	/**
	 * Encodes a line as block lengths, with 0 standing for a stretch of untouched cells. A 2 ends
	 * a block without adding a marker, and consecutive untouched cells collapse to a single 0.
	 * Example: 1,1,2,0,0,1 gives {2,0,1}.
	 */
	private static int[] makeBloks(int[] data) {

		ArrayList<Integer> bloks = new ArrayList<Integer>();
		int current;
		int length = 0;

		for (int i = 0; i < data.length; i++) {
			current = data[i];
			if (current == 1) {
				length++;

				if (i == (data.length - 1)) {
					bloks.add(length);
				}

			} else if (current == 2) {
				if (length != 0) {
					bloks.add(length);
				}
				length = 0;
			} else if (current == 0) {
				if (length != 0) {
					bloks.add(length);
					bloks.add(0);
					length = 0;
				} else if (length == 0 && bloks.size() == 0) {
					bloks.add(0);
				} else if (bloks.size() > 0 && bloks.get(bloks.size() - 1) != 0) {
					bloks.add(0);
				}
			}
		}

		int[] bloksInteger = new int[bloks.size()];
		for (int i = 0; i < bloksInteger.length; i++) {
			bloksInteger[i] = bloks.get(i);
		}
		return bloksInteger;
	}

	/**
	 * When untouched cells are present, only blocks before the first 0 (matched from the left) and
	 * blocks after the last 0 (matched from the right, aligned to the last clue) can confirm
	 * clues. Example: blocks {2,0,3} with clues {2,1,3} give {1,0,1}. With no 0 marker, the block
	 * count must equal the clue count, or else every result is 0.
	 */
	private static int[] getCorrectClues(int[] blocks, int[] clues) {
		int[] correctClues = new int[clues.length];

		boolean areZeros = false;

		// VER SI HAY ALGUN BLOCK IGUAL A CERO
		for (int i = 0; i < blocks.length; i++) {
			if (blocks[i] == 0) {
				areZeros = true;
			}
		}

		if (areZeros) {

			boolean broken = false;

			// de Izquierda a derecha
			int[] compareClues = new int[clues.length];

			// Slots after the first marker stay 0, which never equals a trimmed clue.
			for (int i = 0; i < compareClues.length; i++) {
				if (blocks.length > i) {
					if (!broken) {
						if (blocks[i] == 0) {
							broken = true;
						} else {
							compareClues[i] = blocks[i];
						}
					}
				}
			}

			for (int i = 0; i < compareClues.length; i++) {
				if (compareClues[i] == clues[i]) {
					correctClues[i] = 1;
				} else {
					correctClues[i] = 0;
				}
			}

			// de derecha a izquierda
			broken = false;

			compareClues = new int[clues.length];

			for (int i = 0, inv = compareClues.length - 1; i < compareClues.length; i++, inv--) {
				if (blocks.length > i) {
					if (!broken) {
						if (blocks[blocks.length - i - 1] == 0) {
							broken = true;
						} else {
							compareClues[inv] = blocks[blocks.length - i - 1];
						}
					}
				}
			}

			// This pass only sets 1s, so the matches found by the left pass are kept.
			for (int i = 0, inv = compareClues.length - 1; i < compareClues.length; i++, inv--) {
				if (compareClues[inv] == clues[inv]) {
					correctClues[inv] = 1;
				}
			}

		} else {
			if (blocks.length == clues.length) {
				for (int i = 0; i < clues.length; i++) {
					if (blocks[i] == clues[i]) {
						correctClues[i] = 1;
					} else {
						correctClues[i] = 0;
					}
				}
			}
		}

		return correctClues;
	}

	/**
	 * Trimmed clue lists sit at the right of the side band or the bottom of the header band, so
	 * the first result maps to the cell just past the padding. Example: with sideCells 3 and two
	 * row clues, the results go to side columns 1 and 2. Each setState call here notifies the
	 * observer.
	 */
	private void updateStateOfClues(int fixedRowClues[], int fixedColumnClues[], int row, int column) {
		int i;
		int offset;
		int position;

		offset = sideCells - fixedRowClues.length;
		position = (horizontalCells * row) + offset;
		for (i = 0; i < fixedRowClues.length; i++) {
			if (fixedRowClues[i] == 0) {
				setState(position + i, 0);
			} else if (fixedRowClues[i] == 1) {
				setState(position + i, 1);
			}
		}

		offset = headerCells - fixedColumnClues.length;
		for (i = 0; i < fixedColumnClues.length; i++) {
			position = (horizontalCells * (i + offset)) + column;
			if (fixedColumnClues[i] == 0) {
				setState(position, 0);
			} else if (fixedColumnClues[i] == 1) {
				setState(position, 1);
			}
		}
	}

	/**
	 * An error is a filled cell where the solution is empty, or a cell marked 2 where the solution
	 * is filled; untouched cells are not counted.
	 */
	public void checkErrors() {
		int errors = 0;

		String newPuzzleData = this.getPuzzleDataToSave(FLAG_ALL_CELLS);
		String oldPuzzleData = originalPuzzleData;
		for (int i = 0; i < newPuzzleData.length(); i++) {
			if ((oldPuzzleData.charAt(i) == '0' && newPuzzleData.charAt(i) == '1') || (oldPuzzleData.charAt(i) == '1' && newPuzzleData.charAt(i) == '2')) {
				errors++;
			}
		}
		onPuzzleEventsListener.onErrorsChecked(errors);
	}

	/**
	 * Keys are puzzle-cell indexes in row-major order, and values are the solution digit at that
	 * index.
	 */
	public HashMap<Integer, Integer> getErrors() {
		HashMap<Integer, Integer> errors = new HashMap<Integer, Integer>();

		String newPuzzleData = this.getPuzzleDataToSave(FLAG_ALL_CELLS);
		String oldPuzzleData = originalPuzzleData;
		for (int i = 0; i < newPuzzleData.length(); i++) {
			if ((oldPuzzleData.charAt(i) == '0' && newPuzzleData.charAt(i) == '1') || (oldPuzzleData.charAt(i) == '1' && newPuzzleData.charAt(i) == '2')) {
				errors.put(i, Character.getNumericValue(oldPuzzleData.charAt(i)));
			}
		}
		return errors;
	}

	/**
	 * Fixes up to MAX_HINTS_ALLOWED - hintsUsed wrong cells, taken in HashMap iteration order, by
	 * setting each to its solution (1 for filled, 2 where the solution is 0). Example: hintsUsed 3
	 * with 4 errors fixes 2. With no errors, one untouched cell is revealed instead. Once the cap
	 * is reached, it only reports 0 fixes.
	 */
	public void hint(int hintsUsed) {

		if (hintsUsed < MAX_HINTS_ALLOWED) {

			HashMap<Integer, Integer> errors = getErrors();

			if (errors.size() > 0) {
				int maxErrorsToCorrect = MAX_HINTS_ALLOWED - hintsUsed;
				int errorsToCorrect;
				if (errors.size() > maxErrorsToCorrect) {
					errorsToCorrect = maxErrorsToCorrect;
				} else {
					errorsToCorrect = errors.size();
				}

				int position;
				int state;
				int absolutePosition;
				Map.Entry<Integer, Integer> e;
				Iterator<Map.Entry<Integer, Integer>> entries = errors.entrySet().iterator();
				for (int i = 0; i < errorsToCorrect; i++) {
					e = entries.next();
					position = e.getKey();
					state = e.getValue();
					absolutePosition = getAbsolutePosition(position);
					if (state == 1) {
						setState(absolutePosition, 1);
					} else {
						setState(absolutePosition, 2);
					}
				}

				hintsUsed += errorsToCorrect;

				onPuzzleEventsListener.onErrorsFixed(errorsToCorrect);

			} else {
				// NO HAY ERRORES, SE PROCEDE A DAR UNA PISTA...
				searchForHint();
			}

			// A hint can complete the grid, so solving is checked after either branch.
			checkIsSolved();
		} else {
			onPuzzleEventsListener.onErrorsFixed(0);
		}
	}

	/**
	 * Converts a puzzle-cell index into a board position by skipping the header band and one side
	 * band for each row up to and including the cell's row. Example: with columns 3, sideCells 1
	 * and totalHeaderCells 4, index 3 becomes 4 + 3 + 2 = 9, which is row 2, column 1.
	 */
	private int getAbsolutePosition(int position) {
		int puzzleRow = position / columns;
		return (totalHeaderCells) + position + ((sideCells) * (puzzleRow + 1));
	}

	/**
	 * Rotates the current and solution strings by the same random shift, so the scan starts at a
	 * random cell. It reveals the first untouched cell found and maps the rotated index back with
	 * i + shift modulo length; example: length 6, shift 4 and a hit at 3 give index 1. If no cell
	 * is untouched, nothing changes and no event fires.
	 */
	private void searchForHint() {
		String newPuzzleData = this.getPuzzleDataToSave(FLAG_ALL_CELLS);
		String oldPuzzleData = originalPuzzleData;

		int length = newPuzzleData.length();

		Random random = new Random();
		random.setSeed(new Date().getTime());

		int shift = random.nextInt(length);

		newPuzzleData = shiftString(newPuzzleData, shift);
		oldPuzzleData = shiftString(oldPuzzleData, shift);
		int absolutPosition;
		int state;
		int position;
		for (int i = 0; i < newPuzzleData.length(); i++) {
			if (newPuzzleData.charAt(i) == '0') {
				char[] charArray = newPuzzleData.toCharArray();
				charArray[i] = oldPuzzleData.charAt(i);
				position = i + shift;
				if (position >= length) {
					position = position - length;
				}
				absolutPosition = getAbsolutePosition(position);
				state = Character.getNumericValue(oldPuzzleData.charAt(i));
				if (state == 1) {
					setState(absolutPosition, 1);
				} else {
					setState(absolutPosition, 2);
				}
				onPuzzleEventsListener.onHintGiven();
				// Setting i to length ends the scan after a single reveal.
				i = length;
			}
		}
	}

	/**
	 * Rotates the string left by shift, which must lie between 0 and the string length.
	 */
	private String shiftString(String string, int shift) {
		String partA = string.substring(0, shift);
		String partB = string.substring(shift);

		return partB + partA;
	}

	/**
	 * Marked and untouched cells both save as 0 under FLAG_ONLY_ACTIVES, so the puzzle counts as
	 * solved exactly when the filled cells match the solution. Nothing happens when no listener is
	 * set.
	 */
	public void checkIsSolved() {
		if (onPuzzleEventsListener != null) {
			String newPuzzleData = this.getPuzzleDataToSave(FLAG_ONLY_ACTIVES);
	
			if (originalPuzzleData.equals(newPuzzleData)) {
				onPuzzleEventsListener.onPuzzleSolved();
				completePuzzle();
			}
		}
	}

	public void setOnPuzzleEventsListener(OnPuzzleEventsListener onPuzzleGameListener) {
		this.onPuzzleEventsListener = onPuzzleGameListener;
	}

	/**
	 * Counts from the first puzzle row, so it is true for the 5th, 10th and later multiples of
	 * five; header rows give a negative or zero remainder and never match.
	 */
	public boolean isRowMultipleOfFive(int position) {
		int row = getRow(position);
		return (row - headerCells) % 5 == 4;
	}

	public boolean isColumnMultipleOfFive(int position) {
		int column = getColumn(position);
		return (column - sideCells) % 5 == 4;
	}

	/**
	 * firstId is a column index. If it falls in the side band, it is moved to the first puzzle
	 * column and one column is dropped. Returns the positions of zoomXCells columns across every
	 * board row, header rows included, row by row.
	 */
	public ArrayList<Integer> getZoomLineXIds(int firstId, int zoomXCells) {
		if (firstId < sideCells) {
			firstId = sideCells;
			zoomXCells--;
		}

		ArrayList<Integer> zoomedXIds = new ArrayList<Integer>();
		for (int i = 0; i < verticalCells; i++) {
			for (int j = 0; j < zoomXCells; j++) {
				zoomedXIds.add(getPosition(i, j + firstId));
			}
		}

		return zoomedXIds;
	}

	/**
	 * Centers a window of 2 * radius + 1 columns, kept to the right of the side band and inside
	 * the board. Example: with width 15, sideCells 3, radius 2 and center column 14, the start of
	 * 12 is pulled back to 10, giving columns 10 to 14.
	 */
	public ArrayList<Integer> getZoomAreaXIds(int centerPosition, int zoomXRadius) {

		int zoomXCells = zoomXRadius * 2 + 1;
		int firstColumn = getColumn(centerPosition) - zoomXRadius;

		if (firstColumn <= sideCells) {
			firstColumn = sideCells;
		}
		if (firstColumn > horizontalCells - zoomXCells) {
			firstColumn = horizontalCells - zoomXCells;
		}

		return getZoomLineXIds(firstColumn, zoomXCells);
	}

	/**
	 * firstId is the board position at the start of a row, and the result is zoomYCells whole rows
	 * of consecutive positions. If the start lies in the header band, it moves to the first puzzle
	 * row and one row is dropped.
	 */
	public ArrayList<Integer> getZoomLineYIds(int firstId, int zoomYCells) {
		if (firstId < totalHeaderCells) {
			firstId = totalHeaderCells;
			zoomYCells--;
		}

		ArrayList<Integer> zoomedYIds = new ArrayList<Integer>();
		for (int i = 0; i < horizontalCells * zoomYCells; i++) {
			zoomedYIds.add(i + firstId);
		}

		return zoomedYIds;
	}

	/**
	 * Centers a window of 2 * radius + 1 rows below the header band, pulled up so it still fits
	 * within verticalCells.
	 */
	public ArrayList<Integer> getZoomAreaYIds(int centerPosition, int zoomYRadius) {
		int zoomYCells = zoomYRadius * 2 + 1;
		int firstRow = getRow(centerPosition) - zoomYRadius;

		if (firstRow <= headerCells) {
			firstRow = headerCells;
		}
		if (firstRow > verticalCells - zoomYCells) {
			firstRow = verticalCells - zoomYCells;
		}
		int initPos = getPosition(firstRow, 0);

		return getZoomLineYIds(initPos, zoomYCells);
	}

	public int getPosition(int row, int column) {
		return (horizontalCells * row) + column;
	}

	/**
	 * The span is the column difference, so the column of the larger end is excluded: columns 4
	 * and 7 give columns 4, 5 and 6.
	 */
	public ArrayList<Integer> getZoomXIds(int pos1, int pos2) {
		int column1 = getColumn(pos1);
		int column2 = getColumn(pos2);

		int firstColumn = column1 > column2 ? column2 : column1;
		int zoomXCells = Math.abs(getColumn(pos2) - getColumn(pos1));

		return getZoomLineXIds(firstColumn, zoomXCells);
	}

	/**
	 * Starts at the first cell of the upper row; as with columns, the lower row itself is not
	 * included.
	 */
	public ArrayList<Integer> getZoomYIds(int pos1, int pos2) {
		int row1 = getRow(pos1);
		int row2 = getRow(pos2);

		int firstPos = row1 > row2 ? pos2 : pos1;
		firstPos = getPosition(getRow(firstPos), 0);

		int zoomYCells = Math.abs(getRow(pos2) - getRow(pos1));

		return getZoomLineYIds(firstPos, zoomYCells);
	}

}
