// Stand-in for microlog4android's LoggerFactory (not the real library): hands out a logger named after the class.
package com.google.code.microlog4android;

public class LoggerFactory {

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(clazz.getName());
	}
}
