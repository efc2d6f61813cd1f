// Stand-in for xUtils 2's com.lidroid.xutils.db.sqlite.WhereBuilder: one "column op value" condition,
// turned into SQL with the value as a bound parameter.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WhereBuilder {

	private static final List<String> OPERATORS = Arrays.asList("=", "==", "!=", "<>", "<", ">", "<=", ">=",
			"LIKE", "NOT LIKE", "IS", "IS NOT");

	private final StringBuilder sql = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();

	private WhereBuilder() {
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		WhereBuilder wb = new WhereBuilder();
		wb.append(columnName, op, value);
		return wb;
	}

	private void append(String columnName, String op, Object value) {
		String o = op == null ? "" : op.trim().toUpperCase();
		if (!OPERATORS.contains(o)) {
			throw new IllegalArgumentException("unsupported operator: " + op);
		}
		sql.append('"').append(columnName.replace("\"", "\"\"")).append('"');
		if (value == null) {
			boolean negative = o.equals("!=") || o.equals("<>") || o.equals("IS NOT") || o.equals("NOT LIKE");
			sql.append(negative ? " IS NOT NULL" : " IS NULL");
		} else {
			sql.append(' ').append(o).append(" ?");
			args.add(value);
		}
	}

	/** The condition with a "?" for each value. */
	public String getSql() {
		return sql.toString();
	}

	/** The values in the order of the "?" marks. */
	public List<Object> getArgs() {
		return args;
	}
}
