/*
 * Keeps one process-wide manager, created by initManager and read by getManager, which returns
 * null until initManager has run. getDatabase serves an open handle from its map. On first use it
 * copies the asset into the database folder and opens the copy read-write. The copy is made only
 * when the file is missing, so a changed asset never replaces an existing copy.
 */
package com.velverio.mapdemo.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens SQLite databases shipped in assets: each is copied once to the app's database folder and
 * opened from there. One database stays open per asset path.
 */
public class AssetsDatabaseManager {
	private static AssetsDatabaseManager _manager;
	private Context _context;
	private Map<String, SQLiteDatabase> _databases = new HashMap<String, SQLiteDatabase>();

	private AssetsDatabaseManager(Context context) {
		// Holds the application context when there is one, so the long-lived manager does not keep
		// an activity alive.
		_context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized void initManager(Context context) {
		if (_manager == null) {
			_manager = new AssetsDatabaseManager(context);
		}
	}

	public static AssetsDatabaseManager getManager() {
		return _manager;
	}

	/**
	 * Returns null when the asset cannot be copied or opened. The copy is kept under the asset
	 * path with '/' replaced by '_'.
	 */
	public synchronized SQLiteDatabase getDatabase(String assetPath) {
		SQLiteDatabase db = _databases.get(assetPath);
		// A closed handle is treated like a missing one and reopened from the file.
		if (db != null && db.isOpen()) {
			return db;
		}
		File file = _context.getDatabasePath(assetPath.replace('/', '_'));
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				InputStream in = _context.getAssets().open(assetPath);
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int length;
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
				out.close();
				in.close();
			}
			db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return null;
		}
		_databases.put(assetPath, db);
		return db;
	}
}
