package com.bellaro.axf.montitoring.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

/**
 * 计步本地数据库. The xUtils store on the app's database file (MHYDB, the same file the login
 * keeps its User rows in). The four step tables are created here: xUtils' findAll answers null
 * for a table that does not exist yet, and the step screen reads before it ever saves.
 */
public class DatabaseHelper {

	private DbUtils db;

	public DatabaseHelper(Context context, String name, CursorFactory factory, int version) {
		db = DbUtils.create(context, name);
		try {
			db.createTableIfNotExist(DateSteps.class);
			db.createTableIfNotExist(DateStepsItem.class);
			db.createTableIfNotExist(StepsChecking.class);
			db.createTableIfNotExist(StepsOngoing.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public DbUtils getDb() {
		return db;
	}
}
