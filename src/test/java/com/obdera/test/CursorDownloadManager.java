package com.obdera.test;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/** Robolectric's download cursor lacks isAfterLast, which the app's code calls: copy it into a MatrixCursor (its status is an int). */
@Implements(DownloadManager.class)
public class CursorDownloadManager extends ShadowDownloadManager {
	private static final String[] COLUMNS = { DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
			DownloadManager.COLUMN_URI, DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_TITLE,
			DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES };
	private static final boolean[] NUMERIC = { true, true, false, false, false, true, true };

	@Implementation
	@Override
	protected Cursor query(DownloadManager.Query query) {
		Cursor in = super.query(query);
		MatrixCursor out = new MatrixCursor(COLUMNS);
		while (in.moveToNext()) {
			Object[] row = new Object[COLUMNS.length];
			for (int i = 0; i < COLUMNS.length; i++) {
				int column = in.getColumnIndex(COLUMNS[i]);
				row[i] = !NUMERIC[i] ? in.getString(column) : COLUMNS[i].equals(DownloadManager.COLUMN_STATUS)
						? (Object) in.getInt(column) : (Object) in.getLong(column);
			}
			out.addRow(row);
		}
		in.close();
		return out;
	}
}
