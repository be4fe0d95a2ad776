/*
 * Loads seven sound effects from raw resources into a SoundPool and plays them by type constant.
 * The constructor sends the activity's volume keys to the music stream and starts the loads.
 * playSound maps a constant to its loaded sample id, and close releases the pool and should be the
 * last call. Sample ids live in static fields, so a newer instance overwrites the ids that older
 * ones play.
 */
package com.galsanix.preference;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;

import com.galsanix.nonologic.R;

public class MySounds {

	/**
	 * Keys accepted by playSound; each maps to one loaded sample.
	 */
	public static final int HINT_SOUND = 0;
	public static final int ERRORS_FOUND_SOUND = 1;
	public static final int NO_ERRORS_FOUND_SOUND = 2;
	public static final int SOLVED_SOUND = 3;
	public static final int MODE_CHANGE = 4;
	public static final int SQUARE_CHANGE = 5;
	public static final int UNDO = 6;

	/**
	 * Static, so every instance shares them and the last constructor run wins.
	 */
	private static int hintId, errorsFoundId, noErrorsFoundId, solvedId,
			modeChange, squareChange, undo;

	/**
	 * Set only when the solved sample reports that it has loaded; close uses it to decide whether
	 * to unload.
	 */
	private boolean loaded = false;
	private SoundPool soundPool;


	/**
	 * The context must be an Activity, or the cast below throws ClassCastException.
	 */
	public MySounds(Context context) {

		((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Up to 20 streams may play at once, on the music stream.
		this.soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);

		soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				// Only the solved sample's completion sets the flag; completions of the other
				// samples are ignored.
				if (sampleId == solvedId)
					loaded = true;
			}
		});

		hintId = soundPool.load(context, R.raw.hint, 1);
		errorsFoundId = soundPool.load(context, R.raw.errors_found, 1);
		noErrorsFoundId = soundPool.load(context, R.raw.no_errors_found, 1);
		solvedId = soundPool.load(context, R.raw.solved, 1);
		modeChange = soundPool.load(context, R.raw.mode_change, 1);
		squareChange = soundPool.load(context, R.raw.square_change, 1);

		undo = soundPool.load(context, R.raw.undo, 1);

	}

	public void playSound(int typeSound) {

		int soundId = 0;

		// A typeSound outside 0 to 6 matches no case and leaves soundId at 0.
		switch (typeSound) {
		case HINT_SOUND:
			
			soundId = hintId;
			break;
		case ERRORS_FOUND_SOUND:
			soundId = errorsFoundId;
			break;
		case NO_ERRORS_FOUND_SOUND:
			soundId = noErrorsFoundId;
			break;
		case SOLVED_SOUND:
			soundId = solvedId;
			break;
		case MODE_CHANGE:
			soundId = modeChange;
			break;
		case SQUARE_CHANGE:
			soundId = squareChange;
			break;
		case UNDO:
			soundId = undo;
			break;

		}

		// Full volume on both channels, priority 0, no looping (0) and normal playback rate (1).
		soundPool.play(soundId, 1, 1, 0, 0, 1);
	}

	public void close() {

		if (loaded) {
			soundPool.unload(hintId);
			soundPool.unload(errorsFoundId);
			soundPool.unload(noErrorsFoundId);
			soundPool.unload(solvedId);
			soundPool.unload(modeChange);
			soundPool.unload(squareChange);
			soundPool.unload(undo);

		}
		// release runs whether or not the samples were unloaded, so the pool must not be used
		// after close.
		soundPool.release();

	}

}
