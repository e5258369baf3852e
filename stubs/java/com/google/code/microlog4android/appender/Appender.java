// Stand-in for microlog4android's appender base (not the real library): formats a log line and hands it to the subclass.
package com.google.code.microlog4android.appender;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.format.PatternFormatter;

public abstract class Appender {
	private PatternFormatter formatter = new PatternFormatter();

	public void setFormatter(PatternFormatter formatter) {
		this.formatter = formatter;
	}

	public void log(String name, Level level, Object message) {
		write(level, formatter.format(name, level, message));
	}

	protected abstract void write(Level level, String line);
}
