package com.melvivik.mii.mediaplayertest.mediaplayer.service;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

/**
 * Handles media utilities
 * 
 */
public class UtilitiesMP {

	/**
	 * Function to convert milliseconds time to Timer Format
	 * Hours:Minutes:Seconds
	 * @param in
	 * @return
	 */
	public static String milliSecondsToTimer(long in) {
		String timerString = "";
		String secondsString = "";

		// Convert total duration into time
		int hours = (int) (in / (1000 * 60 * 60));
		// Minutes are not zero-padded. For example, 3,725,000 ms gives "1:2:05" and 65,000 ms
		// gives "1:05".
		int minutes = (int) (in % (1000 * 60 * 60)) / (1000 * 60);
		int seconds = (int) ((in % (1000 * 60 * 60)) % (1000 * 60) / 1000);

		// Add hours if there
		if (hours > 0) {
			timerString = hours + ":";
		}

		// Prepending 0 to seconds if it is one digit
		if (seconds < 10) { 
			secondsString = "0" + seconds;
		} else {
			secondsString = "" + seconds;
		}

		timerString = timerString + minutes + ":" + secondsString;

		// return timer string
		return timerString;
	}

	/**
	 *  Function to get progress percentage
	 * @param cur  - amount of progress already completed
	 * @param total - total progress
	 * @return
	 */
	public static int getProgressPercentage(long cur, long total) {
		Double percentage = 0.0;

		// Both values are truncated to whole seconds before dividing. For example, 30,500 of
		// 120,900 ms gives 30/120, which is 25.
		long c = cur / 1000;
		long t = total / 1000;

		int cc = (int) c;
		int tt = (int) t;

		// A total under one second makes tt zero, and the double division then yields NaN or
		// infinity instead of throwing.
		percentage = (((double) cc / tt) * 100.0);

		return percentage.intValue();
	}

	/**
	 *  Function to change progress to timer
	 * @param progress - progress in percent
	 * @param totalDuration - total duration in milliseconds
	 * @return current position in milliseconds
	 */
	public static int progressToTimer(int progress, int totalDuration) {
		// calculating percentage
		progress = (int) ((progress / 100.0) * (totalDuration / 1000));

		// return current duration in milliseconds
		return progress * 1000;
	}

  	/**
  	 * The context must be an Activity, or the cast throws.
  	 */
  	public static DisplayMetrics getScreenHeightWidth(Context context) {
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		DisplayMetrics dm=new DisplayMetrics();
		display.getMetrics(dm);
		return  dm;
	}

	public static    int   getCurrentOrientation(Context context){
		// ROTATION_180 falls through to portrait, not reverse portrait.
		int rotation = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		int result = 0;
		if (rotation == Surface.ROTATION_0) result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		else if (rotation == Surface.ROTATION_270)  result = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		else if (rotation == Surface.ROTATION_90)  result = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		else  result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		return  result;
	}

	public static  boolean isAccessibilityEnabled(Context context){
		// Reports only whether any accessibility service is enabled, not which one.
		AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		return   am.isEnabled();
	}
}
