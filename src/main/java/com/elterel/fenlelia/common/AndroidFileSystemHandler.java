/*
 * Maps the serializer's directory-and-file requests onto a save folder. The folder sits under the
 * app's external files directory when that is mounted writable, and otherwise, or when internal
 * storage is forced, under the internal files directory. Every operation joins the base path with
 * a relative directory through joinPaths, which ends each element with a separator, so a file name
 * can simply be appended. Failures come back as null streams or false rather than exceptions.
 */
package com.elterel.fenlelia.common;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.elterel.fenlelia.FenleliaApplication;

import fenlelia.serialization.FileSystemHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class AndroidFileSystemHandler implements FileSystemHandler {
	private final String mBasePath;
	private final boolean mUsingExternalStorage;

	public AndroidFileSystemHandler(String saveFolderName, boolean forceInternalStorage) {
		File baseDir = getBaseDir(forceInternalStorage);

		this.mBasePath = joinPaths(baseDir.getAbsolutePath(), saveFolderName);
		// External storage is detected by comparing the chosen base with the internal files
		// directory, so a fallback inside getBaseDir also counts as internal.
		this.mUsingExternalStorage = !FenleliaApplication.getInstance().getFilesDir().equals(baseDir);
	}

	public boolean isUsingExternalStorage() {
		return mUsingExternalStorage;
	}

	private static File getSDCardPath(Context ctx) {
		String state = Environment.getExternalStorageState();
		// Only a writable mounted volume qualifies; returning null tells getBaseDir to fall back
		// to internal storage.
		if (Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return ctx.getExternalFilesDir(null);
		}
		return null;
	}

	public static File getBaseDir(boolean forceInternalStorage) {
		Context ctx = FenleliaApplication.getInstance();
		File result;
		if (forceInternalStorage) {
			result = ctx.getFilesDir();
		} else {
			result = getSDCardPath(ctx);
			if (result == null) {
				result = ctx.getFilesDir();
			}
		}

		return result;
	}

	/**
	 * Null or empty elements are skipped, and every kept element ends with one separator. For
	 * example, "/data/files" and "saves/" give "/data/files/saves/", because the trailing
	 * separator of "saves/" is not doubled.
	 */
	public static String joinPaths(String... pathElements) {
		final StringBuilder sb = new StringBuilder();
		for (String s : pathElements) {
			if (!TextUtils.isEmpty(s)) {
				sb.append(s);
				if (!s.endsWith(File.separator)) {
					sb.append(File.separatorChar);
				}
			}
		}
		return sb.toString();
	}

	private static boolean forceDirectories(String path) {
		File directory = new File(path);
		// Succeeds if the directory already exists or if it and all missing parents were created.
		return (directory.exists() || directory.mkdirs());
	}

	@Override
	public InputStream getInputFile(String directory, String fileName) {
		String path = joinPaths(mBasePath, directory);
		// path already ends with a separator from joinPaths, so plain concatenation forms the file
		// path.
		String fullFileName = (path + fileName);

		FileInputStream stream = null;
		try {
			stream = new FileInputStream(fullFileName);
		} catch (FileNotFoundException ignored) {
			// a missing file is reported as null
		}

		return stream;
	}

	@Override
	public OutputStream getOutputFile(String directory, String fileName) {
		FileOutputStream stream = null;

		String path = joinPaths(mBasePath, directory);
		// The directory chain is created first, and if that fails no stream is opened. The file is
		// opened in truncating mode because append is false.
		if (forceDirectories(path)) {
			String fullFileName = (path + fileName);
			try {
				stream = new FileOutputStream(fullFileName, false);
			} catch (FileNotFoundException ignored) {
				// a file that can't be opened is reported as null
			}
		}

		return stream;
	}

	@Override
	public boolean directoryExists(String directory) {
		String path = joinPaths(mBasePath, directory);
		File file = new File(path);
		return file.exists();
	}

	/**
	 * Deletes the contents depth-first but leaves the directory itself in place. It stops at the
	 * first entry that can't be deleted, so a false result may leave the directory partly emptied.
	 * A missing directory makes listFiles return null, which counts as success.
	 */
	public static boolean clearDirectory(File directory) {
		File[] list = directory.listFiles();
		if (list != null) {
			for (File f : list) {
				if (f.isDirectory()) {
					if (!clearDirectory(f)) return false;
				}
				if (!f.delete()) return false;
			}
		}

		return true;
	}

	@Override
	public boolean clearDirectory(String directory) {
		String path = joinPaths(mBasePath, directory);
		File directoryFile = new File(path);
		return clearDirectory(directoryFile);
	}

	@Override
	public boolean renameDirectory(String currentName, String newName) {
		String currentPath = joinPaths(mBasePath, currentName);
		File currentDir = new File(currentPath);

		String newPath = joinPaths(mBasePath, newName);
		File newDir = new File(newPath);

		return currentDir.renameTo(newDir);
	}

	@Override
	public boolean removeDirectory(String directory) {
		String path = joinPaths(mBasePath, directory);
		File dir = new File(path);
		// File.delete fails on a non-empty directory, so its contents must be cleared first for
		// this to return true.
		return dir.delete();
	}
}
