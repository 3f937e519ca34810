/*
 * Appends timestamped lines to PushClient.log on external storage through one lazily made
 * instance. debug is synchronized, so lines from concurrent callers don't interleave, and each
 * call opens and closes the file.
 */
package com.solroro.cloud.push;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Appends log entries to a file on the device's external storage.
 */
public class LogToSDCard
{
	private static final String FILE_NAME = "PushClient.log";

	private static LogToSDCard instance = null;

	private LogToSDCard(){}

	public static synchronized LogToSDCard getInstance()
	{
		if(instance == null) {
			instance = new LogToSDCard();
		}
		return instance;
	}

	public synchronized void debug(String name, String message)
	{
		File file = new File(Environment.getExternalStorageDirectory(), FILE_NAME);
		try {
			FileWriter writer = new FileWriter(file, true);
			try {
				writer.write(new Date() + " [" + name + "] " + message + "\n");
			} finally {
				writer.close();
			}
		} catch (IOException ex) {
			// A failed write goes only to Android's log, together with the lost message; the
			// caller never sees the error.
			Log.w(name, "Cannot write to " + file + ": " + message, ex);
		}
	}
}
