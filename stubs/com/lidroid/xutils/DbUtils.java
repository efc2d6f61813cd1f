// Stand-in for xUtils 2's com.lidroid.xutils.DbUtils (the library is not served by any registry): a small
// object store over android.database.sqlite. The table is named by @Table(name) or else by the class name;
// every non-static field of a stored type (up the class hierarchy) is a column, named by @Column(column)
// or else by the field name; the field "id" is the primary key (auto-numbered when it is an int/long).
// Values always travel as SQL parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

	private final Context appContext;
	private final SQLiteDatabase database;

	private DbUtils(Context appContext, SQLiteDatabase database) {
		this.appContext = appContext;
		this.database = database;
	}

	/** One store per database name (and application); callers asking for the same name share it. */
	public static DbUtils create(Context context, String dbName) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		synchronized (INSTANCES) {
			DbUtils db = INSTANCES.get(dbName);
			if (db == null || db.appContext != app || !db.database.isOpen()) {
				db = new DbUtils(app, app.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
				INSTANCES.put(dbName, db);
			}
			return db;
		}
	}

	public synchronized void createTableIfNotExist(Class<?> entityType) throws DbException {
		EntityInfo info = EntityInfo.of(entityType);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(info.table)).append(" (");
		boolean first = true;
		if (info.id != null) {
			sql.append(quote(info.id.column)).append(info.id.autoIncrement()
					? " INTEGER PRIMARY KEY AUTOINCREMENT" : " " + info.id.sqlType() + " PRIMARY KEY");
			first = false;
		}
		for (ColumnInfo c : info.columns) {
			if (!first) {
				sql.append(", ");
			}
			sql.append(quote(c.column)).append(' ').append(c.sqlType());
			first = false;
		}
		sql.append(')');
		try {
			database.execSQL(sql.toString());
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/** The rows that match, as entities; null when the entity's table does not exist yet. */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		EntityInfo info = EntityInfo.of(selector.getEntityType());
		if (!tableExists(info.table)) {
			return null;
		}
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(info.table));
		String[] args = new String[0];
		WhereBuilder where = selector.getWhere();
		if (where != null) {
			sql.append(" WHERE ").append(where.getSql());
			args = toStringArgs(where.getArgs());
		}
		List<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql.toString(), args);
			while (cursor.moveToNext()) {
				result.add((T) info.read(cursor));
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/** Inserts the entity (creating its table if needed); an auto-numbered id is written back. */
	public synchronized void save(Object entity) throws DbException {
		EntityInfo info = EntityInfo.of(entity.getClass());
		createTableIfNotExist(entity.getClass());
		ContentValues values = new ContentValues();
		for (ColumnInfo c : info.columns) {
			c.put(values, c.get(entity));
		}
		boolean assignId = false;
		if (info.id != null) {
			Object id = info.id.get(entity);
			assignId = info.id.autoIncrement() && (id == null || ((Number) id).longValue() == 0);
			if (!assignId) {
				info.id.put(values, id);
			}
		}
		long rowId;
		try {
			rowId = database.insertOrThrow(info.table, null, values);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
		// An int, long, short or byte id that is null or 0 is left out of the insert, so SQLite
		// numbers the row, and that row id is then set on the entity. For example, an int id of 0
		// whose insert gets row 7 reads 7 after save. A non-zero id is inserted as given. The
		// xUtils 2 library's save does not write the new id back to the entity; its saveBindingId
		// does.
		if (assignId) {
			info.id.setNumber(entity, rowId);
		}
	}

	/**
	 * Writes the named columns of the entity (all its columns but the id when none are named) into the
	 * rows that match the condition. Nothing happens when the table does not exist.
	 */
	public synchronized void update(Object entity, WhereBuilder where, String... updateColumnNames)
			throws DbException {
		EntityInfo info = EntityInfo.of(entity.getClass());
		if (!tableExists(info.table)) {
			return;
		}
		ContentValues values = new ContentValues();
		for (ColumnInfo c : info.columns) {
			if (updateColumnNames == null || updateColumnNames.length == 0 || named(c.column, updateColumnNames)) {
				c.put(values, c.get(entity));
			}
		}
		if (values.size() == 0) {
			return;
		}
		try {
			if (where == null) {
				database.update(info.table, values, null, null);
			} else {
				database.update(info.table, values, where.getSql(), toStringArgs(where.getArgs()));
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/** Deletes the rows of the given entities, by their ids. */
	public synchronized void deleteAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		EntityInfo info = EntityInfo.of(entities.get(0).getClass());
		if (!tableExists(info.table)) {
			return;
		}
		if (info.id == null) {
			throw new DbException("no id field in " + entities.get(0).getClass().getName());
		}
		database.beginTransaction();
		try {
			for (Object entity : entities) {
				Object id = info.id.get(entity);
				if (id == null) {
					throw new DbException("the id of " + entity + " is null");
				}
				database.delete(info.table, quote(info.id.column) + " = ?", new String[] { toArg(id) });
			}
			database.setTransactionSuccessful();
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			database.endTransaction();
		}
	}

	private boolean tableExists(String table) throws DbException {
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
					new String[] { table });
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private static boolean named(String column, String[] names) {
		for (String n : names) {
			if (column.equalsIgnoreCase(n)) {
				return true;
			}
		}
		return false;
	}

	private static String quote(String identifier) {
		return '"' + identifier.replace("\"", "\"\"") + '"';
	}

	private static String[] toStringArgs(List<Object> args) {
		String[] result = new String[args.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = toArg(args.get(i));
		}
		return result;
	}

	/** A value as the text SQLite compares with the stored value (dates as milliseconds, booleans as 1/0). */
	private static String toArg(Object value) {
		if (value instanceof java.util.Date) {
			return String.valueOf(((java.util.Date) value).getTime());
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		}
		return String.valueOf(value);
	}

	/** Table and columns of one entity class, read once by reflection. */
	private static final class EntityInfo {
		private static final Map<Class<?>, EntityInfo> CACHE = new HashMap<Class<?>, EntityInfo>();

		final Class<?> type;
		final String table;
		ColumnInfo id;
		final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();

		private EntityInfo(Class<?> type) {
			this.type = type;
			Table t = type.getAnnotation(Table.class);
			this.table = t != null && t.name().length() > 0 ? t.name() : type.getName().replace('.', '_');
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					int m = f.getModifiers();
					if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
							|| !ColumnInfo.supported(f.getType())) {
						continue;
					}
					ColumnInfo ci = new ColumnInfo(f);
					if (id == null && (f.getName().equals("id") || f.getName().equals("_id"))) {
						id = ci;
					} else {
						columns.add(ci);
					}
				}
			}
		}

		static synchronized EntityInfo of(Class<?> type) {
			EntityInfo info = CACHE.get(type);
			if (info == null) {
				info = new EntityInfo(type);
				CACHE.put(type, info);
			}
			return info;
		}

		Object read(Cursor cursor) throws DbException {
			Object entity;
			try {
				Constructor<?> ctor = type.getDeclaredConstructor();
				ctor.setAccessible(true);
				entity = ctor.newInstance();
			} catch (Exception e) {
				throw new DbException(e);
			}
			if (id != null) {
				id.read(cursor, entity);
			}
			for (ColumnInfo c : columns) {
				c.read(cursor, entity);
			}
			return entity;
		}
	}

	/** One field and its column. */
	private static final class ColumnInfo {
		final Field field;
		final String column;

		ColumnInfo(Field field) {
			this.field = field;
			field.setAccessible(true);
			Column c = field.getAnnotation(Column.class);
			this.column = c != null && c.column().length() > 0 ? c.column() : field.getName();
		}

		static boolean supported(Class<?> t) {
			return t == String.class || t == int.class || t == Integer.class || t == long.class || t == Long.class
					|| t == short.class || t == Short.class || t == byte.class || t == Byte.class
					|| t == double.class || t == Double.class || t == float.class || t == Float.class
					|| t == boolean.class || t == Boolean.class || t == char.class || t == Character.class
					|| t == byte[].class || java.util.Date.class.isAssignableFrom(t);
		}

		private Class<?> type() {
			return field.getType();
		}

		private boolean integral() {
			Class<?> t = type();
			return t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
					|| t == Short.class || t == byte.class || t == Byte.class;
		}

		boolean autoIncrement() {
			return integral();
		}

		String sqlType() {
			Class<?> t = type();
			if (integral() || t == boolean.class || t == Boolean.class || java.util.Date.class.isAssignableFrom(t)) {
				return "INTEGER";
			}
			if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
				return "REAL";
			}
			if (t == byte[].class) {
				return "BLOB";
			}
			return "TEXT";
		}

		Object get(Object entity) throws DbException {
			try {
				return field.get(entity);
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
		}

		void setNumber(Object entity, long value) throws DbException {
			Class<?> t = type();
			Object v;
			if (t == int.class || t == Integer.class) {
				v = (int) value;
			} else if (t == short.class || t == Short.class) {
				v = (short) value;
			} else if (t == byte.class || t == Byte.class) {
				v = (byte) value;
			} else {
				v = value;
			}
			set(entity, v);
		}

		private void set(Object entity, Object value) throws DbException {
			try {
				field.set(entity, value);
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
		}

		void put(ContentValues values, Object v) {
			if (v == null) {
				values.putNull(column);
			} else if (v instanceof java.util.Date) {
				values.put(column, ((java.util.Date) v).getTime());
			} else if (v instanceof Boolean) {
				values.put(column, ((Boolean) v) ? 1 : 0);
			} else if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
				values.put(column, ((Number) v).longValue());
			} else if (v instanceof Double || v instanceof Float) {
				values.put(column, ((Number) v).doubleValue());
			} else if (v instanceof byte[]) {
				values.put(column, (byte[]) v);
			} else {
				values.put(column, String.valueOf(v));
			}
		}

		void read(Cursor cursor, Object entity) throws DbException {
			int i = cursor.getColumnIndex(column);
			if (i < 0) {
				return;
			}
			Class<?> t = type();
			if (cursor.isNull(i)) {
				if (!t.isPrimitive()) {
					set(entity, null);
				}
				return;
			}
			Object v;
			if (t == String.class) {
				v = cursor.getString(i);
			} else if (t == int.class || t == Integer.class) {
				v = cursor.getInt(i);
			} else if (t == long.class || t == Long.class) {
				v = cursor.getLong(i);
			} else if (t == short.class || t == Short.class) {
				v = cursor.getShort(i);
			} else if (t == byte.class || t == Byte.class) {
				v = (byte) cursor.getInt(i);
			} else if (t == double.class || t == Double.class) {
				v = cursor.getDouble(i);
			} else if (t == float.class || t == Float.class) {
				v = cursor.getFloat(i);
			} else if (t == boolean.class || t == Boolean.class) {
				v = cursor.getInt(i) != 0;
			} else if (t == char.class || t == Character.class) {
				String s = cursor.getString(i);
				v = s.length() > 0 ? s.charAt(0) : '\0';
			} else if (t == byte[].class) {
				v = cursor.getBlob(i);
			} else if (t == java.sql.Date.class) {
				v = new java.sql.Date(cursor.getLong(i));
			} else if (t == java.sql.Timestamp.class) {
				v = new java.sql.Timestamp(cursor.getLong(i));
			} else if (t == java.sql.Time.class) {
				v = new java.sql.Time(cursor.getLong(i));
			} else {
				v = new java.util.Date(cursor.getLong(i));
			}
			set(entity, v);
		}
	}
}
