package com.galsanix.helpers;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Chronometer;

import java.util.Locale;

/**
 * Extended version of the Chronometer class.
 * 
 * Allows to keep track of time in external methods.
 *
 */
public class MyChronometer extends Chronometer {

	public static final String EMPTY_RECORD_STRING = "--:--:--";
	
	public boolean isRunning = false;

	/**
	 * This is the time frozen at the last stop or setMsElapsed, and start resumes from it.
	 */
	public long msElapsed;
	
	public MyChronometer(Context context) {
		super(context);
	}

	/**
	 * While the Chronometer is running, this method keeps track of the time elapsed
	 * 
	 * @return long The base difference between the initial and the current time
	 */
	public long getMsElapsed() {
		// Valid while running. While stopped, this keeps growing with real time.
		return (SystemClock.elapsedRealtime() - this.getBase());
	}
	
	/**
	 * If the chronometer is stopped, this method applies a manual time.
	 * The base will hold the difference between the current time and the amount of time
	 * elapsed after setting this method 
	 * 
	 * @param msElapsed The amount of time elapsed, normally a previous record 
	 */
	public void setMsElapsed(long msElapsed) {
		this.setBase(SystemClock.elapsedRealtime() - msElapsed);
		this.msElapsed = msElapsed;
	}

	@Override
	public void start() {
		super.start();
		// Resumes from msElapsed instead of zero. For example, msElapsed 30000 sets base to now
		// minus 30000, which shows 00:30.
		this.setBase(SystemClock.elapsedRealtime() - msElapsed);
		isRunning = true;
	}
	
	@Override
	public void stop() {
		super.stop();
		// The guard keeps a second stop from overwriting the frozen value with time spent stopped.
		if (isRunning)
			msElapsed = (int)(SystemClock.elapsedRealtime() - this.getBase());
		this.isRunning = false;
	}

	public void penalize(int penalty) {
		// penalty is in milliseconds, so 5000 adds five seconds and also overwrites msElapsed.
		setMsElapsed(getMsElapsed() + penalty);
	}
	
	/**
	 * Returns a string with the format mm:ss
	 * @param millis The elapased time in milliseconds
	 * @return Elapsed time formatted as mm:ss
	 */
	public static String formatMillis(long millis) {
		String elapsedTime = "--:--";
		
		// Zero means no record and is shown as "--:--".
		if (millis != 0) {
			int seconds = (int) (millis / 1000);
			int minutes = seconds / 60;
			int hours = minutes / 60;
			
			seconds = seconds % 60;
			minutes = minutes % 60;
			
			// Hours appear only when nonzero and are not padded, so 3723000 ms gives "1:02:03".
			elapsedTime = ((hours != 0) ? hours + ":" : "") +
						  formatTwoDigits(minutes) + ":" + formatTwoDigits(seconds);
		}
		
		return elapsedTime;
	}
	
	public static String formatMillisWithDecimals(long millis) {
		String elapsedTime = EMPTY_RECORD_STRING;
		
		if (millis != 0) {
			double millisD = millis / 1000.0;
			String numberD = String.format(Locale.getDefault(), "%.3f", millisD);
			// Keeps the first two of three rounded decimals. For example, 61234 ms gives "61.234",
			// then "23", then "01:01.23".
			numberD = numberD.substring(numberD.length() - 3, numberD.length() - 1);
			
			int seconds = (int) (millis / 1000) % 60 ;
			int minutes = (int) ((millis / (1000*60)) % 60);
			// Hours are not wrapped, so 25 hours shows as "25:".
			int hours = (int) (millis / (1000*60*60));
			
			elapsedTime = ((hours != 0) ? hours + ":" : "") +
						  formatTwoDigits(minutes) + ":" + formatTwoDigits(seconds) + "." + numberD;

		}
		
		return elapsedTime;
	}

	private static String formatTwoDigits(int number) {
		return (number < 10) ? "0" + number : "" + number;
	}
}
