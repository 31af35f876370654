/*
 * Stores gates in one SQLite table, gates, where the gate column holds the name, is UNIQUE and is
 * the key for every update and delete. Callers open the database through this helper and pass the
 * SQLiteDatabase into each method, which maps between rows and GateConfig fields. Port and mode
 * are written as TEXT columns and parsed back to int on load.
 */
package com.jaltania.isg02;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class GateDatabase extends SQLiteOpenHelper {

	public GateDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// The version argument is ignored and 3 is always passed; onUpgrade has no body, so an
		// older gates table gains the notify column only through addNotifyColumn.
		super(context, name, factory, 3);
	}

	public void addNotifyColumn(SQLiteDatabase db) {
		Cursor c = db.rawQuery("SELECT * FROM gates", null);
		// getColumnIndex returns -1 when the column is absent, so the ALTER runs only on a table
		// that lacks notify.
		int columnId = c.getColumnIndex("notify");
		c.close();
		if (columnId == -1) {
			String query = "ALTER TABLE gates ADD notify INT DEFAULT 0";
			db.execSQL(query);
		}
		c = db.rawQuery("SELECT * FROM gates", null);
		c.close();
	}

	public void deleteGate(GateConfig gate, SQLiteDatabase db) {
		String query = "DELETE FROM gates where gate=?";
		db.execSQL(query, new Object[] { String.valueOf(gate.name) });
	}

	/**
	 * The old row is deleted first because gate is UNIQUE: inserting a row with the same name
	 * would fail. This order also lets the new gate carry a different name. Both run in one
	 * transaction, so a failed insert keeps the old row.
	 */
	public void replaceGate(GateConfig newGate, GateConfig oldGate,
			SQLiteDatabase db) {
		db.beginTransaction();
		try {
			String query = "DELETE FROM gates where gate=?";
			db.execSQL(query, new Object[] { String.valueOf(oldGate.name) });
			query = "INSERT INTO gates (gate, password, port, mode, remote, notify) VALUES (?, ?, ?, ?, ?, ?)";
			db.execSQL(query, new Object[] { String.valueOf(newGate.name),
					String.valueOf(newGate.password), newGate.port, newGate.mode,
					String.valueOf(newGate.remote), String.valueOf(newGate.notify) });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void insertGate(GateConfig gate, SQLiteDatabase db) {
		String query = "INSERT INTO gates (gate, password, port, mode, remote, notify) VALUES (?, ?, ?, ?, ?, ?)";
		// A name already in the table breaks the UNIQUE constraint and execSQL throws; a null
		// remote is stored as the text "null" by String.valueOf.
		db.execSQL(query, new Object[] { String.valueOf(gate.name),
				String.valueOf(gate.password), gate.port, gate.mode,
				String.valueOf(gate.remote), String.valueOf(gate.notify) });
	}

	public GateConfig[] loadGates(SQLiteDatabase db) {
		List<GateConfig> tmpList = new ArrayList<GateConfig>();
		Cursor c = db.rawQuery("SELECT * FROM gates", null);
		while (c.moveToNext()) {
			GateConfig gate = new GateConfig();
			// Columns are read by position: 0 is id, and 1 to 6 follow the CREATE TABLE order; a
			// notify column added by ALTER TABLE lands last, so index 6 still holds it.
			gate.name = c.getString(1);
			gate.password = c.getString(2);
			// A non-numeric port or mode text makes Integer.valueOf throw NumberFormatException.
			gate.port = Integer.valueOf(c.getString(3));
			gate.mode = Integer.valueOf(c.getString(4));
			gate.remote = c.getString(5);
			gate.notify = Integer.valueOf(c.getString(6));
			tmpList.add(gate);
		}
		c.close();
		// An empty table yields null, not an empty array.
		if (tmpList.isEmpty())
			return null;
		return tmpList.toArray(new GateConfig[tmpList.size()]);
	}

	public void updateGate(GateConfig gate, SQLiteDatabase db) {
		// The name is only the key here, so this cannot rename a gate; replaceGate covers that
		// case.
		String query = "UPDATE gates SET password=?, port=?, mode=?, remote=?, notify=? WHERE gate=?";
		db.execSQL(query, new Object[] { String.valueOf(gate.password),
				gate.port, gate.mode, String.valueOf(gate.remote),
				String.valueOf(gate.notify), String.valueOf(gate.name) });
	}

	@Override
	public synchronized void close() {
		super.close();
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		return super.getReadableDatabase();
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		return super.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS gates (id INTEGER PRIMARY KEY AUTOINCREMENT, gate TEXT UNIQUE, password TEXT, port TEXT, mode TEXT, remote TEXT, notify INT DEFAULT 0)";
		db.execSQL(sql);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
