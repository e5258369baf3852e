// Stand-in for microlog4android's FileAppender (not the real library): appends each line to a file under external storage.
package com.google.code.microlog4android.appender;

import android.os.Environment;
import android.util.Log;

import com.google.code.microlog4android.Level;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileAppender extends Appender {
	private String fileName = "microlog.txt";
	private boolean append;
	private boolean opened;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setAppend(boolean append) {
		this.append = append;
	}

	@Override
	protected synchronized void write(Level level, String line) {
		File file = new File(Environment.getExternalStorageDirectory(), fileName);
		FileWriter writer = null;
		try {
			writer = new FileWriter(file, append || opened);
			opened = true;
			writer.write(line + "\n");
		} catch (IOException e) {
			Log.w("Microlog", "cannot write " + file + ": " + e.getMessage());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
