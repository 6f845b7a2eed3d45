package com.lanretix.anteditor;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The editor's settings, kept in the user preferences node of this package and flushed on every
 * change, so that the next start sees them. The recent files live in the child node "recent":
 * each key is a rising number and its value a path, so the highest key is the newest entry.
 */
public class Prefs {
	private static Preferences s_prefs;
	private static Preferences s_recent;

	public static void init() {
		s_prefs = Preferences.userNodeForPackage(Prefs.class);
		s_recent = s_prefs.node("recent");
	}

	public static int getInt(String key, int defaultValue) {
		return s_prefs.getInt(key, defaultValue);
	}

	public static void setInt(String key, int value) {
		s_prefs.putInt(key, value);
		flush();
	}

	/**
	 * The folder the file chooser starts in: the user's home folder until one is set.
	 */
	public static String getChooserDir() {
		return s_prefs.get("chooser-dir", System.getProperty("user.home"));
	}

	public static void setChooserDir(String path) {
		s_prefs.put("chooser-dir", path);
		flush();
	}

	/**
	 * Puts the file's path first in the recent list, dropping an older entry of the same path.
	 */
	public static void addToRecent(File file) {
		String path = file.getPath();
		String[] keys = getRecentKeys();
		for (int i=0; i<keys.length; ++i) {
			if (path.equals(s_recent.get(keys[i], ""))) {
				s_recent.remove(keys[i]);
			}
		}
		int next = (keys.length == 0) ? 0 : Integer.parseInt(keys[0]) + 1;
		s_recent.put(Integer.toString(next), path);
		flush();
	}

	/**
	 * The recent entries, newest first: full paths, or with names set, the part after the last
	 * '/'.
	 */
	public static String[] getRecentFiles(boolean names) {
		String[] keys = getRecentKeys();
		String[] files = new String[keys.length];
		for (int i=0; i<keys.length; ++i) {
			files[i] = s_recent.get(keys[i], "");
			if (names) {
				files[i] = files[i].substring(files[i].lastIndexOf('/') + 1);
			}
		}
		return files;
	}

	/**
	 * The recent paths whose file is present and not empty, newest first.
	 */
	public static String[] getNonEmptyRecentFiles() {
		Vector<String> files = new Vector<String>();
		for (String path : getRecentFiles(false)) {
			if (new File(path).length() > 0) {
				files.add(path);
			}
		}
		return files.toArray(new String[0]);
	}

	public static String[] getMissingRecentKeys() {
		Vector<String> missing = new Vector<String>();
		for (String key : getRecentKeys()) {
			if (!new File(s_recent.get(key, "")).exists()) {
				missing.add(key);
			}
		}
		return missing.toArray(new String[0]);
	}

	public static void clearMissingRecent(String[] keys) {
		for (String key : keys) {
			s_recent.remove(key);
		}
		flush();
	}

	public static void clearRecent() {
		try {
			s_recent.clear();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
		flush();
	}

	/**
	 * The keys of the recent node, highest number (newest) first.
	 */
	private static String[] getRecentKeys() {
		String[] keys;
		try {
			keys = s_recent.keys();
		} catch (BackingStoreException e) {
			e.printStackTrace();
			return new String[0];
		}
		Arrays.sort(keys, (a, b) -> Integer.parseInt(b) - Integer.parseInt(a));
		return keys;
	}

	private static void flush() {
		try {
			s_prefs.flush();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}
}
