// Stand-in for microlog4android's Level (not the real library): the log levels, lowest first.
package com.google.code.microlog4android;

public enum Level {
	DEBUG, ERROR
}
