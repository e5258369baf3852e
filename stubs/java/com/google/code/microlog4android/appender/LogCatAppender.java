// Stand-in for microlog4android's LogCatAppender (not the real library): writes each line to logcat.
package com.google.code.microlog4android.appender;

import android.util.Log;

import com.google.code.microlog4android.Level;

public class LogCatAppender extends Appender {

	@Override
	protected void write(Level level, String line) {
		if (level == Level.ERROR) {
			Log.e("Microlog", line);
		} else {
			Log.d("Microlog", line);
		}
	}
}
