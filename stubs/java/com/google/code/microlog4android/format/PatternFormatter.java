// Stand-in for microlog4android's PatternFormatter (not the real library): %d date, %P level, %c logger name, %m message, %T (no throwable, empty), %% percent.
package com.google.code.microlog4android.format;

import com.google.code.microlog4android.Level;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PatternFormatter {
	private String pattern = "%c [%P] %m";

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String format(String name, Level level, Object message) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++) {
			char ch = pattern.charAt(i);
			if (ch != '%' || i + 1 == pattern.length()) {
				sb.append(ch);
				continue;
			}
			char key = pattern.charAt(++i);
			switch (key) {
			case 'd':
				sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
				break;
			case 'P':
				sb.append(level);
				break;
			case 'c':
				sb.append(name);
				break;
			case 'm':
				sb.append(message);
				break;
			case 'T':
				break;
			default:
				sb.append(key);
				break;
			}
		}
		return sb.toString();
	}
}
