// Stand-in for microlog4android's Logger (not the real library): all loggers share one level and one appender list.
package com.google.code.microlog4android;

import com.google.code.microlog4android.appender.Appender;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Logger {
	private static final List<Appender> appenders = new CopyOnWriteArrayList<Appender>();
	private static Level level = Level.DEBUG;
	private final String name;

	Logger(String name) {
		this.name = name;
	}

	public void setLevel(Level level) {
		Logger.level = level;
	}

	public void addAppender(Appender appender) {
		if (!appenders.contains(appender)) {
			appenders.add(appender);
		}
	}

	public void debug(Object message) {
		log(Level.DEBUG, message);
	}

	public void error(Object message) {
		log(Level.ERROR, message);
	}

	private void log(Level msgLevel, Object message) {
		if (msgLevel.ordinal() < level.ordinal()) {
			return;
		}
		for (Appender appender : appenders) {
			appender.log(name, msgLevel, message);
		}
	}
}
