/*
 * Checks where the DBHelper singleton keeps its database. With external storage present, it opens
 * a writable database at obdera/medebook/db/medebook.db on that storage, and closing it leaves a
 * medebook.db in the app's files folder. With the storage marked removed, the path falls back to
 * that files folder.
 */
package com.obdera.frame.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.obdera.test.Sandbox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Sandbox.reset();
	}

	@Test
	public void copiesTheDefaultDatabaseToExternalStorageAndBacksItUp() {
		DBHelper helper = DBHelper.getInstance();
		SQLiteDatabase db = helper.getDatabase();
		assertTrue(db.isOpen());
		assertFalse(db.isReadOnly());
		// The expected path is built from the Robolectric external storage directory, so the
		// assertion holds whatever folder that directory maps to.
		File expected = new File(Environment.getExternalStorageDirectory(), "obdera/medebook/db/medebook.db");
		assertEquals(expected.getPath(), helper.getmDbPathName());
		assertTrue(expected.exists());

		// The files-folder copy is only checked after closeDatabase, because the test expects it
		// to be written by the close.
		helper.closeDatabase();
		assertTrue(new File(context.getFilesDir(), "medebook.db").exists());
	}

	@Test
	public void usesTheFilesFolderWithoutExternalStorage() {
		// The storage state is set before the helper is fetched and opened, so the helper sees it
		// as removed when it resolves its path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		DBHelper helper = DBHelper.getInstance();
		assertTrue(helper.getDatabase().isOpen());
		assertEquals(new File(context.getFilesDir(), "medebook.db").getPath(), helper.getmDbPathName());
		helper.closeDatabase();
	}
}
