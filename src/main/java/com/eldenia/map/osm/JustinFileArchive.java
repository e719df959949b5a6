/*
 * Opens an SQLite file read-only in init and answers each tile request with the data blob of the
 * images row whose x, y and zoom match the tile index. getInputStream, close and toString all use
 * the handle that init sets.
 */
package com.eldenia.map.osm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.Set;

import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.util.MapTileIndex;

/**
 * Serves map tiles stored in an SQLite database file.
 */
public class JustinFileArchive implements IArchiveFile {

	/**
	 * Null until init runs; getInputStream then catches the failure and returns null.
	 */
	public SQLiteDatabase mDatabase;

	public JustinFileArchive() {
	}

	@Override
	public void init(File pFile) throws Exception {
		mDatabase = SQLiteDatabase.openDatabase(pFile.getAbsolutePath(), null,
				SQLiteDatabase.OPEN_READONLY + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	@Override
	public InputStream getInputStream(final ITileSource pTileSource, final long pMapTileIndex) {
		try {
			String[] t = new String[] { "data" };
			// Values are in x, y, zoom order to match the placeholders of the where clause.
			String[] s = new String[] { Integer.toString(MapTileIndex.getX(pMapTileIndex)), Integer.toString(MapTileIndex.getY(pMapTileIndex)),
					Integer.toString(MapTileIndex.getZoom(pMapTileIndex)) };

			Cursor c = mDatabase.query("images", t, "x=? and y=? and zoom=?", s, null, null, null);
			InputStream ret = null;
			try {
				// Only the first matching row is read; with no row, null is returned as a missing
				// tile.
				if (c.getCount() != 0) {
					c.moveToFirst();

					byte[] blob = c.getBlob(0);
					ret = new ByteArrayInputStream(blob);
				}
			} finally {
				// The finally block releases the cursor even when reading the blob throws.
				c.close();
			}

			if (ret != null) {
				return ret;
			}
		} catch (final Throwable e) {
			Log.w("OsmDroid", "Error getting db stream: " + pMapTileIndex, e);
		}

		return null;
	}

	@Override
	public Set<String> getTileSources() {
		return Collections.emptySet();
	}

	@Override
	public void close() {
		mDatabase.close();
	}

	@Override
	public String toString() {
		return "DatabaseFileArchive [mDatabase=" + mDatabase.getPath() + "]";
	}

	@Override
	public void setIgnoreTileSource(boolean pIgnoreTileSource) {
	}
}
