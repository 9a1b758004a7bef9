/*
 * Brings the database up to the schema in schema.sql without dropping data. updateDatabase reads
 * the script and compares its user_version with the version saved in Preference. Only when the
 * script is newer does it walk each CREATE TABLE, creating absent tables whole and adding each
 * missing column to existing ones. columns reads the live column names, and readSchema loads the
 * script as one string.
 */
package com.obdera.med.ebook.pad.app.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.frame.db.BaseDBService;
import com.obdera.frame.log.Logger;
import com.obdera.med.ebook.pad.app.config.Preference;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数据库升级：按类路径中的schema.sql补建缺少的表和列；
 * 升级到的版本（schema.sql的user_version）记在Preference的download_sql
 */
public class UpdateService extends BaseDBService {
	private static final Pattern VERSION = Pattern.compile("user_version\\s*=\\s*(\\d+)");
	/**
	 * DOTALL lets the body group span lines. The greedy (.*) runs to the statement's last ")", so
	 * parentheses inside column types stay in the body.
	 */
	private static final Pattern TABLE = Pattern.compile("CREATE TABLE (\\w+) \\((.*)\\)", Pattern.DOTALL);

	public UpdateService(Context context) {
		super(context);
	}

	public void updateDatabase() {
		String schema = readSchema();
		Matcher version = VERSION.matcher(schema);
		// With no user_version line, or no script at all, the target is 0, so nothing runs once
		// the stored version is 0 or higher.
		int target = version.find() ? Integer.parseInt(version.group(1)) : 0;
		if (Preference.getInstance().readDownloadSql() >= target) {
			return;
		}
		SQLiteDatabase db = dbHelper.getDatabase();
		// Line comments are stripped before splitting on ";", so a semicolon inside a -- comment
		// does not cut a statement.
		for (String statement : schema.replaceAll("--[^\n]*", "").split(";")) {
			Matcher table = TABLE.matcher(statement.trim());
			if (!table.matches()) {
				continue;
			}
			Set<String> columns = columns(db, table.group(1));
			if (columns.isEmpty()) {
				db.execSQL(statement);
				continue;
			}
			// Columns are split on a comma followed by a line break, so each definition must sit
			// on its own line. For example, "id TEXT," then a new line and "name TEXT" gives two
			// definitions.
			for (String definition : table.group(2).split(",\\s*\n")) {
				String column = definition.trim().split("\\s+")[0];
				// The first word is taken as the column name, and a table-level PRIMARY KEY(...)
				// line is skipped.
				if (!column.equals("PRIMARY") && !columns.contains(column)) {
					// SQLite's ADD COLUMN rejects PRIMARY KEY and rejects NOT NULL without a
					// default, so both are removed: "age INTEGER NOT NULL" is added as "age
					// INTEGER".
					db.execSQL("ALTER TABLE " + table.group(1) + " ADD COLUMN "
							+ definition.trim().replace(" NOT NULL", "").replace(" PRIMARY KEY", ""));
				}
			}
		}
		// Recorded only after every statement has run. An exception from execSQL propagates and
		// leaves the version unrecorded, so the next call tries the upgrade again.
		Preference.getInstance().writeDownloadSql(target);
		Logger.i("UpdateService", "数据库已升级到 " + target);
	}

	private static Set<String> columns(SQLiteDatabase db, String table) {
		Set<String> columns = new HashSet<String>();
		Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		try {
			while (c.moveToNext()) {
				columns.add(c.getString(1));
			}
		} finally {
			c.close();
		}
		return columns;
	}

	private static String readSchema() {
		InputStream is = UpdateService.class.getClassLoader().getResourceAsStream("schema.sql");
		if (is == null) {
			return "";
		}
		// The \A delimiter matches only the start of input, so next() returns the whole stream at
		// once; an empty file gives "".
		Scanner scanner = new Scanner(is, "UTF-8").useDelimiter("\\A");
		String text = scanner.hasNext() ? scanner.next() : "";
		scanner.close();
		return text;
	}
}
