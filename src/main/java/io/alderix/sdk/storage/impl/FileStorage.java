/*
 * Persists one value as UTF-8 JSON in a single file, using the shared Gson from Utils for both
 * directions. write replaces the file's contents with the serialized value, and read joins all
 * lines and parses them back into valueType. Both first make sure the file exists, creating an
 * empty one when needed. Failures are reported as false or null rather than thrown.
 */
package io.alderix.sdk.storage.impl;

import android.util.Log;

import io.alderix.sdk.storage.DomainStorage;
import io.alderix.sdk.util.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileStorage<T> implements DomainStorage<T> {
	private static final String TAG = FileStorage.class.getSimpleName();
	private File file;
	private Class<T> valueType;

	public FileStorage(File file, Class<T> valueType) {
		this.file = file;
		this.valueType = valueType;
	}

	@Override
	public boolean write(T value) {
		String json = Utils.getGson().toJson(value);
		if (ensureFile()) {
			Writer writer = null;
			try {
				// FileOutputStream opened without append truncates the file, so each write fully
				// replaces the previous JSON.
				writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "utf-8"));
				writer.write(json);
				// Flushed here, so a failed write to the file is not reported as success.
				writer.flush();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					writer.close();
				} catch (Exception e) {}
			}
		}
		return false;
	}

	@Override
	public T read() {
		BufferedReader reader = null;
		try {
			if (ensureFile()) {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
				String line;
				StringBuilder sb = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					// Line terminators are dropped while the lines are joined.
					sb.append(line);
				}
				String contents = sb.toString();
				// A file that was just created is empty, so contents is an empty string and Gson
				// returns null, which is what a first read yields.
				return Utils.getGson().fromJson(contents, valueType);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (Exception e) {}
		}
		return null;
	}

	/**
	 * Returns true if the file already exists or was created now, and false if creation reported
	 * failure or threw; parent directories are not created here.
	 */
	private boolean ensureFile() {
		if (file.exists()) {
			return true;
		}
		try {
			boolean wasCreated = file.createNewFile();
			if (wasCreated) {
				Log.d(TAG, "Alderix file created at:" + file);
			} else {
				Log.e(TAG, "Failed to create file at:" + file);
			}
			return wasCreated;
		} catch (IOException e) {
			Log.e(TAG, "Failed to create file at:" + file);
			e.printStackTrace();
		}
		return false;
	}
}
