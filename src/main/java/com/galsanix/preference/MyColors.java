/*
 * Maps a colour-set number to resource ids through parallel arrays, where position i of every
 * array belongs to set i, so setNN_* colours and *_NN drawables line up by index. Each getter
 * reads the stored set number from MyAppPreferences on every call, with nothing cached here, so a
 * newly saved choice shows on the next lookup. The getters then resolve the id through the
 * context's Resources into a colour int or a Drawable. getAllSamples ignores the stored choice and
 * builds one preview per set.
 */
package com.galsanix.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.galsanix.nonologic.R;

import java.util.ArrayList;

/**
 * The ten colour sets of the game (colours setNN_* and drawables *_NN of the resources). Every
 * getter answers for the set chosen in MyAppPreferences.getPreferenceColors.
 */
public class MyColors {

	/**
	 * Colour of the cell and clue borders.
	 */
	private static final int[] GRID_COLORS = {
		R.color.set00_grid, R.color.set01_grid,
		R.color.set02_grid, R.color.set03_grid,
		R.color.set04_grid, R.color.set05_grid,
		R.color.set06_grid, R.color.set07_grid,
		R.color.set08_grid, R.color.set09_grid
	};

	/**
	 * Colour of a clue number.
	 */
	private static final int[] NORMAL_TEXT_COLORS = {
		R.color.set00_normal_text, R.color.set01_normal_text,
		R.color.set02_normal_text, R.color.set03_normal_text,
		R.color.set04_normal_text, R.color.set05_normal_text,
		R.color.set06_normal_text, R.color.set07_normal_text,
		R.color.set08_normal_text, R.color.set09_normal_text
	};

	/**
	 * Colour of a crossed clue number.
	 */
	private static final int[] CROSSED_TEXT_COLORS = {
		R.color.set00_crossed_text, R.color.set01_crossed_text,
		R.color.set02_crossed_text, R.color.set03_crossed_text,
		R.color.set04_crossed_text, R.color.set05_crossed_text,
		R.color.set06_crossed_text, R.color.set07_crossed_text,
		R.color.set08_crossed_text, R.color.set09_crossed_text
	};

	/**
	 * Background of a puzzle cell, one per colour set; like every array here it has exactly as
	 * many entries as GRID_COLORS.
	 */
	private static final int[] PUZZLE_SQUARE_DRAWABLES = {
		R.drawable.puzzle_square_drawable_00, R.drawable.puzzle_square_drawable_01,
		R.drawable.puzzle_square_drawable_02, R.drawable.puzzle_square_drawable_03,
		R.drawable.puzzle_square_drawable_04, R.drawable.puzzle_square_drawable_05,
		R.drawable.puzzle_square_drawable_06, R.drawable.puzzle_square_drawable_07,
		R.drawable.puzzle_square_drawable_08, R.drawable.puzzle_square_drawable_09
	};

	private static final int[] CLUE_SQUARE_DRAWABLES = {
		R.drawable.clue_square_drawable_00, R.drawable.clue_square_drawable_01,
		R.drawable.clue_square_drawable_02, R.drawable.clue_square_drawable_03,
		R.drawable.clue_square_drawable_04, R.drawable.clue_square_drawable_05,
		R.drawable.clue_square_drawable_06, R.drawable.clue_square_drawable_07,
		R.drawable.clue_square_drawable_08, R.drawable.clue_square_drawable_09
	};

	private static final int[] GAME_BACKGROUND_DRAWABLES = {
		R.drawable.game_background_drawable_00, R.drawable.game_background_drawable_01,
		R.drawable.game_background_drawable_02, R.drawable.game_background_drawable_03,
		R.drawable.game_background_drawable_04, R.drawable.game_background_drawable_05,
		R.drawable.game_background_drawable_06, R.drawable.game_background_drawable_07,
		R.drawable.game_background_drawable_08, R.drawable.game_background_drawable_09
	};

	/**
	 * Menu bar background per set; also the last drawable of each sample in getAllSamples.
	 */
	private static final int[] MENUBAR_DRAWABLES = {
		R.drawable.menubar_drawable_00, R.drawable.menubar_drawable_01,
		R.drawable.menubar_drawable_02, R.drawable.menubar_drawable_03,
		R.drawable.menubar_drawable_04, R.drawable.menubar_drawable_05,
		R.drawable.menubar_drawable_06, R.drawable.menubar_drawable_07,
		R.drawable.menubar_drawable_08, R.drawable.menubar_drawable_09
	};

	/**
	 * The three button arrays below give the first three drawables of each sample, in this order.
	 */
	private static final int[] BUTTON_EMPTY_DRAWABLES = {
		R.drawable.button_empty_drawable_00, R.drawable.button_empty_drawable_01,
		R.drawable.button_empty_drawable_02, R.drawable.button_empty_drawable_03,
		R.drawable.button_empty_drawable_04, R.drawable.button_empty_drawable_05,
		R.drawable.button_empty_drawable_06, R.drawable.button_empty_drawable_07,
		R.drawable.button_empty_drawable_08, R.drawable.button_empty_drawable_09
	};

	private static final int[] BUTTON_FOREGROUND_DRAWABLES = {
		R.drawable.button_foreground_drawable_00, R.drawable.button_foreground_drawable_01,
		R.drawable.button_foreground_drawable_02, R.drawable.button_foreground_drawable_03,
		R.drawable.button_foreground_drawable_04, R.drawable.button_foreground_drawable_05,
		R.drawable.button_foreground_drawable_06, R.drawable.button_foreground_drawable_07,
		R.drawable.button_foreground_drawable_08, R.drawable.button_foreground_drawable_09
	};

	private static final int[] BUTTON_BACKGROUND_DRAWABLES = {
		R.drawable.button_background_drawable_00, R.drawable.button_background_drawable_01,
		R.drawable.button_background_drawable_02, R.drawable.button_background_drawable_03,
		R.drawable.button_background_drawable_04, R.drawable.button_background_drawable_05,
		R.drawable.button_background_drawable_06, R.drawable.button_background_drawable_07,
		R.drawable.button_background_drawable_08, R.drawable.button_background_drawable_09
	};

	/**
	 * The index must lie in 0..9, the bounds of every array here; any other stored value makes
	 * each getter throw ArrayIndexOutOfBoundsException.
	 */
	private static int getColorSet(Context context) {
		// Read fresh on each call, so two getters in one frame agree only if the preference was
		// not saved between them.
		return MyAppPreferences.getPreferenceColors(context);
	}

	public static int getGridColor(Context context) {
		// Example: with set 3 stored, GRID_COLORS[3] is R.color.set03_grid, and getColor turns
		// that id into the packed ARGB int that callers paint with.
		return context.getResources().getColor(GRID_COLORS[getColorSet(context)]);
	}

	public static int getNormalTextColor(Context context) {
		return context.getResources().getColor(NORMAL_TEXT_COLORS[getColorSet(context)]);
	}

	public static int getCrossedTextColor(Context context) {
		return context.getResources().getColor(CROSSED_TEXT_COLORS[getColorSet(context)]);
	}

	public static Drawable getPuzzleSquareDrawable(Context context) {
		// Same lookup as the colours, but the id is loaded as a Drawable through getDrawable
		// rather than read as a colour int.
		return context.getResources().getDrawable(PUZZLE_SQUARE_DRAWABLES[getColorSet(context)]);
	}

	public static Drawable getClueSquareDrawable(Context context) {
		return context.getResources().getDrawable(CLUE_SQUARE_DRAWABLES[getColorSet(context)]);
	}

	public static Drawable getGameBackgroundDrawable(Context context) {
		// With the default set 0 this loads game_background_drawable_00.
		return context.getResources().getDrawable(GAME_BACKGROUND_DRAWABLES[getColorSet(context)]);
	}

	public static Drawable getMenubarDrawable(Context context) {
		return context.getResources().getDrawable(MENUBAR_DRAWABLES[getColorSet(context)]);
	}

	public static Drawable getButtonEmptyDrawable(Context context) {
		return context.getResources().getDrawable(BUTTON_EMPTY_DRAWABLES[getColorSet(context)]);
	}

	public static Drawable getButtonForegroundDrawable(Context context) {
		return context.getResources().getDrawable(BUTTON_FOREGROUND_DRAWABLES[getColorSet(context)]);
	}

	public static Drawable getButtonBackgroundDrawable(Context context) {
		// Last of the per-set getters; each getter pairs one array with the stored index in the
		// same way.
		return context.getResources().getDrawable(BUTTON_BACKGROUND_DRAWABLES[getColorSet(context)]);
	}

	/**
	 * One entry per colour set, in set order: the empty, foreground and background buttons, the
	 * clue square and the menu bar.
	 */
	public static ArrayList<Drawable[]> getAllSamples(Context context) {
		// The list index equals the set number, so entry 3 previews set 3.
		ArrayList<Drawable[]> samples = new ArrayList<Drawable[]>();
		// The bound comes from GRID_COLORS but indexes the five drawable arrays, which holds only
		// while all of them keep the same length.
		for (int i = 0; i < GRID_COLORS.length; i++) {
			// The order inside each sample is fixed: 0 empty button, 1 foreground button, 2
			// background button, 3 clue square, 4 menu bar; callers read it by position.
			Drawable[] sample = {
				context.getResources().getDrawable(BUTTON_EMPTY_DRAWABLES[i]),
				context.getResources().getDrawable(BUTTON_FOREGROUND_DRAWABLES[i]),
				context.getResources().getDrawable(BUTTON_BACKGROUND_DRAWABLES[i]),
				context.getResources().getDrawable(CLUE_SQUARE_DRAWABLES[i]),
				context.getResources().getDrawable(MENUBAR_DRAWABLES[i])
			};
			// Appended in loop order, so the list keeps set order from 0 to 9.
			samples.add(sample);
		}
		// Always ten samples, loaded whatever set is currently chosen.
		return samples;
	}

}
