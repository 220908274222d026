// Stand-in for the metaio AR SDK's AssetsManager (com.metaio.tools.io), written from this app's
// callers: copies the app's assets into its files directory, keeping their paths, where the
// SDK's file-based calls (and the app's video view) read them.
package com.metaio.tools.io;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsManager {

	public static void extractAllAssets(Context context, boolean overwrite) throws IOException {
		extract(context, "", overwrite);
	}

	private static void extract(Context context, String path, boolean overwrite) throws IOException {
		String[] names = context.getAssets().list(path);
		if (names.length == 0 && path.length() > 0) { // a file
			File f = new File(context.getFilesDir(), path);
			if (overwrite || !f.exists()) {
				copy(context, path, f);
			}
			return;
		}
		for (String name : names) {
			extract(context, path.length() == 0 ? name : path + "/" + name, overwrite);
		}
	}

	/** The extracted file of an asset (extracting it now if needed), or null when there is no such asset. */
	public static File getAssetPathAsFile(Context context, String assetPath) {
		File f = new File(context.getFilesDir(), assetPath);
		try {
			if (!f.exists()) {
				copy(context, assetPath, f);
			}
			return f;
		} catch (IOException e) {
			return null;
		}
	}

	private static void copy(Context context, String assetPath, File to) throws IOException {
		InputStream in = context.getAssets().open(assetPath);
		// written beside and renamed, so a reader never sees half a file
		File tmp = new File(to.getPath() + ".part" + Thread.currentThread().getId());
		try {
			to.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
			if (!tmp.renameTo(to)) {
				throw new IOException("can't write " + to);
			}
		} finally {
			in.close();
			tmp.delete();
		}
	}
}
